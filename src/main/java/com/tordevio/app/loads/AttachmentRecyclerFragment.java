/*
 * Shows the attachments of one load as a vertical list and opens the one that is tapped.
 * onCreateView looks up the load by the id kept in the fragment arguments, keeps only the
 * attachments that have a full URL, and hands them to AttachmentAdapter. Each bound row loads its
 * thumbnail with Picasso and calls openAttachment on click, which picks a viewer from the media
 * type.
 */
package com.tordevio.app.loads;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.picasso.CenterOverlayTransformation;
import com.tordevio.app.videos.VideoActivity;
import com.tordevio.app.web.WebDetailActivity;
import com.tordevio.sdk.loads.Attachment;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.util.MediaType;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.inject.InjectingFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * One row per attachment of a load (thumbnail and title); a tap plays a video or shows a PDF or
 * image, as the load detail's thumbnails do.
 */
public class AttachmentRecyclerFragment extends InjectingFragment {
    private static final String LOG_TAG = AttachmentRecyclerFragment.class.getName();

    /**
     * Argument key for the load id; the arguments Bundle is kept across recreation, so the list
     * can be rebuilt from it.
     */
    protected static final String ARG_LOAD_ID = "ARG_LOAD_ID";

    @Inject protected LoadManager mLoadManager;

    public static AttachmentRecyclerFragment newInstance(String loadId) {
        AttachmentRecyclerFragment f = new AttachmentRecyclerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LOAD_ID, loadId);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView rootView = (RecyclerView) inflater.inflate(R.layout.fragment_attachment_list, container, false);
        rootView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The list is built once per view creation; a missing load or attachment list leaves it
        // empty, and null entries or entries without a full URL are skipped because openAttachment
        // needs that URL.
        List<Attachment> attachments = new ArrayList<>();
        Load load = mLoadManager.getLoad(getArguments().getString(ARG_LOAD_ID));
        if (load != null && load.getAttachments() != null) {
            for (Attachment a : load.getAttachments()) {
                if (a != null && a.getFullUrl() != null) {
                    attachments.add(a);
                }
            }
        }
        rootView.setAdapter(new AttachmentAdapter(attachments));
        return rootView;
    }

    protected void openAttachment(Attachment a) {
        // Video goes to VideoActivity, and PDF and image go to WebDetailActivity, each with its
        // own analytics event; any other type is logged and shows a media error alert.
        switch (a.getMediaType()) {
            case VIDEO:
                Intent vi = new Intent(getActivity(), VideoActivity.class);
                // The full URL is given as both the adaptive and the plain video URL, and the
                // attachment id is given as the handle.
                vi.putExtra("ADAPTIVE_VIDEO_URL_EXTRA", a.getFullUrl());
                vi.putExtra("VIDEO_URL_EXTRA", a.getFullUrl());
                vi.putExtra("VIDEO_HANDLE", a.getId());
                Analytics.logEvent(Analytics.LoadsEvent.ATTACHMENT_LIST_PLAY_VIDEO);
                startActivity(vi);
                break;
            case PDF:
            case IMAGE:
                Intent wi = new Intent(getActivity(), WebDetailActivity.class);
                wi.putExtra(WebDetailActivity.URL_EXTRA, a.getFullUrl());
                wi.putExtra(WebDetailActivity.PAGE_TITLE_EXTRA, a.getTitle());
                // The media type is passed by its enum name, for example "PDF".
                wi.putExtra(WebDetailActivity.MEDIA_TYPE, a.getMediaType().name());
                Analytics.logEvent(a.getMediaType() == MediaType.PDF
                        ? Analytics.LoadsEvent.ATTACHMENT_LIST_VIEW_PDF
                        : Analytics.LoadsEvent.ATTACHMENT_LIST_VIEW_IMAGE);
                startActivity(wi);
                break;
            default:
                Log.d(LOG_TAG, "Unrecognized media type: " + a.getMediaType());
                SimpleAlert.showAlert(getActivity(), getString(R.string.vlib_media_error_title), getString(R.string.vlib_media_error_message));
                break;
        }
    }

    protected class AttachmentAdapter extends RecyclerView.Adapter<AttachmentHolder> {
        /**
         * The filtered list from onCreateView; it is not changed afterwards, so getItemCount stays
         * fixed.
         */
        protected final List<Attachment> mAttachments;

        AttachmentAdapter(List<Attachment> attachments) {
            mAttachments = attachments;
        }

        @Override
        public AttachmentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AttachmentHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_attachment, parent, false));
        }

        @Override
        public void onBindViewHolder(AttachmentHolder holder, int position) {
            final Attachment a = mAttachments.get(position);
            // Thumbnail edge in pixels, truncated to int; images are resized to fit inside this
            // square.
            int size = (int) getResources().getDimension(R.dimen.attachment_thumbnail_size);
            holder.mTitle.setText(a.getTitle());
            if (a.getMediaType() == MediaType.VIDEO) {
                // Scale for the play overlay is the thumbnail size over the overlay's target size;
                // for example, 96 px / 64 px = 1.5, which enlarges the icon to match a 96 px
                // thumbnail.
                float scalePlay = (float) size / getResources().getDimension(R.dimen.video_overlay_target_image_size);
                // The placeholder shows while the image loads, and the picture icon shows if
                // loading fails.
                Picasso.with(getActivity()).load(a.getThumbnailUrl())
                        .placeholder(R.drawable.thumbnail_placeholder)
                        .error(R.drawable.ic_holo_light_action_picture)
                        .resize(size, size).centerInside()
                        .transform(new CenterOverlayTransformation(R.drawable.ic_holo_dark_action_play_over_video, getActivity(), scalePlay))
                        .into(holder.mThumbnail);
            } else {
                Picasso.with(getActivity()).load(a.getThumbnailUrl())
                        .placeholder(R.drawable.thumbnail_placeholder)
                        .error(R.drawable.ic_holo_light_action_picture)
                        .resize(size, size).centerInside()
                        .into(holder.mThumbnail);
            }
            // The listener is set on every bind because holders are recycled; otherwise a reused
            // row would open the attachment it showed before.
            holder.itemView.setOnClickListener(v -> openAttachment(a));
        }

        @Override
        public int getItemCount() {
            return mAttachments.size();
        }
    }

    /**
     * Looks up the row's thumbnail and title views once per holder, so binding does not search the
     * layout again.
     */
    protected static class AttachmentHolder extends RecyclerView.ViewHolder {
        final ImageView mThumbnail;
        final TextView mTitle;

        AttachmentHolder(View itemView) {
            super(itemView);
            mThumbnail = (ImageView) itemView.findViewById(R.id.attachment_thumbnail);
            mTitle = (TextView) itemView.findViewById(R.id.attachment_title);
        }
    }
}
