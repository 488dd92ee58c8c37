/*
 * Shows a three-column grid of service categories read from shared preferences and, when online,
 * fetches a list of additional services from a server to show in a second grid. onCreateView calls
 * findViews and then initViews, which binds the category adapter and starts the request in
 * getAdditionalServices. The OkHttp callback runs on a background thread, so it moves view changes
 * to the UI thread, where it either binds the additional-services adapter or hides that section.
 * Tapping a category opens PlaceActivity with that category's details as extras. Tapping an
 * additional service opens a popup to place a call, which needs the CALL_PHONE permission, or to
 * open its website.
 */
package ixrotix.sos.Fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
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

import ixrotix.sos.Activity.PlaceActivity;
import ixrotix.sos.Adpt.AdditinoalServiceAdapter;
import ixrotix.sos.Adpt.TechnicalServiceAdapter;
import ixrotix.sos.Model.AdditionalServices;
import ixrotix.sos.Model.ServiceCategory;
import ixrotix.sos.R;
import ixrotix.sos.SharedPreferenceUtils;
import ixrotix.sos.common.Common;
import ixrotix.sos.common.SOSFirebaseEvent;
import ixrotix.sos.util.ApplicationUtils;
import ixrotix.sos.util.Util;

/*
 * Screen showing all the Technical Services categories, and getting & showing the Additional Services.
 * */

public class TechnicalEmergency extends Fragment {

    private String userID = "", userName = "";
    /**
     * Being static, this is shared by every instance of the fragment, and initViews replaces it
     * each time it finds a non-empty category list.
     */
    public static TechnicalServiceAdapter technicalServiceAdapter;
    private RecyclerView mRecyclerTechnical, mAdditionalRecycler;
    private ArrayList<ServiceCategory> serviceCategoryList;
    /**
     * Filled only after a successful server reply; item clicks index into it by adapter position,
     * so it must stay the same list that was handed to the adapter.
     */
    private ArrayList<AdditionalServices> AdditionalserviceList;
    private WebView mWebview;
    private ImageView locksmith, plumber, technician, electrician, painter, cab, drag, pestcontrol, waterheater, washingmachine, juzz;
    private TextView emptyView;
    private LinearLayout ly_additional_services;
    public AdditinoalServiceAdapter additinoalServiceAdapter;
    Intent intech;
    CoordinatorLayout coordinatorLayout;

