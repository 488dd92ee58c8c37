/*
 * Lists pending requests, each with a title and accept and deny buttons. A bind only fills the
 * title. The button handlers are set once per holder and send the holder's adapter position, with
 * "accepted" or "denied", to the listener from setOnClickListner, which must be set before any
 * button is pressed. The listener type is the nested OnClickListner, which shadows the
 * package-level interface of the same name.
 */
package ixrotix.sos.Adpt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import ixrotix.sos.Model.PendingRequest;
import ixrotix.sos.R;

public class PendingRequestAdapter extends RecyclerView.Adapter<PendingRequestAdapter.ViewHolder> {

    ArrayList<PendingRequest> dataModel;
    Context mContext;
    OnClickListner onClickListner;

    public PendingRequestAdapter(ArrayList<PendingRequest> pendingRequests, Context mContext) {
        this.mContext = mContext;
        this.dataModel = pendingRequests;
    }

    public void setOnClickListner(OnClickListner onClickListner) {
        this.onClickListner = onClickListner;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        PendingRequest pendingRequest = dataModel.get(position);

        // Only trustee requests show a name; other request types show the plain title.
        if (pendingRequest.getRequestType().equals("trustee")){
            // The trustee's name is read directly from the requsted_trustee_Name field.
            holder.tv_title.setText(pendingRequest.requsted_trustee_Name);
        } else {
            holder.tv_title.setText(R.string.pending_request);
        }
    }

    @Override
    public int getItemCount() {
        return dataModel.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
            TextView tv_title;
            Button btn_accept, btn_denied;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            btn_accept = (Button) itemView.findViewById(R.id.btn_accept);
            btn_denied = (Button) itemView.findViewById(R.id.btn_denied);

            // getAdapterPosition is read at click time, so the index stays right after items
            // shift. It returns NO_POSITION (-1) while the holder is being removed.
            btn_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListner.onClickEvent(v,getAdapterPosition(),"accepted");
                }
            });
            btn_denied.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListner.onClickEvent(v,getAdapterPosition(),"denied");
                }
            });
        }
    }

    /**
     * Receives the pressed button, its adapter position and the chosen status text.
     */
    public interface OnClickListner {
        void onClickEvent(View v, int position, String status);
    }
}
