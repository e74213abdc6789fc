/*
 * Builds a scan-mode picker: two radio buttons in a horizontal RadioGroup, for document or
 * photograph, above an italic hint label in a vertical LinearLayout. When the checked button
 * changes, the button's tag string is serialized under R.id.field_value on the returned layout,
 * the field callbacks are notified, and the hint text follows the choice. The hint stays invisible
 * until one of the two modes is chosen. The type holds no state, so parcelling writes and reads
 * nothing.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.Field;
import com.tordevio.sdk.messaging.forms.serialize.StringSerializer;
import com.tordevio.sdk.util.UIHelpers;

public class ScanModeType extends FieldType implements Parcelable {

	public static final String CODE = "SCAN-MODE";

	/**
	 * These strings are set as the radio button tags, and onCheckedChanged reads them back, so
	 * they are the values that get serialized for the field.
	 */
	public static final String VALUE_DOCUMENT = "DOCUMENT";
	public static final String VALUE_PHOTOGRAPH = "PHOTOGRAPH";

	@Override
	public View createView(Context context, final Field field,
			final IFieldTypeCallbacks callbacks) {
		// With no prefilled value, neither button starts checked and the hint is hidden.
		return createView(context, field, callbacks, null);
	}

	public View createView(final Context context, final Field field,
			final IFieldTypeCallbacks callbacks, String prefilledValue) {

		RadioGroup rg = new RadioGroup(context);
		RadioButton rbDoc = new RadioButton(context);
		RadioButton rbPhoto = new RadioButton(context);
		final TextView text = new TextView(context);

		rbDoc.setText("Document");
		// Generated ids let the RadioGroup track the checked button and let the listener look the
		// button up from checkedId.
		rbDoc.setId(UIHelpers.generateViewId());
		rbDoc.setTag(VALUE_DOCUMENT);

		rbPhoto.setText("Photograph");
		rbPhoto.setId(UIHelpers.generateViewId());
		rbPhoto.setTag(VALUE_PHOTOGRAPH);

		rg.setOrientation(RadioGroup.HORIZONTAL);
		rg.addView(rbDoc);
		rg.addView(rbPhoto);

		text.setText(context.getResources().getString(
				R.string.label_document_scan_type));

		// The prefilled value checks its button before the listener is attached below, so the
		// preselection does not reach the callbacks. An unrecognised value such as "OTHER" falls
		// to the last branch and behaves like null.
		if (prefilledValue == null) {
			updateText(context, text, null);
		} else if (prefilledValue.equals(VALUE_DOCUMENT)) {
			rbDoc.setChecked(true);
			updateText(context, text, VALUE_DOCUMENT);
		} else if (prefilledValue.equals(VALUE_PHOTOGRAPH)) {
			rbPhoto.setChecked(true);
			updateText(context, text, VALUE_PHOTOGRAPH);
		} else {
			updateText(context, text, null);
		}

		// The group carries the field code as its tag. The serialized value goes on the outer
		// layout instead.
		rg.setTag(field.getCode());

		final LinearLayout layout = new LinearLayout(context);

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The callbacks receive the checked RadioButton view, not the tag string.
				callbacks.onValueChanged(ScanModeType.this, field,
						group.findViewById(checkedId));

				String value = (String) group.findViewById(checkedId).getTag();
				// The value is stored on the outer layout, which is the view handed back to the
				// caller.
				layout.setTag(R.id.field_value, new StringSerializer().serialize(value));

				updateText(context, text, value);
			}

		});

		layout.setOrientation(LinearLayout.VERTICAL);
		rg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

		text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		text.setPadding(
				(int) context.getResources().getDimension(
						R.dimen.scan_mode_text_padding), 0, 0, 0);
		text.setTypeface(null, Typeface.ITALIC);

		layout.addView(rg);
		layout.addView(text);

		return layout;
	}

	/**
	 * Starts from the document label and hides the view. Only a type equal to one of the two
	 * constants shows it, with the matching label. Null or any other string leaves it INVISIBLE,
	 * which still keeps its space in the layout, unlike GONE.
	 */
	private void updateText(Context context, TextView view, String type) {

		String text = context.getResources().getString(
				R.string.label_document_scan_type);

		view.setVisibility(View.INVISIBLE);

		if (VALUE_DOCUMENT.equals(type)) {
			text = context.getResources().getString(
					R.string.label_document_scan_type);
			view.setVisibility(View.VISIBLE);

		} else if (VALUE_PHOTOGRAPH.equals(type)) {
			text = context.getResources().getString(
					R.string.label_photograph_scan_type);
			view.setVisibility(View.VISIBLE);
		}

		view.setText(text);

	}

	/**
	 * Reads nothing, matching the empty writeToParcel, so a restored instance is the same as a new
	 * one.
	 */
	private ScanModeType(Parcel in) {
		super();
	}


	public ScanModeType() {}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {}

	public static final Creator<ScanModeType> CREATOR = new Creator<ScanModeType>() {

		@Override
		public ScanModeType createFromParcel(Parcel in) {
			return new ScanModeType(in);
		}

		@Override
		public ScanModeType[] newArray(int size) {
			return new ScanModeType[size];
		}
	};
}
