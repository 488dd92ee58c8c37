/*
 * Asks the server for the places offering one technical service near the user and shows them in a
 * RecyclerView through PlaceAdepter. onCreate takes the service id, image and name from the intent
 * and a last-known position, then posts the request only when online. The response is parsed with
 * Gson on the UI thread into placeList. onItemClick later indexes placeList by position, so the
 * adapter and that list must hold the same rows. Each button in a row routes through onItemClick
 * by view id to a dial, SMS, maps route, website or WhatsApp intent.
 */
package ixrotix.sos.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import ixrotix.sos.Adpt.PlaceAdepter;
import ixrotix.sos.Const.Config;
import ixrotix.sos.Gps.AppLocationService;
import ixrotix.sos.Model.Place;
import ixrotix.sos.R;
import ixrotix.sos.SharedPreferenceUtils;
import ixrotix.sos.common.SOSFirebaseEvent;
import ixrotix.sos.util.Util;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The places that serve the technical service chosen on TechnicalEmergency, nearest first as the
 * server sends them (get/service with the user's location), each with call, SMS, direction,
 * website and WhatsApp.
 */
public class PlaceActivity extends AppCompatActivity implements PlaceAdepter.OnItemClickListener {
    private RecyclerView place_recycl;
    private TextView txt_no_records;
    /**
     * Replaced, not appended to, on success. It starts empty, so a failed reply leaves no rows to
     * click.
     */
    private ArrayList<Place> placeList = new ArrayList<>();
    /**
     * Handed to the adapter along with the list.
     */
    private String servicesImg;
    /**
     * Sent with the request and reused as the route start in onItemClick.
     */
    private double latitude = 0.0, longitude = 0.0;
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place);
        place_recycl = (RecyclerView) findViewById(R.id.place_recycl);
        txt_no_records = (TextView) findViewById(R.id.txt_no_records);
        place_recycl.setLayoutManager(new LinearLayoutManager(this));

        String serviceId = getIntent().getStringExtra("ServiceId");
        servicesImg = getIntent().getStringExtra("ServicesImg");
        if (getIntent().getStringExtra("ServicesName") != null) {
            setTitle(getIntent().getStringExtra("ServicesName"));
        }

        // Last-known fix, network first, then GPS; without one the server gets 0.0,0.0.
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
            // Defaults to "0" when no user id is stored.
            String userID = SharedPreferenceUtils.getInstance(this).getStringValue("userID", "0");
            loading = new ProgressDialog(this);
            loading.setMessage(getString(R.string.loading_pg));
            loading.setCancelable(false);
            loading.show();
            getPlaces(serviceId, userID);
        } else {
            Toast.makeText(this, R.string.interneet_msg, Toast.LENGTH_LONG).show();
        }
    }

    private void getPlaces(String serviceId, String userID) {
        // The service id and position go with the user id, so the server can pick places near the
        // user for that service.
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("serviceId", serviceId)
                .addFormDataPart("userID", userID)
                .addFormDataPart("latitude", "" + latitude)
                .addFormDataPart("longitude", "" + longitude)
                .build();

        // Up to ten minutes to connect or write and fifteen to read, all behind the non-cancelable
        // dialog.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(Config.Service_Data)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure only the dialog is dismissed; no adapter is set and the no-records
                // text stays.
                Log.e("failure Response", "" + e.getMessage());
                Util.dialogDismiss(PlaceActivity.this, loading);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String mMessage = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util.dialogDismiss(PlaceActivity.this, loading);
                        try {
                            JSONObject json = new JSONObject(mMessage);
                            if (json.getInt("Success") == 1) {
                                // Gson maps the uData array straight onto Place objects, so
                                // Place's field names have to match the server's keys.
                                Place[] places = new Gson().fromJson(json.getJSONArray("uData").toString(), Place[].class);
                                placeList = new ArrayList<>(Arrays.asList(places));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The no-records text is hidden only when at least one place arrived.
                        if (placeList.size() > 0) {
                            txt_no_records.setVisibility(View.GONE);
                        }
                        // The adapter also gets the recycler and the user's position.
                        PlaceAdepter placeAdepter = new PlaceAdepter(placeList, PlaceActivity.this, servicesImg,
                                place_recycl, latitude, longitude);
                        placeAdepter.setListener(PlaceActivity.this);
                        place_recycl.setAdapter(placeAdepter);
                    }
                });
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // position comes from the adapter and indexes placeList directly, which holds because the
        // adapter was built from this list.
        Place place = placeList.get(position);
        String phone = place.getPhone_no();
        switch (view.getId()) {
            case R.id.btnCall: {
                // Call, SMS and direction log an analytics event before acting; website and
                // WhatsApp log none.
                SOSFirebaseEvent.technicalPersonCallClick(place.getName(), place.getLocation(), place.getDistance(), place.getOpening_hour(), phone);
                Util.call(this, phone);
            }
            break;
            case R.id.btnSms: {
                SOSFirebaseEvent.technicalPersonSMSClick(place.getName(), place.getLocation(), place.getDistance(), place.getOpening_hour(), phone);
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone)));
            }
            break;
            case R.id.btnDirection: {
                SOSFirebaseEvent.technicalPersonDirectionClick(place.getName(), place.getLocation(), place.getDistance(), place.getOpening_hour(), phone, place.getLatitude(), place.getLongitude());
                // Route from the user's last-known position to the place, e.g.
                // saddr=12.5,77.6&daddr=12.6,77.7; with no fix the start is 0.0,0.0.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + latitude + "," + longitude
                        + "&daddr=" + place.getLatitude() + "," + place.getLongitude())));
            }
            break;
            case R.id.btnWebsite: {
                // Opens the website string exactly as the server sent it, in any app that handles
                // ACTION_VIEW for that URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(place.getWebsite())));
            }
            break;
            case R.id.btnWhatsapp: {
                // The phone number goes into the WhatsApp link unchanged.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + phone)));
            }
            break;
        }
    }
}
