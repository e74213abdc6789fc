package com.tordevio.sdk.messaging.forms.internal;

import android.os.AsyncTask;
import android.util.Pair;
import android.view.View;

import com.tordevio.sdk.messaging.dao.Field;
import com.tordevio.sdk.messaging.forms.type.InvalidFieldTypeCodeException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Validates field views off the UI thread. Each view is paired with the field whose code is its
 * tag (the form may show fewer views than it has fields). The result maps each (view, field)
 * pair, in view order, to its validation error, or to null when the value is valid. Callers
 * handle the result in onPostExecute.
 */
public class ValidationTask extends AsyncTask<Void, Void, Map<Pair<View, Field>, String>> {

    protected List<View> mViews;
    protected List<Field> mFields;

    public ValidationTask(List<View> views, List<Field> fields) {
        mViews = views;
        mFields = fields;
    }

    public ValidationTask(View view, Field field) {
        this(Collections.singletonList(view), Collections.singletonList(field));
    }

    @Override
    protected Map<Pair<View, Field>, String> doInBackground(Void... params) {
        Map<Pair<View, Field>, String> errors = new LinkedHashMap<Pair<View, Field>, String>();
        for (int i = 0; i < mViews.size(); i++) {
            View view = mViews.get(i);
            // Fallback when no code matches the tag; mFields needs at least as many entries as
            // mViews.
            Field field = mFields.get(i);
            // Scans all fields; if several share the tag's code, the last one wins.
            for (Field f : mFields) {
                if (f.getCode() != null && f.getCode().equals(view.getTag())) {
                    field = f;
                }
            }
            String error;
            try {
                error = field.getFieldType().validate(view, field);
            } catch (InvalidFieldTypeCodeException e) {
                error = e.getMessage();
            }
            // Pair keys compare by contents, so a repeated view and field pair keeps one entry.
            errors.put(new Pair<View, Field>(view, field), error);
        }
        return errors;
    }
}
