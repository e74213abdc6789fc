/*
 * Works out which form fields should be visible by running the form version's visibility
 * JavaScript on a background thread. Current field values are read from their views through each
 * field's type and passed to the script as one object keyed by field code. The object the script
 * returns becomes a map from field code to Boolean.
 */
package com.tordevio.sdk.messaging.forms.internal;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.tordevio.sdk.messaging.dao.Field;
import com.tordevio.sdk.messaging.dao.FormVersion;
import com.tordevio.sdk.messaging.forms.type.InvalidFieldTypeCodeException;
import com.tordevio.sdk.util.JsRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.NativeObject;

public class VisibilityTask extends AsyncTask<Void, Void, Map<String, Boolean>> {

    protected FormVersion mFormVersion;
    protected List<Pair<Field, View>> mFields;

    public VisibilityTask(FormVersion formVersion, List<Pair<Field, View>> fields) {
        mFormVersion = formVersion;
        mFields = fields;
    }

    @Override
    protected Map<String, Boolean> doInBackground(Void... p) {
        NativeObject formObj = new NativeObject();
        // Fields whose type code is invalid are left out of the object the script receives.
        for (Pair<Field, View> pair : mFields) {
            try {
                formObj.put(pair.first.getCode(), formObj, pair.first.getFieldType().getValue(pair.second, pair.first));
            } catch (InvalidFieldTypeCodeException e) {
                e.printStackTrace();
            }
        }

        if (mFormVersion.getVisibilityJavascript() != null) {
            // Binding the script text to the variable wrapper lets JsRunner call it by that name.
            Object o = JsRunner.call("var wrapper = " + mFormVersion.getVisibilityJavascript(), "wrapper", formObj);
            if (o instanceof NativeObject) {
                NativeObject result = (NativeObject) o;
                Map<String, Boolean> out = new HashMap<String, Boolean>();
                for (Pair<Field, View> pair : mFields) {
                    // Codes that the script leaves out, or maps to non-boolean values, are absent
                    // from the result.
                    if (result.containsKey(pair.first.getCode())) {
                        Object v = result.get(pair.first.getCode());
                        if (v instanceof Boolean) {
                            out.put(pair.first.getCode(), (Boolean)v);
                        } else {
                            Log.e("eleos-mob-sdk.messaging", "ERROR: Invalid return value from visibility function for field " + pair.first.getCode() + " on form " + mFormVersion.getName());
                        }
                    }
                }
                return out;
            }
        }
        // Null when the form has no visibility script or when the script does not return an
        // object.
        return null;
    }

}
