package com.tordevio.app.payroll;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordevio.app.R;

/**
 * Row of a payroll list: label, value and the arrow shown when the item has details.
 */
public class LineItemViewHolder extends RecyclerView.ViewHolder {
    public View mView;
    public TextView mItemLabel;
    public TextView mItemValue;
    public View mItemDetail;

    public LineItemViewHolder(View view) {
        super(view);
        mView = view;
        mItemLabel = (TextView) view.findViewById(R.id.item_label);
        mItemValue = (TextView) view.findViewById(R.id.item_value);
        // The views are looked up once here, so binding a row does not search the view tree again.
        mItemDetail = view.findViewById(R.id.item_detail);
    }
}
