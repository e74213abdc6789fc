/*
 * Backs a single-choice list of JSON option objects, with each row showing the object's "label"
 * next to a radio button. The adapter keeps the selected index and the radio button last bound at
 * each position. A selection change can then check one button and uncheck the others directly,
 * without rebinding rows. Tapping a row's radio button selects that position and passes the
 * selected object to the Callbacks.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.Field;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class SoundPickerAdapter extends ArrayAdapter<JsonObject> {

	/**
	 * Stored as the row's tag so that rebinding a row skips the findViewById lookups.
	 */
	static class ViewHolder {
		public TextView value;
		public RadioButton radio;
	}

	public interface Callbacks {
		public void onSelected(JsonObject object);
	}

	protected List<JsonObject> mObjects;
	protected Field mField;
	/**
	 * The value -1 means nothing is selected, and getSelectedObject returns null for it.
	 */
	protected int mSelectedPosition = -1;
	protected Callbacks mCallbacks = null;
	/**
	 * Has one slot per item, sized from the list at construction. A slot stays null until its row
	 * is first bound.
	 */
	protected RadioButton[] mRadioButtons;


	public SoundPickerAdapter(final Context context, Field field,
			final List<JsonObject> objects, final Callbacks callbacks) {
		super(context, R.layout.pick_list_item, objects);
		mCallbacks = callbacks;
		mObjects = objects;
		mField = field;		
		mRadioButtons = new RadioButton[mObjects.size()];
	}

	protected JsonObject getSelectedObject() {		
		// An index of -1 or one past the end of the list gives null.
		if (mSelectedPosition < mObjects.size() && mSelectedPosition >= 0) {
			return mObjects.get(mSelectedPosition);
		} else {
			return null;
		}
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	public String getLabel(int position) {
		return getLabel((JsonObject) getItem(position).getAsJsonObject());
	}

	public String getValue(int position) {
		return getValue((JsonObject) getItem(position).getAsJsonObject());
	}

	/**
	 * A missing or JSON-null "label" gives an empty string. getValue treats "value" the same way.
	 */
	public String getLabel(JsonObject obj) {
		String label = "";
		JsonElement e = obj.get("label");
		if (e != null && !e.isJsonNull()) {
			label = e.getAsString();
		}
		return label;
	}

	public String getValue(JsonObject obj) {
		JsonElement e = obj.get("value");
		if (e != null && !e.isJsonNull()) {
			return e.getAsString();
		}
		return "";
	}

	@Override
	public View getView(int position, View itemView, ViewGroup parent) {
	
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A view without a tag was not built by this adapter, so a fresh row is inflated.
		if (itemView == null || itemView.getTag() == null) {
			itemView = inflater.inflate(R.layout.pick_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.value = (TextView) itemView.findViewById(R.id.label_value);
			holder.radio = (RadioButton) itemView.findViewById(R.id.radio);
			itemView.setTag(holder);
		}

		ViewHolder vh = (ViewHolder) itemView.getTag();

		vh.value.setText(getLabel(position));

		// The checked state is recomputed from mSelectedPosition on every bind, so a recycled row
		// does not keep its old check.
		if (mSelectedPosition == position) {
			vh.radio.setChecked(true);
		} else {
			vh.radio.setChecked(false);
		}
		mRadioButtons[position] = vh.radio;
		vh.radio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selecting from a tap always notifies the Callbacks.
				setSelectedPosition(position, true);
			}
		});
		return itemView;
	}

	protected void setSelectedPosition(final int position, boolean notify) {
		// Reselecting the current position does nothing. For example, with 2 selected, tapping 2
		// is ignored. Tapping 0 sets the index to 0, sends object 0 to the callback, checks button
		// 0 and unchecks every other bound button.
		if (position != mSelectedPosition) {
			mSelectedPosition = position;
			if (notify) {
				mCallbacks.onSelected(getSelectedObject());
			}
			for (int i = 0; i < mRadioButtons.length; i++) {
				// rows that were never displayed have no radio button yet
				if (mRadioButtons[i] == null) {
					continue;
				}
				if (i == mSelectedPosition) {
					mRadioButtons[i].setChecked(true);
				}
				else {
					mRadioButtons[i].setChecked(false);
				}
			}
			
		}
	}

}
