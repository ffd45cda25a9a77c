/*
 * Touch listener that requests focus for the touched view on each ACTION_DOWN.
 */
package app.ui.login;

import android.view.MotionEvent;
import android.view.View;

/** Gives the touched view the focus and lets the click through. */
public class FocusTouchListener implements View.OnTouchListener {

    public FocusTouchListener(LoginFragment fragment) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.requestFocus();
        }
        // Returning false leaves the event unconsumed, so the view's own click and text handling
        // still run.
        return false;
    }
}
