// The start (README): runs the DSA server stand-in on this machine, then the app's launcher
// activity under Robolectric (StartScreen), printing what each screen shows. Optional arguments:
// a username and OTP code from stubs/host/dsa-data.json, typed in and sent through the screens.
package rs.tellera.dsadocuments.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.nio.file.Paths;

public class Start {
    public static final int PORT = 18089;

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length == 2) {
            System.setProperty("dsa.username", args[0]);
            System.setProperty("dsa.otp", args[1]);
        }
        DsaServer server = new DsaServer(PORT, Paths.get("stubs/host/dsa-data.json"), Paths.get("target/dsa-uploads"));
        server.start();
        Result result = JUnitCore.runClasses(StartScreen.class);
        server.stop();
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
