/*
 * Drives the filter sheet over a signed-in main screen for agent jedan: a product loads its goods,
 * done narrows the list and reset brings back all six, a sheet restored after recreation still
 * filters, callbacks after dismissal show nothing, and the JMBG field rejects an invalid number
 * while an unknown valid one finds nothing.
 */
package rs.tellera.dsadocuments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;

import java.util.ArrayList;

public class FilterSheetTest extends AppTestBase {
    private MainActivity main;
    private RecyclerView list;
    private FilterSheet sheet;

    /**
     * Opens the sheet through the menu, as a user would, and takes the fragment added under tag
     * TAG.
     */
    @Before
    public void openTheFilter() throws Exception {
        main = openApplicationsList("jedan");
        list = main.findViewById(R.id.recyclerView);
        Shadows.shadowOf(main).clickMenuItem(R.id.action_filter);
        // The fragment transaction completes asynchronously, so the tag is awaited.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("TAG") != null);
        sheet = (FilterSheet) main.getSupportFragmentManager().findFragmentByTag("TAG");
    }

    private Spinner spinner(int id) {
        return sheet.getView().findViewById(id);
    }

    private void click(int id) {
        sheet.getView().findViewById(id).performClick();
    }

    @Test
    public void productAndGoodsNarrowTheListAndResetRestoresIt() throws Exception {
        Spinner products = spinner(R.id.tip_ugovora_spinner);
        // Three entries: the placeholder and the two products in the server data.
        waitFor(() -> products.getCount() == 3);
        assertEquals("510 Kredit za belu tehniku", products.getItemAtPosition(1));
        products.setSelection(1);
        Spinner goods = spinner(R.id.roba_spinner);
        // Choosing a product requests its goods; four entries are the placeholder and three goods.
        waitFor(() -> goods.getCount() == 4);
        goods.setSelection(1);
        // Idling lets the selection listener run before done reads the spinners.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        click(R.id.done_button);
        // Product and goods together leave a single application, the one with JMBG 0101990710008.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textView1))
                .getText().toString().endsWith("0101990710008"));

        Shadows.shadowOf(main).clickMenuItem(R.id.action_filter);
        // Done closed the sheet; reopening it brings its view back.
        waitFor(() -> sheet.getView() != null);
        click(R.id.reset_button);
        // Reset goes back to the default request's six applications.
        waitFor(() -> list.getAdapter().getItemCount() == 6);
    }

    @Test
    public void sheetShownWhenTheScreenIsRecreatedStillFilters() throws Exception {
        // recreate destroys and rebuilds MainActivity, and the fragment manager restores the sheet
        // opened in openTheFilter under the same tag.
        main = mainScreen.recreate().get();
        list = main.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        sheet = (FilterSheet) main.getSupportFragmentManager().findFragmentByTag("TAG");
        ((EditText) sheet.getView().findViewById(R.id.jmbg_edit_text)).setText("0101990710008");
        click(R.id.done_button);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void repliesThatArriveAfterTheSheetIsClosedAreDropped() {
        // Idling lets the dismissal finish, so the sheet is no longer attached.
        sheet.dismiss();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Calls the callbacks directly, as replies arriving late would; none of them may show a
        // dialog.
        sheet.onProductsSuccess(new ArrayList<>());
        sheet.onGoodsFailure("Greška");
        sheet.onCodebookSuccess(new ArrayList<>());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialogMessage());
    }

    @Test
    public void invalidJmbgIsMarkedAndAnUnknownOneFindsNothing() throws Exception {
        EditText jmbg = sheet.getView().findViewById(R.id.jmbg_edit_text);
        TextInputLayout jmbgLayout = sheet.getView().findViewById(R.id.jmbg_layout);
        // Rejected before any search: the layout shows the error and the sheet stays added.
        jmbg.setText("3102990710008");
        click(R.id.done_button);
        assertEquals("Neispravan JMBG", jmbgLayout.getError());
        assertTrue(sheet.isAdded());

        // A valid JMBG with no matching application: the error clears, the search runs, and the
        // empty reply shows a dialog and an empty list.
        jmbg.setText("0202990710008");
        click(R.id.done_button);
        assertNull(jmbgLayout.getError());
        waitForDialog("Nema rezlutata za izabrane parametre");
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
