/*
 * Shows the signed-in user's rescue groups as editable rows, lets the user create, rename, open or
 * invite to a group, and starts a group alert carrying the current location. onCreateView loads
 * the list from the server through getGroupList, or from SharedPreferenceUtils when offline, and
 * setGroupList turns each Group into a row through addDynamicView. Each row's button label is also
 * its state: its text picks which action a click runs, and addGroup and the text watcher change
 * that text. An alert goes through openAlert and sendLoyalSMS, which choose a location provider
 * and may route through the system location settings and back into onActivityResult(int) before
 * GroupAlertActivity starts.
 */
package ixrotix.sos.Fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ixrotix.sos.Activity.GroupAlertActivity;
import ixrotix.sos.Activity.GroupDetailActivity;
import ixrotix.sos.Const.Config;
import ixrotix.sos.Gps.AppLocationService;
import ixrotix.sos.Model.Group;
import ixrotix.sos.Model.GroupListResponse;
import ixrotix.sos.Model.Member;
import ixrotix.sos.R;
import ixrotix.sos.SharedPreferenceUtils;
import ixrotix.sos.rest.ApiClient;
import ixrotix.sos.rest.ApiInterface;
import ixrotix.sos.util.ApplicationUtils;
import ixrotix.sos.util.ToastUtils;
import ixrotix.sos.util.Util;

/**
 * Fragment behind the groups screen; rows are added to ly_main by addDynamicView, and the alert
 * flow keeps its state in the fields below.
 */
public class GroupsFragment extends Fragment {

    /**
     * Holds the last list that was loaded, whether from the server or from the stored copy; it is
     * reassigned on each load.
     */
    private List<Group> groupList;
    private List<Member> groupMemberOperationList;
    /**
     * Read once in initViews; because the fallback is "0", an unset preference still passes the
     * non-empty, non-"null" checks used before requests.
     */
    private String userID;
    /**
     * Shared by addGroup and getGroupList; each call replaces the reference, so a callback
     * dismisses whichever dialog was created last.
     */
    ProgressDialog dialog;
    LinearLayout ly_main;
    FrameLayout frame_create_rescue_group;

