/*
 * A bottom-bar tab that inflates its icon, label and badge children into itself and exposes
 * setters for each of them. Active and inactive only switch the view's selected state. The badge
 * appears only for a positive count.
 */
package com.tordevio.app.action;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevio.app.R;

/**
 * A tab of the tablet bottom bar: icon, label and an unread badge.
 */
public class TabView extends LinearLayout {

    protected final ImageView mIcon;
    protected final TextView mLabel;
    protected final TextView mBadge;

    public TabView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(android.view.Gravity.CENTER);
        // Inflates with attachToRoot set to true, so the layout's views become children of this
        // LinearLayout. That is why the lookups below search this view.
        LayoutInflater.from(context).inflate(R.layout.view_tab, this, true);
        mIcon = (ImageView) findViewById(R.id.tab_icon);
        mLabel = (TextView) findViewById(R.id.tab_label);
        mBadge = (TextView) findViewById(R.id.tab_badge);
    }

    public void setLabel(String label) {
        mLabel.setText(label);
    }

    public String getLabel() {
        // Reads the text currently shown, so it reflects the last setLabel call.
        return mLabel.getText().toString();
    }

    public void setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
    }

    public void setActive() {
        setSelected(true);
    }

    public void setInactive() {
        setSelected(false);
    }

    /**
     * The count is shown as text, so 3 shows "3". Zero or a negative count hides the badge with
     * GONE, so it also takes no space in the layout.
     */
    public void setBadgeCount(int count) {
        mBadge.setText(String.valueOf(count));
        mBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
