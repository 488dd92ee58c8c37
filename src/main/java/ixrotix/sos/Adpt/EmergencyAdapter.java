/*
 * Shows the saved emergency entries as a list. Each row shows a name, a help type in English or in
 * the other language depending on the device display language, and an icon loaded from the server.
 * Tapping a row logs an analytics event, starts MySoundService with the ambulance sound and opens
 * NotificationAlertActivity with the entry's fields as extras. The delete icon opens a
 * confirmation dialog; confirming logs an event, removes the entry from the SharedPreference store
 * and then removes it from the list. A separate SparseBooleanArray tracks selected positions.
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

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ixrotix.sos.Activity.NotificationAlertActivity;
import ixrotix.sos.Model.Emergency;
import ixrotix.sos.Notification.MySoundService;
import ixrotix.sos.R;
import ixrotix.sos.SharedPreferenceUtils;
import ixrotix.sos.common.SOSFirebaseEvent;
import ixrotix.sos.storage.SharedPreference;

public class EmergencyAdapter extends ArrayAdapter<Emergency> {
    /**
     * This is the same list passed to the ArrayAdapter constructor, so index-based removals here
     * change what the adapter counts and shows.
     */
    private ArrayList<Emergency> emergencyList;
    /**
     * Only selected positions are stored, because selectView deletes a key instead of storing
     * false. As a result, size() equals the number of selected rows.
     */
    private SparseBooleanArray mSelectedItemsIds;
    Context context;

    LayoutInflater inflater;

    public EmergencyAdapter(Context context, int textViewResourceId, ArrayList<Emergency> list) {
        super(context, textViewResourceId, list);
        emergencyList = list;
        mSelectedItemsIds = new SparseBooleanArray();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void remove(Emergency emergency) {
        // The item is removed from the shared list directly and the list is then redrawn.
        emergencyList.remove(emergency);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        ImageView iv_icon;
       public ImageView iv_delete;
       public TextView txt_emergency;
       public TextView txt_name;
    }

    public List<Emergency> getEmergencyList() {
        return emergencyList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // A recycled row keeps its holder in the tag, so the views are looked up only once per row
        // view.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.emergency_of_item, null);

            holder.txt_name = (TextView) view.findViewById(R.id.txt_name);
            holder.txt_emergency = (TextView) view.findViewById(R.id.txt_emergency);
            holder.iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Emergency dto = emergencyList.get(position);
        holder.txt_name.setText(dto.name);
        // getDisplayLanguage names the language in the device's own locale. An English device
        // yields "English" and gets helptypeEn, while any other language, for example one yielding
        // "Deutsch", gets helptypeHe.
        if (Locale.getDefault().getDisplayLanguage().equals("English")) {
            holder.txt_emergency.setText(dto.helptypeEn);

        } else {
            holder.txt_emergency.setText(dto.helptypeHe);

        }


        String imgUrl="http://helpdesk.example/"+dto.helpImg;
        Picasso.with(context).load(imgUrl).into(holder.iv_icon);


        // Listeners are set again on every bind, so a recycled view always acts on the position it
        // currently shows.
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openAlert( position);

            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // If no user is stored, the user id defaults to "0" in the event.
                    String userId = SharedPreferenceUtils.getInstance(context).getStringValue("userID","0");
                    String msisdn = SharedPreferenceUtils.getInstance(context).getStringValue("UserName","");
                    SOSFirebaseEvent.emergencyHelpListSelection(emergencyList.get(position).name,
                            emergencyList.get(position).phone_no,
                            emergencyList.get(position).helpId,
                            emergencyList.get(position).helptypeEn,
                            position,
                            userId,
                            msisdn);

                    Intent serviceIntent = new Intent(context, MySoundService.class);
                    serviceIntent.putExtra("sound", true);
                    serviceIntent.putExtra("soundType", R.raw.ambulance);
                    // From Android O onward the sound service is started as a foreground service.
                    // The platform then requires that service to call startForeground shortly
                    // after it starts.
                    if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(context, serviceIntent);
                    }else{
                        context.startService(serviceIntent);
                    }

                // Some extra keys differ from the fields they carry: "fire" carries remark,
                // "police" carries allergies and "ambulance" carries medication. The receiving
                // activity must read these keys.
                Intent myint = new Intent(context, NotificationAlertActivity.class);
                myint.putExtra("helpId", emergencyList.get(position).helpId);
                myint.putExtra("latitude", emergencyList.get(position).latitude);
                myint.putExtra("longitude", emergencyList.get(position).longitude);
                myint.putExtra("phone_no", emergencyList.get(position).phone_no);
                myint.putExtra("fire", emergencyList.get(position).remark);
                myint.putExtra("helptypeHe", emergencyList.get(position).helptypeHe);
                myint.putExtra("helptypeEn", emergencyList.get(position).helptypeEn);
                myint.putExtra("helpImg", emergencyList.get(position).helpImg);
                myint.putExtra("name", emergencyList.get(position).name);
                myint.putExtra("police", emergencyList.get(position).allergies);
                myint.putExtra("ambulance", emergencyList.get(position).medication);
                myint.putExtra("SoundIcon",true);

                context.startActivity(myint);




            }
        });


        return view;
    }

    public void toggleSelection(int position) {
        // An absent key reads as false, so the first toggle on a row selects it and the second
        // deselects it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // A new array replaces the old one, so a reference obtained earlier from getSelectedIds
        // keeps its old contents.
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
        // This returns the live array, so later selectView calls change what the caller holds.
        return mSelectedItemsIds;
    }

    /**
     * position is fixed when the row is bound. On confirmation, the stored entry is removed first,
     * using both the entry and that index, and only then is the item removed from the list by
     * index and the list redrawn.
     */
    private void openAlert(final int position) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);
        TextView txt_msg = (TextView) dialog.findViewById(R.id.txt_msg);
        txt_msg.setText(context.getResources().getString(R.string.are_you_sure_you_want_to_delete));

        TextView txt_ok = (TextView) dialog.findViewById(R.id.txt_ok);
        TextView txt_cancel = (TextView) dialog.findViewById(R.id.txt_cancel);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String userId = SharedPreferenceUtils.getInstance(context).getStringValue("userID","0");
                String msisdn = SharedPreferenceUtils.getInstance(context).getStringValue("UserName","");
                SOSFirebaseEvent.emergencyHelpListItemDelete(emergencyList.get(position).name,
                        emergencyList.get(position).phone_no,
                        emergencyList.get(position).helpId,
                        emergencyList.get(position).helptypeEn,
                        position,
                        userId,
                        msisdn);

                new SharedPreference().removeFavorite(context, emergencyList.get(position), position);
                emergencyList.remove(position);
                notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public interface OnDeleteClickListner {
        void OnDeleteClickListner(Emergency emergency);
    }
}
