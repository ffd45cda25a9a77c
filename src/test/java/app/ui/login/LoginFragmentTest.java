/*
 * Robolectric tests of LoginFragment that call onClick and onKey directly on the screen that
 * Screen.behindCheck returns; no sign-in server is involved. They cover the exit during start-up,
 * switching between device and user-name sign-in, field checks on submit, storing the account and
 * queuing message 13, D-pad handling in the fields, and parsing of AppConfig.userInfo. Because
 * AppConfig and AppState are static and shared, restore resets userInfo and deviceLoginEnabled
 * after each test.
 */
package app.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import app.AppState;
import app.PrefKeys;
import app.config.AppConfig;
import app.util.PrefsHelper;

import com.playtvsp2.topvip.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.sopcast.android.SopCast;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    /**
     * JUnit creates a new instance for every test, so this holds the value userInfo had just
     * before that test ran.
     */
    private final String setting = AppConfig.userInfo;

    @After
    public void restore() {
        AppConfig.userInfo = setting;
        AppState.deviceLoginEnabled = true;
    }

    private static boolean press(LoginFragment screen, View v, int keyCode) {
        // Builds a fresh ACTION_DOWN event for the key and returns whether onKey consumed it.
        return screen.onKey(v, keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void startOpensTheScreenAndTheIdentityCheckEndsTheApp() {
        SopCast app = Screen.start();

        // Status 0 is the System.exit that Screen.start caught during setup, yet the activity
        // exists and its fragment sits in login_container.
        assertEquals(Integer.valueOf(0), Screen.exitStatus);
        assertSame(app.loginFragment, app.getFragmentManager().findFragmentById(R.id.login_container));
        assertFalse(app.loginFragment.submitButton.isEnabled());
        // loginServer was filled from AppConfig.userInfo by the parseLoginJson call in onCreate.
        assertTrue(AppState.loginServer.startsWith("http://127.0.0.1:"));
    }

    @Test
    public void modeSwitchShowsDeviceButtonsOrTheForm() {
        LoginFragment screen = Screen.behindCheck();
        // deviceLoginEnabled is true here (restore resets it), so the device mode is shown first.
        screen.updateViewState();
        assertEquals(View.VISIBLE, screen.deviceLoginButton.getVisibility());
        assertEquals(View.GONE, screen.usernameLoginLayout.getVisibility());

        screen.onClick(screen.usernameLoginButton);
        assertEquals(View.VISIBLE, screen.usernameLoginLayout.getVisibility());
        assertEquals(View.GONE, screen.deviceLoginButton.getVisibility());

        // BACK inside the form is consumed and returns to the mode choice, where the user-name
        // button shows again.
        assertTrue(press(screen, screen.usernameField, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, screen.usernameLoginLayout.getVisibility());
        assertEquals(View.VISIBLE, screen.usernameLoginButton.getVisibility());

        // With device sign-in turned off, updateViewState goes straight to the form and hides the
        // device button.
        AppState.deviceLoginEnabled = false;
        screen.updateViewState();
        assertEquals(View.VISIBLE, screen.usernameLoginLayout.getVisibility());
        assertEquals(View.GONE, screen.deviceLoginButton.getVisibility());
    }

    @Test
    public void submitChecksTheFields() {
        LoginFragment screen = Screen.behindCheck();
        // With both fields empty, submit shows an error text and stays enabled for another try.
        screen.onClick(screen.submitButton);
        assertEquals(View.VISIBLE, screen.errorText.getVisibility());
        assertEquals("Preencha com seus dados!", screen.errorText.getText().toString());
        assertTrue(screen.submitButton.isEnabled());

        // A five-letter name with a three-letter password is refused too: the button keeps its
        // label and stays enabled.
        screen.usernameField.setText("maria");
        screen.passwordField.setText("abc");
        screen.onClick(screen.submitButton);
        assertEquals("CONECTAR", screen.submitButton.getText().toString());
        assertTrue(screen.submitButton.isEnabled());

        // The name is trimmed first, so "  ab  " becomes "ab", 2 characters, below the minimum of
        // 4 passed to username_too_short.
        screen.usernameField.setText("  ab  ");
        screen.passwordField.setText("secret");
        screen.onClick(screen.submitButton);
        assertEquals(screen.getString(R.string.username_too_short, 4), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.submitButton.isEnabled());
        // None of the refused submits queued a sign-in message.
        assertFalse(SopCast.handler.hasMessages(13));
    }

    @Test
    public void submitStoresTheAccountAndSendsMessage13() {
        LoginFragment screen = Screen.behindCheck();
        AppState.loginDomain = "@tv.local";
        screen.usernameField.setText("maria");
        screen.passwordField.setText("secret");
        screen.onClick(screen.submitButton);

        assertEquals("maria@tv.local", PrefsHelper.getString(PrefKeys.username, ""));
        assertEquals("secret", PrefsHelper.getString(PrefKeys.password, ""));
        // loginType 1 marks a user-name sign-in; SopCast stores 0 for a device sign-in.
        assertEquals(1, PrefsHelper.getInt(PrefKeys.loginType, -1));
        assertFalse(screen.submitButton.isEnabled());
        // Message 13 is still queued, because this test never runs the main looper, so no request
        // is made.
        assertTrue(SopCast.handler.hasMessages(13));

        // A name that already contains @ is stored as typed, with no domain appended.
        screen.usernameField.setText("maria@other.net");
        screen.onClick(screen.submitButton);
        assertEquals("maria@other.net", PrefsHelper.getString(PrefKeys.username, ""));
    }

    @Test
    public void keysMoveInAndOutOfTheFields() {
        LoginFragment screen = Screen.behindCheck();
        // DPAD_UP on the device button is consumed and selects the button.
        assertTrue(press(screen, screen.deviceLoginButton, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(screen.deviceLoginButton.isSelected());

        View field = screen.usernameField;
        screen.usernameField.setText("maria");
        // At an inner cursor position LEFT and RIGHT are left to the field; they are consumed only
        // at the start (0) or at the end (5, the length of "maria").
        screen.usernameField.setSelection(2);
        assertFalse(press(screen, field, KeyEvent.KEYCODE_DPAD_LEFT));
        assertFalse(press(screen, field, KeyEvent.KEYCODE_DPAD_RIGHT));
        screen.usernameField.setSelection(0);
        assertTrue(press(screen, field, KeyEvent.KEYCODE_DPAD_LEFT));
        screen.usernameField.setSelection(5);
        assertTrue(press(screen, field, KeyEvent.KEYCODE_DPAD_RIGHT));

        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
        // A key-up event is not consumed.
        assertFalse(screen.onKey(screen.usernameField, KeyEvent.KEYCODE_DPAD_LEFT, up));
    }

    @Test
    public void parseLoginJsonSetsServersAndDomain() {
        // The first row under "0" gives the server, the alternate server and the domain, in that
        // order.
        AppConfig.userInfo = "{\"0\":[[\"http://a/login\",\"http://b/login\",\"@a\",\"@b\"]]}";
        LoginFragment.parseLoginJson();
        assertEquals("http://a/login", AppState.loginServer);
        assertEquals("http://b/login", AppState.loginServerAlt);
        assertEquals("@a", AppState.loginDomain);

        // Malformed JSON leaves the values parsed earlier unchanged and throws nothing.
        AppConfig.userInfo = "{\"0\":";
        LoginFragment.parseLoginJson();
        assertEquals("http://a/login", AppState.loginServer);
    }
}
