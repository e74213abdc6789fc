/*
 * Defines the CHAT field type, which offers no input view and holds no state, so its parcel
 * methods write and read nothing.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.tordevio.sdk.messaging.dao.Field;

public class ChatType extends FieldType implements Parcelable {
	
	public static final String CODE = "CHAT";
	
	public ChatType() {
		
	}

	@Override
	public View createView(Context context, Field field, IFieldTypeCallbacks callbacks) {
		// No editor view required.
		return null;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {		
	}	
	
	/**
	 * Rebuilds instances through the private parcel constructor, which must read exactly what
	 * writeToParcel wrote; both are empty.
	 */
	public static final Creator<ChatType> CREATOR = new Creator<ChatType>() {

		@Override
		public ChatType createFromParcel(Parcel source) {
			return new ChatType(source);
		}

		@Override
		public ChatType[] newArray(int size) {
			return new ChatType[size];
		}
	};

	private ChatType(Parcel p) {		
	}
}
