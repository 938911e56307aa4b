/*
 * Base for Robolectric tests that drive the app's screens end to end against a local DSA server on
 * Start.PORT. Before each test it resets four singletons by reflection, installs the keystore
 * provider and starts the server with JSON data and an uploads folder; after each test it stops
 * whichever server is running. Helpers run the main looper until asynchronous replies land, read
 * dialog text, catch started activities, and chain sign-in, list and upload screens so that each
 * test starts from a known state.
 */
package rs.tellera.dsadocuments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import rs.tellera.dsadocuments.host.AndroidKeyStoreProvider;
import rs.tellera.dsadocuments.host.DsaServer;
import rs.tellera.dsadocuments.host.Start;

/**
 * Runs each test against fresh stand-ins: the DSA server on its port, an empty keystore, and the
 * app's singletons cleared, since they keep their first context for the process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * JUnit gives each test its own empty directory and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder uploads = new TemporaryFolder();

    protected Application app;
    /**
     * Set by openApplicationsList so tests can recreate the main screen.
     */
    protected ActivityController<MainActivity> mainScreen;
    private DsaServer server;
    /**
     * Set only by answerEveryRequestWith; at most one of the two servers runs at a time.
     */
    private HttpServer plainServer;

    @Before
    public void startStandIns() throws Exception {
        // Each class needs a static field named instance; nulling it stops the next getInstance
        // from handing back an object made with an earlier test's context.
        for (Class<?> singleton : new Class<?>[]{SessionSingleton.class, FileManager.class, UploadSession.class, RequestSingleton.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        AndroidKeyStoreProvider.install();
        app = RuntimeEnvironment.getApplication();
        // The data path is relative, resolved against the process's working directory.
        server = new DsaServer(Start.PORT, Paths.get("stubs/host/dsa-data.json"), uploads.getRoot().toPath());
        server.start();
    }

    @After
    public void stopServer() {
        // Null after answerEveryRequestWith has already stopped it.
        if (server != null)
            server.stop();
        if (plainServer != null)
            plainServer.stop(0);
    }

    /**
     * Puts in the DSA server's place one that answers every request with the same body, such as an
     * error page; with null, nothing answers at all.
     */
    protected void answerEveryRequestWith(String body) throws IOException {
        // Frees the port before binding it again; nulling both fields keeps the later stopServer
        // from stopping them a second time.
        stopServer();
        server = null;
        plainServer = null;
        if (body == null)
            return;
        // Binds loopback on the app's port, so the app's requests reach this server in place of
        // the DSA one.
        plainServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Start.PORT), 0);
        plainServer.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Status 200 with the exact byte length, so the app gets a successful reply whatever
            // the body holds.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        plainServer.start();
    }

    /**
     * Server answers arrive on OkHttp's and Volley's threads: runs the main looper until the
     * condition holds, for at most ten seconds.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds with 50 ms sleeps give the ten seconds; the looper is idled before each
        // check, so a condition already met returns without sleeping.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(50);
        }
        fail("condition not met in time");
    }

    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the latest one was dismissed, so callers can assert
        // that no dialog is up.
        if (dialog == null || !dialog.isShowing())
            return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected static void waitForDialog(String text) throws InterruptedException {
        // The first dialogMessage call guards against null before contains runs on the second.
        waitFor(() -> dialogMessage() != null && dialogMessage().contains(text));
    }

    /**
     * The next activity the app starts, which must be of the given class.
     */
    protected Intent waitForStarted(Class<? extends Activity> activity) throws InterruptedException {
        // A one-element array lets the lambda store the intent, since captured locals must be
        // effectively final.
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so every call sees the next
        // start.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(activity.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    protected static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        // setup runs create, start, resume and makes the activity visible.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected static LoginActivity typeCredentials(String username, String otp) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.otp)).setText(otp);
        // The reply arrives later on another thread, so callers wait for its effect.
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    /**
     * Signs in an agent with one point of sale and opens the applications list.
     */
    protected MainActivity openApplicationsList(String username) throws InterruptedException {
        // The same OTP that the sign-in tests expect to succeed.
        typeCredentials(username, "123456");
        // Robolectric does not launch started activities, so the main screen is built from the
        // intent the login started.
        mainScreen = Robolectric.buildActivity(MainActivity.class, waitForStarted(MainActivity.class)).setup();
        MainActivity main = mainScreen.get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Waits until the search reply has filled at least one row.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return main;
    }

    /**
     * Opens the first application of the list (Z-1001 for agent "jedan") by tapping its row.
     */
    protected ActivityController<UploadActivity> openFirstApplication() throws InterruptedException {
        RecyclerView list = openApplicationsList("jedan").findViewById(R.id.recyclerView);
        // Tapping row 0 starts UploadActivity, whose intent is then built into a running activity.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityController<UploadActivity> upload = Robolectric.buildActivity(UploadActivity.class, waitForStarted(UploadActivity.class)).setup();
        RecyclerView documents = upload.get().findViewById(R.id.recyclerView);
        waitFor(() -> documents.getAdapter() != null && documents.getChildCount() > 0);
        return upload;
    }
}
