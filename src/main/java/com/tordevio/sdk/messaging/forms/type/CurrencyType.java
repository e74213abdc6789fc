/*
 * Defines the CURRENCY field type: it inflates a single-line edit text for decimal number input,
 * attaches a currency watcher, and shows stored values as a two-decimal dollar amount; it holds no
 * state to parcel.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.Field;
import com.tordevio.sdk.util.view.ColoredEditText;
import com.google.gson.JsonElement;

public class CurrencyType extends FieldType implements Parcelable {
	
	public static final String CODE = "CURRENCY";
	
	public CurrencyType() {
		
	}

	@Override
	public View createView(Context context, Field f, IFieldTypeCallbacks callbacks) {
		ColoredEditText et = (ColoredEditText) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.single_line_item, null);
		// The view returned is whatever configureEditText gives back, which replaces the inflated
		// reference.
		et = configureEditText(f, et, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, new CurrencyWatcher(et), callbacks);
		return et;
	}

	@Override
	public String valueToString(Context context, Field f, JsonElement value) {
		Double num;
		// A JSON null shows as $0.00.
		if (value.isJsonNull()) {
			num = 0.0;
		} else {
			// A non-numeric string makes getAsDouble throw NumberFormatException, which is caught
			// here so the value also shows as zero.
			try {
				num = value.getAsDouble();
			} catch (NumberFormatException e) {
				num = 0.0;
			}
		}
		// Formatting follows the default locale; for example, 12.5 becomes $12.50 and 3.456
		// becomes $3.46.
		return String.format("$%.2f", num);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {		
	}	
	
	public static final Creator<CurrencyType> CREATOR = new Creator<CurrencyType>() {

		@Override
		public CurrencyType createFromParcel(Parcel source) {
			return new CurrencyType(source);
		}

		@Override
		public CurrencyType[] newArray(int size) {
			return new CurrencyType[size];
		}
	};

	private CurrencyType(Parcel p) {		
	}
}
