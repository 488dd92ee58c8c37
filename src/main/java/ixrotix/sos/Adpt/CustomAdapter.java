/*
 * Lists pending trustee and group requests, each row with accept and deny buttons. A tap, when the
 * device is online, logs an analytics event for trustee requests, hides that row's buttons, shows
 * a blocking progress dialog and posts the answer as a multipart form. The form goes to one of two
 * endpoints chosen by the request type. OkHttp delivers its callbacks off the main thread, so each
 * one hops to the activity's UI thread. There it dismisses the shared dialog, removes the answered
 * item from dataSet and reports back through OnRequestAction.
 */
package ixrotix.sos.Adpt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ixrotix.sos.Activity.PendingRequstActivity;
import ixrotix.sos.Const.Config;
import ixrotix.sos.Model.PendingRequest;
import ixrotix.sos.R;
import ixrotix.sos.SharedPreferenceUtils;
import ixrotix.sos.common.SOSFirebaseEvent;
import ixrotix.sos.util.Util;

public class CustomAdapter extends ArrayAdapter<PendingRequest> implements View.OnClickListener{

    /**
     * This is the same list handed to the ArrayAdapter constructor, so removing an item here also
     * removes it from what getItem and getCount return.
     */
    private ArrayList<PendingRequest> dataSet;
    Context mContext;

    Activity activity;
    /**
     * One dialog field serves every row. A second tap before the first reply replaces it, and each
     * callback dismisses whatever dialog the field points to at that moment.
     */
    ProgressDialog loading;
    private int lastPosition = -1;
    OnRequestAction onRequestAction;

    /**
     * The activity is used to build dialogs and to run callbacks on the UI thread. The context is
     * used for strings, preferences and toasts.
     */
    public CustomAdapter(PendingRequstActivity pendingRequstActivity, OnRequestAction onRequestAction,ArrayList<PendingRequest> data, Context context) {
        super(context, R.layout.row_item, data);
        this.dataSet = data;
        this.mContext=context;
        activity = pendingRequstActivity;
        this.onRequestAction=onRequestAction;


    }

    /**
     * These methods are called only after a server reply, and only when the answered item was
     * still in dataSet and has been removed. They receive the index the row had when it was
     * tapped.
     */
    public interface OnRequestAction {
        void onRequestAccepted(int position);
        void onRequestDenied(int position);
    }

