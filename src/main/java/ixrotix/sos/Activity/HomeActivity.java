/*
 * Hosts the app's main four-tab screen and runs three background exchanges with the helpdesk
 * server over OkHttp. On each resume it fetches the signed-in user's pending requests and keeps
 * only trustee entries, caching them and showing them in a dialog. Row taps in that dialog come
 * back through onClickEvent, which posts an accepted or denied answer and shrinks the list. On
 * creation it sends the ids of cached medical and technical services to the server, then merges
 * any returned services into shared preferences, the fragments' static adapters and downloaded
 * image files. The pendingRequestList field is shared by the fetch, the dialog and the click
 * handler, and it is emptied on pause and stop.
 */
package ixrotix.sos.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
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

import ixrotix.sos.Adpt.PendingRequestAdapter;
import ixrotix.sos.DividerItemDecorator;
import ixrotix.sos.Fragment.GroupsFragment;
import ixrotix.sos.Fragment.MedicalEmergency;
import ixrotix.sos.Fragment.MessageFragment;
import ixrotix.sos.Fragment.TechnicalEmergency;
import ixrotix.sos.Model.MedicalService;
import ixrotix.sos.Model.PendingRequest;
import ixrotix.sos.Model.ServiceCategory;
import ixrotix.sos.Notification.MyService;
import ixrotix.sos.R;
import ixrotix.sos.SharedPreferenceUtils;
import ixrotix.sos.application.MyApplication;
import ixrotix.sos.common.SOSFirebaseEvent;
import ixrotix.sos.util.AppSignatureHashHelper;
import ixrotix.sos.util.Globals;
import ixrotix.sos.util.Util;

public class HomeActivity extends AppCompatActivity implements PendingRequestAdapter.OnClickListner {
    public ViewPager mPager;
    TabLayout mTabLayoutMain;
    /**
     * Log tag for the signature hash line in onCreate; its text is the simple name of
     * AppSignatureHashHelper, not of this activity.
     */
    public static final String TAG = AppSignatureHashHelper.class.getSimpleName();
    /**
     * Request code matched in onActivityResult on return from the overlay permission screen; that
     * branch only logs, on Android O and later when overlays are allowed.
     */
    private static final int REQUEST_CODE_PERMISION_SYSTEM_ALERT_WINDOW = 1234;
    RecyclerView lv_pending_request;
    /**
     * Rebuilt from scratch by every pending-request response; its indices match the dialog rows,
     * so onClickEvent and updateDilogRequest rely on pos pointing into this list.
     */
    ArrayList<PendingRequest> pendingRequestList;
    PendingRequestAdapter adapter;
    /**
     * Holds only the most recently shown pending-request dialog, which is the one onPause and
     * onDestroy dismiss.
     */
    Dialog dialog;
    private static final long CLICK_TIME_INTERVAL = 300;
    private static String refreshedToken;
    private String uniqueID = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        MyApplication.getInstance().setCurrentActivity(this);
        AppSignatureHashHelper appSignatureHashHelper = new AppSignatureHashHelper(this);
        // Only the first entry of the helper's returned list is logged.
        Log.i(TAG, "HashKeyxx: " + appSignatureHashHelper.getAppSignatures().get(0));
        MyApplication.getInstance().setCurrentActivity(this);
        // Wires the pager and tabs and picks the start page from the launching intent's extras.
        init();

