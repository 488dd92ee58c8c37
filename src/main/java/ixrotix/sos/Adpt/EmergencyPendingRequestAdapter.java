/*
 * Renders a list where each row can show a trustee request, an emergency alert, or both, and
 * handles the actions on them. getView picks the sections from the row's model.
 * pendingNotificationSet wires the accept and deny buttons: each logs an analytics event, shows
 * the shared loading dialog and calls getLoyalResponse, which posts the answer to the server and,
 * back on the UI thread, dismisses the dialog and drops the row once any response arrives.
 * emergencyNotificationSet fills the alert section, hands deletes to the OnDeleteClickListner
 * given to the constructor, and opens NotificationAlertActivity on a tap.
 */
package ixrotix.sos.Adpt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ixrotix.sos.Activity.NotificationAlertActivity;
import ixrotix.sos.Model.Emergency;
import ixrotix.sos.Model.EmergencyAndPendingRequest;
import ixrotix.sos.Model.PendingRequest;
import ixrotix.sos.R;
import ixrotix.sos.SharedPreferenceUtils;
import ixrotix.sos.common.SOSFirebaseEvent;
import ixrotix.sos.util.Util;

public class EmergencyPendingRequestAdapter extends ArrayAdapter<EmergencyAndPendingRequest> {
    /**
     * The same list reference passed to the ArrayAdapter superclass; rows are read from it by
     * position, and a row is removed from it after a server reply.
     */
    private List<EmergencyAndPendingRequest> dataSet;
    Context mContext;
    Activity activity;
    private int lastPosition = -1;
    OnRequestAction onRequestAction;
    private OnDeleteClickListner onDeleteClickListner;
    /**
     * One progress dialog shared by every row: each accept or deny click replaces it, and the
     * network callbacks dismiss whichever dialog it holds when they run.
     */
    ProgressDialog loading;

    public interface OnRequestAction {
        void onRequestAccepted(int position);

        void onRequestDenied(int position);
    }

    /**
     * Receives the Emergency of a row whose delete icon was tapped; the adapter itself never
     * removes that row.
     */
    public interface OnDeleteClickListner {
        void OnDeleteClickListner(Emergency emergency);
    }

    /**
     * The Activity is used as the window for ProgressDialog and to post network results to the UI
     * thread; context supplies strings, preferences and activity starts.
     */
    public EmergencyPendingRequestAdapter(Activity activity, List<EmergencyAndPendingRequest> data, Context context, OnDeleteClickListner onDeleteClickListner) {
        super(context, R.layout.notification_item_emergency_pending, data);
        this.dataSet = data;
        this.mContext = context;
        this.activity= activity;
        onRequestAction = onRequestAction;
        this.onDeleteClickListner = onDeleteClickListner;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        LayoutInflater inflater = (LayoutInflater.from(getContext()));
        // A fresh row is inflated on every call and convertView is not reused, so both sections
        // start from the layout's own visibility; the code below only ever makes a section visible
        // and never hides one.
        View view = inflater.inflate(R.layout.notification_item_emergency_pending, parent, false);


        View pendingView = view.findViewById(R.id.lv_pending_request);
        View emergencyView = view.findViewById(R.id.emergency_request);
        EmergencyAndPendingRequest lstModel = dataSet.get(position);

        // A row with both a pending request and an emergency shows both sections.
        if (lstModel.getPendingRequest() != null) {
            pendingView.setVisibility(View.VISIBLE);
            pendingNotificationSet(pendingView, lstModel.getPendingRequest(), position);
        }
        // type must be non-null whenever an emergency is set; emergencies of any other type leave
        // that section as inflated.
        if (lstModel.getEmergency() != null && lstModel.getEmergency().type.equalsIgnoreCase("Emergency")) {
            emergencyView.setVisibility(View.VISIBLE);
            emergencyNotificationSet(emergencyView, lstModel.getEmergency(), position);
        }

        return view;

    }

