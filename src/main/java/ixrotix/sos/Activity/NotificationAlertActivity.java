/*
 * Shows an incoming emergency alert: it reads the alert's details from the launching Intent and
 * the user's saved service numbers from SharedPreferenceUtils, then fills the views, the help-type
 * icon and a map marker at the alert's coordinates. onCreate sets things up in a fixed order. The
 * coordinates are parsed before the map is requested, views are looked up before initViews fills
 * them, and setTypeicon runs after initViews has read helpImg and helpId. The call, share, service
 * and stop-sound buttons, leaving by Back and leaving by the user's own navigation all send
 * MySoundService an intent whose "sound" extra is false.
 */
package ixrotix.sos.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Locale;

import ixrotix.sos.Gps.AppLocationService;
import ixrotix.sos.Notification.MySoundService;
import ixrotix.sos.R;
import ixrotix.sos.SharedPreferenceUtils;
import ixrotix.sos.application.MyApplication;
import ixrotix.sos.common.SOSFirebaseEvent;
import ixrotix.sos.util.Util;

/**
 * Implements OnMapReadyCallback so that onMapReady receives the map once getMapAsync in onCreate
 * has finished loading it.
 */
public class NotificationAlertActivity extends AppCompatActivity implements OnMapReadyCallback {
    ImageView typeicon;
    TextView typename;
    private String helpId = "";
    private String phone_no = null;
    private String helptypeEn = null;
    private String helptypeHe = null;
    private String name = null;
    private String police = null;
    private String ambulance = null;
    private String fire = null;
    private String helpImg = null;
    private String helptype = "";
    private String userID = "";
    private String userName = "";
    private FrameLayout  call,share;
    private LinearLayout police_icons, ambulance_icons, fire_icons;
    private RelativeLayout rl_police, rl_ambulance, rl_firefighter;
    private TextView policename, ambulancename, firecename,txt_stop_sound, t1, t2,txt_quickcall,helpname;
    private GoogleMap mMap;
    AppLocationService appLocationService;
    /**
     * These stay at 0.0 when the Intent carries no coordinate extras, so the marker and the shared
     * location then point at 0,0.
     */
    Double latitude = 0.0, longitude = 0.0;
    Button btn_stop_sound;
    /*Window Lock Manager */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Delegates to Util so the alert can be shown while the device is locked.
        Util.showWhenLocked(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_alert);
        MyApplication.getInstance().setCurrentActivity ( this );
        btn_stop_sound=findViewById(R.id.btn_stop_sound);
        txt_stop_sound=findViewById(R.id.txt_stop_sound);
        // The "SoundIcon" extra defaults to false, which hides the stop-sound button and its
        // label; only a launch that sets it to true shows them.
        boolean soundIcon = getIntent().getBooleanExtra("SoundIcon", false);
        if (soundIcon==false){
            btn_stop_sound.setVisibility(View.GONE);
            txt_stop_sound.setVisibility(View.GONE);
        }else{
            btn_stop_sound.setVisibility(View.VISIBLE);
            txt_stop_sound.setVisibility(View.VISIBLE);
            btn_stop_sound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Before Jelly Bean only setBackgroundDrawable exists, so the API level picks
                    // which setter swaps in the stopped-sound image.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        //deprecated method
                        btn_stop_sound.setBackgroundDrawable(ContextCompat.getDrawable(NotificationAlertActivity.this,
                                R.drawable.stop_sound_img));
                    }
                    else {
                        btn_stop_sound.setBackground(ContextCompat.getDrawable(NotificationAlertActivity.this,
                                R.drawable.stop_sound_img));
                    }
                    Intent intent = new Intent(NotificationAlertActivity.this, MySoundService.class);
                    intent.putExtra("sound", false);
                    startService(intent);
                }
            });

        }
        // The coordinates arrive as strings and are parsed here, before getMapAsync, because
        // onMapReady reads these fields when it places the marker.
        if (getIntent().getStringExtra("latitude") != null) {
            latitude = Double.parseDouble(getIntent().getStringExtra("latitude"));
        }
        if (getIntent().getStringExtra("longitude") != null) {
            longitude = Double.parseDouble(getIntent().getStringExtra("longitude"));
        }
        findViews();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map loads asynchronously; onMapReady is called back later with the ready GoogleMap.
        mapFragment.getMapAsync ( this );
        initViews ();
        setTypeicon ();
    }

    private void findViews() {
        typeicon = findViewById(R.id.typeicon);
        typename = findViewById(R.id.typename);
        police_icons = findViewById(R.id.police_icons);
        ambulance_icons = findViewById(R.id.ambulance_icons);
        fire_icons = findViewById(R.id.fire_icons);
        txt_quickcall = findViewById(R.id.txt_quickcall);
        t1 = findViewById(R.id.t1);
        t2 = findViewById(R.id.t2);
        rl_police = findViewById(R.id.rl_police);
        rl_ambulance = findViewById(R.id.rl_ambulance);
        rl_firefighter = findViewById(R.id.rl_firefighter);
        helpname = findViewById(R.id.helpname);
        call = findViewById(R.id.call);
        share = findViewById(R.id.share);
        // AppLocationService is built here with this activity as its context.
        appLocationService = new AppLocationService(this);
    }


    // set data to views
    private void initViews() {
        // The saved police, ambulance and fire numbers decide which quick-call buttons appear
        // below; a missing userID falls back to "0".
        userID = SharedPreferenceUtils.getInstance ( this ).getStringValue ( "userID", "0" );
        userName = SharedPreferenceUtils.getInstance ( this ).getStringValue ( "UserName", "" );
        police = SharedPreferenceUtils.getInstance ( this ).getStringValue ( "UserPolice", "" );
        ambulance = SharedPreferenceUtils.getInstance ( this ).getStringValue ( "UserAmbulance", "" );
        fire = SharedPreferenceUtils.getInstance ( this ).getStringValue ( "UserFire", "" );

        // Get Data from Intent We Pass
        helpId = (getIntent().getStringExtra("helpId"));
        phone_no = (getIntent().getStringExtra("phone_no"));
        helptypeEn = (getIntent().getStringExtra("helptypeEn"));
        helptypeHe = (getIntent().getStringExtra("helptypeHe"));
        helpImg = (getIntent().getStringExtra("helpImg"));
        name = (getIntent().getStringExtra("name"));

        //Set Language
        String lang = Locale.getDefault().getDisplayLanguage();
        if (lang.equals("English")) {
            helptype = helptypeEn;
        } else{
            helptype = helptypeHe;
        }

        // A value counts as missing when it is null, empty, or the literal text "null". In that
        // case it becomes "" and the view keeps its layout text.
        if (helptype == null || helptype.isEmpty() || helptype.equals("null")) {
            helptype = "";
        } else {
            typename.setText(helptype);
        }

        if (name == null || name.isEmpty() || name.equals("null")) {
            name = "";
        } else {
            helpname.setText(name);
        }

        // The t1/t2 texts show, and the quick-call label hides, only when all three service
        // numbers are missing. If any one is set, the two texts are hidden instead.
        if ((police == null || police.isEmpty() || police.equals("null")) && (ambulance == null || ambulance.isEmpty() || ambulance.equals("null")) && (fire == null || fire.isEmpty() || fire.equals("null"))) {
            t1.setVisibility(View.VISIBLE);
            t2.setVisibility(View.VISIBLE);
            txt_quickcall.setVisibility(View.GONE);
        } else {
            t1.setVisibility(View.GONE);
            t2.setVisibility(View.GONE);
        }
        // Each service row either hides its icons when its number is missing or gets a click
        // listener that dials that number. The listener reads the field at click time, after it
        // has been normalised here.
        if (police == null || police.isEmpty() || police.equals("null")) {
            police = "";
            police_icons.setVisibility(View.GONE);
        } else {
            rl_police.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    call(police);
                }
            });
        }

        if (ambulance == null || ambulance.isEmpty() || ambulance.equals("null")) {
            ambulance = "";
            ambulance_icons.setVisibility(View.GONE);
        } else {
            rl_ambulance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    call(ambulance);
                }
            });
        }

        if (fire == null || fire.isEmpty() || fire.equals("null")) {
            fire = "";
            fire_icons.setVisibility(View.GONE);
        } else {
            rl_firefighter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    call(fire);
                }
            });
        }

        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call button does nothing unless the alert carried a usable phone number. The
                // analytics event is logged before dialing.
                if (phone_no != null && !phone_no.isEmpty() && !phone_no.equals("null")) {
                    SOSFirebaseEvent.emergencyAlertCallEvent("Emergency Alert Screen", name, phone_no, helptype, userID, userName);
                    call(phone_no);
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SOSFirebaseEvent.emergencyAlertShareEvent("Emergency Alert Screen", name, phone_no, helptype, userID, userName);
                // The coordinates are joined with a comma into the maps query, so 32.1 and 34.8
                // give q=32.1,34.8.
                String shareLocation = "http://maps.google.com/maps?q=" + latitude + "," + longitude + "&iwloc=A";
                // The parts are joined with no spaces around the name, so a name X yields
                // "SOS!XNeed Emergency Help".
                String textShare = "SOS!" + name + "Need Emergency Help" + "\n" + "Suffering From : " + helptype +
                        "\n" + "My Location is : " + shareLocation;
                openShare(textShare);
            }
        });
    }


    /**
     * Signals MySoundService with both "SoundIcon" and "sound" set to false before handing the
     * number to Util.call.
     */
    private void call(String mobNumber) {
        Intent intent = new Intent(NotificationAlertActivity.this, MySoundService.class);
        intent.putExtra("SoundIcon", false);
        intent.putExtra("sound", false);
        startService(intent);
        Util.call(this, mobNumber);
    }


    private void setTypeicon() {
        // When online, the icon loads by name through Picasso; if the alert had no image, the
        // general icon is used.
        if (Util.isOnline(this)) {
            Log.e("online", "online");
            if (helpImg != null) {
                String url = "http://alerts.example/" + helpImg;
                Picasso.with(this).load(url).into(typeicon);
            } else {
                typeicon.setImageResource(R.drawable.general_icon);
            }
        } else {
            Log.e("online", "offline");
            // offline: use the cached icon stored under the help id
            if (helpId != null) {
                if (!helpId.isEmpty() && !helpId.equals("null")) {
                    // When offline, the icon is read from a file named after the help id under
                    // SOS/images on external storage. If that file is absent the view keeps its
                    // layout image.
                    String paths = Environment.getExternalStorageDirectory() + "/SOS/images/" + helpId;
                    File imgFile = new File(paths);
                    if (imgFile.exists()) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        typeicon.setImageBitmap(myBitmap);
                    }
                }
            }
        }
    }





    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // If neither location permission is granted, the method returns before adding the marker
        // or enabling the my-location layer. The map is then left at its default view.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Add a marker at the alert location and move the camera
        LatLng Cur_Location = new LatLng ( latitude, longitude );
        // The marker is placed at the alert's coordinates and its info window is opened.
        mMap.addMarker ( new MarkerOptions ().position ( Cur_Location ) ).showInfoWindow ();
        mMap.setMyLocationEnabled ( true );
        mMap.getUiSettings ().setMyLocationButtonEnabled ( true );
        // The camera first jumps to centre on the alert, then animates to zoom level 11.
        mMap.moveCamera ( CameraUpdateFactory.newLatLng ( Cur_Location ) );
        mMap.animateCamera ( CameraUpdateFactory.zoomTo ( 11 ) );
    }


    // Share Open
    private void openShare(String textShare) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, textShare);
        intent.setType("text/plain");
        // Wrapping the send Intent in a chooser titled "SOS" lets the user pick which app shares
        // the text.
        startActivity(Intent.createChooser(intent, "SOS"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.e("onBackPressed","onBackPressed");

        // After the default back handling, MySoundService receives the same "sound" false intent
        // as the stop button, and then the activity finishes.
        Intent intent = new Intent(NotificationAlertActivity.this, MySoundService.class);
        intent.putExtra("sound", false);
        startService(intent);
        finish ();
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The three lifecycle overrides below only log, each under the same "onBackPressed" tag.
        Log.e("onBackPressed","onDestroy");
    }
    @Override
    protected void onStop() {
        super.onStop ();
        Log.e("onBackPressed","onStop");
    }
    @Override
    protected void onPause() {
        super.onPause ();
        Log.e("onBackPressed","onPause");
    }
    @Override
    protected void onUserLeaveHint(){
        Log.e("onBackPressed","onUserLeaveHint");
        Intent intent = new Intent(NotificationAlertActivity.this, MySoundService.class);
        intent.putExtra("sound", false);
        startService(intent);
        finish ();
        super.onUserLeaveHint();
    }
}
