/*
 * Holds the sign-in settings as JSON that LoginFragment.parseLoginJson copies into AppState's
 * servers and domain; tests replace it and restore it.
 */
package app.config;

public class AppConfig {

    /**
     * The sign-in servers, {"0":[[server, serverAlt, domain, domainAlt]]}: the stand-in of stubs/.
     * The domain is blank like LoginFragment's hidden server groups, so -11 moves through them.
     */
    public static String userInfo =
            "{\"0\":[[\"http://127.0.0.1:18080/login\",\"http://localhost:18080/login\",\"\",\"\"]]}";
}
