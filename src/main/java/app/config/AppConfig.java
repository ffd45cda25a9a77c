package app.config;

public class AppConfig {

    /**
     * The sign-in server setting: {"0":[[server, serverAlt, domain, domainAlt]]}.
     * It points at the stand-in sign-in server of stubs/ on this machine. The domain is blank,
     * as the hidden server groups of LoginFragment are, so that code -11 moves through them.
     */
    public static String userInfo =
            "{\"0\":[[\"http://127.0.0.1:18080/login\",\"http://localhost:18080/login\",\"\",\"\"]]}";
}
