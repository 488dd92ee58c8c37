/*
 * Shows short toasts from any thread by running them on the activity's UI thread. The resource
 * overload resolves the text first and skips a null activity, while the String overload assumes
 * the activity is not null.
 */
package ixrotix.sos.util;

import android.app.Activity;
import android.widget.Toast;

public abstract class ToastUtils
{
    public static void showToast(final Activity activity, final String text)
    {
        // runOnUiThread runs the Runnable at once when already on the UI thread and otherwise
        // posts it.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * The same for a string resource. A detached fragment's null activity shows nothing.
     */
    public static void showToast(final Activity activity, final int textId)
    {
        if (activity != null)
        {
            showToast(activity, activity.getString(textId));
        }
    }


}
