package ixrotix.sos.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import ixrotix.sos.R;
import ixrotix.sos.SharedPreferenceUtils;
import ixrotix.sos.interfaces.IFinishCallback;
import ixrotix.sos.provider.DataManager;

/**
 * Launcher. DataManager gets the device token, checks the user and loads the service lists; when
 * it is done the intro opens on the first start, else the registration while no user id is
 * stored, else the home screen.
 */
public class SplashActivity extends AppCompatActivity implements IFinishCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        DataManager.getInstance().initData(this, this);
    }

    @Override
    public void initDataFinished() {
        Log.e("SplashActivity", "initDataFinished");
        // getStarts returns 0 only on the very first start, so the intro is shown once.
        if (SharedPreferenceUtils.getInstance(this).getStarts() == 0) {
            startActivity(new Intent(this, IntroActivity.class));
        } else {
            startActivity(nextScreen(this));
        }
        finish();
    }

    /**
     * UserInfo while no user id is stored (checkuser stores "" for an unknown device), else
     * HomeActivity.
     */
    static Intent nextScreen(Context context) {
        String userID = SharedPreferenceUtils.getInstance(context).getStringValue("userID", "");
        if (userID == null || userID.isEmpty() || userID.equals("null")) {
            return new Intent(context, UserInfo.class);
        }
        return new Intent(context, HomeActivity.class);
    }
}