    /**
     * Copied by openAlert so the alert can still be sent from onActivityResult(int), after the
     * user returns from the location settings screen, when the row's values are out of reach.
     */
    String mGroupId, mGroupName;
    /**
     * Created in findViews; every location read in the alert flow goes through this service.
     */
    AppLocationService appLocationService;
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    Location nwLocation;
    /**
     * Start at 0.0 and keep the last coordinates read, so a message built without a fresh fix
     * reuses earlier values, or 0.0,0.0 if none was ever read.
     */
    double latitude = 0.0,longitude= 0.0;
    /**
     * Set to true just before the settings screen opens and back to false in
     * onActivityResult(int).
     */
    boolean isStopFromApp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findViews must run before initViews and before any row is built, because addDynamicView
        // adds into ly_main and the alert flow needs appLocationService.
        View view = inflater.inflate(R.layout.fragment_groups, container, false);
        findViews(view);
        initViews();
        // Loads groups only with a usable user ID and an attached activity; online it asks the
        // server, offline it shows the stored list if it has any entries.
        if (userID != null && !userID.isEmpty() && !userID.equals("null") && getActivity() != null) {
            if (Util.isOnline(getActivity())) {
                getGroupList(userID);
            } else {
                groupList = new SharedPreferenceUtils(getActivity()).getGroupList();
                if (groupList != null && groupList.size() > 0)
                    setGroupList(groupList);
            }
        }
        // Registered whether or not a list loaded, so a new group can still be created on an empty
        // or offline screen.
        uiClickListner();
        return view;
    }

    private void initViews() {
        // Falls back to "0" when no user ID is stored; see the userID field for how that value
        // passes the later checks.
        userID = SharedPreferenceUtils.getInstance(getContext()).getStringValue("userID", "0");
    }

    private void uiClickListner() {
        // Each tap appends one more blank row whose button reads Save; no limit is placed on how
        // many blank rows can be added.
        frame_create_rescue_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDynamicView("", "", true);
            }
        });
    }

    /*This method create a dynamic view as per list*/
    private void addDynamicView(String id, String group_Name, Boolean isOwnerOfGroup) {
        // Stops if the fragment has detached, since every view below is built from the activity's
        // context and resources.
        if (getActivity() == null) return;

        // Row container: name box centred across the full width, a round action button aligned to
        // the end and the group icon aligned to the start, added in that order so the icon is
        // drawn last.
        final RelativeLayout rly = new RelativeLayout(getActivity());

        final FrameLayout frmCreateGroup = new FrameLayout(getActivity());
        frmCreateGroup.setBackground(getActivity().getResources().getDrawable(R.drawable.black_round_box));
        RelativeLayout.LayoutParams frmCreateGroupLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getActivity().getResources().getDimension(R.dimen.a50));
        frmCreateGroupLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        frmCreateGroup.setLayoutParams(frmCreateGroupLayout);

        final EditText edt_create_group = new EditText(getActivity());
        FrameLayout.LayoutParams edt_create_group_layout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        edt_create_group.setTextColor(Color.WHITE);
        edt_create_group.setTypeface(Typeface.DEFAULT_BOLD);
        edt_create_group.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edt_create_group.setSingleLine(true);
        // A known group shows its name as text; a new row shows the create-group hint instead.
        if (group_Name != null && !group_Name.isEmpty() && !group_Name.equals("")) {
            edt_create_group.setText(group_Name);
        } else {
            edt_create_group.setHint(getActivity().getResources().getString(R.string.create_a_group));
        }
        edt_create_group.setHintTextColor(getActivity().getResources().getColor(R.color.dark_gray));
        edt_create_group.setTextSize(16);
        edt_create_group.setBackgroundColor(Color.TRANSPARENT);
        edt_create_group.setLayoutParams(edt_create_group_layout);
        frmCreateGroup.addView(edt_create_group);

        final ImageView icon_group_lay = new ImageView(getActivity());
        RelativeLayout.LayoutParams icon_group_layout = new RelativeLayout.LayoutParams((int) getActivity().getResources().getDimension(R.dimen.a90), (int) getActivity().getResources().getDimension(R.dimen.a90));
        // This right margin is applied to the params of the centred name frame, not to the icon.
        frmCreateGroupLayout.setMargins(0, 0, (int) getActivity().getResources().getDimension(R.dimen.a20), 0);
        icon_group_layout.addRule(RelativeLayout.ALIGN_PARENT_START);
        icon_group_lay.setLayoutParams(icon_group_layout);
        icon_group_lay.setImageDrawable(getResources().getDrawable(R.drawable.group_icon));

        final FrameLayout frmAddContact = new FrameLayout(getActivity());
        frmAddContact.setBackground(getActivity().getResources().getDrawable(R.drawable.round_bg));
        final RelativeLayout.LayoutParams rlyAdd = new RelativeLayout.LayoutParams((int) getActivity().getResources().getDimension(R.dimen.a80), (int) getActivity().getResources().getDimension(R.dimen.a80));
        rlyAdd.addRule(RelativeLayout.ALIGN_PARENT_END);
        frmAddContact.setLayoutParams(rlyAdd);

        final TextView txtAddContact = new TextView(getActivity());
        FrameLayout.LayoutParams txtAddContact_Layout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The label chosen here decides the first click action: owner of a named group gets
        // Invite, owner with an empty name (a new row) gets Save, any non-owner gets Group details
        // with the name box disabled. Example: a Group with a null name and owner true becomes an
        // empty row labelled Save.
        if (isOwnerOfGroup) {
            edt_create_group.setEnabled(true);

            if (group_Name != null && !group_Name.isEmpty() && !group_Name.equals("")) {
                txtAddContact.setText(getString(R.string.btn_invite));
            } else {
                txtAddContact.setText(getString(R.string.btn_save));
            }
        } else {
            edt_create_group.setEnabled(false);
            txtAddContact.setText(getString(R.string.group_details));
        }
        txtAddContact.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
        txtAddContact.setTypeface(Typeface.DEFAULT_BOLD);
        txtAddContact.setTextSize(12);
        txtAddContact.setGravity(Gravity.CENTER);
        txtAddContact.setLayoutParams(txtAddContact_Layout);
        frmAddContact.addView(txtAddContact);

        // Only the row container is sized for ly_main; its children keep the RelativeLayout params
        // set above.
        rly.addView(frmCreateGroup);
        rly.addView(frmAddContact);
        rly.addView(icon_group_lay);

        ly_main.addView(rly, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Added after the initial setText, so filling in an existing name does not trip the
        // watcher; later edits switch Invite or Group details to Update, while Save is left as is
        // so an unsaved row still runs the add path.
        edt_create_group.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!txtAddContact.getText().toString().equals(getString(R.string.btn_save))) {
                    txtAddContact.setText(getString(R.string.btn_update));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        frmAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text is compared against string resources, so each branch is chosen by
                // what the button currently shows. The tag holds the group ID written by a
                // successful addGroup, and when present it takes priority over the row's original
                // id.
                String btn_action = txtAddContact.getText().toString();
                String GroupId = "";
                String edt_GrpName = "";
                if (txtAddContact.getTag() != null) {
                    GroupId = txtAddContact.getTag().toString();
                }
                // Save: needs a non-empty name, a usable user ID and a network connection. The row
                // id is passed, so a blank row (id "") sends action add, while a named-less
                // existing group sends update.
                if (btn_action.equals(getString(R.string.btn_save))) {
                    edt_GrpName = edt_create_group.getText().toString();
                    if (edt_GrpName != null && !edt_GrpName.isEmpty() && !edt_GrpName.equals("")) {
                        if (userID != null && !userID.isEmpty() && !userID.equals("null")) {
                            if (Util.isOnline(getActivity())) {
                                addGroup(edt_GrpName, userID, id, txtAddContact);
                            } else {
                                Toast.makeText(getActivity(), R.string.interneet_msg, Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.enter_group_name, Toast.LENGTH_SHORT).show();
                    }
                } else if (btn_action.equals(getString(R.string.btn_update))) {
                    // Update: sends the new name under the tag's ID if one exists, otherwise under
                    // the row's id; with an empty name, or no ID from either source, nothing
                    // happens and no message is shown.
                    edt_GrpName = edt_create_group.getText().toString();
                    if (Util.isOnline(getActivity())) {
                        if (edt_GrpName != null && !edt_GrpName.isEmpty() && !edt_GrpName.equals("")) {
                            if (GroupId != null && !GroupId.isEmpty() && !GroupId.equals("null")) {
                                addGroup(edt_GrpName, userID, GroupId, txtAddContact);
                            } else {
                                if (id != null && !id.isEmpty() && !id.equals("null")) {
                                    addGroup(edt_GrpName, userID, id, txtAddContact);
                                }
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.interneet_msg, Toast.LENGTH_LONG).show();
                    }
                } else if (btn_action.equals(getString(R.string.btn_invite))) {
                    // Invite: opens the detail screen as owner with the current text, using the
                    // tag's ID before the row id; no Tab extra is set here, unlike the other
                    // detail launches.
                    edt_GrpName = edt_create_group.getText().toString();

                    if (edt_GrpName != null && !edt_GrpName.isEmpty() && !edt_GrpName.equals("")) {
                        Intent intentGroupDetail = new Intent(getActivity(), GroupDetailActivity.class);
                        intentGroupDetail.putExtra("Group_Name", edt_GrpName);
                        intentGroupDetail.putExtra("isOwner", true);
                        if (GroupId != null && !GroupId.isEmpty() && !GroupId.equals("null")) {
                            intentGroupDetail.putExtra("groupId", GroupId);
                        } else {
                            if (id != null && !id.isEmpty() && !id.equals("null")) {
                                intentGroupDetail.putExtra("groupId", id);
                            }
                        }
                        startActivity(intentGroupDetail);
                    }
                } else if (btn_action.equals(getString(R.string.group_details))) {
                    // Group details: for non-owners, passes the row's original name and id and
                    // asks for tab 1.
                    Intent intentGroupDetail = new Intent(getActivity(), GroupDetailActivity.class);
                    intentGroupDetail.putExtra("Group_Name", group_Name);
                    intentGroupDetail.putExtra("groupId", id);
                    intentGroupDetail.putExtra("Tab", 1);
                    intentGroupDetail.putExtra("isOwner", false);
                    startActivity(intentGroupDetail);
                }
            }
        });

        // group click redirect group detail
        frmCreateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only owners open the detail screen by tapping the name; non-owner rows ignore
                // this click.
                if (isOwnerOfGroup) {
                    String GroupId = "";
                    String edt_GrpName = "";
                    // The edited name is read only when a tag exists, meaning the row was saved in
                    // this session; otherwise the row's original id and name are used. A blank row
                    // that was never saved opens nothing.
                    if (txtAddContact.getTag() != null) {
                        GroupId = txtAddContact.getTag().toString();
                        edt_GrpName = edt_create_group.getText().toString();
                    }
                    if (GroupId != null && !GroupId.isEmpty() && !GroupId.equals("null") &&
                            edt_GrpName != null && !edt_GrpName.isEmpty() && !edt_GrpName.equals("null")) {
                        Intent intentGroupDetail = new Intent(getActivity(), GroupDetailActivity.class);
                        intentGroupDetail.putExtra("Group_Name", edt_GrpName);
                        intentGroupDetail.putExtra("groupId", GroupId);
                        intentGroupDetail.putExtra("Tab", 1);
                        intentGroupDetail.putExtra("isOwner", true);
                        startActivity(intentGroupDetail);
                    } else {
                        if (id != null && !id.isEmpty() && !id.equals("null") &&
                                group_Name != null && !group_Name.isEmpty() && !group_Name.equals("null")) {
                            Intent intentGroupDetail = new Intent(getActivity(), GroupDetailActivity.class);
                            intentGroupDetail.putExtra("Group_Name", group_Name);
                            intentGroupDetail.putExtra("groupId", id);
                            intentGroupDetail.putExtra("Tab", 1);
                            intentGroupDetail.putExtra("isOwner", true);
                            startActivity(intentGroupDetail);
                        }
                    }
                }
            }
        });

        icon_group_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String GroupId = "";
                String edt_GrpName = "";
                // Same source rule as the name click: the tag's ID with the current text, else the
                // row's original id and name; a blank, unsaved row sends no alert.
                if (txtAddContact.getTag() != null) {
                    GroupId = txtAddContact.getTag().toString();
                    edt_GrpName = edt_create_group.getText().toString();
                }
                if (GroupId != null && !GroupId.isEmpty() && !GroupId.equals("null") &&
                        edt_GrpName != null && !edt_GrpName.isEmpty() && !edt_GrpName.equals("null")) {
                    // send alert using GroupId
                    openAlert(GroupId, edt_GrpName);

                } else {
                    if (id != null && !id.isEmpty() && !id.equals("null") &&
                            group_Name != null && !group_Name.isEmpty() && !group_Name.equals("null")) {
                        openAlert(id,group_Name);
                    }
                }
            }
        });

    }

    //Find views By Id
    private void findViews(View view) {
        ly_main = (LinearLayout) view.findViewById(R.id.ly_main);
        frame_create_rescue_group = (FrameLayout) view.findViewById(R.id.frame_create_rescue_group);
        // The location service is built here with the views, once per view creation.
        appLocationService = new AppLocationService(getActivity());
    }


    /*This method add and update group method*/
    private void addGroup(String edt_GrpName,
                          String userID, String groupId, final TextView txtAddContact) {
        // Returns before showing a dialog if the fragment has detached.
        if (getActivity() == null) return;
        dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Multipart form fields name, sos_userID, action, optional groupID, versionCode and
        // os_type; a usable groupId switches action from add to update and adds groupID.
        MultipartBody.Builder formBuilder = new MultipartBody.Builder();
        formBuilder.setType(MultipartBody.FORM);
        formBuilder.addFormDataPart("name", edt_GrpName);
        formBuilder.addFormDataPart("sos_userID", userID);
        if (groupId != null && !groupId.isEmpty() && !groupId.equals("null")) {
            formBuilder.addFormDataPart("action", "update");
            Log.e("action", "update");
            formBuilder.addFormDataPart("groupID", groupId);
        } else {
            formBuilder.addFormDataPart("action", "add");
            Log.e("action", "add");
        }
        // The version code is sent as a string built by concatenating it onto an empty string.
        formBuilder.addFormDataPart("versionCode", "" + ApplicationUtils.getVersionCode(getActivity()));
        formBuilder.addFormDataPart("os_type", "android");

        // A new client is built for each request with long connect and write timeouts and a read
        // timeout of fifteen minutes, so the spinner can stay up for a long time on a stalled
        // connection.
        OkHttpClient Httpclient = new OkHttpClient().newBuilder().connectTimeout(600, TimeUnit.SECONDS).readTimeout(15, TimeUnit.MINUTES).writeTimeout(600, TimeUnit.SECONDS).build();

        Request request = new Request.Builder()
                .url(Config.ADD_UPDATE_GROUP)
                .post(formBuilder.build())
                .build();


        // enqueue runs the request on OkHttp's background threads, so both callbacks below run off
        // the main thread; onFailure only logs and dismisses the dialog, with no message shown.
        Httpclient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("failure Response", "" + e.getMessage());
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read only while an activity is attached and the device still reports
                // a connection; otherwise the response is closed unread.
                if (getActivity() != null && Util.isOnline(getActivity())) {
                    String res = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        // Success is compared with the string "1"; a missing Success or groupID
                        // key throws JSONException and lands in the catch, which only dismisses
                        // the dialog.
                        if (jsonObject.getString("Success").equals("1")) {

                            final String groupID = jsonObject.getString("groupID");
                            // Stores the returned ID under the shared key "groupID", so each save
                            // or update overwrites the value left by the one before it.
                            SharedPreferenceUtils.getInstance(getActivity()).setValue("groupID", groupID);
                            // The tag and label are set on the main thread; tagging with the
                            // server ID makes later clicks on this row use it, and the Invite
                            // label makes the next button click open the detail screen.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    txtAddContact.setTag(groupID);
                                    txtAddContact.setText(getString(R.string.btn_invite));
                                }
                            });

                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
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
                    // This callback runs off the main thread, where toasts can't be shown.
                    ToastUtils.showToast(getActivity(), R.string.interneet_msg);
                }
            }
        });
    }

    /**
     * Loads the user's groups with Retrofit; the dialog cannot be cancelled, so the screen stays
     * blocked until a callback dismisses it.
     */
    private void getGroupList(String userID) {
        dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        retrofit2.Call<GroupListResponse> call = apiService.getGroupList(userID);
        call.enqueue(new retrofit2.Callback<GroupListResponse>() {
            @Override
            public void onResponse(retrofit2.Call<GroupListResponse> call, retrofit2.Response<GroupListResponse> response) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A null body, such as from an error status, leaves both the screen and the stored
                // list as they were.
                if (response.body() != null) {
                    // The stored list key is removed before the new list is read; the new list is
                    // saved only when it has entries, so an empty reply leaves nothing stored
                    // under that key.
                    ClearList();
                    groupList = response.body().getGroupList();
                    if (groupList != null && groupList.size() > 0) {
                        setGroupList(groupList);
                        // Rows are added before the copy is saved, so the screen updates even if
                        // saving fails.
                        new SharedPreferenceUtils(getActivity()).saveGroup(groupList);
                    }
                }
            }


            @Override
            public void onFailure(retrofit2.Call<GroupListResponse> call, Throwable t) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.e("onFailure", "getgroups:");
                // On a network failure the stored copy is shown instead, if it has entries.
                SharedPreferenceUtils sharedPreferenceUtils = new SharedPreferenceUtils(getActivity());
                groupList = sharedPreferenceUtils.getGroupList();
                if (groupList != null && groupList.size() > 0)
                    setGroupList(groupList);
            }
        });
    }

    /**
     * Builds one row per group in list order, appending to whatever rows ly_main already holds.
     */
    private void setGroupList(List<Group> groupList) {
        for (int i = 0; i < groupList.size(); i++) {
            String group_Name = "";
            String group_ID = "";
            Boolean isOwnerOfGroup = false;
            // Null fields become "" for id and name and false for ownership, so a group with no id
            // is shown but its row can only run the add or alert-less paths.
            if (groupList.get(i).getId() != null) {
                group_ID = groupList.get(i).getId();
            }
            if (groupList.get(i).getName() != null) {
                group_Name = groupList.get(i).getName();
            }
            if (groupList.get(i).getOwnerOfGroup() != null) {
                isOwnerOfGroup = groupList.get(i).getOwnerOfGroup();
            }
            addDynamicView(group_ID, group_Name, isOwnerOfGroup);
        }
    }


    /**
     * Keeps the group for the settings round trip before starting the location flow.
     */
    private void openAlert(String groupId, String groupName ) {
        mGroupId = groupId;
        mGroupName = groupName;
        sendLoyalSMS(groupId,groupName);
    }

    public void sendLoyalSMS(String groupId,String groupName) {

        // Provider states are read fresh each time, so enabling one between taps changes which
        // branch runs.
        LocationManager mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // With both providers off, the settings prompt opens. When the network provider is on and
        // has a fix it is used, even if GPS is also on; without one, GPS is tried.
        if (!isGPSEnabled && !isNetworkEnabled) {
            showSettingsAlert("NETWORK ");
        } else  if (isNetworkEnabled && (nwLocation = appLocationService.getLocation(LocationManager.NETWORK_PROVIDER)) != null) {
            if (nwLocation != null) {
                Log.e("PROVIDER", "NETWORK_PROVIDER");
                // The fix was read in the condition above; the task only copies it into the shared
                // fields off the main thread and then builds the message on the main thread.
                new AsyncTask<Void, Void, Void>() {
                    ProgressDialog progressDialog;
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage("getting Address..");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        // Writes the shared fields, so the most recent alert's coordinates are
                        // what a later fallback message reuses.
                        latitude = nwLocation.getLatitude();
                        longitude = nwLocation.getLongitude();

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        progressDialog.dismiss();
                        // Message is the SOS line, the group name and a maps link with the
                        // coordinates; for example latitude 12.5 and longitude 77.25 give
                        // q=12.5,77.25 followed by &iwloc=A. It is passed as SmsMsg with GroupId
                        // and GroupName.
                        String msageBody = "SOS! I Need Emergency Help" + "\n" + "Group Name : " + groupName +
                                "\n" + "My Location is : http://maps.google.com/maps?q=" + latitude + "," + longitude + "&iwloc=A";
                        Intent intent = new Intent(getContext(), GroupAlertActivity.class);
                        intent.putExtra("GroupId",groupId);
                        intent.putExtra("GroupName",groupName);
                        intent.putExtra("SmsMsg",msageBody);
                        startActivity(intent);

                    }
                }.execute();
            }
        }  else if (isGPSEnabled) {
            // GPS path: tries once on the main thread, then polls in the background; the dialog
            // cannot be cancelled while it waits.
            new AsyncTask<Void, Void, Void>() {
                Location gpsLocation;
                ProgressDialog progressDialog;
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // A fix available at once means the background loop below never sleeps.
                    gpsLocation = appLocationService.getLocation(LocationManager.GPS_PROVIDER);
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage("Waiting for location");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                @Override
                protected Void doInBackground(Void... voids) {

                    // Checks once a second until the service returns a location; leaving the loop
                    // needs a fix, so the coordinates below are always set from it.
                    while (gpsLocation == null) {
                        SystemClock.sleep(1000);
                        gpsLocation = appLocationService.getLocation(LocationManager.GPS_PROVIDER);
                    }
                    if (gpsLocation != null) {
                        latitude = gpsLocation.getLatitude();
                        longitude = gpsLocation.getLongitude();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Same message and extras as the network path, built from the GPS coordinates.
                    String msageBody = "SOS! I Need Emergency Help" + "\n" + "Group Name : " + groupName +
                            "\n" + "My Location is : http://maps.google.com/maps?q=" + latitude + "," + longitude + "&iwloc=A";
                    Intent intent = new Intent(getContext(), GroupAlertActivity.class);
                    intent.putExtra("GroupId",groupId);
                    intent.putExtra("GroupName",groupName);
                    intent.putExtra("SmsMsg",msageBody);
                    startActivity(intent);

                }
            }.execute();
        } else {
            // Reached when the network provider is on without a fix and GPS is off, so the prompt
            // names GPS.
            Log.e("PROVIDER", "showSettingsAlert");
            showSettingsAlert("GPS ");
        }

    }

    /**
     * Function to show settings alert dialog
     */
    public void showSettingsAlert(String provider) {
        // Both callers pass the provider name with a trailing space, so "NETWORK " gives the title
        // "NETWORK  SETTINGS" with two spaces, and the message is that name followed by the
        // location_msg string.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        // Setting Dialog Title
        alertDialog.setTitle(provider + " SETTINGS");

        // Setting Dialog Message
        alertDialog.setMessage(provider + getResources().getString(R.string.location_msg));

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The settings screen is started by the activity with request code 100, so the
                // result goes to the activity; this fragment only reacts when
                // onActivityResult(int) is called with that code.
                isStopFromApp = true;
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getActivity().startActivityForResult(intent,100);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }
    /**
     * Takes only a request code, so it is not the framework's three-argument callback; it runs
     * only when called directly, and uses the group saved by openAlert.
     */
    public void onActivityResult(final int requestCode) {
        isStopFromApp = false;
        // Any code other than 100 only clears the flag.
        if (requestCode == 100) {
            LocationManager mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // With GPS now on, it runs the same polling task as sendLoyalSMS, but with mGroupId
            // and mGroupName, because the row values are gone.
            if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                new AsyncTask<Void, Void, Void>() {
                    Location gpsLocation;
                    ProgressDialog progressDialog;
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // First attempt happens on the main thread; the loop below only runs if
                        // that attempt returned nothing.
                        gpsLocation = appLocationService.getLocation(LocationManager.GPS_PROVIDER);
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage("Waiting for location");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {

                        while (gpsLocation == null) {
                            SystemClock.sleep(1000);
                            gpsLocation = appLocationService.getLocation(LocationManager.GPS_PROVIDER);
                        }
                        if (gpsLocation != null) {
                            latitude = gpsLocation.getLatitude();
                            longitude = gpsLocation.getLongitude();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // Built from the saved group name rather than a parameter, since this runs
                        // after returning from settings.
                        String msageBody = "SOS! I Need Emergency Help" + "\n" + "Group Name : " + mGroupName +
                                "\n" + "My Location is : http://maps.google.com/maps?q=" + latitude + "," + longitude + "&iwloc=A";
                        Intent intent = new Intent(getContext(), GroupAlertActivity.class);
                        intent.putExtra("GroupId",mGroupId);
                        intent.putExtra("GroupName",mGroupName);
                        intent.putExtra("SmsMsg",msageBody);
                        startActivity(intent);

                    }
                }.execute();
            } else {
                Log.e("onActivityResult","onActivityResult else");
                // GPS still off: one network attempt only, with no polling. Without a fix the
                // stored latitude and longitude are used, so the very first alert in that state
                // links to 0.0,0.0.
                Location location = appLocationService.getLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
                // The alert is sent even without a fresh fix, so the group is told either way.
                String msageBody = "SOS! I Need Emergency Help" + "\n" + "Group Name : " + mGroupName +
                        "\n" + "My Location is : http://maps.google.com/maps?q=" + latitude + "," + longitude + "&iwloc=A";
                Intent intent = new Intent(getContext(), GroupAlertActivity.class);
                intent.putExtra("GroupId",mGroupId);
                intent.putExtra("GroupName",mGroupName);
                intent.putExtra("SmsMsg",msageBody);
                startActivity(intent);

            }
        }
    }

    // Clear older Group List
    private void ClearList() {
        // Removes only the stored group list key, through the singleton preference helper.
        SharedPreferenceUtils.getInstance(getActivity()).removeKey("Group_Service_List");
    }
}
