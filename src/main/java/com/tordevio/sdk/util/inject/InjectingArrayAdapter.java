/*
 * ArrayAdapter that injects its own fields from the application's object graph right after each
 * constructor's super call. Each constructor mirrors an ArrayAdapter constructor and ends with
 * inject, so fields are filled before a subclass constructor body runs.
 */
package com.tordevio.sdk.util.inject;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class InjectingArrayAdapter<T> extends ArrayAdapter<T> {
  public InjectingArrayAdapter(Context context, int resource) {
    super(context, resource);
    inject(context);
  }

  public InjectingArrayAdapter(Context context, int resource,
      int textViewResourceId) {
    super(context, resource, textViewResourceId);
    inject(context);
  }

  public InjectingArrayAdapter(Context context, int resource, T[] objects) {
    super(context, resource, objects);
    inject(context);
  }

  public InjectingArrayAdapter(Context context, int resource,
      int textViewResourceId, T[] objects) {
    super(context, resource, textViewResourceId, objects);
    inject(context);
  }

  public InjectingArrayAdapter(Context context, int resource, List<T> objects) {
    super(context, resource, objects);
    inject(context);
  }

  public InjectingArrayAdapter(Context context, int resource,
      int textViewResourceId, List<T> objects) {
    super(context, resource, textViewResourceId, objects);
    inject(context);
  }

  /**
   * The application context is cast to InjectingApplication, so the adapter only works in apps
   * whose Application class extends it.
   */
  private void inject(Context context) {
    ((InjectingApplication) context.getApplicationContext()).getObjectGraph()
        .inject(this);
  }

}
