package rs.tellera.dsadocuments.repository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import rs.tellera.dsadocuments.LoginActivity;
import rs.tellera.dsadocuments.host.Start;
import rs.tellera.dsadocuments.models.Form;

/**
 * The send's replies, from a server that answers every request with the same body.
 */
@RunWith(RobolectricTestRunner.class)
public class FormRepositoryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicReference<String[]> failure = new AtomicReference<>();
    private HttpServer server;
    private String reply;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Start.PORT), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void send(String serverReply) throws Exception {
        reply = serverReply;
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
