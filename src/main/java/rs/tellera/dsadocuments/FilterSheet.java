/*
 * Bottom-sheet fragment that collects list filters: a date range defaulting to the last 30 days, a
 * product, goods belonging to that product, and an optional jmbg. On view creation it registers
 * itself as callback on three repositories, requests products for the session's point of sale and
 * the statuses, and builds the date pickers and two searchable spinners. Choosing a product
 * triggers a goods request whose result fills the second spinner; repository results are posted
 * back to the UI thread. done first builds the request through getRequest and notifies the
 * listener only if that succeeds, while reset restores the defaults before notifying it.
 */
package rs.tellera.dsadocuments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import rs.tellera.dsadocuments.models.Agent;
import rs.tellera.dsadocuments.models.ApplicationResourceRequest;
import rs.tellera.dsadocuments.models.Codebook;
import rs.tellera.dsadocuments.models.Goods;
import rs.tellera.dsadocuments.models.PointOfSale;
import rs.tellera.dsadocuments.models.Product;
import rs.tellera.dsadocuments.repository.CodebookRepository;
import rs.tellera.dsadocuments.repository.GoodsRepository;
import rs.tellera.dsadocuments.repository.ProductRepository;

public class FilterSheet extends BottomSheetDialogFragment implements ProductRepository.ProductRepositoryCallback,
        GoodsRepository.GoodsRepositoryCallback, CodebookRepository.CodebookListener {

    static String TAG = "FilterSheet";

    /**
     * Text field checked in getRequest; stays null until onCreateView runs.
     */
    private TextInputLayout jmbgLayout;
    private EditText jmbgEditText;

    /**
     * Wraps tipUgovoraSpinner and is filled by productSpinnerState.
     */
    private Select productSelect;
    /**
     * The first selection event after setup is ignored; this flag records that it has been seen.
     */
    private boolean productSelectInitialized;
    private Select robaSelect;
    private boolean robaSelectInitialized;

    private SearchableSpinner tipUgovoraSpinner;
    /**
     * Spinner position 0 means no product, so position p maps to products.get(p - 1).
     */
    private ArrayList<Product> products;
    private Product product;
    /**
     * Indexed like products: goods spinner position p maps to goods[p - 1].
     */
    private Goods[] goods;
    private Goods good;
    private SearchableSpinner robaSpinner;

    private GoodsRepository goodsRepository;
    private ProductRepository productRepository;
    private CodebookRepository codebookRepository;

    /**
     * Filter date range; setDefaultDates puts from 30 days before to, and each date picker can
     * change one of them.
     */
    Date from;
    Date to;

    /**
     * Receives the done and reset notifications from the two buttons.
     */
    IFilterSheet listener;

    public FilterSheet(IFilterSheet listener) {
        this.listener = listener;
        // Runs before any view exists, so setDefaultDates skips the text fields, and
        // setupDateControls writes them later.
        setDefaultDates();
    }

    /**
     * Used when the system recreates the sheet; the fragment that shows it sets the listener again.
     */
    public FilterSheet() {
        this(null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.bottom_sheet, container, false);
        // Repositories are recreated on each view creation with this fragment as callback, so they
        // must exist before getProducts and getStatuses below.
        initRepositories();
        // The fragment instance can outlive its view, so a product list already loaded is reused
        // instead of fetched again.
        if (products == null || products.size() == 0) {
            getProducts();
        }

        getStatuses();

        Button resetButton = root.findViewById(R.id.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reset();
            }
        });

        Button doneButton = root.findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        jmbgEditText = root.findViewById(R.id.jmbg_edit_text);
        jmbgLayout =  root.findViewById(R.id.jmbg_layout);

        // Both setups read the current from, to, product and goods fields, so selections made
        // before the view was recreated are shown again.
        setupDateControls(root);
        setupSpinners(root);

        return root;
    }




    /**
     * Sets to now and from exactly 30 days earlier at the same time of day; e.g. called at 10:00
     * on the 31st, from becomes 10:00 on the 1st of that month.
     */
    private void setDefaultDates() {
        Calendar calendar = Calendar.getInstance();
        to = calendar.getTime();
        calendar.add(Calendar.DATE, -30);
        from = calendar.getTime();
        if (datumOdEditText != null)
            datumOdEditText.setText(Utility.parseDate(from));
        if (datumDoEditText != null)
            datumDoEditText.setText(Utility.parseDate(to));
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        robaSpinner.onSaveInstanceState();
        tipUgovoraSpinner.onSaveInstanceState();
    }


    private void setupSpinners(View root) {
        tipUgovoraSpinner = root.findViewById(R.id.tip_ugovora_spinner);
        tipUgovoraSpinner.setTitle(getString(R.string.choose_first_element));
        tipUgovoraSpinner.setPositiveButton(getString(R.string.spinner_ok));
        productSelect = new Select(getActivity(), tipUgovoraSpinner);

        // Shows products already loaded, or the empty state while the request is pending.
        productSpinnerState();


        tipUgovoraSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if(!productSelectInitialized)
                {
                    productSelectInitialized=true;
                    return;
                }

                // Position 3 selects products.get(2) and then requests the goods for that product.
                if (products != null && position > 0)
                {
                    product = products.get(position - 1);
                    getGoods();
                }
                else
                {
                    // Goods belong to a product, so clearing the product also clears the goods
                    // list and the goods selection.
                    product=null;
                    good=null;
                    goods=null;

                    robaSelect.setEmptySpinner();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        robaSpinner= root.findViewById(R.id.roba_spinner);
        robaSpinner.setTitle(getString(R.string.choose_first_element));
        robaSpinner.setPositiveButton(getString(R.string.spinner_ok));
        robaSelect = new Select(getActivity(), robaSpinner);

        robaSpinnerState();


        robaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if(!robaSelectInitialized)
                {
                    robaSelectInitialized=true;
                    return;
                }

                // Position 0 or a missing goods list leaves no goods selected.
                if (goods != null && position > 0)
                {
                    good = goods[position - 1];
                }
                else
                {
                    good=null;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * An invalid jmbg makes getRequest show the error on the field and throw, so the listener is
     * not called and the sheet stays open as it is.
     */
    private void done()
    {
       try{
           getRequest();
           listener.done();
       }
       catch (Exception e)
       {
           e.printStackTrace();
       }
    }

    private void reset()
    {
        // Restores the 30-day range and clears product and goods; the product spinner keeps its
        // list with no selection, the goods spinner turns empty because goods is null, and the
        // jmbg field keeps its text.
        setDefaultDates();

        product=null;
        good=null;
        goods=null;

        productSpinnerState();
        robaSpinnerState();

        listener.reset();
    }



    /**
     * Always sets the date range; for an agent that is not a super coordinator it also limits the
     * request to the agent's username and, if one is set, the session point of sale.
     */
    ApplicationResourceRequest getDefaultRequest() {

        ApplicationResourceRequest request = new ApplicationResourceRequest();

        request.setDateFrom(from);
        request.setDateTo(to);
        if (!SessionSingleton.getInstance(getContext()).getAgent().isSuperCoordinator()) {
            request.setAgentUsername(SessionSingleton.getInstance(getContext()).getAgent().getUsername());
            PointOfSale pointOfSale = SessionSingleton.getInstance(getContext()).getPointOfSale();
            if (pointOfSale != null) {
                request.setPointOfSales(pointOfSale.getPointOfSalesId());
            }
        }

        return request;
    }

    /**
     * Adds product code, goods code and jmbg only when they are set. An empty jmbg field leaves
     * that filter off, while a non-empty one that fails Validator.isJmbgValid shows an error and
     * throws; any error from an earlier attempt is cleared first.
     */
    ApplicationResourceRequest getRequest() throws Exception {

        ApplicationResourceRequest request = getDefaultRequest();

        if(product!=null)
            request.setProductCode(product.getProductCode());

        if(good!=null)
            request.setGoods(good.getCode());

        if(jmbgEditText!=null && jmbgLayout!=null) {
            jmbgLayout.setErrorEnabled(false);
            String jmbg = jmbgEditText.getText().toString();
            if(jmbg.length() > 0 && Validator.isJmbgValid(jmbg))
                request.setPersonalIdNumber(jmbg);
            else if(jmbg.length() > 0) {
                jmbgLayout.setErrorEnabled(true);
                jmbgLayout.setError(getString(R.string.neispravan_jmbg));
                throw new Exception();
            }
        }

        return request;
    }

    EditText datumOdEditText;
    EditText datumDoEditText;

    private void setupDateControls(View root) {

        datumOdEditText = root.findViewById(R.id.datum_od_edit_text);
        datumOdEditText.setText(Utility.parseDate(from));
        // Not focusable by touch, so a tap opens the date picker through the click listener
        // instead of the keyboard.
        datumOdEditText.setFocusableInTouchMode(false);
        datumOdEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cldr = Calendar.getInstance();
                // The picker opens on the currently chosen from date.
                cldr.setTime(from);
                int year = cldr.get(Calendar.YEAR);
                int month = cldr.get(Calendar.MONTH);
                int day = cldr.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePicker = new DatePickerDialog(getActivity(), R.style.AppTheme_DatePickerDialog, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                        Calendar calendar = Calendar.getInstance();
                        // Calendar.set changes only year, month and day, so from keeps the current
                        // time of day. The month m is zero-based, so d = 5, m = 2 is shown as 5.3.
                        // followed by the year.
                        calendar.set(y, m, d);

                        from = calendar.getTime();
                        Log.d(TAG, from.toString());
                        datumOdEditText.setText(d + "." + (m+1) + "." + y + ".");
                    }
                }, year, month, day);

                datePicker.show();

            }
        });

        datumDoEditText = root.findViewById(R.id.datum_do_edit_text);
        datumDoEditText.setText(Utility.parseDate(to));
        datumDoEditText.setFocusableInTouchMode(false);
        datumDoEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cldr = Calendar.getInstance();
                // Same flow as the from picker, but for to.
                cldr.setTime(to);
                int year = cldr.get(Calendar.YEAR);
                int month = cldr.get(Calendar.MONTH);
                int day = cldr.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePicker = new DatePickerDialog(getActivity(), R.style.AppTheme_DatePickerDialog, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(y, m, d);

                        to = calendar.getTime();
                        Log.d(TAG, to.toString());
                        datumDoEditText.setText(d + "." + (m+1) + "." + y + ".");
                    }
                }, year, month, day);

                datePicker.show();
            }
        });
    }


    private void initRepositories() {
        productRepository = new ProductRepository(getActivity());
        productRepository.setCallback(this);

        goodsRepository = new GoodsRepository(getActivity());
        goodsRepository.setCallback(this);

        codebookRepository = new CodebookRepository(getActivity());
        codebookRepository.setCallback(this);
    }

    /**
     * Skips the request without a context, agent or point of sale; the product spinner then stays
     * empty until a later view creation tries again.
     */
    private void getProducts() {
        Context context = getContext();
        if (context == null)
            return;

        Agent agent = SessionSingleton.getInstance(context).getAgent();
        if (agent == null)
            return;

        PointOfSale pointOfSale = SessionSingleton.getInstance(context).getPointOfSale();
        if (pointOfSale == null)
            return;

        productRepository.listProductsResourceOkHttp(pointOfSale.getPointOfSalesId(), null);
    }

    /**
     * The result arrives in onGoodsSuccess or onGoodsFailure.
     */
    private void getGoods() {
        if (product != null) {
            goodsRepository.getGoodsOkHttp(product.getProductCode());
        }
    }

    private void getStatuses() {
       codebookRepository.getStatuses();
    }
    @Override
    public void onProductsSuccess(ArrayList<Product> products) {
        // Posted to the UI thread because the spinner views may be changed only there. The result
        // is dropped once the sheet is detached.
        Activity activity = getActivity();
        if(activity==null)
            return;
        activity.runOnUiThread(()->{
            this.products = products;
            productSpinnerState();
        });
    }

    /**
     * Shows the empty state without products, or else the full list with the current product
     * preselected. indexOf relies on Product equality, and -1 is passed when no product is chosen
     * or it is not in the list.
     */
    private void productSpinnerState() {
        if(products==null || products.size()==0) {
            productSelect.setEmptySpinner();
            return;
        }

        productSelect.setValues(products);

        if(product!=null)
            productSelect.selectOption(products.indexOf(product));
        else
            productSelect.selectOption(-1);
    }

    /**
     * Same as productSpinnerState for goods; Arrays.asList lets indexOf search the array.
     */
    private void robaSpinnerState() {
        if(goods==null || goods.length==0) {
            robaSelect.setEmptySpinner();
            return;
        }

        robaSelect.setArrayValues(goods);

        if(good!=null)
            robaSelect.selectOption(Arrays.asList(goods).indexOf(good));
        else
            robaSelect.selectOption(-1);

    }


    @Override
    public void onProductsFailure(String message) {
        Activity activity = getActivity();
        if(activity==null)
            return;

        activity.runOnUiThread(() -> PopupMessage.withPositiveButton(getActivity(), message));
    }

    /**
     * Replaces the goods list but keeps good; robaSpinnerState preselects it only if it is in the
     * new array.
     */
    @Override
    public void onGoodsSuccess(Goods[] goods) {
        Activity activity = getActivity();
        if(activity==null)
            return;
        activity.runOnUiThread(()->
        {
            this.goods = goods;
            robaSpinnerState();
        });
    }

    @Override
    public void onGoodsFailure(String message) {
        Activity activity = getActivity();
        if(activity==null)
            return;
        activity.runOnUiThread(() -> PopupMessage.withPositiveButton(getActivity(), message));
    }

    /**
     * Statuses are only written to the log.
     */
    @Override
    public void onCodebookSuccess(ArrayList<Codebook> codebook) {
        Activity activity = getActivity();
        if(activity==null)
            return;
        activity.runOnUiThread(() -> {
            for (int i = 0; i < codebook.size(); i++) {
                Log.d(TAG, codebook.get(i).getCode() + " " + codebook.get(i).getDescription());
            }
        });
    }

    @Override
    public void onCodebookFailure(String message) {

    }

    @Override
    public void onGoodsSuccessProduct(Product product) {

    }

    /**
     * Host callbacks: done after a valid filter was built, reset after the filter returned to its
     * defaults.
     */
    public interface IFilterSheet {
        void done();
        void reset();
    }
}
