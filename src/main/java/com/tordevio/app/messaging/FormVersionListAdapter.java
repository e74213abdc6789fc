/*
 * Turns a list of form versions into list rows. A row is inflated only when no recycled view is
 * given, and its label is set to the form version's name.
 */
package com.tordevio.app.messaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.FormVersion;

import java.util.List;

/**
 * One row per form version, showing the form's name.
 */
public class FormVersionListAdapter extends ArrayAdapter<FormVersion> {

  public FormVersionListAdapter(Context context, List<FormVersion> formVersions) {
    super(context, R.layout.list_item_form_version, formVersions);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext())
          .inflate(R.layout.list_item_form_version, parent, false);
    }
    // The label is looked up on every call, since no holder is cached on the row.
    TextView name = (TextView) convertView.findViewById(R.id.label_form_name);
    name.setText(getItem(position).getName());
    return convertView;
  }
}
