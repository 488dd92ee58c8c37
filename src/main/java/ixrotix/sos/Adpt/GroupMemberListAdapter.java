/*
 * Shows a group's members in a RecyclerView, each with a status color and a checkbox. The checkbox
 * writes straight into each Member's check flag, so the caller reads selections back from the list
 * it passed in. Taps on a row's invite area or delete icon go to the single OnItemClickListener
 * set by setListener, with the clicked view and the member's id, phone and group name.
 */
package ixrotix.sos.Adpt;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ixrotix.sos.Model.Member;
import ixrotix.sos.R;

public class GroupMemberListAdapter extends RecyclerView.Adapter<GroupMemberListAdapter.MyViewHolder> {
    /**
     * The caller's list, used directly; after changing it, the caller has to notify the adapter.
     */
    List<Member> data = null;
    Context context;
    private OnItemClickListener listener;
    ProgressDialog loading;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    public GroupMemberListAdapter(Context context, List<Member> members) {
        this.context = context;
        this.data = members;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_group_member, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.position = position;
        final Member member = data.get(position);

        holder.txt_member.setText(member.getMemberName());

        // status must be non-null. accepted shows aqua, denied shows red, and any other value,
        // including a different letter case, shows white.
        if (member.getStatus().equals("accepted")) {
            holder.txt_member.setTextColor(context.getResources().getColor(R.color.aqua));
        } else if (member.getStatus().equals("denied"))

        {
            holder.txt_member.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            holder.txt_member.setTextColor(context.getResources().getColor(R.color.white));
        }

        // Cleared before setChecked so that restoring a recycled holder's state doesn't fire the
        // previous member's listener and overwrite that member's flag.
        holder.checkbox.setOnCheckedChangeListener(null);
        //if true, your checkbox will be selected, else unselected
        holder.checkbox.setChecked((data.get(position).isCheck));

        // Captures this bind's position; it stays correct only as long as the list isn't changed
        // without a rebind.
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    data.get(position).setCheck(true);
                } else {
                    data.get(position).setCheck(false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Set on every bind so onClick uses the row currently shown.
         */
        int position;
        TextView txt_member, txt_invite;
        CheckBox checkbox;
        LinearLayout ly_invite;
        ImageView img_del;

        public MyViewHolder(View view) {
            super(view);
            txt_member = (TextView) view.findViewById(R.id.txt_member);
            txt_invite = (TextView) view.findViewById(R.id.txt_invite);
            checkbox = (CheckBox) view.findViewById(R.id.checkbox);
            ly_invite = (LinearLayout) view.findViewById(R.id.ly_invite);
            img_del = (ImageView) view.findViewById(R.id.img_del);

            ly_invite.setOnClickListener(this);
            img_del.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The listener tells invite from delete by the view passed in; both use the member
                // at the stored position.
                listener.onItemClick(v, position, data.get(position).getId(),data.get(position).getPhone(),data.get(position).getGroupName());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position,String id,String phone,String groupName);
    }
}
