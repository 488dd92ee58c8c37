/*
 * Lists technical service categories as rows with an icon and a name, and picks the icon source by
 * network state on each bind. Online, Picasso loads the image from the server, and
 * Common.downloadImagesToSdCard is asked to keep a copy named by the category id. Offline, that
 * copy is decoded from external storage, and the generic icon is used when it is missing. A click
 * on the icon area reaches the listener with the holder's last bound index, and addItem appends a
 * category and redraws the list.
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

import ixrotix.sos.Model.ServiceCategory;
import ixrotix.sos.R;
import ixrotix.sos.common.Common;
import ixrotix.sos.util.Util;

public class TechnicalServiceAdapter extends RecyclerView.Adapter<TechnicalServiceAdapter.MyViewHolder> {

    Context context;
    private OnItemClickListener listener;
    private ArrayList<ServiceCategory> serviceCategoryArrayList;

    public TechnicalServiceAdapter(Context context, ArrayList<ServiceCategory> ServiceCategoryArrayList) {
        this.serviceCategoryArrayList = ServiceCategoryArrayList;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.technical_recycler_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.position = position;
        ServiceCategory serviceCategory = serviceCategoryArrayList.get(position);

        // The network is checked on every bind, so the image source can change between scrolls if
        // connectivity changes.
        if (Util.isOnline(context))
        {
            Log.e("online" , "online");
            // A category without an image carries the literal text "null", and both branches then
            // show general_icon.
            if (serviceCategory.getServiceImg().equals("null"))
                holder.mTypeIcon.setImageResource(R.drawable.general_icon);
            else {
                // The relative image path from the category is appended to a fixed server base.
                String url = "http://app-backend.example/" + serviceCategory.getServiceImg();
                Picasso.with(context).load(url).into(holder.mTypeIcon);

                // The copy is stored only when the id is present, non-empty and not "null", since
                // the offline branch reads the file by that id.
                if (url != null && !url.isEmpty() && !url.equals("null") && serviceCategory.getId() != null && !serviceCategory.getId().isEmpty() && !serviceCategory.getId().equals("null")) {
                    Common.downloadImagesToSdCard(url, serviceCategory.getId());
                }
            }
        }
        else
        {
            Log.e("online" , "offline");
            if (serviceCategory.getServiceImg().equals("null"))
                holder.mTypeIcon.setImageResource(R.drawable.general_icon);
            else {
                // The offline path is the external storage root plus /SOS/images/ plus the id,
                // with no extension; for example, id 7 gives <root>/SOS/images/7.
                String img_path = Environment.getExternalStorageDirectory() + "/SOS/images/" + serviceCategory.getId();
                File imgAttachfile = new File(img_path);
                // With no saved copy, the row gets the generic icon.
                if (imgAttachfile.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imgAttachfile.getAbsolutePath());
                    holder.mTypeIcon.setImageBitmap(bitmap);
                } else {
                    holder.mTypeIcon.setImageResource(R.drawable.general_icon);
                }
            }
        }
        // The title is filled after either icon branch, online or offline.
        holder.mTypeTitle.setText(serviceCategory.getServiceName());
    }

    @Override
    public int getItemCount() {
        return serviceCategoryArrayList.size();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Adds to the caller's list in place. notifyDataSetChanged makes every visible row rebind, not
     * only the new one.
     */
    public void addItem(ServiceCategory serviceCategory)
    {
        serviceCategoryArrayList.add(serviceCategory);
        notifyDataSetChanged();
    }

    /**
     * position is set during binding, so a click reports the index from the holder's most recent
     * bind.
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
            // Only the medical_icon layout is clickable; the rest of the row does not respond.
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
     * Receives the clicked view and the bound row index. It may be left unset, because onClick
     * checks it for null.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
