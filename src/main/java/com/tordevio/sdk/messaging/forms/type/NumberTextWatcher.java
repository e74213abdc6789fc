package com.tordevio.sdk.messaging.forms.type;

import android.text.Editable;
import android.widget.EditText;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.forms.serialize.NumberSerializer;

public class NumberTextWatcher extends ValueTextWatcher
{
    public NumberTextWatcher(EditText view)
    {
        super(view, new NumberSerializer());
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // The tag under R.id.field_value holds the serialized value read by the form; it is
        // cleared to null when the field is empty.
        EditText view = (EditText) mViewRef.get();
        String raw = view.getText().toString();
        if (raw == null || raw.isEmpty()) {
            view.setTag(R.id.field_value, null);
            return;
        }

        // A lone decimal separator is not a valid double, so prefix it
        // with a zero.
        if (raw.length() == 1 && raw.equals(".")) {
            raw = "0.";
        }

        // Input such as "-" or "1e" is not a complete number yet, so the value is cleared
        // until it parses.
        try {
            view.setTag(R.id.field_value, mSerializer.serialize(Double.valueOf(raw)));
        } catch (NumberFormatException e) {
            view.setTag(R.id.field_value, null);
        }
    }
}
