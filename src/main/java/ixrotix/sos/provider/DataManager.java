/*
 * Runs the app's start-up data load and tells the splash screen when it is done. initData uses the
 * device token saved in shared preferences, or first fetches a Firebase instance ID token through
 * getData. checkUser then posts the Android ID and token to the checkuser endpoint and saves the
 * returned user fields. getMedicalService then always runs, whether the post succeeded or failed.
 * It reloads the medical and technical service lists, starts a background image download per
 * service, and finally calls initDataFinished on the stored callback. The singleton keeps the
 * token, IDs and callback between these asynchronous steps.
 */
package ixrotix.sos.provider;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixrotix.sos.Activity.SplashActivity;
import ixrotix.sos.Model.MedicalService;
import ixrotix.sos.Model.ServiceCategory;
import ixrotix.sos.R;
import ixrotix.sos.SharedPreferenceUtils;
import ixrotix.sos.interfaces.IFinishCallback;
import ixrotix.sos.util.Util;

public class DataManager {
    /**
     * Static context set by setContext; getSaltString reads preferences through it rather than
     * through the context passed along the load chain, so setContext must run before a first
     * checkUser.
     */
    private static Context mContext;
    private boolean isLogin;
    private String uniqueID = null;
    private String refreshedToken = "";
    private boolean isUnique;
    /**
     * Holds the generated 18-character ID, which is persisted under new_unique_id and reused on
     * later runs.
     */
    private String uniqueID2 = null;

    Context ctx;

    public static void setContext(Context context) {
        mContext = context;
    }
    
    private static DataManager instance;
    IFinishCallback callback;

    private DataManager() {
    }

    /**
     * Lazily creates the single instance on first call, so every caller shares the token, IDs and
     * callback fields.
     */
    public static DataManager getInstance() {
        if (instance == null)
            instance = new DataManager();
        return instance;
    }

    /**
     * Stores the callback that callfinish later notifies. When offline, only a toast is shown and
     * no request chain starts, so initDataFinished is not called on that path.
     */
    public void initData(Context context, SplashActivity callback) {
        this.callback = callback;

        refreshedToken = SharedPreferenceUtils.getInstance(context).getStringValue("device_token", "");
        isLogin = SharedPreferenceUtils.getInstance(context).getBoolanValue("Login_status", false);


        // A stored value of the literal text "null" counts as missing, as does null or empty. Each
        // of these fetches a fresh token through getData.
        if (refreshedToken != null && !refreshedToken.isEmpty() && !refreshedToken.equals("null")) {
            Log.e("refreshedToken", "refreshedToken not null");
            if (Util.isOnline(context))
                checkUser(context);
            else
                Toast.makeText(context, R.string.interneet_msg, Toast.LENGTH_LONG).show();
        } else {
            Log.e("refreshedToken", "refreshedToken null");
            getData(context);
        }

    }

