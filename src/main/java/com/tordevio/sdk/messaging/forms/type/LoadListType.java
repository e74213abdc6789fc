/*
 * Renders a form field as a single-choice list of loads that come from a LoadPickerCallbacks
 * request, not from the field itself. createView puts a ListView inside a FrameLayout and asks the
 * callbacks for loads. When the handler delivers them, it installs a LoadPickerAdapter and grows
 * the list to fit every row. The adapter reports each choice through onNewOrderNumber, which
 * writes the order number as a serialized string onto the root view's field-value tag and, when
 * asked, notifies the field-type callbacks. The context, field, callbacks and root view are kept
 * in fields so these later callbacks can reach them.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tordevio.app.R;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.messaging.dao.Field;
import com.tordevio.sdk.messaging.forms.LoadPickerCallbacks;
import com.tordevio.sdk.messaging.forms.LoadPickerHandler;
import com.tordevio.sdk.messaging.forms.serialize.StringSerializer;
import com.google.gson.JsonElement;

import java.util.List;

public class LoadListType extends FieldType implements AdapterView.OnItemClickListener, LoadPickerAdapter.Callbacks {

  public static final String CODE = "LOAD-LIST";

  /**
   * The outer FrameLayout returned by createView; this view, not the list, carries the field-value
   * tag and is handed to onValueChanged.
   */
  protected View mRootView = null;
  /**
   * Stays null until the load handler delivers a list, and configureListViewHeight returns early
   * while it is null.
   */
  protected LoadPickerAdapter mAdapter = null;
  protected ListView mListView = null;
  protected Context mContext;
  protected Field mField;
  protected IFieldTypeCallbacks mCallbacks;

  /**
   * Returns null, so this type has to be built through an overload that also supplies
   * LoadPickerCallbacks.
   */
  @Override
  public View createView(Context context, final Field field, final IFieldTypeCallbacks callbacks) {
    // Do nothing (loads type requires a separate callback)
    // This satisfies the abstract declaration in the superclass
    return null;
  }

  public View createView(final Context context, final Field field, final LoadPickerCallbacks callbacks, final IFieldTypeCallbacks typeCallbacks) {
    // With a null order number no load matches in the adapter, so the selection starts on the slot
    // after the last load with no remembered text.
    return createView(context, field, callbacks, null, typeCallbacks);
  }

  public View createView(final Context context, final Field field, final LoadPickerCallbacks callbacks, final String orderNumber, final IFieldTypeCallbacks typeCallbacks) {
    mContext = context;
    mCallbacks = typeCallbacks;
    mField = field;

    // Prepare list view
    mListView = new ListView(context);
    mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    mListView.setOnItemClickListener(this);
    mListView.setScrollContainer(false);
    FrameLayout frameLayout = new FrameLayout(context);
    // Starts at a fixed 300 px height, which configureListViewHeight replaces once the loads are
    // known.
    frameLayout.addView(mListView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 300));
    frameLayout.setScrollContainer(false);
    mRootView = frameLayout;

    // Request the load list from the provided callbacks
    callbacks.requestLoads(new LoadPickerHandler() {
      // This can run after createView has returned; the adapter gets this object as its Callbacks
      // and the original order number to preselect.
      public void setLoads(List<Load> loads) {
        mAdapter = new LoadPickerAdapter(context, field, loads, LoadListType.this, orderNumber);
        mListView.setAdapter(mAdapter);
        // Has to follow setAdapter because the height is computed from the new adapter's rows.
        configureListViewHeight(mListView);
      }
    });

    return mRootView;
  }

  /**
   * Sizes the list to show every row at once: the dividers between rows, plus each row's natural
   * height plus 3 px. For 3 rows of 60 px with 2 px dividers, height = 2*2 + 3*(60+3) = 193.
   */
  private void configureListViewHeight(ListView listView) {
    if (mAdapter == null) {
      return;
    }
    int height = 0;
    int count = mAdapter.getCount();
    int dividerHeight = listView.getDividerHeight();
    height = (count - 1) * dividerHeight;
    for (int i = 0; i < count; i++) {
      // With measureOnly true, the adapter builds a throwaway row without storing its radio button
      // or attaching listeners; measure(0, 0) passes UNSPECIFIED specs, so the row reports its
      // natural size.
      View listItem = mAdapter.getView(i, null, listView, true);
      listItem.measure(0, 0);
      height += listItem.getMeasuredHeight() + 3;
    }

    // The cast holds because createView added the list to a FrameLayout.
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) listView.getLayoutParams();
    params.height = height;
    listView.setLayoutParams(params);
    listView.requestLayout();
  }

  // Stores the picked order number on the value view and optionally notifies the callbacks
  protected void pickLoad(View valueView, Field field, String value, IFieldTypeCallbacks callbacks, Boolean notifyCallbacks) {
    valueView.setTag(R.id.field_value, new StringSerializer().serialize(value));
    // When false, the tag still changes but onValueChanged is not raised; the adapter passes false
    // for text changes it treats as programmatic.
    if (notifyCallbacks) {
      callbacks.onValueChanged(LoadListType.this, field, valueView);
    }
  }

  @Override
  public String valueToString(Context context, Field field, JsonElement value) {
    // Only primitive JSON values get a string form here; arrays, objects and JSON null give null.
    if (value.isJsonPrimitive()) {
      return value.getAsString();
    } else {
      return null;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // A row click selects the same way a radio click does and always asks for notification.
    mAdapter.setSelectedPosition(position, true);
  }

  // Callbacks for adapter (load picker adapter)

  public View getValueView() {
    return mRootView;
  }

  /**
   * The adapter calls this on each selection change or Other-text change; the value lands on the
   * root view, not on a list row.
   */
  public void onNewOrderNumber(String orderNumber, boolean notifyCallbacks) {
    pickLoad(mRootView, mField, orderNumber, mCallbacks, notifyCallbacks);
  }

  // Parcelable

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes nothing, so none of the view, field or callback references travel in the parcel.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // nothing serializable
  }

}
