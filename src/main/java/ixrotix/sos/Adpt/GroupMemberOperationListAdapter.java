/*
 * Shows each group member as a row with name, phone, a status icon and two toggles, one for sound
 * and one for alerts. onBindViewHolder reads the member at the row's index and picks the icon from
 * its status text. It sets each toggle from whether its flag is "1", then attaches handlers. Each
 * handler writes the new state back into the member and passes it, with the member id, to the
 * listener from setListener or setListenerAlert. Both listeners must be set before a user flips a
 * toggle, because the handlers call them directly.
 */
package ixrotix.sos.Adpt;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;

import ixrotix.sos.Model.Member;
import ixrotix.sos.R;

public class GroupMemberOperationListAdapter extends RecyclerView.Adapter<GroupMemberOperationListAdapter.MyViewHolder> {

    /**
     * The list is kept by reference, so toggle changes write into the caller's own Member objects.
     */
    List<Member> data = null;
    Context context;
    private OnItemClickListener listener;
    private OnItemClickListenerAlert listenerAlert;

    public GroupMemberOperationListAdapter(Context context, List<Member> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_member_operation, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.position = position;
        final Member member = data.get(position);
        holder.txt_member_name.setText(member.getMemberName());
        holder.txt_member_phone.setText(member.getPhone());

        // Status matching is exact and case-sensitive: "accepted" gives green_btn, "denied" gives
        // red_btn, "pending" gives selected_btn, and any other text, such as "Accepted", gives
        // unselected_btn.
        if (member.getStatus().equals("accepted")) {
            holder.img_status.setImageDrawable(context.getResources().getDrawable(R.drawable.green_btn));
        } else if (member.getStatus().equals("denied")) {
            holder.img_status.setImageDrawable(context.getResources().getDrawable(R.drawable.red_btn));
        } else if (member.getStatus().equals("pending")) {
            holder.img_status.setImageDrawable(context.getResources().getDrawable(R.drawable.selected_btn));
        } else {
            holder.img_status.setImageDrawable(context.getResources().getDrawable(R.drawable.unselected_btn));
        }

        // Only the exact text "1" turns the toggle on; any other non-null value leaves it off.
        // A recycled row's old listener is dropped first, so setting the state reports nothing.
        holder.togglePlaysound.setOnCheckedChangeListener(null);
        if (member.getSoundStatus().equals("1")) {
            holder.togglePlaysound.setChecked(true);
        } else {
            holder.togglePlaysound.setChecked(false);
        }

        // The handler keeps the position and member from this bind. A change writes the boolean
        // into the member at that index through setPlaySound and then reports that member's id and
        // the new state.
        holder.togglePlaysound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    data.get(position).setPlaySound(true);
                    listener.onItemClick(buttonView, position, member.getId(), true);
                } else {
                    data.get(position).setPlaySound(false);
                    listener.onItemClick(buttonView, position, member.getId(), false);
                }
            }
        });

        // The listener is cleared before the saved alert state is restored, so restoring it does
        // not fire the alert callback.
        holder.toggleAlert.setOnCheckedChangeListener(null);
        if (member.getAlertStatus().equals("1")) {
            holder.toggleAlert.setChecked(true);
        } else {
            holder.toggleAlert.setChecked(false);
        }

        // Alert changes go to listenerAlert.onAlertItemClick, not the sound listener, so callers
        // can tell the two toggles apart by which callback fires.
        holder.toggleAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    data.get(position).setAlertStatus(true);
                    listenerAlert.onAlertItemClick(buttonView, position, member.getId(), true);
                } else {
                    data.get(position).setAlertStatus(false);
                    listenerAlert.onAlertItemClick(buttonView, position, member.getId(), false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives sound-toggle changes: the toggle view, the bound row index, the member id and the
     * new checked state.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, String memberId, Boolean isChecked);
    }

    public void setListenerAlert(OnItemClickListenerAlert listenerAlert) {
        this.listenerAlert = listenerAlert;
    }

    /**
     * Has the same arguments as OnItemClickListener but is called only for the alert toggle.
     */
    public interface OnItemClickListenerAlert {
        void onAlertItemClick(View view, int position, String memberId, Boolean isChecked);
    }

    /**
     * Finds the row's views once, when the holder is created, so each bind only has to set values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_member_name, txt_member_phone;
        ImageView img_status;
        public ToggleButton togglePlaysound, toggleAlert;

        int position;

        public MyViewHolder(View itemView) {
            super(itemView);
            txt_member_name = (TextView) itemView.findViewById(R.id.txt_member_name);
            txt_member_phone = (TextView) itemView.findViewById(R.id.txt_member_phone);
            img_status = (ImageView) itemView.findViewById(R.id.img_status);
            togglePlaysound = (ToggleButton) itemView.findViewById(R.id.togglePlaysound);
            toggleAlert = (ToggleButton) itemView.findViewById(R.id.toggleAlert);
        }
    }
}