        /*used to start service*/
        if (getIntent().getBooleanExtra("isFromNotifyService", false)) {
            // A launch from the notification service forwards the two request ids and the title
            // unchanged to MyService; absent extras are passed on as null.
            Intent i = new Intent(this, MyService.class);
            i.putExtra("response_to_id", getIntent().getStringExtra("response_to_id"));
            i.putExtra("response_by_id", getIntent().getStringExtra("response_by_id"));
            i.putExtra("title", getIntent().getStringExtra("title"));
            startService(i);
        }
        // Runs once per creation, unlike the pending-request fetch, which repeats on every resume.
        checkForUpdate();
    }
    /*
     * onResume to check and show pending requests
     * */

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("calll", "onResume");
        // Refetches on every return to the foreground, which refills pendingRequestList after
        // onPause or onStop emptied it.
        checkUserRequesList();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Keeps a dialog from staying up while the activity is not in front; the next fetch's
        // response builds a fresh one.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Log.d("calll", "onPause");
        // Emptying the list makes onClickEvent and updateDilogRequest do nothing until the next
        // response replaces it.
        if (pendingRequestList != null) {
            if (pendingRequestList.size() > 0) {
                pendingRequestList.clear();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Same dismissal as onPause, covering a dialog opened by a response that arrived after the
        // last pause.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("calll", "onStop");
        // Same clearing as onPause, so entries from a response that arrived between pause and stop
        // are dropped as well.
        if (pendingRequestList != null) {
            if (pendingRequestList.size() > 0) {
                pendingRequestList.clear();
            }
        }

    }

    private void init() {
        mPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter fixes four pages; it must be attached before setupWithViewPager, which
        // builds the tabs from it.
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        if (mPager != null) {
            mPager.setAdapter(myPagerAdapter);
        }
        mTabLayoutMain = (TabLayout) findViewById(R.id.tab_layout);
        if (mTabLayoutMain != null) {
            mTabLayoutMain.setupWithViewPager(mPager);
            // setupWithViewPager creates one tab per page, and each tab gets an inflated custom
            // view, because getPageTitle returns null and gives the tabs no text of their own.
            for (int i = 0; i < mTabLayoutMain.getTabCount(); i++) {
                TabLayout.Tab tab = mTabLayoutMain.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(myPagerAdapter.getTabView(i));
                }
            }
            // Marks the first custom view selected so its styling matches page 0 at start; the
            // listener is not attached yet, so this sends no analytics event. A tab must exist at
            // index 0.
            mTabLayoutMain.getTabAt(0).getCustomView().setSelected(true);

            mTabLayoutMain.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    String label = "";
                    String name = "";
                    // Only position 0 reports the medical string; every other position, including
                    // the message and groups pages, reports the technical string as both name and
                    // label.
                    if (tab.getPosition() == 0) {
                        label = getResources().getString(R.string.medical);
                        name = getResources().getString(R.string.medical);

                    } else {
                        label = getResources().getString(R.string.technical);
                        name = getResources().getString(R.string.technical);
                    }
                    SOSFirebaseEvent.menuButtonClick(name, label);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }
        // Start page: a data extra equal to fromoutside, in any letter case, opens page 2
        // (messages); otherwise a Tab extra picks that index; otherwise page 0. For example, Tab=3
        // with no data extra opens the groups page.
        String data = getIntent().getStringExtra("data");
        int tab = getIntent().getIntExtra("Tab", -1);
        if (data != null && data.equalsIgnoreCase("fromoutside")) {
            mPager.setCurrentItem(2);
        } else if ((tab != -1)) {
            mPager.setCurrentItem(tab);
        } else {
            mPager.setCurrentItem(0);
        }
    }

    /***
     * get and calculate list api responce
     *
     * @param userId
     */
    public void getPendingRequestList(String userId) {
        // Sends the user id as a multipart form field named userID; the body is read on OkHttp's
        // worker thread and parsed on the UI thread.
        MultipartBody.Builder buildernew = new MultipartBody.Builder().setType(MultipartBody.FORM);
        buildernew.addFormDataPart("userID", userId);
        RequestBody requestBodynew = buildernew.build();

        // A new client is built per call, with 600-second connect and write timeouts and a
        // 15-minute read timeout.
        OkHttpClient client2 = new OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();

        Request request2 = new Request.Builder()
                .url("https://helpdesk-api.example/myapi/v2/get/pendingRequest?").post(requestBodynew).build();

        client2.newCall(request2).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure nothing changes: no list is built and no dialog appears.
                final String mMessage = e.getMessage();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, off the UI thread, because string() does blocking I/O and
                // can be consumed only once; the text is then handed to the UI thread.
                final String mMessage = response.body().string();

                HomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject responses = new JSONObject(mMessage);
                            final int success = responses.getInt("Success");
                            // The list is replaced before Success is checked, so a response whose
                            // Success is not 1 leaves it empty and shows nothing.
                            pendingRequestList = new ArrayList<>();
                            if (success == 1) {


                                JSONArray jsonArray = responses.getJSONArray("uData");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    if (jsonObject != null) {
                                        UUID uuid = UUID.randomUUID();
                                        Date currentTime = Calendar.getInstance().getTime();
                                        System.out.println("Current time => " + currentTime);
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        PendingRequest pendingRequest = new PendingRequest();
                                        // getString throws JSONException for a missing key, so an
                                        // entry lacking any of these fields ends parsing in the
                                        // catch below. Earlier entries are already in the list and
                                        // preferences, but showDiloge is never called.
                                        if (jsonObject.getString("response_by_id") != null) {
                                            pendingRequest.setResponse_byId(jsonObject.getString("response_by_id"));
                                        }
                                        if (jsonObject.getString("response_to_id") != null) {
                                            pendingRequest.setResponse_toId(jsonObject.getString("response_to_id"));
                                        }
                                        if (jsonObject.getString("name") != null) {
                                            pendingRequest.setRequsted_trustee_Name(jsonObject.getString("name"));
                                        }
                                        if (jsonObject.getString("requestType") != null) {
                                            pendingRequest.setRequestType(jsonObject.getString("requestType"));
                                        }

                                        // Only trustee requests are kept, and each kept one is
                                        // also appended to the pending list in shared preferences;
                                        // other request types are parsed and discarded.
                                        if (jsonObject.getString("requestType") != null &&
                                                jsonObject.getString("requestType").equals("trustee")) {
                                            pendingRequestList.add(pendingRequest);
                                            SharedPreferenceUtils sharedPreferenceUtils = new SharedPreferenceUtils(HomeActivity.this);
                                            sharedPreferenceUtils.addPendingRequestList(pendingRequest);

                                        }
                                    }
                                }
                                // This code already runs on the UI thread, where runOnUiThread
                                // executes the runnable at once, so the dialog opens right after
                                // the loop.
                                HomeActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showDiloge(pendingRequestList);
                                    }
                                });

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                });
            }
        });
    }

    /***
     * displaye diloge
     *
     * @param pendingRequestList
     */
    private void showDiloge(final ArrayList<PendingRequest> pendingRequestList) {
        // Shows nothing for a null or empty list, or while the activity is finishing, so a late
        // response during shutdown opens no window.
        if (pendingRequestList != null && pendingRequestList.size() > 0
                && !isFinishing()) {
            // A new Dialog replaces the field each time, so only the latest one is tracked for
            // dismissal.
            dialog = new Dialog(this);
            dialog.setContentView(R.layout.trust_reques_diloge);
            dialog.show();

            // The layout is set after show, once the window exists: full width, content height.
            Window window = dialog.getWindow();
            if (window != null)
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            lv_pending_request = (RecyclerView) dialog.findViewById(R.id.lv_pending_request1);

            // The adapter receives this same list object, and this activity registers as its click
            // listener, so row taps arrive in onClickEvent with the row index.
            adapter = new PendingRequestAdapter(pendingRequestList, HomeActivity.this);
            lv_pending_request.setLayoutManager(new LinearLayoutManager(this));
            lv_pending_request.addItemDecoration(new DividerItemDecorator(HomeActivity.this));
            lv_pending_request.setAdapter(adapter);
            adapter.setOnClickListner(HomeActivity.this);

        }

    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Must match both mTabsTitle and the cases in getItem; positions 0 to 3 map to medical,
         * technical, system messages and groups.
         */
        final int PAGE_COUNT = 4;

        /**
         * Built when the adapter is constructed in init, after setContentView, using the
         * activity's resources.
         */
        private final String[] mTabsTitle = {getResources().getString(R.string.medical), getResources().getString(R.string.technical),
                getResources().getString(R.string.system_message), getString(R.string.groups)};

        MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Inflates a fresh custom tab view holding the title at the same index; init calls it once
         * per tab.
         */
        View getTabView(int position) {

            View v = LayoutInflater.from(HomeActivity.this).inflate(R.layout.custom_tab, null);

            TextView tv = (TextView) v.findViewById(R.id.title);

            tv.setText(mTabsTitle[position]);

            return v;
        }

        @Override
        public Fragment getItem(int position) {

            // Positions outside 0 to 3 return null; getCount keeps the pager from asking for them.
            switch (position) {

                case 0:

                    return new MedicalEmergency();

                case 1:

                    return new TechnicalEmergency();

                case 2:

                    return new MessageFragment();

                case 3:

                    return new GroupsFragment();


            }


            return null;

        }

        @Override
        public int getCount() {

            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No text title; tab labels come only from getTabView.
            return null;
        }
    }

    /***
     * handle user response from the pending request dialog
     *
     * @param pos
     */
    @Override
    public void onClickEvent(View view, int pos, String status) {
        // Offline taps only show a toast, and the list and dialog stay as they were.
        if (Util.isOnline(this)) {
            String userId = SharedPreferenceUtils.getInstance(this).getStringValue("userID", "");
            String userName = SharedPreferenceUtils.getInstance(this).getStringValue("UserName", "");
            if (pendingRequestList != null && pendingRequestList.size() > 0) {
                // Status accepted or denied logs an analytics event with the requester's name,
                // shows a progress dialog and posts the answer. Any other status skips all three,
                // but updateDilogRequest still updates the dialog.
                if (status.equals("accepted")) {
                    SOSFirebaseEvent.trusteePendingRequestListSelection("Trustee Requests", pendingRequestList.get(pos).getRequstedTrusteeName(), userId, userName, "Accepted", pos);
                    Globals.showProgressDialog(HomeActivity.this, getString(R.string.loading_pg));
                    getLoyalResponse(pendingRequestList.get(pos).getResponseToId(), pendingRequestList.get(pos).getResponseById(), "accepted");
                } else if (status.equals("denied")) {
                    SOSFirebaseEvent.trusteePendingRequestListSelection("Trustee Requests", pendingRequestList.get(pos).getRequstedTrusteeName(), userId, userName, "Denied", pos);
                    Globals.showProgressDialog(HomeActivity.this, getString(R.string.loading_pg));
                    getLoyalResponse(pendingRequestList.get(pos).getResponseToId(), pendingRequestList.get(pos).getResponseById(), "denied");
                }
                // The dialog is updated at once without waiting for the server; getLoyalResponse's
                // callbacks close the progress dialog later.
                updateDilogRequest(pos);
            }
        } else {
            Toast.makeText(this, R.string.interneet_msg, Toast.LENGTH_LONG).show();
        }
    }

    /***
     * remome item request from diloge side
     *
     * @param pos
     */
    private void updateDilogRequest(int pos) {
        // With one entry left, the dialog is hidden, the medical page's request frame gets the
        // round background, and the entry stays in the list. With more entries, the tapped one is
        // removed: for example, three entries and pos 1 leave two rows, and the dialog stays open.
        if (pendingRequestList != null && pendingRequestList.size() > 0) {
            if (pendingRequestList.size() == 1) {
                dialog.hide();
                MedicalEmergency.frame_request.setBackgroundResource(R.drawable.round);
            } else {
                pendingRequestList.remove(pos);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /***
     * get response responce from request api
     *
     * @param responseToId
     * @param responseById
     * @param status
     */
    private void getLoyalResponse(String responseToId, String responseById, String status) {
        // Form fields: response holds accepted or denied, plus the two request ids taken from the
        // tapped entry.
        MultipartBody.Builder buildernew = new MultipartBody.Builder().setType(MultipartBody.FORM);
        buildernew.addFormDataPart("response", status);
        buildernew.addFormDataPart("response_by_id", responseById);
        buildernew.addFormDataPart("response_to_id", responseToId);
        RequestBody requestBodynew = buildernew.build();

        OkHttpClient client2 = new OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();

        Request request2 = new Request.Builder()
                .url("https://helpdesk-api.example/myapi/v2/get/user_loyal_response?").post(requestBodynew).build();

        client2.newCall(request2).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final String mMessage = e.getMessage();
                // Both callbacks close the progress dialog opened in onClickEvent; the server's
                // reply text is not inspected, so success and failure end the same way on screen.
                Globals.hideProgressDialog();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String mMessage = response.body().string();
                Globals.hideProgressDialog();


            }
        });
    }

    private void checkUserRequesList() {

        if (Util.isOnline(this)) {
            String userId = SharedPreferenceUtils.getInstance(this).getStringValue("userID", "");
            Log.d("userId", "" + userId);
            // The stored id defaults to an empty string; an empty value or the literal text null
            // counts as no signed-in user, so no request is sent.
            if (userId != null && !userId.isEmpty() && !userId.equals("null")) {
                getPendingRequestList(userId);
            }

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null)

        {
            // Here any non-null data extra opens page 2, while init requires the value
            // fromoutside.
            String data = intent.getStringExtra("data");
            if (data != null)
                mPager.setCurrentItem(2);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult", "onActivityResultHome");
        // FragmentPagerAdapter tags its pages as android:switcher:<pager id>:<position>, so this
        // finds the fragment on the current page.
        Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + mPager.getCurrentItem());
        // Only the medical page (0) and the groups page (3) receive the request code; the casts
        // match the types getItem creates at those positions.
        if (mPager.getCurrentItem() == 0 && page != null) {
            ((MedicalEmergency) page).onActivityResult(requestCode);
        }
        if (mPager.getCurrentItem() == 3 && page != null) {
            ((GroupsFragment) page).onActivityResult(requestCode);
        }
        // A MedicalEmergency shown through the back stack in fragment_container also receives the
        // request code.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof MedicalEmergency) {
                ((MedicalEmergency) fragment).onActivityResult(requestCode);

            }

        }
        // This branch only logs, and canDrawOverlays is consulted only on Android O and later.
        if (requestCode == REQUEST_CODE_PERMISION_SYSTEM_ALERT_WINDOW) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Settings.canDrawOverlays(this)) {
                Log.e("onActivityResult", "ClipboardMonitorService");
            }
        }
    }

    // Check for Update from server And Store into SharedPreference
    private void checkForUpdate() {
        // Collects the ids of cached medical services first, then those of cached service
        // categories, into one list.
        SharedPreferenceUtils sharedPreferenceUtils = new SharedPreferenceUtils(this);
        ArrayList<MedicalService> medicalServices = sharedPreferenceUtils.getMedicalService();
        ArrayList<ServiceCategory> serviceCategoryArrayList = sharedPreferenceUtils.getServiceCategoryList();
        ArrayList<String> ids = new ArrayList<>();
        if (medicalServices != null && medicalServices.size() > 0) {
            for (int i = 0; i < medicalServices.size(); i++) {
                ids.add(medicalServices.get(i).getId());
            }
        }
        if (serviceCategoryArrayList != null && serviceCategoryArrayList.size() > 0) {
            for (int i = 0; i < serviceCategoryArrayList.size(); i++) {
                ids.add(serviceCategoryArrayList.get(i).getId());
            }
        }
        if (Util.isOnline(this)) {
            if (ids != null && ids.size() > 0) {
                // ids.toString gives ArrayList's bracketed form, so ids 5 and 12 are sent as [5,
                // 12]. Nothing is sent offline or when no services are cached.
                getUpdate(ids.toString());


            }
        }

    }

    // Get Update Data from Server and Insert into Medical and Technical List
    private void getUpdate(String serviceId) {
        MultipartBody.Builder buildernew = new MultipartBody.Builder().setType(MultipartBody.FORM);
        buildernew.addFormDataPart("serviceIds", serviceId);
        RequestBody requestBodynew = buildernew.build();

        OkHttpClient client2 = new OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();

        Request request2 = new Request.Builder()
                .url("https://helpdesk-api.example/myapi/v2/get/service_check_update?").post(requestBodynew).build();

        client2.newCall(request2).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final String mMessage = e.getMessage();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Unlike the pending-request fetch, parsing runs on OkHttp's worker thread; only
                // the preference writes and adapter updates are posted to the UI thread.
                final String mMessage = response.body().string();
                JSONObject responses = null;
                try {
                    responses = new JSONObject(mMessage);
                    int success = responses.getInt("Success");

                    if (success == 1) {

                        // A missing serviceMedical key throws into the catch before anything is
                        // applied; if only serviceTechnical is missing, the medical items already
                        // handled stay applied.
                        JSONArray jsonArray = responses.getJSONArray("serviceMedical");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            MedicalService medicalService = new MedicalService();
                            if (jsonObject.getString("id") != null) {
                                medicalService.setId(jsonObject.getString("id"));

                            }
                            if (jsonObject.getString("service_name") != null) {
                                medicalService.setServiceNameHe(jsonObject.getString("service_name"));

                            }
                            if (jsonObject.getString("service_name_en") != null) {
                                medicalService.setServiceNameEn(jsonObject.getString("service_name_en"));
                            }
                            if (jsonObject.getString("service_img") != null) {
                                medicalService.setServiceImg(jsonObject.getString("service_img"));
                            }

                            // The image URL joins the host with service_img, and the file is named
                            // by the service id, so a newer image for the same id replaces the old
                            // file.
                            downloadImagesToSdCard("http://helpdesk-api.example/" + jsonObject.getString("service_img"), jsonObject.getString("id"));
                            // Each iteration posts its own runnable capturing that iteration's
                            // medicalService; the static adapter is updated only if the medical
                            // page has created it.
                            runOnUiThread(() -> {
                                SharedPreferenceUtils sharedPreferenceUtils = new SharedPreferenceUtils(HomeActivity.this);
                                sharedPreferenceUtils.addMedicalService(medicalService);
                                if (MedicalEmergency.medicalServiceAdapter != null) {
                                    MedicalEmergency.medicalServiceAdapter.addItem(medicalService);
                                }
                            });
                        }
                        JSONArray jsonArrayTechnical = responses.getJSONArray("serviceTechnical");
                        for (int i = 0; i < jsonArrayTechnical.length(); i++) {
                            JSONObject jsonObject = jsonArrayTechnical.getJSONObject(i);
                            ServiceCategory serviceCategory = new ServiceCategory();
                            if (jsonObject.getString("id") != null) {
                                serviceCategory.setId(jsonObject.getString("id"));

                            }
                            if (jsonObject.getString("service_name") != null) {
                                serviceCategory.setServiceNameHe(jsonObject.getString("service_name"));

                            }
                            if (jsonObject.getString("service_name_en") != null) {
                                serviceCategory.setServiceNameEn(jsonObject.getString("service_name_en"));
                            }
                            if (jsonObject.getString("service_img") != null) {
                                serviceCategory.setServiceImg(jsonObject.getString("service_img"));
                            }
                            // Technical entries also carry a pin icon path; only service_img is
                            // downloaded.
                            if (jsonObject.getString("service_pin_icon") != null) {
                                serviceCategory.setServicePinIcon(jsonObject.getString("service_pin_icon"));

                            }
                            downloadImagesToSdCard("http://helpdesk-api.example/" + jsonObject.getString("service_img"), jsonObject.getString("id"));

                            runOnUiThread(() -> {
                                SharedPreferenceUtils sharedPreferenceUtils = new SharedPreferenceUtils(HomeActivity.this);

                                sharedPreferenceUtils.addServiceCategory(serviceCategory);
                                if (TechnicalEmergency.technicalServiceAdapter != null) {
                                    TechnicalEmergency.technicalServiceAdapter.addItem(serviceCategory);
                                }
                            });

                        }

                    } else {
                        Log.e("Success", "0");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /***
     * get update image from server and download into local
     *
     * @param url
     * @param ImageId
     */
    private void downloadImagesToSdCard(String url, String ImageId) {
        // The work runs in the AsyncTask's background method; onPostExecute adds nothing, so
        // callers get no signal when a download ends.
        AsyncTask<Void, Void, String> mytask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                File dstnFile = new File(Environment.getExternalStorageDirectory(),
                        "/SOS/images" + "/" + ImageId);
                File imagesDir = new File(Environment.getExternalStorageDirectory(),
                        "/SOS/images");
                // An id that resolves outside SOS/images is skipped without touching any file; see
                // isInsideFolder.
                if (!isInsideFolder(imagesDir, dstnFile)) {
                    return ImageId;
                }
                // Any existing file for this id is deleted and recreated empty before the download
                // starts.
                if (dstnFile.exists()) {
                    dstnFile.delete();
                }

                try {
                    dstnFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                File dst = new File(Environment.getExternalStorageDirectory(),
                        "/SOS/images");
                // Creates the images directory if it is absent.
                if (!dst.exists())
                    dst.mkdirs();

                try {
                    URL url1 = new URL(url);
                    HttpURLConnection c = (HttpURLConnection) url1.openConnection();
                    c.setRequestMethod("GET");
                    c.connect();

                    // A status other than 200 is only logged and reading continues; for statuses
                    // of 400 and above, getInputStream throws, which sends control to the catch.
                    if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Log.e("urlcd", "Server returned HTTP " + c.getResponseCode()
                                + " " + c.getResponseMessage());
                    }

                    FileOutputStream fos = new FileOutputStream(dstnFile);
                    InputStream is = c.getInputStream();

                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    byte[] buffer = new byte[1024];
                    int len1 = 0;
                    while ((len1 = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len1);
                    }
                    fos.close();
                    is.close();
                    c.disconnect();

                } catch (IOException e) {
                    // An error status or a dropped connection leaves no half-written image.
                    dstnFile.delete();

                }

                // Returns the id whether the download succeeded, failed or was skipped.
                return ImageId;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
            }
        };
        mytask.execute();
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links, and the separator appended to
     * the base stops a sibling such as SOS/imagesX from passing the prefix test. For example, the
     * id ../x resolves to SOS/x, fails the check, and nothing is downloaded.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // If either path cannot be resolved, the file counts as outside the folder, so the
            // download is skipped.
            return false;
        }
    }


}
