/*
 * A started service that turns an incoming request into a user choice. When MyApplication reports
 * a current activity, the service shows a non-cancelable Accept/Denied dialog on it, and either
 * button posts the answer through getLoyalResponse while a spinner covers the screen. With no
 * current activity, it cancels the notification and opens HomeActivity with the same ids, the
 * title and an isFromNotifyService flag, leaving the choice to that screen. The dialog is kept in
 * alert so onDestroy can dismiss it.
 */
package ixrotix.sos.Notification;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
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

import ixrotix.sos.Activity.HomeActivity;
import ixrotix.sos.R;
import ixrotix.sos.application.MyApplication;

public class MyService extends Service {
    /**
     * Reassigned on each start command that shows a dialog, so only the latest dialog is reachable
     * from onDestroy.
     */
    AlertDialog alert;

    public MyService() {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("MyService","onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("MyService","myservice running onStartCommand");
        // A restarted service can be handed a null intent; in that case no dialog or activity is
        // started.
        if(intent==null){
            return super.onStartCommand(intent, flags, startId);
        }
        final String response_to_id = intent.getStringExtra("response_to_id");
        final String response_by_id = intent.getStringExtra("response_by_id");
        final String title = intent.getStringExtra("title");

      if(MyApplication.getInstance().getCurrentActivity()!=null) {
                Log.e("MyService","not null");

                // The dialog is attached to whatever activity is current at this moment rather
                // than to the service, since a dialog needs an activity window.
                AlertDialog.Builder builder = new AlertDialog.Builder(MyApplication.getInstance().getCurrentActivity());
                builder.setMessage(title)
                        .setCancelable(false)
                        .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The activity is looked up again at click time, so the spinner
                                // attaches to whichever activity is current when the button is
                                // pressed.
                                getLoyalResponse(MyApplication.getInstance().getCurrentActivity(), response_to_id, response_by_id, "accepted");
                            }
                        })
                        .setNegativeButton("Denied", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                getLoyalResponse(MyApplication.getInstance().getCurrentActivity(), response_to_id, response_by_id, "denied");
                            }
                        });
                alert = builder.create();
                alert.show();

      }else{
                Log.e("MyService","null OMG");

                final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Defaults to 0 when the extra is missing.
                int notify_id = intent.getIntExtra("notify_id", 0);
                manager.cancel(notify_id);

                Intent intent1 = new Intent(this, HomeActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity on the task and
                // delivers these extras to it instead of stacking a new copy; NEW_TASK is needed
                // because the start comes from a service, not an activity.
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra("response_to_id",response_to_id);
                intent1.putExtra("response_by_id",response_by_id);
                intent1.putExtra("title",title);
                intent1.putExtra("isFromNotifyService",true);
                startActivity(intent1);
      }

        return super.onStartCommand(intent, flags, startId);
    }

    private void getLoyalResponse(final Context context,String response_to_id, String response_by_id, String response) {
        // The spinner is non-cancelable, so it stays until one of the callbacks dismisses it.
        final ProgressDialog loading = new ProgressDialog(context);
        loading.setCancelable(false);
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.show();
        MultipartBody req = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("response", response)
                .addFormDataPart("response_by_id", response_by_id)
                .addFormDataPart("response_to_id", response_to_id)
                .build();

        // Uses the same long limits as the receivers: 600 second connect and write timeouts and a
        // 15 minute read timeout.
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
                // Dismissed before the toast, so the spinner goes away on failure as well as on
                // success.
                loading.dismiss();
                new Handler(Looper.getMainLooper()).post(() ->
                        Toast.makeText(context, R.string.interneet_msg, Toast.LENGTH_SHORT).show());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before dismissing, so the spinner stays up while the reply
                // downloads; parse errors are only printed.
                String serverResponse = response.body().string();
                loading.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(serverResponse);
                    int success = jsonObject.getInt("Success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the dialog if one was shown, so it does not remain after the service ends.
        if(alert!=null)
                alert.dismiss();
        stopSelf();

    }
}
