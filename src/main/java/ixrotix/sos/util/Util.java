package ixrotix.sos.util;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.view.WindowManager;

import ixrotix.sos.phonenumberui.countrycode.Country;
import ixrotix.sos.phonenumberui.countrycode.CountryUtils;

public class Util {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Safe from any thread: the dialog is closed on the activity's UI thread.
     */
    public static void dialogDismiss(Activity activity, final ProgressDialog dialog) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Lets the screen show over the lock screen and wake the device. setShowWhenLocked and
     * setTurnScreenOn exist only from API 27; older releases get the same effect from the window
     * flags. With a null callback, a secure lock screen still asks the user to unlock, and nothing
     * is reported back.
     */
    public static void showWhenLocked(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true);
            activity.setTurnScreenOn(true);
            KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null) {
                keyguardManager.requestDismissKeyguard(activity, null);
            }
        } else {
            // Value and mask are the same set, so every listed flag is turned on and no other
            // window flag changes.
            int flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            activity.getWindow().setFlags(flags, flags);
        }
    }

    /**
     * Calls the number. Without CALL_PHONE this only asks for it (request code 100) and returns, so
     * the tap places no call; below API 23 no request is made.
     */
    public static void call(Activity activity, String number) {
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 100);
            }
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    }

    /**
     * Returns the national part of a phone number, so the caller can put the selected country
     * code in front of it: a leading "+" with a dialing code from the CountryCodes list is removed,
     * then leading zeros. "+44 7700 900123" and "07700 900123" both give "7700 900123". Spaces
     * inside the number are kept.
     */
    public static String removeCountrycodeAndZero(Context context, String phoneNumber) {
        String number = phoneNumber.trim();
        if (number.startsWith("+")) {
            String dialCode = "";
            for (Country country : CountryUtils.getAllCountries(context)) {
                // The longest matching code wins, so "+1876..." is not cut after "+1" when both
                // codes are listed.
                if (number.startsWith("+" + country.getPhoneCode()) && country.getPhoneCode().length() > dialCode.length()) {
                    dialCode = country.getPhoneCode();
                }
            }
            number = number.substring(dialCode.length() + 1).trim();
        }
        return number.replaceFirst("^0+", "");
    }
}
