/*
 * Builds one drawer page from its arguments alone. newInstance flattens the given items into a
 * parcelable list of actions, a parallel array of submenu indexes, a page index and the in-motion
 * state. onActivityCreated then rebuilds new DrawerItem objects from those arguments, so the page
 * survives recreation without holding the caller's items. All items of a page share one disabled
 * flag, which comes from the state. A click is passed on with its rebuilt item to the host
 * activity when that activity implements Callbacks.
 */
package com.tordevio.app.action;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.tordevio.app.Application;
import com.tordevio.app.inmotion.InMotionState;
import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.inject.InjectingListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the navigation drawer: the list of a menu's (or submenu's) items. A click goes to
 * the host, which implements Callbacks.
 */
public class DrawerListFragment extends InjectingListFragment {

    private static final String ARG_ACTIONS = "ARG_ACTIONS";
    private static final String ARG_SUBMENU_INDEXES = "ARG_SUBMENU_INDEXES";
    private static final String ARG_PAGE_INDEX = "ARG_PAGE_INDEX";
    private static final String ARG_IN_MOTION_STATE = "ARG_IN_MOTION_STATE";

    public interface Callbacks {
        void onItemClicked(ListView l, int position, View v, DrawerItem item);
    }

    /**
     * Rebuilt in onActivityCreated. Its positions match the adapter's rows, so onListItemClick can
     * index into it with the clicked position.
     */
    protected List<DrawerItem> mItems = new ArrayList<>();

    public static DrawerListFragment newInstance(List<DrawerItem> items, int pageIndex, InMotionState state) {
        ArrayList<Action> actions = new ArrayList<>();
        // Kept parallel to actions: the i-th index belongs to the i-th action. onActivityCreated
        // relies on this when it pairs them up again.
        int[] submenuIndexes = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            actions.add(items.get(i).getAction());
            submenuIndexes[i] = items.get(i).getSubmenuIndex();
        }

        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_ACTIONS, actions);
        args.putIntArray(ARG_SUBMENU_INDEXES, submenuIndexes);
        args.putInt(ARG_PAGE_INDEX, pageIndex);
        // May be null. onActivityCreated treats a null state like UNLOCKED.
        args.putSerializable(ARG_IN_MOTION_STATE, state);

        DrawerListFragment fragment = new DrawerListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        Bundle args = getArguments();
        List<Action> actions = args.getParcelableArrayList(ARG_ACTIONS);
        int[] submenuIndexes = args.getIntArray(ARG_SUBMENU_INDEXES);
        InMotionState state = (InMotionState) args.getSerializable(ARG_IN_MOTION_STATE);
        // Any state other than UNLOCKED disables every item of the page, and a null state leaves
        // them all enabled.
        boolean locked = state != null && state != InMotionState.UNLOCKED;

        // Cleared first so that a repeated call rebuilds the list instead of appending a second
        // copy of every item.
        mItems.clear();
        for (int i = 0; i < actions.size(); i++) {
            // Each item injects itself through the application, so the activity's application must
            // be the app's Application class or this cast fails.
            DrawerItem item = new DrawerItem((Application) activity.getApplication(), actions.get(i));
            item.setSubmenuIndex(submenuIndexes[i]);
            item.setDisabled(locked);
            mItems.add(item);
        }
        setListAdapter(new DrawerItemAdapter(activity, mItems));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // If the host does not implement Callbacks, the click is dropped without notice.
        if (getActivity() instanceof Callbacks) {
            ((Callbacks) getActivity()).onItemClicked(l, position, v, mItems.get(position));
        }
    }
}
