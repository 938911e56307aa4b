/*
 * Exercises the point-of-sale chooser that agent vise reaches: a valid choice is checked with the
 * server and opens the main screen with it stored, a refused one shows the server's reasons and
 * opens nothing, a non-JSON reply shows a communication error, back asks before leaving, and
 * sign-out ends both the local and the server session.
 */
package rs.tellera.dsadocuments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;

public class ProdajnoMestoActivityTest extends AppTestBase {
    private ProdajnoMestoActivity activity;
    private ListView list;

    @Before
    public void signInAgentWithSeveralPoints() throws Exception {
        typeCredentials("vise", "123456");
        // launch builds the chooser from the intent the login started, so every test begins on the
        // list.
        activity = launch(ProdajnoMestoActivity.class, waitForStarted(ProdajnoMestoActivity.class));
        list = activity.findViewById(R.id.list_view_prodajna_mesta);
    }

    @Test
    public void choosingAPointOfSaleValidatesItAndOpensTheMainScreen() throws Exception {
        // Three points of sale, each shown by its description or, without one, by its merchant.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Elektro Beograd - Ušće", list.getAdapter().getItem(0));
        // No description: the merchant is shown.
        assertEquals("Nameštaj Lux d.o.o.", list.getAdapter().getItem(1));

        // Item 1 is point 202, listed under its merchant.
        shadowOf(list).performItemClick(1);
        waitForStarted(MainActivity.class);
        assertEquals("202", SessionSingleton.getInstance(app).getPointOfSale().getPointOfSalesId());
    }

    @Test
    public void refusedPointOfSaleShowsTheReasons() throws Exception {
        // Item 2 is refused, so the dialog carries the server's reason.
        shadowOf(list).performItemClick(2);
        waitForDialog("Prodajno mesto je zatvoreno");
        // No screen was started after the refusal.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void validationReplyThatIsNotJsonIsShownAsAnError() throws Exception {
        // The list is already loaded, so only the validation request gets the HTML.
        answerEveryRequestWith("<html>Greška 502</html>");
        shadowOf(list).performItemClick(0);
        waitForDialog("Greška u komunikaciji sa serverom");
    }

    @Test
    public void backAsksBeforeLeaving() {
        // Only the question is checked; neither answer is pressed.
        activity.onBackPressed();
        assertEquals("Da li želite da izađete iz aplikacije?", dialogMessage());
    }

    @Test
    public void signOutEndsTheSessionAndReturnsToLogin() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_signOut);
        // Sign-in starts a new task: no signed-in screen is left to go back to.
        assertTrue((waitForStarted(LoginActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The local agent is cleared at once.
        assertNull(SessionSingleton.getInstance(app).getAgent());
        // The server's session is over too: the same choice is now refused.
        shadowOf(list).performItemClick(0);
        // The server refuses the choice because the session has ended.
        waitForDialog("Niste prijavljeni");
    }
}
