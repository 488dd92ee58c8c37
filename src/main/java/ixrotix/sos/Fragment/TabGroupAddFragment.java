/*
 * Shows one group's members and lets the user add a member by typed number or picked contact,
 * invite one or several members by SMS, delete a member, or delete the whole group. The group id
 * and name come from the fragment arguments and the user id from shared preferences. The member
 * list is fetched through the Retrofit ApiInterface when online and cached per group in
 * SharedPreferenceUtils; that cache is read back when offline or when the fetch fails. Add, delete
 * and invite calls post multipart forms with OkHttp and, on success, either refresh the list
 * through getGroupMemberList or open the SMS app with an invitation text. The shared
 * ProgressDialog field is shown by each request and dismissed by its own callback or, after a
 * successful add, by the list refresh that follows.
 */
package ixrotix.sos.Fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ixrotix.sos.Activity.CountryCodeActivity;
import ixrotix.sos.Activity.HomeActivity;
import ixrotix.sos.Adpt.GroupMemberListAdapter;
import ixrotix.sos.Const.Config;
import ixrotix.sos.Model.Member;
import ixrotix.sos.Model.MemberListResponse;
import ixrotix.sos.R;
import ixrotix.sos.SharedPreferenceUtils;
import ixrotix.sos.phonenumberui.countrycode.Country;
import ixrotix.sos.phonenumberui.countrycode.CountryUtils;
import ixrotix.sos.phonenumberui.utility.Utility;
import ixrotix.sos.rest.ApiClient;
import ixrotix.sos.rest.ApiInterface;
import ixrotix.sos.util.ApplicationUtils;
import ixrotix.sos.util.ToastUtils;
import ixrotix.sos.util.Util;

/**
 * The fragment is registered as the TextWatcher of both the name and the number field, so an edit
 * in either one clears the error markers on both.
 */
public class TabGroupAddFragment extends Fragment implements TextWatcher {

