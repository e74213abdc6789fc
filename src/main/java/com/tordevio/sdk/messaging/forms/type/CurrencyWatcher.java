package com.tordevio.sdk.messaging.forms.type;

import android.text.Editable;
import android.view.View;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.forms.serialize.NumberSerializer;
import com.tordevio.sdk.util.view.ColoredEditText;

/**
 * Stores a currency field's amount as a number in its R.id.field_value tag; a "$" or thousands
 * separators in the text are ignored, and text that is not an amount clears the tag.
 */
public class CurrencyWatcher extends ValueTextWatcher {

    public CurrencyWatcher(ColoredEditText view) {
        super(view, new NumberSerializer());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void afterTextChanged(Editable s) {
        View view = mViewRef.get();
        // The view is held weakly; once it is gone the edit is ignored.
        if (view == null) {
            return;
        }
        // "$1,234.50" becomes "1234.50" and stores 1234.5; empty text or just "$" throws and
        // clears the tag.
        String raw = s.toString().replace("$", "").replace(",", "").trim();
        try {
            view.setTag(R.id.field_value, mSerializer.serialize(Double.valueOf(raw)));
        } catch (NumberFormatException e) {
            view.setTag(R.id.field_value, null);
        }
    }
}
