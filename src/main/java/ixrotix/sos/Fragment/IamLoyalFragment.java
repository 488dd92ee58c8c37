/*
 * Shows the people whose list the signed-in user appears on, fetched from a backend by the stored
 * user ID, and lets the user mute or unmute an entry or delete selected entries. onCreateView
 * reads the ID and either posts it to the list endpoint when online or loads the cached list when
 * offline. Both paths end in setTrusteeOfList, which builds a fresh adapter and wires the
 * item-click and multi-select listeners. Deleting goes through openAlert's confirmation, then
 * deleteLoyalOf, whose success triggers a refetch whose callbacks dismiss the progress dialog.
 * Network callbacks run on OkHttp threads and touch views only through runOnUiThread, and only
 * while the fragment is attached.
 */
package ixrotix.sos.Fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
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
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixrotix.sos.Adpt.TrusteeOfAdapter;
import ixrotix.sos.Model.TrusteeOfList;
import ixrotix.sos.R;
import ixrotix.sos.SharedPreferenceUtils;
import ixrotix.sos.common.SOSFirebaseEvent;
import ixrotix.sos.util.Util;

public class IamLoyalFragment extends Fragment {

    /**
     * Spinning sync-icon animation, started when a fetch is enqueued and cleared in every branch
     * of the fetch callbacks: failure, success, a Success other than 1, and a parse error.
     */
    RotateAnimation rotate;
    /**
     * Created only when a delete is confirmed in openAlert, so it is null until then; the fetch
     * callbacks dismiss it, which ends the progress shown across a delete and its refetch.
     */
    ProgressDialog loading;
    ImageView img_sync;

