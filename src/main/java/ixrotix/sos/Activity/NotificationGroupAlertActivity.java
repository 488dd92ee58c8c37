/*
 * Shows a group member's SOS received by push. The intent carries the sender's name, phone,
 * message, group, position and emergency numbers, and onCreate fills the views, hiding any whose
 * value is missing. The map marks the sender once getMapAsync calls back onMapReady. An alarm
 * sound is stopped by sending MySoundService an intent with sound=false. stopSound does this on
 * the stop button, before every call, on back and when the user leaves. The screen registers
 * itself with MyApplication and is shown over the lock screen once attached to its window.
 */
package ixrotix.sos.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import ixrotix.sos.Notification.MySoundService;
import ixrotix.sos.R;
import ixrotix.sos.SharedPreferenceUtils;
import ixrotix.sos.application.MyApplication;
import ixrotix.sos.common.SOSFirebaseEvent;
import ixrotix.sos.util.Util;

/**
 * A group member's alert, shown over the lock screen like NotificationAlertActivity: the sender on
 * the map, the group, the sender's message and the group's general alert, with call, share and
 * quick calls to the sender's police, ambulance and fire numbers.
 * Every way out sends sound=false to MySoundService.
 */
public class NotificationGroupAlertActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Intent extras; phone_no drives the main call button, which does nothing when the number is
     * missing.
     */
    private String groupName, name, phone_no, alertMessage, generalAlertMsg;
    private String userID = "", userName = "";
    /**
     * Boxed doubles that stay 0.0 when the push has no coordinates, in which case the map marks
     * 0,0.
     */
    private Double latitude = 0.0, longitude = 0.0;
    private Button btn_stop_sound;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Util.showWhenLocked(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_group_alert);
        MyApplication.getInstance().setCurrentActivity(this);
        // The viewer's own id and name, sent with the call and share analytics events.
        userID = SharedPreferenceUtils.getInstance(this).getStringValue("userID", "0");
        userName = SharedPreferenceUtils.getInstance(this).getStringValue("UserName", "");

        // The push sends SoundIcon as a boolean, GroupEmergencyAdapter as a Boolean; both read here.
        btn_stop_sound = (Button) findViewById(R.id.btn_stop_sound);
        // Without SoundIcon, or with it false, the stop button is hidden.
        if (getIntent().getBooleanExtra("SoundIcon", false)) {
            btn_stop_sound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The background swap marks the sound as stopped; a further tap only resends
                    // sound=false.
                    btn_stop_sound.setBackground(ContextCompat.getDrawable(NotificationGroupAlertActivity.this,
                            R.drawable.stop_sound_img));
                    stopSound();
                }
            });
        } else {
            btn_stop_sound.setVisibility(View.GONE);
        }

        if (getIntent().getStringExtra("latitude") != null) {
            // Coordinates arrive as strings, e.g. "12.97" becomes 12.97; a non-numeric string
            // makes parseDouble throw NumberFormatException.
            latitude = Double.parseDouble(getIntent().getStringExtra("latitude"));
        }
        if (getIntent().getStringExtra("longitude") != null) {
            longitude = Double.parseDouble(getIntent().getStringExtra("longitude"));
        }
        groupName = getIntent().getStringExtra("GroupName");
        name = getIntent().getStringExtra("name");
        phone_no = getIntent().getStringExtra("phone_no");
        alertMessage = getIntent().getStringExtra("AlertMessage");
        generalAlertMsg = getIntent().getStringExtra("generalAlertMsg");

        setText(R.id.txt_group_name, groupName);
        setText(R.id.helpname, name);
        setText(R.id.txt_msg, alertMessage);
        setText(R.id.txt_general_msg, generalAlertMsg);
        // Each row gets a click handler only when its number is present; otherwise it is hidden.
        quickCall(R.id.rl_police, getIntent().getStringExtra("police"));
        quickCall(R.id.rl_ambulance, getIntent().getStringExtra("ambulance"));
        quickCall(R.id.rl_firefighter, getIntent().getStringExtra("fire"));

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map is filled later, in onMapReady, after the coordinates above are set.
        mapFragment.getMapAsync(this);

        FrameLayout call = (FrameLayout) findViewById(R.id.call);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same missing-value test as setText and quickCall, so a missing number
                // makes the tap do nothing.
                if (phone_no != null && !phone_no.isEmpty() && !phone_no.equals("null")) {
                    SOSFirebaseEvent.emergencyAlertCallEvent("Group Emergency Alert Screen", name, phone_no, groupName, userID, userName);
                    call(phone_no);
                }
            }
        });
        FrameLayout share = (FrameLayout) findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SOSFirebaseEvent.emergencyAlertShareEvent("Group Emergency Alert Screen", name, phone_no, groupName, userID, userName);
                // Builds the share text from the sender name, the group name and a maps link at
                // the sender's position, e.g. q=12.5,77.6.
                String textShare = "SOS!" + name + "Need Emergency Help" + "\n" + "Group Name : " + groupName +
                        "\n" + "My Location is : http://maps.google.com/maps?q=" + latitude + "," + longitude + "&iwloc=A";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, textShare);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, "SOS"));
            }
        });
    }

    // Text that is missing, empty or "null" hides its view.
    private void setText(int id, String text) {
        TextView textView = (TextView) findViewById(id);
        if (text == null || text.isEmpty() || text.equals("null")) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
        }
    }

    // A quick-call row shows only for a number that is not missing, empty or "null", and calls it.
    private void quickCall(int id, final String number) {
        View row = findViewById(id);
        if (number == null || number.isEmpty() || number.equals("null")) {
            row.setVisibility(View.GONE);
        } else {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    call(number);
                }
            });
        }
    }

    /**
     * Stops the sound first so the alarm does not keep playing during the call, then dials through
     * Util.call.
     */
    private void call(String mobNumber) {
        stopSound();
        Util.call(this, mobNumber);
    }

    private void stopSound() {
        // The request to stop is the sound=false extra, delivered to MySoundService through
        // startService.
        Intent intent = new Intent(NotificationGroupAlertActivity.this, MySoundService.class);
        intent.putExtra("sound", false);
        startService(intent);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Without either location permission the map stays bare: no marker, no own-location layer
        // and no camera move.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LatLng Cur_Location = new LatLng(latitude, longitude);
        // Marks the sender's position; setMyLocationEnabled also shows the viewer's own position
        // on the same map.
        googleMap.addMarker(new MarkerOptions().position(Cur_Location)).showInfoWindow();
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(Cur_Location));
        // Centres on the sender, then zooms to level 11.
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(11));
    }

    @Override
    public void onBackPressed() {
        // Back stops the sound in addition to leaving the screen.
        super.onBackPressed();
        stopSound();
        finish();
    }

    @Override
    protected void onUserLeaveHint() {
        stopSound();
        finish();
        super.onUserLeaveHint();
    }
}
