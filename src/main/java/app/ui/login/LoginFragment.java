/*
 * Drives a login screen that either offers a device-login choice or a username/password form.
 * onCreateView binds the views and checks the app's package name and label. It pre-fills the last
 * username and styles the buttons, then updateViewState decides which controls are visible and
 * focused. onClick validates the form, stores the credentials and posts numeric messages to
 * SopCast.handler. showLoginError later reads a stored error code and, for -11, moves AppState's
 * server and domain values to the next of three derived sets and resubmits. The static layout
 * fields are shared outside the instance and cleared in onDestroyView, and onKey steers D-pad
 * focus.
 */
package app.ui.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.AppState;
import app.Logger;
import app.PrefKeys;
import app.config.AppConfig;
import app.ui.BaseFragment;
import app.util.PrefsHelper;

import com.playtvsp2.topvip.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sopcast.android.SopApplication;
import org.sopcast.android.SopCast;

public class LoginFragment extends BaseFragment implements View.OnClickListener, View.OnKeyListener {

    public static final String logTag = "Login";

    public Button submitButton;
    public TextView errorText;

    public Button deviceLoginButton;
    public Button usernameLoginButton;
    public EditText usernameField;
    public EditText passwordField;
    public ImageView userLoginIcon;//用户登录图标
    public RelativeLayout usernameLoginLayout;//用户登录
    /**
     * Values from the last submit, trimmed; username may carry AppState.loginDomain appended in
     * onClick.
     */
    public String username;
    public String password;

    /**
     * Static so other code can reach these views; they are set in onCreateView and nulled in
     * onDestroyView so they do not outlive the view hierarchy.
     */
    public static RelativeLayout bannerLayout;
    public static LinearLayout footerLayout;

    public static RelativeLayout usernameLoginForm;//用户名/密码背景

    /**
     * Set in onResume and not reset anywhere here. On first creation both onCreateView and onStart
     * run before onResume, so their updateViewState calls return early and the layout stays as
     * inflated until a click, key or later restart.
     */
    public boolean resumed = false;

    /**
     * Static alias of submitButton for use outside this instance, cleared with the other static
     * views.
     */
    public static Button sharedSubmitButton;

    public LoginFragment() {
        super();
    }

    @Override
    public void onStart() {
        Logger.log("");
        super.onStart();
        // Takes effect only on a restart, once resumed has already been set by an earlier
        // onResume.
        this.updateViewState();
    }

    @Override
    public void onResume() {
        Logger.log("");
        super.onResume();
        resumed = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bannerLayout = null;
        footerLayout = null;
        usernameLoginForm = null;
        sharedSubmitButton = null;
    }

    public void showLoginError() {
        String msgStr = "";
        // -65535 is the fallback when no code is stored; it hits the default case, so nothing is
        // shown.
        int errCode = PrefsHelper.getInt(PrefKeys.loginErrorCode, -65535);

        switch (errCode) {
            case -1:
                msgStr = getString(R.string.server_err);
                break;

            case -12:
                msgStr = getString(R.string.disabled_or_expired_err);
                break;

            case -10:
                msgStr = getString(R.string.password_err);
                break;
            case -11:
                // 依次切换到下一组服务器配置并重新登录
                if (AppState.loginDomain.equals(getFieldFromSecretA(2))) {
                    AppState.loginServer = getFieldFromSecretB(0);
                    savePreference("", AppState.loginServer);
                    AppState.loginServerAlt = getFieldFromSecretB(1);
                    savePreference("", AppState.loginServerAlt);
                    AppState.loginDomain = getSecretPartC();
                    savePreference("", AppState.loginDomain);
                    AppState.loginDomainAlt = getFieldFromSecretB(3);
                    savePreference("", AppState.loginDomainAlt);
                    // Goes through onClick again, which re-reads the text field and appends the
                    // new domain unless the user typed an "@".
                    clickSubmit(this);
                } else if ((AppState.loginDomain.equals(getSecretPartC()))) {
                    AppState.loginServer = getFieldFromSecretC(0);
                    savePreference("", AppState.loginServer);
                    AppState.loginServerAlt = getFieldFromSecretC(1);
                    savePreference("", AppState.loginServerAlt);
                    AppState.loginDomain = getFieldFromSecretC(2);
                    savePreference("", AppState.loginDomain);
                    AppState.loginDomainAlt = getFieldFromSecretC(3);
                    savePreference("", AppState.loginDomainAlt);
                    clickSubmit(this);

                } else if ((AppState.loginDomain.equals(getFieldFromSecretC(2)))) {
                    AppState.loginServer = getFieldFromSecretA(0);
                    savePreference("", AppState.loginServer);
                    AppState.loginServerAlt = getFieldFromSecretA(1);
                    savePreference("", AppState.loginServerAlt);
                    AppState.loginDomain = getFieldFromSecretA(2);
                    savePreference("", AppState.loginDomain);
                    AppState.loginDomainAlt = getFieldFromSecretA(3);
                    savePreference("", AppState.loginDomainAlt);
                    msgStr = getString(R.string.no_such_accout_err);
                }
                break;

            case -2:
                msgStr = getString(R.string.no_input_data_err);
                break;

            default:
                break;

        }

        // In the two retry branches msgStr stays empty, so the button keeps its waiting label
        // while the new attempt runs.
        if (!msgStr.equals("")) {
            errorText.setText(msgStr);
            errorText.setVisibility(View.VISIBLE);
            resetSubmitButton(this);
        }

    }

