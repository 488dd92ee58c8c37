/*
 * Collects a user's name, address, phone number and three further text fields, sends them to a
 * remote service to register or update the user, and handles a six-box OTP entry sheet. On create,
 * a stored user ID decides whether the form is filled from the server (getUserData) or from shared
 * preferences (initViews). init must run before either, because both write into views and read the
 * country selection that init sets up. Saving runs sendInfo, which validates the input and builds
 * the international number, then addUser, which posts the form and on success stores the returned
 * user ID and opens the next screen. The OTP path runs checkOTP then sendOTP, which reads sName
 * through sFire and finalNumber as left by earlier steps.
 */
package ixrotix.sos.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

import ixrotix.sos.Const.Config;
import ixrotix.sos.R;
import ixrotix.sos.SMSReceiver;
import ixrotix.sos.SharedPreferenceUtils;
import ixrotix.sos.application.MyApplication;
import ixrotix.sos.common.SOSFirebaseEvent;
import ixrotix.sos.phonenumberui.countrycode.Country;
import ixrotix.sos.phonenumberui.countrycode.CountryUtils;
import ixrotix.sos.phonenumberui.utility.Utility;
import ixrotix.sos.util.ApplicationUtils;
import ixrotix.sos.util.ToastUtils;
import ixrotix.sos.util.Util;

public class UserInfo extends AppCompatActivity implements View.OnClickListener, SMSReceiver.OTPReceiveListener {
    /**
     * ePolice, eAmbulance and eFire are bound to the allergies, medication and remark inputs in
     * init, and their values travel under those server keys.
     */
    private EditText eName, eAdd, ePhone, ePolice, eAmbulance, eFire;
    private Button bSave;
    /**
     * finalNumber holds the national part of the last parsed number, or the raw stored text when
     * parsing failed; sendOTP posts it as "phone".
     */
    private String name, address,police, phoneNo = null, ambulance, fire, finalNumber = "";
    private String userID, refreshedToken;
    private String uniqueID;
    private ProgressDialog dialog;
    private ProgressDialog dialog2;
    private String sName, sAdd, sPhone, sAmbulance, sFire, sPolice;
    /**
     * Concatenation of the six OTP boxes, built by checkOTP and posted by sendOTP.
     */
    private String sOTP;

    private SMSReceiver smsReceiver;
    private CoordinatorLayout coordinatorLayout;
    private Snackbar mSnackbar;
    private EditText etDigit1, etDigit2, etDigit3, etDigit4, etDigit5, etDigit6;
    private EditText etCountryCode;
    private ImageView imgFlag;
    private TextView resendOtp;
    private TextView sTimer;
    private LinearLayout linSubmit;

