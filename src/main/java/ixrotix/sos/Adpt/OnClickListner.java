/*
 * Callback for a row click, carrying the row position and a status text.
 */
package ixrotix.sos.Adpt;

import android.view.View;

public interface OnClickListner {
    public void onClickEvent(View v, int position, String status);
}