    /**
     * 根据登录方式切换登录界面的显示与焦点
     */
    public void updateViewState() {

        // 尚未 onResume 时不更新
        if (!this.resumed) {
            Logger.log("");
            return;
        }

        // 设置按钮
        if (!AppState.deviceLoginEnabled) {
            userLoginIcon.setVisibility(View.GONE);
            deviceLoginButton.setVisibility(View.GONE);
            usernameLoginButton.setVisibility(View.GONE);
            usernameLoginLayout.setVisibility(View.VISIBLE);

            Logger.log("");
            usernameField.requestFocusFromTouch();
            usernameField.requestFocus();
        } else {
            // With device login on, an open form hides the chooser buttons. Otherwise the chooser
            // is shown and the device button takes focus.
            if (usernameLoginLayout.getVisibility() == View.VISIBLE) {
                userLoginIcon.setVisibility(View.GONE);
                deviceLoginButton.setVisibility(View.GONE);
                usernameLoginButton.setVisibility(View.GONE);
                usernameField.requestFocusFromTouch();
                usernameField.requestFocus();
            } else {
                userLoginIcon.setVisibility(View.VISIBLE);
                deviceLoginButton.setVisibility(View.VISIBLE);
                usernameLoginButton.setVisibility(View.VISIBLE);
                userLoginIcon.setVisibility(View.VISIBLE);
                deviceLoginButton.requestFocusFromTouch();
                deviceLoginButton.requestFocus();
            }
            Logger.log("");
        }
    }

    /**
     * These helpers are static, so they take the fragment explicitly to reach its views.
     */
    public static RelativeLayout getUsernameLoginLayout(LoginFragment fragment) {
        return fragment.usernameLoginLayout;
    }

    public static void clickSubmit(LoginFragment fragment) {
        fragment.submitButton.performClick();
    }

    /**
     * Restores the idle label and re-enables the button after any rejected or failed attempt.
     */
    public static void resetSubmitButton(LoginFragment fragment) {
        fragment.submitButton.setText(getConnectLabel());
        fragment.submitButton.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();

        if (vid == deviceLoginButton.getId()) {
            // Device login is not handled here; message 9 is passed to the activity's handler.
            SopCast.handler.sendEmptyMessage(9);
        } else if (vid == submitButton.getId()) {

            // Runs only for three characters or fewer. A trimmed blank value shows the inline
            // fill-in message and stops. Any other short value just resets the button and
            // continues. For example, "ab" passes this check but then fails the length test below
            // with a toast.
            if (3 >= usernameField.getText().length()) {
                if (usernameField.getText().toString().trim().equals(getBlankText())) {
                    resetSubmitButton(this);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(getFillDataMessage());
                    return;

                } else {
                    resetSubmitButton(this);
                }
            }

            if (3 >= passwordField.getText().length()) {
                if (passwordField.getText().toString().trim().equals(getBlankText())) {
                    resetSubmitButton(this);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(getFillDataMessage());
                    return;

                } else {
                    resetSubmitButton(this);
                }
            }

            // "请等待"
            submitButton.setText(getPleaseWaitLabel());
            submitButton.setEnabled(false);
            // 默认隐藏错误信息显示
            errorText.setVisibility(View.INVISIBLE);

            username = usernameField.getText().toString().trim();
            password = passwordField.getText().toString().trim();

            // Both fields need at least 4 characters after trimming; the 4 is also formatted into
            // the toast text.
            if (TextUtils.isEmpty(username)) {
                SopCast.showToastResource(R.string.username_cannot_blank);
                resetSubmitButton(this);
            } else if (username.length() < 4) {
                SopCast.showToastText(String.format(getString(R.string.username_too_short), 4), Toast.LENGTH_SHORT);
                resetSubmitButton(this);
            } else if (TextUtils.isEmpty(password)) {
                SopCast.showToastResource(R.string.password_cannot_blank);
                resetSubmitButton(this);
            } else if (password.length() < 4) {
                SopCast.showToastText(String.format(getString(R.string.password_too_short), 4), Toast.LENGTH_SHORT);
                resetSubmitButton(this);
            } else {
                // 帐号里没有域名时加上默认域名
                if (username.indexOf("@") == -1) {
                    username = username + AppState.loginDomain;
                }

                // Login type 1 and the full credentials are stored before message 13 is sent, so
                // whatever handles the message can read them from preferences.
                PrefsHelper.putInt(PrefKeys.loginType, 1);
                PrefsHelper.putString(PrefKeys.username, username);
                PrefsHelper.putString(PrefKeys.password, password);
                SopCast.handler.sendEmptyMessage(13);
            }
        } else if (vid == usernameLoginButton.getId()) {
            // Once the form is visible, updateViewState hides the chooser buttons and focuses the
            // username field.
            usernameLoginLayout.setVisibility(View.VISIBLE);
            this.updateViewState();
        }
    }