    private void pendingNotificationSet(View view, PendingRequest dataModel, int position) {
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(mContext.getResources().getString(R.string.request_for_trustee_by) + " " + dataModel.getRequstedTrusteeName());
        // Hidden on tap so the request can't be answered twice while the call runs; it comes back
        // only when the list is redrawn, because getView inflates a new row, which is what the
        // failure path's notifyDataSetChanged relies on.
        final LinearLayout btn_layout = (LinearLayout) view.findViewById(R.id.btn_layout);
        Button btn_accept = (Button) view.findViewById(R.id.btn_accept);
        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps only show a message: no analytics event, no dialog and no request.
                if (Util.isOnline(mContext)) {
                    String userId = SharedPreferenceUtils.getInstance(mContext).getStringValue("userID", "");
                    String userName = SharedPreferenceUtils.getInstance(mContext).getStringValue("UserName", "");
                    // Log Button Event
                    SOSFirebaseEvent.trusteePendingRequestListSelection("Trustee Requests",
                            dataModel.getRequstedTrusteeName(), userId, userName, "Accepted", position);
                    btn_layout.setVisibility(View.GONE);
                    loading = new ProgressDialog(activity);
                    loading.setMessage(getContext().getString(R.string.loading_pg));
                    // Not cancelable, so the dialog stays up until a network callback dismisses
                    // it.
                    loading.setCancelable(false);
                    loading.show();
                    // The request's responseToId goes out as response_to_id and responseById as
                    // response_by_id; the action string becomes the form's response value.
                    getLoyalResponse(position, mContext, dataModel.getResponseToId(),
                            dataModel.getResponseById(), "accepted");
                } else {

                    Toast.makeText(mContext, R.string.interneet_msg, Toast.LENGTH_LONG).show();
                }

            }
        });

        Button btn_denied = (Button) view.findViewById(R.id.btn_denied);
        // Same flow as accept, but it sends denied and logs the event as Denied.
        btn_denied.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.isOnline(mContext)) {
                    String userId = SharedPreferenceUtils.getInstance(mContext).getStringValue("userID", "");
                    String userName = SharedPreferenceUtils.getInstance(mContext).getStringValue("UserName", "");
                    // Log Button Event
                    SOSFirebaseEvent.trusteePendingRequestListSelection("Trustee Requests",
                            dataModel.getRequstedTrusteeName(), userId, userName, "Denied", position);
                    btn_layout.setVisibility(View.GONE);
                    btn_layout.setVisibility(View.GONE);
                    loading = new ProgressDialog(activity);
                    loading.setMessage(getContext().getString(R.string.loading_pg));
                    loading.setCancelable(false);
                    loading.show();
                    getLoyalResponse(position, mContext, dataModel.getResponseToId(),
                            dataModel.getResponseById(), "denied");
                } else {
                    Toast.makeText(mContext, R.string.interneet_msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void emergencyNotificationSet(View emergencyView, Emergency emergency, int position) {
        TextView mTxtName = (TextView) emergencyView.findViewById(R.id.txt_name);
        TextView mTxtEmergency = (TextView) emergencyView.findViewById(R.id.txt_emergency);
        ImageView mIvDelete = (ImageView) emergencyView.findViewById(R.id.iv_delete);
        ImageView mIvicon = (ImageView) emergencyView.findViewById(R.id.iv_icon);
        mTxtName.setText(emergency.name);
        // getDisplayLanguage names the language in the default display locale, so only an English
        // UI yields exactly "English" and picks helptypeEn; every other language falls through to
        // helptypeHe.
        String lang = Locale.getDefault().getDisplayLanguage();
        if (lang.equals("English")) {
            mTxtEmergency.setText(emergency.helptypeEn);
        } else {
            mTxtEmergency.setText(emergency.helptypeHe);
        }

        // helpImg is a path appended to the host; Picasso fetches the image asynchronously and
        // fills the icon when it arrives.
        String url = "http://alerts-api.example/" + emergency.helpImg;
        Picasso.with(mContext).load(url).into(mIvicon);

        mIvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the delete tap does nothing.
                if (onDeleteClickListner != null) {
                    onDeleteClickListner.OnDeleteClickListner(emergency);
                }
            }
        });

        emergencyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults to "0" here, unlike the empty default the request buttons use.
                String userId = SharedPreferenceUtils.getInstance(mContext).getStringValue("userID", "0");
                String userName = SharedPreferenceUtils.getInstance(mContext).getStringValue("UserName", "");
                // Log Button Event
                SOSFirebaseEvent.emergencyHelpListSelection(emergency.name, emergency.phone_no,
                        emergency.helpId, emergency.helptypeEn, position, userId,  userName);

                // Extras keys differ from field names: remark goes under fire, allergies under
                // police and medication under ambulance, so NotificationAlertActivity must read
                // these exact keys.
                Intent intent = new Intent(mContext, NotificationAlertActivity.class);
                intent.putExtra("helpId", emergency.helpId);
                intent.putExtra("latitude", emergency.latitude);
                intent.putExtra("longitude", emergency.longitude);
                intent.putExtra("phone_no", emergency.phone_no);
                intent.putExtra("fire", emergency.remark);
                intent.putExtra("helptypeHe", emergency.helptypeHe);
                intent.putExtra("helptypeEn", emergency.helptypeEn);
                intent.putExtra("helpImg", emergency.helpImg);
                intent.putExtra("name", emergency.name);
                intent.putExtra("police", emergency.allergies);
                intent.putExtra("ambulance", emergency.medication);
                // SoundIcon is always false for alerts opened from this list.
                intent.putExtra("SoundIcon", false);
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * Returns at once; the outcome arrives later in one of the two callbacks on an OkHttp
     * background thread.
     */
    private void getLoyalResponse(final int position, final Context context, final String responseToId,
                                  final String responseById, final String action) {
        // getLoyalResponse API
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("response", action)
                .addFormDataPart("response_by_id", responseById)
                .addFormDataPart("response_to_id", responseToId)
                .build();

        // A new client is built per call, with 600-second connect and write timeouts and a
        // 15-minute read timeout, so a stalled server keeps the non-cancelable dialog up a long
        // time before onFailure runs.
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .connectTimeout(600L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.MINUTES)
                .writeTimeout(600L, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url("https://alerts-api.example/myapi/v2/get/user_loyal_response?")
                .post(formBody)
                .build();
        // enqueue runs off the main thread, so each callback hops back with activity.runOnUiThread
        // before touching the dialog, toasts or the adapter.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Error
                Log.e("failure Response", "" + e.getMessage());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        // The answer did not reach the server: the request stays, to be answered again.
                        Toast.makeText(mContext, R.string.interneet_msg, Toast.LENGTH_LONG).show();
                        // Redrawing rebuilds the row, which brings its button bar back.
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {


                // The body is read here on the background thread, because string() does blocking
                // I/O that must not run on the UI thread.
                final String mMessage = response.body().string();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        // Any response, whatever its HTTP status or Success value, removes the
                        // row. The size check covers a list that shrank meanwhile: with 3 rows,
                        // position 2 is removed, but if another reply already removed one, 2 > 2
                        // is false and nothing is removed.
                        if (dataSet.size() > position) {
                            Log.e("ARRAY", "deleted");
                            dataSet.remove(position);
                            notifyDataSetChanged();
                        }
                        JSONObject json = null;
                        try {
                            json = new JSONObject(mMessage);
                            // The result of getInt is discarded; a missing field or a non-JSON
                            // body only prints a stack trace, after the row is already gone.
                            json.getInt("Success");
                        } catch (JSONException e) {
                            if (loading != null && loading.isShowing()) {
                                loading.dismiss();
                            }
                            // error reading json object
                            e.printStackTrace();
                        }

                    }
                });

            }


        });

    }


    public void removeData() {
    }
}
