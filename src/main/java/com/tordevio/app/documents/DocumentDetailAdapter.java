/*
 * List adapter for the pages of a sent document. Each row shows a thumbnail, loaded over the
 * network through the injected ImageLoader, and a page number label. Row views are reused when the
 * list recycles them.
 */
package com.tordevio.app.documents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.tordevio.app.R;
import com.tordevio.sdk.scanning.SentDocumentPage;
import com.tordevio.sdk.util.inject.InjectingArrayAdapter;

import java.util.List;

import javax.inject.Inject;

/**
 * One row per page of a sent document: its thumbnail and page number.
 */
public class DocumentDetailAdapter extends InjectingArrayAdapter<SentDocumentPage> {

    /**
     * Filled by injection. It must be set before getView runs, because setImageUrl uses it to
     * fetch thumbnails.
     */
    @Inject protected ImageLoader mImageLoader;

    public DocumentDetailAdapter(Context context, List<SentDocumentPage> pages) {
        super(context, R.layout.list_item_sent_document_page, pages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.list_item_sent_document_page, parent, false);
        }
        SentDocumentPage page = getItem(position);
        NetworkImageView thumbnail = (NetworkImageView) convertView.findViewById(R.id.image_thumbnail);
        // Set on every row, including recycled ones, so a placeholder is shown while the thumbnail
        // loads or when a page has no URL.
        thumbnail.setDefaultImageResId(R.drawable.ic_holo_light_custom_content_document_large);
        thumbnail.setImageUrl(page.getThumbnailUrl(), mImageLoader);
        TextView number = (TextView) convertView.findViewById(R.id.page_number);
        // When the page carries no number, it falls back to the row position plus one, so the
        // first row shows page 1.
        number.setText(getContext().getString(R.string.document_page_number,
                page.getPageNumber() == null ? position + 1 : page.getPageNumber()));
        return convertView;
    }
}
