package com.tordevio.app.rescanning;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.tordevio.app.R;
import com.tordevio.sdk.scanning.RescanDocumentPage;
import com.tordevio.sdk.util.inject.InjectingArrayAdapter;

import java.util.List;

import javax.inject.Inject;

/**
 * The pages of the document to rescan, each with its thumbnail and page number.
 */
public class RescanRequestDetailAdapter extends InjectingArrayAdapter<RescanDocumentPage> {

  @Inject protected ImageLoader mImageLoader;

  public RescanRequestDetailAdapter(Context context, List<RescanDocumentPage> pages) {
    super(context, R.layout.list_item_rescan_page, pages);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext())
          .inflate(R.layout.list_item_rescan_page, parent, false);
    }
    RescanDocumentPage page = getItem(position);

    NetworkImageView image = (NetworkImageView) convertView.findViewById(R.id.image_page);
    image.setImageUrl(page.getEnhancedThumbnailUrl(), mImageLoader);

    ((TextView) convertView.findViewById(R.id.label_page_number)).setText(
        getContext().getString(R.string.label_page_number, page.getPageNumber()));
    return convertView;
  }
}
