/*
 * Home screen fragment that shows up to three trustee slots, a grid of medical service types and a
 * notification list, and starts the emergency flow. Slot data lives in shared preferences: a
 * background task either refreshes it from the server through getLoyal or reads it straight into
 * the slot fields through initViews. The click handlers then rely on those fields. Confirming an
 * alert with an accepted trustee goes from openAlert to sendLoyalSMS, which gets a location fix,
 * posts the help request and opens AlertActivity. Pending trustee requests are fetched on create,
 * on resume and on a local broadcast, and they recolor the request button.
 */
package ixrotix.sos.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ixrotix.sos.Activity.AddLoyelActivity;
import ixrotix.sos.Activity.AlertActivity;
import ixrotix.sos.Activity.CallMeBackActivity;
import ixrotix.sos.Activity.EmergencyListActivity;
import ixrotix.sos.Activity.HomeActivity;
import ixrotix.sos.Activity.MenuScreenActivity;
import ixrotix.sos.Activity.PendingRequstActivity;
import ixrotix.sos.Adpt.EmergencyPendingRequestAdapter;
import ixrotix.sos.Adpt.MedicalServiceAdapter;
import ixrotix.sos.Adpt.NotificationAdapter;
import ixrotix.sos.DividerItemDecorator;
import ixrotix.sos.Gps.AppLocationService;
import ixrotix.sos.Model.Emergency;
import ixrotix.sos.Model.MedicalService;
import ixrotix.sos.Model.OtherNotification;
import ixrotix.sos.Model.PendingRequest;
import ixrotix.sos.Model.Trustee;
import ixrotix.sos.Model.TrusteeResponse;
import ixrotix.sos.R;
import ixrotix.sos.SharedPreferenceUtils;
import ixrotix.sos.common.Common;
import ixrotix.sos.common.SOSFirebaseEvent;
import ixrotix.sos.rest.ApiClient;
import ixrotix.sos.rest.ApiInterface;
import ixrotix.sos.util.ApplicationUtils;
import ixrotix.sos.util.NotificationUtills;
import ixrotix.sos.util.ToastUtils;
import ixrotix.sos.util.Util;

/**
 * Also acts as the delete listener for both notification adapters and passes each delete to the
 * NotificationUtills view model.
 */
public class MedicalEmergency extends Fragment implements EmergencyPendingRequestAdapter.OnDeleteClickListner, NotificationAdapter.OnDeleteClickListner {

    private static final String TAG = "MedicalEmergency";
    private TextView tLoyal1, tLoyal2, tLoyal3;
    private ImageView img_setting;
    FrameLayout frame_my_saving_group;
    LinearLayout ly_main;
    private RecyclerView mRecyclerMedical, mRecyclerNotification;
    private FrameLayout mSos, frame_loyal_call1, frame_loyal_call2, frame_loyal_call3;
    /**
     * Last trustee list received by getLoyal; each entry's order number picks which preference
     * slot it is written to.
     */
    private List<Trustee> trusteeList;
    private ArrayList<MedicalService> medicalServiceArrayList;
    private ArrayList<PendingRequest> pendingRequestList;
    /**
     * Static, so it keeps the adapter built by the last init call on a non-empty service list,
     * across fragment instances.
     */
    public static MedicalServiceAdapter medicalServiceAdapter;
    public static final int MY_PERMISSIONS_REQUEST_SMS = 201;
    /**
     * Static handle to the pending-request button; checkSize swaps its background between green
     * and plain round.
     */
    public static FrameLayout frame_request;

    /**
     * Read in onCreateView with a default of "0", so it is non-null from then on; the "null"
     * string checks elsewhere reject a stored literal.
     */
    private String userID = null;
    private AlertDialog b;
    private String userName = "";

