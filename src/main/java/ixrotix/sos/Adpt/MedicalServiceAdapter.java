/*
 * Lists medical services as rows with an icon and a name, and picks the icon's source by network
 * state. Online, Picasso loads the image from the server, and Common.downloadImagesToSdCard is
 * asked to keep a copy under the service id. Offline, that stored copy is decoded from external
 * storage, and the generic icon is used if none exists. A click on a row's icon area reaches the
 * listener with the index last bound to that holder, and addItem appends a service and redraws the
 * list.
 */
package ixrotix.sos.Adpt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import ixrotix.sos.Model.MedicalService;
import ixrotix.sos.R;
import ixrotix.sos.common.Common;
import ixrotix.sos.util.Util;

public class MedicalServiceAdapter extends RecyclerView.Adapter<MedicalServiceAdapter.MyViewHolder> {

    private Context context;
    private OnItemClickListener listener;
    private ArrayList<MedicalService> medicalServiceArrayList;

    public MedicalServiceAdapter(Context context , ArrayList<MedicalService> medicalServiceArrayList) {
        this.medicalServiceArrayList = medicalServiceArrayList;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.medical_recycler_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.position = position;
        MedicalService medicalService = medicalServiceArrayList.get(position);

        // Connectivity is checked on every bind, so a row can change image source if the network
        // drops or returns while scrolling.
        if (Util.isOnline(context))
        {
            Log.e("online" , "online");
            // A service with no image carries the literal text "null". Both branches give such
            // rows general_icon.
            if (medicalService.getServiceImg().equals("null"))
                holder.mTypeIcon.setImageResource(R.drawable.general_icon);
            else {
                // The service's relative image path is appended to a fixed server base to form the
                // download address.
                String url = "http://app-backend.example/" + medicalService.getServiceImg();
                Picasso.with(context).load(url).into(holder.mTypeIcon);

                // The copy is saved only when the id is present, non-empty and not "null", because
                // the offline branch looks the file up by that same id.
                if (url != null && !url.isEmpty() && !url.equals("null") && medicalService.getId() != null && !medicalService.getId().isEmpty() && !medicalService.getId().equals("null")) {
                    Common.downloadImagesToSdCard(url, medicalService.getId());
                }
            }
        }
        else
        {
            Log.e("online" , "offline");
            if (medicalService.getServiceImg().equals("null"))
                holder.mTypeIcon.setImageResource(R.drawable.general_icon);
            else {
                // The offline path is the external storage root plus /SOS/images/ plus the id,
                // with no extension; for example, id 12 gives <root>/SOS/images/12.
                String img_path = Environment.getExternalStorageDirectory() + "/SOS/images/" + medicalService.getId();
                File imgAttachfile = new File(img_path);
                // If no stored copy exists, the row gets the generic icon.
                if (imgAttachfile.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imgAttachfile.getAbsolutePath());
                    holder.mTypeIcon.setImageBitmap(bitmap);
                } else {
                    holder.mTypeIcon.setImageResource(R.drawable.general_icon);
                }
            }
        }
        // The title is set after either icon branch, so it is filled whatever the network state.
        holder.mTypeTitle.setText(medicalService.getServiceName());
    }

    @Override
    public int getItemCount() {
        return medicalServiceArrayList.size();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Appends to the caller's list in place. notifyDataSetChanged rebinds every visible row, not
     * just the new one.
     */
    public void addItem(MedicalService medicalService) {
        medicalServiceArrayList.add(medicalService);
        notifyDataSetChanged();
    }

    /**
     * position is written in onBindViewHolder, so a click reports the index from the holder's most
     * recent bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int position;
        public TextView mTypeTitle;
        public ImageView mTypeIcon;
        RelativeLayout medical_icon;

        public MyViewHolder(final View itemView) {
            super(itemView);
            mTypeTitle = (TextView) itemView.findViewById(R.id.typetitle);
            mTypeIcon = (ImageView) itemView.findViewById(R.id.typeicon);
            medical_icon = (RelativeLayout) itemView.findViewById(R.id.medical_icon);
            // Only the medical_icon layout takes clicks, not the whole row view.
            medical_icon.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, position);
            }
        }
    }

    /**
     * Receives the clicked view and the bound row index. Setting it is optional, since onClick
     * checks it for null.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