    private PhoneNumberUtil mPhoneUtil;
    private Country mSelectedCountry;
    /**
     * Request code passed to the country picker and matched in onActivityResult.
     */
    private static final int COUNTRYCODE_ACTION = 1;
    private static final int VERIFICATION_ACTION = 2;
    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Scratch value: nonzero only between parsing a stored number and the call to
     * selectCountryOfNumber, after which it is reset to 0 so a later parse that fails does not
     * reuse an old code.
     */
    private int countryCode = 0;
    private TextView txt_terms_condition;
    private static final String PREF_DATA = "PREF_DATA";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Preferences are read before init, because init uses userID to choose the button label.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_info);

        txt_terms_condition = findViewById(R.id.txt_terms_condition);

        MyApplication.getInstance().setCurrentActivity(this);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Both values fall back to "0" when nothing is stored, and addUser and sendOTP post them
        // as they are.
        uniqueID = SharedPreferenceUtils.getInstance(this).getStringValue("unique_device_id", "0");
        refreshedToken = SharedPreferenceUtils.getInstance(this).getStringValue("device_token", "0");

        userID = SharedPreferenceUtils.getInstance(this).getStringValue("userID", "0");
        // Once getUserData has succeeded this flag is true, so later visits fill the form from
        // preferences instead of calling the server again.
        isCompletedUserInfo = SharedPreferenceUtils.getInstance(this).getBoolanValue("isCompletedUserInfo", false);


        //Event on click for term and Conditions

        String termsAndConditions = getResources().getString(R.string.terms_condition);
        SpannableString termsAndConditionsString = new SpannableString(termsAndConditions);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent inner = new Intent(UserInfo.this, TermsConditionActivity.class);
                startActivity(inner);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(Color.BLUE);
            }
        };
        // Only the characters from offset 33 up to, but not including, 53 of the resource text
        // become clickable, so changing that string's wording means changing these offsets too.
        termsAndConditionsString.setSpan(clickableSpan, 33, 53, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt_terms_condition.setText(termsAndConditionsString);
        // LinkMovementMethod is required for the ClickableSpan to receive taps; the transparent
        // highlight stops a colored box from flashing on tap.
        txt_terms_condition.setMovementMethod(LinkMovementMethod.getInstance());
        txt_terms_condition.setHighlightColor(Color.TRANSPARENT);

        init();
        // With no stored user ID (or the literal "null") neither branch runs, so the form stays
        // empty for a new registration.
        if (userID != null && !userID.isEmpty() && !userID.equals("null")) {
            if (Util.isOnline(this)) {
                // The spinner is shown after the request is enqueued; the request's callbacks
                // dismiss it through Util.dialogDismiss.
                if (!isCompletedUserInfo) {
                    getUserData(userID);
                    loading = new ProgressDialog(this);
                    loading.setCancelable(false);

                    loading.setMessage(getString(R.string.loading_pg));
                    loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                    loading.show();
                } else {
                    Log.e("isCompletedUserInfo", "initViews isCompletedUserInfo");
                    initViews();
                }

            } else {
                // Offline, the cached preference values are shown even if the server was never
                // reached.
                initViews();
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // All three clickable views share this listener and are told apart by view ID.
        int id = v.getId();
        if (id == R.id.linSubmit) {
            checkOTP();
        } else if (id == R.id.resendOtp) {
            // Resending grays out the link and tints its compound drawables; the reverse styling,
            // which enables it again, is in startTimer's onFinish.
            sTimer.setVisibility(View.VISIBLE);
            resendOtp.setTextColor(getResources().getColor(R.color.dark_gray));
            resendOtp.setClickable(false);
            resendOtp.setFocusable(false);

            Drawable[] drawables = resendOtp.getCompoundDrawables();
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    drawable.setColorFilter(
                            new PorterDuffColorFilter(ContextCompat.getColor(resendOtp.getContext(), R.color.dark_gray),
                                    PorterDuff.Mode.SRC_IN));
                }
            }
            // Resending submits the whole form again through sendInfo, so it goes through the same
            // validation as the save button.
            sendInfo();
        } else if (id == R.id.save) {
            sendInfo();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case COUNTRYCODE_ACTION:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns a serialized Country under "COUNTRY"; a cancelled or
                    // empty result leaves the current selection untouched.
                    if (data != null && data.hasExtra("COUNTRY")) {
                        Country c = (Country) data.getSerializableExtra("COUNTRY");
                        mSelectedCountry = c;
                        // mSelectedCountry is changed before the hint and prefix are updated,
                        // because setPhoneNumberHint and later validation read it.
                        setPhoneNumberHint();

                        etCountryCode.setText("+" + c.getPhoneCode());
                        imgFlag.setImageResource(CountryUtils.getFlagDrawableResId(c.getIso()));

                    }
                }
                break;
        }
    }

    private void init() {
        eName = findViewById(R.id.edName);
        eAdd = findViewById(R.id.edAdd);
        ePhone = findViewById(R.id.edPhone);
        // The three extra inputs are bound to the allergies, medication and remark layout IDs.
        ePolice = findViewById(R.id.edAllergies);
        eAmbulance = findViewById(R.id.edMedication);
        eFire = findViewById(R.id.edRemark);


        bSave = findViewById(R.id.save);

        etDigit1 = findViewById(R.id.etDigit1);
        etDigit2 = findViewById(R.id.etDigit2);
        etDigit3 = findViewById(R.id.etDigit3);
        etDigit4 = findViewById(R.id.etDigit4);
        etDigit5 = findViewById(R.id.etDigit5);
        etDigit6 = findViewById(R.id.etDigit6);

        etCountryCode = findViewById(R.id.etCountryCode);
        imgFlag = findViewById(R.id.flag_imv);

        resendOtp = findViewById(R.id.resendOtp);
        sTimer = findViewById(R.id.timer);

        View bottomSheet = findViewById(R.id.bottom_sheet);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        linSubmit = findViewById(R.id.linSubmit);


        // The same userID test as in onCreate picks "update" or "register" wording for the save
        // button.
        if (userID != null && !userID.isEmpty() && !userID.equals("null"))
            bSave.setText(getResources().getString(R.string.update_msg));
        else
            bSave.setText(getResources().getString(R.string.register_msg));

        mPhoneUtil = PhoneNumberUtil.createInstance(this);


        resendOtp.setOnClickListener(this);
        linSubmit.setOnClickListener(this);

        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // With a peek height of 0 and not hideable, the collapsed OTP sheet takes no visible space
        // until it is expanded.
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        mBottomSheetBehavior.setPeekHeight(0);
        mBottomSheetBehavior.setHideable(false);
        mBottomSheetBehavior.setSkipCollapsed(false);

        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            // Any drag pushes the sheet back to expanded, so once open the user cannot swipe it
            // shut.
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Keep the sheet fully expanded while it is being dragged
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // Each digit box takes one character (size is 1); filling a box moves focus to the next
        // one, and emptying it moves focus back one box.
        etDigit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etDigit1.getText().toString().length() == size)     //size as per your requirement
                {
                    etDigit2.requestFocus();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            public void afterTextChanged(Editable s) {


            }
        });
        // A second watcher with the same body is registered on etDigit1, so both run on every
        // change to the first box.
        etDigit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etDigit1.getText().toString().length() == size)     //size as per your requirement
                {
                    etDigit2.requestFocus();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            public void afterTextChanged(Editable s) {


            }
        });
        etDigit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etDigit2.getText().toString().length() == size)     //size as per your requirement
                {
                    etDigit3.requestFocus();
                }
                // An emptied box sends focus back to the previous one, which is how backspace
                // walks left across the boxes.
                if (s.length() == 0) {
                    etDigit1.requestFocus();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            public void afterTextChanged(Editable s) {


            }
        });
        etDigit3.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etDigit3.getText().toString().length() == size)     //size as per your requirement
                {
                    etDigit4.requestFocus();
                }
                if (s.length() == 0) {
                    etDigit2.requestFocus();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            public void afterTextChanged(Editable s) {


            }
        });
        etDigit4.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etDigit4.getText().toString().length() == size)     //size as per your requirement
                {
                    etDigit5.requestFocus();
                }
                if (s.length() == 0) {
                    etDigit3.requestFocus();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            public void afterTextChanged(Editable s) {


            }
        });
        etDigit5.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etDigit5.getText().toString().length() == size)     //size as per your requirement
                {
                    etDigit6.requestFocus();
                }
                if (s.length() == 0) {
                    etDigit4.requestFocus();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            public void afterTextChanged(Editable s) {


            }
        });

        etDigit6.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The last box has no next box, so it only handles moving back to etDigit5 when it
                // is emptied.
                if (etDigit6.getText().toString().length() != size) {
                    if (s.length() == 0) {
                        etDigit5.requestFocus();
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            public void afterTextChanged(Editable s) {

            }
        });

        //Phone Number

        getApplicationContext();
        // The network's country ISO code, from the current mobile network, drives the initial
        // prefix and flag.
        String networkCountryIso = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getNetworkCountryIso();
        String phoneCode = "";
        String countryName = "";
        Utility.log(networkCountryIso);
        if (!TextUtils.isEmpty(networkCountryIso)) {
            // Preselect the country of the current mobile network
            for (Country country : CountryUtils.getAllCountries(this)) {
                // The match ignores case; if no country matches, phoneCode and countryName stay
                // empty and the prefix shows only "+".
                if (networkCountryIso.toLowerCase().equalsIgnoreCase(country.getIso().toLowerCase())) {
                    phoneCode = country.getPhoneCode();
                    countryName = country.getName();
                    break;
                }
            }
            // The Country is built from the network ISO even when the loop found no match, so the
            // flag lookup still uses that code.
            Country networkCountry = new Country(networkCountryIso, phoneCode, countryName);
            mSelectedCountry = networkCountry;
            etCountryCode.setText("+" + networkCountry.getPhoneCode());
            imgFlag.setImageResource(CountryUtils.getFlagDrawableResId(networkCountry.getIso()));
            Utility.log(phoneCode);
        } else {
            // With no network country, the fallback Country is built from the string resources
            // named for the United States.
            Country defaultCountry = new Country(getString(R.string.country_united_states_code),
                    getString(R.string.country_united_states_number), getString(R.string.country_united_states_name));
            mSelectedCountry = defaultCountry;
            etCountryCode.setText("+" + defaultCountry.getPhoneCode());
            imgFlag.setImageResource(CountryUtils.getFlagDrawableResId(defaultCountry.getIso()));
            Utility.log("");
        }
        // This must run after mSelectedCountry is set, or it returns early.
        setPhoneNumberHint();

        etCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hideKeyBoardFromView(UserInfo.this);
                // The phone field's error is cleared because changing the country may make the
                // current number valid.
                ePhone.setError(null);
                Intent intent = new Intent(UserInfo.this, CountryCodeActivity.class);
                intent.putExtra("TITLE", getResources().getString(R.string.app_name));
                startActivityForResult(intent, COUNTRYCODE_ACTION);
            }
        });

        // A PHONE_NUMBER extra pre-fills the phone field and puts the cursor after its trimmed
        // length.
        if (getIntent().getExtras() != null) {
            if(getIntent().hasExtra("PHONE_NUMBER")) {
                ePhone.setText(getIntent().getStringExtra("PHONE_NUMBER"));
                ePhone.setSelection(ePhone.getText().toString().trim().length());
            }

        }

        bSave.setOnClickListener(this);

        // This dialog is configured here, and onDestroy dismisses it.
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setTitle("Loading");
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        // Each cached value is applied only when it is non-empty and not the literal "null", so
        // blank preferences never clear what init set up.
        name = SharedPreferenceUtils.getInstance(this).getStringValue("UserName", "");
        address = SharedPreferenceUtils.getInstance(this).getStringValue("UserAddress", "");
        phoneNo = SharedPreferenceUtils.getInstance(this).getStringValue("UserPhoneNo", "");
        police = SharedPreferenceUtils.getInstance(this).getStringValue("UserPolice", "");
        ambulance = SharedPreferenceUtils.getInstance(this).getStringValue("UserAmbulance", "");
        fire = SharedPreferenceUtils.getInstance(this).getStringValue("UserFire", "");
        if (name != null && !name.isEmpty() && !name.equals("null"))
            eName.setText(name);
        if (address != null && !address.isEmpty() && !address.equals("null"))
            eAdd.setText(address);
        if (phoneNo != null && !phoneNo.isEmpty() && !phoneNo.equals("null")) {


            finalNumber = phoneNo;

            try {
                // Parsing with an empty region succeeds only for numbers written with a leading
                // "+", e.g. "+14155550123" gives country code 1 and national number 4155550123;
                // other input throws and finalNumber keeps the raw stored text.
                Phonenumber.PhoneNumber phoneNumber = mPhoneUtil.parse(phoneNo, "");
                countryCode = phoneNumber.getCountryCode();
                finalNumber = phoneNumber.getNationalNumber() + "";

            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }

            ePhone.setText(finalNumber);
            // A parsed code selects the matching country; otherwise the prefix is rewritten from
            // the country init chose.
            if (countryCode != 0) {
                selectCountryOfNumber();
                countryCode = 0;
            } else {
                etCountryCode.setText("+" + mSelectedCountry.getPhoneCode());
                countryCode = 0;
            }
        }
        if (police != null && !police.isEmpty() && !police.equals("null"))
            ePolice.setText(police);
        if (ambulance != null && !ambulance.isEmpty() && !ambulance.equals("null"))
            eAmbulance.setText(ambulance);
        if (fire != null && !fire.isEmpty() && !fire.equals("null"))
            eFire.setText(fire);
    }

    /**
     * Spinner shown while getUserData or addUser is running; their callbacks dismiss it.
     */
    ProgressDialog loading;
    private boolean isCompletedUserInfo = false;

    /**
     * The stored number's country (countryCode) becomes the selected one: its prefix, its flag and
     * the region isValidPhone uses.
     */
    private void selectCountryOfNumber() {
        // The prefix text is set even when no country matches, in which case the flag and
        // mSelectedCountry keep their previous values.
        etCountryCode.setText("+" + countryCode);
        for (Country country : CountryUtils.getAllCountries(this)) {
            // getRegionCodeForCountryCode returns the main region for a calling code, e.g. 44
            // gives "GB", and the first country whose ISO equals it, ignoring case, is chosen.
            if (country.getIso().equalsIgnoreCase(mPhoneUtil.getRegionCodeForCountryCode(countryCode))) {
                mSelectedCountry = country;
                imgFlag.setImageResource(CountryUtils.getFlagDrawableResId(country.getIso()));
                break;
            }
        }
    }

    private void getUserData(String userID) {
        // The user ID is sent as a multipart form field to the user lookup endpoint.
        RequestBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userID", userID)
                .build();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url("https://sos-service.example/myapi/v2/get/user?")
                .post(formBody)
                .build();
        // enqueue runs the request off the main thread; onFailure only logs and dismisses the
        // spinner, so the form keeps whatever it showed before.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("failure Response", "" + e.getMessage());
                Util.dialogDismiss(UserInfo.this, loading);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's thread, and only the resulting string is handed to
                // the UI thread.
                final String mMessage = response.body().string();
                Log.e("$Success_Response", mMessage);
                // Views and preferences are updated inside runOnUiThread because this callback is
                // not on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(mMessage);
                            int success = object.getInt("Success");
                            if (success == 1) {

                                // Each object in "uData" overwrites the fields and preferences, so
                                // if there are several the last one wins.
                                JSONArray jArray = object.getJSONArray("uData");
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject o = jArray.getJSONObject(i);

                                    // org.json's getString throws JSONException for a missing key,
                                    // so one absent field skips the rest of the entry and ends in
                                    // the catch block.
                                    if (o.getString("name") != null) {
                                        eName.setText(o.getString("name"));
                                        SharedPreferenceUtils.getInstance(UserInfo.this)
                                                .setValue("UserName", o.getString("name"));
                                    }
                                    if (o.getString("address") != null) {
                                        eAdd.setText(o.getString("address"));
                                        SharedPreferenceUtils.getInstance(UserInfo.this)
                                                .setValue("UserAddress", o.getString("address"));
                                    }
                                    //Phone number
                                    if (o.getString("phone_no") != null) {
                                        String phoneInfo = o.getString("phone_no");
                                        finalNumber = phoneInfo;

                                        try {
                                            // Same parse as in initViews: "+"-prefixed numbers are
                                            // split into country code and national number, and
                                            // anything else is shown raw.
                                            Phonenumber.PhoneNumber phoneNumber = mPhoneUtil.parse(phoneInfo, "");
                                            countryCode = phoneNumber.getCountryCode();
                                            long nationalNumber = phoneNumber.getNationalNumber();

                                            Log.i("code", "code " + countryCode);
                                            Log.i("code", "national number " + nationalNumber);
                                            finalNumber=nationalNumber+"";

                                        } catch (NumberParseException e) {
                                            Log.i("code", phoneInfo);
                                            System.err.println("NumberParseException was thrown: " + e.toString());
                                            Log.i("code", phoneInfo);
                                        }
                                        ePhone.setText(finalNumber);
                                        if (countryCode != 0) {
                                            selectCountryOfNumber();
                                            countryCode = 0;
                                        }
                                        // The full server string, not the national part, is
                                        // cached, so initViews can parse the country code from it
                                        // again.
                                        SharedPreferenceUtils.getInstance(UserInfo.this)
                                                .setValue("UserPhoneNo", o.getString("phone_no"));
                                    }

                                    if (o.getString("allergies") != null) {
                                        // Server "allergies", "madication" and "remark" fill the
                                        // police, ambulance and fire inputs and their preference
                                        // keys.
                                        ePolice.setText(o.getString("allergies"));
                                        SharedPreferenceUtils.getInstance(UserInfo.this)
                                                .setValue("UserPolice", o.getString("allergies"));
                                    }
                                    if (o.getString("madication") != null) {
                                        eAmbulance.setText(o.getString("madication"));
                                        SharedPreferenceUtils.getInstance(UserInfo.this)
                                                .setValue("UserAmbulance", o.getString("madication"));
                                    }
                                    if (o.getString("remark") != null) {
                                        eFire.setText(o.getString("remark"));
                                        SharedPreferenceUtils.getInstance(UserInfo.this)
                                                .setValue("UserFire", o.getString("remark"));
                                    }
                                    if (o.getString("unique_device_id") != null) {
                                        // The server's device ID and token replace the in-memory
                                        // values that addUser and sendOTP post, and they are
                                        // cached under different keys from the ones onCreate
                                        // reads.
                                        uniqueID = o.getString("unique_device_id");
                                        SharedPreferenceUtils.getInstance(UserInfo.this)
                                                .setValue("UniqueId", o.getString("unique_device_id"));
                                    }
                                    if (o.getString("device_token") != null) {
                                        refreshedToken = o.getString("device_token");
                                        SharedPreferenceUtils.getInstance(UserInfo.this)
                                                .setValue("DeviceToken", o.getString("device_token"));
                                    }
                                }
                                Log.e("isCompletedUserInfo","true");

                                // Set only after the whole array was applied without a JSON error,
                                // which makes later visits use the cache.
                                SharedPreferenceUtils.getInstance(UserInfo.this)
                                        .setValue("isCompletedUserInfo", true);

                            } else {
                                Log.e("Success", "0");
                                Util.dialogDismiss(UserInfo.this, loading);
                            }
                        } catch (JSONException e) {
                            Util.dialogDismiss(UserInfo.this, loading);
                            e.printStackTrace();
                        }
                        // The spinner is dismissed on every path, including after an error branch
                        // has already dismissed it.
                        Util.dialogDismiss(UserInfo.this, loading);
                    }
                });
            }
        });
    }

    private void sendInfo() {
        sName = eName.getText().toString();
        sAdd = eAdd.getText().toString();
        // Leading zeros are removed but a lone zero is kept, e.g. "007700" becomes "7700" and
        // "000" becomes "0".
        sPhone = ePhone.getText().toString().replaceFirst("^0+(?!$)","");
        sAmbulance = eAmbulance.getText().toString();
        sPolice = ePolice.getText().toString();
        sFire = eFire.getText().toString();

        // Checks run in order and stop at the first failure, which gets the error and focus.
        if (sName.isEmpty()) {
            eName.setError(getResources().getString(R.string.msg_enter_name));
            requestFocus(eName);
        } else if (sAdd.isEmpty()) {
            eAdd.setError(getResources().getString(R.string.msg_enter_address));
            requestFocus(eAdd);
        } else if (sPhone.trim().isEmpty()) {
            ePhone.setError(getResources().getString(R.string.msg_enter_phn));
            requestFocus(ePhone);
        }
        else if (!isValidPhone()) {
            ePhone.setError(getResources().getString(R.string.invalid_phone_number));
            requestFocus(ePhone);
        }
        else {
            if (Util.isOnline(this)) {

                // The final number is the prefix text (e.g. "+44") followed by what
                // Util.removeCountrycodeAndZero returns for the stripped input.
                sPhone = ((etCountryCode.getText().toString()) + (Util.removeCountrycodeAndZero(getApplicationContext(),sPhone)));

                // addUser reads sName through sFire and this composed sPhone, so these fields must
                // be set before it is called.
                addUser();
                loading = new ProgressDialog(this);
                loading.setMessage(getString(R.string.loading_pg));
                loading.setCancelable(false);
                loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                loading.show();
            } else
                Toast.makeText(this, R.string.interneet_msg, Toast.LENGTH_LONG)
                        .show();
        }
    }

    public boolean isValidPhone() {
        Phonenumber.PhoneNumber phoneNumber = getPhoneNumber();
        // A number that cannot be parsed gives null and counts as invalid, and so does a parsed
        // number that is not valid for its region.
        return phoneNumber != null && mPhoneUtil.isValidNumber(phoneNumber);
    }

    public Phonenumber.PhoneNumber getPhoneNumber() {
        try {
            // The picked country's ISO, uppercased, is the default region; with no country
            // selected only "+"-prefixed input can parse.
            String region = mSelectedCountry != null ? mSelectedCountry.getIso().toUpperCase() : null;
            return mPhoneUtil.parse(ePhone.getText().toString().trim(), region);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void setPhoneNumberHint() {
        // Before any country is chosen there is no region to take an example number from.
        if (mSelectedCountry == null) {
            return;
        }
        Phonenumber.PhoneNumber exampleNumber = mPhoneUtil.getExampleNumberForType(mSelectedCountry.getIso().toUpperCase(),
                PhoneNumberUtil.PhoneNumberType.MOBILE);
        if (exampleNumber != null) {
            String exampleNumberString = mPhoneUtil.format(exampleNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
            // The length is the E.164 example's length minus the calling code's digits, e.g. "+"
            // plus 11 digits with code "1" gives 12 minus 1, which is 11.
            int phoneNumberInputLength = exampleNumberString.length() - mSelectedCountry.getPhoneCode().length();
        }
    }

    private void requestFocus(View view) {
        // The window's soft input mode changes only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(512);
        }
    }

    private void addUser() {
        MultipartBody.Builder formBuilder = new MultipartBody.Builder();
        formBuilder.setType(MultipartBody.FORM);
        formBuilder.addFormDataPart("name", sName);
        formBuilder.addFormDataPart("address", sAdd);
        // Spaces are removed from the phone number here and in the analytics call, so both send
        // the same value.
        formBuilder.addFormDataPart("phone_no", sPhone.replaceAll(" ", ""));
        formBuilder.addFormDataPart("allergies", sPolice);
        formBuilder.addFormDataPart("madication", sAmbulance);
        formBuilder.addFormDataPart("remark", sFire);
        formBuilder.addFormDataPart("versionCode", "" + ApplicationUtils.getVersionCode(UserInfo.this));
        Log.e("name", sName);
        Log.e("address", sAdd);
        Log.e("phone_no", sPhone.replaceAll(" ", ""));
        Log.e("allergies", sPolice);
        Log.e("madication", sAmbulance);
        Log.e("remark", sFire);
        Log.e("versionCode", "" + ApplicationUtils.getVersionCode(UserInfo.this));
        // A stored user ID makes this an "update" for that ID; without one it is an "add", and the
        // recovery status flag is set first.
        if (userID != null && !userID.isEmpty() && !userID.equals("null")) {
            formBuilder.addFormDataPart("action", "update");
            Log.e("action", "update");
            formBuilder.addFormDataPart("userID", userID);
            SOSFirebaseEvent.updateRegisterClick(userID, "Update", uniqueID, sName, sAdd, sPhone.replaceAll(" ", ""), sPolice, sAmbulance, sFire, "Android", ApplicationUtils.getVersionCode(this), android.os.Build.MODEL, Locale.getDefault().getDisplayLanguage());
        } else {
            SharedPreferenceUtils.getInstance(this).setRecoveryStatus(true);
            formBuilder.addFormDataPart("action", "add");
            Log.e("action", "add");
            SOSFirebaseEvent.updateRegisterClick("", "Add", uniqueID, sName, sAdd, sPhone.replaceAll(" ", ""), sPolice, sAmbulance, sFire, "Android", ApplicationUtils.getVersionCode(this), android.os.Build.MODEL, Locale.getDefault().getDisplayLanguage());
        }
        // Device ID, token and OS type are added on both paths, after the action-specific fields.
        formBuilder.addFormDataPart("unique_device_id", uniqueID);
        formBuilder.addFormDataPart("device_token", refreshedToken);
        formBuilder.addFormDataPart("os_type", "android");

        Log.e("unique_device_id", uniqueID);
        Log.e("os_type", "android");
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url("https://sos-service.example/myapi/v2/put/user?")
                .post(formBuilder.build())
                .build();
        // This callback does not switch to the main thread before it dismisses dialogs, shows
        // toasts or starts activities.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("failure Response", "" + e.getMessage());
                Util.dialogDismiss(UserInfo.this, loading);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String mMessage = response.body().string();

                Log.e("$Success_Response_User", mMessage);
                try {
                    JSONObject object = new JSONObject(mMessage);
                    int success = object.getInt("Success");
                    // Success 1 carries the new or existing numeric userID, which is stored as a
                    // string so onCreate's checks recognize the user next time.
                    if (success == 1) {
                        int id = object.getInt("userID");
                        Log.e("userID00", id + "");
                        SharedPreferenceUtils.getInstance(UserInfo.this).setValue("userID", String.valueOf(id));
                        if (Util.isOnline(UserInfo.this)) {
                            Log.e("get data", "get user data");
                            // The profile is fetched again so preferences and isCompletedUserInfo
                            // are filled before the next screen opens.
                            getUserData(id + "");
                        } else {
                            ToastUtils.showToast(UserInfo.this, getResources().getString(R.string.interneet_msg));
                        }
                        Util.dialogDismiss(UserInfo.this, loading);
                        // The incoming "menu" extra is passed on unchanged, and Tab 1 is requested
                        // on AddLoyelActivity.
                        boolean isMenu = getIntent().getBooleanExtra("menu", false);
                        Intent inner = new Intent(UserInfo.this, AddLoyelActivity.class);
                        inner.putExtra("Tab", 1);
                        inner.putExtra("menu", isMenu);
                        startActivity(inner);
                        finish();
                    } else if (success == 3) {
                        Util.dialogDismiss(UserInfo.this, loading);
                        ToastUtils.showToast(UserInfo.this, getResources().getString(R.string.user_already_exist));
                    } else {
                        Util.dialogDismiss(UserInfo.this, loading);
                    }
                } catch (JSONException e) {
                    Util.dialogDismiss(UserInfo.this, loading);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Characters per OTP box; each digit watcher moves focus forward when its box reaches this
     * length.
     */
    int size = 1;

    private void startTimer() {
        // Counts down 90 s with a tick every 10 s; each tick shows whole minutes and the remaining
        // seconds without zero padding, e.g. 75000 ms gives "1 : 15" and 65000 ms gives "1 : 5".
        CountDownTimer timer = new CountDownTimer(90000, 10000) {
            @SuppressLint({"SetTextI18n", "DefaultLocale"})
            @Override
            public void onTick(long millisUntilFinished) {
                sTimer.setText("" + String.format("%d : %d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));

            }

            @Override
            public void onFinish() {
                // When the countdown ends, the resend link gets back its accent color and becomes
                // clickable again, undoing the styling applied in onClick.
                sTimer.setVisibility(View.INVISIBLE);
                resendOtp.setTextColor(getResources().getColor(R.color.colorAccent));
                resendOtp.setClickable(true);
                resendOtp.setFocusable(true);
                Drawable[] drawables = resendOtp.getCompoundDrawables();
                for (Drawable drawable : drawables) {
                    if (drawable != null) {
                        drawable.setColorFilter(
                                new PorterDuffColorFilter(ContextCompat.getColor(resendOtp.getContext(), R.color.colorAccent),
                                        PorterDuff.Mode.SRC_IN));
                    }
                }
            }
        };
        timer.start();
    }

    private void checkOTP() {
        // Boxes are checked left to right and only the first empty one is reported.
        if (etDigit1.getText().toString().isEmpty()) {
            showSnackbar("OTP 1 Missing");
        } else if (etDigit2.getText().toString().isEmpty()) {
            showSnackbar("OTP 2 Missing");
        } else if (etDigit3.getText().toString().isEmpty()) {
            showSnackbar("OTP 3 Missing");
        } else if (etDigit4.getText().toString().isEmpty()) {
            showSnackbar("OTP 4 Missing");
        } else if (etDigit5.getText().toString().isEmpty()) {
            showSnackbar("OTP 5 Missing");
        } else if (etDigit6.getText().toString().isEmpty()) {
            showSnackbar("OTP 6 Missing");
        } else {
            // The six single-character boxes join into one code string in box order.
            sOTP = etDigit1.getText().toString() + etDigit2.getText().toString() + etDigit3.getText().toString() +
                    etDigit4.getText().toString() + etDigit5.getText().toString() + etDigit6.getText().toString();
            sendOTP();
        }
    }

    private void sendOTP() {

        dialog2 = new ProgressDialog(UserInfo.this);
        dialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog2.setTitle("Loading");
        dialog2.setMessage("Loading. Please wait...");
        dialog2.setIndeterminate(true);
        dialog2.setCanceledOnTouchOutside(false);

        // The OTP form also carries the profile fields and finalNumber as left by the latest
        // sendInfo and parse steps.
        MultipartBody.Builder formBuilder = new MultipartBody.Builder();
        formBuilder.setType(MultipartBody.FORM);
        formBuilder.addFormDataPart("otp", sOTP);
        formBuilder.addFormDataPart("phone", finalNumber);
        formBuilder.addFormDataPart("unique_device_id", uniqueID);

        formBuilder.addFormDataPart("name", sName);
        formBuilder.addFormDataPart("address", sAdd);
        formBuilder.addFormDataPart("phone_no", sPhone.replaceAll(" ", ""));
        formBuilder.addFormDataPart("allergies", sPolice);
        formBuilder.addFormDataPart("madication", sAmbulance);
        formBuilder.addFormDataPart("remark", sFire);
        formBuilder.addFormDataPart("versionCode", "" + ApplicationUtils.getVersionCode(UserInfo.this));
        formBuilder.addFormDataPart("device_token", refreshedToken);
        formBuilder.addFormDataPart("os_type", "android");


        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(Config.CHECK_OTP)
                .post(formBuilder.build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("failure Response", "" + e.getMessage());
                Util.dialogDismiss(UserInfo.this, loading);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Connectivity is checked again when the response arrives; offline, the body is
                // not read and a snackbar is shown.
                if (Util.isOnline(UserInfo.this)) {
                    String mMessage = response.body().string();
                    try {
                        JSONObject object = new JSONObject(mMessage);
                        // This response uses a lowercase "success" string and a "data" field,
                        // unlike addUser's integer "Success"; on success "data" is the user ID,
                        // otherwise it is the message shown.
                        String success = object.getString("success");
                        String msg = object.getString("data");
                        Log.e("RecoverySuccessmsg$$", success);

                        if (success.equals("1")) {
                            SharedPreferenceUtils.getInstance(UserInfo.this).setValue("userID", msg);
                            dialog2.hide();
                            // The profile fetch is started before the screen changes; "data" is
                            // stored as userID both before and after that fetch starts.
                            getUserData(msg);

                            if (msg != null && !msg.isEmpty() && !msg.equals("null")) {
                                SharedPreferenceUtils.getInstance(UserInfo.this).setValue("userID", msg);
                                // A non-empty user ID opens HomeActivity; otherwise this activity
                                // is started again so the user can register.
                                Intent inner = new Intent(UserInfo.this, HomeActivity.class);
                                startActivity(inner);
                                finish();
                            } else {
                                Log.e("sos", "test");

                                Intent inner = new Intent(UserInfo.this, UserInfo.class);
                                startActivity(inner);
                                finish();
                            }
                        } else {
                            dialog2.hide();
                            // On a rejected OTP the OTP status preference is set to false before
                            // the server's message is shown.
                            SharedPreferenceUtils.getInstance(UserInfo.this).setOTPStatus(false);
                            showSnackbar(msg);
                        }
                    } catch (JSONException e) {
                        Log.e("I am Here xx", "" + e);
                        dialog2.hide();
                        e.printStackTrace();
                    }
                } else {
                    dialog2.hide();
                    showSnackbar(getResources().getString(R.string.interneet_msg));
                }
            }
        });
    }

    private void showSnackbar(String message) {
        mSnackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_SHORT);
        // The Snackbar's own text view is looked up by the design library's snackbar_text ID to
        // recolor the message.
        TextView mainTextView = (TextView) ((mSnackbar.getView().findViewById(R.id.snackbar_text)));
        mainTextView.setTextColor(Color.YELLOW);
        mSnackbar.setActionTextColor(Color.RED);
        mSnackbar.show();
    }

    @Override
    public void onOTPReceived(String otp) {
        Log.e("OTPxxmain", otp);

        // Matches the first run of digits, optionally preceded by a minus sign, e.g. "Your code is
        // 482913." gives "482913".
        final Pattern p =
                Pattern
                        .compile
                                ("-?\\d+");

        Matcher m = p.matcher(otp);
        String digits;
        if (m.find()) {
            digits = m.group();
            Log.e("OTPxx", digits);
            // The matched digits are split and the first six pieces fill the boxes in order; each
            // setText also fires that box's focus watcher.
            String[] otpChar = digits.split("");
            etDigit1.setText(otpChar[0]);
            etDigit2.setText(otpChar[1]);
            etDigit3.setText(otpChar[2]);
            etDigit4.setText(otpChar[3]);
            etDigit5.setText(otpChar[4]);
            etDigit6.setText(otpChar[5]);
        }
        // The SMS receiver is unregistered once and the field is cleared, so a second call skips
        // this step.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    @Override
    public void onOTPTimeOut() {
        // A timeout only shows a message; the boxes stay open for manual entry.
        showSnackbar("OTP Time out!! Enter OTP Manual");
    }

    @Override
    public void onOTPReceivedError(String error) {
        showSnackbar(error);
    }

}
