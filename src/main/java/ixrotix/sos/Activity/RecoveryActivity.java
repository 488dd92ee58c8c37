/*
 * Runs a two-step phone login: the user enters a national number under a country code, gets a
 * one-time code by SMS, and enters it in six boxes in a bottom sheet. Init picks the starting
 * country from the network ISO and wires the views. The send button validates the number with
 * libphonenumber and posts country code plus number to CREATE_RECOVERY; on success the activity
 * starts a countdown, listens for the SMS, saves the recovery status and opens the sheet. The
 * submit control joins the six digits and posts them with phone and device id to CHECK_OTP, which
 * leads to HomeActivity or UserInfo. The fields sPhone, sFinalNumber and sOTP carry state between
 * these steps, and the saved statuses let a relaunch reopen the sheet directly.
 */
package ixrotix.sos.Activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber.PhoneNumber;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import ixrotix.sos.Const.Config;
import ixrotix.sos.R;
import ixrotix.sos.SMSReceiver;
import ixrotix.sos.SharedPreferenceUtils;
import ixrotix.sos.phonenumberui.countrycode.Country;
import ixrotix.sos.phonenumberui.countrycode.CountryUtils;
import ixrotix.sos.phonenumberui.utility.Utility;
import ixrotix.sos.util.Util;

public class RecoveryActivity extends AppCompatActivity implements View.OnClickListener, SMSReceiver.OTPReceiveListener {
    /**
     * The six etDigit boxes hold one character each and are read in order to build sOTP.
     */
    private EditText edNumber,etDigit1,etDigit2,etDigit3,etDigit4,etDigit5,etDigit6;
    /**
     * Passed to the parse in the send branch of onClick; nothing in this class assigns it after
     * this initializer.
     */
    private String sNumber = "";
    private TextView btnSubmit,sTimer,resendOtp;
    private LinearLayout linSubmit;
    private CoordinatorLayout coordinatorLayout;
    /**
     * sPhone is the typed number with leading zeros removed, and it is also what CHECK_OTP
     * receives as "email"; sOTP is the six joined digits.
     */
    private String sOTP,sPhone;

