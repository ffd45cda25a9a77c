/*
 * Fragment base for the app's screens, adding an onKey method that subclasses can override to
 * consume keys.
 */
package app.ui;

import android.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

/** What the app's screens share. */
public class BaseFragment extends Fragment {

    /** The base answer to a key: not consumed. */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
