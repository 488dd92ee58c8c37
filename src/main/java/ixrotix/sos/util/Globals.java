/*
 * Keeps one shared, blocking spinner dialog in a static field. Either show method builds a new
 * dialog for the given activity and stores it in that field, and hideProgressDialog dismisses
 * whatever the field holds. Each show therefore needs a matching hide before the next show, or the
 * earlier dialog loses its only reference.
 */
package ixrotix.sos.util;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;

public class Globals extends Application
{
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Activity activity)
    {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Neither the back key nor a tap outside closes the dialog, so only hideProgressDialog
        // removes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Same dialog, but with the caller's message and no title.
     */
    public static void showProgressDialog(Activity activity, String message)
    {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public static void hideProgressDialog()
    {
        // Calling hide when no dialog exists, or after it was already dismissed, does nothing.
        if(progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            // Clearing the field drops the reference to the activity the dialog was built with.
            progressDialog = null;
        }
    }
}
