/*
 * Robolectric tests that drive UploadActivity through its document list, the camera screen and the
 * submit dialog, then check what lands in the app's files dir and in the upload folder. Setup
 * grants permissions, opens the first application through the base class, and keeps the activity
 * controller and its RecyclerView for the helpers. The photograph helper clicks a row's button and
 * builds CameraActivity from the intent that was started. It presses the shutter, waits for a new
 * file, and then pauses and resumes the upload screen before rows are read again. Later tests
 * build on photos taken this way, so the helpers must be called in this order.
 */
package rs.tellera.dsadocuments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class UploadActivityTest extends AppTestBase {
    /**
     * Controller of the activity opened in setup; tests use it both to reach the activity and to
     * run its lifecycle (pause, resume).
     */
    private ActivityController<UploadActivity> upload;
    private RecyclerView documents;

    @Before
    public void openApplication() throws Exception {
        // Granted on the shadow application before the activity opens, so the camera and storage
        // permissions are already held when the screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.VIBRATE);
        upload = openFirstApplication();
        documents = upload.get().findViewById(R.id.recyclerView);
    }

    /**
     * The row once the list is laid out again after a change.
     */
    private View row(int position) throws InterruptedException {
        // findViewHolderForAdapterPosition gives null until that position has been laid out, so
        // the helper waits for a holder; a call straight after a data change would otherwise throw
        // on the null.
        waitFor(() -> documents.findViewHolderForAdapterPosition(position) != null);
        return documents.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(int position) throws InterruptedException {
        return ((TextView) row(position).findViewById(R.id.textView)).getText().toString();
    }

    private int rowIcon(int position) throws InterruptedException {
        ImageButton button = row(position).findViewById(R.id.imageButton);
        // Compares by the drawable resource id the shadow records: R.drawable.ic_camera for a row
        // without photos, R.drawable.ic_recycle_bin once it has one.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private String[] files() {
        String[] names = app.getFilesDir().list();
        // Sorted so tests can index names and compare arrays regardless of the order list()
        // returns.
        Arrays.sort(names);
        return names;
    }

    /**
     * Camera icon of a row, then the capture button; back on the list once it is saved.
     */
    private void photograph(int position) throws Exception {
        row(position).findViewById(R.id.imageButton).performClick();
        // The camera screen is built from the intent the row click started, so it gets exactly the
        // extras the app passed.
        CameraActivity camera = launch(CameraActivity.class, waitForStarted(CameraActivity.class));
        // Counting before the shutter means the wait below ends only when this photo's file
        // exists, not on a file from an earlier call.
        int before = files().length;
        camera.findViewById(R.id.takePictureButton).performClick();
        waitFor(() -> files().length > before);
        // Running onPause and onResume on the upload screen comes before rows are read again with
        // their new labels and icons.
        upload.pause().resume();
    }

    @Test
    public void openedApplicationListsTheDocumentsToPhotograph() throws Exception {
        assertEquals("Zahtev 1001", upload.get().getSupportActionBar().getTitle());
        assertEquals(3, documents.getAdapter().getItemCount());
        assertEquals("Lična karta *", rowText(0));
        assertEquals("Predračun", rowText(2));
        assertEquals(R.drawable.ic_camera, rowIcon(0));
        // The application's message is already shown in a dialog when the screen opens, before any
        // photo is taken.
        assertEquals("Kopija lične karte nije čitljiva, pošaljite je ponovo.", dialogMessage());
    }

    @Test
    public void photoIsKeptOnlyEncrypted() throws Exception {
        photograph(0);
        String[] files = files();
        assertEquals(1, files.length);
        // The name joins request id Z-1001, field LicnaKarta, a number and _secure, for example
        // Z-1001_LicnaKarta_<digits>_secure.jpg.
        assertTrue(files[0].matches("Z-1001_LicnaKarta_\\d+_secure\\.jpg"));
        byte[] stored = Files.readAllBytes(new File(app.getFilesDir(), files[0]).toPath());
        byte[] photo = new SecurityHelper(app).decryptFile(new File(app.getFilesDir(), files[0]).getPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker: the stored bytes must not start with it,
        // but the decrypted bytes must, so the photo exists on disk only in encrypted form.
        assertFalse(stored[0] == (byte) 0xFF && stored[1] == (byte) 0xD8);
        assertTrue(photo[0] == (byte) 0xFF && photo[1] == (byte) 0xD8);

        // After one picture, the label gains the count (1) and the button turns from camera into
        // bin.
        assertEquals("Lična karta * (1)", rowText(0));
        assertEquals(R.drawable.ic_recycle_bin, rowIcon(0));
    }

    @Test
    public void shutterBeforeTheCameraIsReadyDoesNothing() throws Exception {
        row(0).findViewById(R.id.imageButton).performClick();
        // Created only: the camera is bound once the main looper runs.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, waitForStarted(CameraActivity.class)).create().get();
        camera.findViewById(R.id.takePictureButton).performClick();
        // No file is written when the shutter is pressed before the camera is bound.
        assertEquals(0, files().length);
    }

    @Test
    public void binIconDeletesTheDocumentsPhotos() throws Exception {
        photograph(0);
        photograph(1);
        // Row 0's button is now the bin; it removes only that document's file and leaves the
        // Z-1001_Platni_ file, so row 1 is the Platni document.
        row(0).findViewById(R.id.imageButton).performClick();
        assertEquals(1, files().length);
        assertTrue(files()[0].startsWith("Z-1001_Platni_"));
        assertEquals("Lična karta *", rowText(0));
        assertEquals(R.drawable.ic_camera, rowIcon(0));
    }

    private AlertDialog submit() {
        // Fires the menu item through the shadow activity and takes the latest dialog shown as the
        // one it opened.
        shadowOf(upload.get()).clickMenuItem(R.id.action_submit);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void confirm(AlertDialog dialog, String jmbg, String menica) {
        ((EditText) dialog.findViewById(R.id.jmbg_edit_text)).setText(jmbg);
        ((EditText) dialog.findViewById(R.id.menica_edit_text)).setText(menica);
        // On an invalid entry the dialog stays open with an error on its layout, which lets a test
        // call this again on the same dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void sendingConfirmedDocumentsUploadsThemAndClosesTheScreen() throws Exception {
        photograph(0);
        photograph(1);
        AlertDialog dialog = submit();
        // Day 31 in month 02 is no real date, so the JMBG is refused before Menica is looked at.
        confirm(dialog, "3102990710008", "");
        assertEquals("Neispravan JMBG", ((TextInputLayout) dialog.findViewById(R.id.jmbg_layout)).getError());
        confirm(dialog, "0101990710008", "");
        assertEquals("Obavezno polje", ((TextInputLayout) dialog.findViewById(R.id.menica_layout)).getError());
        confirm(dialog, "0101990710008", "M-77");

        // On success the encrypted local files are removed and the session form is cleared.
        // Z-1001's upload folder holds one file per photographed field, numbered from 0, plus
        // fields.json with the typed values.
        waitForDialog("Dokumentacija je uspešno poslata");
        assertEquals(0, files().length);
        assertNull(UploadSession.getInstance().getForm());
        File sent = new File(uploads.getRoot(), "Z-1001");
        assertArrayEquals(new String[]{"LicnaKarta_0.jpg", "Platni_0.jpg", "fields.json"}, sortedNames(sent));
        assertTrue(Files.readString(new File(sent, "fields.json").toPath()).contains("\"Menica\":\"M-77\""));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The activity finishes only after OK is pressed on the success dialog.
        waitFor(() -> upload.get().isFinishing());
    }

    private static String[] sortedNames(File folder) {
        String[] names = folder.list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void photoThatCannotBeDecryptedStopsTheSend() throws Exception {
        photograph(0);
        photograph(1);
        // A third file under the same request prefix holds three plain bytes rather than encrypted
        // data, so decrypting it fails during the send.
        Files.write(new File(app.getFilesDir(), "Z-1001_Racun_1_secure.jpg").toPath(), new byte[]{1, 2, 3});
        confirm(submit(), "0101990710008", "M-77");
        waitFor(() -> dialogMessage() != null);
        // The sleep and the idle let any later step of the send run first. The checks then see
        // that no folder was uploaded, all 3 local files remain and the screen stays open.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(uploads.getRoot(), "Z-1001").exists());
        assertEquals(3, files().length);
        assertFalse(upload.get().isFinishing());
    }

    @Test
    public void missingMandatoryPhotoStopsTheSend() throws Exception {
        photograph(0);
        submit();
        // With only row 0 photographed, submitting alone shows this message.
        assertEquals("Niste fotografisali sva obavezna dokumenta", dialogMessage());
    }

    @Test
    public void serverRefusalIsShown() throws Exception {
        photograph(0);
        photograph(1);
        // 1503985715012 passes the local JMBG check but differs from the application's, so the
        // refusal comes back from the server and both photos are kept.
        confirm(submit(), "1503985715012", "M-77");
        waitForDialog("JMBG se ne poklapa sa zahtevom");
        assertEquals(2, files().length);
    }

    @Test
    public void unknownApplicationShowsTheServerMessage() throws Exception {
        // Z-9999 with core id 0 matches no application, so the form request answers with the
        // not-found message.
        Intent intent = new Intent(app, UploadActivity.class)
                .putExtra(UploadActivity.ID_FRONTEND, "Z-9999")
                .putExtra(UploadActivity.PRODUCT_CODE, "510")
                .putExtra(UploadActivity.CORE_ID, "0");
        launch(UploadActivity.class, intent);
        waitForDialog("Zahtev nije pronađen");
    }

    @Test
    public void missingExtrasShowAPopup() {
        launch(UploadActivity.class, new Intent(app, UploadActivity.class));
        // Without the three extras, the popup is shown as soon as the activity opens.
        assertEquals("Nedostaju podaci o zahtevu", dialogMessage());
    }
}
