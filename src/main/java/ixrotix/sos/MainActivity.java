/*
 * Hosts the React Native component named SOSLifesaverApp and passes runtime permission results to
 * PermissionResultHandler ahead of the base activity.
 */
package ixrotix.sos;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;

import permissions.PermissionResultHandler;

public final class MainActivity extends ReactActivity {
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    // Whether Fabric is used follows the flag from DefaultNewArchitectureEntryPoint.
    return new DefaultReactActivityDelegate(this, getMainComponentName(), DefaultNewArchitectureEntryPoint.getFabricEnabled());
  }

  protected String getMainComponentName() {
    return "SOSLifesaverApp";
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // The handler is called before the superclass, so it sees each result first.
    PermissionResultHandler.handle(requestCode, permissions, grantResults);
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
}
