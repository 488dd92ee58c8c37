/*
 * Shows notifications with a title, a description, a type icon chosen by tag, and a delete button.
 * A "YoutubeLink" row also shows a thumbnail, loaded with Glide from the video id that
 * YouTubeHelper extracts from the description. A delete click hands the notification to the
 * callback given to the constructor. removeAt drops an entry and tells the view about the removal
 * and the shift of later rows.
 */
package ixrotix.sos.Adpt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ixrotix.sos.Model.OtherNotification;
import ixrotix.sos.R;
import ixrotix.sos.util.YouTubeHelper;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.VideoInfoHolder> {

    Context ctx;
    private NotificationAdapter.OnDeleteClickListner onDeleteClickListner;
    private YouTubeHelper youTubeHelper = new YouTubeHelper();
    List<OtherNotification> notifications;

    public NotificationAdapter(Context ctx, List<OtherNotification> notifications, OnDeleteClickListner onDeleteClickListner) {
        this.ctx = ctx;

        this.notifications = notifications;
        this.onDeleteClickListner = onDeleteClickListner;
    }


    /**
     * Returns the entry from the live list; position must lie between 0 and size minus 1.
     */
    public OtherNotification getItem(int position) {
        return notifications.get(position);
    }

    @NonNull
    @Override
    public VideoInfoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_view, parent, false);
        return new VideoInfoHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final VideoInfoHolder holder, final int position) {

        holder.title.setText(notifications.get(position).title);
        holder.msg.setText(notifications.get(position).desc);
        // Only video rows show the thumbnail; a recycled row hides the one it showed before.
        holder.iv_youtube.setVisibility(View.GONE);
        // Tags are compared ignoring case, so "link" and "LINK" both get ic_link. Any unmatched
        // tag gets message_primary.
        if (notifications.get(position).tag.equalsIgnoreCase("Link")) {
            holder.imgIcon.setBackground(ctx.getResources().getDrawable(R.drawable.ic_link));
        } else if (notifications.get(position).tag.equalsIgnoreCase("DownloadLink")) {
            holder.imgIcon.setBackground(ctx.getResources().getDrawable(R.drawable.ic_download));
        } else if (notifications.get(position).tag.equalsIgnoreCase("YoutubeLink")) {
            holder.imgIcon.setBackground(ctx.getResources().getDrawable(R.drawable.ic_video));

            holder.iv_youtube.setVisibility(View.VISIBLE);
            // A video row's description holds the video address itself.
            String youtubeLink = notifications.get(position).desc;

            // The lookbehind matches the text after "watch?v=", "/videos/" or "embed/" up to the
            // first #, & or ?; for example, ".../watch?v=abc123&t=5" matches "abc123".
            Pattern p1 = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*");
            Matcher m1 = p1.matcher(youtubeLink);

            // The match only decides whether to load. The id in the thumbnail address comes from
            // YouTubeHelper, not from m1, and with no match no image load starts for this row.
            if (m1.find()) {
                String thumbnailUrl;

                // The thumbnail address is built from the extracted id plus the high-quality
                // default image name.
                thumbnailUrl = "https://img.youtube.com/vi/" + youTubeHelper.extractVideoIdFromUrl(notifications.get(position).desc) + "/hqdefault.jpg";

                Glide.with(ctx)
                        .load(thumbnailUrl)
                        .into((holder.iv_youtube));
            }
        } else {
            holder.imgIcon.setBackground(ctx.getResources().getDrawable(R.drawable.message_primary));
        }

        // The handler keeps this bind's position. After removeAt, the range notification rebinds
        // later rows, so their kept index matches the list again.
        holder.imgdel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDeleteClickListner != null) {
                    onDeleteClickListner.OnDeleteClickListner(notifications.get(position));
                }

            }
        });
        // Web addresses in the title become clickable links; the description text is not linked.
        Linkify.addLinks(holder.title, Linkify.WEB_URLS);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public class VideoInfoHolder extends RecyclerView.ViewHolder {
        ImageView imgIcon, imgdel, iv_youtube;
        TextView title, msg;

        public VideoInfoHolder(@NonNull View itemView) {
            super(itemView);
            imgdel = (ImageView) itemView.findViewById(R.id.delete);
            iv_youtube = (ImageView) itemView.findViewById(R.id.iv_youtube);
            imgIcon = (ImageView) itemView.findViewById(R.id.item_icon);
            title = (TextView) itemView.findViewById(R.id.title);
            msg = (TextView) itemView.findViewById(R.id.description_text);
        }
    }

    /**
     * Removes the entry from the shared list first, then reports the removal. The range change
     * starting at position rebinds the following rows, which refreshes the index held by their
     * delete handlers.
     */
    public void removeAt(int position) {
        notifications.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, notifications.size());
    }

    /**
     * Called with the notification whose delete icon was clicked; a null listener is skipped in
     * onClick.
     */
    public interface OnDeleteClickListner {
        void OnDeleteClickListner(OtherNotification notification);
    }
}
