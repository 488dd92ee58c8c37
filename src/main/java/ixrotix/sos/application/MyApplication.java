package ixrotix.sos.application;

import android.app.Activity;
import android.app.Application;

import ixrotix.sos.common.SOSFirebaseEvent;

/**
 * Keeps the running application instance and the activity that last called setCurrentActivity,
 * until that activity is destroyed, so services can show a dialog over it. Analytics starts here,
 * with the application.
 */
public class MyApplication extends Application {

    private static MyApplication mInstance;
    private Activity mCurrentActivity = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        SOSFirebaseEvent.initilization(this);
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public Activity getCurrentActivity() {
        if (mCurrentActivity != null && mCurrentActivity.isDestroyed()) {
            mCurrentActivity = null;
        }
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }
}
