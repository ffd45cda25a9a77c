package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

/** What the app's screens share. */
public class BaseFragment extends Fragment {

    /** The activity that shows this screen. */
    public Activity g() {
        return getActivity();
    }

    /** A string resource. */
    public String a(int resId) {
        return g().getString(resId);
    }

    /** The base answer to a key: not consumed. */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
