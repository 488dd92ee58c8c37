/*
 * Small static helpers: a debug log under one fixed tag and a call that hides the soft keyboard.
 */
package ixrotix.sos.phonenumberui.utility;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Utility {
    private static final String TAG = "Utility";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void hideKeyBoardFromView(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With no focused view, a fresh View is created so the call below still has a view to read
        // a window token from.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
