/*
 * Shows one group's operation tab: the group name, a member list with per-member sound and alert
 * switches, a group-wide sound toggle, a general alert text field, and an exit option for
 * non-owners. onCreateView reads the group id, name and owner flag from the fragment arguments and
 * the user id from shared preferences, then loads members. Members come from a Retrofit call when
 * online and are cached per group in shared preferences. When offline, or when that call fails,
 * the cached list is shown instead. Each change is posted as a multipart form with OkHttp after an
 * online check; the group sound toggle and exiting the group first ask for confirmation in a
 * dialog.
 */
package ixrotix.sos.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ixrotix.sos.Activity.HomeActivity;
import ixrotix.sos.Adpt.GroupMemberOperationListAdapter;
import ixrotix.sos.Const.Config;
import ixrotix.sos.Model.Member;
import ixrotix.sos.Model.MemberListResponse;
import ixrotix.sos.R;
import ixrotix.sos.SharedPreferenceUtils;
import ixrotix.sos.rest.ApiClient;
import ixrotix.sos.rest.ApiInterface;
import ixrotix.sos.util.ToastUtils;
import ixrotix.sos.util.Util;

/**
 * Most state lives in fields, filled by findViews and initViews in onCreateView and then read by
 * the click listeners and network callbacks, so no listener may run before those two calls.
 */
public class TabGroupOperationFragment extends Fragment {
    TextView txt_group_name;
    RecyclerView member_operation_list;
    LinearLayout ly_member_opration;
    ToggleButton toggleSoundGroup;
    EditText edt_general_msg;
    /**
     * Progress spinner shared between exitFromGroupRequest and its callbacks; each callback checks
     * for null and isShowing before dismissing it.
     */
    ProgressDialog dialog;
    GroupMemberOperationListAdapter mAdapter;
    RelativeLayout rl_sound, rl_exitGroup;
    /**
     * Starts as "" so the id guards fail, and no request is made, until initViews copies the id
     * from the arguments.
     */
    String groupId = "";
    /**
     * Same "" start as groupId; initViews replaces it with the stored id, or "0" when none is
     * stored.
     */
    String userID = "";
    /**
     * Boxed and set only when arguments exist; it is unboxed in initViews right after getBoolean
     * gives it a non-null value.
     */
    Boolean isOwner;
    /**
     * Holds the last list shown, whether it came from the server or from the per-group cache.
     */
    private List<Member> groupMemberOperationList;

