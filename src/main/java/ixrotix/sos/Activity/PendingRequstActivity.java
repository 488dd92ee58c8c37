/*
 * Loads the requests waiting for this user from the server and lists them with CustomAdapter. Each
 * row's accept and deny are handled by the adapter, which reports back through OnRequestAction.
 * onCreate starts the request only when online and a user id is stored. The OkHttp callback parses
 * the JSON on the UI thread into PendingRequest objects. The accept and deny callbacks only redraw
 * the list from the adapter's data.
 */
package ixrotix.sos.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import ixrotix.sos.Adpt.CustomAdapter;
import ixrotix.sos.Const.Config;
import ixrotix.sos.Model.PendingRequest;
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
 * The requests waiting for this user's answer (get/pendingRequest): trustee requests and group
 * invitations, each accepted or denied in its row by CustomAdapter.
 */
public class PendingRequstActivity extends AppCompatActivity implements CustomAdapter.OnRequestAction {
    private ListView lv_pending_request;
    private TextView txt_no_records;
    /**
     * Created only after a response arrives; onRequestAccepted and onRequestDenied are reached
     * through it, so it is set by then.
     */
    private CustomAdapter adapter;
    /**
     * Created only on the online path with a stored user id.
     */
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_requst);
        lv_pending_request = (ListView) findViewById(R.id.lv_pending_request);
        txt_no_records = (TextView) findViewById(R.id.txt_no_records);

        // Empty default. An empty or "null" id skips the request, leaving the no-records text
        // visible and no adapter set.
        String userID = SharedPreferenceUtils.getInstance(this).getStringValue("userID", "");
        if (!Util.isOnline(this)) {
            Toast.makeText(this, R.string.interneet_msg, Toast.LENGTH_LONG).show();
        } else if (!userID.isEmpty() && !userID.equals("null")) {
            loading = new ProgressDialog(this);
            loading.setMessage(getString(R.string.loading_pg));
            loading.setCancelable(false);
            loading.show();
            getPendingRequestList(userID);
        }
    }

    private void getPendingRequestList(String userId) {
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userID", userId)
                .build();

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(Config.Get_Pending_Request)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("failure Response", "" + e.getMessage());
                // On failure only the dialog is dismissed; the list gets no adapter and the
                // no-records text stays.
                Util.dialogDismiss(PendingRequstActivity.this, loading);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String mMessage = response.body().string();
                // Parsing and adapter work move to the UI thread because they touch views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util.dialogDismiss(PendingRequstActivity.this, loading);
                        // Starts empty so a failed or non-success reply still sets an adapter,
                        // with no rows.
                        ArrayList<PendingRequest> pendingRequestList = new ArrayList<>();
                        try {
                            // A JSON error partway through keeps the rows parsed before it,
                            // because each row is added inside the loop.
                            JSONObject json = new JSONObject(mMessage);
                            if (json.getInt("Success") == 1) {
                                JSONArray jsonArray = json.getJSONArray("uData");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    PendingRequest pendingRequest = new PendingRequest();
                                    // Each row maps response_by_id, response_to_id, name and
                                    // requestType; groupName is read only when the type is
                                    // "group".
                                    pendingRequest.setResponse_byId(jsonObject.getString("response_by_id"));
                                    pendingRequest.setResponse_toId(jsonObject.getString("response_to_id"));
                                    pendingRequest.setRequsted_trustee_Name(jsonObject.getString("name"));
                                    pendingRequest.setRequestType(jsonObject.getString("requestType"));
                                    if (pendingRequest.getRequestType().equals("group")) {
                                        pendingRequest.setGroupName(jsonObject.getString("groupName"));
                                    }
                                    pendingRequestList.add(pendingRequest);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The no-records text is hidden only when at least one row parsed.
                        if (pendingRequestList.size() > 0) {
                            txt_no_records.setVisibility(View.GONE);
                        }
                        // This activity is passed three times, the last time as the
                        // OnRequestAction listener.
                        adapter = new CustomAdapter(PendingRequstActivity.this, PendingRequstActivity.this,
                                pendingRequestList, PendingRequstActivity.this);
                        lv_pending_request.setAdapter(adapter);
                    }
                });
            }
        });
    }

    @Override
    public void onRequestAccepted(int position) {
        // position is not used; the adapter's data is redrawn as it stands.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestDenied(int position) {
        adapter.notifyDataSetChanged();
    }
}
