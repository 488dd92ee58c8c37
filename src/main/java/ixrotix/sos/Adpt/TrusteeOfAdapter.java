/*
 * Binds each TrusteeOfList entry to a trustee_of_item row that shows the trustee's name and phone,
 * a sound toggle and a call-back frame. getView reuses rows through a ViewHolder kept in the view
 * tag, reloads the user id and name from SharedPreferenceUtils on each bind, and wires three
 * handlers: a toggle tap goes to the OnItemClickListener, a check change writes the item's check
 * flag, and a frame tap opens CallMeBackActivity and sends a call-back request. A separate
 * SparseBooleanArray holds selected positions, and each change to it calls notifyDataSetChanged.
 */
package ixrotix.sos.Adpt;

import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.List;

import ixrotix.sos.Activity.CallMeBackActivity;
import ixrotix.sos.Fragment.MedicalEmergency;
import ixrotix.sos.Model.TrusteeOfList;
import ixrotix.sos.R;
import ixrotix.sos.SharedPreferenceUtils;
import ixrotix.sos.common.Common;
import ixrotix.sos.common.SOSFirebaseEvent;
import ixrotix.sos.util.Util;

public class TrusteeOfAdapter extends ArrayAdapter<TrusteeOfList> {

    /**
     * Built once from the constructor's context and used only when a row has no recycled view to
     * reuse.
     */
    LayoutInflater inflater;
    /**
     * Must be set through setListener before any sound toggle is tapped, because the toggle's
     * click handler calls it directly.
     */
    private OnItemClickListener listener;
    /**
     * This is the same list reference given to the superclass, so getView, remove and the
     * adapter's count all read one list.
     */
    private List<TrusteeOfList> trusteeOfLists;
    // Associate selected items IDs
    private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();
    Context context;
    /**
     * These are refreshed on every getView, and the frame click handler reads the fields when it
     * runs, so they hold the values from the most recent bind.
     */
    String userID,userName;

    public TrusteeOfAdapter(Context context, int rowResources, List<TrusteeOfList> objects) {
        super(context, rowResources, objects);
        this.trusteeOfLists = objects;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;
        final ViewHolder holder;
        // A row is inflated only when no recycled view is offered, and its holder is stored with
        // setTag so later binds skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.trustee_of_item, null);

            // This is recorded only when the row is inflated; the handlers below use the final
            // position parameter of the current bind instead.
            holder.position=position;
            holder.txt_trustee_name = (TextView) rowView.findViewById(R.id.txt_trustee_name);
            holder.txt_trustee_phone = (TextView) rowView.findViewById(R.id.txt_trustee_phone);
            holder.toggleSound = (ToggleButton) rowView.findViewById(R.id.toggleSound);
            holder.frame_loyal_call1 = (FrameLayout) rowView.findViewById(R.id.frame_loyal_call1);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        final TrusteeOfList trusteeOfList = trusteeOfLists.get(position);

        // Without a stored value, the id falls back to "0" and the name to an empty string.
        userID = SharedPreferenceUtils.getInstance(context).getStringValue("userID", "0");
        userName = SharedPreferenceUtils.getInstance(context).getStringValue("UserName", "");

        holder.txt_trustee_name.setText(trusteeOfList.getTrusteeOfName());
        holder.txt_trustee_phone.setText(trusteeOfList.getTrusteeOfPhoneNo());

        // A recycled row's old listener is dropped first, so setting the state changes no other item.
        holder.toggleSound.setOnCheckedChangeListener(null);
        // Only the exact value "y" checks the toggle; any other status leaves it unchecked.
        if (trusteeOfList.getSoundStatus().equals("y")) {
            holder.toggleSound.setChecked(true);
        } else {
            holder.toggleSound.setChecked(false);
        }

        // A tap reports the row to the outer listener with that item's trustee id, for example
        // onItemClick(view, 2, id of item 2) for the third row.
        holder.toggleSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, position, trusteeOfLists.get(position).getTrusteeOfId());
            }
        });
        // Because this is attached after setChecked, the state restored above does not write the
        // item's check flag; only later user changes do.
        holder.toggleSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    trusteeOfLists.get(position).setCheck(true);
                } else {
                    trusteeOfLists.get(position).setCheck(false);
                }
            }
        });


        // The order is: play the button sound, log the event with the names and ids, open
        // CallMeBackActivity with phone, name and soundIcon false, then send the request.
        holder.frame_loyal_call1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.ButtonSound(context);
                SOSFirebaseEvent.callMeBackButtonClick(trusteeOfList.getTrusteeOfName(),trusteeOfList.getTrusteeOfPhoneNo(),userID,userName,"1");
                Intent intent = new Intent(getContext(), CallMeBackActivity.class);
                intent.putExtra("PhoneNo", trusteeOfList.getTrusteeOfPhoneNo());
                intent.putExtra("CallerName", trusteeOfList.getTrusteeOfName());
                intent.putExtra("soundIcon", false);
                context.startActivity(intent);

                if (context != null) {
                    // The call-back request is sent only when Util.isOnline reports a connection;
                    // otherwise a long toast appears, and the activity has already been started
                    // either way.
                    if (Util.isOnline(context)) {
                        MedicalEmergency.callMeBackRequest2(trusteeOfList.getTrusteeOfId(),userID);
                    } else {
                        Toast.makeText(context, R.string.interneet_msg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        return rowView;
    }

    private class ViewHolder {
        public FrameLayout frame_loyal_call1;
        int position;
        public TextView txt_trustee_name;
        public TextView txt_trustee_phone;
        public ToggleButton toggleSound;
    }

    @Override
    public void remove(TrusteeOfList object) {
        // The item is removed from the shared list by equality, and the view is refreshed at once.
        trusteeOfLists.remove(object);
        notifyDataSetChanged();
    }

    public List<TrusteeOfList> getTrusteeOfLists() {
        return trusteeOfLists;
    }

    /***
     * Methods required for do selections, remove selections, etc.
     */
    //Toggle selection methods
    public void toggleSelection(int position) {
        // A position that is not in the array reads as false, so toggleSelection(3) selects 3 the
        // first time and removes it the second time.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    //Remove selected selections
    public void removeSelection() {
        // The array is replaced rather than cleared, so an array obtained earlier from
        // getSelectedIds keeps its old entries.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    //Put or delete selected position into SparseBooleanArray
    public void selectView(int position, boolean value) {
        // Unselected positions are deleted rather than stored as false, so the array holds only
        // true entries and its size equals the number selected.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);

        notifyDataSetChanged();
    }

    //Return all selected ids
    public SparseBooleanArray getSelectedIds() {
        // This returns the live array, and later selections change what the caller holds.
        return mSelectedItemsIds;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, String id);
    }
}
