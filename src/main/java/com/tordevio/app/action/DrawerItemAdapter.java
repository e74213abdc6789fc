/*
 * Builds the drawer's list rows from DrawerItem objects and reuses recycled row views. Each item's
 * disabled flag decides whether its row takes clicks and whether its label is greyed.
 */
package com.tordevio.app.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.util.inject.InjectingArrayAdapter;

import java.util.List;

/**
 * The rows of one drawer page: each item's icon and label, greyed out while disabled.
 */
public class DrawerItemAdapter extends InjectingArrayAdapter<DrawerItem> {

    /**
     * Read once in the constructor and passed to DrawerItem.getIcon, so every row asks the
     * resource manager for the icon variant of the same density.
     */
    protected final int mDensity;

    public DrawerItemAdapter(Context context, List<DrawerItem> items) {
        super(context, R.layout.drawer_list_item, items);
        mDensity = context.getResources().getDisplayMetrics().densityDpi;
    }

    @Override
    public boolean isEnabled(int position) {
        // A disabled item's row does not take list clicks, so DrawerListFragment.onListItemClick
        // is not reached for it.
        return !getItem(position).isDisabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the row the list offers. Otherwise it inflates a new row without attaching it,
        // because the list attaches the returned view itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.drawer_list_item, parent, false);
        DrawerItem item = getItem(position);

        TextView label = (TextView) view.findViewById(R.id.drawer_item_label);
        label.setText(item.getAction().getLabel());
        // Only the label is greyed. The icon is set the same way in either state, and a null icon
        // clears the image view.
        label.setEnabled(!item.isDisabled());
        ((ImageView) view.findViewById(R.id.drawer_item_icon)).setImageDrawable(item.getIcon(mDensity));
        return view;
    }
}
