/*
 * Compound view that inflates a label-and-value layout into itself and fills both texts through
 * set. Every constructor calls init, so both text views are looked up before set can be used.
 */
package com.tordevio.app.loads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevio.app.R;

public class IdentifierView extends LinearLayout {

    private TextView mLabel;
    private TextView mValue;

    public IdentifierView(Context context) {
        super(context);
        init();
    }

    public IdentifierView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IdentifierView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The inflated layout has this view as its parent, so findViewById searches its children and
     * finds label_identifier and value_identifier.
     */
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_identifier, this);

        mLabel = (TextView) findViewById(R.id.label_identifier);
        mValue = (TextView) findViewById(R.id.value_identifier);
    }

    public void set(String label, String value) {
        mLabel.setText(label);
        mValue.setText(value);
    }
}
