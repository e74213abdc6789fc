/*
 * Shows a multi-choice dialog built from a TreeMap of labels to flags, and displays the checked
 * labels, joined by commas, as the spinner's single item. mItems and mSelected are parallel arrays
 * in key order. The dialog writes each tick straight into mSelected, and OK refreshes the shown
 * text and passes that same array to the listener.
 */
package com.tordevio.app.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import com.tordevio.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * A spinner that picks several items: a tap opens a list of check boxes, and the spinner shows the
 * checked items joined by commas.
 */
public class MultiSpinner extends AppCompatSpinner {

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }

    /**
     * Empty until setItems is called, so getSelectedItems and the dialog still work before then.
     */
    private String[] mItems = new String[0];
    private boolean[] mSelected = new boolean[0];
    private MultiSpinnerListener mListener;

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The items in key order, each checked when its value is true. */
    public void setItems(TreeMap<String, Boolean> items, MultiSpinnerListener listener) {
        // TreeMap returns its keys sorted, so index i names the same item in both arrays; for
        // example, {b=false, a=true} gives [a, b] and [true, false].
        mItems = items.keySet().toArray(new String[0]);
        mSelected = new boolean[mItems.length];
        for (int i = 0; i < mItems.length; i++) {
            mSelected[i] = items.get(mItems[i]);
        }
        mListener = listener;
        showSelection();
    }

    public String[] getSelectedItems() {
        List<String> selected = new ArrayList<>();
        for (int i = 0; i < mItems.length; i++) {
            if (mSelected[i]) {
                selected.add(mItems[i]);
            }
        }
        return selected.toArray(new String[0]);
    }

    @Override
    public boolean performClick() {
        // Each tick writes into mSelected at once; the shown text and the listener are updated
        // only when OK is pressed.
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(mItems, mSelected, (dialog, which, isChecked) -> mSelected[which] = isChecked)
                .setPositiveButton(R.string.nav_ok, (dialog, which) -> {
                    showSelection();
                    if (mListener != null) {
                        // The listener receives mSelected itself, indexed in the keys' sorted
                        // order.
                        mListener.onItemsSelected(mSelected);
                    }
                })
                .show();
        // Returns true because the dialog takes the place of the spinner's own popup.
        return true;
    }

    private void showSelection() {
        // Replaces the adapter with one whose only entry is the joined text; for example, with a
        // and c checked, it shows "a, c".
        setAdapter(new ArrayAdapter<>(getContext(), R.layout.list_item_nav_spinner,
                new String[] {String.join(", ", getSelectedItems())}));
    }
}