    public static String getBlankText() {
        return "";
    }

    public static String getFillDataMessage() {
        return "Preencha com seus dados!";
    }

    public static String getConnectLabel() {
        return "CONECTAR";
    }

    public static String getPleaseWaitLabel() {
        return "Por favor, aguarde...";
    }

    // 校验包名与应用名称
    public static void verifyAppIdentity(LoginFragment self) {
        // A package name that differs from the expected decoded value disables submit and ends the
        // process. A label mismatch only disables submit. Both runtime values are also kept in
        // AppState.np and AppState.ap.
        String np = StringUtil.decode("".concat(""));
        AppState.np = SopApplication.application
                .getApplicationContext().getPackageName();
        AppState.ap = SopApplication.application
                .getApplicationContext()
                .getApplicationInfo()
                .loadLabel(
                        SopApplication.application
                                .getApplicationContext().getPackageManager())
                .toString();

        if (!np.equals(AppState.np)) {
            self.submitButton.setText("");
            self.submitButton.setEnabled(false);
            System.exit(0);
        }
        String op = StringUtil.decode("".concat(""));
        if (!op.equals(AppState.ap)) {
            self.submitButton.setText("");
            self.submitButton.setEnabled(false);
        }
    }

    /**
     * Each of these returns a fixed decoded value that feeds the derived field sets below.
     */
    public static String getSecretPartA() {
        return StringUtil.decode("".concat(""));
    }

    public static String getSecretPartB() {
        return StringUtil.decode("".concat(""));
    }

    public static String getSecretPartC() {
        return StringUtil.decode("".concat(""));
    }

    public static String getSecretPartD() {
        return StringUtil.decode("".concat(""));
    }

    /**
     * Builds four strings from one secret part and returns entry i. As used in showLoginError
     * these are server, alternate server, domain and alternate domain. Indexes outside 0 to 3
     * throw ArrayIndexOutOfBoundsException.
     */
    public static String getFieldFromSecretA(Integer i) {
        String secret = getSecretPartA();
        final String[] fields = {wrapWithSecrets(secret), wrapWithSecretsAlt(secret), prependSecret(secret), prependSecretAlt(secret)};
        return fields[i];
    }

    public static String getFieldFromSecretB(Integer i) {
        String secret = getSecretPartB();
        final String[] fields = {wrapWithSecrets(secret), wrapWithSecretsAlt(secret), prependSecret(secret), prependSecretAlt(secret)};
        return fields[i];
    }

    /**
     * Builds its set from getSecretPartD, not getSecretPartC.
     */
    public static String getFieldFromSecretC(Integer i) {
        String secret = getSecretPartD();
        final String[] fields = {wrapWithSecrets(secret), wrapWithSecretsAlt(secret), prependSecret(secret), prependSecretAlt(secret)};
        return fields[i];
    }

    /**
     * Places the secret between a decoded prefix and a decoded suffix; the Alt variant uses its
     * own affixes.
     */
    public static String wrapWithSecrets(String secret) {
        return StringUtil.decode("".concat("")).concat(secret).concat(StringUtil.decode("".concat("")));
    }

