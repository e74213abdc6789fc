package com.tordevio.sdk.messaging.event;

import android.view.View;

import com.tordevio.sdk.messaging.dao.Field;

/**
 * Posted when the value of a form field has changed.
 */
public class FieldValueChangedEvent {

	/**
	 * Holds the field and view as passed; listeners see their current state.
	 */
	protected Field mField;
	protected View mView;

	public FieldValueChangedEvent(Field field, View view) {
		mField = field;
		mView = view;
	}

	public Field getField() {
		return mField;
	}

	public View getView() {
		return mView;
	}
}