    private void getData(Context context) {
        FirebaseApp.initializeApp(context);

        // The listener is tied to the context cast to Activity, so context must be an Activity.
        // The token and Android ID are saved before checkUser runs, so the next launch takes the
        // stored-token branch in initData.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener((Activity) context, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        // Get new Instance ID token
                        refreshedToken = instanceIdResult.getToken();
                        SharedPreferenceUtils.getInstance(context).setValue("device_token", refreshedToken);

                        uniqueID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        SharedPreferenceUtils.getInstance(context).setValue("unique_device_id", uniqueID);
                        if(Util.isOnline(context))
                            checkUser(context);
                        else
                            Toast.makeText(context, R.string.interneet_msg, Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void checkUser(final Context context) {

        Log.e("SOS", "checkUser");

        // The login flag is set to true before the request is sent, so it stays set even if the
        // request fails.
        SharedPreferenceUtils.getInstance(context).setValue("Login_status", true);
        uniqueID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        isUnique = SharedPreferenceUtils.getInstance(context).getBoolanValue("new_Id_status", false);
        // new_Id_status is set only by getSaltString. The first run therefore generates and saves
        // a new ID, and later runs read it back, falling back to the Android ID if the key is
        // absent.
        if (isUnique) {
            uniqueID2 = SharedPreferenceUtils.getInstance(context).getStringValue("new_unique_id", uniqueID);
        } else {
            uniqueID2 = getSaltString();
            SharedPreferenceUtils.getInstance(context).setValue("new_unique_id", uniqueID2);
        }

        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("unique_device_id", uniqueID)
                .addFormDataPart("device_token", refreshedToken)
                .build();

        // Allows up to 600 seconds to connect or write and 15 minutes to read, so a stalled server
        // can hold the splash for a long time.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url("https://api.example/myapi/v2/get/checkuser?")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final String mMessage = e.getMessage();
                // The services are loaded next, as after any reply.
                getMedicalService(context);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's background thread. The body is read once here, and the JSON is
                // parsed on this same thread, before getMedicalService is called.
                final String mMessage = response.body().string();

                JSONObject json = null;
                try {
                    json = new JSONObject(mMessage);

                    int success = json.getInt("Success");
                    // With Success 1, the user ID and each uData entry's fields are saved. With
                    // Success 0, the saved userID is cleared. Any other value leaves the stored
                    // user data unchanged.
                    if (success == 1) {

                        String userID = json.getString("userID");
                        Log.e("Success", "1");
                        SharedPreferenceUtils.getInstance(context).setValue("userID", userID);


                        JSONArray jsonArray = json.getJSONArray("uData");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Log.e("test", "test");

                            if (jsonObject.getString("name") != null)
                                SharedPreferenceUtils.getInstance(context).setValue("UserName", jsonObject.getString("name"));

                            if (jsonObject.getString("address") != null)
                                SharedPreferenceUtils.getInstance(context).setValue("UserAddress", jsonObject.getString("address"));
                            if (jsonObject.getString("phone_no") != null)
                                SharedPreferenceUtils.getInstance(context).setValue("UserPhoneNo", jsonObject.getString("phone_no"));
                            // Keys are mapped as they stand: allergies is stored as UserPolice,
                            // madication as UserAmbulance and remark as UserFire. Readers of those
                            // preference keys depend on this mapping.
                            if (jsonObject.getString("allergies") != null)
                                SharedPreferenceUtils.getInstance(context).setValue("UserPolice", jsonObject.getString("allergies"));
                            if (jsonObject.getString("madication") != null)
                                SharedPreferenceUtils.getInstance(context).setValue("UserAmbulance", jsonObject.getString("madication"));
                            if (jsonObject.getString("remark") != null)
                                SharedPreferenceUtils.getInstance(context).setValue("UserFire", jsonObject.getString("remark"));

                            if (jsonObject.getString("unique_device_id") != null)
                                SharedPreferenceUtils.getInstance(context).setValue("UniqueId", jsonObject.getString("unique_device_id"));
                            if (jsonObject.getString("device_token") != null)
                                SharedPreferenceUtils.getInstance(context).setValue("DeviceToken", jsonObject.getString("device_token"));

                        }
                    } else if (success == 0) {
                        Log.e("Success", "0");
                        SharedPreferenceUtils.getInstance(context).setValue("userID", "");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getMedicalService(context);
            }
        });
    }

    /**
     * Builds an 18-character string from 36 letters and digits and marks new_Id_status as true.
     * Each index is nextFloat times 36, truncated, which gives 0 to 35. For example, 0.5 gives 18,
     * which is 'S', and 0.99 gives 35, which is '0'.
     */
    private String getSaltString() {
        SharedPreferenceUtils.getInstance(mContext).setValue("new_Id_status", true);
        String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < 18) { // length of the random string.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        return salt.toString();

    }

