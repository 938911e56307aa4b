/*
 * Three public static but non-final strings, named for dsa, document and pmb servers.
 */
package rs.tellera.dsadocuments.models;

public class Server {
    public static String DSA = "dsa.server";
    public static String DOCUMENT = "document.server";
    public static String PMB = "pmb.server";
}
