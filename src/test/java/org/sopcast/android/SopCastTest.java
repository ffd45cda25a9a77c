/*
 * End-to-end sign-in tests. Class setup starts stubs/LoginServer.java in a separate JVM on a free
 * port with a temporary accounts file. Each test points loginServer at a port with no listener, so
 * every request falls back to loginServerAlt. Tests submit through the screen, let Screen.await
 * pump the main looper until SopCast's background sign-in posts its result, then check the stored
 * codes, toasts and error texts.
 */
package org.sopcast.android;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import app.AppState;
import app.PrefKeys;
import app.ui.login.LoginFragment;
import app.ui.login.Screen;
import app.util.PrefsHelper;

import com.playtvsp2.topvip.R;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign-in through SopCast's handler against the stand-in server of stubs/, behind the identity check. */
@RunWith(RobolectricTestRunner.class)
public class SopCastTest {

    private static Process server;
    private static String url;
    private static String closed;

    @BeforeClass
    public static void startServer() throws Exception {
        // A user-name account, a disabled account and a device account without a password, whose
        // name deviceSignIn sets as ANDROID_ID.
        Path accounts = Files.createTempFile("accounts", ".txt");
        Files.writeString(accounts, "anabela ana-pass\nroberto beto-pass disabled\ntv-device-7\n");
        int port;
        // Both sockets are open at the same time so the two ports differ; once closed, one is
        // given to the server and the other is left without a listener.
        try (ServerSocket free = new ServerSocket(0); ServerSocket other = new ServerSocket(0)) {
            port = free.getLocalPort();
            url = "http://127.0.0.1:" + port + "/login";
            closed = "http://127.0.0.1:" + other.getLocalPort() + "/login";
        }
        // Runs the stub in single-file source mode with the same JDK as the tests, resolving the
        // path from the working directory.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/LoginServer.java", String.valueOf(port), accounts.toString())
                .inheritIO().start();
        // Polls up to 300 × 100 ms = 30 s until the port accepts a connection; if it never does,
        // setup returns anyway and the tests fail on their asserts.
        for (int i = 0; i < 300; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /** The screen; its server does not answer, the alternate is the stand-in. */
    private static LoginFragment screen() {
        LoginFragment screen = Screen.behindCheck();
        // Nothing listens there, so askServer gets a refused connection and returns null, and
        // signIn moves on to loginServerAlt.
        AppState.loginServer = closed;
        AppState.loginServerAlt = url;
        return screen;
    }

    private static String submit(LoginFragment screen, String user, String password) throws Exception {
        screen.usernameField.setText(user);
        screen.passwordField.setText(password);
        screen.onClick(screen.submitButton);
        // Submit stays disabled until the result is handled; await idles the looper so that
        // signIn's posted block can run.
        Screen.await(() -> screen.submitButton.isEnabled());
        return screen.errorText.getText().toString();
    }

    @Test
    public void usernameSignIn() throws Exception {
        LoginFragment screen = screen();
        submit(screen, "anabela", "ana-pass");
        // Code 0 is stored and triggers the login_ok toast.
        assertEquals(0, PrefsHelper.getInt(PrefKeys.loginErrorCode, 1));
        assertEquals(screen.getString(R.string.login_ok), ShadowToast.getTextOfLatestToast());

        // The server's wrong-password and disabled-account answers end up as these error texts.
        assertEquals(screen.getString(R.string.password_err), submit(screen, "anabela", "wrong-pass"));
        assertEquals(screen.getString(R.string.disabled_or_expired_err), submit(screen, "roberto", "beto-pass"));
    }

    @Test
    public void deviceSignIn() throws Exception {
        LoginFragment screen = screen();
        // Both values are preset to 1, so the wait and the asserts pass only after device sign-in
        // overwrites each with 0.
        PrefsHelper.putInt(PrefKeys.loginType, 1);
        PrefsHelper.putInt(PrefKeys.loginErrorCode, 1);
        Settings.Secure.putString(screen.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID, "tv-device-7");
        // The device button leads to message 9, which signs in with ANDROID_ID as the user and an
        // empty password.
        screen.onClick(screen.deviceLoginButton);
        Screen.await(() -> PrefsHelper.getInt(PrefKeys.loginErrorCode, 1) == 0);
        assertEquals(0, PrefsHelper.getInt(PrefKeys.loginType, 1));
        assertEquals(0, PrefsHelper.getInt(PrefKeys.loginErrorCode, 1));

        // An empty ANDROID_ID goes out as an empty user, which the server answers with -2, shown
        // as no_input_data_err.
        Settings.Secure.putString(screen.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID, "");
        screen.onClick(screen.deviceLoginButton);
        Screen.await(() -> screen.errorText.getText().length() > 0);
        assertEquals(screen.getString(R.string.no_input_data_err), screen.errorText.getText().toString());
    }

    @Test
    public void unknownUserMovesToTheNextServerGroupWhereNoServerAnswers() throws Exception {
        LoginFragment screen = screen();
        // The unknown user gets -11, after which AppState is switched to the servers from
        // getFieldFromSecretB; none of them answers in this test, so the result is server_err.
        String error = submit(screen, "carla", "carla-pass");
        assertEquals(LoginFragment.getFieldFromSecretB(0), AppState.loginServer);
        assertEquals(LoginFragment.getFieldFromSecretB(1), AppState.loginServerAlt);
        assertEquals(screen.getString(R.string.server_err), error);
    }
}