    /**
     * Public, and also the final step of checkUser. Called on its own, it has no callback unless
     * initData has already run. The context must be an Activity, because the result is handled
     * through runOnUiThread.
     */
    public void getMedicalService(final Context context) {
        Log.e("getMedicalService", "getMedicalService");

        // Both stored lists are removed first, so entries from an earlier run are dropped before
        // this run adds the new ones.
        ClearList(context);


        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url("https://api.example/myapi/v2/get/service_category")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final String mMessage = e.getMessage();
                // The splash goes on, as after any reply.
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        callfinish();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String mMessage = response.body().string();
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Parsing and the preference writes run on the UI thread here, unlike
                            // in checkUser.
                            JSONObject json = new JSONObject(mMessage);

                            int success = json.getInt("Success");
                            if (success == 1) {

                                // Both arrays are read in order, medical first and then technical.
                                // If a key is missing, the JSONException ends the loop early, but
                                // services already added stay stored and callfinish still runs.
                                JSONArray jsonArray = json.getJSONArray("serviceMedical");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    MedicalService medicalService = new MedicalService();

                                    if (jsonObject.getString("id") != null)
                                        medicalService.setId(jsonObject.getString("id"));
                                    if (jsonObject.getString("service_name") != null)
                                        medicalService.setServiceNameHe((jsonObject.getString("service_name")));
                                    if (jsonObject.getString("service_name_en") != null)
                                        medicalService.setServiceNameEn((jsonObject.getString("service_name_en")));
                                    if (jsonObject.getString("service_img") != null)
                                        medicalService.setServiceImg(jsonObject.getString("service_img"));

                                    // The image path from the JSON is appended to the fixed host,
                                    // and the file is named by the service id. The download runs
                                    // in the background, so it can still be in progress when the
                                    // splash finishes.
                                    downloadImagesToSdCard("http://api.example/" + jsonObject.getString("service_img"), jsonObject.getString("id"));

                                    new SharedPreferenceUtils(context).addMedicalService(medicalService);
                                }

                                jsonArray = json.getJSONArray("serviceTechnical");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    ServiceCategory serviceCategory = new ServiceCategory();

                                    if (jsonObject.getString("id") != null)
                                        serviceCategory.setId(jsonObject.getString("id"));
                                    if (jsonObject.getString("service_name") != null)
                                        serviceCategory.setServiceNameHe((jsonObject.getString("service_name")));
                                    if (jsonObject.getString("service_name_en") != null)
                                        serviceCategory.setServiceNameEn((jsonObject.getString("service_name_en")));
                                    if (jsonObject.getString("service_img") != null)
                                        serviceCategory.setServiceImg(jsonObject.getString("service_img"));
                                    // Only technical services carry a pin icon; the medical loop
                                    // does not read that key.
                                    if (jsonObject.getString("service_pin_icon") != null)
                                        serviceCategory.setServicePinIcon(jsonObject.getString("service_pin_icon"));

                                    downloadImagesToSdCard("http://api.example/" + jsonObject.getString("service_img"), jsonObject.getString("id"));

                                    new SharedPreferenceUtils(context).addServiceCategory(serviceCategory);

                                }



                            } else {
                                Log.e("Success", "0");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }




                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                callfinish();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Downloads one image on an AsyncTask into the SOS/images folder under external storage, using
     * id as the file name.
     */
    public void downloadImagesToSdCard(final String imageurl, final String id) {
        new AsyncTask<Void, Void, String>() {


            @Override
            protected String doInBackground(Void... params) {

                // create a file
                File folder = new File(Environment.getExternalStorageDirectory(), "/SOS/images");
                File myNewFile = new File(folder, id);
                try {
                    // Compares canonical paths so that an id resolving outside the folder, such as
                    // "../x", makes the task return without writing anything.
                    if (!myNewFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                        return id;
                    }
                } catch (IOException e) {
                    return id;
                }
                // If a directory already has this name, its direct children are deleted first.
                // Nested subfolders are not emptied.
                if (myNewFile.isDirectory()) {
                    String[] children = myNewFile.list();
                    for (int i = 0; i < children.length; i++) {
                        new File(myNewFile, children[i]).delete();
                    }
                }
                try {
                    myNewFile.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }


                // The folder is created after createNewFile has been tried, so on a first run that
                // call can fail while the folder is missing. FileOutputStream later creates the
                // file once the folder exists.
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                try {
                    URL url1 = new URL(imageurl);
                    HttpURLConnection Connection = (HttpURLConnection) url1.openConnection();
                    Connection.setRequestMethod("GET");
                    Connection.connect();
                    int responseCode = Connection.getResponseCode();
                    // Output stream to write file
                    FileOutputStream output = new FileOutputStream(myNewFile);

                    InputStream input = Connection.getInputStream();

                    // Copies the response in 1024-byte chunks. read returns -1 at the end of the
                    // stream, which ends the loop.
                    byte data[] = new byte[1024];

                    int count;
                    while ((count = input.read(data)) != -1) {
                        // writing data to file
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.close();

                    // closing streams
                    input.close();

                    Connection.disconnect();
                } catch (IOException e) {
                    // An error status or a dropped connection leaves no half-written image.
                    myNewFile.delete();
                }

                return id;
            }

            // Only calls the superclass method, so the returned id is not used.
            @Override
            protected void onPostExecute(String temp) {
                super.onPostExecute(temp);
            }

        }.execute();
    }

    /**
     * Does nothing if initData never set a callback, for example when getMedicalService is called
     * directly.
     */
    private void callfinish() {
        if (callback != null) {
            callback.initDataFinished();
        }
    }

    /**
     * Removes the two preference keys that addMedicalService and addServiceCategory fill, one list
     * per service type.
     */
    private void ClearList(Context context) {
        SharedPreferenceUtils.getInstance(context).removeKey("Medical_Service_List");
        SharedPreferenceUtils.getInstance(context).removeKey("Service_Category_List");
    }
}
