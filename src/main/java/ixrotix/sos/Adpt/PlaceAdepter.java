/*
 * Lists nearby places with name, location, distance, opening hours and an image, plus call, SMS,
 * direction, website and WhatsApp buttons. Each row loads the same image, built from the
 * selectedImg given to the constructor rather than from its place. All five buttons report to one
 * listener with the row index, passing the pressed view so the listener can tell which button it
 * was.
 */
package ixrotix.sos.Adpt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ixrotix.sos.Model.Place;
import ixrotix.sos.R;

public class PlaceAdepter extends RecyclerView.Adapter<PlaceAdepter.MyViewHolder> {

    private ArrayList<Place> nearbyPlacesList;
    private OnItemClickListener listener;
    private Context context;
    /**
     * A relative image path shared by every row.
     */
    String selectedImg;
    /**
     * Holds whichever place was bound last; every bind overwrites it, so it does not belong to any
     * one row.
     */
    Place place;
    double lat, lan;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;

    }


    /**
     * lat and lan arrive as Double and are unboxed into the double fields, so passing null throws
     * a NullPointerException.
     */
    public PlaceAdepter(ArrayList<Place> nearbyPlacesList, Context context, String Img, RecyclerView recyclerView,
                        Double lat, Double lan) {
        this.nearbyPlacesList = nearbyPlacesList;
        this.context = context;
        this.selectedImg = Img;
        this.lat = lat;
        this.lan = lan;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.places_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.position = position;
        place = nearbyPlacesList.get(position);
        holder.placeName.setText(place.getName());
        holder.placeAdd.setText(place.getLocation());
        holder.placeDistance.setText("." + place.getDistance());
        holder.placeOpenHr.setText(place.getOpening_hour());

        // The address depends only on selectedImg, so every row requests the same image.
        String url = "http://app-backend.example/" + selectedImg;

        if (url != null && !url.isEmpty() && !url.equals("null"))
            Picasso.with(context).load(url).into(holder.placeimage);
    }

    @Override
    public int getItemCount() {
        return nearbyPlacesList.size();
    }

    /**
     * position is written in onBindViewHolder, so a button click reports the index from the
     * holder's latest bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int position;
        public TextView placeName, placeAdd, placeDistance, placeOpenHr;
        public RelativeLayout contentView;
        public ImageView btnCall, btnSmS, btnDirection, btnWebsite, btnWhatsapp, placeimage;


        public MyViewHolder(final View itemView) {
            super(itemView);
            placeName = (TextView) itemView.findViewById(R.id.placeName);
            contentView = (RelativeLayout) itemView.findViewById(R.id.contentView);
            placeAdd = (TextView) itemView.findViewById(R.id.placeAdd);
            placeDistance = (TextView) itemView.findViewById(R.id.placeDistance);
            placeOpenHr = (TextView) itemView.findViewById(R.id.placeOpenhr);
            placeimage = (ImageView) itemView.findViewById(R.id.placeimage);


            btnCall = (ImageView) itemView.findViewById(R.id.btnCall);
            btnSmS = (ImageView) itemView.findViewById(R.id.btnSms);
            btnDirection = (ImageView) itemView.findViewById(R.id.btnDirection);
            btnWebsite = (ImageView) itemView.findViewById(R.id.btnWebsite);
            btnWhatsapp = (ImageView) itemView.findViewById(R.id.btnWhatsapp);

            // The five buttons share this holder as their click handler, and onClick receives
            // whichever one was pressed.
            btnCall.setOnClickListener(this);
            btnSmS.setOnClickListener(this);
            btnDirection.setOnClickListener(this);
            btnWebsite.setOnClickListener(this);
            btnWhatsapp.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks are ignored until setListener has been called.
            if (listener != null) {
                listener.onItemClick(view, position);
            }
        }

    }

    /**
     * Receives the pressed button view and the bound row index.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
