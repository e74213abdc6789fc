/*
 * Shows a fixed string resource of software notices in a TextView that is the whole content view,
 * titled from a string resource.
 */
package com.tordevio.app.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

/**
 * The notices of the open-source software the app uses, opened from the settings' link.
 */
public class SoftwareNoticesActivity extends InjectingActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built in code instead of from a layout, with one dimension used as the
        // padding on all four sides.
        TextView notices = new TextView(this);
        notices.setText(R.string.software_notices);
        int padding = getResources().getDimensionPixelSize(R.dimen.software_notices_padding);
        notices.setPadding(padding, padding, padding, padding);
        setContentView(notices);
        setTitle(R.string.title_software_notices);
    }
}
