/*
 * Lets the user set up to three trusted contacts ("slots"), each with a name, a country-code field
 * and a phone number, and then invite each one by SMS or WhatsApp. When the view is created,
 * init() wires the views and picks a starting country from the network ISO, and initViews()
 * refills the slots from shared preferences. Each slot can be filled from the contacts picker or
 * typed by hand. Tapping a slot's send button checks its input, opens a popup menu to choose the
 * channel, and calls addLoyal(), which posts the slot to the server and, on success, saves it
 * locally and opens the invite. Several mutable fields are shared across slots: mSelectedCountry,
 * the scratch fields finalNumber and countryCode, sendType and loading.
 */
package ixrotix.sos.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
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

import ixrotix.sos.Activity.CountryCodeActivity;
import ixrotix.sos.CustomEditText;
import ixrotix.sos.R;
import ixrotix.sos.SharedPreferenceUtils;
import ixrotix.sos.common.SOSFirebaseEvent;
import ixrotix.sos.phonenumberui.countrycode.Country;
import ixrotix.sos.phonenumberui.countrycode.CountryUtils;
import ixrotix.sos.phonenumberui.utility.Utility;
import ixrotix.sos.util.ApplicationUtils;
import ixrotix.sos.util.ToastUtils;
import ixrotix.sos.util.Util;

/**
 * The fragment is its own click listener for the three send-request buttons. The other controls
 * use lambdas set up in init().
 */
public class TrusteesContact extends Fragment implements View.OnClickListener {

    public static final int MY_PERMISSIONS_REQUEST_SMS = 101;
    /** Request code passed to requestPermissions for READ_CONTACTS. */
    private final int REQUEST_READ_CONTACTS = 1;
    /**
     * Request code for the contacts picker launched by getContact(). onActivityResult routes the
     * pick to a slot by this value together with pickedSlot.
     */
    private final int REQUEST_PICK_CONTACT = 1;
    /**
     * Slot (1, 2 or 3) whose attach icon was tapped last. onActivityResult reads it to decide
     * which slot receives the picked contact. It is static, so one value is shared by every
     * instance of this fragment.
     */
    private static int pickedSlot;
    private ImageView img_attch1, img_attch2, img_attch3;
    /**
     * Phone-number fields for slots 1 to 3. getPhoneNumber() pairs each one with the country-code
     * field of the same slot.
     */
    private CustomEditText editContact1, editContact2, editContact3;
    /**
     * Name and number of the slot being submitted, read from the fields in onClick and handed to
     * OpenMenu.
     */
    private String loyalName;
    private String loyalNumber;
    private String userID;
    private TextView tSenderequest1, tSenderequest2, tSenderequest3;
    private EditText edLoyalName1, edLoyalName2, edLoyalName3;
    private ImageView imgFlag1, imgFlag2, imgFlag3;
    /**
     * Country last chosen, shared by all three slots. It supplies the parse region in
     * getPhoneNumber() and the fallback code in loyal1..3 when a number carries no code of its
     * own, so choosing a country for one slot changes that fallback for the others too.
     */
    private Country mSelectedCountry;
    private EditText etCountryCode1, etCountryCode2, etCountryCode3;
    /**
     * libphonenumber instance created in init(). It must exist before loyal1..3, isValidPhone or
     * setPhoneNumberHint run.
     */
    private PhoneNumberUtil mPhoneUtil;
    /**
     * Spinner shown by the popup menu while addLoyal's request is in flight. Each end of that
     * request dismisses it.
     */
    private ProgressDialog loading;
    /**
     * Set to 1 once slot 1 has a record on the server, restored from preferences key "lolayl1".
     * addLoyal then sends an "update" with loyalID1 instead of an "add".
     */
    private int lolayl1 = 0;
    private int lolayl2 = 0;
    private int lolayl3 = 0;
    /**
     * Server id of slot 1's record, taken from the add response or from preferences key
     * "LoyalId1". It is sent as "loyelID" on updates.
     */
    private String loyalID1;
    private String loyalID2;
    private String loyalID3;
    /**
     * Display name of the current user from preferences. It is inserted into the invite text.
     */
    String UserName = "";
    /**
     * Scratch values used by loyal1..3 while splitting a number into country code and national
     * part. countryCode is set back to 0 after each use so the next parse starts from 0.
     */
    String finalNumber = "";
    int countryCode = 0;
    /**
     * Full number (code plus digits) built by addLoyal. The response handler reads it back through
     * TrusteesContact.this to refill the slot and save it.
     */
    String phoneNumber = "";
    /**
     * Channel chosen in the popup menu, "sms" or "whatsapp". It is read in addLoyal's response to
     * decide how the invite is opened.
     */
    private String sendType = "";
    private String loyalName1 = "";
    private String loyalName2 = "";
    private String loyalName3 = "";
    private String loyalPhn1 = "";
    private String loyalPhn2 = "";
    private String loyalPhn3 = "";

    /**
     * Store-link prefix. The app's package name is appended to it in the invite message.
     */
    public static String MARKET_URL_PREFIX_2 = "http://play.google.com/store/apps/details?id=";
    /**
     * Request codes for the country picker, one per slot, so onActivityResult knows which slot's
     * code field and flag to update.
     */
    private static final int COUNTRYCODE_ACTION1 = 11;
    private static final int COUNTRYCODE_ACTION2 = 21;
    private static final int COUNTRYCODE_ACTION3 = 31;
    private static final int VERIFICATION_ACTION = 2;