    boolean isChange = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Reloads the member list each time this tab becomes visible, so switching tabs refreshes it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Also rejects the literal text "null", not only a null reference. If this runs before
            // onCreateView, the ids are still "" and nothing happens.
            if (groupId != null && !groupId.isEmpty() && !groupId.equals("null") && userID != null && !userID.isEmpty() && !userID.equals("null")) {
                // The fragment may not be attached yet when the visibility hint arrives; without
                // an activity there is no context for the online check or the preferences.
                if (getActivity() != null) {
                    if (Util.isOnline(getActivity())) {
                        getGroupMemberList(userID, groupId);
                    } else {
                        // The offline path reads the cache saved by getGroupMemberList for this
                        // group; an empty or missing cache leaves the list area as it was.
                        groupMemberOperationList = new SharedPreferenceUtils(getActivity()).getGroupMemberOperationList(groupId);
                        if (groupMemberOperationList != null && groupMemberOperationList.size() > 0) {
                            setGroupMemberOperationAdapter(groupMemberOperationList);
                        }
                    }
                }
            }
        }
    }

    /**
     * Inflates the layout, binds the views and reads the arguments before the first load; the
     * loading block needs groupId and userID, which initViews sets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_group_operation, container, false);
        findViews(view);
        initViews();
        // Must follow findViews, because every listener is attached to a view found there.
        uiClickListner();
        // First load when the view is built, with the same online-or-cache choice as
        // setUserVisibleHint.
        if (groupId != null && !groupId.isEmpty() && !groupId.equals("null") && userID != null && !userID.isEmpty() && !userID.equals("null")) {
            if (getActivity() != null) {
                if (Util.isOnline(getActivity())) {
                    getGroupMemberList(userID, groupId);
                } else {
                    groupMemberOperationList = new SharedPreferenceUtils(getActivity()).getGroupMemberOperationList(groupId);
                    if (groupMemberOperationList != null && groupMemberOperationList.size() > 0) {
                        setGroupMemberOperationAdapter(groupMemberOperationList);
                    }
                }
            }
        }

        return view;
    }

    private void uiClickListner() {
        toggleSoundGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // switchChecked keeps the state the user asked for before the button is reset.
                // Example: the button is off and the user taps it, so isChecked() is true and
                // switchChecked is true; the button goes back to off, and only OK in the dialog
                // turns it on and sends "1".
                ToggleButton btn = (ToggleButton) v;
                boolean switchChecked = btn.isChecked();
                // Revert the toggle until the user confirms the change
                if (btn.isChecked()) {
                    btn.setChecked(false);
                } else {
                    btn.setChecked(true);
                }
                // The dialog gets the button itself so it can apply the requested state after
                // confirmation; Cancel leaves the reverted, previous state.
                openAlert(userID, groupId, switchChecked, btn);
            }
        });
        edt_general_msg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Sends on the keyboard's Done action, or on a key event whose code is
                // KEYCODE_UNKNOWN.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    // Empty text is never sent, so the stored message cannot be cleared from this
                    // field.
                    if (!edt_general_msg.getText().toString().isEmpty()) {
                        // Only groupId is checked here; userID is sent as it stands.
                        if (groupId != null && !groupId.isEmpty() && !groupId.equals("null")) {
                            if (getActivity() != null) {
                                if (Util.isOnline(getActivity())) {
                                    updateGroupDetail(userID, groupId, edt_general_msg.getText().toString(), "msg");
                                } else {
                                    Toast.makeText(getActivity(), R.string.interneet_msg, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
                // Returning false lets the editor's default handling of the action still run.
                return false;
            }
        });
        // The exit row is made visible only for non-owners in initViews, so this click normally
        // comes from a member who is not the owner.
        rl_exitGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupId != null && !groupId.isEmpty() && !groupId.equals("null") && userID != null && !userID.isEmpty() && !userID.equals("null")) {
                    openAlertExitGroup(groupId, userID, getString(R.string.alert_exit_from_group));
                }
            }
        });
    }

    private void findViews(View view) {
        txt_group_name = (TextView) view.findViewById(R.id.txt_group_name);
        member_operation_list = (RecyclerView) view.findViewById(R.id.member_operation_list);
        ly_member_opration = (LinearLayout) view.findViewById(R.id.ly_member_opration);
        edt_general_msg = (EditText) view.findViewById(R.id.edt_general_msg);
        rl_sound = (RelativeLayout) view.findViewById(R.id.rl_sound);
        toggleSoundGroup = (ToggleButton) view.findViewById(R.id.toggleSoundGroup);
        rl_exitGroup = (RelativeLayout) view.findViewById(R.id.rl_exitGroup);
    }

    /**
     * userID falls back to "0" when nothing is stored, and "0" passes the non-empty and not-"null"
     * guards. Without arguments, groupId stays "" and the exit row keeps its visibility from the
     * layout.
     */
    private void initViews() {
        userID = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("userID", "0");

        if (getArguments() != null) {
            String Group_Name = getArguments().getString("Group_Name");
            groupId = getArguments().getString("groupId");
            // A missing "isOwner" argument counts as not owner, which shows the exit row.
            isOwner = getArguments().getBoolean("isOwner", false);
            txt_group_name.setText(Group_Name);
            if (!isOwner) {
                rl_exitGroup.setVisibility(View.VISIBLE);
            } else {
                rl_exitGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Confirms a change to the group sound; the groupId parameter hides the field of the same
     * name, and the local dialog hides the progress field.
     */
    private void openAlert(final String userId, final String groupId, final boolean switchChecked, final ToggleButton btn) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);

        TextView txt_msg = (TextView) dialog.findViewById(R.id.txt_msg);
        // The text follows the requested state: switching on asks to play the siren, switching off
        // asks to stop it.
        if (switchChecked) {
            txt_msg.setText(R.string.msg_play_siren);
        } else {
            txt_msg.setText(R.string.msg_stop_siren);
        }
        TextView txt_ok = (TextView) dialog.findViewById(R.id.txt_ok);
        TextView txt_cancel = (TextView) dialog.findViewById(R.id.txt_cancel);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // Maps the confirmed state to the form value: on becomes "1", off becomes "0". The
                // button is set before the request, so it shows the new state even if the request
                // later fails.
                String value = "";
                if (switchChecked) {
                    btn.setChecked(true);
                    value = "1";
                } else {
                    btn.setChecked(false);
                    value = "0";
                }
                // Offline, the button still keeps its new state, but only a toast is shown and
                // nothing is sent.
                if (groupId != null && !groupId.isEmpty() && !groupId.equals("null")) {
                    if (getActivity() != null) {
                        if (Util.isOnline(getActivity())) {
                            updateGroupDetail(userId, groupId, value, "sound");
                        } else {
                            Toast.makeText(getActivity(), R.string.interneet_msg, Toast.LENGTH_LONG).show();
                        }

                    }
                }
            }
        });
        // Cancel only closes the dialog, so the button keeps the state restored in the click
        // handler.
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same confirmation layout as openAlert, but the message comes from the caller and OK leads to
     * the exit request.
     */
    private void openAlertExitGroup(final String groupId, final String userID, String message) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);

        TextView txt_msg = (TextView) dialog.findViewById(R.id.txt_msg);
        txt_msg.setText(message);
        TextView txt_ok = (TextView) dialog.findViewById(R.id.txt_ok);
        TextView txt_cancel = (TextView) dialog.findViewById(R.id.txt_cancel);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The ids are checked again because they are captured as parameters, not read from
                // the fields.
                if (groupId != null && !groupId.isEmpty() && !groupId.equals("null") && userID != null && !userID.isEmpty() && !userID.equals("null")) {
                    if (getActivity() != null) {
                        if (Util.isOnline(getActivity())) {
                            exitFromGroupRequest(groupId, userID);
                        } else {
                            Toast.makeText(getActivity(), R.string.interneet_msg, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Posts the exit request while a spinner blocks touches outside it; the spinner is stored in
     * the field so both callbacks can close it.
     */
    private void exitFromGroupRequest(final String groupId, final String userId) {
        if (getActivity() == null)
            return;
        dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // The server expects the form fields "groupId" and "userId".
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("groupId", groupId)
                .addFormDataPart("userId", userId)
                .build();
        // A new client for each request: connect and write time out after 10*60 = 600 seconds, and
        // read after 15 minutes.
        final OkHttpClient httpClient = new OkHttpClient().newBuilder().connectTimeout(10 * 60, TimeUnit.SECONDS).readTimeout(15, TimeUnit.MINUTES).writeTimeout(10 * 60, TimeUnit.SECONDS).build();
        final Request request = new Request.Builder()
                .url(Config.EXIT_FROM_GROUP)
                .post(requestBody)
                .build();
        Call call = httpClient.newCall(request);
        // enqueue returns at once; OkHttp runs both callbacks on its own background thread.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                String message = e.getMessage();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is parsed only while the fragment is attached and the device reports
                // being online; otherwise the body is closed unread and a toast is posted.
                if (getActivity() != null && Util.isOnline(getActivity())) {
                    // string() reads the whole body, and can be called only once per response.
                    String str = response.body().string();

                    try {
                        JSONObject object = new JSONObject(str);
                        // getString throws JSONException when "Success" is missing, which is
                        // handled by the catch below.
                        String success = object.getString("Success");

                        // Only the text "1" counts as success; any other value just closes the
                        // spinner, with no message.
                        if (success.equals("1")) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            if (getActivity() != null) {
                                // On success the user goes back to HomeActivity with tab index 3,
                                // CLEAR_TOP removes the activities above it, and the host activity
                                // is finished.
                                Intent intent = new Intent(getActivity(), HomeActivity.class);
                                intent.putExtra("Tab", 3);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                getActivity().startActivity(intent);
                                getActivity().finish();
                            }

                        } else {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                        }
                    } catch (JSONException e) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        e.printStackTrace();
                    }
                } else {
                    response.close();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // This callback runs off the main thread; toasts must be shown on it
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, R.string.interneet_msg, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }

            }


        });
    }

    /**
     * Loads the members with Retrofit; on Android, Retrofit calls its callbacks on the main
     * thread, so views can be updated here directly.
     */
    private void getGroupMemberList(String userId, final String groupId) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // The third argument, "group_member_detail", is passed to the API as it stands.
        retrofit2.Call<MemberListResponse> call = apiService.getMemberList(userId, groupId, "group_member_detail");
        call.enqueue(new retrofit2.Callback<MemberListResponse>() {
            @Override
            public void onResponse(retrofit2.Call<MemberListResponse> call, retrofit2.Response<MemberListResponse> response) {
                // A null body, as with an error status, changes nothing on screen.
                if (response.body() != null) {
                    // Replaces the shared list with the server's list, even when that list is
                    // empty or null.
                    groupMemberOperationList = response.body().getMemberlist();
                    if (groupMemberOperationList != null && groupMemberOperationList.size() > 0) {

                        // The sound row is shown only when the status is present and not empty.
                        // setChecked does not trigger the click listener, so no confirmation
                        // dialog opens here.
                        if (response.body().getGroupSoundStatus() != null && !response.body().getGroupSoundStatus().toString().isEmpty()) {
                            rl_sound.setVisibility(View.VISIBLE);
                            // Only the text "1" turns the toggle on; any other value turns it off.
                            if(response.body().getGroupSoundStatus().toString().equals("1")){
                                toggleSoundGroup.setChecked(true);
                            } else {
                                toggleSoundGroup.setChecked(false);
                            }
                        }
                        // The cache is written only for a non-empty list, so an empty reply never
                        // overwrites older cached members.
                        if (getActivity() != null) {
                            setGroupMemberOperationAdapter(groupMemberOperationList);
                            SharedPreferenceUtils sharedPreferenceUtils = new SharedPreferenceUtils(getActivity());
                            sharedPreferenceUtils.saveGroupMemberOperation(groupMemberOperationList, groupId);
                        }
                    } else
                        rl_sound.setVisibility(View.GONE);

                    // The general alert text is filled even when the member list is empty, but an
                    // empty message leaves the field's current text.
                    if (response.body().getGroupGeneralAlert() != null && !response.body().getGroupGeneralAlert().isEmpty()) {
                        edt_general_msg.setText(response.body().getGroupGeneralAlert());
                    }
                }
            }

            // The failure is logged without its cause, then the cache is tried.
            @Override
            public void onFailure(retrofit2.Call<MemberListResponse> call, Throwable t) {
                Log.e("onFailure", "groupMemberOperation");
                // Fall back to the cached member list
                if (getActivity() != null) {
                    // The cache key is the groupId captured by this call, not the field.
                    SharedPreferenceUtils sharedPreferenceUtils = new SharedPreferenceUtils(getActivity());
                    groupMemberOperationList = sharedPreferenceUtils.getGroupMemberOperationList(groupId);
                    if (groupMemberOperationList != null && groupMemberOperationList.size() > 0) {
                        setGroupMemberOperationAdapter(groupMemberOperationList);
                    }
                }
            }
        });
    }

    /**
     * Creates a new adapter, layout manager and animator on every call, replacing any earlier
     * ones. An empty or null list changes nothing, so the section keeps its last visibility.
     */
    private void setGroupMemberOperationAdapter(List<Member> groupMemberOperationList) {
        if (groupMemberOperationList != null && groupMemberOperationList.size() > 0) {
            ly_member_opration.setVisibility(View.VISIBLE);
            mAdapter = new GroupMemberOperationListAdapter(getActivity(), groupMemberOperationList);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            member_operation_list.setLayoutManager(mLayoutManager);
            member_operation_list.setItemAnimator(new DefaultItemAnimator());
            member_operation_list.setAdapter(mAdapter);

            // A member's sound switch sends "1" when selected and "0" otherwise; mId names the
            // member to update.
            mAdapter.setListener(new GroupMemberOperationListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, String mId, Boolean isSelected) {
                    String soundStatus = "0";
                    if (isSelected) {
                        soundStatus = "1";
                    }

                    if (getActivity() != null) {
                        if (Util.isOnline(getActivity())) {
                            updateGroupMemberDetailRequest(mId, soundStatus, "sound");
                        } else {
                            Toast.makeText(getActivity(), R.string.interneet_msg, Toast.LENGTH_LONG).show();
                        }
                    }

                }
            });


            // Same as the sound listener, but sends the value as the member's alert status.
            mAdapter.setListenerAlert(new GroupMemberOperationListAdapter.OnItemClickListenerAlert() {
                @Override
                public void onAlertItemClick(View view, int position, String mId, Boolean isSelected) {
                    String alertStatus = "0";
                    if (isSelected) {
                        alertStatus = "1";
                    }
                    if (getActivity() != null) {
                        if (Util.isOnline(getActivity())) {
                            updateGroupMemberDetailRequest(mId, alertStatus, "alert");
                        } else {
                            Toast.makeText(getActivity(), R.string.interneet_msg, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Updates one member's sound or alert flag for the group in the groupId field.
     */
    private void updateGroupMemberDetailRequest(String mId, String status, String SoundOrAlert) {
        // Default body with just the two ids; it is replaced below for "sound" or "alert", so any
        // other type sends no status.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("groupId", groupId)
                .addFormDataPart("memberId", mId)
                .build();
        // The status goes in "soundStatus" or "alertStatus" depending on the type; both types
        // share the same endpoint.
        if (SoundOrAlert.equals("sound")) {
            requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("groupId", groupId)
                    .addFormDataPart("memberId", mId)
                    .addFormDataPart("soundStatus", status)
                    .build();
        }
        if (SoundOrAlert.equals("alert")) {
            requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("groupId", groupId)
                    .addFormDataPart("memberId", mId)
                    .addFormDataPart("alertStatus", status)
                    .build();
        }
        // Same timeouts as the exit request: 600 seconds to connect and write, 15 minutes to read.
        final OkHttpClient httpClient = new OkHttpClient().newBuilder().connectTimeout(10 * 60, TimeUnit.SECONDS).readTimeout(15, TimeUnit.MINUTES).writeTimeout(10 * 60, TimeUnit.SECONDS).build();
        final Request request = new Request.Builder()
                .url("https://api.example/myapi/v2/UpdateGroupMemberDetail?")
                .post(requestBody)
                .build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String message = e.getMessage();
                // Nothing was saved: the user is told, off the main thread.
                ToastUtils.showToast(getActivity(), R.string.interneet_msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Here the body is read without checking whether the fragment is still attached.
                String str = response.body().string();
                try {
                    JSONObject object = new JSONObject(str);
                    // "Success" is read as an int here, while the exit request compares it as a
                    // string.
                    int success = object.getInt("Success");


                    // The outcome is only logged; the member switch keeps whatever state the user
                    // gave it either way.
                    if (success == 1) {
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

    /**
     * Updates a group-level setting. The third parameter carries either "1"/"0" for "sound" or the
     * message text for "msg".
     */
    private void updateGroupDetail(String userId, String groupId, String soundStatusValue, String SoundOrGeneralMsg) {
        // Default body with only the user and group ids, replaced below for the two known types.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("user_id", userId)
                .addFormDataPart("group_id", groupId)
                .build();
        // The sound value goes in "sound_status"; for example, confirming the toggle on sends "1".
        if (SoundOrGeneralMsg.equals("sound")) {
            requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", userId)
                    .addFormDataPart("group_id", groupId)
                    .addFormDataPart("sound_status", soundStatusValue)
                    .build();
        }
        // The message text goes in "general_alert".
        if (SoundOrGeneralMsg.equals("msg")) {
            requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", userId)
                    .addFormDataPart("group_id", groupId)
                    .addFormDataPart("general_alert", soundStatusValue)
                    .build();
        }
        // Same client settings as the other requests: 600 seconds to connect and write, 15 minutes
        // to read.
        final OkHttpClient httpClient = new OkHttpClient().newBuilder().connectTimeout(10 * 60, TimeUnit.SECONDS).readTimeout(15, TimeUnit.MINUTES).writeTimeout(10 * 60, TimeUnit.SECONDS).build();
        final Request request = new Request.Builder()
                .url("https://api.example/myapi/v2/updateGroupDetail?")
                .post(requestBody)
                .build();
        Call call = httpClient.newCall(request);
        // Callbacks run on OkHttp's background thread; a failure shows the network toast through
        // ToastUtils.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String message = e.getMessage();
                // Nothing was saved: the user is told, off the main thread.
                ToastUtils.showToast(getActivity(), R.string.interneet_msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The whole body is read once and then parsed as JSON.
                String str = response.body().string();
                try {
                    JSONObject object = new JSONObject(str);
                    int success = object.getInt("Success");


                    // Success and failure are only logged; the toggle or text already on screen is
                    // not changed back.
                    if (success == 1) {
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
