/*
 * Lists the child line items of one item in a RecyclerView below a single message row at position
 * 0, which shows or hides a sync error text. Position n of 1 or more maps to lineItems[n - 1].
 * Each row is styled from its item's style, value and details, and rows with details pass the
 * tapped item to the selection listener. The header message is kept in mHeaderMessage and read
 * whenever row 0 binds.
 */
package com.tordevio.app.payroll;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordevio.app.R;
import com.tordevio.sdk.loads.dao.LineItem;

import java.util.List;

public class PaycheckDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes. TYPE_HEADER is returned only for position 0.
     */
    protected static final int TYPE_HEADER = 0;
    protected static final int TYPE_ITEM = 1;

    /**
     * Held by reference. It is replaced through setLineItems, which rebinds every row.
     */
    protected List<LineItem> mLineItems;
    protected PaycheckDetailFragment.LineItemSelectionListener mListener;

    /**
     * Message for the header row. Null hides its text.
     */
    protected String mHeaderMessage = null;

    /**
     * Set on the first bind of row 0. Until then setHeaderMessage only stores the message and
     * skips the refresh.
     */
    protected HeaderViewHolder mHeader;

    public PaycheckDetailAdapter(List<LineItem> lineItems,
                                 PaycheckDetailFragment.LineItemSelectionListener listener) {
        mLineItems = lineItems;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_paycheck_detail, parent, false);
            return new LineItemViewHolder(view);
        } else if(viewType == TYPE_HEADER) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_sync_error, parent, false);
            return new HeaderViewHolder(view);
        }

        throw new RuntimeException("No PaycheckDetailAdapter ViewHolder types match viewType=" + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)){
            case TYPE_HEADER:
                mHeader = (HeaderViewHolder) holder;
                mHeader.setMessage(mHeaderMessage);
                break;
            case TYPE_ITEM:
                // Position p reads index p - 1. Entries must be non-null, since formatLabel reads
                // the item's label type.
                final LineItem item = getItem(position);

                LineItemViewHolder vh = (LineItemViewHolder) holder;

                vh.mItemLabel.setText(PaycheckHelper.formatLabel(item));
                // Make sure we are back to plain type
                vh.mItemLabel.setTypeface(null, Typeface.NORMAL);

                // Recycled holders keep the previous row's margin and typeface, so both are reset
                // to plain and unindented before this item's style is applied.
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) vh.mItemLabel.getLayoutParams();
                params.leftMargin = (int) vh.mView.getResources().getDimension(R.dimen.line_item_no_indentation);

                // BOLD sets only the typeface and INDENT only the left margin. Other styles keep
                // the defaults set above.
                if (item.getStyle() == LineItem.Style.BOLD) {
                    vh.mItemLabel.setTypeface(null, Typeface.BOLD);
                } else if (item.getStyle() == LineItem.Style.INDENT) {
                    params.leftMargin = (int) vh.mView.getResources().getDimension(R.dimen.line_item_indentation);
                }
                vh.mItemLabel.setLayoutParams(params);

                // A null value takes the value text out of the layout (GONE).
                if (item.getValue() != null) {
                    vh.mItemValue.setVisibility(View.VISIBLE);
                    vh.mItemValue.setText(PaycheckHelper.formatValue(item));
                } else {
                    vh.mItemValue.setVisibility(View.GONE);
                }

                // Rows with details get a new click listener that captures this item. Other rows
                // lose any listener left from an earlier bind and stop being clickable.
                if (item.getDetails() != null) {
                    vh.mItemDetail.setVisibility(View.VISIBLE);
                    vh.mView.setClickable(true);
                    vh.mView.setOnClickListener(view -> {
                        mListener.onItemSelected(item);
                    });
                } else {
                    // Invisible rather than gone, so it keeps its space in the layout.
                    vh.mItemDetail.setVisibility(View.INVISIBLE);
                    vh.mView.setOnClickListener(null);
                    vh.mView.setClickable(false);
                }
                break;

        }
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 rows, so no message row is shown. For example, 4 items give 5
        // rows.
        return mLineItems.isEmpty() ? 0 : mLineItems.size() + 1;
    }

    /**
     * The message is kept until the header row binds. Once bound, the full refresh rebinds the
     * header from mHeaderMessage.
     */
    public void setHeaderMessage(String errorStr) {
        mHeaderMessage = errorStr;
        if (mHeader != null) {
            notifyDataSetChanged();
        }
    }

    protected LineItem getItem(int position) {
        // Item positions start at 1, so position 1 reads index 0.
        return mLineItems.get(position - 1);
    }

    public void setLineItems(List<LineItem> items) {
        mLineItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0) {
            // Only position 0 is the header, and every other position is an item.
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextView;

        public HeaderViewHolder(View view) {
            super(view);
            mTextView = (TextView) view.findViewById(R.id.label_error);
        }

        public void setMessage(String message) {
            // hide views when there is no sync error
            if (message == null) {
                mTextView.setVisibility(View.GONE);
            // otherwise show views and set text
            } else {
                mTextView.setText(message);
                mTextView.setVisibility(View.VISIBLE);
            }
        }
    }
}
