/*
 * Preference key names used by SopCast's sign-in and the tests through PrefsHelper.
 */
package app;

/** Keys of the values kept in the app's preferences. */
public class PrefKeys {

    public static final String loginErrorCode = "loginErrorCode";
    public static final String loginType = "loginType";
    public static final String username = "username";
    public static final String password = "password";
}
