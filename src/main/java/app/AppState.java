/*
 * Static, process-wide sign-in state with no locking: SopCast.signIn reads loginServer, then
 * loginServerAlt, and deviceLoginEnabled starts true.
 */
package app;

/** The sign-in state that the screens share. */
public class AppState {

    public static String loginServer = "";
    public static String loginServerAlt = "";
    public static String loginDomain = "";
    public static String loginDomainAlt = "";

    /** The package name and the label that the app runs under. */
    public static String np = "";
    public static String ap = "";

    public static boolean deviceLoginEnabled = true;
}