    /**
     * Entries backing the current adapter; replaced by a new list on each successful fetch or read
     * from preferences when offline, and indexed by click position in the item listener.
     */
    private ArrayList<TrusteeOfList> trusteeOfLists;
    /**
     * Posted as "userID" in every request; onCreateView and the sync button fetch only when it is
     * non-empty and not the text "null".
     */
    private String userId;
    private TextView txt_no_records;
    private ListView mListView;
    TrusteeOfAdapter trusteeOfAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_iam_loyal, container, false);
        findViews(view);
        uiClickListner();

        // Defaults to "" when the key is absent, so the guard below then skips both the fetch and
        // the cache load and nothing is listed.
        userId = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("userID", "");

        if (userId != null && !userId.isEmpty() && !userId.equals("null")) {

            // Online, the spinner starts once the request is queued; offline, the cached list is
            // shown at once with no spinner.
            if (Util.isOnline(getActivity())) {
                Log.e("list", "online");
                getLoyalOfList(userId);
                img_sync.startAnimation(rotate);
            } else {
                trusteeOfLists = new SharedPreferenceUtils(getActivity()).getTrusteeOfList();
                Log.e("list", "offline");
                setTrusteeOfList();
            }
        }
        return view;
    }

    /**
     * Sync tap refetches only when online and an ID is present, logging an analytics event first;
     * offline it stops any running spin and shows the connectivity toast instead.
     */
    private void uiClickListner() {
        img_sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Util.isOnline(getActivity())) {
                    if (userId != null && !userId.isEmpty() && !userId.equals("null")) {
                        SOSFirebaseEvent.syncButtonClick("I'm trustee of");
                        getLoyalOfList(userId);
                        img_sync.startAnimation(rotate);
                    }

                } else {
                    img_sync.clearAnimation();
                    Toast.makeText(getActivity(), R.string.interneet_msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Must run before uiClickListner and any fetch, since both use img_sync and rotate.
     */
    private void findViews(View view) {
        mListView = (ListView) view.findViewById(R.id.listview_loyalof_list);
        txt_no_records = (TextView) view.findViewById(R.id.txt_no_records);
        img_sync = (ImageView) view.findViewById(R.id.img_sync);

        // Turns 0 to 360 degrees around the view's centre (0.5 of its own width and height), one
        // turn per 1000 ms at constant speed, repeating until cleared.
        rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatMode(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
    }

    /**
     * Clears the cached entries, then posts the ID as a multipart form to the list endpoint; the
     * client is built per call with 600 s connect and write timeouts and a 15 minute read timeout.
     */
    public void getLoyalOfList(String userId) {
        // Runs before the request, so the entries re-added in the success branch replace the old
        // cache rather than extend it; after a failure or a Success other than 1, the key stays
        // removed.
        ClearList();
        RequestBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("userID", userId)
                .build();
        OkHttpClient okClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url("https://app-backend.example/myapi/v2/get/loyelIn?")
                .post(formBody)
                .build();

        // Asynchronous: this returns at once, and the callbacks below arrive later on an OkHttp
        // thread.
        okClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.getMessage();
                // getActivity is null once the fragment is detached, so the UI cleanup is skipped
                // then.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            img_sync.clearAnimation();
                            if (loading != null && loading.isShowing()) {
                                loading.dismiss();
                            }
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // In order to access the TextView inside the UI thread, the code is executed inside runOnUiThread()
                final String mMessage = response.body().string();
                // The body is read here on the background thread, because reading it is blocking
                // I/O; only the parsed result is handed to the UI thread.
                Log.e("Response_LoyalOfList", mMessage);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(mMessage);
                                // getInt throws JSONException when "Success" is missing or not a
                                // number, which lands in the catch below and only stops the
                                // spinner and dialog.
                                int Success = jsonObject.getInt("Success");
                                if (Success == 1) {
                                    JSONArray jresults = jsonObject.getJSONArray("uData");
                                    // A new list is built, so the adapter currently shown is not
                                    // changed until setTrusteeOfList swaps it.
                                    trusteeOfLists = new ArrayList<TrusteeOfList>();
                                    for (int i = 0; i < jresults.length(); i++) {
                                        JSONObject json_data = jresults.getJSONObject(i);
                                        TrusteeOfList trusteeOfList = new TrusteeOfList();
                                        // getString throws JSONException for a missing key, so one
                                        // entry lacking any of these five fields sends the whole
                                        // reply to the catch, leaving the previous rows on screen.
                                        if (json_data.getString("id") != null) {
                                            trusteeOfList.setTrusteeOfId(json_data.getString("id"));
                                        }
                                        if (json_data.getString("name") != null) {
                                            trusteeOfList.setTrusteeOfName(json_data.getString("name"));
                                        }
                                        if (json_data.getString("phone_no") != null) {
                                            trusteeOfList.setTrusteeOfPhoneNo(json_data.getString("phone_no"));
                                        }
                                        if (json_data.getString("address") != null) {
                                            trusteeOfList.setTrusteeOfAddress(json_data.getString("address"));
                                        }

                                        if (json_data.getString("sound_status") != null) {
                                            trusteeOfList.setSoundStatus(json_data.getString("sound_status"));
                                        }
                                        trusteeOfLists.add(trusteeOfList);
                                        // Each entry is also appended to the preference cache that
                                        // ClearList emptied at the start of this fetch, so the
                                        // offline path later sees the same rows.
                                        new SharedPreferenceUtils(getActivity()).addLoyalOfList(trusteeOfList);
                                    }
                                    setTrusteeOfList();
                                    // A list hidden by an earlier empty reply shows again.
                                    mListView.setVisibility(View.VISIBLE);
                                    txt_no_records.setVisibility(View.GONE);
                                    if (loading != null) {
                                        if (loading.isShowing()) {
                                            loading.dismiss();
                                        }
                                    }
                                    img_sync.clearAnimation();
                                } else {
                                    Log.e("Success", "0");
                                    img_sync.clearAnimation();
                                    if (loading != null) {
                                        if (loading.isShowing()) {
                                            loading.dismiss();
                                        }
                                    }
                                    mListView.setVisibility(View.GONE);
                                    txt_no_records.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                if (loading != null) {
                                    if (loading.isShowing()) {
                                        loading.dismiss();
                                    }
                                }
                                img_sync.clearAnimation();
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Called after a fetch or a cache load; CHOICE_MODE_MULTIPLE_MODAL lets a long press start an
     * action mode whose delete item gathers the checked entries.
     */
    private void setTrusteeOfList() {
        // A new adapter is set for any list, so an empty one clears the rows shown before. With
        // null the ListView keeps whatever it showed before.
        if (trusteeOfLists != null) {
            trusteeOfAdapter = new TrusteeOfAdapter(getActivity(), R.layout.trustee_of_item, trusteeOfLists);
            mListView.setAdapter(trusteeOfAdapter);
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            // position indexes trusteeOfLists, which is the same list handed to this adapter.
            trusteeOfAdapter.setListener(new TrusteeOfAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, String loyalId) {
                    // Reads the entry's check flag as it stands when the adapter reports the
                    // click: checked sends "y" and logs "play", unchecked sends "n" and logs
                    // "mute".
                    String soundStatus = "n";
                    if (trusteeOfLists.get(position).isCheck()) {
                        soundStatus = "y";
                    }

                    if (getActivity() != null) {
                        if (Util.isOnline(getActivity())) {
                            SOSFirebaseEvent.muteTrusteeOfClick(soundStatus.equals("y") ? "play" : "mute", trusteeOfLists.get(position).getTrusteeOfId(), trusteeOfLists.get(position).getTrusteeOfName(), trusteeOfLists.get(position).getTrusteeOfPhoneNo());
                            // Fire-and-forget: the reply is only logged, and the list is not
                            // refetched.
                            updateSoundStatusRequest(loyalId, soundStatus);
                        } else {
                            Toast.makeText(getActivity(), R.string.interneet_msg, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            mListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

                @Override
                public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                    // Update the title in the CAB with the number of checked items
                    mode.setTitle(mListView.getCheckedItemCount() + " " + getActivity().getResources().getString(R.string.selected));

                    // Calls toggleSelection method from TrusteeOfAdapter
                    trusteeOfAdapter.toggleSelection(position);
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.delete:
                            // Calls getSelectedIds method from TrusteeOfAdapter
                            SparseBooleanArray selected = trusteeOfAdapter.getSelectedIds();
                            ArrayList<String> listLoyalOfTrusteeId = new ArrayList<String>();
                            JSONArray DelTrusteesJsonArray = new JSONArray();
                            // Captures all selected ids with a loop
                            for (int i = (selected.size() - 1); i >= 0; i--) {
                                if (selected.valueAt(i)) {
                                    TrusteeOfList selecteditem = trusteeOfAdapter.getItem(selected.keyAt(i));
                                    // Ids go to the server request, and the id and name pairs go
                                    // to the analytics event.
                                    listLoyalOfTrusteeId.add(selecteditem.TrusteeOfId);
                                    JSONObject obj = new JSONObject();
                                    try {
                                        obj.put("TrusteeOfId", selecteditem.TrusteeOfId);
                                        obj.put("TrusteeOfName", selecteditem.TrusteeOfName);
                                        DelTrusteesJsonArray.put(obj);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Concatenating with "" gives the list's toString, so ids 12 and 7
                            // become "[12, 7]", which is the text posted as loyeInID; the JSON
                            // array becomes its JSON text.
                            openAlert(listLoyalOfTrusteeId + "", DelTrusteesJsonArray + "");

                            // Close CAB
                            mode.finish();
                            return true;
                        default:
                            return false;
                    }
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // The inflated menu supplies the delete item handled in onActionItemClicked.
                    mode.getMenuInflater().inflate(R.menu.menu, menu);
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Runs whenever the action mode ends, by delete or by back, so no highlight
                    // outlives it.
                    trusteeOfAdapter.removeSelection();
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returning false tells the framework the menu was not changed.
                    return false;
                }
            });
        }
    }

    /**
     * Posts the user ID and the bracketed id list to the remove endpoint. Success refetches the
     * list, whose callbacks dismiss the progress dialog; any other reply dismisses the dialog
     * here.
     */
    public void deleteLoyalOf(String loyeInID) {

        RequestBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("userID", userId)
                .addFormDataPart("loyeInID", loyeInID)
                .build();
        OkHttpClient okClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url("https://app-backend.example/myapi/v2/removeFromloyel?")
                .post(formBody)
                .build();
        okClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.getMessage();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loading != null) {
                                if (loading.isShowing()) {
                                    loading.dismiss();
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // In order to access the TextView inside the UI thread, the code is executed inside runOnUiThread()
                final String mMessage = response.body().string();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(mMessage);
                                int Success = jsonObject.getInt("Success");
                                if (Success == 1) {
                                    // The progress dialog stays up through this refetch and is
                                    // closed by its callbacks.
                                    getLoyalOfList(userId);

                                    Log.e("Success", "1");
                                } else {
                                    Log.e("Success", "0");
                                    // loading was created by openAlert when this delete was
                                    // confirmed.
                                    loading.dismiss();
                                }
                            } catch (JSONException e) {
                                loading.dismiss();
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Removes the "Loyal_Of" preference key through the shared singleton instance.
     */
    private void ClearList() {
        SharedPreferenceUtils.getInstance(getActivity()).removeKey("Loyal_Of");
    }

    /**
     * Takes the id-list text to post and the JSON text for analytics. Confirm, when online, logs
     * the event, queues the delete and shows a progress dialog; offline, it shows the connectivity
     * toast. Either way the dialog closes. Cancel only closes it.
     */
    void openAlert(final String loyeInID, final String DeletedTrustees) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);
        TextView msg = (TextView) dialog.findViewById(R.id.txt_msg);
        msg.setText(getResources().getString(R.string.are_you_sure_you_want_to_delete));
        TextView txtOk = (TextView) dialog.findViewById(R.id.txt_ok);
        TextView txtCancel = (TextView) dialog.findViewById(R.id.txt_cancel);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.isOnline(getActivity())) {
                    SOSFirebaseEvent.deleteTrusteeOfClick(DeletedTrustees);
                    deleteLoyalOf(loyeInID);
                    // The delete's callbacks are posted to this UI thread and run after this
                    // handler returns, so loading is already set when they use it.
                    loading = new ProgressDialog(getActivity());
                    // Non-cancelable so the user cannot dismiss it before the delete and refetch
                    // callbacks do.
                    loading.setCancelable(false);
                    loading.show();
                } else {
                    Toast.makeText(getActivity(), R.string.interneet_msg, Toast.LENGTH_LONG).show();
                }
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Posts the user ID, the entry id and "y" or "n". Its callbacks only log and touch no views,
     * so they stay on the OkHttp thread.
     */
    private void updateSoundStatusRequest(String loyeInID, String soundStatus) {

        RequestBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("userID", userId)
                .addFormDataPart("loyeInID", loyeInID)
                .addFormDataPart("soundStatus", soundStatus)
                .build();
        OkHttpClient okClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url("https://app-backend.example/myapi/v2/updateSoundStatus?")
                .post(formBody)
                .build();
        okClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.getMessage();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String mMessage = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(mMessage);
                    int Success = jsonObject.getInt("Success");
                    if (Success == 1) {
                        Log.e("Success", "1");
                    } else {
                        Log.e("Success", "0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
