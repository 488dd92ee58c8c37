/*
 * Feeds a RecyclerView with additional-service entries. Each row shows the entry's title and an
 * icon that Picasso loads from a fixed server prefix followed by the entry's image path. Each
 * holder remembers the position it was last bound to and forwards taps on its icon container to
 * the listener set through setListener. If no listener is set, taps are ignored. The adapter keeps
 * the list reference it was given, so changes to that list show only after the owner notifies the
 * adapter.
 */
package ixrotix.sos.Adpt;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ixrotix.sos.Model.AdditionalServices;
import ixrotix.sos.R;

public class AdditinoalServiceAdapter extends RecyclerView.Adapter<AdditinoalServiceAdapter.MyViewHolder> {

    private ArrayList<AdditionalServices> additionalServicesArrayList;
    /**
     * This stays null until setListener is called, and MyViewHolder.onClick checks for that.
     */
    private OnItemClickListener listener;
    Context context;



    public AdditinoalServiceAdapter(Context context, ArrayList<AdditionalServices> additionalServicesArrayList){
        this.additionalServicesArrayList = additionalServicesArrayList;
        this.context = context;
    }

    // Notified when a service icon is clicked
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        //Create our row, inflate it from the xml we made
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.additinoalservices_recycler_row, parent, false);

        //Create a new ViewHolder, passing in the row
        return new MyViewHolder(row);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The holder keeps the position because one holder is reused for different rows. onClick
        // reports whichever index was bound to it most recently.
        holder.position = position;
        AdditionalServices additionalServices = additionalServicesArrayList.get(position);
        // The stored image value is a path relative to the server root. For example, "a.png"
        // becomes the fixed prefix followed by "a.png".
        String imgUrl="http://helpdesk.example/"+ additionalServices.getImage();
        Picasso.with(context).load(imgUrl).into(holder.mTypeIcon);
        holder.mTypeTitle.setText(additionalServices.getTitle());
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list. An item removed from it without a notify
        // call still leaves stale rows on screen.
        return additionalServicesArrayList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTypeTitle;
        public ImageView mTypeIcon;
        LinearLayout additional_service_icon;
        int position;

        public MyViewHolder(View itemView) {
            super(itemView);
            mTypeTitle= (TextView) itemView.findViewById(R.id.typetitle);
            mTypeIcon = (ImageView) itemView.findViewById(R.id.typeicon);
           additional_service_icon = (LinearLayout) itemView.findViewById(R.id.additional_service_icon);
            // Only the icon container is clickable, not the whole row, so taps on other parts of
            // the row reach no listener.
            additional_service_icon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null ) {
                listener.onItemClick(v, position);
            }
        }
    }


    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
