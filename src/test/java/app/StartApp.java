package app;

import app.ui.login.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sopcast.android.SopCast;

/**
 * Starts the app with Robolectric as its host (SopApplication, then the launcher SopCast) and prints
 * what happened. Not one of the tests: run it with mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        SopCast app = Screen.start();
        System.out.println("SopCast started with the sign-in server " + AppState.loginServer
                + "; sign-in screen added: " + app.loginFragment.isAdded());
        System.out.println(Screen.exitStatus == null
                ? "the sign-in screen is open"
                : "the identity check ended the app with System.exit(" + Screen.exitStatus + ")");
    }
}
