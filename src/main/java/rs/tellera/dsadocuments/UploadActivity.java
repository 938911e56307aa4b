/*
 * Fetches a form for a request, shows the file fields of its last page, and sends the filled form
 * back. onCreate reads the request keys from the launching Intent and asks FormRepository for the
 * form. onFormSuccess stores the form and its fields in the UploadSession singleton, lists the
 * fields and remembers the last page index as pageNumber. Tapping a row either deletes that
 * field's stored files or opens CameraActivity, and onResume redraws the list on return. The
 * submit action checks the session, asks for a JMBG and the optional menica and komentar values in
 * a dialog, then calls sendOKHttp, whose outcome arrives through onSendSuccess or onSendFailure.
 */
package rs.tellera.dsadocuments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import rs.tellera.dsadocuments.adapters.DocumentsAdapter;
import rs.tellera.dsadocuments.models.Field;
import rs.tellera.dsadocuments.models.Form;
import rs.tellera.dsadocuments.repository.FormRepository;

public class UploadActivity extends AppCompatActivity
        implements FormRepository.FormRepositoryListener, DocumentsAdapter.OnDocumentClickedListener, FormRepository.FormRepositorySendListener {

    private static final String TAG = "UploadActivity";
    /**
     * Intent extra keys; onCreate reads the request values under exactly these strings, so a
     * launching Intent must use the same constants.
     */
    public static final String ID_FRONTEND = "key_request";
    public static final String PRODUCT_CODE = "key_product_code";
    public static final String CORE_ID = "key_core_id";
    private ProgressBar progressBar;
    private DocumentsAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Created in onCreate and kept for the activity's lifetime; it reports both the form fetch and
     * the send back to this activity.
     */
    FormRepository formRepository;

    /**
     * Index of the form's last page, set in onFormSuccess and passed to sendOKHttp; it stays 0 if
     * submit runs before a form arrives.
     */
    private int pageNumber;
    /**
     * These three values are read only in onCreate; the send path takes its method and core ID
     * from UploadSession instead.
     */
    private String idFront;
    private String productCode;
    private String coreId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(" ");

        progressBar = findViewById(R.id.progressBar);


        // Both callbacks are registered before the fetch at the end of onCreate starts, so every
        // repository result reaches this activity.
        formRepository = new FormRepository(UploadActivity.this);
        formRepository.setCallback(this);
        formRepository.setSendCallback(this);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Receive data
        Bundle extras = getIntent().getExtras();
        // Without extras a message is shown and setup stops before any fetch; the list then has no
        // adapter, which notifyDataSetChanged tolerates.
        if(extras == null) {
            PopupMessage.withPositiveButton(this, getString(R.string.missing_data));
            return;
        }
        // Get data via the key
        idFront = extras.getString(ID_FRONTEND);
        productCode = extras.getString(PRODUCT_CODE);
        coreId = extras.getString(CORE_ID);
        // Setup goes on when at least one of the three keys is present; only when all three are
        // missing does it stop.
        if(idFront == null && productCode == null && coreId == null) {
            PopupMessage.withPositiveButton(this, getString(R.string.missing_data));
            return;
        }
        // A coreId of null or "0" gives the bare title; for example coreId "57" gives "Zahtev 57".
        if(coreId == null || coreId.equals("0")) {
            getSupportActionBar().setTitle("Zahtev");
        }
        else {
            getSupportActionBar().setTitle("Zahtev "+ coreId);
        }
        // The progress bar stays visible until onFormSuccess or onFormFailed hides it.
        progressBar.setVisibility(View.VISIBLE);
        // The method argument is read from UploadSession, not from the Intent.
        this.formRepository.getFormUpdateOkHttp(idFront, productCode, UploadSession.getInstance().getMethod(), coreId);
    }


    /**
     * Runs its checks in order: a form must be loaded, then UploadSession.validate must find files
     * for every required field (its exception message is shown), and only then is the JMBG dialog
     * opened.
     */
    void submit() {
        Form form = UploadSession.getInstance().getForm();
        if (form == null)
        {
            PopupMessage.withPositiveButton(this, getString(R.string.form_missing));
            return;
        }

        try{
            UploadSession.getInstance().validate(UploadActivity.this);
        }
        catch (Exception e) {
            PopupMessage.withPositiveButton(this, e.getMessage());
            return;
        }

        // Inflated without a parent because setView attaches it to the dialog.
        View promptView = getLayoutInflater().inflate(R.layout.jmbg_alert_dialog, null);


        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Potvrda JMBG-a");
        alertDialog.setCancelable(false);
        alertDialog.setMessage("");

        Field komentarField = form.getKomentarField();
        Field menicaField = form.getMenicaField();

        final EditText jmbgEditText = promptView.findViewById(R.id.jmbg_edit_text);
        final TextInputLayout jmbgLayout = promptView.findViewById(R.id.jmbg_layout);
        final EditText komentarEditText = promptView.findViewById(R.id.komentar_edit_text);
        final TextInputLayout komentarLayout = promptView.findViewById(R.id.komentar_layout);
        final EditText menicaEditText = promptView.findViewById(R.id.menica_edit_text);
        final TextInputLayout menicaLayout = promptView.findViewById(R.id.menica_layout);


        // The komentar input is removed from the dialog when the form has no such field or its
        // sakriveno flag is set; the same rule applies to menica below.
        if (komentarField == null || komentarField.sakriveno)
            komentarLayout.setVisibility(View.GONE);

        if (menicaField == null || menicaField.sakriveno)
            menicaLayout.setVisibility(View.GONE);

        // An empty listener still makes the dialog create a positive button; its real click
        // handler is set after show().
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        });
        alertDialog.setView(promptView);
        // show() must come before getButton, which returns null until the dialog has been shown.
        alertDialog.show();

        // Replaces the default handler so the dialog stays open while the input is invalid
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String jmbg = jmbgEditText.getText().toString();
                String menica = menicaEditText.getText().toString();
                String komentar = komentarEditText.getText().toString();
                // The menica field is read again from the session rather than reused from the
                // outer local.
                Field menicaField = UploadSession.getInstance().getForm().getMenicaField();
                // The JMBG check runs first, so the menica error can appear only once the JMBG is
                // valid; for example a 12-digit entry fails isJmbgValid, sets the JMBG error and
                // leaves the dialog open.
                if (jmbg != null && jmbg.length() > 0 && Validator.isJmbgValid(jmbg)) {
                    // Menica is required only when the form has the field and its obavezno flag is
                    // set; an empty value then keeps the dialog open with an error.
                    if (menicaField != null && menicaField.obavezno && menica.length() == 0)
                    {
                        menicaLayout.setErrorEnabled(true);
                        menicaLayout.setError(getString(R.string.obavezno_polje));
                    }
                    else {
                        // The progress bar is hidden again by onSendSuccess or onSendFailure, or
                        // in the catch. The dialog is dismissed even if sendOKHttp throws.
                        progressBar.setVisibility(View.VISIBLE);
                        try {
                            // The core ID sent is the session's int value, not the coreId string
                            // read from the Intent.
                            UploadActivity.this.formRepository.sendOKHttp(UploadSession.getInstance().getForm(), UploadActivity.this.pageNumber, jmbg, menica, komentar, UploadSession.getInstance().getMethod(),
                                    UploadSession.getInstance().getCoreId());

                        } catch (Exception e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            PopupMessage.withPositiveButton(UploadActivity.this, e.getMessage());
                        }
                        alertDialog.dismiss();
                    }
                }
                else {
                    jmbgLayout.setErrorEnabled(true);
                    jmbgLayout.setError(getString(R.string.neispravan_jmbg));
                }
        }});
    }

    @Override
    public void onFormSuccess(Form form) {
        // Work is posted with runOnUiThread so the views are touched on the main thread whatever
        // thread the repository calls from.
        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            UploadSession.getInstance().setForm(form);
            // Only the last page's file fields are shown: with three pages, index 2 is used and
            // pageNumber becomes 2.
            Field[] fileFields = form.getPages()[form.getPages().length - 1].getFileFields();
            pageNumber = form.getPages().length - 1;
            // The same array backs the adapter and the session, so onDocumentClicked can index the
            // session's fields by adapter position.
            UploadSession.getInstance().setFields(fileFields);

            adapter = new DocumentsAdapter(fileFields, this, this);
            recyclerView.setAdapter(adapter);
            for (int i = 0; i < fileFields.length; i++)
                Log.d(TAG, fileFields[i].labela);

            // Any remark stored in the session is shown once the list is in place.
            String remark = UploadSession.getInstance().getRemark();
            if (remark != null && remark.length() > 0 ) {
                PopupMessage.withPositiveButton(this, remark);
            }
        });
    }

    @Override
    public void onFormFailed(String error) {
        // Hides the progress bar and shows the repository's error text on the main thread.
        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            PopupMessage.withPositiveButton(this,  error);

        });
    }

    @Override
    protected void onResume() {
        // Redraws the rows on return, for example from CameraActivity.
        super.onResume();
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        // The adapter is null until a form has loaded.
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDocumentClicked(int position) {
        Field field = UploadSession.getInstance().getFields()[position];

        Toast.makeText(this, field.labela,  Toast.LENGTH_LONG).show();

        UploadSession.getInstance().setSelectedField(field);
        int numberOfFiles = UploadSession.getInstance().numberOfFiles(getApplicationContext(), field);

        if (numberOfFiles > 0)
        {
            Toast.makeText(this, "Obrisano",  Toast.LENGTH_SHORT).show();
            FileManager.getInstance(getApplicationContext()).deleteFiles( UploadSession.getInstance().getFileIdentifier(field));
            notifyDataSetChanged();
        }
        else {
            Intent intent = new Intent(this, CameraActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_with_submit, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case R.id.action_submit:
                submit();
                return true;

            case R.id.action_signOut:
                // Sign-out is handed to AccountManager; this activity stays open afterwards.
                AccountManager am = new AccountManager(this);
                am.signOut();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    ////FormRepositorySendListener
    @Override
    public void onSendSuccess() {
        // Runs on the main thread because it changes views and shows a dialog.
        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            // Files are deleted by idFront before clear(), because clear() sets idFront to null.
            FileManager.getInstance(getApplicationContext()).deleteFiles(UploadSession.getInstance().getIdFront());
            UploadSession.getInstance().clear();
            // The activity finishes only when the success dialog's button is pressed.
            PopupMessage.withPositiveButton(this,getString(R.string.uspesno_slanje), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
                });
    }

    /**
     * Joins the messages one per line, each followed by a newline: ["a", "b"] gives "a\nb\n", and
     * an empty array gives an empty message.
     */
    @Override
    public void onSendFailure(String[] msg) {
        runOnUiThread(() -> {
            String message = "";
            for (String s:msg)
            {
                message += s + "\n";
            }
            progressBar.setVisibility(View.GONE);
            PopupMessage.withPositiveButton(this, message);});
    }

}
