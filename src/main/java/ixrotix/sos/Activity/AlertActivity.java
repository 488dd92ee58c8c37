/*
 * Shows the alert screen after the user's own SOS. Its inputs are the chosen service, the SMS text
 * and the trustee numbers from the launching intent, plus the user's name and stored police,
 * ambulance and fire numbers from preferences. onCreate fills every field before calling
 * setTypeicon and setQuickCall, which read them, so the reads must stay ahead of those calls. The
 * share button opens the SMS app addressed to all trustee numbers at once. Each quick-call row
 * logs an event and dials through Util.call.
 */
package ixrotix.sos.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;

import ixrotix.sos.R;
import ixrotix.sos.SharedPreferenceUtils;
import ixrotix.sos.common.SOSFirebaseEvent;
import ixrotix.sos.util.Util;

/**
 * The user's own alert after an SOS: the chosen service, the SMS to the accepted trustees (SmsMsg
 * to the ";"-joined toNumbers) and quick calls to the user's stored police, ambulance and fire
 * numbers. MedicalEmergency has already sent get/help before opening it.
 */
public class AlertActivity extends AppCompatActivity {
    private ImageView typeicon;
    private TextView typename, txt_police, txt_ambulance, txt_fire, share, txt_no_trustee;
    /**
     * Intent extras; any of them may be null when the launcher leaves it out, so each use checks
     * first.
     */
    private String helpId, helptype, helpImg, smsMsg, toNumbers;
    /**
     * Read once in onCreate; the empty default stands for an unset number and hides that
     * quick-call row.
     */
    private String userName, police, ambulance, fire;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        typeicon = (ImageView) findViewById(R.id.typeicon);
        typename = (TextView) findViewById(R.id.typename);
        txt_police = (TextView) findViewById(R.id.txt_police);
        txt_ambulance = (TextView) findViewById(R.id.txt_ambulance);
        txt_fire = (TextView) findViewById(R.id.txt_fire);
        share = (TextView) findViewById(R.id.share);
        txt_no_trustee = (TextView) findViewById(R.id.txt_no_trustee);

        // The id names the cached icon file used offline, while the image extra is the server path
        // used online.
        helpId = getIntent().getStringExtra("SelectedServicesId");
        helptype = getIntent().getStringExtra("typename");
        helpImg = getIntent().getStringExtra("SelectedServicesImg");
        smsMsg = getIntent().getStringExtra("SmsMsg");
        toNumbers = getIntent().getStringExtra("toNumbers");
        // Callers that send the SMS text leave this extra out, so it counts as true when absent.
        boolean isTrusteeAvailable = getIntent().getBooleanExtra("isTrusteeAvailable", true);

        userName = SharedPreferenceUtils.getInstance(this).getStringValue("UserName", "");
        police = SharedPreferenceUtils.getInstance(this).getStringValue("UserPolice", "");
        ambulance = SharedPreferenceUtils.getInstance(this).getStringValue("UserAmbulance", "");
        fire = SharedPreferenceUtils.getInstance(this).getStringValue("UserFire", "");

        if (helptype != null) {
            typename.setText(helptype);
        }
        setTypeicon();
        // Each row hides itself when its number is unset, so the screen may show none of the
        // three.
        setQuickCall(txt_police, R.string.alert_call_police, police);
        setQuickCall(txt_ambulance, R.string.alert_call_ambulance, ambulance);
        setQuickCall(txt_fire, R.string.alert_call_fire, fire);

        // Share stays visible only with a non-empty number list and a message; otherwise share is
        // hidden and txt_no_trustee keeps showing.
        if (isTrusteeAvailable && toNumbers != null && !toNumbers.isEmpty() && smsMsg != null) {
            txt_no_trustee.setVisibility(View.GONE);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SOSFirebaseEvent.userEmergencyAlertShareEvent("User Alert Screen", userName, helptype, police, ambulance, fire);
                    // An smsto: URI with the ';'-joined list, e.g. smsto:111;222, addresses every
                    // trustee in one message, and sms_body prefills the text.
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + toNumbers));
                    smsIntent.putExtra("sms_body", smsMsg);
                    startActivity(smsIntent);
                }
            });
        } else {
            share.setVisibility(View.GONE);
        }
    }

    // A number that is missing hides its row.
    private void setQuickCall(TextView view, int label, final String number) {
        // The literal text "null" counts as missing, the same as null or empty.
        if (number == null || number.isEmpty() || number.equals("null")) {
            view.setVisibility(View.GONE);
            return;
        }
        // The row reads as the label, a space, then the number, e.g. the police label followed by
        // 100.
        view.setText(getString(label) + " " + number);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SOSFirebaseEvent.userEmergencyAlertCallEvent("User Alert Screen", userName, number, helptype);
                Util.call(AlertActivity.this, number);
            }
        });
    }

    /**
     * Online, the service icon comes from the server; offline, from the file cached under the
     * service id.
     */
    private void setTypeicon() {
        // Online state picks the source. Online with no usable image path, the general icon is
        // shown. Offline with no id or no cached file, the view keeps whatever the layout set.
        if (Util.isOnline(this)) {
            if (helpImg != null && !helpImg.isEmpty() && !helpImg.equals("null")) {
                Picasso.with(this).load("http://app-backend.example/" + helpImg).into(typeicon);
            } else {
                typeicon.setImageResource(R.drawable.general_icon);
            }
        } else if (helpId != null && !helpId.isEmpty() && !helpId.equals("null")) {
            // Cached icons live under SOS/images on external storage, named by the bare service id
            // with no extension.
            File imgFile = new File(Environment.getExternalStorageDirectory() + "/SOS/images/" + helpId);
            if (imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                typeicon.setImageBitmap(myBitmap);
            }
        }
    }
}