    /**
     * Per-slot trustee names and phones, filled by initViews from the keys "loyal1".."loyal3" and
     * "PhnLoyal1".."PhnLoyal3".
     */
    private String loyalName1 = "", loyalName2 = "", loyalName3 = "";
    private String loyal1_phn = "", loyal2_phn = "", loyal3_phn = "";
    /**
     * Copied from preferences once in onCreateView; DummyWait uses this copy, so getLoyal setting
     * the preference to true does not change it for this instance.
     */
    private boolean isCompletedLoyal = false;
    /**
     * Selection state written when the user confirms the dialog and read later by the location
     * callbacks, openSMsMultipart and onActivityResult, after openAlert has returned.
     */
    String type = "", helpId = "";
    String emergency_img = "";
    private FrameLayout emergency_request;
    /**
     * Flags taken from the last "request_received" broadcast; a missing extra reads as false.
     */
    private boolean isLoyalRequest = false, isLoyalAccepted = false;
    /**
     * Created in findViews with the host activity; every location lookup in this class goes
     * through it.
     */
    AppLocationService appLocationService;
    boolean isGPSEnabled = false;
    /**
     * Rebuilt on each confirmed alert with a trustee, in slot order, so index i in both lists
     * belongs to the same trustee.
     */
    ArrayList<String> loyalPhnList, trusteeNameList;
    boolean isNetworkEnabled = false;
    /**
     * Network fix captured by the assignment inside the sendLoyalSMS condition and read by its
     * background task.
     */
    Location nwLocation;
    String selectedTypeName = "";
    /**
     * Coordinates start at 0 and keep the last fix stored; every message and help request reads
     * these fields rather than a local copy.
     */
    double latitude = 0;
    double longitude = 0;
    NotificationUtills notificationUtills;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_medical_emergency2, container, false);
        // view model for notifications and deleting them
        notificationUtills = ViewModelProviders.of(this).get(NotificationUtills.class);

        // Must run first: loadData, init, uiClickListner and setNotification all use the view
        // fields assigned here.
        findViews(view);

        isCompletedLoyal = SharedPreferenceUtils.getInstance(getActivity()).getBoolanValue("isCompletedLoyal", false);
        userID = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("userID", "0");
        userName = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("UserName", "");

        // Starts DummyWait, which fills the trustee slots asynchronously; until it does, the
        // sResponse fields are "" and every slot counts as not accepted.
        loadData(); //Load data with wait duration
        init();

        // Skipped when offline or when no usable user id is stored; onResume repeats the same
        // check and request.
        if (getActivity() != null && Util.isOnline(getActivity())) {
            if (userID != null && !userID.isEmpty() && !userID.equals("null")) {
                getPendingRequestList(userID); //get pending request
            }
        }
        uiClickListner();
        setNotification();
        return view;
    }

    /**
     * Set once when the fragment is constructed and not reassigned in this class; the settings
     * button ignores taps that arrive within CLICK_TIME_INTERVAL ms of that moment.
     */
    private long mLastClickTime = System.currentTimeMillis();
    private static final long CLICK_TIME_INTERVAL = 300;
    /**
     * The one load task this fragment owns; loadData replaces it and onDestroy cancels it.
     */
    private DummyWait dummyWait;
    /**
     * Milliseconds DummyWait sleeps after dispatching the load.
     */
    private int WAIT_DURATION = 2000;

    /**
     * Reloads ids, names, responses and phones for all three slots from preferences and paints
     * each slot. It is called from DummyWait's worker thread and from Retrofit callbacks, so every
     * UI write is posted through runOnUiThread. A name that is empty, null or the literal "null"
     * clears the slot label. The other fields are still updated.
     */
    private void initViews() {
        Log.e("initViews", "initViews");

        //Get Loyal id from preferences
        loyalID1 = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("LoyalId1", "");
        loyalID2 = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("LoyalId2", "");
        loyalID3 = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("LoyalId3", "");

        //Get Loyal user name from preferences
        loyalName1 = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("loyal1", "");
        loyalName2 = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("loyal2", "");
        loyalName3 = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("loyal3", "");


        //Get Loyal response from preferences
        sResponse1 = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("AcceptedLoyal1", "");
        sResponse2 = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("AcceptedLoyal2", "");
        sResponse3 = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("AcceptedLoyal3", "");


        //Get Loyal user phone number from preferences
        loyal1_phn = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("PhnLoyal1", "");
        loyal2_phn = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("PhnLoyal2", "");
        loyal3_phn = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("PhnLoyal3", "");

        // A valid name shows the slot even if its response is not accepted; only the background
        // color reflects acceptance.
        if (loyalName1 != null && !loyalName1.isEmpty() && !loyalName1.equals("null")) {
            loyal1(loyalName1, sResponse1);
        } else {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tLoyal1.setText("");
                    }
                });
            }
        }

        if (loyalName2 != null && !loyalName2.isEmpty() && !loyalName2.equals("null") && !loyalName2.equals("")) {
            loyal2(loyalName2, sResponse2);
        } else {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tLoyal2.setText("");
                    }
                });
            }
        }

        if (loyalName3 != null && !loyalName3.isEmpty() && !loyalName3.equals("null")) {
            loyal3(loyalName3, sResponse3);
        } else {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tLoyal3.setText("");
                    }
                });
            }
        }
    }

    //UI Click handling
    private void uiClickListner() {

        img_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SOSFirebaseEvent.menuButtonClick("Setting button Click ","Menu Screen");
                // Compares against the construction-time stamp, so only taps within 300 ms of
                // creation are dropped.
                if (System.currentTimeMillis() - mLastClickTime < CLICK_TIME_INTERVAL) {
                    return;
                }
                Intent i = new Intent(getActivity(), MenuScreenActivity.class);
                startActivity(i);
            }
        });

        // Tapping a trustee name opens AddLoyelActivity on tab 1 and finishes the host activity,
        // so the home screen and this fragment are rebuilt and reload the slots on return.
        tLoyal1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SOSFirebaseEvent.trusteeButtonOnLongClick(tLoyal1.getText().toString(), "1", userName, userID);
                Intent i = new Intent(getActivity(), AddLoyelActivity.class);
                i.putExtra("Tab", 1);
                if (getActivity() != null) {
                    // The new activity starts before finish, so the user never sees an empty back
                    // stack.
                    getActivity().startActivity(i);
                    getActivity().finish();
                }
            }
        });

        tLoyal2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SOSFirebaseEvent.trusteeButtonOnLongClick(tLoyal2.getText().toString(), "2", userName, userID);
                Intent i = new Intent(getActivity(), AddLoyelActivity.class);
                i.putExtra("Tab", 1);
                // Slots 2 and 3 start through the fragment and only then finish the host, which
                // they skip when it is already detached.
                startActivity(i);
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        tLoyal3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SOSFirebaseEvent.trusteeButtonOnLongClick(tLoyal3.getText().toString(), "3", userName, userID);
                Intent i = new Intent(getActivity(), AddLoyelActivity.class);
                i.putExtra("Tab", 1);
                startActivity(i);
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        // Opens the list of pending trustee requests that checkSize signals with the green
        // background.
        frame_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SOSFirebaseEvent.menuButtonClick("Trustee request button Click ",
                        "Trustee Requests");
                Intent i = new Intent(getActivity(), PendingRequstActivity.class);
                startActivity(i);
            }
        });

        // Opens the list of emergency help entries; this fragment does not pass it any extras.
        emergency_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SOSFirebaseEvent.menuButtonClick("Emergency Help Button Click",
                        "Emergency Help List");
                Intent i = new Intent(getActivity(), EmergencyListActivity.class);
                startActivity(i);
            }
        });

        // Only a response exactly equal to "accepted" (case-sensitive) enables the call-back flow;
        // any other value makes the tap do nothing.
        frame_loyal_call1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sResponse1.equals("accepted")) {
                    Common.ButtonSound(getActivity());
                    SOSFirebaseEvent.callMeBackButtonClick(loyalName1, loyal1_phn, userID, userName, "1");

                    //Open call me back dialog
                    Intent i = new Intent(getContext(), CallMeBackActivity.class);
                    i.putExtra("PhoneNo", loyal1_phn);
                    i.putExtra("CallerName", loyalName1);
                    i.putExtra("soundIcon", false);
                    startActivity(i);
                    if (getActivity() != null) {
                        if (Util.isOnline(getActivity())) {
                            // Uses loyalID1 from initViews, so it is null if the slot ids have not
                            // been loaded yet.
                            callMeBackRequest(loyalID1, userID); //For call me back
                        } else {
                            Toast.makeText(getActivity(), R.string.interneet_msg, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        frame_loyal_call2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sResponse2.equals("accepted")) {
                    Common.ButtonSound(getActivity());
                    SOSFirebaseEvent.callMeBackButtonClick(loyalName2, loyal2_phn, userID, userName, "2");
                    Intent i = new Intent(getContext(), CallMeBackActivity.class);
                    i.putExtra("PhoneNo", loyal2_phn);
                    i.putExtra("CallerName", loyalName2);
                    i.putExtra("soundIcon", false);
                    startActivity(i);
                    if (getActivity() != null) {
                        if (Util.isOnline(getActivity())) {
                            callMeBackRequest(loyalID2, userID); //For call me back request
                        } else {
                            Toast.makeText(getActivity(), R.string.interneet_msg, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        frame_loyal_call3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sResponse3.equals("accepted")) {
                    Common.ButtonSound(getActivity());
                    SOSFirebaseEvent.callMeBackButtonClick(loyalName3, loyal3_phn, userID, userName, "3");
                    Intent i = new Intent(getContext(), CallMeBackActivity.class);
                    i.putExtra("PhoneNo", loyal3_phn);
                    i.putExtra("CallerName", loyalName3);
                    i.putExtra("soundIcon", false);
                    startActivity(i);
                    if (getActivity() != null) {
                        if (Util.isOnline(getActivity())) {
                            callMeBackRequest(loyalID3, userID); //For call me back request
                        } else {
                            Toast.makeText(getActivity(), R.string.interneet_msg, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        // Casts the host to HomeActivity and moves its pager to page index 4, so this fragment
        // must be hosted by HomeActivity.
        frame_my_saving_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    ((HomeActivity) getActivity()).mPager.setCurrentItem(4);
                }
            }
        });
    }

    //Generate random 18-character alphanumeric string
    protected String getSaltString() {
        String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < 18) { // length of the random string.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        return salt.toString();
    }

    //Intialize all views
    private void findViews(View view) {
        tLoyal1 = (TextView) view.findViewById(R.id.tLoyel1);
        tLoyal2 = (TextView) view.findViewById(R.id.tLoyel2);
        tLoyal3 = (TextView) view.findViewById(R.id.tLoyel3);
        img_setting = (ImageView) view.findViewById(R.id.img_setting);
        frame_my_saving_group = (FrameLayout) view.findViewById(R.id.frame_my_saving_group);
        ly_main = (LinearLayout) view.findViewById(R.id.ly_main);
        mRecyclerMedical = (RecyclerView) view.findViewById(R.id.medical_recycl);
        mRecyclerNotification = (RecyclerView) view.findViewById(R.id.notification_recycl);
        mSos = (FrameLayout) view.findViewById(R.id.frame_sos);
        frame_request = (FrameLayout) view.findViewById(R.id.frame_request);
        emergency_request = (FrameLayout) view.findViewById(R.id.emergency_request);
        frame_loyal_call1 = (FrameLayout) view.findViewById(R.id.frame_loyal_call1);
        frame_loyal_call2 = (FrameLayout) view.findViewById(R.id.frame_loyal_call2);
        frame_loyal_call3 = (FrameLayout) view.findViewById(R.id.frame_loyal_call3);
        appLocationService = new AppLocationService(getActivity());
    }

    //Method for initialization and handling SOS service button
    private void init() {

        medicalServiceArrayList = new SharedPreferenceUtils(getActivity()).getMedicalService();

        mSos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String imgurl = "", id = "";

                //Find general id
                for (int i = 0; i < medicalServiceArrayList.size(); i++) {
                    if (getResources().getString(R.string.general).equalsIgnoreCase(medicalServiceArrayList.get(i).getServiceName())) {
                        id = medicalServiceArrayList.get(i).getId();
                        imgurl = medicalServiceArrayList.get(i).getServiceImg();
                    }
                }

                //Checking loyal trustee available or not
                if (sResponse1.equals("accepted") || sResponse2.equals("accepted") || sResponse3.equals("accepted")) {
                    openAlert(getResources().getString(R.string.general), imgurl, id, true);
                } else {
                    openAlert(getResources().getString(R.string.general), imgurl, id, false);
                }
            }
        });

        //Set medical service in list
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (medicalServiceArrayList != null) {
                        if (medicalServiceArrayList.size() > 0) {
                            medicalServiceAdapter = new MedicalServiceAdapter(getActivity(), medicalServiceArrayList);
                            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
                            mRecyclerMedical.setLayoutManager(gridLayoutManager);
                            mRecyclerMedical.setAdapter(medicalServiceAdapter);

                            // The position indexes the same list the adapter was built from, so
                            // the list must not change while the adapter is attached.
                            medicalServiceAdapter.setListener(new MedicalServiceAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    String typename = medicalServiceArrayList.get(position).getServiceName();
                                    String imgurl = medicalServiceArrayList.get(position).getServiceImg();
                                    String id = medicalServiceArrayList.get(position).getId();


                                    if (sResponse1.equals("accepted") || sResponse2.equals("accepted") || sResponse3.equals("accepted")) {
                                        openAlert(typename, imgurl, id, true);
                                    } else {
                                        openAlert(typename, imgurl, id, false);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Observes with this fragment as lifecycle owner, so updates arrive only while it is at least
     * started; each emission rebuilds the notification list.
     */
    private void setNotification() {
        notificationUtills.getListOtherNotification().observe(this, new Observer<List<OtherNotification>>() {
            @Override
            public void onChanged(@Nullable List<OtherNotification> notifications) {
                setEmergencyPending_request(notifications);
            }
        });
    }

    // set Emergency and Pending Request notification adapter
    private void setEmergencyPending_request(List<OtherNotification> notifications) {
        // Each call creates a new adapter with this fragment as its delete listener and also adds
        // another divider decoration.
        mRecyclerNotification.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecorator dividerItemDecorator = new DividerItemDecorator(getContext());
        mRecyclerNotification.addItemDecoration(dividerItemDecorator);
        NotificationAdapter notificationAdapter = new NotificationAdapter(getActivity(), notifications, this);
        mRecyclerNotification.setAdapter(notificationAdapter);
    }

    /**
     * Shows a yes/no dialog for the chosen service. Confirming stores the selection into fields
     * for the later asynchronous steps. It then either gathers the accepted trustees and goes
     * through sendLoyalSMS, or opens AlertActivity directly. Cancelling only records a "No" event
     * and closes the dialog.
     */
    private void openAlert(final String typename, final String ServicesImg, final String ServicesId, final boolean isTrusteeAvailable) {

        Common.ButtonSound(getActivity());

        if (getActivity() == null) {
            return;
        }

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);

        TextView txt_ok = (TextView) dialog.findViewById(R.id.txt_ok);
        TextView txt_cancel = (TextView) dialog.findViewById(R.id.txt_cancel);

        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These fields must be set before sendLoyalSMS, because its tasks and
                // onActivityResult read them after this click handler has returned.
                emergency_img = ServicesImg;
                selectedTypeName = typename;
                type = typename;
                helpId = ServicesId;
                if (isTrusteeAvailable) {

                    // A slot is included only if its phone is non-empty, not "null" and its
                    // response is exactly "accepted". For example, if slots 1 and 3 qualify, both
                    // lists get two entries in slot order, and the numbers join as "p1;p3".
                    loyalPhnList = new ArrayList<>();
                    trusteeNameList = new ArrayList<>();

                    if (loyal1_phn != null && !loyal1_phn.isEmpty() && !loyal1_phn.equals("null") && sResponse1.equals("accepted")) {
                        Log.e("call00", "Loyal1");
                        trusteeNameList.add(loyalName1);
                        loyalPhnList.add(loyal1_phn);
                    }

                    if (loyal2_phn != null && !loyal2_phn.isEmpty() && !loyal2_phn.equals("null") && sResponse2.equals("accepted")) {
                        Log.e("call00", "Loyal2");
                        trusteeNameList.add(loyalName2);
                        loyalPhnList.add(loyal2_phn);
                    }

                    if (loyal3_phn != null && !loyal3_phn.isEmpty() && !loyal3_phn.equals("null") && sResponse3.equals("accepted")) {
                        Log.e("call00", "Loyal3");
                        trusteeNameList.add(loyalName3);
                        loyalPhnList.add(loyal3_phn);
                    }
                    // The dialog is closed before the location lookup, which may show its own
                    // progress dialog or settings alert.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    String toPhoneNumberList = "";
                    String toTrusteeNames = "";

                    // getToTrusteeNames needs a non-empty list, and this guard makes sure it gets
                    // one; the numbers check keeps both joins symmetric.
                    if (loyalPhnList != null && loyalPhnList.size() > 0) {
                        toPhoneNumberList = getToNumbersForSMS();
                    }

                    if (trusteeNameList != null && trusteeNameList.size() > 0) {
                        toTrusteeNames = getToTrusteeNames();
                    }

                    // Records the confirmed alert together with the joined recipients, user,
                    // device model, display language and app version code.
                    SOSFirebaseEvent.medicalEmergencyClick(typename, helpId, "Yes", toPhoneNumberList, toTrusteeNames
                            , userID, userName, Build.MODEL, Locale.getDefault().getDisplayLanguage(),
                            ApplicationUtils.getVersionCode(getActivity()));

                    // Passes the parameters rather than the fields; the GPS and settings paths
                    // later read the equal values from the fields.
                    sendLoyalSMS(typename, ServicesImg, isTrusteeAvailable);

                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Without an accepted trustee, AlertActivity gets no SMS body or numbers, and
                    // no help request is posted to the server from this fragment.
                    Intent intent = new Intent(getContext(), AlertActivity.class);
                    intent.putExtra("SelectedServicesId", helpId);
                    intent.putExtra("typename", typename);
                    intent.putExtra("SelectedServicesImg", ServicesImg);
                    intent.putExtra("isTrusteeAvailable", isTrusteeAvailable);
                    startActivity(intent);
                }
            }
        });

        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The cancel event carries empty recipients, because the lists are built only on
                // confirm.
                SOSFirebaseEvent.medicalEmergencyClick(typename, helpId, "No", "", ""
                        , userID, userName, Build.MODEL, Locale.getDefault().getDisplayLanguage(),
                        ApplicationUtils.getVersionCode(getActivity()));

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }


    /*Set all loyal data in UI*/

    private String sResponse1 = "", sResponse2 = "", sResponse3 = "";

    /**
     * Paints slot 1 on the UI thread: red name text, plus an aqua background when the response
     * equals "accepted" ignoring case. It does nothing once the fragment is detached.
     */
    private void loyal1(final String LoyalName, final String response) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (LoyalName != null) {
                    tLoyal1.setText(LoyalName);
                    tLoyal1.setTextColor(getResources().getColor(R.color.red));
                    if (response != null && response.equalsIgnoreCase("accepted")) {
                        tLoyal1.setBackgroundResource(R.color.aqua);
                    }
                }
            }
        });
    }


    /**
     * Same painting as loyal1, for the second slot's views.
     */
    private void loyal2(final String LoyalName, final String response) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (LoyalName != null) {
                    tLoyal2.setText(LoyalName);
                    tLoyal2.setTextColor(getResources().getColor(R.color.red));
                    if (response != null && response.equalsIgnoreCase("accepted")) {
                        tLoyal2.setBackgroundResource(R.color.aqua);
                    }
                }
            }
        });
    }

    /**
     * Same painting as loyal1, for the third slot's views.
     */
    private void loyal3(final String LoyalName, final String response) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (LoyalName != null) {
                    tLoyal3.setText(LoyalName);
                    tLoyal3.setTextColor(getResources().getColor(R.color.red));
                    if (response != null && response.equalsIgnoreCase("accepted")) {
                        tLoyal3.setBackgroundResource(R.color.aqua);
                    }
                }
            }
        });
    }

    /*Get loyal from NW */
    private void getLoyal(String userID, final Context context) {
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Call<TrusteeResponse> call = apiService.getLoyal(userID);
        call.enqueue(new Callback<TrusteeResponse>() {
            @Override
            public void onResponse(Call<TrusteeResponse> call, Response<TrusteeResponse> response) {

                if (response.body() != null) {
                    trusteeList = response.body().getUData();
                    // Any response with a body marks loading as done, even an empty list, so later
                    // DummyWait runs in new fragment instances read preferences instead of calling
                    // the server.
                    SharedPreferenceUtils.getInstance(getActivity()).setValue("isCompletedLoyal", true);

                    if (trusteeList != null && trusteeList.size() > 0) {
                        for (int i = 0; i < trusteeList.size(); i++) {
                            switch (trusteeList.get(i).getOrderNo()) {
                                case "1":
                                    // Flags slot 1 as filled under its own key; the slot fields
                                    // themselves come from the keys written below.
                                    SharedPreferenceUtils.getInstance(context).setValue("lolayl1", 1);

                                    if (trusteeList.get(i).getId() != null) {
                                        SharedPreferenceUtils.getInstance(context).setValue("LoyalId1", trusteeList.get(i).getId());
                                    }
                                    if (trusteeList.get(i).getResponse() != null) {
                                        SharedPreferenceUtils.getInstance(context).setValue("AcceptedLoyal1", trusteeList.get(i).getResponse());
                                    }
                                    if (trusteeList.get(i).getPhoneNo() != null) {
                                        SharedPreferenceUtils.getInstance(context).setValue("PhnLoyal1", trusteeList.get(i).getPhoneNo());
                                    }
                                    if (trusteeList.get(i).getName() != null) {
                                        SharedPreferenceUtils.getInstance(context).setValue("loyal1", trusteeList.get(i).getName());
                                    }
                                    break;
                                case "2":
                                    SharedPreferenceUtils.getInstance(context).setValue("lolayl2", 1);

                                    if (trusteeList.get(i).getId() != null) {
                                        SharedPreferenceUtils.getInstance(context).setValue("LoyalId2", trusteeList.get(i).getId());
                                    }
                                    if (trusteeList.get(i).getResponse() != null) {
                                        SharedPreferenceUtils.getInstance(context).setValue("AcceptedLoyal2", trusteeList.get(i).getResponse());
                                    }

                                    if (trusteeList.get(i).getPhoneNo() != null) {
                                        SharedPreferenceUtils.getInstance(context).setValue("PhnLoyal2", trusteeList.get(i).getPhoneNo());
                                    }
                                    if (trusteeList.get(i).getName() != null) {
                                        SharedPreferenceUtils.getInstance(context).setValue("loyal2", trusteeList.get(i).getName());
                                    }
                                    break;
                                case "3":

                                    SharedPreferenceUtils.getInstance(context).setValue("lolayl3", 1);

                                    if (trusteeList.get(i).getId() != null) {
                                        SharedPreferenceUtils.getInstance(context).setValue("LoyalId3", trusteeList.get(i).getId());
                                    }
                                    if (trusteeList.get(i).getResponse() != null) {
                                        SharedPreferenceUtils.getInstance(context).setValue("AcceptedLoyal3", trusteeList.get(i).getResponse());
                                    }
                                    if (trusteeList.get(i).getPhoneNo() != null) {
                                        SharedPreferenceUtils.getInstance(context).setValue("PhnLoyal3", trusteeList.get(i).getPhoneNo());
                                    }
                                    if (trusteeList.get(i).getName() != null) {
                                        SharedPreferenceUtils.getInstance(context).setValue("loyal3", trusteeList.get(i).getName());
                                    }
                                    break;
                            }
                        }
                    }
                    // Repaints only after all slots are written, so initViews reads one consistent
                    // set of preferences.
                    initViews();
                }
            }

            @Override
            public void onFailure(Call<TrusteeResponse> call, Throwable t) {
                // On failure the slots show whatever was stored before.
                initViews();
            }
        });
    }

    @Override
    public void OnDeleteClickListner(Emergency emergency) {
        // delete emergency notification item from list
        notificationUtills.deleteEmergency(emergency);
    }

    @Override
    public void OnDeleteClickListner(OtherNotification notification) {
        // The list on screen changes only when the observed LiveData emits again.
        notificationUtills.deleteNotification(notification);
    }

    /**
     * Cancelling with interruption wakes DummyWait from its sleep; the InterruptedException is
     * caught inside the task.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dummyWait != null) {
            dummyWait.cancel(true);
        }
    }

    /**
     * Background loader for the trustee slots. When online and not yet completed it calls
     * getLoyal; when already completed or offline it reads preferences through initViews. Nothing
     * is loaded if the fragment is detached or userID is null. onPostExecute only logs.
     */
    class DummyWait extends AsyncTask<Void, Void, Void> {

        public DummyWait() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (getActivity() != null && userID != null) {
                    if (Util.isOnline(getActivity())) {
                        if (!isCompletedLoyal) {
                            Log.e("isCompletedLoyal", "not isCompletedLoyal");
                            // getLoyal only enqueues the call; its callback repaints later, on
                            // Retrofit's callback thread.
                            getLoyal(userID, getActivity());
                        } else {
                            Log.e("isCompletedLoyal", "initViews isCompletedLoyal");
                            initViews();
                        }
                    } else {
                        Log.e("isCompletedLoyal", "internet not available");
                        initViews();
                    }
                }
                // Keeps the task alive for WAIT_DURATION after dispatch. Tasks started with
                // execute share one serial executor, so location tasks started during this window
                // wait behind it.
                Thread.sleep(WAIT_DURATION);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.e("isCompletedLoyal", "true");
        }
    }

    /**
     * Cancels any earlier task before starting a new one, so at most one DummyWait is pending per
     * fragment; cancelling a finished task has no effect.
     */
    private void loadData() {
        //here come the code to load data
        if (dummyWait != null) {
            dummyWait.cancel(true);
        }
        dummyWait = new DummyWait();
        dummyWait.execute();
    }

    //Check size
    private void checkSize() {

        Log.e("checkPendingRequetSize", "checkPendingRequetSize");
        if (pendingRequestList != null && pendingRequestList.size() > 0) {
            Log.e("checkPendingRequetSize", "checkPendingRequetSize11");
            frame_request.setBackgroundResource(R.drawable.round_green);
        } else {
            Log.e("checkPendingRequetSize", "checkPendingRequetSize00");
            frame_request.setBackgroundResource(R.drawable.round);
        }
    }

    /**
     * Picks a location source for the alert. If both providers are off, it shows the network
     * settings alert. If network is on and has a fix, that fix is used right away. Otherwise, if
     * GPS is on, it polls for a GPS fix; if not, it shows the GPS settings alert. The settings
     * paths continue in onActivityResult once the host forwards request code 100.
     */
    public void sendLoyalSMS(final String typename, final String ServicesImg, final boolean isTrusteeAvailable) {

        LocationManager locationManager = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!isGPSEnabled && !isNetworkEnabled) {
            showSettingsAlert("NETWORK ");

        } else {
            // The assignment stores the fix in nwLocation; network enabled but with no fix falls
            // through to the GPS branch.
            if (isNetworkEnabled && (nwLocation = appLocationService
                    .getLocation(LocationManager.NETWORK_PROVIDER)) != null) {

                if (nwLocation != null) {
                    Log.e("PROVIDER", "NETWORK_PROVIDER");

                    // The dialog is shown on the UI thread before work starts, doInBackground
                    // copies the coordinates into the fields, and onPostExecute builds the
                    // message, posts the help request and opens AlertActivity.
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
                        protected Void doInBackground(Void... params) {

                            latitude = nwLocation.getLatitude();
                            longitude = nwLocation.getLongitude();

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);

                            progressDialog.dismiss();

                            // For latitude 12.5 and longitude 77.25 the last line becomes "My
                            // Location is : ...q=12.5,77.25&iwloc=A", using Java's default
                            // double-to-string form.
                            String msgBody = "SOS! I Need Emergency Help\n" +
                                    "Suffering From : " + type + "\n" +
                                    "My Location is : " + "http://maps.google.com/maps?q=" + latitude + "," + longitude + "&iwloc=A";

                            String toPhoneNumberList = getToNumbersForSMS();

                            // Reads type, helpId and the coordinate fields, so it must run after
                            // doInBackground has stored the fix.
                            openSMsMultipart();

                            Intent intent = new Intent(getContext(), AlertActivity.class);
                            intent.putExtra("SelectedServicesId", helpId);
                            intent.putExtra("typename", typename);
                            intent.putExtra("SelectedServicesImg", ServicesImg);
                            intent.putExtra("isTrusteeAvailable", isTrusteeAvailable);
                            intent.putExtra("SmsMsg", msgBody);
                            intent.putExtra("toNumbers", toPhoneNumberList);
                            startActivity(intent);
                        }
                    }.execute();
                }
            } else {
                if (isGPSEnabled) {
                    // Tries once for a GPS fix on the UI thread, then doInBackground retries every
                    // second until one arrives. The shown loop has no limit on attempts, so the
                    // non-cancelable dialog stays up until a fix is found.
                    new AsyncTask<Void, Void, Void>() {
                        Location gpsLocation;
                        ProgressDialog progressDialog;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            gpsLocation = appLocationService.getLocation(LocationManager.GPS_PROVIDER);
                            progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setMessage("Waiting for location");
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }

                        @Override
                        protected Void doInBackground(Void... params) {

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

                            String msgBody = "SOS! I Need Emergency Help\n" +
                                    "Suffering From : " + type + "\n" +
                                    "My Location is : " + "http://maps.google.com/maps?q=" + latitude + "," + longitude + "&iwloc=A";

                            String toPhoneNumberList = getToNumbersForSMS();

                            openSMsMultipart();

                            // Uses the emergency_img and selectedTypeName fields, which openAlert
                            // set to the same values as the parameters.
                            Intent intent = new Intent(getContext(), AlertActivity.class);
                            intent.putExtra("SelectedServicesId", helpId);
                            intent.putExtra("SelectedServicesImg", emergency_img);
                            intent.putExtra("typename", selectedTypeName);
                            intent.putExtra("SmsMsg", msgBody);
                            intent.putExtra("toNumbers", toPhoneNumberList);
                            startActivity(intent);
                        }
                    }.execute();
                } else {
                    Log.e("PROVIDER", "showSettingsAlert");
                    showSettingsAlert("GPS ");
                }
            }
        }
    }

    /**
     * Joins the phone list with ';' and drops the trailing separator. For example, ["111", "222"]
     * becomes "111;222;" and then "111;222"; an empty list returns "". It needs loyalPhnList to
     * have been built by openAlert.
     */
    private String getToNumbersForSMS() {

        String toNumbers = "";

        for (String str : loyalPhnList) {
            toNumbers = toNumbers + str + ";";
        }
        return toNumbers.isEmpty() ? toNumbers : toNumbers.substring(0, toNumbers.length() - 1);
    }

    /**
     * Same join for the names. The list must not be empty: an empty result would make substring(0,
     * -1) throw StringIndexOutOfBoundsException, and the caller checks the size first.
     */
    private String getToTrusteeNames() {
        String names = "";
        for (String str : trusteeNameList) {
            names = names + str + ";";
        }
        return names.substring(0, names.length() - 1);
    }

    /**
     * Set to true when the user leaves for location settings and cleared in onActivityResult.
     */
    boolean isStopFromApp;

    //Show location setting alert
    public void showSettingsAlert(String provider) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(provider + " SETTINGS");
        alertDialog.setMessage(provider + getResources().getString(R.string.location_msg));
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                isStopFromApp = true;
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getActivity().startActivityForResult(intent, 100);
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Takes only a request code and does not override the framework callback; the host activity
     * must call it after the settings screen returns. For code 100 it resumes the alert flow with
     * GPS if it is now on, or at once with the network's location otherwise. Other codes only
     * clear isStopFromApp.
     */
    public void onActivityResult(int requestCode) {
        isStopFromApp = false;
        Log.e("onActivityResult", "onActivityResult00");
        switch (requestCode) {
            case 100: {
                Log.e("onActivityResult", "onActivityResult 123");

                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                if (isGPSEnabled) {

                    // Same polling flow as the GPS branch of sendLoyalSMS, ending in the help
                    // request and AlertActivity.
                    new AsyncTask<Void, Void, Void>() {
                        Location gpsLocation;
                        ProgressDialog progressDialog;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            gpsLocation = appLocationService.getLocation(LocationManager.GPS_PROVIDER);
                            progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setMessage("Waiting for location");
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }

                        @Override
                        protected Void doInBackground(Void... params) {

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

                            String msgBody = "SOS! I Need Emergency Help\n" +
                                    "Suffering From : " + type + "\n" +
                                    "My Location is : " + "http://maps.google.com/maps?q=" + latitude + "," + longitude + "&iwloc=A";

                            String toPhoneNumberList = getToNumbersForSMS();


                            openSMsMultipart();

                            Intent intent = new Intent(getContext(), AlertActivity.class);
                            intent.putExtra("SelectedServicesId", helpId);
                            intent.putExtra("SelectedServicesImg", emergency_img);
                            intent.putExtra("typename", selectedTypeName);
                            intent.putExtra("SmsMsg", msgBody);
                            intent.putExtra("toNumbers", toPhoneNumberList);
                            startActivity(intent);
                        }
                    }.execute();
                } else {
                    Log.e("onActivityResult", "onActivityResult else");
                    // If there is no network fix either, the coordinates keep their previous
                    // values (0 if none was ever stored) and the alert proceeds anyway.
                    Location loc = appLocationService.getLocation(LocationManager.NETWORK_PROVIDER);
                    if (loc != null) {
                        latitude = loc.getLatitude();
                        longitude = loc.getLongitude();
                    }
                    String msgBody = "SOS! I Need Emergency Help\n" +
                            "Suffering From : " + type + "\n" +
                            "My Location is : " + "http://maps.google.com/maps?q=" + latitude + "," + longitude + "&iwloc=A";

                    // Reads the loyalPhnList built by the openAlert that led to the settings
                    // alert.
                    String toPhoneNumberList = getToNumbersForSMS();

                    openSMsMultipart();

                    Intent intent = new Intent(getContext(), AlertActivity.class);
                    intent.putExtra("SelectedServicesId", helpId);
                    intent.putExtra("SelectedServicesImg", emergency_img);
                    intent.putExtra("typename", selectedTypeName);
                    intent.putExtra("SmsMsg", msgBody);
                    intent.putExtra("toNumbers", toPhoneNumberList);
                    startActivity(intent);
                }
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Together with onCreateView, the first display requests pending requests twice; each
        // response rebuilds the list from scratch.
        if (getActivity() != null && Util.isOnline(getActivity())) {
            if (userID != null && !userID.isEmpty() && !userID.equals("null")) {
                getPendingRequestList(userID);
            }
        }
    }

    /**
     * Sends the help request to the server only when online, with the selected type as title and
     * the map link as message; offline, it shows a toast and nothing is sent.
     */
    private void openSMsMultipart() {

        // Communication Usng Server
        String title = type;
        String message = "My Location is : " + "http://maps.google.com/maps?q=" + latitude + "," + longitude + "&iwloc=A";

        if (Util.isOnline(getActivity())) {
            getHelp(title, message, userID, helpId);

        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.interneet_msg), Toast.LENGTH_SHORT).show();
        }
    }

    //Sending problem type, location url, userId, and Helpid to the server to notify trustees.
    private void getHelp(String title, String message, String userID, String helpIDD) {
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("title", title)
                .addFormDataPart("helpId", helpIDD)
                .addFormDataPart("message", message)
                .addFormDataPart("userID", userID)
                .addFormDataPart("latitude", "" + latitude)
                .addFormDataPart("longitude", "" + longitude)
                .build();

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();

        okhttp3.Request request = new okhttp3.Request.Builder()
                .url("https://emergency-api.example/myapi/v2/get/help?")
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                String errorResponse = e.getMessage();
                // The trustees were not told: the user is, off the main thread.
                ToastUtils.showToast(getActivity(), R.string.interneet_msg);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // string() reads and consumes the whole body; the result is only logged, with
                // Success 1 versus any other value.
                String mMessage = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(mMessage);
                    int Msg = jsonObject.getInt("Success");
                    if (Msg == 1) {
                        Log.e("SuccessHelp", "1");

                    } else {
                        Log.e("SuccessHelp", "0");
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    //For get pending trustee request, for accept or reject.
    public void getPendingRequestList(String userId) {

        //Creating a multipart request
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userID", userId)
                .build();

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();

        okhttp3.Request request = new okhttp3.Request.Builder()
                .url("https://emergency-api.example/myapi/v2/get/pendingRequest?")
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                e.getMessage();
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                final String mMessage = response.body().string();

                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(mMessage);
                            int Msg = jsonObject.getInt("Success");
                            // The list is replaced before Success is checked, so a reply with
                            // Success other than 1 leaves it empty and the button turns plain.
                            pendingRequestList = new ArrayList<>();

                            if (Msg == 1) {
                                JSONArray jsonArray = jsonObject.getJSONArray("uData");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    if (object != null) {
                                        String emergencyId = UUID.randomUUID().toString();
                                        Date c = Calendar.getInstance().getTime();
                                        System.out.println("Current time => " + c);
                                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        String formattedDate = df.format(c);

                                        PendingRequest request = new PendingRequest();
                                        // JSONObject.getString throws JSONException when a key is
                                        // missing. That ends the whole parse in the catch below
                                        // and skips checkSize, so the button keeps its previous
                                        // background.
                                        if (object.getString("response_by_id") != null) {
                                            request.setResponse_byId(object.getString("response_by_id"));
                                        }
                                        if (object.getString("response_to_id") != null) {
                                            request.setResponse_toId(object.getString("response_to_id"));
                                        }
                                        if (object.getString("name") != null) {
                                            request.setRequsted_trustee_Name(object.getString("name"));
                                        }
                                        pendingRequestList.add(request);
                                    }
                                }
                            } else {
                                Log.e("Success", "0");
                            }
                            checkSize();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Loaded by initViews from "LoyalId1".."LoyalId3"; null until that first runs.
     */
    private String loyalID1, loyalID2, loyalID3;

    //For call back
    private void callMeBackRequest(String loyalId, String userID) {
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userID", userID)
                .addFormDataPart("loyelID", loyalId)
                .build();

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();

        okhttp3.Request request = new okhttp3.Request.Builder()
                .url("https://emergency-api.example/myapi/v2/callMeBack?")
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                String errorResponse = e.getMessage();
                Log.e("failure Response", errorResponse);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                String mMessage = response.body().string();
                Log.e("$Success_Response", mMessage);
                try {
                    JSONObject jsonObject = new JSONObject(mMessage);
                    int Msg = jsonObject.getInt("Success");
                    if (Msg == 1) {
                        Log.e("Success", "1");

                    } else {
                        Log.e("Success", "0");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Static twin of callMeBackRequest that posts the same two fields to a second call-back
     * endpoint. Because it is static, it can be called without a fragment instance.
     */
    public static void callMeBackRequest2(String loyalId, String userID) {
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userID", userID)
                .addFormDataPart("loyelID", loyalId)
                .build();

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();

        okhttp3.Request request = new okhttp3.Request.Builder()
                .url("https://emergency-api.example/myapi/v2/callMeBack2?")
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                String errorResponse = e.getMessage();
                Log.e("failure Response", errorResponse);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                String mMessage = response.body().string();
                Log.e("$Success_Response", mMessage);
                try {
                    JSONObject jsonObject = new JSONObject(mMessage);
                    int Msg = jsonObject.getInt("Success");
                    if (Msg == 1) {
                        Log.e("Success", "1");

                    } else {
                        Log.e("Success", "0");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles "request_received" local broadcasts. The two flags are checked separately, so one
     * intent can do both: a trustee request refreshes the pending list, and an acceptance reruns
     * loadData. That rerun reads the server only while this instance's isCompletedLoyal is false;
     * otherwise it repaints the slots from preferences.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isLoyalRequest = intent.getExtras().getBoolean("Loyal_Request");
            isLoyalAccepted = intent.getExtras().getBoolean("Loyal_Accepted");

            if (isLoyalRequest) {

                if (getActivity() != null && Util.isOnline(getActivity())) {
                    if (userID != null && !userID.isEmpty() && !userID.equals("null")) {
                        getPendingRequestList(userID);
                    }
                }
            }

            if (isLoyalAccepted) {
                if (getActivity() != null && Util.isOnline(getActivity())) {
                    if (userID != null && !userID.isEmpty() && !userID.equals("null")) {
                        loadData();
                    }
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            // Registering here and unregistering in onStop means broadcasts are handled only while
            // the fragment is started; the two calls must stay paired.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("request_received"));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() != null) {
            // Unregisters the same receiver instance that onStart registered, so no broadcast
            // reaches a stopped fragment.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        }
    }
}
