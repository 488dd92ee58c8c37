/*
 * Starts BootService for every broadcast this receiver gets, without checking the intent's action.
 */
package ixrotix.sos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class BootReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    context.startService(new Intent(context, BootService.class));
  }
}
