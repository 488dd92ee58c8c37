/*
 * Receives positive and negative dialog button clicks, tagged with an int type.
 */
package ixrotix.sos.interfaces;

import android.content.DialogInterface;

public interface DialogListener {
    void onPositiveClick(DialogInterface dialogInterface, int type);
    void onNagativeClick(DialogInterface dialogInterface, int type);
}
