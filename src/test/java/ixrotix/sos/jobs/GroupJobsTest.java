/*
 * Robolectric tests drive the groups tab of the home screen, the group details screen and the
 * group SOS screen against the backend that Host.start brings up, checking both what the screens
 * show and what the server holds afterwards. Each test first seeds accounts, groups and accepted
 * members with direct backend posts through group and accept. It then stores the logged-in user in
 * shared preferences with login, and only after that builds the activity under test. The helpers
 * find views by their place in the layout tree and lay screens and lists out at fixed sizes so
 * that their rows exist. They also read started intents from the application shadow until a
 * matching one appears, and Host.waitFor takes a condition wherever a result arrives
 * asynchronously.
 */
package ixrotix.sos.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.Backend;
import ixrotix.sos.Activity.GroupAlertActivity;
import ixrotix.sos.Activity.GroupDetailActivity;
import ixrotix.sos.Activity.HomeActivity;
import ixrotix.sos.Activity.NotificationGroupAlertActivity;
import ixrotix.sos.Adpt.GroupMemberOperationListAdapter;
import ixrotix.sos.Fragment.GroupsFragment;
import ixrotix.sos.Fragment.TabGroupAddFragment;
import ixrotix.sos.Fragment.TabGroupOperationFragment;
import ixrotix.sos.Host;
import ixrotix.sos.Model.Member;
import ixrotix.sos.R;
import ixrotix.sos.SharedPreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The groups tab, the group details screen and the group SOS. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    
    /**
     * Set again before each test; the tests and the non-static helpers use it for strings, system
     * services and its shadow.
     */
    private Application app;

    @Before
    public void setUp() {
        app = Host.start();
        // Makes the telephony network country readable as US, the country that the phone numbers
        // and the +1 country code expected in these tests are written for.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("us");
    }

    // The groups tab
    @Test
    public void groupsTab_listsSavesRenamesOpensAndSendsTheGroupSos() throws Exception {
        // Gal's number is kept so that accept can add her to Dor's group by that number.
        String phone = Host.phone();
        String owner = Host.register("Gal", phone);
        String other = Host.register("Dor", Host.phone());
        // The group is owned by Dor, so Gal sees it as a member and not as its owner.
        String street = group(other, "Street");
        accept(street, other, "Gal", phone);
        // Logging in only after seeding makes the screens read Gal's id when they are built.
        login(owner, "Gal");

        ViewGroup rows = groupRows(openGroupsTab());
        // The rows come from the server, so the test waits until the one row for Street is in
        // place.
        Host.waitFor(() -> rows.getChildCount() == 1);
        assertEquals("Street", name(rows, 0).getText().toString());
        // The name field is disabled here because Gal doesn't own Street; the owned group checked
        // later is enabled.
        assertFalse(name(rows, 0).isEnabled());
        assertEquals(app.getString(R.string.group_details), label(rows, 0).getText().toString());
        button(rows, 0).performClick();
        Intent details = waitForActivity(GroupDetailActivity.class);
        assertEquals(street, details.getStringExtra("groupId"));
        // The default is true, so this also fails if the isOwner extra is missing.
        assertFalse(details.getBooleanExtra("isOwner", true));

        ((View) rows.getParent().getParent()).findViewById(R.id.frame_create_rescue_group).performClick();
        // The create button appends a second row whose button reads Save.
        assertEquals(app.getString(R.string.btn_save), label(rows, 1).getText().toString());
        button(rows, 1).performClick();
        // Saving with an empty name only raises a toast.
        assertEquals(app.getString(R.string.enter_group_name), ShadowToast.getTextOfLatestToast());
        name(rows, 1).setText("Family");
        button(rows, 1).performClick();
        // Once the server has created the group, the row's button turns into Invite.
        Host.waitFor(() -> app.getString(R.string.btn_invite).equals(label(rows, 1).getText().toString()));
        name(rows, 1).setText("Family home");
        // Editing the name of a saved group switches the button to Update straight away, before
        // any request.
        assertEquals(app.getString(R.string.btn_update), label(rows, 1).getText().toString());
        button(rows, 1).performClick();
        Host.waitFor(() -> app.getString(R.string.btn_invite).equals(label(rows, 1).getText().toString()));

        // The tab opened again shows the group as the server now holds it.
        ViewGroup again = groupRows(openGroupsTab());
        // A new home screen loads both groups from the server, Street first and the new group
        // second.
        Host.waitFor(() -> again.getChildCount() == 2);
        assertEquals("Family home", name(again, 1).getText().toString());
        assertTrue(name(again, 1).isEnabled());
        button(again, 1).performClick();
        details = waitForActivity(GroupDetailActivity.class);
        // The default is false, so the owner flag must really be set; the id is read from here
        // because the group was made through the screen.
        assertTrue(details.getBooleanExtra("isOwner", false));
        String family = details.getStringExtra("groupId");

        // The fake location must be set before the SOS tap, since the message carries its
        // coordinates.
        Host.setLocation(32.1, 34.8);
        ((ViewGroup) again.getChildAt(1)).getChildAt(2).performClick();
        // The row's third child is the SOS button.
        Intent alert = waitForActivity(GroupAlertActivity.class);
        // The alert screen uses the key GroupId, while the details screen uses groupId.
        assertEquals(family, alert.getStringExtra("GroupId"));
        // The coordinates 32.1 and 34.8 end up as q=32.1,34.8 in the maps link after the group
        // name line.
        assertEquals("SOS! I Need Emergency Help\nGroup Name : Family home\n"
                + "My Location is : http://maps.google.com/maps?q=32.1,34.8&iwloc=A", alert.getStringExtra("SmsMsg"));
    }

    // Group details: the members tab
    @Test
    public void groupDetails_ownerAddsPicksInvitesAndDeletesMembers_andTheGroup() throws Exception {
        String owner = Host.register("Gal", Host.phone());
        String noaPhone = Host.phone();
        // Noa is registered so that an invite can reach her account as a push.
        String noa = Host.register("Noa", noaPhone);
        String family = group(owner, "Family");
        login(owner, "Gal");
        // Passing -1 leaves the Tab extra out.
        GroupDetailActivity activity = openDetails(family, "Family", true, -1);
        View tab = page(activity, TabGroupAddFragment.class);
        RecyclerView list = tab.findViewById(R.id.group_member_list);

        ((EditText) tab.findViewById(R.id.edt_name)).setText("Noa");
        ((EditText) tab.findViewById(R.id.edt_number)).setText(noaPhone.substring(2));
        // The number is typed without the first two characters of the registered one, yet the
        // later invite expects the full registered number as the SMS address.
        tab.findViewById(R.id.frameAddContact).performClick();
        // The adapter is only set once the members are loaded, so it is checked for null before
        // its count.
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        // A contact from the phone's contacts fills in the name, the number and its country code.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers the Contacts provider under the contacts authority, so the query the screen
        // makes after the pick is answered by it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        tab.findViewById(R.id.frameAddNumber).performClick();
        // Taken from the activity's shadow because the picker is started for a result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The provider ignores the URI and returns Ron's row for any query.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        assertEquals("Ron", ((EditText) tab.findViewById(R.id.edt_name)).getText().toString());
        assertEquals("2015550177", ((EditText) tab.findViewById(R.id.edt_number)).getText().toString());
        // The stored "+1 201-555-0177" is split into the country code +1 and the digits
        // 2015550177, without spaces or dashes.
        assertEquals("+1", ((EditText) tab.findViewById(R.id.etCountryCode1)).getText().toString());
        tab.findViewById(R.id.frameAddContact).performClick();
        // Ron becomes the second member of the list.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 2);

        // Invite one: the server tells Noa's account, and the SMS composer opens for her.
        row(list, 0).findViewById(R.id.ly_invite).performClick();
        Intent sms = waitForActivity(Intent.ACTION_SENDTO);
        assertEquals("smsto:" + noaPhone, sms.getDataString());
        // The body names the inviter with the UserName written by login.
        assertTrue(sms.getStringExtra("sms_body").contains("Gal Invites you to join the \"saving group\" type Family"));
        Host.waitFor(() -> app.getString(R.string.msg_invitation_has_been_sent).equals(ShadowToast.getTextOfLatestToast()));
        // The invite also reaches Noa's account; the newest push carries the invite tag.
        assertEquals("invite_request_received", last(Backend.pushes(noa)).get("tag"));

        // Invite the checked members: one composer for both.
        ((CheckBox) row(list, 0).findViewById(R.id.checkbox)).setChecked(true);
        ((CheckBox) row(list, 1).findViewById(R.id.checkbox)).setChecked(true);
        tab.findViewById(R.id.ly_invite_all).performClick();
        // Both addresses go into one composer, joined by a semicolon: Noa's number, then +1 and
        // 2015550177 as +12015550177.
        assertEquals("smsto:" + noaPhone + ";+12015550177", waitForActivity(Intent.ACTION_SENDTO).getDataString());

        // Deletes Ron, the second row, after the confirmation.
        row(list, 1).findViewById(R.id.img_del).performClick();
        confirm(R.string.are_you_sure_you_want_to_delete_member);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 1);

        tab.findViewById(R.id.rl_delete).performClick();
        confirm(R.string.are_you_sure_you_want_to_delete_group);
        // Tab 3 is the groups tab, the same tab that openGroupsTab asks for.
        Intent home = waitForActivity(HomeActivity.class);
        assertEquals(3, home.getIntExtra("Tab", -1));
        assertTrue(activity.isFinishing());
        // The server answers Success 0 for the group list once the user's only group is deleted.
        assertEquals(0, Host.post("get/group_list", "sos_userID", owner).getInt("Success"));
    }

    // Group details: the operations tab, as the owner
    @Test
    public void groupDetails_ownerSetsMemberSoundAndAlert_groupSiren_andGeneralAlert() throws Exception {
        String owner = Host.register("Gal", Host.phone());
        String family = group(owner, "Family");
        // Noa is added with sound and alert on, so both of her toggles start checked.
        accept(family, owner, "Noa", Host.phone());
        login(owner, "Gal");
        // Tab 1 opens the operations page.
        GroupDetailActivity activity = openDetails(family, "Family", true, 1);
        View tab = page(activity, TabGroupOperationFragment.class);
        RecyclerView list = tab.findViewById(R.id.member_operation_list);
        Host.waitFor(() -> list.getAdapter() != null);
        // The exit button is hidden for the owner.
        assertEquals(View.GONE, tab.findViewById(R.id.rl_exitGroup).getVisibility());

        ToggleButton sound = row(list, 0).findViewById(R.id.togglePlaysound);
        ToggleButton alert = row(list, 0).findViewById(R.id.toggleAlert);
        assertTrue(sound.isChecked() && alert.isChecked());
        sound.performClick();
        // Both clicks turn Noa's settings off; the server check further down waits for them as
        // "0".
        alert.performClick();

        // A group setting that can't reach the backend is reported.
        Backend.fail("updateGroupDetail", "0");
        EditText lost = tab.findViewById(R.id.edt_general_msg);
        lost.setText("Lost");
        lost.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.waitFor(() -> app.getString(R.string.interneet_msg).equals(ShadowToast.getTextOfLatestToast()));
        Backend.fail("updateGroupDetail", "");

        ToggleButton siren = tab.findViewById(R.id.toggleSoundGroup);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_sound).getVisibility());
        // The click alone leaves the siren off; it only turns on once the dialog is confirmed.
        siren.performClick();
        assertFalse(siren.isChecked());
        confirm(R.string.msg_play_siren);
        assertTrue(siren.isChecked());

        EditText general = tab.findViewById(R.id.edt_general_msg);
        general.setText("Meet at the gate");
        // The Done action on the keyboard submits the general message.
        general.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // Waits until the server holds every change: the siren as 1, the new message and Noa's
        // sound and alert as "0".
        Host.waitFor(() -> {
            JSONObject d = details(owner, family);
            JSONObject m = d.optJSONArray("memberlist").optJSONObject(0);
            return d.optInt("group_sound_status") == 1 && "Meet at the gate".equals(d.optString("group_general_alert"))
                    && "0".equals(m.optString("sound_status")) && "0".equals(m.optString("alert_status"));
        });
        // The screen opened again shows what was set.
        View reopened = page(openDetails(family, "Family", true, 1), TabGroupOperationFragment.class);
        // A fresh screen has to read the saved state back from the server.
        RecyclerView list2 = reopened.findViewById(R.id.member_operation_list);
        Host.waitFor(() -> list2.getAdapter() != null);
        assertTrue(((ToggleButton) reopened.findViewById(R.id.toggleSoundGroup)).isChecked());
        assertEquals("Meet at the gate", ((EditText) reopened.findViewById(R.id.edt_general_msg)).getText().toString());
        assertFalse(((ToggleButton) row(list2, 0).findViewById(R.id.togglePlaysound)).isChecked());
    }

    // Group details, as a member
    @Test
    public void groupDetails_memberSeesOnlyOperations_andExitsTheGroup() throws Exception {
        String owner = Host.register("Dor", Host.phone());
        String phone = Host.phone();
        String me = Host.register("Gal", phone);
        String street = group(owner, "Street");
        // Gal is added to Dor's group, so she opens it as a member.
        accept(street, owner, "Gal", phone);
        login(me, "Gal");
        // As the groups tab opens it for a group the user does not own.
        GroupDetailActivity activity = openDetails(street, "Street", false, 1);
        // A member's pager has one page only, the operations page.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager2)).getAdapter().getCount());
        View tab = page(activity, TabGroupOperationFragment.class);
        // The exit button is shown to members.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_exitGroup).getVisibility());

        tab.findViewById(R.id.rl_exitGroup).performClick();
        confirm(R.string.alert_exit_from_group);
        Intent home = waitForActivity(HomeActivity.class);
        assertEquals(3, home.getIntExtra("Tab", -1));
        assertTrue(activity.isFinishing());
        // After exiting, Gal's group list answers Success 0.
        assertEquals(0, Host.post("get/group_list", "sos_userID", me).getInt("Success"));
    }

    // The group SOS
    @Test
    public void groupAlert_reachesTheMembers_asAGroupAlertPush() throws Exception {
        String owner = Host.register("Gal", Host.phone());
        String family = group(owner, "Family");
        String noaPhone = Host.phone();
        String noa = Host.register("Noa", noaPhone);
        accept(family, owner, "Noa", noaPhone);
        login(owner, "Gal");
        Host.setLocation(32.1, 34.8);
        String sms = "SOS! I Need Emergency Help\nGroup Name : Family\nMy Location is : http://maps.google.com/maps?q=32.1,34.8&iwloc=A";
        // Built with the same three extras that the groups tab passes; setup takes the screen
        // through to resumed.
        ActivityController<GroupAlertActivity> sos = Robolectric.buildActivity(GroupAlertActivity.class,
                new Intent(app, GroupAlertActivity.class)
                .putExtra("GroupId", family).putExtra("GroupName", "Family").putExtra("SmsMsg", sms)).setup();
        // Checks the list for emptiness first, because last fails on an empty list.
        Host.waitFor(() -> !Backend.pushes(noa).isEmpty()
                && "group_member_request_help".equals(last(Backend.pushes(noa)).get("tag")));
        // A rotation recreates the screen and sends no second SOS.
        int pushes = Backend.pushes(noa).size();
        sos.recreate();
        // The pause gives a second send time to arrive before the pushes are counted again.
        Thread.sleep(1000);
        Host.waitFor(() -> true);
        assertEquals(pushes, Backend.pushes(noa).size());

        // On Noa's phone: the push opens the group alert screen.
        Map<String, String> data = last(Backend.pushes(noa));
        // Push values are strings, so the latitude arrives as "32.1".
        assertEquals("32.1", data.get("latitude"));
        // Hands the push data to the app as if it had been received on Noa's phone.
        Host.deliver(data);
        Intent screen = waitForActivity(NotificationGroupAlertActivity.class);
        assertEquals("Family", screen.getStringExtra("GroupName"));
        assertEquals("Gal", screen.getStringExtra("name"));
        assertEquals(sms, screen.getStringExtra("AlertMessage"));
    }

    // The rules the group screens rest on: validation, refused cases and the offline branch.
    @Test
    public void groupRules_validationRefusalsAndOffline() throws Exception {
        String owner = Host.register("Gal", Host.phone());
        String family = group(owner, "Family");
        String noaPhone = Host.phone();
        // Noa is already a member, so adding her number again must be refused as a duplicate.
        accept(family, owner, "Noa", noaPhone);
        login(owner, "Gal");
        View tab = page(openDetails(family, "Family", true, -1), TabGroupAddFragment.class);
        RecyclerView list = tab.findViewById(R.id.group_member_list);
        Host.waitFor(() -> list.getAdapter() != null);
        EditText name = tab.findViewById(R.id.edt_name);
        EditText number = tab.findViewById(R.id.edt_number);

        tab.findViewById(R.id.frameAddContact).performClick();
        // Checks run in order: the name first, then an empty number, then a number that isn't
        // valid.
        assertEquals(app.getString(R.string.msg_enter_name), name.getError());
        name.setText("Noa");
        tab.findViewById(R.id.frameAddContact).performClick();
        assertEquals(app.getString(R.string.msg_enter_phn), number.getError());
        number.setText("12345");
        tab.findViewById(R.id.frameAddContact).performClick();
        assertEquals(app.getString(R.string.invalid_phone_number), number.getError());
        number.setText(noaPhone.substring(2));
        tab.findViewById(R.id.frameAddContact).performClick();
        Host.waitFor(() -> app.getString(R.string.msg_member_already_exists).equals(ShadowToast.getTextOfLatestToast()));
        // The refused duplicate leaves the list at one member.
        assertEquals(1, list.getAdapter().getItemCount());

        tab.findViewById(R.id.ly_invite_all).performClick();
        // Invite all with no row checked only raises a toast.
        assertEquals(app.getString(R.string.msg_select_members_to_invite_first), ShadowToast.getTextOfLatestToast());

        // Location off: the SOS asks for the location settings and goes on when the user is back.
        HomeActivity home = openGroupsTab();
        ViewGroup rows = groupRows(home);
        Host.waitFor(() -> rows.getChildCount() == 1);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off, the SOS tap asks for the location settings first.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ((ViewGroup) rows.getChildAt(0)).getChildAt(2).performClick();
        // The positive button of that dialog opens the system location settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent settings = waitForActivity(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The location is set while the user is in the settings screen.
        Host.setLocation(32.1, 34.8);
        // The settings screen returns RESULT_CANCELED; the home screen still goes on to the SOS
        // with the new fix.
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(waitForActivity(GroupAlertActivity.class).getStringExtra("SmsMsg").contains("q=32.1,34.8&"));

        // A group list the server fails to give closes its progress dialog.
        Backend.fail("get/group_list", "500");
        openGroupsTab();
        // At this point the latest dialog is the progress dialog shown while the list loads.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        Host.waitFor(() -> !loading.isShowing());
        Backend.fail("get/group_list", "");

        // Offline: the groups tab and the members show what was last loaded; saving is refused.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, the rows are read right away with no wait, so they must come
        // from the last load.
        ViewGroup offline = groupRows(openGroupsTab());
        assertEquals(1, offline.getChildCount());
        assertEquals("Family", name(offline, 0).getText().toString());
        ((View) offline.getParent().getParent()).findViewById(R.id.frame_create_rescue_group).performClick();
        name(offline, 1).setText("Work");
        button(offline, 1).performClick();
        // Saving a new group offline is refused with the no-internet toast.
        assertEquals(app.getString(R.string.interneet_msg), ShadowToast.getTextOfLatestToast());
        RecyclerView cached = page(openDetails(family, "Family", true, -1), TabGroupAddFragment.class)
                .findViewById(R.id.group_member_list);
        // The members page also shows the last loaded list: Noa only.
        assertEquals(1, cached.getAdapter().getItemCount());
    }

    @Test
    public void memberRows_reusedForAnotherMember_reportNoChange() {
        // Two members with opposite settings: member 1 has both off and member 2 has both on.
        List<Member> members = Arrays.asList(new Gson().fromJson("[{\"id\":\"1\",\"status\":\"accepted\","
                + "\"sound_status\":\"0\",\"alert_status\":\"0\"},{\"id\":\"2\",\"status\":\"accepted\","
                + "\"sound_status\":\"1\",\"alert_status\":\"1\"}]", Member[].class));
        GroupMemberOperationListAdapter adapter = new GroupMemberOperationListAdapter(app, members);
        List<String> reported = new ArrayList<>();
        // Any report, of either kind, is recorded.
        adapter.setListener((view, position, id, checked) -> reported.add("sound " + id));
        adapter.setListenerAlert((view, position, id, checked) -> reported.add("alert " + id));
        // One holder is created and then bound to both members, as a recycled row would be.
        GroupMemberOperationListAdapter.MyViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(row, 0);
        // Rebinding flips the toggles from off to on; that must not fire a listener or write
        // member 2's values into member 1.
        adapter.onBindViewHolder(row, 1);
        assertTrue(reported.isEmpty());
        assertEquals("0", members.get(0).getSoundStatus());
        assertEquals("0", members.get(0).getAlertStatus());
    }

    // ------------------------------------------------------------------ the screens

    private HomeActivity openGroupsTab() {
        // Tab 3 opens the home screen on its groups tab.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("Tab", 3)).setup().get();
        // Lays the screen out so that the fragment views and rows exist before they are looked up.
        layout(home);
        return home;
    }

    /**
     * Each child of the returned container is one group row: a name holder, a button and an SOS
     * button. Throws when the home screen holds no groups fragment.
     */
    private static ViewGroup groupRows(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof GroupsFragment) {
                return f.getView().findViewById(R.id.ly_main);
            }
        }
        throw new AssertionError("no groups tab");
    }

    /**
     * The owner flag and the names go in as extras the way the groups tab passes them; a tab of -1
     * leaves the Tab extra out.
     */
    private GroupDetailActivity openDetails(String groupId, String name, boolean owner, int tab) {
        Intent intent = new Intent(app, GroupDetailActivity.class).putExtra("Group_Name", name)
                .putExtra("groupId", groupId).putExtra("isOwner", owner);
        if (tab != -1) {
            intent.putExtra("Tab", tab);
        }
        GroupDetailActivity activity = Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
        layout(activity);
        return activity;
    }

    /**
     * Returns the view of the first attached fragment of the given type, and fails the test if
     * none is attached.
     */
    private static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static EditText name(ViewGroup rows, int i) {
        // The row's first child holds the name field as its own first child.
        return (EditText) ((ViewGroup) ((ViewGroup) rows.getChildAt(i)).getChildAt(0)).getChildAt(0);
    }

    private static View button(ViewGroup rows, int i) {
        return ((ViewGroup) rows.getChildAt(i)).getChildAt(1);
    }

    private static TextView label(ViewGroup rows, int i) {
        // The button's first child is the text that reads Save, Update, Invite or Group details.
        return (TextView) ((ViewGroup) button(rows, i)).getChildAt(0);
    }

    /**
     * Measures and lays out the list at 480 by 1600, because a row that isn't laid out has no view
     * holder and the lookup would give null.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // The condition holds at once; the call stays after every layout as it is elsewhere.
        Host.waitFor(() -> true);
    }

    /** Taps OK on the confirmation dialog showing the message. */
    private void confirm(int message) {
        // The latest dialog must be the confirmation whose message is checked before OK is tapped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(message), ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        dialog.findViewById(R.id.txt_ok).performClick();
    }

    /** The next screen started of this class, or with this action, skipping others. */
    private Intent waitForActivity(Object screen) {
        // A one-element array lets the lambda hand the match back, since it can only capture
        // effectively final locals.
        Intent[] found = new Intent[1];
        Host.waitFor(() -> {
            // Each call consumes the started intents it reads, so intents that don't match are
            // dropped and can't be found later.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                // && binds tighter than ||, so an action string matches by action and a Class
                // matches by its component class name.
                if (screen.equals(started.getAction()) || screen instanceof Class
                        && started.getComponent() != null && started.getComponent().getClassName().equals(((Class<?>) screen).getName())) {
                    found[0] = started;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * The screens read the logged-in user from these two preference keys.
     */
    private void login(String userID, String name) {
        SharedPreferenceUtils.getInstance(app).setValue("userID", userID);
        SharedPreferenceUtils.getInstance(app).setValue("UserName", name);
    }

    /** The phone's contacts: one number, picked from the phone-number list. */
    public static class Contacts extends Host.QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the number and display name columns are offered, whatever projection is asked
            // for.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
            cursor.addRow(new Object[]{"+1 201-555-0177", "Ron"});
            return cursor;
        }
    }

    private static String group(String owner, String name) throws Exception {
        // Creates the group directly on the server and returns its groupID.
        return Host.post("put/group_add", "name", name, "sos_userID", owner, "action", "add", "versionCode", "1",
                "os_type", "android").getString("groupID");
    }

    /** Adds a member who is invited and accepts; returns the member id. */
    private static String accept(String groupId, String owner, String name, String phone) throws Exception {
        // Adds the member by name and phone with status "0" and both sound and alert set to "1".
        Host.post("put/group_details_list", "member_name", name, "phone", phone, "status", "0", "alert_status", "1",
                "sound_status", "1", "groupID", groupId, "action", "add");
        JSONArray members = details(owner, groupId).getJSONArray("memberlist");
        // The new member is taken as the last entry of the member list.
        String id = members.getJSONObject(members.length() - 1).getString("id");
        Host.post("get/invite_member", "memberId", id);
        // The member accepts as the responder, answering the owner.
        Host.post("get/sos_invite_member_response", "response", "accepted", "response_by_id", id, "response_to_id", owner);
        return id;
    }

    private static JSONObject details(String userID, String groupId) {
        try {
            // Wraps the checked exception in an AssertionError so this can be called inside the
            // waitFor lambdas.
            return Host.post("get/group_details_list", "userID", userID, "groupID", groupId, "type", "group_member_detail");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static <T> T last(List<T> list) {
        // Throws on an empty list, which is why callers check for emptiness first.
        return list.get(list.size() - 1);
    }
}
