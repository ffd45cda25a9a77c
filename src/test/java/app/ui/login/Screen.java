/*
 * Test helper that runs SopCast's Robolectric lifecycle while a SecurityManager turns System.exit
 * into a SecurityException and records its status, so the activity object survives for the tests.
 * behindCheck also gives the fragment views inflated from userviewpager_login, wires the submit
 * click and sets resumed. await pumps the main looper so that work posted from background threads
 * runs. From Java 18 on, setSecurityManager throws UnsupportedOperationException unless
 * java.security.manager=allow is set.
 */
package app.ui.login;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.playtvsp2.topvip.R;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.sopcast.android.SopCast;

/** Starts the app as its host does; gives tests the screen behind the identity check. */
public class Screen {

    /** The status the app ended itself with, or null. */
    public static Integer exitStatus;

    /** Builds SopCast; the System.exit of the identity check is stopped and its status kept. */
    public static SopCast start() {
        // Cleared so that a run without an exit reports null instead of an earlier status.
        exitStatus = null;
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exitStatus = status;
                // Throwing keeps the JVM from exiting; the exception unwinds out of
                // controller.setup and ends the lifecycle at that point.
                throw new SecurityException("System.exit(" + status + ")");
            }

            // Every other permission is allowed, so this manager blocks nothing but exit.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        ActivityController<SopCast> controller = Robolectric.buildActivity(SopCast.class);
        try {
            // setup runs create, start, postCreate, resume and visible, and a caught exit stops it
            // partway; any other exception still propagates and fails the test.
            controller.setup();
        } catch (SecurityException exited) {
        } finally {
            // Restored in finally so that later tests run with the previous manager whatever setup
            // throws.
            System.setSecurityManager(previous);
        }
        return controller.get();
    }

    /** The started app's screen, its public views taken from the project's own layout. */
    public static LoginFragment behindCheck() {
        SopCast app = start();
        LoginFragment screen = app.loginFragment;
        // Inflated without a parent, so these views are detached, and clicks and keys reach them
        // only through direct calls.
        View root = app.getLayoutInflater().inflate(R.layout.userviewpager_login, null);
        screen.userLoginIcon = root.findViewById(R.id.userlogin_icon);
        screen.deviceLoginButton = root.findViewById(R.id.deviceId_login_btn);
        screen.usernameLoginButton = root.findViewById(R.id.username_login_btn);
        screen.usernameLoginLayout = root.findViewById(R.id.username_login_layout);
        screen.usernameField = root.findViewById(R.id.et_username);
        screen.passwordField = root.findViewById(R.id.et_password);
        screen.submitButton = root.findViewById(R.id.username_login_submit_btn);
        screen.errorText = root.findViewById(R.id.login_error);
        // Only submit gets the fragment as its click listener; tests reach the other buttons by
        // calling onClick directly.
        screen.submitButton.setOnClickListener(screen);
        screen.resumed = true;
        return screen;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep give the 10 s cap; it returns silently if the condition
        // never holds, and the test's asserts then fail.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // Idling runs the messages already posted, such as signIn's result block from its
            // background thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
