/*
 * Shows a video library as a RecyclerView list with one header row followed by one row per entry.
 * The constructor takes the library's entries, or an empty list when there are none, and sorts
 * them once. After that, getItemViewType marks position 0 as the header and every later position
 * as an entry, so onBindViewHolder reads entry position - 1. ViewHolderHeader shows the library
 * description. ViewHolder fills in title, relative date, progress and thumbnail, and on click
 * opens VideoActivity or WebDetailActivity. Because the context passed in is used to launch those
 * screens, it must be an Activity.
 */
package com.tordevio.app.videos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordevio.app.Application;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.picasso.CenterOverlayTransformation;
import com.tordevio.app.web.WebDetailActivity;
import com.tordevio.sdk.messaging.dao.Video;
import com.tordevio.sdk.messaging.dao.VideoLibrary;
import com.tordevio.sdk.util.SimpleAlert;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String LOG_TAG = VideoRecyclerAdapter.class.getName();

    /**
     * Entries in display order, sorted in the constructor; row i + 1 shows entry i.
     */
    private List<Video> mVideos;
    private VideoLibrary mVideoLibrary;
    private Video mVideo;
    private Context mContext;

    /**
     * Only position 0 is TYPE_HEADER; getItemViewType returns TYPE_ITEM for every other position.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;


    public VideoRecyclerAdapter(Context context, VideoLibrary videoLibrary)
    {
        mVideoLibrary = videoLibrary;

        // A library with no entry list gets an empty list, so sorting and getItemCount still work
        // and only the header row is shown.
        if(mVideoLibrary.getVideos() == null) {
            mVideos = new ArrayList<>();
        } else {
            mVideos = mVideoLibrary.getVideos();
        }

        mContext = context;

        // Sort by sort key (items without one last), then by creation date
        Collections.sort(mVideos, (video, t1) -> {
            // Entries with a sort key come before those without, and keyed entries compare by key,
            // so keys 2, null, 1 order as 1, 2, null. Ties, including two null keys, fall through
            // to creation date.
            int comparison = 0;

            if (video.getSort() == null) {
                comparison = t1.getSort() == null ? 0 : 1;
            } else {
                comparison = t1.getSort() == null ? -1 : video.getSort().compareTo(t1.getSort());
            }

            // The arguments are swapped so newer entries come first: one created yesterday
            // precedes one created last week.
            if (comparison == 0) {
                // sort descending
                comparison = t1.getCreatedAt().compareTo(video.getCreatedAt());
            }

            return comparison;
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the list item view
        View v;

        switch (getItemViewType(viewType)) {
            case TYPE_ITEM:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_video, parent, false);
                return new ViewHolder(v);
            case TYPE_HEADER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_video_item, parent, false);
                return new ViewHolderHeader(v);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Bind the data to the view

        switch (getItemViewType(position)) {
            case TYPE_ITEM:
                // Position 0 is the header, so entries are shifted by one; position 3 shows
                // mVideos.get(2).
                Video video =  mVideos.get(position - 1);
                ((ViewHolder) holder).bindVideo(mContext, mVideoLibrary, video);
                break;
            case TYPE_HEADER:
                ((ViewHolderHeader) holder).bindVideo(mContext, mVideoLibrary);
                break;
            default:
                //do nothing
                break;
        }
    }

    /**
     * One more than the entry count, for the header row; with no entries the list still has 1 row.
     */
    @Override
    public int getItemCount() {
        // Return the number of items
        return mVideos != null ? mVideos.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    public class ViewHolderHeader extends RecyclerView.ViewHolder {

        private TextView mHeaderView;

        public ViewHolderHeader(View itemView) {
            super(itemView);
            mHeaderView = itemView.findViewById (R.id.video_title);
        }

        /**
         * Sets visibility in both branches, so a reused header view does not stay hidden after a
         * library without a description.
         */
        public void bindVideo(Context context, VideoLibrary videoLibrary)
        {
            if (videoLibrary.getDescription() != null){
                mHeaderView.setVisibility(View.VISIBLE);
                mHeaderView.setText(videoLibrary.getDescription());
            }else {
                mHeaderView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row for one entry. bindVideo sets every view and the click listener on each call, because
     * the same holder is reused for different entries while scrolling.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView mThumbnailView;
        private TextView mTitleView;
        private TextView mDateView;
        private View mRootView;
        private ProgressBar mProgressView;
        private boolean hasVideo;

        public ViewHolder(View itemView) {
            super(itemView);

            mRootView = itemView;
            mThumbnailView = (ImageView) itemView.findViewById(R.id.video_thumbnail);
            mTitleView = (TextView) itemView.findViewById(R.id.video_title);
            mProgressView = (ProgressBar) itemView.findViewById(R.id.video_progress);
            mDateView = (TextView) itemView.findViewById(R.id.video_created_date);

            // Tint the progress layer with the app's tint color
            Context context = itemView.getContext();
            Application application = (Application) context.getApplicationContext();
            LayerDrawable progressBarDrawable = (LayerDrawable) mProgressView.getProgressDrawable();
            // mutate() gives this row its own drawable state, so the color filter does not change
            // other users of the same resource. The tinted drawable then replaces the first layer
            // of the progress drawable.
            Drawable primaryProgressDrawable = context.getResources().getDrawable(R.drawable.circular_secondary).mutate();
            primaryProgressDrawable.setColorFilter(Color.parseColor(application.getTintColor()), PorterDuff.Mode.SRC_IN);
            progressBarDrawable.setDrawableByLayerId(progressBarDrawable.getId(0), primaryProgressDrawable);
        }

        public void bindVideo(final Context context, VideoLibrary videoLibrary, final Video video)
        {
            // Thumbnail target size in pixels; getDimension returns a float, which is truncated
            // here.
            int width = (int) context.getResources().getDimension(R.dimen.dashboard_video_width);
            int height = (int) context.getResources().getDimension(R.dimen.dashboard_video_height);

            int resId = R.drawable.ic_holo_dark_action_play_over_video;
            // The value is passed to CenterOverlayTransformation. The float cast avoids integer
            // division, so a width of 240 over a size of 80 gives 3.0.
            float ratio = (float) width /
                    (int) context.getResources().getDimension(R.dimen.video_overlay_target_image_size);

            mTitleView.setText(video.getTitle());
            long li = video.getCreatedAt().getTime();
            // The creation time is shown relative to now rather than as a fixed date.
            mDateView.setText(DateUtils.getRelativeTimeSpanString(li));

            Application application = (Application) context.getApplicationContext();
            // Progress is a fraction from 0 to 1, and null counts as 0. The bar takes whole
            // percent, so 0.425 becomes 42 after truncation.
            float value = video.getProgress() == null ? 0 : video.getProgress(); // 0-1
            mProgressView.setProgress((int)(100*value));
            Drawable clock = context.getResources().getDrawable(R.drawable.gray_arrow).mutate();
            // The background drawable is tinted unless progress is exactly 1, so finished entries
            // keep the drawable's own color.
            if (value != 1) {
                clock.setColorFilter(Color.parseColor(application.getTintColor()), PorterDuff.Mode.SRC_IN);
            }
            mProgressView.setBackground(clock);

            // Render video or pdf here
            if (video.isVideo()) {
                // Progress is shown only for videos. Both branches set visibility because the
                // holder may last have shown the other kind of entry.
                mProgressView.setVisibility(View.VISIBLE);
                // Videos are scaled to width × height with the play icon overlaid. The placeholder
                // is shown while loading and again if the load fails.
                Picasso.with(context)
                    .load(video.getThumbnailUrl())
                    .placeholder(R.drawable.thumbnail_placeholder)
                    .error(R.drawable.thumbnail_placeholder)
                    .resize(width, height)
                    .centerInside()
                    .noFade()
                    .transform(new CenterOverlayTransformation(resId, context, ratio))
                    .into(mThumbnailView);
            } else {
                mProgressView.setVisibility(View.GONE);
                // Other entries get a square width × width thumbnail with no overlay.
                Picasso.with(context)
                    .load(video.getThumbnailUrl())
                    .placeholder(R.drawable.thumbnail_placeholder)
                    .error(R.drawable.thumbnail_placeholder)
                    .resize(width, width)
                    .centerInside()
                    .noFade()
                    .into(mThumbnailView);
            }

            // Set the click listener. Open the video or PDF.
            mRootView.setOnClickListener(view -> {
                // The kind is checked at click time, video first and then PDF; any other kind only
                // shows an error alert.
                if (video.isVideo()) {
                    launchVideo(context, video);
                } else if (video.isPdf()) {
                    launchPdf(context, video);
                } else {
                    SimpleAlert.showAlert(mContext, mContext.getResources().getString(R.string.vlib_media_error_title), mContext.getResources().getString(R.string.vlib_media_error_message));
                }
            });
        }

        /**
         * The context must be an Activity, or the cast fails. Both URL extras carry the same video
         * URL, and the result returns to the Activity with request code 555.
         */
        private void launchVideo(Context context, Video video) {
            Activity activity = (Activity) context;
            Intent intent = new Intent(activity, VideoActivity.class);
            intent.putExtra("ADAPTIVE_VIDEO_URL_EXTRA", video.getVideoUrl());
            intent.putExtra("VIDEO_URL_EXTRA", video.getVideoUrl());
            intent.putExtra("VIDEO_ID", video.getId());
            Analytics.logEvent(Analytics.VideoLibraryEvent.PLAY_VIDEO);
            activity.startActivityForResult(intent, 555);
        }

        /**
         * Opens the entry's URL in WebDetailActivity marked as a PDF and titled with the entry
         * title; the result comes back under request code 556.
         */
        private void launchPdf(Context context, Video video) {
            Activity activity = (Activity) context;
            Intent intent = new Intent(activity, WebDetailActivity.class);
            intent.putExtra(WebDetailActivity.URL_EXTRA, video.getVideoUrl());
            intent.putExtra(WebDetailActivity.PAGE_TITLE_EXTRA, video.getTitle());
            intent.putExtra(WebDetailActivity.MEDIA_TYPE, "pdf");
            Analytics.logEvent(Analytics.VideoLibraryEvent.VIEW_PDF);
            activity.startActivityForResult(intent, 556);
        }

    }
}
