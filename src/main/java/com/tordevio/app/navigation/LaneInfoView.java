/*
 * Rebuilds a horizontal row of bars on each update: one full-height bar 12dp wide per entry in the
 * lane list, separated by a margin of a third of the bar width. The bar colour depends on whether
 * the map mode is NIGHT.
 */
package com.tordevio.app.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.guidance.LaneInformation;
import com.tordevio.app.R;

import java.util.List;

/**
 * The lanes of the road ahead, one bar each, in the colours of the day or night map.
 */
public class LaneInfoView extends LinearLayout {

    public LaneInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void update(List<LaneInformation> lanes, RoadElement roadElement, NavigationOptions.MapMode mapMode) {
        // Removes the bars from the last update first, so the count always matches the current
        // list.
        removeAllViews();
        int color = ContextCompat.getColor(getContext(), mapMode == NavigationOptions.MapMode.NIGHT
                ? R.color.nav_light_green_night : R.color.nav_light_green);
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        for (LaneInformation lane : lanes) {
            View bar = new View(getContext());
            bar.setBackgroundColor(color);
            LayoutParams params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
            // Uses integer pixels; for example, at a density of 2.625, 12dp gives a 31px bar and a
            // 10px margin.
            params.setMarginEnd(width / 3);
            addView(bar, params);
        }
    }
}
