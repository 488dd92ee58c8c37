/*
 * Lists stored group emergency alerts, one row per GroupEmergency in the list given to the
 * constructor. getView binds the names and wires two taps. The delete icon opens a confirmation
 * dialog that removes the entry from persisted storage and then from the list. The row itself may
 * start the alert sound service before opening NotificationGroupAlertActivity with the alert's
 * details. A separate position-keyed selection set is kept for callers through toggleSelection,
 * selectView, removeSelection and getSelectedIds.
 */
package ixrotix.sos.Adpt;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ixrotix.sos.Activity.NotificationGroupAlertActivity;
import ixrotix.sos.Model.GroupEmergency;
import ixrotix.sos.Notification.MySoundService;
import ixrotix.sos.R;
import ixrotix.sos.SharedPreferenceUtils;
import ixrotix.sos.storage.SharedPreference;

public class GroupEmergencyAdapter extends ArrayAdapter<GroupEmergency> {

    /**
     * The same list reference handed to the superclass; both remove paths change it directly and
     * then call notifyDataSetChanged.
     */
    private ArrayList<GroupEmergency> groupEmergencyList;

    /**
     * Holds only selected positions, as true; deselected positions are deleted rather than stored
     * as false.
     */
    private SparseBooleanArray mSelectedItemsIds;
    Context context;
    LayoutInflater inflater;


    public GroupEmergencyAdapter(Context context, int resId, ArrayList<GroupEmergency> objects) {
        super(context, resId, objects);
        this.groupEmergencyList = objects;
        mSelectedItemsIds = new SparseBooleanArray();

        this.context = context;
        inflater = LayoutInflater.from(context);


    }

    /**
     * Removes the first element equal to object; an absent object leaves the list unchanged, but
     * the view is still refreshed.
     */
    @Override
    public void remove(GroupEmergency object) {
        groupEmergencyList.remove(object);
        notifyDataSetChanged();
    }

    public List<GroupEmergency> getGroupEmergencyList() {
        return groupEmergencyList;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View vi = convertView;

        // Holder reuse: a recycled view keeps its holder in the tag, so the findViewById lookups
        // run once per inflated view.
        if (convertView == null) {
            holder = new ViewHolder();


            vi = inflater.inflate(R.layout.group_emergency_of_item, null);
            holder.txt_user_name = (TextView) vi.findViewById(R.id.txt_user_name);
            holder.txt_group_name = (TextView) vi.findViewById(R.id.txt_group_name);
            holder.iv_delete = (ImageView) vi.findViewById(R.id.iv_delete);

            vi.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GroupEmergency item = groupEmergencyList.get(position);
        holder.txt_user_name.setText(item.userName);
        holder.txt_group_name.setText(item.groupName);

        // Listeners are reattached on every bind so they capture this call's position, not the one
        // the recycled view showed last.
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openAlert(position);

            }
        });


        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferenceUtils.getInstance(context).getStringValue("userID", "0");
                SharedPreferenceUtils.getInstance(context).getStringValue("UserName", "");
                // soundStatus decides both whether the sound service starts and which SoundIcon
                // value the activity receives.
                if (groupEmergencyList.get(position).soundStatus) {
                    Intent i = new Intent(context, MySoundService.class);
                    i.putExtra("sound", true);
                    i.putExtra("soundType", R.raw.group_alert_sound);

                    // From Android O, starting a service from the background requires
                    // startForegroundService, and the service must then call startForeground
                    // promptly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(context, i);
                    } else {
                        context.startService(i);
                    }
                }
                Intent intent = new Intent(context, NotificationGroupAlertActivity.class);
                intent.putExtra("GroupId", groupEmergencyList.get(position).groupId);
                intent.putExtra("GroupName", groupEmergencyList.get(position).groupName);
                intent.putExtra("name", groupEmergencyList.get(position).userName);
                intent.putExtra("phone_no", groupEmergencyList.get(position).phoneNo);
                intent.putExtra("latitude", groupEmergencyList.get(position).latitude);
                intent.putExtra("longitude", groupEmergencyList.get(position).longitude);
                // Extras use the same keys as the single-alert screen: remark under fire,
                // allergies under police and medication under ambulance.
                intent.putExtra("fire", groupEmergencyList.get(position).remark);
                intent.putExtra("AlertMessage", groupEmergencyList.get(position).AlertMessage);
                intent.putExtra("police", groupEmergencyList.get(position).allergies);
                intent.putExtra("ambulance", groupEmergencyList.get(position).medication);
                intent.putExtra("SoundIcon", groupEmergencyList.get(position).soundStatus);
                intent.putExtra("generalAlertMsg", groupEmergencyList.get(position).group_general_alert);
                context.startActivity(intent);
            }
        });
        return vi;
    }


    public void toggleSelection(int position) {

        // SparseBooleanArray.get returns false for a missing key, so an unselected position
        // toggles to selected and a selected one is deleted.
        selectView(position, !mSelectedItemsIds.get(position));

    }

    public void removeSelection() {

        // Replacing the array clears every selection at once; a reference returned earlier by
        // getSelectedIds keeps the old entries.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();

    }

    public void selectView(int position, boolean value) {

        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);

        notifyDataSetChanged();

    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public interface OnDeleteClickListner {
        void OnDeleteClickListner(GroupEmergency groupEmergency);
    }

    private class ViewHolder {

        public TextView txt_user_name, txt_group_name;
        public ImageView iv_delete;

    }

    private void openAlert(final int position) {

        final Dialog dialog = new Dialog(context);
        // requestWindowFeature must come before setContentView, so the title bar is dropped first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);
        TextView text = (TextView) dialog.findViewById(R.id.txt_msg);
        text.setText(context.getResources().getString(R.string.are_you_sure_you_want_to_delete));
        TextView txt_ok = (TextView) dialog.findViewById(R.id.txt_ok);
        TextView txt_cancel = (TextView) dialog.findViewById(R.id.txt_cancel);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferenceUtils.getInstance(context).getStringValue("userID", "0");
                SharedPreferenceUtils.getInstance(context).getStringValue("UserName", "");


                SharedPreference sharedPreference = new SharedPreference();
                // Storage is updated first because it reads the item at position; after
                // groupEmergencyList.remove(position) that index would hold the next item, or be
                // out of range for the last one.
                sharedPreference.removeGroupEmergency(context, groupEmergencyList.get(position), position);
                groupEmergencyList.remove(position);
                notifyDataSetChanged();
                dialog.dismiss();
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
}