    /**
     * Request code for the country picker. The contact picker uses PICK_CONTACT (1), so
     * onActivityResult can tell the two results apart.
     */
    private static final int COUNTRYCODE_ACTION1 = 11;
    /**
     * Spinner shared by addMember, inviteGroupMember, inviteAllGroupMember and deleteGroup. Each
     * call replaces it with a new instance, and getGroupMemberList's callbacks also dismiss
     * whatever it currently holds.
     */
    ProgressDialog dialog;
    /**
     * Separate spinner used only by deleteMember, so getGroupMemberList's dismissal of dialog
     * leaves it alone.
     */
    ProgressDialog loading;
    TextView txt_group_name;
    LinearLayout ly_invite_all;
    RelativeLayout rl_delete;
    //Text Views
    private EditText etCountryCode1;
    private EditText edt_number;
    private EditText edt_name;
    /**
     * Number written into edt_number after a contact pick. It holds the national number when the
     * contact's number parses, otherwise the raw contact text.
     */
    String finalNumber = "";
    /**
     * Dial code parsed from a picked contact. contactPicked resets it to 0 after each use, so a
     * later pick that fails to parse cannot reuse an earlier code.
     */
    int countryCode = 0;
    String phoneNumber = "";
    FrameLayout frameAddNumber, frameAddContact;
    //Libphone
    private PhoneNumberUtil mPhoneUtil;
    /**
     * Country whose ISO code serves as the default region for parsing typed numbers and whose dial
     * code fills etCountryCode1. It is set in initViews and replaced when the country picker
     * returns.
     */
    private Country mSelectedCountry;
    RecyclerView group_member_list;
    private final int PICK_CONTACT = 1;
    private final int REQUEST_CONTACT = 1;
    /**
     * Group id from the fragment arguments. The guards throughout also reject the literal text
     * "null" and treat it like a missing id.
     */
    String groupId = "";
    GroupMemberListAdapter mGroupMemberListAdapter;
    /**
     * Last member list received from the server or the cache. It is replaced on every successful
     * fetch or cache read.
     */
    private List<Member> groupMemberList;
    String UserName = "";
    /**
     * Logged-in user id read from shared preferences, defaulting to "0" when absent.
     */
    String userID = "";

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && groupId != null && !groupId.isEmpty() && !groupId.equals("null") && userID != null && !userID.isEmpty() && !userID.equals("null") && getActivity() != null) {
            if (Util.isOnline(getActivity())) {
                getGroupMemberList(userID, groupId);
            } else {
                // Reads the copy that getGroupMemberList saved under this group id and the
                // "group_member" key.
                groupMemberList = new SharedPreferenceUtils(getActivity()).getGroupMemberList(groupId, "group_member");
                if (groupMemberList != null && groupMemberList.size() > 0) {
                    setGroupMemberAdapter(groupMemberList);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_group_add, container, false);
        // Views must be looked up before initViews writes the group name and country code into
        // them, and before uiClickListner attaches its handlers.
        findViews(view);
        initViews();
        uiClickListner();

        // groupId is only filled by initViews, so a visibility hint that arrived before this point
        // failed the guard and skipped the load. This block performs the first load for the newly
        // built view.
        if (groupId != null && !groupId.isEmpty() && !groupId.equals("null") && userID != null && !userID.isEmpty() && !userID.equals("null") && getActivity() != null) {
            if (Util.isOnline(getActivity())) {
                getGroupMemberList(userID, groupId);
            } else {
                groupMemberList = new SharedPreferenceUtils(getActivity()).getGroupMemberList(groupId, "group_member");
                if (groupMemberList != null && groupMemberList.size() > 0) {
                    setGroupMemberAdapter(groupMemberList);
                }
            }
        }
        return view;
    }

    private void findViews(View view) {
        txt_group_name = view.findViewById(R.id.txt_group_name);
        etCountryCode1 = view.findViewById(R.id.etCountryCode1);
        edt_number = view.findViewById(R.id.edt_number);
        edt_name = view.findViewById(R.id.edt_name);
        frameAddNumber = view.findViewById(R.id.frameAddNumber);
        frameAddContact = view.findViewById(R.id.frameAddContact);
        group_member_list = view.findViewById(R.id.group_member_list);
        ly_invite_all = view.findViewById(R.id.ly_invite_all);
        rl_delete = view.findViewById(R.id.rl_delete);
        // Both fields report to this fragment; see onTextChanged.
        edt_number.addTextChangedListener(this);
        edt_name.addTextChangedListener(this);

    }

    private void initViews() {
        // The user name and id are read once per view creation and are not refreshed afterwards.
        UserName = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("UserName", "");
        userID = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("userID", "0");

        if (getArguments() != null) {
            // A missing extra yields null, which the later guards treat like an empty id.
            String grpName = getArguments().getString("Group_Name");
            groupId = getArguments().getString("groupId");
            txt_group_name.setText(grpName);
        }
        mPhoneUtil = PhoneNumberUtil.createInstance(getActivity());

        // The ISO code comes from the current mobile network and is empty when the device is not
        // registered on one, which sends control to the fallback branch.
        String networkCountryIso = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
        String code = "";
        String countryName = "";
        Utility.log(networkCountryIso);
        if (!TextUtils.isEmpty(networkCountryIso)) {

            // Linear search over every known country, comparing ISO codes without regard to case,
            // so "gb" from the network matches a stored "GB". If no entry matches, code and name
            // stay empty and the field shows just "+".
            for (Country country : CountryUtils.getAllCountries(getActivity())) {
                if (networkCountryIso.toLowerCase().equalsIgnoreCase(country.getIso().toLowerCase())) {
                    code = country.getPhoneCode();
                    countryName = country.getName();
                    break;
                }
            }
            // The Country keeps the network's spelling of the ISO code. getPhoneNumber upper-cases
            // it before handing it to libphonenumber as a region.
            mSelectedCountry = new Country(networkCountryIso, code, countryName);
            etCountryCode1.setText("+" + mSelectedCountry.getPhoneCode());
            Utility.log(code);
        } else {
            // With no network country, the United States values from string resources are used as
            // the default.
            mSelectedCountry = new Country(getString(R.string.country_united_states_code), getString(R.string.country_united_states_number), getString(R.string.country_united_states_name));
            etCountryCode1.setText("+" + mSelectedCountry.getPhoneCode());
            Utility.log("");
        }
        setPhoneNumberHint();
    }

    private void uiClickListner() {
        // Opens CountryCodeActivity through the fragment's startActivityForResult, so the chosen
        // country comes back to this fragment's onActivityResult under COUNTRYCODE_ACTION1. The
        // keyboard is hidden and any number error is cleared first.
        etCountryCode1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getActivity() == null)
                    return;

                Utility.hideKeyBoardFromView(getActivity());
                edt_number.setError(null);

                Intent intent = new Intent(getActivity(), CountryCodeActivity.class);
                intent.putExtra("TITLE", getResources().getString(R.string.app_name));
                startActivityForResult(intent, COUNTRYCODE_ACTION1);
            }
        });
        // Starts the contact-pick flow through check(), which first asks for the contacts
        // permission if needed.
        frameAddNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check();
            }
        });
        // Submits the typed name and number as a new member of this group.
        frameAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = edt_name.getText().toString();
                // Strips leading zeros but keeps a lone last one. For example, "0501234567"
                // becomes "501234567" and "000" becomes "0", because the lookahead stops the match
                // from reaching the end.
                String phoneNumber = edt_number.getText().toString().replaceFirst("^0+(?!$)", "");

                // Checks run in order: name, then empty number, then validity. Only the first
                // failure is marked, and that field takes focus.
                if (name.isEmpty()) {
                    edt_name.setError(getResources().getString(R.string.msg_enter_name));
                    requestFocus(edt_name);
                } else if (phoneNumber.trim().isEmpty()) {
                    edt_number.setError(getResources().getString(R.string.msg_enter_phn));
                    requestFocus(edt_number);
                } else if (!isValidPhone(edt_number)) {
                    edt_number.setError(getResources().getString(R.string.invalid_phone_number));
                    requestFocus(edt_number);
                } else {
                    // The country field text, for example "+44", is passed as-is and becomes the
                    // prefix of the sent number in addMember.
                    String countrycode = etCountryCode1.getText().toString();

                    if (Util.isOnline(getActivity())) {
                        addMember(name, phoneNumber, countrycode);
                    } else {
                        Toast.makeText(getActivity(), R.string.interneet_msg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        rl_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation appears only when both ids are usable; otherwise the tap does
                // nothing.
                if (groupId != null && !groupId.isEmpty() && !groupId.equals("null") && userID != null && !userID.isEmpty() && !userID.equals("null")) {

                    // Passing "group" makes the confirm button call deleteGroup with this group id
                    // and user id.
                    openAlert(groupId, userID, "group", getActivity().getResources().getString(R.string.are_you_sure_you_want_to_delete_group));
                }
            }
        });
    }

    /**
     * Called from addMember's network callback, wrapped in runOnUiThread because it edits views.
     */
    private void clearText() {
        edt_name.getText().clear();
        edt_number.getText().clear();
    }

    private void setPhoneNumberHint() {
        if (mSelectedCountry != null) {

            Phonenumber.PhoneNumber examplePhoneNo = mPhoneUtil.getExampleNumberForType(mSelectedCountry.getIso().toUpperCase(), PhoneNumberUtil.PhoneNumberType.MOBILE);
            if (examplePhoneNo != null) {
                int phoneNoSize = mPhoneUtil.format(examplePhoneNo, PhoneNumberUtil.PhoneNumberFormat.E164).length();
                int countryCodeSize = mSelectedCountry.getPhoneCode().length();
            }
        }
    }

    /**
     * When the permission is missing, this method only requests it (request code 1) and returns.
     * The picker opens on a later tap once permission has been granted.
     */
    public void check() {
        if (getActivity() != null) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, 1);
            } else {
                Log.e("DB", "PERMISSION GRANTED");
                getContact();
            }
        }

    }

    private void getContact() {
        // Setting the Phone content type makes the picker return a URI to a single phone-number
        // row. That row is what allows onActivityResult to read the NUMBER and DISPLAY_NAME
        // columns directly.
        Intent go = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        go.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(go, PICK_CONTACT);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
            case PICK_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    Cursor cur = null;
                    try {
                        // Any exception in this block, including one caused by a missing result
                        // intent, is caught and printed. The finally block still closes the
                        // cursor.
                        Uri contactData = data.getData();
                        if (contactData != null) {
                            cur = getActivity().getContentResolver().query(contactData, null, null, null, null);
                        }
                        if (cur != null) {
                            // Only the first row is read, which is the single phone row the picker
                            // returned.
                            cur.moveToFirst();
                            int numberColumn = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            int nameColumn = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                            String contactPhn = cur.getString(numberColumn);
                            String contactName = cur.getString(nameColumn);
                            contactPicked(contactPhn, contactName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cur != null) {
                            cur.close();
                        }
                    }
                }
                break;
            case COUNTRYCODE_ACTION1:
                // The country arrives as a Serializable extra under "COUNTRY". Results without it
                // are ignored.
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("COUNTRY")) {
                    mSelectedCountry = (Country) data.getSerializableExtra("COUNTRY");
                    setPhoneNumberHint();
                    etCountryCode1.setText("+" + mSelectedCountry.getPhoneCode());
                }
                break;
        }

    }

    /**
     * Splits a contact's number into dial code and national number. For example, "+44 7700 900123"
     * gives country code 44 and national number 7700900123, so the fields show "7700900123" and
     * "+44".
     */
    private void contactPicked(String phoneno, String name) {
        finalNumber = phoneno;
        try {
            // Parsing with no default region succeeds only for numbers written in international
            // form with a leading "+". Other numbers throw NumberParseException, which leaves
            // finalNumber as the raw contact text and countryCode at 0.
            Phonenumber.PhoneNumber phone = mPhoneUtil.parse(phoneno, "");
            countryCode = phone.getCountryCode();
            finalNumber = "" + phone.getNationalNumber();
        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }
        edt_number.setText(finalNumber);
        edt_name.setText(name);
        if (countryCode != 0) {
            etCountryCode1.setText("+" + countryCode);
            countryCode = 0;
        } else {
            // When no dial code was parsed, the currently selected country's code is shown
            // instead.
            etCountryCode1.setText("+" + mSelectedCountry.getPhoneCode());
            countryCode = 0;
        }
    }

    /**
     * Returns false when parsing fails and getPhoneNumber returns null; otherwise libphonenumber
     * decides whether the number is valid for its region.
     */
    public boolean isValidPhone(EditText etPhoneNumber) {
        Phonenumber.PhoneNumber phoneNumber = getPhoneNumber(etPhoneNumber);
        return phoneNumber != null && mPhoneUtil.isValidNumber(phoneNumber);
    }

    /**
     * Parses the trimmed field text with the selected country's upper-cased ISO code as the
     * default region. Without a selected country, the region is null and only numbers starting
     * with "+" parse. A failed parse is logged and reported as null.
     */
    public Phonenumber.PhoneNumber getPhoneNumber(EditText etPhoneNumber) {
        try {
            return mPhoneUtil.parse(etPhoneNumber.getText().toString().trim(), mSelectedCountry != null ? mSelectedCountry.getIso().toUpperCase() : null);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The soft-input mode is changed only when the view actually took focus and the fragment is
     * still attached.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            if (getActivity() != null)
                getActivity().getWindow().setSoftInputMode(512);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        edt_number.setError(null);
        edt_name.setError(null);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Builds a new adapter and layout manager on every call instead of updating an existing
     * adapter. An empty or null list hides only the invite-all row and leaves the RecyclerView's
     * visibility unchanged.
     */
    private void setGroupMemberAdapter(final List<Member> groupMemberList) {
        if (groupMemberList != null && groupMemberList.size() > 0) {
            ly_invite_all.setVisibility(View.VISIBLE);
            group_member_list.setVisibility(View.VISIBLE);
            mGroupMemberListAdapter = new GroupMemberListAdapter(getActivity(), groupMemberList);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());

            group_member_list.setLayoutManager(layoutManager);
            group_member_list.setItemAnimator(new DefaultItemAnimator());
            group_member_list.setAdapter(mGroupMemberListAdapter);
            // Row clicks are dispatched by the id of the tapped child view: ly_invite invites that
            // single member, and img_del asks to delete that member.
            mGroupMemberListAdapter.setListener(new GroupMemberListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, String memberId, String memberPhn, String groupName) {
                    switch (view.getId()) {
                        case R.id.ly_invite:
                            // The single invite goes out only for a usable member id while the
                            // fragment is attached and online; otherwise a connectivity toast is
                            // shown.
                            if (memberId != null && !memberId.isEmpty() && !memberId.equals("null") && getActivity() != null) {
                                if (Util.isOnline(getActivity())) {
                                    inviteGroupMember(memberId, memberPhn, groupName);
                                } else {
                                    Toast.makeText(getActivity(), R.string.interneet_msg, Toast.LENGTH_LONG).show();
                                }
                            }
                            break;
                        case R.id.img_del:
                            if (memberId != null && !memberId.isEmpty() && !memberId.equals("null")) {
                                // Member deletion needs only the member id, so an empty user id is
                                // passed and "member" routes the confirm button to deleteMember.
                                openAlert(memberId, "", "member", getActivity().getResources().getString(R.string.are_you_sure_you_want_to_delete_member));
                            }
                            break;
                    }
                }
            });
            if (ly_invite_all.getVisibility() == View.VISIBLE) {
                // Reads each Member's isCheck flag at click time from the list passed into this
                // call, so checks made after the list was shown are included.
                ly_invite_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StringBuilder memberId = new StringBuilder();
                        StringBuilder MemberPhn = new StringBuilder();
                        String groupName = "";
                        // Checked members are joined in list order, for example ids 4 and 9 become
                        // "4,9" and their phones become "p4;p9". groupName is overwritten on every
                        // iteration, so it ends as the group name of the last member in the list,
                        // whether checked or not.
                        for (Member m : groupMemberList) {
                            groupName = m.getGroupName();
                            if (m.isCheck()) {
                                if (memberId.length() > 0)
                                    memberId.append(",");
                                memberId.append(m.getId());

                                if (MemberPhn.length() > 0)
                                    MemberPhn.append(";");
                                MemberPhn.append(m.getPhone());
                            }
                        }
                        // With nothing checked, no request is sent and the user is told to select
                        // members first.
                        if (memberId.length() > 0) {

                            if (getActivity() != null) {
                                if (Util.isOnline(getActivity())) {
                                    inviteAllGroupMember(memberId.toString(), MemberPhn.toString(), groupName);
                                } else {
                                    Toast.makeText(getActivity(), R.string.interneet_msg, Toast.LENGTH_LONG).show();
                                }
                            }

                        } else {
                            Toast.makeText(getActivity(), R.string.msg_select_members_to_invite_first, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

        } else {
            // Hides the invite-all row when there are no members to show.
            ly_invite_all.setVisibility(View.GONE);
        }
    }

    private void openSMsViaIntent(String phoneNumber, String msgBody) {
        // The smsto URI carries the recipient text, which can hold several numbers joined with
        // ";". The sms_body extra pre-fills the message, and the user still has to send it from
        // the SMS app.
        Uri uri = Uri.parse("smsto:" + phoneNumber);
        Intent smsSIntent = new Intent(Intent.ACTION_SENDTO, uri);
        smsSIntent.putExtra("sms_body", msgBody);
        startActivity(smsSIntent);
    }

    /**
     * Shows a confirmation dialog whose OK button deletes either a group or a member, depending on
     * type. Connectivity is checked when OK is pressed, not when the dialog opens.
     */
    private void openAlert(final String Id, final String userID, final String type, String msg) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);

        TextView txt_msg = dialog.findViewById(R.id.txt_msg);
        TextView txt_ok = dialog.findViewById(R.id.txt_ok);
        TextView txt_cancel = dialog.findViewById(R.id.txt_cancel);
        txt_msg.setText(msg);

        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before any check, so OK always dismisses it, even when the
                // id is unusable or the device is offline.
                dialog.dismiss();
                if (Id != null && !Id.isEmpty() && !Id.equals("null") && getActivity() != null) {
                    if (Util.isOnline(getActivity())) {

                        if (type.equals("group")) {
                            deleteGroup(Id, userID);
                        } else if (type.equals("member")) {
                            deleteMember(Id);
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.interneet_msg, Toast.LENGTH_LONG).show();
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
     * invite the selected group members
     *
     * @param memberIds comma-separated member ids
     */
    private void inviteAllGroupMember(String memberIds, final String memberPhones, final String groupName) {
        // Posts the comma-joined member ids to the invite-all endpoint. Only after the server
        // answers Success "1" does it open the SMS app with all the phones and the invitation
        // text.
        if (getActivity() == null)
            return;

        dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        MultipartBody.Builder multipartBody = new MultipartBody.Builder();
        multipartBody.setType(MultipartBody.FORM);

        // The form field is spelled "Memberid" here, while inviteGroupMember sends "memberId".
        multipartBody.addFormDataPart("Memberid", memberIds);
        // A new client is built for each request, with long timeouts: 600 seconds to connect and
        // write, and 15 minutes to read.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(Config.INVITEAll_GROUP_MEMBER)
                .post(multipartBody.build())
                .build();
        final Call call = client.newCall(request);

        // OkHttp runs these callbacks on a background thread, which is why the toasts below go
        // through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("failure Response", "" + e.getMessage());
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // When the fragment is detached or the device has gone offline, the body is closed
                // unread and the spinner is dismissed.
                if (getActivity() != null && Util.isOnline(getActivity())) {
                    // string() reads and consumes the whole body, so it is read only once here.
                    final String jsonData = response.body().string();
                    try {
                        JSONObject json = new JSONObject(jsonData);
                        // "Success" is compared as a string. Any value other than "1" only
                        // dismisses the spinner and shows nothing to the user.
                        String success = json.getString("Success");
                        if (success.equals("1")) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            // The store link is the prefix from TrusteesContact followed by this
                            // app's package name.
                            final String link = TrusteesContact.MARKET_URL_PREFIX_2 + getActivity().getPackageName();
                            String userName = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("UserName", "");

                            String msgBody = "";
                            // getDisplayLanguage returns the language name in the default locale's
                            // own language, so the English text is chosen only when the device
                            // locale is English. Every other locale gets the Hebrew text.
                            if (Locale.getDefault().getDisplayLanguage().equals("English"))
                                msgBody = userName + " Invites you to join the \"saving group\" type " + groupName + "\n" +
                                        "\n" +
                                        "Where everyone is for one and the same for everyone in a time of need (burglary, security incident, etc.)\n" +
                                        "\n" +
                                        "To do this you must click on the link below to download SOS Lifesaver and confirm your consent to join the group\n" +
                                        "\n" +
                                        "In addition, the app can also save lives through 3 life trustees, whom you appoint and invite to be your life trustees in case of danger to life.\n" +
                                        "\n" +
                                        "To download the app:\n" +
                                        "\n" +
                                        "(The group option is currently only available on Android)\n" +
                                        "\n" +
                                        "Android: " + link + "\n" +
                                        "\n" +
                                        "On the iPhone, at this point, only the option to save a life through 3 life trustees is available\n" +
                                        "\n" +
                                        "Iphone: https://itunes.apple.com/gb/app/sos-life-service/id1420403225";
                            else
                                msgBody = userName + " מזמין אותך להצטרף לסוג של \"כיתת כוננות\" " + groupName + "\n" +
                                        "\n" +
                                        "  שבה כולם למען אחד ואחדלמען כולם בשעת צרה (פריצה, אירוע בטחוני וכו.)\n" +
                                        "\n" +
                                        "לשם כך עליך ללחוץ על הקישור למטה להוריד את SOS Lifesaver ולאשר את הסכמתך להצטרף לקבוצה.\n" +
                                        "\n" +
                                        "בנוסף האפליקציה יכולה גם  להציל חיים באמצעות 3 נאמני חיים, אותם אתה ממנה ומזמין להיות נאמני חיים שלך למקרים של סכנת חיים.\n" +
                                        "\n" +
                                        "להורדת האפליקציה:\n" +
                                        "\n" +
                                        "(אפשרות הקבוצה זמינה בשלב זה רק באנדרואיד)\n" +
                                        "\n" +
                                        "Android: " + link + "\n" +
                                        "\n" +
                                        "באייפון זמינה, בשלב זה, רק אפשרות הצלת חיים באמצעות 3 נאמני חיים" + "\n" +
                                        "\n" +
                                        "Iphone: https://itunes.apple.com/gb/app/sos-life-service/id1420403225";
                            // The SMS app opens only when the joined phone text is present and is
                            // not the literal "null".
                            if (memberPhones != null && !memberPhones.isEmpty() && !memberPhones.equals("null")) {
                                openSMsViaIntent(memberPhones, msgBody);
                            }
                            // The confirmation toast is posted to the UI thread because this
                            // callback runs in the background.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), R.string.msg_invitation_has_been_sent, Toast.LENGTH_SHORT).show();
                                }
                            });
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
     * Posts MemberId with action "delete" to the same endpoint that addMember uses with action
     * "add". On Success 1 it refreshes the member list.
     */
    public void deleteMember(final String Id) {
        loading = new ProgressDialog(getActivity());
        // The spinner cannot be cancelled by the user; it stays until the callback dismisses it.
        loading.setCancelable(false);
        loading.show();

        String url = Config.ADD_GROUP_MEMBER;

        MultipartBody.Builder multipartBody = new MultipartBody.Builder();
        multipartBody.setType(MultipartBody.FORM);
        multipartBody.addFormDataPart("MemberId", Id);
        multipartBody.addFormDataPart("action", "delete");

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(multipartBody.build())
                .build();
        final Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String responseString = e.getMessage();
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseString = response.body().string();
                try {
                    JSONObject json = new JSONObject(responseString);
                    // Here "Success" is read with getInt, which accepts either a JSON number or a
                    // numeric string.
                    int success = json.getInt("Success");
                    if (success == 1) {
                        Log.e("Success", "1");
                        // The refresh is only queued here. The loading spinner is dismissed right
                        // after, without waiting for the new list to arrive.
                        getGroupMemberList(userID, groupId);
                    } else {
                        Log.e("Success", "0");
                    }
                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
                    }
                } catch (JSONException e) {
                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * invite group member
     *
     * @param memberId id of the member to invite
     */
    private void inviteGroupMember(String memberId, final String memberPhn, final String groupName) {
        // Posts one member id to the single-invite endpoint. On Success "1" it opens the SMS app
        // for that member's phone with the invitation text, following the same flow as
        // inviteAllGroupMember.
        if (getActivity() == null)
            return;

        dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        MultipartBody.Builder multipartBody = new MultipartBody.Builder();
        multipartBody.setType(MultipartBody.FORM);

        multipartBody.addFormDataPart("memberId", memberId);
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(Config.INVITE_GROUP_MEMBER)
                .post(multipartBody.build())
                .build();
        final Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String responseString = e.getMessage();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // When the fragment is detached or the device is offline, the response is closed
                // unread and the spinner is dismissed.
                if (getActivity() != null && Util.isOnline(getActivity())) {
                    final String jsonData = response.body().string();
                    try {
                        JSONObject json = new JSONObject(jsonData);
                        // As in the invite-all flow, any "Success" value other than "1" silently
                        // dismisses the spinner.
                        String success = json.getString("Success");
                        if (success.equals("1")) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            final String link = TrusteesContact.MARKET_URL_PREFIX_2 + getActivity().getPackageName();
                            String userName = SharedPreferenceUtils.getInstance(getActivity()).getStringValue("UserName", "");

                            String msgBody = "";
                            // The invitation language follows the device locale: English text for
                            // an English locale, the Hebrew text otherwise.
                            if (Locale.getDefault().getDisplayLanguage().equals("English"))
                                msgBody = userName + " Invites you to join the \"saving group\" type " + groupName + "\n" +
                                        "\n" +
                                        "Where everyone is for one and the same for everyone in a time of need (burglary, security incident, etc.)\n" +
                                        "\n" +
                                        "To do this you must click on the link below to download SOS Lifesaver and confirm your consent to join the group\n" +
                                        "\n" +
                                        "In addition, the app can also save lives through 3 life trustees, whom you appoint and invite to be your life trustees in case of danger to life.\n" +
                                        "\n" +
                                        "To download the app:\n" +
                                        "\n" +
                                        "(The group option is currently only available on Android)\n" +
                                        "\n" +
                                        "Android: " + link + "\n" +
                                        "\n" +
                                        "On the iPhone, at this point, only the option to save a life through 3 life trustees is available\n" +
                                        "\n" +
                                        "Iphone: https://itunes.apple.com/gb/app/sos-life-service/id1420403225";
                            else
                                msgBody = userName + " מזמין אותך להצטרף לסוג של \"כיתת כוננות\" " + groupName + "\n" +
                                        "\n" +
                                        "  שבה כולם למען אחד ואחדלמען כולם בשעת צרה (פריצה, אירוע בטחוני וכו.)\n" +
                                        "\n" +
                                        "לשם כך עליך ללחוץ על הקישור למטה להוריד את SOS Lifesaver ולאשר את הסכמתך להצטרף לקבוצה.\n" +
                                        "\n" +
                                        "בנוסף האפליקציה יכולה גם  להציל חיים באמצעות 3 נאמני חיים, אותם אתה ממנה ומזמין להיות נאמני חיים שלך למקרים של סכנת חיים.\n" +
                                        "\n" +
                                        "להורדת האפליקציה:\n" +
                                        "\n" +
                                        "(אפשרות הקבוצה זמינה בשלב זה רק באנדרואיד)\n" +
                                        "\n" +
                                        "Android: " + link + "\n" +
                                        "\n" +
                                        "באייפון זמינה, בשלב זה, רק אפשרות הצלת חיים באמצעות 3 נאמני חיים" + "\n" +
                                        "\n" +
                                        "Iphone: https://itunes.apple.com/gb/app/sos-life-service/id1420403225";
                            // A missing phone, or the literal "null", skips the SMS step but still
                            // shows the sent toast.
                            if (memberPhn != null && !memberPhn.isEmpty() && !memberPhn.equals("null")) {
                                openSMsViaIntent(memberPhn, msgBody);
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), R.string.msg_invitation_has_been_sent, Toast.LENGTH_SHORT).show();
                                }
                            });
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

    private void addMember(String name, String phoneNumber, String countryCode) {
        // Returns early when detached, because the dialog and the version lookup both need the
        // host activity.
        if (getActivity() == null)
            return;
        dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // The country-code field text becomes the prefix of the number after it passes through
        // Util.removeCountrycodeAndZero.
        phoneNumber = countryCode + Util.removeCountrycodeAndZero(getActivity(), phoneNumber);

        MultipartBody.Builder multipartBody = new MultipartBody.Builder();
        multipartBody.setType(MultipartBody.FORM);

        multipartBody.addFormDataPart("member_name", name);
        // All spaces are removed before sending; for example, a joined text of "+44 7700 900123"
        // is sent as "+447700900123".
        multipartBody.addFormDataPart("phone", phoneNumber.replaceAll(" ", ""));
        multipartBody.addFormDataPart("status", "0");
        multipartBody.addFormDataPart("alert_status", "1");
        multipartBody.addFormDataPart("sound_status", "1");
        multipartBody.addFormDataPart("versionCode", ApplicationUtils.getVersionCode(getActivity()) + "");
        multipartBody.addFormDataPart("os_type", "android");
        // groupID is omitted from the form when the group id is unusable.
        if (groupId != null && !groupId.isEmpty() && !groupId.equals("null")) {
            multipartBody.addFormDataPart("groupID", groupId);
        }
        multipartBody.addFormDataPart("action", "add");

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(Config.ADD_GROUP_MEMBER)
                .post(multipartBody.build())
                .build();
        final Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String responseString = e.getMessage();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (getActivity() != null && Util.isOnline(getActivity())) {
                    final String jsonData = response.body().string();
                    // The fields are cleared as soon as a response arrives while attached,
                    // whatever the server answered.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clearText();
                        }
                    });
                    try {
                        JSONObject json = new JSONObject(jsonData);
                        String success = json.getString("Success");
                        // "1" triggers a list refresh, and that refresh's callback dismisses the
                        // shared spinner. "2" means the member already exists and is reported in a
                        // toast. Any other value just dismisses the spinner.
                        if (success.equals("1")) {
                            if (groupId != null && !groupId.isEmpty() && !groupId.equals("null") && userID != null && !userID.isEmpty() && !userID.equals("null")) {
                                getGroupMemberList(userID, groupId);
                            }
                        } else if (success.equals("2")) {
                            // The toast and the dismissal are posted to the UI thread because this
                            // callback runs in the background.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), R.string.msg_member_already_exists, Toast.LENGTH_LONG).show();
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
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
     * Fetches this group's members through Retrofit with the "group_member" type. On Success "1"
     * with a non-empty list, it shows the list and saves it to the cache that the offline and
     * failure paths read. Any other success value hides both the list and the invite-all row.
     */
    private void getGroupMemberList(String userId, final String groupId) {
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        retrofit2.Call<MemberListResponse> groupMemberlistCall = apiService.getMemberList(userId, groupId, "group_member");
        groupMemberlistCall.enqueue(new retrofit2.Callback<MemberListResponse>() {
            @Override
            public void onResponse(retrofit2.Call<MemberListResponse> call, retrofit2.Response<MemberListResponse> response) {
                if (response.body() != null) {
                    // Dismisses the shared spinner, which may still be open from addMember waiting
                    // for this refresh.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The success value is turned into text before comparing, so the check does
                    // not depend on how the model types it.
                    String success = response.body().getSuccess().toString();

                    if (success.equals("1")) {
                        groupMemberList = response.body().getMemberlist();

                        // An empty list from a successful call neither changes the screen nor
                        // overwrites the cache.
                        if (getActivity() != null && groupMemberList != null && groupMemberList.size() > 0) {
                            setGroupMemberAdapter(groupMemberList);
                            //SAVING DATA
                            SharedPreferenceUtils shared = new SharedPreferenceUtils(getActivity());
                            shared.saveGroupMember(groupMemberList, groupId, "group_member");
                        }
                    } else  {
                        group_member_list.setVisibility(View.GONE);
                        ly_invite_all.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<MemberListResponse> call, Throwable t) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                Log.e("onFailure", "getGroupMemberList");

                // load the cached member list
                if (getActivity() != null) {

                    SharedPreferenceUtils shared = new SharedPreferenceUtils(getActivity());
                    groupMemberList = shared.getGroupMemberList(groupId, "group_member");

                    if (groupMemberList != null && groupMemberList.size() > 0) {
                        setGroupMemberAdapter(groupMemberList);
                    }
                }
            }
        });
    }

    /**
     * Posts the user id, action "delete" and the group id to the group endpoint. On Success "1" it
     * returns to HomeActivity and finishes the current activity.
     */
    private void deleteGroup(String Id, String UserID) {

        if (getActivity() == null)
            return;

        dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        MultipartBody.Builder multipartBody = new MultipartBody.Builder();
        multipartBody.setType(MultipartBody.FORM);
        multipartBody.addFormDataPart("userID", UserID);
        multipartBody.addFormDataPart("action", "delete");
        multipartBody.addFormDataPart("groupID", Id);

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .writeTimeout(600, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(Config.ADD_UPDATE_GROUP)
                .post(multipartBody.build())
                .build();
        final Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String responseString = e.getMessage();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Nothing happens when the fragment is already detached, and in that case the
                // spinner is not dismissed here.
                if (getActivity() != null) {
                    if (Util.isOnline(getActivity())) {
                        final String jsonData = response.body().string();
                        try {
                            JSONObject json = new JSONObject(jsonData);
                            String success = json.getString("Success");

                            if (success.equals("1")) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // The "Tab" extra with value 3 is handed to HomeActivity.
                                // FLAG_ACTIVITY_CLEAR_TOP brings back an existing HomeActivity
                                // instead of stacking a new one, and finish() then closes the
                                // activity that hosted this fragment.
                                Intent intent = new Intent(getActivity(), HomeActivity.class);
                                intent.putExtra("Tab", 3);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                if (getActivity() != null) {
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
                        // When the device is offline at response time, the body is left unread,
                        // the spinner is dismissed and the connectivity message is shown.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(getActivity(), R.string.interneet_msg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

}