    public TrusteesContact() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Builds the view and fills it in a fixed order. The user's name and id are read first,
     * because onClick and addLoyal depend on them. init() runs before initViews(), because
     * initViews may call loyal1..3, which write into views and use mPhoneUtil and mSelectedCountry
     * that init() sets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_trusteescontact, container, false);
        // The window is set to keep the soft keyboard hidden when this screen opens.
        getActivity().getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        UserName = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("UserName", "");
        userID = SharedPreferenceUtils.getInstance(getContext()).getStringValue("userID", "");
        init(view);
        initViews();
        return view;
    }


    /**
     * Restores the three slots from shared preferences: the server-record flags, the server ids,
     * the names and the phone numbers. A slot is shown only when both its name and its phone are
     * non-empty and not the literal text "null", so a half-saved slot stays blank.
     */
    private void initViews() {
        lolayl1 = SharedPreferenceUtils.getInstance(getActivity()).getIntValue("lolayl1", 0);
        lolayl2 = SharedPreferenceUtils.getInstance(getActivity()).getIntValue("lolayl2", 0);
        lolayl3 = SharedPreferenceUtils.getInstance(getActivity()).getIntValue("lolayl3", 0);

        loyalID1 = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("LoyalId1", "");
        loyalID2 = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("LoyalId2", "");
        loyalID3 = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("LoyalId3", "");

        loyalName1 = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("loyal1", "");
        loyalName2 = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("loyal2", "");
        loyalName3 = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("loyal3", "");

        loyalPhn1 = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("PhnLoyal1", "");
        loyalPhn2 = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("PhnLoyal2", "");
        loyalPhn3 = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("PhnLoyal3", "");

        // loyal1 parses the stored number, which may carry a "+code" prefix, and splits it into
        // the code field and the number field.
        if (loyalName1 != null && !loyalName1.isEmpty() && !loyalName1.equals("null") &&
                loyalPhn1 != null && !loyalPhn1.isEmpty() && !loyalPhn1.equals("null")) {
            loyal1(loyalPhn1, loyalName1);
        }
        if (loyalName2 != null && !loyalName2.isEmpty() && !loyalName2.equals("null") &&
                loyalPhn2 != null && !loyalPhn2.isEmpty() && !loyalPhn2.equals("null")) {
            loyal2(loyalPhn2, loyalName2);
        }
        if (loyalName3 != null && !loyalName3.isEmpty() && !loyalName3.equals("null") &&
                loyalPhn3 != null && !loyalPhn3.isEmpty() && !loyalPhn3.equals("null")) {
            loyal3(loyalPhn3, loyalName3);
        }
    }


    /**
     * Binds the views, creates the phone parser, chooses the starting country for all three slots,
     * and attaches the listeners for the country pickers, the contact pickers and the send
     * buttons.
     */
    private void init(View view) {
        editContact1 = (CustomEditText) view.findViewById(R.id.edLoyalContact1);
        editContact2 = (CustomEditText) view.findViewById(R.id.edLoyalContact2);
        editContact3 = (CustomEditText) view.findViewById(R.id.edLoyalContact3);
        img_attch1 = (ImageView) view.findViewById(R.id.img_attch1);
        img_attch2 = (ImageView) view.findViewById(R.id.img_attch2);
        img_attch3 = (ImageView) view.findViewById(R.id.img_attch3);
        edLoyalName1 = (EditText) view.findViewById(R.id.edLoyalName1);
        edLoyalName2 = (EditText) view.findViewById(R.id.edLoyalName2);
        edLoyalName3 = (EditText) view.findViewById(R.id.edLoyalName3);
        tSenderequest1 = (TextView) view.findViewById(R.id.sendrequest);
        tSenderequest2 = (TextView) view.findViewById(R.id.sendrequest2);
        tSenderequest3 = (TextView) view.findViewById(R.id.sendrequest3);
        etCountryCode1 = (EditText) view.findViewById(R.id.etCountryCode1);
        etCountryCode2 = (EditText) view.findViewById(R.id.etCountryCode2);
        etCountryCode3 = (EditText) view.findViewById(R.id.etCountryCode3);
        imgFlag1 = (ImageView) view.findViewById(R.id.flag_imv1);
        imgFlag2 = (ImageView) view.findViewById(R.id.flag_imv2);
        imgFlag3 = (ImageView) view.findViewById(R.id.flag_imv3);

        mPhoneUtil = PhoneNumberUtil.createInstance(getActivity());
        // The network country ISO comes from the current cell network. It can be empty, for
        // example without service, which leads to the fallback branch below.
        TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String networkCountryIso = tManager.getNetworkCountryIso();

        String Country_Code = "";
        String Country_name = "";

        Utility.log(networkCountryIso);

        // Finds the country whose ISO matches the network ISO, ignoring case. If no entry matches,
        // Country_Code and Country_name stay empty and the fields show a bare "+".
        if (!TextUtils.isEmpty(networkCountryIso)) {
            List<Country> allCountries = CountryUtils.getAllCountries(getActivity());
            for (Country allCountry : allCountries) {
                if (networkCountryIso.toLowerCase().equalsIgnoreCase(allCountry.getIso().toLowerCase())) {
                    Country_Code = allCountry.getPhoneCode();
                    Country_name = allCountry.getName();
                    break;
                }
            }

            // The same country is applied to all three slots. Each slot can be changed later
            // through its own picker.
            Country mCountry = new Country(networkCountryIso, Country_Code, Country_name);
            mSelectedCountry = mCountry;
            etCountryCode1.setText("+" + mCountry.getPhoneCode());
            imgFlag1.setImageResource(CountryUtils.getFlagDrawableResId(mCountry.getIso()));
            etCountryCode2.setText("+" + mCountry.getPhoneCode());
            imgFlag2.setImageResource(CountryUtils.getFlagDrawableResId(mCountry.getIso()));
            etCountryCode3.setText("+" + mCountry.getPhoneCode());
            imgFlag3.setImageResource(CountryUtils.getFlagDrawableResId(mCountry.getIso()));
            Utility.log(Country_Code);

        } else {
            // Fallback when no network ISO is available: the United States code, number and name
            // come from string resources.
            Country mCountry = new Country(getString(R.string.country_united_states_code),
                    getString(R.string.country_united_states_number),
                    getString(R.string.country_united_states_name));
            mSelectedCountry = mCountry;
            etCountryCode1.setText("+" + mCountry.getPhoneCode());
            imgFlag1.setImageResource(CountryUtils.getFlagDrawableResId(mCountry.getIso()));
            etCountryCode2.setText("+" + mCountry.getPhoneCode());
            imgFlag2.setImageResource(CountryUtils.getFlagDrawableResId(mCountry.getIso()));
            etCountryCode3.setText("+" + mCountry.getPhoneCode());
            imgFlag3.setImageResource(CountryUtils.getFlagDrawableResId(mCountry.getIso()));
            Utility.log("");
        }
        setPhoneNumberHint();

        // Each code field opens the country picker with its own request code, so the result can
        // only change that slot. Any error on the slot's number is cleared first, because the
        // validity check depends on the code.
        etCountryCode1.setOnClickListener(view1 -> {
            Utility.hideKeyBoardFromView(getActivity());
            editContact1.setError(null);
            Intent mIntent = new Intent(getActivity(), CountryCodeActivity.class);
            mIntent.putExtra("TITLE", getResources().getString(R.string.app_name));
            startActivityForResult(mIntent, COUNTRYCODE_ACTION1);
        });
        etCountryCode2.setOnClickListener(view1 -> {
            Utility.hideKeyBoardFromView(getActivity());
            editContact2.setError(null);
            Intent mIntent = new Intent(getActivity(), CountryCodeActivity.class);
            mIntent.putExtra("TITLE", getResources().getString(R.string.app_name));
            startActivityForResult(mIntent, COUNTRYCODE_ACTION2);
        });
        etCountryCode3.setOnClickListener(view1 -> {
            Utility.hideKeyBoardFromView(getActivity());
            editContact3.setError(null);
            Intent mIntent = new Intent(getActivity(), CountryCodeActivity.class);
            mIntent.putExtra("TITLE", getResources().getString(R.string.app_name));
            startActivityForResult(mIntent, COUNTRYCODE_ACTION3);
        });

        // Records which slot asked for a contact before check() possibly launches the picker.
        // onActivityResult later reads pickedSlot to place the result.
        img_attch1.setOnClickListener(view12 -> {
            pickedSlot = 1;
            check();
        });

        img_attch2.setOnClickListener(view12 -> {
            pickedSlot = 2;
            check();
        });

        img_attch3.setOnClickListener(view12 -> {
            pickedSlot = 3;
            check();
        });
        // All three send buttons are handled by onClick, which tells them apart by view id.
        tSenderequest1.setOnClickListener(this);
        tSenderequest2.setOnClickListener(this);
        tSenderequest3.setOnClickListener(this);
    }

    /**
     * Looks up an example mobile number for the selected country's ISO, upper-cased because
     * libphonenumber region codes are upper case. It is called again after every country change.
     */
    private void setPhoneNumberHint() {
        if (mSelectedCountry != null) {
            Phonenumber.PhoneNumber example = mPhoneUtil.getExampleNumberForType(mSelectedCountry.getIso().toUpperCase(), PhoneNumberUtil.PhoneNumberType.MOBILE);

            if (example != null) {
                String nationalNumber = mPhoneUtil.format(example, PhoneNumberUtil.PhoneNumberFormat.E164);
                int length = nationalNumber.length();
                length = length - mSelectedCountry.getPhoneCode().length();
            }
        }
    }

    /**
     * Launches the contacts picker only when READ_CONTACTS is already granted. Otherwise it asks
     * for the permission, and the picker is not opened on this tap.
     */
    public void check() {
        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);

        } else {
            Log.e("DB", "PERMISSION GRANTED");
            getContact();
        }
    }

    /**
     * ACTION_PICK on the contacts URI returns the chosen contact's URI in onActivityResult under
     * REQUEST_PICK_CONTACT.
     */
    private void getContact() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK_CONTACT);
    }

    /**
     * Handles results from the contacts picker and the three country pickers. Cancelled results,
     * and country results without a "COUNTRY" extra, change nothing.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (REQUEST_PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // The picked URI gives the contact row. Its _ID is then used to query every
                    // phone entry of that contact.
                    Cursor c = getActivity().getContentResolver().query(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                        Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                        // Every phone row is written into the same slot, so when a contact has
                        // several numbers, the last one the cursor returns is what the slot shows.
                        while (phones.moveToNext()) {
                            String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                            // A pickedSlot value other than 1 to 3 falls through, and the number
                            // is not used.
                            switch (pickedSlot) {
                                case 1:
                                    loyal1(number, name);
                                    break;
                                case 2:
                                    loyal2(number, name);
                                    break;
                                case 3:
                                    loyal3(number, name);
                                    break;
                            }
                        }
                        // Both cursors are closed here. phones is closed only when the contact row
                        // was found.
                        phones.close();
                    }
                    c.close();
                }
                break;

            case (COUNTRYCODE_ACTION1):
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("COUNTRY")) {
                    // The chosen country becomes the shared mSelectedCountry as well as this
                    // slot's code and flag. This changes the parse region and the fallback code
                    // for every slot.
                    Country mCountry = (Country) data.getSerializableExtra("COUNTRY");
                    mSelectedCountry = mCountry;
                    setPhoneNumberHint();
                    etCountryCode1.setText("+" + mCountry.getPhoneCode());
                    imgFlag1.setImageResource(CountryUtils.getFlagDrawableResId(mCountry.getIso()));
                }
                break;

            case (COUNTRYCODE_ACTION2):
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("COUNTRY")) {
                    Country mCountry = (Country) data.getSerializableExtra("COUNTRY");
                    mSelectedCountry = mCountry;
                    setPhoneNumberHint();
                    etCountryCode2.setText("+" + mCountry.getPhoneCode());
                    imgFlag2.setImageResource(CountryUtils.getFlagDrawableResId(mCountry.getIso()));
                }
                break;

            case (COUNTRYCODE_ACTION3):
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("COUNTRY")) {
                    Country mCountry = (Country) data.getSerializableExtra("COUNTRY");
                    mSelectedCountry = mCountry;
                    setPhoneNumberHint();
                    etCountryCode3.setText("+" + mCountry.getPhoneCode());
                    imgFlag3.setImageResource(CountryUtils.getFlagDrawableResId(mCountry.getIso()));
                }
                break;
        }
    }

    /**
     * Writes a number and name into slot 1. It is posted to the UI thread because addLoyal's and
     * getLoyal's network callbacks call it from a background thread. It does nothing once the
     * fragment is detached.
     */
    private void loyal1(final String number, final String name) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                finalNumber = number;

                Phonenumber.PhoneNumber swissNumberProto;
                // With an empty default region, only numbers that start with "+" can be parsed.
                // For example, "+972 50-123-4567" gives countryCode 972 and national number
                // 501234567. Any other input throws, and then finalNumber stays the raw text and
                // countryCode stays 0.
                try {
                    swissNumberProto = mPhoneUtil.parse(number, "");

                    countryCode = swissNumberProto.getCountryCode();

                    long nationalNumber = swissNumberProto.getNationalNumber();

                    Log.i("code", "code " + countryCode);

                    Log.i("code", "national number " + nationalNumber);

                    finalNumber = nationalNumber + "";

                } catch (NumberParseException e) {
                    System.err.println("NumberParseException was thrown: " + e.toString());
                }

                editContact1.setText(finalNumber);
                edLoyalName1.setText(name);

                // A parsed code is shown with a "+". Otherwise the shared mSelectedCountry's code
                // is used. countryCode is set back to 0 on both paths, so a stale code can't carry
                // over into the next call of loyal1..3.
                if (countryCode != 0) {
                    etCountryCode1.setText("+" + countryCode);
                    countryCode = 0;
                } else {
                    etCountryCode1.setText("+" + mSelectedCountry.getPhoneCode());
                    countryCode = 0;
                }
            }
        });
    }

    /**
     * Same steps as loyal1, but writes into slot 2's number, name and code fields.
     */
    private void loyal2(final String number, final String name) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                finalNumber = number;
                Phonenumber.PhoneNumber swissNumberProto = null;

                try {
                    swissNumberProto = mPhoneUtil.parse(number, "");

                    countryCode = swissNumberProto.getCountryCode();

                    long nationalNumber = swissNumberProto.getNationalNumber();

                    Log.i("code", "code " + countryCode);

                    Log.i("code", "national number " + nationalNumber);

                    finalNumber = nationalNumber + "";

                } catch (NumberParseException e) {
                    System.err.println("NumberParseException was thrown: " + e.toString());
                }

                editContact2.setText(finalNumber);
                edLoyalName2.setText(name);

                if (countryCode != 0) {
                    etCountryCode2.setText("+" + countryCode);
                    countryCode = 0;
                } else {
                    etCountryCode2.setText("+" + mSelectedCountry.getPhoneCode());
                    countryCode = 0;
                }
            }
        });
    }

    /**
     * Same steps as loyal1, but writes into slot 3's number, name and code fields.
     */
    private void loyal3(final String number, final String name) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                finalNumber = number;
                Phonenumber.PhoneNumber swissNumberProto = null;

                try {
                    swissNumberProto = mPhoneUtil.parse(number, "");

                    countryCode = swissNumberProto.getCountryCode();

                    long nationalNumber = swissNumberProto.getNationalNumber();

                    Log.i("code", "code " + countryCode);

                    Log.i("code", "national number " + nationalNumber);

                    finalNumber = nationalNumber + "";

                } catch (NumberParseException e) {
                    System.err.println("NumberParseException was thrown: " + e.toString());
                }

                editContact3.setText(finalNumber);
                edLoyalName3.setText(name);

                if (countryCode != 0) {
                    etCountryCode3.setText("+" + countryCode);
                    countryCode = 0;
                } else {
                    etCountryCode3.setText("+" + mSelectedCountry.getPhoneCode());
                    countryCode = 0;
                }
            }
        });
    }

    /**
     * Validates the tapped slot in a fixed order: name present, number present, number valid for
     * its code, device online, user registered. Only after all of these pass does it open the
     * channel menu. Each failure sets an error on the field or shows a toast, and then stops.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sendrequest:
                loyalName = edLoyalName1.getText().toString();
                // The regex removes leading zeros but keeps a final one. For example, "0501234567"
                // becomes "501234567" and "000" becomes "0". Slot 1 checks the trimmed result for
                // emptiness.
                loyalNumber = editContact1.getText().toString().replaceFirst("^0+(?!$)", "");
                SharedPreferenceUtils.getInstance(getContext()).getStringValue("loyal1", loyalName);
                if (loyalName.isEmpty()) {
                    edLoyalName1.setError(getResources().getString(R.string.msg_enter_name));
                    requestFocus(edLoyalName1);
                } else if (loyalNumber.trim().isEmpty()) {
                    editContact1.setError(getResources().getString(R.string.msg_enter_phn));
                    requestFocus(editContact1);
                } else if (!isValidPhone(editContact1)) {
                    editContact1.setError(getResources().getString(R.string.invalid_phone_number));
                    requestFocus(editContact1);
                } else if (Util.isOnline(getActivity())) {
                    // A missing user id, or the literal text "null", means the user has not
                    // registered, so no server request is made.
                    if(userID==null || userID.isEmpty() || userID.equals("null")){
                        Log.e("SOS","User Not registered yet");
                        Toast.makeText(getActivity(), getResources().getString(R.string.user_not_registerd), Toast.LENGTH_SHORT).show();
                    } else {
                        // The code is passed with its "+" as typed, for example "+972". addLoyal
                        // puts it in front of the number it sends.
                        String countryCode = etCountryCode1.getText().toString();
                        // The slot number is passed as a string ("1" to "3"). addLoyal uses it
                        // both to choose the slot's fields and as the server's order_no.
                        OpenMenu(view, loyalName, loyalNumber, countryCode, "1");
                    }

                } else {
                    Toast.makeText(getActivity(), R.string.interneet_msg, Toast.LENGTH_LONG).show();
                }
                break;
            // Slot 2 follows the same validation order as slot 1, but here the number is tested
            // for emptiness without trimming. The country code is read before the registration
            // check.
            case R.id.sendrequest2:
                loyalName = edLoyalName2.getText().toString();
                loyalNumber = editContact2.getText().toString().replaceFirst("^0+(?!$)", "");
                SharedPreferenceUtils.getInstance(getContext()).getStringValue("loyal2", loyalName);
                if (loyalName.isEmpty()) {
                    edLoyalName2.setError(getResources().getString(R.string.msg_enter_name));
                    requestFocus(edLoyalName2);
                } else if (loyalNumber.isEmpty()) {
                    editContact2.setError(getResources().getString(R.string.msg_enter_phn));
                    requestFocus(editContact2);
                } else if (!isValidPhone(editContact2)) {
                    editContact2.setError(getResources().getString(R.string.invalid_phone_number));
                    requestFocus(editContact2);
                } else if (Util.isOnline(getActivity())) {
                    String countryCode = etCountryCode2.getText().toString();
                    if(userID==null || userID.isEmpty() || userID.equals("null")){
                        Log.e("SOS","User Not registered yet");
                        Toast.makeText(getActivity(), getResources().getString(R.string.user_not_registerd), Toast.LENGTH_SHORT).show();
                    } else {
                        OpenMenu(view, loyalName, loyalNumber, countryCode, "2");
                    }

                } else {
                    Toast.makeText(getActivity(), R.string.interneet_msg, Toast.LENGTH_LONG).show();
                }
                break;
            // Slot 3 follows the same steps as slot 2, using its own fields and order number "3".
            case R.id.sendrequest3:
                loyalName = edLoyalName3.getText().toString();
                loyalNumber = editContact3.getText().toString().replaceFirst("^0+(?!$)", "");
                SharedPreferenceUtils.getInstance(getContext()).getStringValue("loyal3", loyalName);
                if (loyalName.isEmpty()) {
                    edLoyalName3.setError(getResources().getString(R.string.msg_enter_name));
                    requestFocus(edLoyalName3);
                } else if (loyalNumber.isEmpty()) {
                    editContact3.setError(getResources().getString(R.string.msg_enter_phn));
                    requestFocus(editContact3);
                } else if (!isValidPhone(editContact3)) {
                    editContact3.setError(getResources().getString(R.string.invalid_phone_number));
                    requestFocus(editContact3);
                } else if (Util.isOnline(getActivity())) {
                    String countryCode = etCountryCode3.getText().toString();
                    if(userID==null || userID.isEmpty() || userID.equals("null")){
                        Log.e("SOS","User Not registered yet");
                        Toast.makeText(getActivity(), getResources().getString(R.string.user_not_registerd), Toast.LENGTH_SHORT).show();
                    } else {
                        OpenMenu(view, loyalName, loyalNumber, countryCode, "3");
                    }

                } else {
                    Toast.makeText(getActivity(), R.string.interneet_msg, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * A number counts as valid only when it parses and libphonenumber accepts it as a valid number
     * for its region. A parse failure gives null and therefore false.
     */
    public boolean isValidPhone(CustomEditText etPhone) {
        Phonenumber.PhoneNumber mPhoneNumber = getPhoneNumber(etPhone);
        return mPhoneNumber != null && mPhoneUtil.isValidNumber(mPhoneNumber);
    }

    /**
     * Joins the slot's code field and number field, each trimmed, and parses the result. For
     * example, "+44" + "7911123456" parses as a UK number whatever the region is. The result is
     * null when parsing throws.
     */
    public Phonenumber.PhoneNumber getPhoneNumber(CustomEditText etPhone) {
        Phonenumber.PhoneNumber mPhoneNumber = null;
        try {
            String iso = null;
            // The region applies only when the code field holds no "+".
            if (mSelectedCountry != null) iso = mSelectedCountry.getIso().toUpperCase();
            // The number is read behind its own slot's code field, as it is sent, so the slot's
            // country decides the region.
            EditText etCode = etPhone == editContact1 ? etCountryCode1 : etPhone == editContact2 ? etCountryCode2 : etCountryCode3;
            String phoneNumber = etCode.getText().toString().trim() + etPhone.getText().toString().trim();
            mPhoneNumber = mPhoneUtil.parse(phoneNumber, iso);
        } catch (NumberParseException mE) {
            mE.printStackTrace();
        }
        return mPhoneNumber;
    }

    /**
     * The soft-input mode is changed only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(512);
        }
    }

    /**
     * Fetches the user's saved contacts from the server and fills the slots that come back. For
     * each entry with order_no "1" to "3", it marks the slot as stored, shows it through loyal1..3
     * (which posts to the UI thread, since this callback runs in the background), and saves its
     * phone and name. Failed requests and malformed JSON are dropped.
     */
    private void getLoyal() {
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("sos_userID", userID)
                .build();
        // Very long timeouts: 600 s to connect and write, and 15 minutes to read.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url("https://trustee-api.example/myapi/v2/get/user/loyel?")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String strResponse = response.body().string();
                Log.e("$Success_Response", strResponse);
                try {
                    JSONObject object = new JSONObject(strResponse);
                    // Only "Success" equal to 1 is handled. Any other value leaves the slots as
                    // they are.
                    int success = object.getInt("Success");
                    if (success == 1) {
                        JSONArray jArray = object.getJSONArray("uData");

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject obj = jArray.getJSONObject(i);

                            String order_no = obj.getString("order_no");

                            switch (order_no) {
                                case "1":
                                    lolayl1 = 1;
                                    loyal1(obj.getString("phone_no"), obj.getString("name"));

                                    if (obj.getString("phone_no") != null) {
                                        SharedPreferenceUtils.getInstance(getContext()).setValue("PhnLoyal1", obj.getString("phone_no"));
                                    }
                                    if (obj.getString("name") != null) {
                                        SharedPreferenceUtils.getInstance(getContext()).setValue("loyal1", obj.getString("name"));
                                    } else {
                                        SharedPreferenceUtils.getInstance(getContext()).removeKey("loyal1");
                                    }
                                    // The server id is kept only in memory here, so a later
                                    // addLoyal for this slot sends an update with it.
                                    loyalID1 = obj.getString("id");
                                    break;

                                case "2":
                                    lolayl2 = 1;
                                    loyal2(obj.getString("phone_no"), obj.getString("name"));

                                    if (obj.getString("phone_no") != null) {
                                        SharedPreferenceUtils.getInstance(getContext()).setValue("PhnLoyal2", obj.getString("phone_no"));
                                    }
                                    loyalID2 = obj.getString("id");
                                    if (obj.getString("name") != null) {
                                        SharedPreferenceUtils.getInstance(getContext()).setValue("loyal2", obj.getString("name"));
                                    } else {
                                        SharedPreferenceUtils.getInstance(getContext()).removeKey("loyal2");
                                    }
                                    break;

                                case "3":
                                    lolayl3 = 1;
                                    loyal3(obj.getString("phone_no"), obj.getString("name"));

                                    if (obj.getString("phone_no") != null) {
                                        SharedPreferenceUtils.getInstance(getContext()).setValue("PhnLoyal3", obj.getString("phone_no"));
                                    }
                                    if (obj.getString("name") != null) {
                                        SharedPreferenceUtils.getInstance(getContext()).setValue("loyal3", obj.getString("name"));
                                    } else {
                                        SharedPreferenceUtils.getInstance(getContext()).removeKey("loyal3");
                                    }
                                    loyalID3 = obj.getString("id");
                                    break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates or updates one slot on the server, then, on success, saves it locally and opens the
     * invite through the channel in sendType. A slot whose flag is 1 sends action "update" with
     * its server id. Otherwise it sends action "add" with order_no and sos_userID. The request
     * runs asynchronously, and the loading spinner shown by OpenMenu is dismissed on every
     * outcome.
     */
    private void addLoyal(final String name, final String phoneNumber, final String CountryCode, final String order_no) {

        // Stored in the field so the response callback can refill the slot and save the same full
        // number later.
        this.phoneNumber = CountryCode + Util.removeCountrycodeAndZero(getActivity(), phoneNumber);

        MultipartBody.Builder loyalBuilder = new MultipartBody.Builder();
        loyalBuilder.setType(MultipartBody.FORM);
        loyalBuilder.addFormDataPart("name", name);
        // Spaces are removed from the number before it is sent. For example, "+972 501234567" is
        // sent as "+972501234567".
        loyalBuilder.addFormDataPart("phone_no", this.phoneNumber.replaceAll(" ", ""));
        switch (order_no) {
            case "1":
                if (lolayl1 == 1) {
                    loyalBuilder.addFormDataPart("action", "update");
                    loyalBuilder.addFormDataPart("loyelID", loyalID1);
                    Log.e("action", "update");
                    // Logs the send event with the channel and "update" or "add" before the
                    // request goes out, so it is recorded even if the request later fails.
                    SOSFirebaseEvent.sendRequestClick(name, this.phoneNumber.replaceAll(" ", ""), order_no, sendType, "update", ApplicationUtils.getVersionCode(getActivity()));
                } else {
                    loyalBuilder.addFormDataPart("action", "add");
                    loyalBuilder.addFormDataPart("order_no", order_no);
                    loyalBuilder.addFormDataPart("sos_userID", userID);
                    SOSFirebaseEvent.sendRequestClick(name, this.phoneNumber.replaceAll(" ", ""), order_no, sendType, "add", ApplicationUtils.getVersionCode(getActivity()));
                }
                break;
            case "2":
                if (lolayl2 == 1) {
                    loyalBuilder.addFormDataPart("action", "update");
                    loyalBuilder.addFormDataPart("loyelID", loyalID2);
                    Log.e("action", "update");
                    SOSFirebaseEvent.sendRequestClick(name, this.phoneNumber.replaceAll(" ", ""), order_no, sendType, "update", ApplicationUtils.getVersionCode(getActivity()));
                } else {
                    loyalBuilder.addFormDataPart("action", "add");
                    loyalBuilder.addFormDataPart("order_no", order_no);
                    loyalBuilder.addFormDataPart("sos_userID", userID);
                    SOSFirebaseEvent.sendRequestClick(name, this.phoneNumber.replaceAll(" ", ""), order_no, sendType, "add", ApplicationUtils.getVersionCode(getActivity()));
                }
                break;
            case "3":
                if (lolayl3 == 1) {
                    loyalBuilder.addFormDataPart("action", "update");
                    loyalBuilder.addFormDataPart("loyelID", loyalID3);
                    Log.e("action", "update");
                    SOSFirebaseEvent.sendRequestClick(name, this.phoneNumber.replaceAll(" ", ""), order_no, sendType, "update", ApplicationUtils.getVersionCode(getActivity()));
                } else {
                    loyalBuilder.addFormDataPart("action", "add");
                    loyalBuilder.addFormDataPart("order_no", order_no);
                    loyalBuilder.addFormDataPart("sos_userID", userID);
                    SOSFirebaseEvent.sendRequestClick(name, this.phoneNumber.replaceAll(" ", ""), order_no, sendType, "add", ApplicationUtils.getVersionCode(getActivity()));
                }
                break;
        }
        // A new client with the same long timeouts as getLoyal is built for each call.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url("https://trustee-api.example/myapi/v2/put/user/loyel?")
                .post(loyalBuilder.build()).build();
        // Both callbacks run on an OkHttp background thread. UI work goes through runOnUiThread or
        // through loyal1..3, which post to the UI thread themselves.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                String stringError = e.getMessage();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loading != null && loading.isShowing())
                                loading.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String strResponse = response.body().string();
                Log.e("$Success_Response", strResponse);
                // If the fragment has detached while the request ran, the response is read and
                // logged but nothing else happens.
                if (getActivity() == null) return;
                try {
                    JSONObject object = new JSONObject(strResponse);
                    int success = object.getInt("Success");
                    // "Success" equal to 1 means the slot was stored. 2 means this contact already
                    // exists for the user. Any other value only closes the spinner.
                    if (success == 1) {

                        switch (order_no) {
                            case "1":
                                // Marks slot 1 as stored, both in memory and in preferences, so
                                // the next send for this slot becomes an "update". Then it refills
                                // the fields from the full number sent, and saves the returned id,
                                // the phone and the name. A pending-acceptance marker is also
                                // saved.
                                lolayl1 = 1;
                                SharedPreferenceUtils.getInstance(getContext()).setValue("lolayl1", lolayl1);
                                // The number passed here starts with the code field's "+code", so
                                // loyal1 can split it back into code and national number.
                                loyal1(TrusteesContact.this.phoneNumber, name);
                                loyalID1 = object.getString("loyelID");
                                if (loyalID1 != null && !loyalID1.isEmpty() && !loyalID1.equals("null")) {
                                    SharedPreferenceUtils.getInstance(getContext()).setValue("LoyalId1", loyalID1);
                                }
                                SharedPreferenceUtils.getInstance(getActivity()).setValue("AcceptedLoyal1", "pending");
                                if (TrusteesContact.this.phoneNumber != null && !TrusteesContact.this.phoneNumber.isEmpty() && !TrusteesContact.this.phoneNumber.equals("null")) {
                                    SharedPreferenceUtils.getInstance(getContext()).setValue("PhnLoyal1", TrusteesContact.this.phoneNumber);
                                }
                                if (name != null && !name.isEmpty() && !name.equals("null")) {
                                    SharedPreferenceUtils.getInstance(getContext()).setValue("loyal1", name);
                                }
                                break;

                            case "2":
                                // Slot 2 follows the same steps as slot 1, with its own preference
                                // keys.
                                lolayl2 = 1;
                                SharedPreferenceUtils.getInstance(getContext()).setValue("lolayl2", lolayl2);
                                loyal2(TrusteesContact.this.phoneNumber, name);
                                loyalID2 = object.getString("loyelID");
                                if (loyalID2 != null && !loyalID2.isEmpty() && !loyalID2.equals("null")) {
                                    SharedPreferenceUtils.getInstance(getContext()).setValue("LoyalId2", loyalID2);
                                }
                                SharedPreferenceUtils.getInstance(getActivity()).setValue("AcceptedLoyal2", "pending");
                                if (TrusteesContact.this.phoneNumber != null && !TrusteesContact.this.phoneNumber.isEmpty() && !TrusteesContact.this.phoneNumber.equals("null")) {
                                    SharedPreferenceUtils.getInstance(getContext()).setValue("PhnLoyal2", TrusteesContact.this.phoneNumber);
                                }
                                if (name != null && !name.isEmpty() && !name.equals("null")) {
                                    SharedPreferenceUtils.getInstance(getContext()).setValue("loyal2", name);
                                }
                                break;

                            case "3":
                                // Slot 3 follows the same steps as slot 1, with its own preference
                                // keys.
                                lolayl3 = 1;
                                SharedPreferenceUtils.getInstance(getContext()).setValue("lolayl3", lolayl3);
                                loyal3(TrusteesContact.this.phoneNumber, name);
                                loyalID3 = object.getString("loyelID");
                                if (loyalID3 != null && !loyalID3.isEmpty() && !loyalID3.equals("null")) {
                                    SharedPreferenceUtils.getInstance(getContext()).setValue("LoyalId3", loyalID3);
                                }
                                SharedPreferenceUtils.getInstance(getActivity()).setValue("AcceptedLoyal3", "pending");
                                if (TrusteesContact.this.phoneNumber != null && !TrusteesContact.this.phoneNumber.isEmpty() && !TrusteesContact.this.phoneNumber.equals("null")) {
                                    SharedPreferenceUtils.getInstance(getContext()).setValue("PhnLoyal3", TrusteesContact.this.phoneNumber);
                                }
                                if (name != null && !name.isEmpty() && !name.equals("null")) {
                                    SharedPreferenceUtils.getInstance(getContext()).setValue("loyal3", name);
                                }
                                break;
                        }

                        // Here phoneNumber is the method parameter, which hides the field. So the
                        // invite goes to the code field's text plus the number the user entered
                        // (after onClick removed its leading zeros), not to the value Util
                        // produced above.
                        String PhnNumber = CountryCode + phoneNumber;
                        String playStoreUrl = MARKET_URL_PREFIX_2 + getActivity().getPackageName();
                        String msgDetailTxt;
                        // The display language of the default locale picks the text. Only a locale
                        // whose language shows as "English" gets the English invite. Every other
                        // locale gets the second text.
                        if (Locale.getDefault().getDisplayLanguage().equals("English")) {
                            msgDetailTxt = "Request for trustee by " + UserName + "\nHey," +
                                    "\n\nI wanted to ask you to be my \" trustee of life \" who would" +
                                    " be notified in case I was in danger of life.\n" +
                                    "To do this you must click the link below and download the SOS Lifesaver app that can save lives and confirm your consent to be faithful to my life.\n\n"
                                    + "Android: " + playStoreUrl +
                                    "\n\nIphone: https://itunes.apple.com/gb/app/sos-life-service/idYOUR_APP_STORE_ID" +
                                    "\n\n(The application can save your life as well.)";
                        } else {
                            msgDetailTxt = "Request for trustee by " + UserName + "\n" +
                                    "היי,\n\n" +
                                    "רציתי לבקש ממך להיות \"נאמן חיים\" שלי שיקבל הודעה במקרה ואקלע לסכנת חיים.\n" +
                                    "לשם כך עליך ללחוץ על הקישור למטה ולהוריד את " +
                                    "SOS Lifesaver האפליקציה שיכולה להציל חיים ולאשר את הסכמתך להיות נאמן חיים שלי.\n\n" +
                                    "Android: " + playStoreUrl +
                                    "\n\nIphone: https://itunes.apple.com/gb/app/sos-life-service/idYOUR_APP_STORE_ID" +
                                    "\n\n(האפליקציה יכולה להציל גם את החיים שלך.)";
                        }
                        // The channel chosen in the popup decides how the invite opens. An empty
                        // or "null" number skips it silently.
                        if (sendType.equalsIgnoreCase("sms")) {
                            if (PhnNumber != null && !PhnNumber.isEmpty() && !PhnNumber.equals("null")) {
                                Log.e("sendType", "sms");
                                openSMsViaIntent(PhnNumber, msgDetailTxt);

                            }
                        } else if (sendType.equalsIgnoreCase("whatsapp")) {
                            Log.e("sendType", "whatsapp");
                            if (PhnNumber != null && !PhnNumber.isEmpty() && !PhnNumber.equals("null")) {
                                openWhatsApp(PhnNumber, msgDetailTxt);
                            }
                        }

                    } else if (success == 2) {
                        Log.e("SOS", "user loyel already exists");
                        if (loading != null && loading.isShowing())
                            loading.dismiss();
                        ToastUtils.showToast(getActivity(), getResources().getString(R.string.trustee_already_exist));
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loading != null && loading.isShowing())
                                    loading.dismiss();
                            }
                        });
                    }
                    // Closes the spinner again after any handled status, because the branches
                    // above don't all close it.
                    if (loading != null && loading.isShowing())
                        loading.dismiss();
                } catch (JSONException e) {
                    if (loading != null && loading.isShowing())
                        loading.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    private void openSMsMultipart(String phoneNumber, String msgDetailTxt) {
    }

    /**
     * Opens the default messaging app addressed to the number with the invite text filled in
     * through "sms_body". The user still has to press send.
     */
    private void openSMsViaIntent(String phoneNumber, String msgDetailTxt) {
        Uri uri = Uri.parse("smsto:" + phoneNumber);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", msgDetailTxt);
        startActivity(intent);
    }

    /**
     * Returns the national digits of a number that starts with "+". For example, "+972501234567"
     * gives "501234567". It returns an empty string when parsing fails. As a side effect it sets
     * the shared countryCode field and does not set it back to 0.
     */
    public String numberWithoutCountrycode(String number) {
        String finalNumber = "";

        Phonenumber.PhoneNumber swissNumberProto = null;

        try {
            swissNumberProto = mPhoneUtil.parse(number, "");

            countryCode = swissNumberProto.getCountryCode();

            long nationalNumber = swissNumberProto.getNationalNumber();

            finalNumber = nationalNumber + "";

        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }
        return finalNumber;
    }

    /**
     * Shows a popup menu under the tapped send button for choosing SMS or WhatsApp. Choosing an
     * item records sendType, shows a non-cancelable spinner, and calls addLoyal, whose response
     * later reads sendType.
     */
    private void OpenMenu(final View view, final String loyalName, final String loyalNumber, final String CountryCode, final String orderNo) {
        final PopupMenu popup = new PopupMenu(getActivity(), view);
        // Force the popup to show item icons via the hidden MenuPopupHelper
        try {
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        popup.getMenuInflater().inflate(R.menu.poupup_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Both items run the same steps and differ only in sendType, which addLoyal's
                // response uses to pick the channel.
                switch (item.getItemId()) {
                    case R.id.sms:
                        sendType = "sms";
                        loading = new ProgressDialog(getActivity());
                        loading.setCancelable(false);
                        loading.setMessage(getResources().getString(R.string.request_sending));
                        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        loading.show();
                        addLoyal(loyalName, loyalNumber, CountryCode, orderNo);
                        break;
                    case R.id.whatsapp:
                        sendType = "whatsapp";
                        loading = new ProgressDialog(getActivity());
                        loading.setCancelable(false);
                        loading.setMessage(getResources().getString(R.string.request_sending));
                        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        loading.show();
                        addLoyal(loyalName, loyalNumber, CountryCode, orderNo);
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Builds a digits-only international number and opens a WhatsApp chat with the text filled in.
     * When the number has no "+", the SIM country's calling code is put in front. For example,
     * "+972 501234567" becomes "972501234567". When neither app is installed, it only logs.
     */
    public void openWhatsApp(String smsNumber, String msgDetailTxt) {
        String formattedNumber;
        char first = smsNumber.charAt(0);
        TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country ISO is upper-cased to match the second field of each entry in the
        // CountryCodes array.
        String simCountryIso = manager.getSimCountryIso().toUpperCase();
        String zipCode = GetCountryZipCode(getActivity(), simCountryIso);

        if (!smsNumber.startsWith("+")) {
            formattedNumber = zipCode + smsNumber;
        } else {
            formattedNumber = smsNumber;
        }
        formattedNumber = formattedNumber.replace("+", "").replace(" ", "");

        boolean whatsappInstalled = whatsappInstalledOrNot("com.whatsapp", getActivity());
        boolean businessWhatsappInstalled = whatsappInstalledOrNot("com.whatsapp.w4b", getActivity());

        // The business app package ("com.whatsapp.w4b") is tried before the standard one
        // ("com.whatsapp"), so it wins when both are installed.
        if (businessWhatsappInstalled) {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            // The message is URL-encoded so that line breaks, quotes and non-Latin text survive in
            // the query string.
            sendIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + formattedNumber + "&text=" + URLEncoder.encode(msgDetailTxt)));
            sendIntent.setPackage("com.whatsapp.w4b");
            getContext().startActivity(sendIntent);
        } else if (whatsappInstalled) {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + formattedNumber + "&text=" + URLEncoder.encode(msgDetailTxt)));
            sendIntent.setPackage("com.whatsapp");
            getContext().startActivity(sendIntent);
        } else {
            Log.e("x1", "WhatsApp not Installed");
        }
    }

    /**
     * Each entry in R.array.CountryCodes is split on commas. Field 0 is the calling code and field
     * 1 is the ISO code. The calling code of the first entry whose ISO equals the given code (both
     * trimmed) is returned, or an empty string when none matches.
     */
    public String GetCountryZipCode(Context context, String code) {
        String CountryZipCode = "";
        String[] countryCodes = context.getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < countryCodes.length; i++) {
            String[] parts = countryCodes[i].split(",");
            if (parts[1].trim().equals(code.trim())) {
                CountryZipCode = parts[0];
                break;
            }
        }
        return CountryZipCode;
    }

    /**
     * A package counts as installed when getPackageInfo finds it. The NameNotFoundException it
     * throws for a missing package is turned into false.
     */
    private boolean whatsappInstalledOrNot(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
