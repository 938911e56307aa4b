/*
 * Holds one process-wide flag, which is false unless something assigns it.
 */
package rs.tellera.dsadocuments;

public class Settings {
    public static boolean USE_FAKE_RESPONSE;
}
