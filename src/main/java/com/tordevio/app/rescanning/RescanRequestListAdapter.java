package com.tordevio.app.rescanning;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.tordevio.app.R;
import com.tordevio.sdk.scanning.RescanRequest;
import com.tordevio.sdk.util.inject.InjectingArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

import javax.inject.Inject;

/**
 * One row per rescan request: the document's thumbnail, types, load number and request date.
 */
public class RescanRequestListAdapter extends InjectingArrayAdapter<RescanRequest> {

  @Inject protected ImageLoader mImageLoader;

  public RescanRequestListAdapter(Context context, List<RescanRequest> rescanRequests) {
    super(context, R.layout.list_item_rescan_request, rescanRequests);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext())
          .inflate(R.layout.list_item_rescan_request, parent, false);
    }
    RescanRequest request = getItem(position);

    NetworkImageView thumbnail = (NetworkImageView) convertView.findViewById(R.id.image_thumbnail);
    thumbnail.setImageUrl(request.getThumbnailUrl(), mImageLoader);

    ((TextView) convertView.findViewById(R.id.document_type)).setText(
        request.getDocumentTypes() == null ? "" : TextUtils.join(", ", request.getDocumentTypes()));
    ((TextView) convertView.findViewById(R.id.load_number)).setText(request.getLoadNumber());
    ((TextView) convertView.findViewById(R.id.label_created_at)).setText(
        request.getCreatedAt() == null ? ""
            : new SimpleDateFormat("M/d h:mm a").format(request.getCreatedAt()));
    return convertView;
  }
}
