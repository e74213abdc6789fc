/*
 * Shows paychecks in a RecyclerView under two fixed rows: a message row at position 0 that shows
 * or hides a sync error text, and a column-label row at position 1. Position n of 2 or more maps
 * to paychecks[n - 2]. Each item row is styled from its item's style, value and details, and rows
 * with details pass the tapped item to the selection listener. The header message is kept in
 * mHeaderMessage and applied whenever row 0 binds, and setHeaderMessage also pushes it straight to
 * the bound header.
 */
package com.tordevio.app.payroll;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordevio.app.Application;
import com.tordevio.app.R;
import com.tordevio.sdk.loads.dao.LineItem;

import java.util.List;

public class PaycheckAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType. The message and label codes equal their fixed
     * positions, 0 and 1, and every later position uses TYPE_ITEM.
     */
    protected static final int TYPE_MESSAGE = 0;
    protected static final int TYPE_LABELS = 1;
    protected static final int TYPE_ITEM = 2;

    /**
     * Held by reference, not copied. A replacement list goes through setPaychecks, which rebinds
     * every row.
     */
    protected List<LineItem> mPaychecks;
    protected PaycheckListFragment.PaycheckSelectionListener mListener;

    /**
     * Last message given to setHeaderMessage. Null hides the text, and each bind of row 0 applies
     * the current value.
     */
    protected String mHeaderMessage = null;

    /**
     * Holder last bound at position 0, or null before the first bind. It lets setHeaderMessage
     * change the visible text at once.
     */
    protected HeaderViewHolder mHeader;

    public PaycheckAdapter(List<LineItem> paychecks, PaycheckListFragment.PaycheckSelectionListener listener) {
        mPaychecks = paychecks;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Label and item rows share one layout, and only the message row inflates its own.
        if(viewType == TYPE_MESSAGE) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_sync_error, parent, false);
            return new HeaderViewHolder(view);
        } else if(viewType == TYPE_ITEM || viewType == TYPE_LABELS) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_paycheck_detail, parent, false);
            return new LineItemViewHolder(view);
        }

        throw new RuntimeException("No PaycheckAdapter ViewHolder types match viewType=" + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)){
            case TYPE_MESSAGE:
                mHeader = (HeaderViewHolder) holder;
                mHeader.setMessage(mHeaderMessage);
                break;
            case TYPE_LABELS:
                LineItemViewHolder labelHolder = (LineItemViewHolder) holder;

                // The tint color string comes from the application object, and Color.parseColor
                // turns it into the int used for both column headings.
                Application application = (Application) labelHolder.mItemLabel.getContext().getApplicationContext();

                labelHolder.mItemLabel.setText(labelHolder.mItemLabel.getResources().getString(R.string.paycheck_date));
                labelHolder.mItemLabel.setTextColor(Color.parseColor(application.getTintColor()));

                labelHolder.mItemValue.setText(labelHolder.mItemValue.getResources().getString(R.string.paycheck_amount));
                labelHolder.mItemValue.setTextColor(Color.parseColor(application.getTintColor()));
                break;
            case TYPE_ITEM:
                // Position p reads list index p - 2, so position 2 shows the first paycheck.
                final LineItem item = getItem(position);
                // A null entry returns early, leaving the recycled holder with whatever it showed
                // before.
                if (item == null) return;

                LineItemViewHolder vh = (LineItemViewHolder) holder;

                vh.mItemLabel.setText(PaycheckHelper.formatLabel(item));
                // Make sure we are back to plain type
                vh.mItemLabel.setTypeface(null, Typeface.NORMAL);

                // Holders are recycled, so the margin is reset to no indentation before this
                // item's style is applied. Otherwise an indented row's margin would carry over to
                // the next item bound here.
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) vh.mItemLabel.getLayoutParams();
                params.leftMargin = (int) vh.mView.getResources().getDimension(R.dimen.line_item_no_indentation);

                // BOLD changes only the typeface and INDENT only the left margin. Any other style
                // keeps both defaults.
                if (item.getStyle() == LineItem.Style.BOLD) {
                    vh.mItemLabel.setTypeface(null, Typeface.BOLD);
                } else if (item.getStyle() == LineItem.Style.INDENT) {
                    params.leftMargin = (int) vh.mView.getResources().getDimension(R.dimen.line_item_indentation);
                }
                // The params are set back so the margin change is applied to the label.
                vh.mItemLabel.setLayoutParams(params);

                // A null value takes the value text out of the layout (GONE).
                if (item.getValue() != null) {
                    vh.mItemValue.setVisibility(View.VISIBLE);
                    vh.mItemValue.setText(PaycheckHelper.formatValue(item));
                } else {
                    vh.mItemValue.setVisibility(View.GONE);
                }

                // Only items with details are clickable, and their listener captures this row's
                // item, so it is rebuilt on every bind. Other rows drop any listener left from a
                // previous bind, so a recycled row never opens an older item.
                if (item.getDetails() != null) {
                    vh.mItemDetail.setVisibility(View.VISIBLE);
                    vh.mView.setClickable(true);
                    vh.mView.setOnClickListener(view -> {
                        mListener.onPaycheckSelected(item);
                    });
                } else {
                    vh.mView.setOnClickListener(null);
                    vh.mView.setClickable(false);
                    // Invisible rather than gone, so it keeps its space in the layout.
                    vh.mItemDetail.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list shows nothing, not even the two fixed rows. Otherwise, for example, 3
        // paychecks give 5 rows.
        return mPaychecks.isEmpty() ? 0 : mPaychecks.size() + 2;
    }

    @Override
    public long getItemId(int position) {
        // Positions 0 and 1 have no line item and return -1. The type constants hold exactly those
        // two numbers.
        if(position == TYPE_MESSAGE || position == TYPE_LABELS) {
            return -1;
        }
        return getItem(position).getId();
    }

    /**
     * Updates a header that is already bound right away, then rebinds all rows. Before the first
     * bind the message waits in mHeaderMessage.
     */
    public void setHeaderMessage(String errorStr) {
        mHeaderMessage = errorStr;
        if (mHeader != null) mHeader.setMessage(errorStr);

        notifyDataSetChanged();
    }

    protected LineItem getItem(int position) {
        // Positions below 2 give a negative index, which a standard List rejects with
        // IndexOutOfBoundsException.
        return mPaychecks.get(position - 2);
    }

    public void setPaychecks(List<LineItem> paychecks) {
        mPaychecks = paychecks;
        // Rebinds every row. An empty list also hides the message and label rows.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0) {
            return TYPE_MESSAGE;
        } else if(position == 1) {
            return TYPE_LABELS;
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
