/*
 * Shows the group name and SOS text passed in by the caller, and on a fresh start posts the SOS
 * with the user's id, group id, message and last-known position. The request runs on OkHttp's
 * background thread. Its callbacks dismiss the progress dialog through Util.dialogDismiss and hop
 * to the UI thread for the success toast. The share button is wired before the restore check, so
 * it works offline and after every restart.
 */
package ixrotix.sos.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import ixrotix.sos.Const.Config;
import ixrotix.sos.Gps.AppLocationService;
import ixrotix.sos.R;
import ixrotix.sos.SharedPreferenceUtils;
import ixrotix.sos.util.Util;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The user's group SOS: the server is asked to alert the group's members
 * (getHelpFromGroupMembers) once per SOS, and the SOS text can also be shared by any app.
 */
public class GroupAlertActivity extends AppCompatActivity {
    private String groupId, groupName, smsMsg;
    /**
     * Stay 0.0 when neither provider has a last-known fix, and are sent that way.
     */
    private double latitude = 0.0, longitude = 0.0;
    /**
     * Created only on the online path just before the request; both callbacks dismiss it.
     */
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_alert);
        groupId = getIntent().getStringExtra("GroupId");
        groupName = getIntent().getStringExtra("GroupName");
        smsMsg = getIntent().getStringExtra("SmsMsg");

        ((TextView) findViewById(R.id.txt_group_name)).setText(groupName);
        ((TextView) findViewById(R.id.txt_msg)).setText(smsMsg);
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, smsMsg);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, "SOS"));
            }
        });

        // A restored screen (after a rotation) has sent its SOS already.
        if (savedInstanceState != null) {
            return;
        }
        // The same last-known fix GroupsFragment put into the SOS text: network first, then GPS.
        AppLocationService appLocationService = new AppLocationService(this);
        Location location = appLocationService.getLocation(LocationManager.NETWORK_PROVIDER);
        if (location == null) {
            location = appLocationService.getLocation(LocationManager.GPS_PROVIDER);
        }
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

        if (Util.isOnline(this)) {
            // Falls back to "0" when no user id is stored, and the request still goes out with it.
            String userID = SharedPreferenceUtils.getInstance(this).getStringValue("userID", "0");
            loading = new ProgressDialog(this);
            loading.setMessage(getString(R.string.loading_pg));
            loading.setCancelable(false);
            loading.show();
            getHelpFromGroupMembers(userID);
        } else {
            Toast.makeText(this, R.string.interneet_msg, Toast.LENGTH_LONG).show();
        }
    }

    private void getHelpFromGroupMembers(String userID) {
        // Coordinates go as decimal text through the "" + double join, e.g. 12.5 becomes "12.5".
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userID", userID)
                .addFormDataPart("groupId", groupId)
                .addFormDataPart("message", smsMsg)
                .addFormDataPart("latitude", "" + latitude)
                .addFormDataPart("longitude", "" + longitude)
                .build();

        // Up to ten minutes to connect or write and fifteen to read; the non-cancelable dialog
        // stays up all that time.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(Config.GET_HELP_FROM_GROUP_MEMBERS)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("failure Response", "" + e.getMessage());
                Util.dialogDismiss(GroupAlertActivity.this, loading);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's thread, not the UI thread.
                final String mMessage = response.body().string();
                Util.dialogDismiss(GroupAlertActivity.this, loading);
                try {
                    // Only Success == 1 gives feedback. Any other value is just logged, and a body
                    // that is not JSON or lacks Success is caught as JSONException.
                    if (new JSONObject(mMessage).getInt("Success") == 1) {
                        // Toasts must run on the UI thread, and this callback runs on OkHttp's
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(GroupAlertActivity.this, R.string.group_alert_sent, Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        Log.e("SuccessGroupHelp", "0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
