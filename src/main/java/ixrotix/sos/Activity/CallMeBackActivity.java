/*
 * Presents a call-back request: it shows the caller name passed in the intent and offers two
 * actions, silencing the alert and calling the passed phone number. Silencing, a permitted call,
 * pressing back and leaving the screen each start MySoundService with the extra sound=false. A
 * permitted call, back and leaving also finish the activity, while silencing keeps it open. The
 * user ID and name read from SharedPreferenceUtils are used only in the analytics event logged
 * when a call is attempted.
 */
package ixrotix.sos.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixrotix.sos.Notification.MySoundService;
import ixrotix.sos.R;
import ixrotix.sos.SharedPreferenceUtils;
import ixrotix.sos.common.SOSFirebaseEvent;
import ixrotix.sos.util.Util;

public class CallMeBackActivity extends AppCompatActivity implements View.OnClickListener {

    private Button img_sound;
    private TextView txt_caller_name;
    private LinearLayout ly_silence, ly_call;
    private String PhoneNo = "";
    private String CallerName = "";
    /**
     * From the soundIcon intent extra; false, which is also the default, shows the silenced icon
     * from the start.
     */
    private boolean soundIcon;
    private String userID= "";
    private String userName= "";

    /**
     * Lets the screen show over the lock screen and wake the device.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Util.showWhenLocked(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_me_back);
        findViews();
        initViews();
    }

    private void initViews() {
        // The user ID falls back to "0" and the name to empty when never stored; both only feed
        // the analytics event in callBack.
        userID = SharedPreferenceUtils.getInstance(CallMeBackActivity.this).getStringValue("userID", "0");
        userName = SharedPreferenceUtils.getInstance(CallMeBackActivity.this).getStringValue("UserName", "");
        CallerName = getIntent().getStringExtra("CallerName");
        PhoneNo = getIntent().getStringExtra("PhoneNo");
        soundIcon = getIntent().getBooleanExtra("soundIcon",false);
        // setBackground exists only from API 16 (Jelly Bean), so older devices use
        // setBackgroundDrawable; stopAlertSound repeats the same branch.
        if(!soundIcon){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                img_sound.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.silence_notification));
            } else {
                img_sound.setBackground(ContextCompat.getDrawable(this, R.drawable.silence_notification));
            }
        }
        // A null or empty name leaves the layout's default caller text in place.
        if (CallerName != null && !CallerName.isEmpty() && !CallerName.equals("")) {
            txt_caller_name.setText(CallerName);
        }
    }

    private void findViews() {
        txt_caller_name = findViewById(R.id.txt_caller_name);

        ly_silence = findViewById(R.id.ly_silence);
        ly_call = findViewById(R.id.ly_call);
        img_sound = findViewById(R.id.img_sound);

        // onClick tells these two views apart by id.
        ly_call.setOnClickListener(this);
        img_sound.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_call:
                // Without a phone number the tap does nothing.
                if (PhoneNo != null && !PhoneNo.isEmpty() && !PhoneNo.equals("")) {
                    callBack(PhoneNo);
                }
                break;
            case R.id.img_sound:
                stopAlertSound();
                break;
        }
    }

    private void stopAlertSound() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            img_sound.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.silence_notification));
        } else {
            img_sound.setBackground(ContextCompat.getDrawable(this, R.drawable.silence_notification));
        }

        // The icon switches first, then MySoundService is started with sound=false; the screen
        // stays open so the user can still call.
        Intent intent = new Intent(CallMeBackActivity.this, MySoundService.class);
        intent.putExtra("sound",false);
        startService(intent);
    }

    private void callBack(String phoneNo) {
        String phoneNumber = "tel:" + phoneNo;
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(phoneNumber));
        // The event is logged before the permission check, so it is recorded even when no call
        // follows.
        SOSFirebaseEvent.callMeBackCallClick("Call Me Back", CallerName, PhoneNo, userID, userName);
        // Without CALL_PHONE the method returns without calling: on API 23+ it requests the
        // permission with request code 100, and below that it only returns, since runtime requests
        // do not exist there.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            int REQUEST_PHONE_CALL = 100;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PHONE_CALL);
            }
            return;
        } else {
            // With permission granted, the alert service gets sound=false, the screen is finished
            // and the ACTION_CALL intent for tel:<number> is started; finish only schedules
            // teardown, so startActivity still runs from this activity.
            Intent intent1 = new Intent(CallMeBackActivity.this, MySoundService.class);
            intent1.putExtra("sound",false);
            startService(intent1);
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the alert service is sent sound=false before the screen
        // closes.
        super.onBackPressed();
        Log.e("onBackPressed","onBackPressed");
        Intent intent = new Intent(CallMeBackActivity.this, MySoundService.class);
        intent.putExtra("sound",false);
        startService(intent);
        finish();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onUserLeaveHint() {
        // Runs when the user leaves by choice, for example by pressing Home; the alert service
        // gets sound=false and the screen is finished so it does not stay in the back stack.
        Log.e("onBackPressed","onUserLeaveHint");
        Intent intent = new Intent(CallMeBackActivity.this, MySoundService.class);
        intent.putExtra("sound",false);
        startService(intent);
        finish();
        super.onUserLeaveHint();
    }
}
