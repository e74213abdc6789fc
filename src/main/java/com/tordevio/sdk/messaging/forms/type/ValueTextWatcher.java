/*
 * After each change, writes the whole text, serialized by mSerializer, into the view's
 * R.id.field_value tag; CurrencyWatcher overrides afterTextChanged to parse the amount first.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.forms.serialize.TypeSerializer;

import java.lang.ref.WeakReference;

/**
 * Keeps an edit text's R.id.field_value tag in step with its text, serialized by the given
 * serializer.
 */
public class ValueTextWatcher implements TextWatcher {
    /**
     * Weak, so the watcher does not keep the view alive; once the view is gone, afterTextChanged
     * does nothing.
     */
    protected WeakReference<? extends View> mViewRef;
    protected TypeSerializer mSerializer;

    public ValueTextWatcher(EditText view, TypeSerializer serializer) {
        mViewRef = new WeakReference<EditText>(view);
        mSerializer = serializer;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * The raw serializer type makes this serialize call unchecked.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void afterTextChanged(Editable s) {
        View view = mViewRef.get();
        if (view != null) {
            view.setTag(R.id.field_value, mSerializer.serialize(s.toString()));
        }
    }
}
