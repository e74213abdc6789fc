/*
 * Backs the load list with one radio row per load and, when the field metadata enables show_other,
 * one extra last row with a free-text order number box. All rows share a single selected position:
 * a position below the load count means a listed load, and a position equal to the count means the
 * Other row. Radio clicks, row clicks, focus on the Other box and typing in it change the
 * selection through setSelectedPosition or the text watcher, and both report to
 * Callbacks.onNewOrderNumber. Radio buttons seen in getView are kept in an array, so a new
 * selection can uncheck every other row.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.messaging.dao.Field;

import java.util.List;

public class LoadPickerAdapter extends ArrayAdapter<Load> {

  protected static final String KEYBOARD_FULL = "full";

  /**
   * The owning field type implements this; it receives each new order number with a flag that says
   * whether listeners should be told.
   */
  public static interface Callbacks {
    void onNewOrderNumber(String orderNumber, boolean notifyCallbacks);
    View getValueView();
  }

  /**
   * Constructor. Specify the Context to inflate layout with,
   * the Field being edited, the List of loads to display in this view,
   * the Callbacks to forward to, and the original order number
   * (original value of the load).
   */
  public LoadPickerAdapter(Context ctx, Field field, List<Load> loads, Callbacks callbacks, String orderNumber) {
    super(ctx, R.layout.load_picker_item, loads);
    mCallbacks = callbacks;
    mLoads = loads;
    mField = field;

    // One radio slot per load, plus one for the Other row when it is shown, indexed by row
    // position.
    if (showOther()) {
      mRadioButtons = new RadioButton[mLoads.size() + 1];
    } else {
      mRadioButtons = new RadioButton[mLoads.size()];
    }

    // Preselects the load whose order number matches. Otherwise it selects the Other position and
    // keeps the value for the Other box: loads A and B with orderNumber "C" give mSelectedPosition
    // 2 and mLastOrderNumber "C".
    Integer pos = getOrderNumberPosition(orderNumber);
    if (pos != null) {
      mSelectedPosition = pos;
      mLastOrderNumber = null;
    } else {
      mSelectedPosition = mLoads.size(); // Other
      mLastOrderNumber = orderNumber;
    }
  }

  /**
   * Return the current selected order number for the loads,
   * either from the "other" view, or the selected one of
   * the specific loads.
   */
  protected String getSelectedOrderNumber() {
    // The range check tells listed loads apart from the Other position; Other text is reported
    // only once getView has created the Other box.
    if (mSelectedPosition < mLoads.size() && mSelectedPosition >= 0) {
      return (mLoads.get(mSelectedPosition)).getOrderNumber();
    } else if (mOtherLoadTextBox != null) {
      return mLastOrderNumber;
    } else {
      return "";
    }
  }

  public int getCount() {
    // The extra row is the Other entry.
    if (showOther()) {
      return mLoads.size() + 1;
    } else {
      return mLoads.size();
    }
  }

  /**
   * A missing show_other key counts as false.
   */
  protected boolean showOther() {
    return mField.getMetadataJson().containsKey("show_other") &&
           mField.getMetadataJson().get("show_other").getAsBoolean();
  }

  protected int getKeyboardType() {
    // A present but JSON-null other_keyboard keeps the numeric keyboard, and an absent key also
    // gives numeric; any other present value switches to text input.
    if (mField.getMetadataJson().containsKey("other_keyboard")) {
      if (mField.getMetadataJson().get("other_keyboard").isJsonNull()) {
        return InputType.TYPE_CLASS_NUMBER;
      } else {
        return InputType.TYPE_CLASS_TEXT;
      }
    } else {
      return InputType.TYPE_CLASS_NUMBER;
    }
  }

  public String getOtherContents() {
    // Null until getView builds the Other row outside measuring.
    if (mOtherLoadTextBox != null) {
      return mOtherLoadTextBox.getText().toString();
    } else {
      return null;
    }
  }

  public void setLoads(List<Load> loads) {
    // Replaces both the ArrayAdapter's items and mLoads, so getCount and getView read the same
    // list.
    clear();
    mLoads = loads;
    for (Load l : loads) {
      add(l);
    }
  }

  /**
   * Returns the index of the first non-null load whose order number equals the argument, or null
   * when none does; after the break, i equals position.
   */
  public Integer getOrderNumberPosition(String orderNumber) {
    // Get current load position (if any)
    int i = 0;
    int position = -1;
    for (i = 0; i < mLoads.size(); i++) {
      Load l = mLoads.get(i);
      if (l != null && l.getOrderNumber().equals(orderNumber)) {
        position = i;
        break;
      }
    }
    if (position > -1) {
      return i;
    } else {
      return null;
    }
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    return getView(position, convertView, parent, false);
  }

  /**
   * With measureOnly true, the row is filled and its checked state set, but its radio button is
   * not stored and no click, focus or text listeners are attached, so measuring leaves the live
   * rows alone.
   */
  public View getView(final int position, View convertView, ViewGroup parent, boolean measureOnly) {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);

    if (position < mLoads.size()) {
      // A load row reuses convertView only when it already holds a ViewHolder; an Other row view
      // is dropped and a fresh load row is inflated.
      if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
        // Detaching the watcher and focus listener stops the dropped Other box from still changing
        // the selection or order number.
        if (convertView != null && convertView.getTag() instanceof OtherViewHolder) {
          OtherViewHolder holder = (OtherViewHolder) convertView.getTag();
          holder.orderNumber.setOnFocusChangeListener(null);
          holder.orderNumber.removeTextChangedListener(mWatcher);
        }

        convertView = inflater.inflate(R.layout.load_picker_item, null);

        ViewHolder holder = new ViewHolder();
        holder.shipper = (TextView) convertView.findViewById(R.id.short_shipper);
        holder.labelArrow = (TextView) convertView.findViewById(R.id.label_arrow);
        holder.consignee = (TextView) convertView.findViewById(R.id.short_consignee);
        holder.loadNumber = (TextView) convertView.findViewById(R.id.label_load_number);
        holder.radio = (RadioButton) convertView.findViewById(R.id.radio);

        convertView.setTag(holder);
      }

      ViewHolder holder = (ViewHolder) convertView.getTag();

      Load l = mLoads.get(position);

      if (l.getShipper() != null) {
        holder.shipper.setVisibility(View.VISIBLE);
        holder.shipper.setText(l.getShipper().getCityState());
      } else {
        holder.shipper.setVisibility(View.GONE);
      }

      if (l.getConsignee() != null) {
        holder.consignee.setVisibility(View.VISIBLE);
        holder.consignee.setText(l.getConsignee().getCityState());
      } else {
        holder.consignee.setVisibility(View.GONE);
      }

      // With neither stop known, the customer name takes the shipper slot and the arrow between
      // the stops is hidden.
      if (l.getShipper() == null && l.getConsignee() == null) {
        holder.shipper.setVisibility(View.VISIBLE);
        holder.shipper.setText(l.getCustomerName());
        holder.labelArrow.setVisibility(View.GONE);
      } else {
        holder.labelArrow.setVisibility(View.VISIBLE);
      }

      // Prefers the display identifier and falls back to the raw order number.
      if (l.getDisplayIdentifier() != null) {
        holder.loadNumber.setText(l.getDisplayIdentifier());
      } else {
        holder.loadNumber.setText(l.getOrderNumber());
      }

      // Highlight current load text
      if (mSelectedPosition == position) {
        holder.radio.setChecked(true);
      } else {
        holder.radio.setChecked(false);
      }

      if (!measureOnly) {
        // Each bound row overwrites the slot for its position, so setSelectedPosition checks the
        // view now on screen.
        mRadioButtons[position] = holder.radio;
        holder.radio.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            setSelectedPosition(position, true);
          }
        });
      }

    } else {
      // Other-row listeners are attached only when the view is first inflated, so a reused Other
      // view keeps its original listeners.
      if (convertView == null || !(convertView.getTag() instanceof OtherViewHolder)) {
        convertView = inflater.inflate(R.layout.load_picker_other_item, null);

        final OtherViewHolder holder = new OtherViewHolder();
        holder.radio = (RadioButton) convertView.findViewById(R.id.radio);
        holder.orderNumber = (EditText) convertView.findViewById(R.id.other_order_number);

        if (!measureOnly) {
          // Storing the box lets getSelectedOrderNumber and getOtherContents tell that the Other
          // row exists.
          mOtherLoadTextBox = holder.orderNumber;
          mOtherLoadTextBox.setInputType(getKeyboardType());

          mRadioButtons[position] = holder.radio;
          holder.radio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              setSelectedPosition(position, true);
              // Moves focus to the box so the user can type the order number at once.
              holder.orderNumber.requestFocus();
            }
          });

          // Clicking on the text box selects the other load position
          View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            // Gaining focus alone selects the Other row; losing focus changes nothing.
            public void onFocusChange(View v, boolean hasFocus) {
              if (hasFocus) {
                setSelectedPosition(position, true);
              }
            }
          };
          holder.orderNumber.setOnFocusChangeListener(focusListener);

          holder.orderNumber.addTextChangedListener(mWatcher);
        }

        convertView.setTag(holder);
      }

      OtherViewHolder holder = (OtherViewHolder) convertView.getTag();
      holder.orderNumber.setHint(mField.getPlaceholder());

      // Highlight current load text
      if (mSelectedPosition == position) {
        holder.radio.setChecked(true);
        holder.orderNumber.setText(mLastOrderNumber);
      }
    }

    return convertView;
  }

  /**
   * Does nothing when the position is already selected. Otherwise it reports the new order number,
   * with null turned into an empty string, using update as the notify flag, and then checks only
   * the radio at the new position.
   */
  protected void setSelectedPosition(int position, boolean update) {
    if (position != mSelectedPosition) {
        mSelectedPosition = position;
        String orderNumber = getSelectedOrderNumber();
        orderNumber = (orderNumber == null ? "" : orderNumber);
        mCallbacks.onNewOrderNumber(orderNumber, update);

        // Highlight currently selected load
        for (int i = 0; i < mRadioButtons.length; i++) {
          if (i == mSelectedPosition) {
            mRadioButtons[i].setChecked(true);
          } else {
            mRadioButtons[i].setChecked(false);
          }
        }
    }
  }

  /**
   * Keeps mLastOrderNumber in step with the Other box and reports it through the callbacks.
   */
  protected TextWatcher mWatcher = new TextWatcher() {
    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
        int after) {
    }

    /**
     * {@inheritDoc}
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before,
        int count) {
        mLastOrderNumber = s.toString();

        // A change that neither removes nor inserts characters, such as setting empty text on an
        // empty box, counts as programmatic and is reported without notifying; typing one digit
        // gives before 0, count 1 and does notify.
        boolean programmaticUpdate = (before == 0 && count == 0);
        // When a listed load is selected, getSelectedOrderNumber returns that load's number, not
        // the typed text.
        mCallbacks.onNewOrderNumber(getSelectedOrderNumber(), !programmaticUpdate);
      }
  };

  /**
   * Caches the child views of a load row, so rebinding skips findViewById.
   */
  static class ViewHolder {
    public RadioButton radio;
    public View currentIndicator;

    public TextView shipper;
    public TextView labelArrow;
    public TextView consignee;

    public TextView loadNumber;
  }

  /**
   * Its presence as a view's tag marks that view as the Other row.
   */
  static class OtherViewHolder {
    public RadioButton radio;
    public EditText orderNumber;
  }

  /**
   * Stays -1 until the constructor picks a position.
   */
  protected int mSelectedPosition = -1;

  protected List<Load> mLoads;
  protected Field mField;
  /**
   * The last text of the Other box, or the unmatched original order number.
   */
  protected String mLastOrderNumber = null;

  /**
   * Indexed by row position and filled as rows are bound outside measuring.
   */
  protected RadioButton[] mRadioButtons;

  protected EditText mOtherLoadTextBox;

  protected Callbacks mCallbacks = null;

}
