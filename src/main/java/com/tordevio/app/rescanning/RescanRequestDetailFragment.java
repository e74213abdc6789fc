package com.tordevio.app.rescanning;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tordevio.app.Presenter;
import com.tordevio.app.R;
import com.tordevio.sdk.scanning.RescanRequest;
import com.tordevio.sdk.util.inject.InjectingFragment;

import java.text.SimpleDateFormat;

/**
 * What a rescan request asks for: the document's load, customer, types and the reviewer's notes,
 * above the pages of the document as it was sent.
 */
public class RescanRequestDetailFragment extends InjectingFragment {

  protected View mRootView;
  protected ListView mPages;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    mPages = (ListView) inflater.inflate(R.layout.fragment_rescan_request_detail, container, false);
    mRootView = inflater.inflate(R.layout.header_rescan_request_detail, mPages, false);
    mPages.addHeaderView(mRootView, null, false);
    return mPages;
  }

  public void setRescanRequest(RescanRequest request) {
    Presenter p = new Presenter(mRootView);
    p.setOrHide(R.id.load_number, R.id.label_load_number, request.getLoadNumber());
    p.setOrHide(R.id.bol_number, R.id.label_bol_number, request.getBillOfLadingNumber());
    p.setOrHide(R.id.customer_name, R.id.label_customer_name, request.getCustomerName());
    p.setOrHide(R.id.document_type, R.id.label_document_type,
        request.getDocumentTypes() == null ? null : TextUtils.join(", ", request.getDocumentTypes()));
    p.setOrHide(R.id.document_created_at, R.id.label_document_created_at,
        request.getDocumentCreatedAt() == null ? null
            : new SimpleDateFormat("M/d h:mm a").format(request.getDocumentCreatedAt()));
    p.setOrHide(R.id.notes, R.id.label_notes, request.getNotes());

    if (request.getDocumentPages() != null) {
      mPages.setAdapter(new RescanRequestDetailAdapter(getActivity(), request.getDocumentPages()));
    }
  }
}