    @Override
    public void onClick(View v) {

        int position=(Integer) v.getTag();
        PendingRequest pendingRequest=getItem(position);

    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the pendingRequest item for this position
        final PendingRequest pendingRequest = getItem(position);

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // A new row is inflated on every call and convertView is never reused. Each redraw
        // therefore starts with visible buttons and fresh listeners.
        View row = inflater.inflate(R.layout.row_item, parent, false);
        // Lookup view for data population
        TextView tvTitle = (TextView) row.findViewById(R.id.tv_title);
        // Populate the data into the template view using the data object

        if (pendingRequest.getRequestType().equals("trustee")) {
            tvTitle.setText(mContext.getResources().getString(R.string.request_for_trustee_by) + " " + pendingRequest.getRequstedTrusteeName());
        }else if(pendingRequest.getRequestType().equals("group")){
            if (pendingRequest.getGroupName()!=null &&!pendingRequest.getGroupName().isEmpty()&&!pendingRequest.getGroupName().equals("null")
                    &&pendingRequest.getRequstedTrusteeName()!=null &&!pendingRequest.getRequstedTrusteeName().isEmpty()&&!pendingRequest.getRequstedTrusteeName().equals("null")) {

                tvTitle.setText(pendingRequest.getRequstedTrusteeName() + " Invite you to join a group " + pendingRequest.getGroupName());
            }
        }

        final LinearLayout btnlayout=(LinearLayout)row.findViewById(R.id.btn_layout);
        Button btnAccept = (Button) row.findViewById(R.id.btn_accept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the device is offline, only the toast is shown. The buttons stay visible
                // and nothing is sent.
                if (Util.isOnline(mContext)) {
                    if (pendingRequest.getRequestType().equals("trustee")) {
                        String userId = SharedPreferenceUtils.getInstance(mContext).getStringValue("userID","");
                        String msisdn = SharedPreferenceUtils.getInstance(mContext).getStringValue("UserName","");
                        SOSFirebaseEvent.trusteePendingRequestListSelection("Trustee Requests",pendingRequest.getRequstedTrusteeName(),userId,msisdn,"Accepted",position);

                    }

                    // The buttons are hidden before the request goes out, so this row cannot send
                    // a second answer while the first is in flight.
                    btnlayout.setVisibility(View.GONE);

                    loading = new ProgressDialog(activity);
                    loading.setMessage(getContext().getString(R.string.loading_pg));
                    // The dialog cannot be cancelled, so only the network callbacks close it.
                    loading.setCancelable(false);
                    loading.show();
                    if (pendingRequest.getRequestType().equals("trustee")) {


                        getLoyalResponse(position, mContext, pendingRequest.getResponseToId(), pendingRequest.getResponseById(), "accepted");

                    } else if (pendingRequest.getRequestType().equals("group")) {

                        getGroupMemberResponse(position, mContext, pendingRequest.getResponseToId(), pendingRequest.getResponseById(), "accepted");
                    }

                } else
                    Toast.makeText(mContext, R.string.interneet_msg, Toast.LENGTH_LONG).show();

            }
        });



        Button btnDenied = (Button) row.findViewById(R.id.btn_denied);
        btnDenied.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.isOnline(mContext)) {
                    if (pendingRequest.getRequestType().equals("trustee")) {
                        String userId = SharedPreferenceUtils.getInstance(mContext).getStringValue("userID","");
                        String msisdn = SharedPreferenceUtils.getInstance(mContext).getStringValue("UserName","");
                        SOSFirebaseEvent.trusteePendingRequestListSelection("Trustee Requests",pendingRequest.getRequstedTrusteeName(),userId,msisdn,"Denied",position);
                        
                    }

                    btnlayout.setVisibility(View.GONE);
                    btnlayout.setVisibility(View.GONE);
                    loading = new ProgressDialog(activity);
                    loading.setMessage(getContext().getString(R.string.loading_pg));
                    loading.setCancelable(false);
                    loading.show();

                    if (pendingRequest.getRequestType().equals("trustee")) {

                        getLoyalResponse(position,mContext, pendingRequest.getResponseToId(), pendingRequest.getResponseById(), "denied");

                    } else if (pendingRequest.getRequestType().equals("group")) {

                        getGroupMemberResponse(position,mContext, pendingRequest.getResponseToId(), pendingRequest.getResponseById(), "denied");
                    }

                } else
                    Toast.makeText(mContext, R.string.interneet_msg, Toast.LENGTH_LONG).show();
            }
        });

        // Return the completed view to render on screen
        return row;
    }

    /**
     * Posts an answer to a trustee request. The form has three fields: the action ("accepted" or
     * "denied"), the answering user's id and the requester's id. A new client is built for each
     * call, with a 600-second connect timeout, a 15-minute read timeout and a 600-second write
     * timeout.
     */
    private void getLoyalResponse(final int position,
                                  Context mContext, String responseToId, String responseById, String action ) {
        // The answered request itself is removed later: earlier answers may have moved it.
        final PendingRequest answered = dataSet.get(position);


        String url = "https://helpdesk.example/myapi/v2/get/user_loyal_response?";

        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("response", action)
                .addFormDataPart("response_by_id", responseById)
                .addFormDataPart("response_to_id", responseToId)

                .build();

        final OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        // enqueue returns at once. Both callbacks run on an OkHttp worker thread, which is why
        // every view change below goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("failure Response", "" + e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loading != null && loading.isShowing())
                            loading.dismiss();
                        // The answer did not reach the server: the request stays, to be answered again.
                        Toast.makeText(mContext, R.string.interneet_msg, Toast.LENGTH_LONG).show();
                        // Redrawing inflates the rows again, which brings back the buttons that
                        // the tap hid.
                        notifyDataSetChanged();



                    }
                });

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here on the worker thread, because string() performs I/O and
                // can be consumed only once.
                final String mMessage = response.body().string();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loading != null && loading.isShowing())
                            loading.dismiss();
                        // The item is removed only if it is still in the list. A reply for an item
                        // that is already gone changes nothing and triggers no callback.
                        if (dataSet.contains(answered)){
                            Log.e("ARRAY","deleted");
                            dataSet.remove(answered);
                            onAnswered(position, action);

                        }


                        Log.e("$Success_Response", mMessage);

                        // A body that is not a JSON object with an integer Success field lands in
                        // the catch block, which only dismisses and logs. The item has already
                        // been removed by that point.
                        try {
                            JSONObject jsonObject = new JSONObject(mMessage);
                            jsonObject.getInt("Success");

                        } catch (JSONException e) {
                            if (loading != null && loading.isShowing())
                                loading.dismiss();

                            e.printStackTrace();

                        }
                    }
                });
            }
        });

    }

    public void removeData () {
    }

    // Tells the screen that the request at position is answered, so the list is drawn again.
    private void onAnswered(int position, String action) {
        // Any action other than "accepted" is reported as a denial.
        if (action.equals("accepted")) {
            onRequestAction.onRequestAccepted(position);
        } else {
            onRequestAction.onRequestDenied(position);
        }
    }

    /**
     * Works the same way as getLoyalResponse, but posts the answer to a group invitation to the
     * endpoint in Config.INVITE_GROUP_MEMBER_RESPONSE.
     */
    private void getGroupMemberResponse(final int position,
                                        Context mContext, String responseToId, String responseById, String action ) {
        // The answered request itself is removed later: earlier answers may have moved it.
        final PendingRequest answered = dataSet.get(position);


        String url = Config.INVITE_GROUP_MEMBER_RESPONSE;

        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("response", action)
                .addFormDataPart("response_by_id", responseById)
                .addFormDataPart("response_to_id", responseToId)

                .build();

        final OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        // The callbacks run off the main thread, so the dialog and list changes are posted to the
        // activity's UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                e.getMessage();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loading != null && loading.isShowing())
                            loading.dismiss();
                        // The answer did not reach the server: the request stays, to be answered again.
                        Toast.makeText(mContext, R.string.interneet_msg, Toast.LENGTH_LONG).show();
                        // Redrawing inflates the rows again, which restores the hidden buttons so
                        // the invitation can be answered again.
                        notifyDataSetChanged();


                    }
                });

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is consumed here, before the hop to the UI thread, because it can be
                // read only once.
                final String mMessage = response.body().string();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loading != null && loading.isShowing())
                            loading.dismiss();
                        // If the item was already removed elsewhere, the reply is ignored and
                        // OnRequestAction is not called.
                        if (dataSet.contains(answered)){
                            Log.e("ARRAY","deleted");
                            dataSet.remove(answered);
                            onAnswered(position, action);

                        }

                        Log.e("$Success_Response", mMessage);

                        try {
                            JSONObject jsonObject = new JSONObject(mMessage);
                            jsonObject.getInt("Success");

                        } catch (JSONException e) {
                            if (loading != null && loading.isShowing())
                                loading.dismiss();

                            e.printStackTrace();

                        }
                    }
                });
            }
        });

    }
}
