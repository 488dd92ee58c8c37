/*
 * Presents the app's main menu and sends each tapped row to its own handler: opening other
 * screens, external links, a share chooser, the overlay-permission settings, or the recovery-email
 * dialog. Clicks from all rows arrive at the one onClick switch. The recovery-email flow is the
 * only one with shared state: the dialog writes sOldEmail and sNewEmail, sendEmail posts both to
 * the server, and the async callback stores the new address and updates the menu text. Settings
 * handling first filters by API level and then by manufacturer and model before picking which
 * system screen to open.
 */
package ixrotix.sos.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ixrotix.sos.Const.Config;
import ixrotix.sos.R;
import ixrotix.sos.SharedPreferenceUtils;
import ixrotix.sos.common.SOSFirebaseEvent;
import ixrotix.sos.util.MIUIUtils;

public class MenuScreenActivity extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout rl_personal_info, rl_my_trustees, rl_trusteeOf, rl_detailed_explanation;
    RelativeLayout rl_settings,rl_recovery,rl_share;
    TextView txt_recovery_email,india_apps;
    LinearLayout ly_whatsapp;
    ImageView img_recomended_okbye;
    private ProgressDialog dialog2;
    /**
     * Shared between the dialog, the upload and its callback; sOldEmail starts as the stored
     * recovery address and is replaced with the new one after a confirmed change.
     */
    String sOldEmail,sNewEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_screen);
        findViews();
    }

    private void findViews() {
        rl_personal_info = (RelativeLayout) findViewById(R.id.rl_personal_info);
        rl_my_trustees = (RelativeLayout) findViewById(R.id.rl_my_trustees);
        rl_trusteeOf = (RelativeLayout) findViewById(R.id.rl_trusteeOf);
        rl_detailed_explanation = (RelativeLayout) findViewById(R.id.rl_detailed_explanation);
        rl_settings = (RelativeLayout)findViewById(R.id.rl_settings);
        ly_whatsapp = (LinearLayout)findViewById(R.id.ly_whatsapp);
        rl_share = (RelativeLayout)findViewById(R.id.rl_share);
        rl_recovery = (RelativeLayout)findViewById(R.id.rl_recovery);
        txt_recovery_email = (TextView) findViewById(R.id.txt_recovery_email);
        img_recomended_okbye = (ImageView)findViewById(R.id.img_recomended_okbye);
        india_apps = (TextView)findViewById(R.id.india_apps);


        // An empty stored value leaves the layout's default text in place rather than showing a
        // blank line.
        sOldEmail = SharedPreferenceUtils.getInstance(this).getRecoveryMail();
        if(!sOldEmail.isEmpty()){
            txt_recovery_email.setText(sOldEmail);
        }

        // Every clickable view registers this activity, so any new row also needs its id added as
        // a case in onClick.
        rl_personal_info.setOnClickListener(this);
        rl_my_trustees.setOnClickListener(this);
        rl_trusteeOf.setOnClickListener(this);
        rl_detailed_explanation.setOnClickListener(this);
        rl_settings.setOnClickListener(this);
        ly_whatsapp.setOnClickListener(this);
        rl_share.setOnClickListener(this);
        rl_recovery.setOnClickListener(this);
        img_recomended_okbye.setOnClickListener(this);
        india_apps.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Each case calls a handler or starts a screen; the analytics events are logged before the
        // navigation they describe.
        switch (view.getId()) {
            case R.id.india_apps:
            {
                gotoIndiaApps();
            }
            break;
            case R.id.img_recomended_okbye:
            {
                downloadOkBye();
            }
            break;
            case R.id.ly_whatsapp:
            {
                openWhatsapp();
            }
            break;
            case R.id.rl_share:
            {
                openShare();
            }
            break;
            case R.id.rl_settings:
            {
                openNotificationSettings();
            }
            break;
            case R.id.rl_personal_info: {
                SOSFirebaseEvent.menuButtonClick("My Personal Information Click ","User Information");
                Intent intent = new Intent(this, UserInfo.class);
                intent.putExtra("menu",true);
                startActivity(intent);
            }
            break;

            // Differs from the next case only in the Tab extra (1 here, 0 there) and in calling
            // finish(), so after this screen opens, Back does not return to the menu.
            case R.id.rl_my_trustees: {
                SOSFirebaseEvent.menuButtonClick("My trustee's Click ","Invite Trustees");
                Intent intent = new Intent(this, AddLoyelActivity.class);
                intent.putExtra("Tab", 1);
                intent.putExtra("menu",true);
                startActivity(intent);
                finish();
            }
            break;

            case R.id.rl_trusteeOf: {
                SOSFirebaseEvent.menuButtonClick("I'm trustee of Click ","I'm trustee");
                Intent intent = new Intent(this, AddLoyelActivity.class);
                intent.putExtra("Tab", 0);
                intent.putExtra("menu",true);
                startActivity(intent);
            }
            break;

            case R.id.rl_detailed_explanation: {
                SOSFirebaseEvent.menuButtonClick("Detailed explanation Click ","Detailed explanation");
                Intent intent = new Intent(this, DetailedExplanationActivity.class);
                startActivity(intent);
            }
            break;

            // Last case, so it needs no break.
            case R.id.rl_recovery:
            {
                showRecoveryDialoge();
            }
        }
    }

    /**
     * Below API 23 a tap on the settings row does nothing.
     */
    private void openNotificationSettings(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkDevice();
        }
    }

    /**
     * Builds a fresh dialog on each call from the recovery_email layout, so it has no state of its
     * own beyond the two shared email fields.
     */
    public void showRecoveryDialoge() {
        View promptView = LayoutInflater.from(this).inflate(R.layout.recovery_email, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        final EditText ed_old_email = (EditText) promptView.findViewById(R.id.ed_old_email);
        // Prefills the old address with the stored one; the user can still edit it before sending.
        if(!sOldEmail.isEmpty()){
            ed_old_email.setText(sOldEmail);
        }
        final EditText ed_new_email = (EditText) promptView.findViewById(R.id.ed_new_email);
        TextView tv_enter = (TextView) promptView.findViewById(R.id.btn_send_email);
        tv_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are overwritten before validation, so even a rejected attempt leaves
                // the typed values in sOldEmail and sNewEmail.
                sOldEmail = ed_old_email.getText().toString().trim();
                sNewEmail = ed_new_email.getText().toString().trim();
                if(sOldEmail.equals(sNewEmail)){
                    Toast.makeText(MenuScreenActivity.this,"New Email Can not be same",Toast.LENGTH_LONG).show();
                }else {
                    // sendEmail reads the fields just set above, so this call must come after
                    // them; the dialog closes at once without waiting for the server reply.
                    sendEmail();
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.show();
    }


    /**
     * Posts the old and new addresses as multipart form fields to the configured endpoint and
     * applies the change locally only after the server confirms it.
     */
    private void sendEmail() {
        String url = Config.CHANGE_RECOVERY_EMAIL;
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("old_email", sOldEmail)
                .addFormDataPart("new_email", sNewEmail)
                .build();

        // Connect and write may each take up to 600 seconds and reading up to 15 minutes before
        // OkHttp gives up and calls onFailure.
        OkHttpClient httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        // enqueue returns at once; both callbacks run on an OkHttp worker thread, not the UI
        // thread.
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A network failure is only logged; the user sees no message and the stored
                // address stays as it was.
                Log.e("failure Response", "" + e.getMessage());
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here, on the worker thread, because string() does blocking I/O
                // and can be consumed only once.
                final String mMessage = response.body().string();
                // Toasts, preference writes and TextView changes are moved to the main thread
                // through runOnUiThread.
                MenuScreenActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(mMessage);
                            String success = object.getString("success");
                            // Only the exact string "1" counts as success; "0" changes nothing,
                            // and a missing "success" key or a non-JSON body raises JSONException,
                            // which is printed and otherwise ignored.
                            if(success.equals("1")){
                                Toast.makeText(MenuScreenActivity.this,"New Email Change Successfully",Toast.LENGTH_LONG).show();
                                SharedPreferenceUtils.getInstance(MenuScreenActivity.this).setRecoveryEmail(sNewEmail);
                                txt_recovery_email.setText(sNewEmail);
                                // Keeps the next dialog prefilled with the address that is now
                                // current.
                                sOldEmail = sNewEmail;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Only delegates to the default behaviour, which finishes this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * If the package is found it opens a chat link inside that app; otherwise it shows a toast and
     * sends the user to its store listing.
     */
    private void openWhatsapp() {
        if (whatsappInstalledOrNot("com.whatsapp",this)){
            Intent sendIntent =new Intent(Intent.ACTION_VIEW);
            sendIntent.setPackage("com.whatsapp");
            Uri data = Uri.parse("https://api.whatsapp.com/send?phone="+"+15555550100");
            sendIntent.setData(data);
            startActivity(sendIntent);
        }else{
            // The market: scheme is resolved by an installed store app.
            Uri uri = Uri.parse("market://details?id=com.whatsapp");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            Toast.makeText(this, "WhatsApp not Installed",
                    Toast.LENGTH_SHORT).show();
            startActivity(goToMarket);
        }
    }

    /**
     * Opens the download page in whatever app handles http links.
     */
    private void downloadOkBye() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://download.example/download.php"));
        startActivity(i);
    }

    /**
     * Opens the apps page in the default browser or another VIEW handler.
     */
    private void gotoIndiaApps() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://www.apps.example"));
        startActivity(i);
    }

    /**
     * Shares a plain-text link through the system chooser, titled with the send_to string.
     */
    private void openShare() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                "http://share.example/app");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is the only "false" path.
     */
    private boolean whatsappInstalledOrNot(String packageName,Activity activity) {
        PackageManager pm = activity.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Builds a description from manufacturer, model, Android release and an SDK constant name,
     * then chooses between the standard overlay-permission screen and the vendor permission
     * editor.
     */
    private void checkDevice() {
        String manufacturer = Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        String version = android.os.Build.VERSION.RELEASE;
        // Takes the name of the field found at index SDK_INT in the reflected list of
        // VERSION_CODES fields.
        String apiVersioln = Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName();
        String deviceInfo = manufacturer + " " + model + " " + version + " " + apiVersioln;
        // Three outcomes: the one matching model gets the standard overlay screen, other devices
        // of that manufacturer get onDisplayPopupPermission, and all other manufacturers get the
        // standard overlay screen.
        if (manufacturer.trim().equalsIgnoreCase("Xiaomi")) {
            if (deviceInfo.trim().contains("Xiaomi Mi A1")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // Request code 1234 only tags this request for a result callback; the API
                    // check repeats the one made in openNotificationSettings.
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), 1234);
                    Log.e("popup", "mi a1");
                }
            } else{
                Log.e("Model", manufacturer + " :: inside");
                onDisplayPopupPermission();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), 1234);
            }
        }
    }

    /**
     * Opens the vendor permission editor for this package, trying explicit activity class names in
     * turn and falling back to the system app-details screen.
     */
    private void onDisplayPopupPermission() {

        if (MIUIUtils.isMIUI()) {
            // If the first editor class is missing, startActivity throws and control passes to the
            // older class name in the catch block.
            try {
                Log.e("popup", "MIUI 8");
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                intent.putExtra("extra_pkgname", getPackageName());
                startActivity(intent);

            } catch (Exception e) {
                try {
                    Log.e("popup", "MIUI  5/6/7");
                    Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                    intent.putExtra("extra_pkgname", getPackageName());
                    startActivity(intent);

                } catch (Exception e1) {
                    /*
                     * Otherwise jump to application details
                     */
                    Log.e("popup", "Otherwise jump to application details");
                    // Last fallback, the standard app-details screen for this package, opened with
                    // a package: URI built from getPackageName().
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        } else {
            // On this branch the editor is started directly, with none of the fallbacks used
            // above.
            Log.e("popup", "miui 9");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                intent.putExtra("extra_pkgname", getPackageName());
                startActivity(intent);
            }
        }
    }


}
