/*
 * Handles accept and deny taps from a notification. onReceive reads the responder ids and the
 * notification id from the intent. When the device is online, it posts the choice to the server
 * through getLoyalResponse and removes the notification. The request runs asynchronously on
 * OkHttp's threads, so onReceive returns before any reply arrives. A failed request shows a toast
 * on the main thread, and a reply whose Success is 1 is announced in-process as a
 * "request_received" local broadcast with Loyal_Request set to true.
 */
package ixrotix.sos.Notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ixrotix.sos.R;
import ixrotix.sos.util.Util;

public class ActionReceiver extends BroadcastReceiver {
    /**
     * Set on every onReceive from the "notify_id" extra, defaulting to 0 when the extra is absent;
     * the cancel call then targets id 0.
     */
    private int notify_id;
    private LocalBroadcastManager broadcaster;
    @Override
    public void onReceive(Context context, Intent intent) {
        String response_to_id = intent.getStringExtra("response_to_id");
        String response_by_id = intent.getStringExtra("response_by_id");
        notify_id = intent.getIntExtra("notify_id",0);

        Log.e("IamHere","ActionReceiver");

        // Get the action the notification was triggered with.
        String action = intent.getAction();

        // Only these two exact action strings are handled; any other action, including null, falls
        // through and does nothing.
        if("ixrotix.sos.OtherNotification.ActionReceiver.accept".equals(action)) {
            // accept
            if(Util.isOnline(context)){
                // The notification is cancelled right after the request is queued, not after the
                // server answers, so it is gone even if the request later fails.
                getLoyalResponse(context,response_to_id,response_by_id,"accepted");
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notify_id);

            }else{
                // When offline nothing is sent and the notification stays, so the user can tap the
                // action again.
                Toast.makeText(context,context.getResources().getString(R.string.interneet_msg),Toast.LENGTH_SHORT).show();
            }

        } else if("ixrotix.sos.OtherNotification.ActionReceiver.denied".equals(action)){
            // denied
            if(Util.isOnline(context)){
                getLoyalResponse(context,response_to_id,response_by_id,"denied");
                Toast.makeText(context,"Denied",Toast.LENGTH_LONG).show();
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notify_id);

            }else{
                Toast.makeText(context,context.getResources().getString(R.string.interneet_msg),Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void getLoyalResponse(final Context context, String response_to_id, String response_by_id, String response) {

        MultipartBody req = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("response", response)
                .addFormDataPart("response_by_id", response_by_id)
                .addFormDataPart("response_to_id", response_to_id)
                .build();

        // A fresh client is built per call with a 600 second (10 minute) connect and write timeout
        // and a 15 minute read timeout, so a stalled server holds the call open a long time before
        // onFailure runs.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();

        Request repuest = new Request.Builder()
                .url("https://api.example/myapi/v2/get/user_loyal_response?")
                .post(req)
                .build();

        client.newCall(repuest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                    String message = e.getMessage();
                // OkHttp callbacks run on a background thread, so the toast is posted to the main
                // looper, which Toast needs.
                new Handler(Looper.getMainLooper()).post(() ->
                        Toast.makeText(context, R.string.interneet_msg, Toast.LENGTH_SHORT).show());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory and closes it; a non-JSON body, or one
                // without an integer Success, ends in the JSONException handler with no broadcast.
                String serverResponse = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(serverResponse);
                    int success = jsonObject.getInt("Success");
                    if (success == 1) {
                        // Only Success equal to 1 triggers the broadcast; any other value produces
                        // nothing.
                        broadcaster = LocalBroadcastManager.getInstance(context);
                        Intent intent = new Intent("request_received");
                        intent.putExtra("Loyal_Request", true);
                        broadcaster.sendBroadcast(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