    public TechnicalEmergency() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_technical_emergency, container, false);
        // findViews must run first, because initViews and the network callback both use the view
        // fields it assigns.
        findViews(view);
        initViews(view);
        return view;
    }

    private void findViews(View view) {
        mRecyclerTechnical = (RecyclerView) view.findViewById(R.id.medical_recycl);
        mAdditionalRecycler = (RecyclerView) view.findViewById(R.id.additional_services);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        ly_additional_services = (LinearLayout) view.findViewById(R.id.ly_additional_services);
    }

    private void initViews(View view) {

        //Get UserId--------
        userID = (SharedPreferenceUtils.getInstance(getActivity()).getStringValue("userID", "0"));
        userName = (SharedPreferenceUtils.getInstance(getActivity()).getStringValue("UserName", ""));

        //Get List of Services Category--------
        serviceCategoryList = new SharedPreferenceUtils(getActivity()).getServiceCategoryList();
        // When the stored list is null or empty, no adapter or listener is set, so the category
        // grid stays blank and nothing can be tapped.
        if (serviceCategoryList != null && serviceCategoryList.size() > 0) {
            technicalServiceAdapter = new TechnicalServiceAdapter(getActivity(), serviceCategoryList);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
            mRecyclerTechnical.setLayoutManager(gridLayoutManager);
            mRecyclerTechnical.setAdapter(technicalServiceAdapter);
            technicalServiceAdapter.setListener(new TechnicalServiceAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    Log.e("sos", "technical emergency click");
                    //play sound
                    Common.ButtonSound(getActivity());
                    //get service id,name
                    String serviceID = serviceCategoryList.get(position).getId();
                    String ServicesName = serviceCategoryList.get(position).getServiceName();
                    String ServicesImg = serviceCategoryList.get(position).getServiceImg();
                    String ServicesPinIcon = serviceCategoryList.get(position).getServicePinIcon();

                    //Analytics Event log
                    SOSFirebaseEvent.technicalEmergencyClick(
                            ServicesName, serviceID, userID, userName,
                            Build.MODEL, Locale.getDefault().getDisplayLanguage(),
                            ApplicationUtils.getVersionCode(getActivity()));

                    //Open PlaceActivity for the selected service
                    Intent p = new Intent(getContext(), PlaceActivity.class);
                    // PlaceActivity receives four string extras keyed by these exact names.
                    p.putExtra("ServiceId", serviceID);
                    p.putExtra("ServicesImg", ServicesImg);
                    p.putExtra("ServicesName", ServicesName);
                    p.putExtra("ServicesPinIcon", ServicesPinIcon);
                    startActivity(p);
                }
            });
        }

        //Get Additional Services List------------
        if (Util.isOnline(getActivity())) {
            getAdditionalServices(view);
        } else {
            Toast.makeText(getActivity(), R.string.interneet_msg, Toast.LENGTH_LONG).show();
        }
    }

    //Get Additional Services List from Server--------
    private void getAdditionalServices(final View view) {

        String language = getActivity().getResources().getConfiguration().locale.getCountry();
        String languageName = null;
        // Locale.getLanguage reports Hebrew with the legacy code "iw", so a Hebrew device sends
        // "Hebrew" and any other language, for example "fr", sends "English".
        String iLanguage = Locale.getDefault().getLanguage();
        if (iLanguage.equalsIgnoreCase("iw")) {
            languageName = "Hebrew";
        } else {
            languageName = "English";
        }

        // The language name is sent as the only multipart form field, named "langauge".
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("langauge", languageName)
                .build();

        // A new client is built on every call; it allows up to 600 s each for connecting and
        // writing and up to 15 minutes for reading, so a stalled server leaves the call pending
        // that long before onFailure fires.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES) // read timeout
                .writeTimeout(600, TimeUnit.SECONDS) // write timeout
                .build();

        Request request = new Request.Builder()
                .url("https://sos-service.example/myapi/v2/get/test/additionalServices?")
                .post(requestBody)
                .build();

        // enqueue returns at once and runs the callbacks on an OkHttp worker thread, which is why
        // both callbacks check getActivity and post their view work to the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String mMessage = e.getMessage();
                // Without services the section is hidden, as for an empty reply.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> ly_additional_services.setVisibility(View.GONE));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the worker thread before the attachment check; string()
                // consumes the body, so it can be read only once.
                final String mMessage = response.body().string();

                // If the fragment was detached while the request ran, the reply is dropped and no
                // view is touched.
                if (getActivity() == null) {
                    return; // not attached
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("$Success_Response", mMessage);
                        try {
                            JSONObject json = new JSONObject(mMessage);
                            // A missing "Success" key throws JSONException, which the catch below
                            // turns into hiding the section.
                            int success = json.getInt("Success");
                            // Any value other than 1, such as 0, hides the section without reading
                            // "uData".
                            if (success == 1) {

                                JSONArray jsonArray = json.getJSONArray("uData");
                                AdditionalserviceList = new ArrayList<AdditionalServices>();
                                JSONObject jsonObject;

                                // Each entry must carry all four keys; a single missing key throws
                                // partway through the loop, which discards entries already parsed
                                // and hides the whole section.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.getJSONObject(i);
                                    AdditionalServices additionalServices = new AdditionalServices();
                                    additionalServices.setTitle(jsonObject.getString("title"));
                                    additionalServices.setImage(jsonObject.getString("image"));
                                    additionalServices.setWebsite(jsonObject.getString("website"));
                                    additionalServices.setPhone_no(jsonObject.getString("phone_no"));
                                    AdditionalserviceList.add(additionalServices);
                                }

                                // An empty "uData" array leaves the list with zero entries and
                                // hides the section.
                                if (AdditionalserviceList != null && AdditionalserviceList.size() > 0) {

                                    Log.e("test00", "test00");
                                    additinoalServiceAdapter = new AdditinoalServiceAdapter(getActivity(), AdditionalserviceList);
                                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
                                    mAdditionalRecycler.setLayoutManager(gridLayoutManager);
                                    mAdditionalRecycler.setAdapter(additinoalServiceAdapter);
                                    // The listener reads phone_no and website from the same list
                                    // the adapter shows and anchors the popup to the tapped tile.
                                    additinoalServiceAdapter.setListener(new AdditinoalServiceAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View itemView, int position) {
                                            //play sound
                                            Common.ButtonSound(getActivity());
                                            //Open Dialog, select call or website url
                                            OpenDialog(AdditionalserviceList.get(position).phone_no, AdditionalserviceList.get(position).website, itemView);
                                        }
                                    });

                                } else {
                                    Log.e("test00", "test00");
                                    ly_additional_services.setVisibility(View.GONE);
                                }
                            } else {
                                ly_additional_services.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            // On a parse error the section is hidden too.
                            ly_additional_services.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    //Open Dialog to select service
    private void OpenDialog(final String phone, final String web, View v) {
        //Creating the instance of PopupMenu
        PopupMenu popup = new PopupMenu(getContext(), v);
        //Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.poupup_menu2, popup.getMenu());

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Only the call and website items act; any other id does nothing, but the click is
                // still reported as handled by returning true.
                switch (item.getItemId()) {
                    case R.id.call:
                        call(phone);
                        break;
                    case R.id.website:
                        // The website string is parsed exactly as received from the server, with
                        // no scheme added.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(web));
                        startActivity(i);
                        break;
                }
                return true;
            }
        });

        popup.show(); //showing popup menu
    }

    //Call method
    private void call(String phn) {
        // For example, phn "123456" becomes the URI "tel:123456".
        String phone = "tel:" + phn;
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(phone));
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission, ask for it and don't place the call now
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 100 identifies this request in the permission result. Below API 23
                // nothing is requested and the method simply returns.
                this.requestPermissions(
                        new String[]{android.Manifest.permission.CALL_PHONE},
                        100);
            }
            return;
        }
        // Reached only once CALL_PHONE is granted; ACTION_CALL dials straight away instead of
        // opening the dialer.
        startActivity(intent);
    }
}
