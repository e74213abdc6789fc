/*
 * Shows a list of cards and forwards clicks on cards that carry an action to the host activity,
 * which must implement OnFragmentInteractionListener. The fragment is retained, so its title and
 * cards survive activity recreation. Each setCards call installs a new ScreenCardAdapter, and the
 * scroll position is kept by saving the first visible card and its top offset before the swap and
 * finding that card again afterwards.
 */
package com.tordevio.app.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.tordevio.sdk.messaging.dao.Screen;
import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.inject.InjectingListFragment;

import java.util.List;

public class ScreenFragment extends InjectingListFragment {

    public interface OnFragmentInteractionListener {
        void onActionClick(Action action);
    }

    protected String mTitle;
    protected List<Screen.Card> mCards;

    // Last first visible card. Used to restore scroll position if list is refreshed
    protected Screen.Card mLastFirstVisibleCard;

    // Top offset of the last first visible card, saved together with it
    private int mLastFirstVisibleTop;

    private OnFragmentInteractionListener mListener;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps mTitle across recreation; ScreenActivity reads it in
        // onCreate.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the listener fails here, with a message naming the
            // activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener means clicks after detach never reach the old activity;
        // onListItemClick checks for null.
        mListener = null;
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        super.onListItemClick(l, v, position, id);

        // Cards without an action, such as static text, are ignored on click.
        Screen.Card item = ((ScreenCardAdapter) getListAdapter()).getItem(position);
        if (null != mListener && null != item.action) {
            mListener.onActionClick(item.action);
        }
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setCards(List<Screen.Card> cards) {
        // Order matters: the position is saved from the old adapter before it is replaced, then
        // looked up in the new one.
        saveScrollPosition();
        mCards = cards;
        setListAdapter(new ScreenCardAdapter(getActivity(), cards));
        restoreScrollPosition();
    }

    public void setMessage(String message) {
        // The empty text only shows while the list has no items, which is why callers set an empty
        // card list first.
        setEmptyText(message);
    }

    /**
     * Save last visible card state from the list
     */
    public void saveScrollPosition() {
        // With no adapter, or an empty one, the previously saved card and offset are kept. The
        // offset is the first child's top, e.g. -20 when that row is scrolled 20 px off the top.
        if (null != getListView().getAdapter()) {
            int idx = getListView().getFirstVisiblePosition();
            if (getListView().getAdapter().getCount() > 0) {
                mLastFirstVisibleCard = (Screen.Card) getListView().getAdapter().getItem(idx);
                View firstView = getListView().getChildAt(0);
                mLastFirstVisibleTop = (firstView == null) ? 0 : firstView.getTop();
            }
        }
    }

    /**
     * Restore scroll position after a list change
     */
    public void restoreScrollPosition() {
        if (null != mLastFirstVisibleCard) {
            // ArrayAdapter.getPosition matches by equals; when the card is not in the new list
            // (-1), the scroll position is left unchanged.
            int idx = ((ScreenCardAdapter) getListAdapter()).getPosition(mLastFirstVisibleCard);

            if (idx != -1) {
                // The top offset saved together with the card is applied again.
                int top = mLastFirstVisibleTop;
                getListView().setSelectionFromTop(idx, top);
            }
        }
    }

}
