/*
 * Starts SopCast under Robolectric through Screen.start and prints the primary sign-in server,
 * whether the sign-in fragment is attached, and the caught System.exit status (null when there was
 * none).
 */
package app;

import app.ui.login.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sopcast.android.SopCast;

/** Starts the app, Robolectric its host, and prints what happened: mvn test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        SopCast app = Screen.start();
        System.out.println("SopCast started (sign-in server " + AppState.loginServer + "), sign-in screen added: "
                + app.loginFragment.isAdded() + ", System.exit status of the identity check: " + Screen.exitStatus);
    }
}
