/*
 * Drives FormRepository.sendOKHttp against a server that gives every request one fixed body, and
 * records what reaches the send listener: an empty array for success, the error array for failure.
 * The wait runs up to 100 rounds of idling the main looper and sleeping 50 ms, and ends early once
 * the listener has answered or an activity has been started. An error starting with login opens
 * LoginActivity with the message instead of calling the listener, and a body that is not JSON
 * becomes one non-empty error.
 */
package rs.tellera.dsadocuments.repository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import rs.tellera.dsadocuments.AppTestBase;
import rs.tellera.dsadocuments.LoginActivity;
import rs.tellera.dsadocuments.models.Form;

/**
 * The send's replies, from a server that answers every request with the same body.
 */
public class FormRepositoryTest extends AppTestBase {
    /**
     * Stays null until the listener answers, which is how the loop and the login test tell that no
     * callback came.
     */
    private final AtomicReference<String[]> failure = new AtomicReference<>();

    private void send(String serverReply) throws Exception {
        answerEveryRequestWith(serverReply);
        // A minimal form with one page and one text field, enough for the send to build its
        // request.
        Form form = new Gson().fromJson("{\"id\":1,\"zahtev\":\"Z-1\",\"pages\":[{\"fields\":[{\"naziv\":\"Ime\",\"type\":{\"naziv\":\"text\"}}]}]}", Form.class);
        FormRepository repository = new FormRepository(app);
        repository.setSendCallback(new FormRepository.FormRepositorySendListener() {
            @Override
            public void onSendSuccess() {
                failure.set(new String[0]);
            }

            @Override
            public void onSendFailure(String[] errors) {
                failure.set(errors);
            }
        });
        repository.sendOKHttp(form, 0, "0101990710008", "", "", "UPDATE", 1);
        for (int i = 0; i < 100 && failure.get() == null && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void errorListIsPassedOnWhole() throws Exception {
        send("[\"Nedostaje dokument: Lična karta\",\"Menica je obavezna\"]");
        assertArrayEquals(new String[]{"Nedostaje dokument: Lična karta", "Menica je obavezna"}, failure.get());
    }

    @Test
    public void loginReplySendsTheAgentBackToSignIn() throws Exception {
        send("[\"login - sesija je istekla\"]");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("login - sesija je istekla", intent.getStringExtra("errorMessage"));
        assertNull(failure.get());
    }

    @Test
    public void replyThatIsNotJsonIsOneError() throws Exception {
        send("<html>Greška 502</html>");
        assertEquals(1, failure.get().length);
        assertTrue(failure.get()[0].length() > 0);
    }
}
