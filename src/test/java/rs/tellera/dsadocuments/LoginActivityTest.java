/*
 * Checks the login screen against the local server: a single point of sale goes straight to the
 * main screen and is stored in the session, several lead to the chooser, none gives an error, a
 * wrong OTP shows the server's message, a missing or non-JSON server shows a communication error,
 * empty fields raise one popup each, and a notice appears on opening.
 */
package rs.tellera.dsadocuments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void agentWithOnePointOfSaleSignsInToTheMainScreen() throws Exception {
        typeCredentials("jedan", "123456");
        waitForStarted(MainActivity.class);
        assertEquals("jedan", SessionSingleton.getInstance(app).getAgent().getUsername());
        // The single point of sale, 101, is picked without asking.
        assertEquals("101", SessionSingleton.getInstance(app).getPointOfSale().getPointOfSalesId());
    }

    @Test
    public void agentWithSeveralPointsOfSaleChoosesOne() throws Exception {
        typeCredentials("vise", "123456");
        waitForStarted(ProdajnoMestoActivity.class);
    }

    @Test
    public void agentWithoutPointOfSaleGetsAnError() throws Exception {
        typeCredentials("bezmesta", "123456");
        waitForDialog("Agent nema prodajna mesta");
    }

    @Test
    public void wrongOtpShowsTheServerMessage() throws Exception {
        typeCredentials("jedan", "000000");
        waitForDialog("Pogrešan OTP kod");
    }

    @Test
    public void noServerOrAReplyThatIsNotJsonShowsAnError() throws Exception {
        // Nothing listens on the port, so the request cannot connect.
        answerEveryRequestWith(null);
        typeCredentials("jedan", "123456");
        waitForDialog("Greška u komunikaciji sa serverom");

        // Dismissed first, so the check below cannot pass on the first error still showing.
        ShadowDialog.getLatestDialog().dismiss();
        // A 200 reply with an HTML body must fail parsing, not count as a success.
        answerEveryRequestWith("<html>Greška 502</html>");
        typeCredentials("jedan", "123456");
        waitForDialog("Greška u komunikaciji sa serverom");
    }

    @Test
    public void eachEmptyFieldShowsItsPopup() {
        typeCredentials("", "");
        List<String> messages = new ArrayList<>();
        // All shown dialogs are searched, since only one of the two popups can be the latest.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null)
                messages.add(message.getText().toString());
        }
        assertTrue(messages.contains("Korisničko ime je obavezno"));
        assertTrue(messages.contains("OTP kod je obavezan"));
    }

    @Test
    public void loginNoticeIsShown() throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Appears on opening, with no input; only part of the text is matched.
        waitForDialog("sistem neće biti dostupan zbog održavanja");
    }
}