    public static String wrapWithSecretsAlt(String secret) {
        return StringUtil.decode("".concat("")).concat(secret).concat(StringUtil.decode("".concat("")));
    }

    /**
     * Puts a decoded prefix in front of the secret with no suffix.
     */
    public static String prependSecret(String secret) {
        return StringUtil.decode("".concat("")).concat(secret);
    }

    public static String prependSecretAlt(String secret) {
        return StringUtil.decode("".concat("")).concat(secret);
    }

    /**
     * Reads from the same private "bsprefer" file that savePreference writes, with an empty
     * default when the key is absent.
     */
    public static String readPreferenceA() {
        SharedPreferences settings = SopApplication.getContext()
                .getSharedPreferences("bsprefer", Context.MODE_PRIVATE);
        return settings.getString("", "");
    }

    public static String readPreferenceB() {
        SharedPreferences settings = SopApplication.getContext()
                .getSharedPreferences("bsprefer", Context.MODE_PRIVATE);
        return settings.getString("", "");
    }

    public static String readPreferenceC() {
        SharedPreferences settings = SopApplication.getContext()
                .getSharedPreferences("bsprefer", Context.MODE_PRIVATE);
        return settings.getString("", "");
    }

    public static String readPreferenceD() {
        SharedPreferences settings = SopApplication.getContext()
                .getSharedPreferences("bsprefer", Context.MODE_PRIVATE);
        return settings.getString("", "");
    }

