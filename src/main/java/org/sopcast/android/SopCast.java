/*
 * Launcher activity that wires up the layout, loads the sign-in settings into AppState and adds
 * the sign-in screen to login_container. Sign-in is driven by messages to a static main-looper
 * Handler: 13 signs in with the stored user name and password, and 9 with the device's ANDROID_ID.
 * signIn asks loginServer on a new thread and falls back once to loginServerAlt. It then posts the
 * result code back to the main thread, which stores it under loginErrorCode and passes it to the
 * screen. instance, handler, tabBar, mainView and the shapes are set only in onCreate and stay
 * null until it runs.
 */
package org.sopcast.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.AppState;
import app.Logger;
import app.PrefKeys;
import app.ui.login.LoginFragment;
import app.util.PrefsHelper;

import com.playtvsp2.topvip.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The launcher activity: the tab bar, the main view and, over it, the sign-in screen. */
public class SopCast extends Activity {

    private static SopCast instance;

    public static Handler handler;

    /** Backgrounds of the banner, the footer and the tab bar. */
    public static int bannerBackground = R.drawable.banner, footerBackground = R.drawable.footer, tabBarBackground = R.drawable.tab_bar;

    /** The tab bar and the main view. */
    public static LinearLayout tabBar;
    public static View mainView;
    public static String dd = "0";

    /** Solid shapes: a focused tab, the focused and the normal submit button. */
    public static GradientDrawable tabShape, submitFocusShape, submitNormalShape;

    public RadioButton firstTabButton;
    public RadioButton secondTabButton;
    public RadioButton thirdTabButton;
    public RadioButton fourthTabButton;

    public LoginFragment loginFragment;

    /**
     * Null until the first onCreate; after that it is the most recently created activity, since
     * nothing here clears it.
     */
    public static SopCast getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Bound to the main looper, so handleMessage and the posted result blocks always run on
        // the UI thread; every onCreate replaces this static handler.
        handler = new Handler(Looper.getMainLooper(), this::handleMessage);
        setContentView(R.layout.sopcast);
        tabBar = findViewById(R.id.tab_bar);
        mainView = findViewById(R.id.main_view);
        firstTabButton = findViewById(R.id.tab_first);
        secondTabButton = findViewById(R.id.tab_second);
        thirdTabButton = findViewById(R.id.tab_third);
        fourthTabButton = findViewById(R.id.tab_fourth);

        tabShape = shape(0xFF3949AB);
        submitFocusShape = shape(0xFFFFA000);
        submitNormalShape = shape(0xFF1E88E5);

        // Runs before the fragment exists, so AppState already holds the servers from
        // AppConfig.userInfo when any sign-in message is sent.
        LoginFragment.parseLoginJson();
        loginFragment = new LoginFragment();
        getFragmentManager().beginTransaction().add(R.id.login_container, loginFragment).commit();
    }

    private static GradientDrawable shape(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        return shape;
    }

    /** 13: sign in with the stored user name and password; 9: sign in with this device's id. */
    private boolean handleMessage(Message msg) {
        if (msg.what == 13) {
            signIn(PrefsHelper.getString(PrefKeys.username, ""), PrefsHelper.getString(PrefKeys.password, ""));
        } else if (msg.what == 9) {
            // loginType 0 marks a device sign-in; it is stored before the request, so it stays 0
            // even when the sign-in fails.
            PrefsHelper.putInt(PrefKeys.loginType, 0);
            // getString may return null when no id is set; URLEncoder.encode then throws a
            // NullPointerException, askServer returns null for both servers, and the code becomes
            // -1.
            signIn(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), "");
        } else {
            // Returning false lets the Handler pass any other code on to its own handleMessage.
            return false;
        }
        return true;
    }

    /** Signs in off the main thread, then stores the result code and shows it on the screen. */
    private void signIn(String user, String password) {
        new Thread(() -> {
            // Only a null, meaning no usable reply, triggers the single retry; any number the
            // first server returns, error codes included, is final.
            Integer answer = askServer(AppState.loginServer, user, password);
            if (answer == null) {
                answer = askServer(AppState.loginServerAlt, user, password);
            }
            // -1 records that neither server answered, for example when both refuse the
            // connection.
            int code = answer == null ? -1 : answer;
            handler.post(() -> {
                PrefsHelper.putInt(PrefKeys.loginErrorCode, code);
                loginFragment.showLoginError();
                // Only 0 counts as success, but every code, 0 included, is first stored and passed
                // to showLoginError.
                if (code == 0) {
                    showToastResource(R.string.login_ok);
                    LoginFragment.resetSubmitButton(loginFragment);
                }
            });
        }).start();
    }

    /** The server's result code, or null when it does not answer. */
    private static Integer askServer(String server, String user, String password) {
        try {
            // Both values are URL-encoded as UTF-8, so "a b&c" is sent as a+b%26c; the server
            // string must not carry a query of its own, because "?" is appended to it.
            URL url = new URL(server + "?user=" + URLEncoder.encode(user, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // With these limits, one unresponsive server can hold this thread for about 5 s to
            // connect plus 5 s to read.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                // Only the trimmed first line counts, so a body of " 0\n" gives 0. An empty body
                // makes readLine return null, and a non-number throws NumberFormatException; both
                // end in the catch below as no answer.
                return Integer.valueOf(in.readLine().trim());
            }
        } catch (IOException | RuntimeException e) {
            // IOException covers refused connections, timeouts, HTTP error statuses and URLs
            // without a protocol; RuntimeException covers a null id and bad bodies.
            Logger.log("no answer from " + server + ": " + e);
            return null;
        }
    }

    public static void showToastResource(int resId) {
        // Uses the application context, so no activity is needed, but Toast.makeText still needs a
        // thread with a Looper, which signIn provides by calling it from its posted block.
        Toast.makeText(SopApplication.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToastText(String text, int duration) {
        Toast.makeText(SopApplication.getContext(), text, duration).show();
    }

    public static void setRelativeLayoutBackground(Context context, int resId, RelativeLayout layout) {
        layout.setBackground(context.getDrawable(resId));
    }

    public static void setLinearLayoutBackground(Context context, int resId, LinearLayout layout) {
        layout.setBackground(context.getDrawable(resId));
    }

    /** A tab button's background: the given shape when focused or checked, clear otherwise. */
    public static StateListDrawable tabBackground(GradientDrawable shape) {
        StateListDrawable bg = new StateListDrawable();
        // A StateListDrawable uses the first entry that matches, so focused wins over checked, and
        // the empty state set, which matches everything, must stay last.
        bg.addState(new int[]{android.R.attr.state_focused}, shape);
        bg.addState(new int[]{android.R.attr.state_checked}, shape);
        bg.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        return bg;
    }
}