    /**
     * Its ISO code is the default region used when parsing what the user typed.
     */
    private Country mSelectedCountry;
    private PhoneNumberUtil mPhoneUtil;
    private EditText etCountryCode;
    /**
     * Request code that onActivityResult matches when CountryCodeActivity returns a country.
     */
    private static final int COUNTRYCODE_ACTION = 1;
    private ImageView imgFlag;
    /**
     * dialog belongs to the CHECK_OTP request and dialog2 to the CREATE_RECOVERY request, so each
     * callback hides only its own spinner.
     */
    private ProgressDialog dialog,dialog2;
    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Country code text plus sPhone, for example "+1" and "5551234567" give "+15551234567"; it is
     * posted as "phone" by both requests.
     */
    private String sFinalNumber = "";
    /**
     * Length at which a digit box counts as filled and hands focus on.
     */
    int size=1;
    /**
     * Holds the ANDROID_ID once Init gets past the READ_PHONE_STATE check; until then it stays
     * empty.
     */
    private String sUnique_id="";
    private Snackbar mSnackbar;
    private SMSReceiver smsReceiver;
    /**
     * Set only when the parse in onClick succeeds.
     */
    int countryCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery);
        Init();
    }

    /**
     * Sets up the country code field first, then stops early without READ_PHONE_STATE, so the
     * digit boxes, bottom sheet, submit listeners and dialog are only set up when that permission
     * is held.
     */
    private void Init() {
        edNumber = (EditText) findViewById(R.id.ed_phone);
        btnSubmit = (TextView) findViewById(R.id.btn_send_info);
        linSubmit = (LinearLayout) findViewById(R.id.linSubmit);
        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorLayout);
        resendOtp =(TextView)findViewById(R.id.resendOtp);
        sTimer = (TextView)findViewById(R.id.timer);
        etCountryCode = (EditText) findViewById(R.id.etCountryCode);
        imgFlag = (ImageView) findViewById(R.id.flag_imv);
        mPhoneUtil = PhoneNumberUtil.createInstance(this);
        resendOtp.setOnClickListener(this);
        getApplicationContext();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // An empty network ISO, as with no SIM or network, sends control to the else branch below.
        String networkCountryIso = tm.getNetworkCountryIso();
        String phoneCode = "";
        String countryName = "";
        Utility.log(networkCountryIso);
        if (!TextUtils.isEmpty(networkCountryIso)) {
            List<Country> listCountry = CountryUtils.getAllCountries(RecoveryActivity.this);
            for (Country country : listCountry) {
                // The match ignores case; if no country matches, phoneCode and countryName stay
                // empty and the field shows just "+".
                if (networkCountryIso.toLowerCase().equalsIgnoreCase(country.getIso().toLowerCase())) {
                    phoneCode = country.getPhoneCode();
                    countryName = country.getName();
                    break;
                }
            }

            // Built from the network ISO itself, so the flag lookup uses that code even when no
            // list entry matched.
            Country countryLocale = new Country(networkCountryIso, phoneCode, countryName);
            mSelectedCountry = countryLocale;
            etCountryCode.setText("" + "+" + countryLocale.getPhoneCode());
            imgFlag.setImageResource(CountryUtils.getFlagDrawableResId(countryLocale.getIso()));
            Utility.log(phoneCode);

        } else {
            // Default country taken from the country_united_states string resources.
            Country countryLocale = new Country(getString(R.string.country_united_states_code), getString(R.string.country_united_states_number), getString(R.string.country_united_states_name));
            mSelectedCountry = countryLocale;
            etCountryCode.setText("" + "+" + countryLocale.getPhoneCode());
            imgFlag.setImageResource(CountryUtils.getFlagDrawableResId(countryLocale.getIso()));
            Utility.log("");
        }
        etCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden and any old error is cleared before the picker opens, so
                // a stale error does not stay on the number field.
                Utility.hideKeyBoardFromView(RecoveryActivity.this);
                edNumber.setError(null);
                Intent intent = new Intent(RecoveryActivity.this, CountryCodeActivity.class);
                intent.putExtra("TITLE", getResources().getString(R.string.app_name));
                startActivityForResult(intent,COUNTRYCODE_ACTION);
            }
        });
        // Without this permission the method returns here; every statement after it is skipped.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        sUnique_id = Settings.Secure.getString(getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // These lookups and the watchers below run only on the permission-granted path.
        etDigit1 = (EditText) findViewById(R.id.etDigit1);
        etDigit2 = (EditText) findViewById(R.id.etDigit2);
        etDigit3 = (EditText) findViewById(R.id.etDigit3);
        etDigit4 = (EditText) findViewById(R.id.etDigit4);
        etDigit5 = (EditText) findViewById(R.id.etDigit5);
        etDigit6 = (EditText) findViewById(R.id.etDigit6);
        // Each OTP box moves focus forward when filled and back when cleared
        etDigit1.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only moves forward, since there is no box before the first one to fall back to.
                if (etDigit1.getText().toString().length() == size)
                {
                    etDigit2.requestFocus();
                }
            }
        });
        etDigit2.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A box that reaches one character moves focus on; one that becomes empty, as
                // after a backspace, moves focus back.
                if (etDigit2.getText().toString().length() == size)
                {
                    etDigit3.requestFocus();
                } else {
                    if (s.length() == 0) {
                        etDigit1.requestFocus();
                    }
                }

            }
        });
        etDigit3.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etDigit3.getText().toString().length() == size)
                {
                    etDigit4.requestFocus();
                } else {
                    if (s.length() == 0) {
                        etDigit2.requestFocus();
                    }
                }

            }
        });
        etDigit4.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etDigit4.getText().toString().length() == size)
                {
                    etDigit5.requestFocus();
                } else {
                    if (s.length() == 0) {
                        etDigit3.requestFocus();
                    }
                }

            }
        });

        etDigit5.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etDigit5.getText().toString().length() == size)
                {
                    etDigit6.requestFocus();
                } else {
                    if (s.length() == 0) {
                        etDigit4.requestFocus();
                    }
                }

            }
        });
        etDigit6.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The last box has nowhere to move forward to, so only the clear case does
                // anything.
                if (etDigit6.getText().toString().length() == size)
                {} else {
                    if (s.length() == 0) {
                        etDigit5.requestFocus();
                    }
                }
            }
        });
        // The sheet that holds the OTP boxes; a zero peek height makes the collapsed state show
        // none of it.
        mBottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        mBottomSheetBehavior.setPeekHeight(0);
        // Not hideable, so the sheet moves only between collapsed and expanded.
        mBottomSheetBehavior.setHideable(false);
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {
                // Every case here only breaks, so state changes cause no action.
                switch (i) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                    {
                    }
                    break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                    {
                    }
                    break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                }
            }
            @Override
            public void onSlide(@NonNull View view, float v) {
                // Any slide forces the sheet back to expanded, so a drag cannot close it while it
                // is open.
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });


        // Either saved flag means a code was already requested, so the number is restored and the
        // sheet opens without a new request.
        if (SharedPreferenceUtils.getInstance(RecoveryActivity.this).getRecoveryStatus()|| SharedPreferenceUtils.getInstance(RecoveryActivity.this).getOTPStatus()) {
            sPhone = SharedPreferenceUtils.getInstance(RecoveryActivity.this).getRecoveryMail();
            edNumber.setText(sPhone);
            // The countdown restarts from a full minute even when resuming, and resend stays
            // disabled until it ends.
            startTimer();
            // Built from the country code Init just chose, which need not be the country used when
            // the code was first requested.
            sFinalNumber = etCountryCode.getText().toString() + sPhone;
            // The sheet was set collapsed a few lines above, so on this path it is normally
            // expanded here.
            if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                etDigit1.requestFocus();
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
        btnSubmit.setOnClickListener(this);
        linSubmit.setOnClickListener(this);
        // This dialog is replaced by a new one each time sendOTP runs.
        dialog = new ProgressDialog(RecoveryActivity.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setTitle("Loading");
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        // Three controls share this listener: the send button, the OTP submit area and the resend
        // link.
        switch (view.getId()) {
            case R.id.btn_send_info:
                String sTempPhone = edNumber.getText().toString().trim();
                // Strips leading zeros but keeps one digit: "0123" gives "123", and "000" gives
                // "0" because the lookahead stops the match before the last character.
                sPhone = sTempPhone.replaceFirst("^0+(?!$)", "");
                if (!sPhone.equals("")) {
                    // isValidPhone parses the raw field text, not the stripped sPhone, against the
                    // selected country's region.
                    if (!isValidPhone()) {
                        edNumber.setError(getResources().getString(R.string.invalid_phone_number));
                    }
                }
                try {
                    PhoneNumber phoneNumber = mPhoneUtil.parse(sNumber, "");
                    countryCode = phoneNumber.getCountryCode();
                    sFinalNumber = phoneNumber.getNationalNumber() + "";
                } catch (NumberParseException e) {
                    System.err.println("NumberParseException was thrown: " + e.toString());
                }
                // Country code field text plus the stripped number; this is the value sendRecovery
                // posts.
                sFinalNumber = etCountryCode.getText().toString() + sPhone;
                // An empty or invalid number shows the error on the field and in a snackbar
                // instead of sending.
                if (!sPhone.isEmpty() && isValidPhone()) {
                    sendRecovery();
                } else {
                    edNumber.setError(getResources().getString(R.string.invalid_phone_number));
                    showSnackbar(getResources().getString(R.string.invalid_phone_number));

                }
                break;
            case R.id.linSubmit:
                // Boxes are checked in order, and only the first empty one is reported.
                if (etDigit1.getText().toString().isEmpty()) {
                    showSnackbar("OTP 1 Missing");
                } else if (etDigit2.getText().toString().isEmpty()) {
                    showSnackbar("OTP 2 Missing");
                } else if (etDigit3.getText().toString().isEmpty()) {
                    showSnackbar("OTP 3 Missing");
                }else if (etDigit4.getText().toString().isEmpty()) {
                    showSnackbar("OTP 4 Missing");
                }else if (etDigit5.getText().toString().isEmpty()) {
                    showSnackbar("OTP 5 Missing");
                }else if (etDigit6.getText().toString().isEmpty()) {
                    showSnackbar("OTP 6 Missing");
                }
                else{
                    // Six single characters joined in box order, for example 4, 8, 2, 9, 1, 3 give
                    // "482913".
                    sOTP = etDigit1.getText().toString() +
                            etDigit2.getText().toString() +
                            etDigit3.getText().toString() +
                            etDigit4.getText().toString() +
                            etDigit5.getText().toString() +
                            etDigit6.getText().toString();
                    sendOTP();
                }
                break;

            case R.id.resendOtp:
                // The link is greyed and made unclickable right away; only startTimer's onFinish
                // turns it back on.
                sTimer.setVisibility(View.VISIBLE);
                resendOtp.setTextColor(getResources().getColor(R.color.dark_gray));
                resendOtp.setClickable(false);
                resendOtp.setFocusable(false);
                for (Drawable drawable : resendOtp.getCompoundDrawables()) {
                    if (drawable != null) {
                        drawable.setColorFilter(
                                new PorterDuffColorFilter(ContextCompat.getColor(resendOtp.getContext(),  R.color.dark_gray), PorterDuff.Mode.SRC_IN));
                    }
                }

                // Reuses sPhone and sFinalNumber from the last send or from the restored state,
                // and does not read the field again.
                if (sPhone != null && !sPhone.isEmpty()) {
                    sendRecovery();
                } else {
                    edNumber.setError(getResources().getString(R.string.invalid_phone_number));
                    showSnackbar(getResources().getString(R.string.invalid_phone_number));
                }
                break;
        }
    }

    private void sendOTP() {
        // A new dialog replaces the one from Init, so a repeated submit shows a fresh spinner.
        dialog = new ProgressDialog(RecoveryActivity.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setTitle("Loading");
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog != null){
            if (dialog.isShowing())
                dialog.dismiss();
            dialog.show();
        }
        StringRequest sr = new StringRequest(Request.Method.POST, Config.CHECK_OTP, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Connectivity is checked after a response has already arrived; when offline the
                // body is ignored and the internet message is shown.
                if (Util.isOnline(RecoveryActivity.this)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws when a key is missing, so a body without "success",
                        // "data" or "username" ends in the catch below with no snackbar.
                        String sRsSuccess = jsonObject.getString("success");
                        String sRdata = jsonObject.getString("data");
                        String sRUsername = jsonObject.getString("username");
                        // Only the exact string "1" counts as success.
                        if (sRsSuccess.equals("1")) {
                            // Saved before navigating, so the restore check in Init sees a
                            // verified OTP on the next launch.
                            SharedPreferenceUtils.getInstance(RecoveryActivity.this).setOTPStatus(true);
                            dialog.hide();
                            // Android's org.json returns a JSON null as the text "null", so that
                            // text, like an empty value, means no user id and the user goes to
                            // UserInfo.
                            if (!(sRdata == null ||(""+sRdata).isEmpty()||(""+sRdata).equals("null"))){
                                // The server's data is stored as the user id and username for
                                // later screens, then this activity finishes.
                                SharedPreferenceUtils.getInstance(RecoveryActivity.this).setValue("userID",sRdata);
                                SharedPreferenceUtils.getInstance(RecoveryActivity.this).setValue("UserName",sRUsername);
                                Intent intent = new Intent(RecoveryActivity.this,HomeActivity.class);
                                startActivity(intent);
                                Log.e("sos","HomeActivity");
                                finish();

                            }
                            else{
                                Log.e("sos","test");
                                Intent intent = new Intent(RecoveryActivity.this,UserInfo.class);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            dialog.hide();
                            SharedPreferenceUtils.getInstance(RecoveryActivity.this).setOTPStatus(false);
                            // On failure the server's data text is shown as the message.
                            showSnackbar(sRdata);
                        }
                    } catch (JSONException e) {
                        Log.e("I am Here xx", e+"");
                        dialog.hide();
                        e.printStackTrace();
                    }
                } else {
                    dialog.hide();
                    showSnackbar(getResources().getString(R.string.interneet_msg));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, including a timeout, hides the spinner and shows the internet
                // message.
                dialog.hide();
                showSnackbar(getResources().getString(R.string.interneet_msg));
                NetworkResponse networkResponse = error.networkResponse;
                // Only server errors that carry a body are read, and that body is only logged.
                // The OTP status stays as it was.
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        // The body is decoded with the charset from the response headers, falling
                        // back to utf-8.
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        new JSONObject(res);
                        Log.e("Bcres$$", res + "");
                    } catch (UnsupportedEncodingException e1) {
                        Log.e("Bce1$$",  e1+"");
                        e1.printStackTrace();
                    } catch (JSONException e2) {
                        Log.e("Bce2$$",  e2+"");
                        e2.printStackTrace();
                    }
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Hashtable rejects null values, so sPhone, sOTP, sFinalNumber and sUnique_id must
                // all be non-null when Volley builds the body.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("email", sPhone);
                params.put("otp", sOTP);
                params.put("phone", sFinalNumber);
                params.put("unique_device_id", sUnique_id);
                return params;
            }
        };

        // Each call creates its own request queue.
        RequestQueue rq = Volley.newRequestQueue(RecoveryActivity.this);
        // Sixty-second timeout; with a multiplier of 1.0 Volley adds the current timeout again on
        // each retry, so a retry waits up to twice as long.
        sr.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        rq.add(sr);
    }
    private void showSnackbar(String message) {
        // Shown inside the coordinator layout, with the message text recolored yellow.
        mSnackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_SHORT);
        View view = mSnackbar.getView();
        TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        mSnackbar.setActionTextColor(Color.RED);
        mSnackbar.show();
    }
    private void sendRecovery() {
        // Its own dialog, so the response handlers below hide only this spinner.
        dialog2 = new ProgressDialog(RecoveryActivity.this);
        dialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog2.setTitle("Loading");
        dialog2.setMessage("Loading. Please wait...");
        dialog2.setIndeterminate(true);
        dialog2.setCanceledOnTouchOutside(false);
        if (dialog2 != null){
            if (dialog2.isShowing())
                dialog2.dismiss();
            dialog2.show();
        }
        StringRequest sr = new StringRequest(Request.Method.POST, Config.CREATE_RECOVERY, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (Util.isOnline(RecoveryActivity.this)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String sRsSuccess = jsonObject.getString("success");
                        String sRdata = jsonObject.getString("data");
                        if (sRsSuccess.equals("1")) {
                            // On success the countdown starts, the SMS listener is registered and
                            // the number is saved, before the sheet opens.
                            dialog2.hide();
                            startTimer();
                            startSMSListener();
                            // The phone number is saved through the recovery email setter, and
                            // Init reads it back with getRecoveryMail.
                            SharedPreferenceUtils.getInstance(RecoveryActivity.this).setRecoveryStatus(true);
                            SharedPreferenceUtils.getInstance(RecoveryActivity.this).setRecoveryEmail(sPhone);
                            // A collapsed sheet is opened with focus on the first box; if it is
                            // already open, it collapses.
                            if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                                etDigit1.requestFocus();
                                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            } else {
                                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }
                        } else {
                            dialog2.hide();
                            // The server's data text is shown when success is not "1".
                            showSnackbar(sRdata);
                        }
                    } catch (JSONException e) {
                        Log.e("I am Here xx", e+"");
                        dialog2.hide();
                        e.printStackTrace();
                    }
                } else {
                    dialog2.hide();
                    showSnackbar(getResources().getString(R.string.interneet_msg));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog2.hide();
                showSnackbar(getResources().getString(R.string.interneet_msg));
                NetworkResponse networkResponse = error.networkResponse;
                // The same handling as in sendOTP: only a server error with a body is decoded, and
                // that body is only logged.
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        new JSONObject(res);
                        Log.e("Bcres$$", res + "");
                    } catch (UnsupportedEncodingException e1) {
                        Log.e("Bce1$$",  e1+"");
                        e1.printStackTrace();
                    } catch (JSONException e2) {
                        Log.e("Bce2$$",  e2+"");
                        e2.printStackTrace();
                    }
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new Hashtable<String, String>();
                // Only the combined country code and number is sent.
                params.put("phone", sFinalNumber);
                return params;
            }
        };

        RequestQueue rq = Volley.newRequestQueue(RecoveryActivity.this);
        sr.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        rq.add(sr);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks and results without a COUNTRY extra.
        if (requestCode == COUNTRYCODE_ACTION && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("COUNTRY")) {
                Country selectedCountry = (Country) data.getSerializableExtra("COUNTRY");
                mSelectedCountry = selectedCountry;
                setPhoneNumberHint();
                // The field and flag are updated, but an already-typed number is not checked again
                // until the next send.
                etCountryCode.setText("" + "+" + selectedCountry.getPhoneCode());
                imgFlag.setImageResource(CountryUtils.getFlagDrawableResId(mSelectedCountry.getIso()));
            }
        }
    }
    public boolean isValidPhone() {
        PhoneNumber phoneNumber = getPhoneNumber();
        // A parse failure gives null, which counts as invalid.
        return phoneNumber != null && mPhoneUtil.isValidNumber(phoneNumber);
    }

    public PhoneNumber getPhoneNumber() {
        PhoneNumber phoneNumber = null;
        try {
            // Region codes are upper-cased; with no selected country the region is null, and a
            // number parses only if it carries its own "+" prefix.
            String isoCode = mSelectedCountry != null ? mSelectedCountry.getIso().toUpperCase() : null;
            phoneNumber = mPhoneUtil.parse(edNumber.getText().toString().trim(), isoCode);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return phoneNumber;
    }
    private void setPhoneNumberHint() {
        if (mSelectedCountry != null) {
            // Looks up the example mobile number for the selected region; a null example skips the
            // length work.
            PhoneNumber exampleNumber = mPhoneUtil.getExampleNumberForType(mSelectedCountry.getIso().toUpperCase(), PhoneNumberUtil.PhoneNumberType.MOBILE);
            if (exampleNumber != null) {
                int numberDigits = mPhoneUtil.format(exampleNumber, PhoneNumberUtil.PhoneNumberFormat.E164).length();
                int countryCodeLength = mSelectedCountry.getPhoneCode().length();
            }
        }
    }



    @Override
    protected void onDestroy() {
        // The request callbacks only hide their dialogs, so shown or hidden, each is dismissed
        // here before the activity's window goes away.
        if (dialog!=null) {
            dialog.dismiss();
        }
        if (dialog2!=null) {
            dialog2.dismiss();
        }
        // Unregisters only the receiver still held in the field; onOTPReceived clears it after the
        // first code, so it is not unregistered twice.
        if (smsReceiver != null) unregisterReceiver(smsReceiver);
        smsReceiver = null;
        super.onDestroy();
    }
    private void startSMSListener() {
        try {
            // The receiver reports back to this activity through the OTP listener callbacks below.
            smsReceiver = new SMSReceiver();
            smsReceiver.setOTPListener(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            this.registerReceiver(smsReceiver, intentFilter);
            SmsRetrieverClient client = SmsRetriever.getClient(this);
            // Both task listeners are empty, so whether the retriever started is not acted on; any
            // exception in setup is only printed.
            Task<Void> task = client.startSmsRetriever();
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    public void onOTPReceived(String otp) {
        // The first run of digits, with an optional leading minus, is taken as the code, and only
        // its first six characters fill the boxes.
        String regex = "-?\\d+";
        final Pattern p = Pattern.compile(regex);
        final Matcher m = p.matcher(otp);
        // split("", -1) gives a leading empty string on releases before Q, so the digits start at
        // index 1 there and at index 0 from Q onward.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            while (m.find()) {
                String digits = m.group();
                String[] parseText = digits.split("", -1);
                // Each setText fires that box's watcher, so focus moves forward through the boxes
                // as they fill.
                etDigit1.setText(parseText[0]);
                etDigit2.setText(parseText[1]);
                etDigit3.setText(parseText[2]);
                etDigit4.setText(parseText[3]);
                etDigit5.setText(parseText[4]);
                etDigit6.setText(parseText[5]);
                break;
            }
        }else
        {
            while (m.find()) {
                String digits = m.group();
                String[] parseText = digits.split("", -1);
                etDigit1.setText(parseText[1]);
                etDigit2.setText(parseText[2]);
                etDigit3.setText(parseText[3]);
                etDigit4.setText(parseText[4]);
                etDigit5.setText(parseText[5]);
                etDigit6.setText(parseText[6]);
                break;
            }
        }
        // One received code ends listening; a resend registers a fresh receiver through
        // sendRecovery.
        if (smsReceiver != null) unregisterReceiver(smsReceiver);
        smsReceiver = null;
    }
    @Override
    public void onOTPTimeOut() {
        // The user is told to type the code by hand.
        showSnackbar("OTP Time out!! Enter OTP Manual");
    }
    @Override
    public void onOTPReceivedError(String error) {
        showSnackbar(error);
    }
    private void startTimer() {

        // A sixty-second countdown with one tick per second.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                 // Shows whole minutes and the remaining seconds without padding: 45000 ms gives
                 // "0 : 45", and 5000 ms gives "0 : 5".
                 sTimer.setText("" + String.format("%d : %d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -  TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }
            @Override
            public void onFinish() {
                // At the end the timer text is hidden and the resend link is colored with the
                // accent and made clickable again.
                sTimer.setVisibility(View.INVISIBLE);
                resendOtp.setTextColor(getResources().getColor(R.color.colorAccent));
                resendOtp.setClickable(true);
                resendOtp.setFocusable(true);
                for (Drawable drawable : resendOtp.getCompoundDrawables()) {
                    if (drawable != null) {
                        drawable.setColorFilter(
                                new PorterDuffColorFilter(ContextCompat.getColor(resendOtp.getContext(),  R.color.colorAccent), PorterDuff.Mode.SRC_IN));
                    }
                }
            }
        }.start();
    }

}