    /**
     * commit writes synchronously on the calling thread, so each of the four saves in
     * showLoginError finishes before the next begins.
     */
    public static void savePreference(String key, String value) {
        SharedPreferences settings = SopApplication.getContext().getSharedPreferences("bsprefer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void parseLoginJson() {
        String userinfo = AppConfig.userInfo;
        try {
            JSONObject json = new JSONObject(userinfo);
            JSONArray jsonArray = json.getJSONArray("0");
            JSONArray entry = jsonArray.getJSONArray(0);
            AppState.loginServer = entry.getString(0);
            AppState.loginServerAlt = entry.getString(1);
            AppState.loginDomain = entry.getString(2);
            entry.getString(3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A StateListDrawable uses the first entry whose state set matches, so the disabled entries
     * come before focused and the empty default comes last. The passed drawables are changed in
     * place, so every other user of those shared shapes sees the new corners, stroke and alpha.
     */
    public static StateListDrawable buildButtonBackground(final GradientDrawable focus, final GradientDrawable normal) {

        StateListDrawable bg = new StateListDrawable();

        // 200 is far more than a button's half-height, which rounds the ends fully into a pill
        // shape.
        float radius = 200;// 角度
        final float[] roundedRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        focus.setCornerRadii(roundedRadii);
        focus.setStroke(5, Color.parseColor(""));
        // 190 out of 255 makes the focused background partly transparent.
        focus.setAlpha(190);

        // Despite its name, this drawable is used for the disabled states, such as while the
        // button shows the waiting label.
        GradientDrawable gdPressed = new GradientDrawable();
        gdPressed.setColor(Color.parseColor(""));// 内容区域背景颜色
        gdPressed.setCornerRadii(roundedRadii);
        bg.addState(new int[]{android.R.attr.state_focused,
                -android.R.attr.state_enabled}, gdPressed);

        bg.addState(new int[]{-android.R.attr.state_enabled,
                -android.R.attr.state_selected}, gdPressed);
        bg.addState(new int[]{-android.R.attr.state_enabled}, gdPressed);
        bg.addState(new int[]{android.R.attr.state_focused}, focus);

        normal.setCornerRadii(roundedRadii);
        bg.addState(new int[]{}, normal);

        return bg;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with no parent; the fragment framework attaches the returned view.
        View root = inflater.inflate(R.layout.userviewpager_login, null);

        userLoginIcon = root.findViewById(R.id.userlogin_icon);
        deviceLoginButton = root.findViewById(R.id.deviceId_login_btn);
        usernameLoginButton = root.findViewById(R.id.username_login_btn);
        usernameLoginLayout = root.findViewById(R.id.username_login_layout);
        bannerLayout = root.findViewById(R.id.jghn);
        footerLayout = root.findViewById(R.id.lhph);
        usernameLoginForm = root.findViewById(R.id.username_login_form);

        usernameField = root.findViewById(R.id.et_username);
        usernameField.setFocusableInTouchMode(true);
        passwordField = root.findViewById(R.id.et_password);
        submitButton = root.findViewById(R.id.username_login_submit_btn);
        // Assigned before verifyAppIdentity, which may write to the submit button.
        sharedSubmitButton = submitButton;

        // 检查app版权
        verifyAppIdentity(this);

        errorText = root.findViewById(R.id.login_error);

        deviceLoginButton.setOnClickListener(this);
        usernameLoginButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // 添加按键监听
        deviceLoginButton.setOnKeyListener(this);
        usernameLoginButton.setOnKeyListener(this);
        submitButton.setOnKeyListener(this);

        // INVISIBLE keeps the error line's space, so the layout does not shift when an error
        // appears.
        errorText.setVisibility(View.INVISIBLE);

        usernameField.setOnKeyListener(this);
        passwordField.setOnKeyListener(this);

        usernameLoginButton.setOnTouchListener(new FocusTouchListener(this));

        // 上次录入的用户名
        String user = PrefsHelper.getString(PrefKeys.username, "");
        // Removes every occurrence of the domain appended at submit, so the field shows the bare
        // name.
        user = user.replace(AppState.loginDomain, "");
        usernameField.setText(user);
        usernameField.setSelection(usernameField.getText().length());

        // On first creation this returns early because resumed is still false.
        this.updateViewState();

        // Uses the static fields just set, so it must follow the lookups above.
        SopCast.setRelativeLayoutBackground(SopApplication.application.getApplicationContext(), SopCast.bannerBackground, LoginFragment.bannerLayout);
        SopCast.setLinearLayoutBackground(SopApplication.application.getApplicationContext(), SopCast.footerBackground, LoginFragment.footerLayout);
        SopCast.setLinearLayoutBackground(SopApplication.application.getApplicationContext(), SopCast.tabBarBackground, SopCast.tabBar);

        SopCast app = SopCast.getInstance();
        // The activity's main view stays hidden while the login screen is shown.
        SopCast.mainView.setVisibility(View.GONE);

        if (SopCast.dd.equals("0")) {
            LoginFragment.usernameLoginForm.setVisibility(View.VISIBLE);
        }

        // 为按钮设置背景
        submitButton.setBackground(buildButtonBackground(SopCast.submitFocusShape, SopCast.submitNormalShape));

        // 普通圆角矩形
        GradientDrawable gd = SopCast.tabShape;
        app.thirdTabButton.setBackground(SopCast.tabBackground(gd));
        app.firstTabButton.setBackground(SopCast.tabBackground(gd));
        app.secondTabButton.setBackground(SopCast.tabBackground(gd));
        app.fourthTabButton.setBackground(SopCast.tabBackground(gd));

        return root;
    }

    /**
     * 按键监听
     *
     * @return 是否消耗该事件
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int vid = v.getId();

        // Only the first key-down counts; auto-repeats and key-ups fall through to the base
        // handler.
        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back closes an open form and restores the chooser. With device login off,
            // updateViewState makes the form visible again, so back only refocuses the username
            // field.
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                    && (usernameLoginLayout.getVisibility() == View.VISIBLE)) {
                usernameLoginLayout.setVisibility(View.GONE);
                this.updateViewState();
                return true;
            }

            if (vid == deviceLoginButton.getId()) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    deviceLoginButton.requestFocus();
                    deviceLoginButton.setSelected(true);
                    return true;
                }
            }

            // Inside a non-empty field with the caret after position 0, returning false lets the
            // EditText move the caret. Otherwise focus jumps to the activity's fourth tab button,
            // which requires the host activity to be SopCast.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (vid == usernameField.getId()
                        && usernameField.getText().length() > 0
                        && usernameField.getSelectionStart() > 0) {
                    return false;
                } else if (vid == passwordField.getId()
                        && passwordField.getText().length() > 0
                        && passwordField.getSelectionStart() > 0) {
                    return false;
                } else {
                    SopCast app = (SopCast) getActivity();
                    app.fourthTabButton.requestFocus();
                    return true;
                }
            }

            // Rightward moves are passed through only while the caret can still move right inside
            // a field. Otherwise the key is consumed so focus does not leave the form.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (vid == usernameField.getId()
                        && usernameField.getText().length() > 0
                        && usernameField.getSelectionStart() < usernameField.getText()
                        .length()) {
                    return false;
                } else if (vid == passwordField.getId()
                        && passwordField.getText().length() > 0
                        && passwordField.getSelectionStart() < passwordField.getText()
                        .length()) {
                    return false;
                } else {
                    return true;
                }
            }
        }

        // Keys not handled above are passed to BaseFragment's onKey.
        return super.onKey(v, keyCode, event);
    }

}
