/*
 * Lists the form versions a new conversation can be started with, loaded in the background by a
 * loader from ConversationManager. onCreate() reads optional form codes, refresh() restarts the
 * loader, and onLoadFinished() filters the result through filterForms() and redraws the list and
 * footer in update(). The host activity must implement Callbacks, which onAttach() enforces; it is
 * told of the chat form, of each finished load and of tapped rows. filterForms() also records the
 * chat form and whether any unsupported versions exist, which update() then reads.
 */
package com.tordevio.app.messaging;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.FormVersion;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

/**
 * A fragment representing a list of FormVersions for which new conversations can be started.
 */
public class NewConversationFormVersionListFragment extends InjectingListFragment implements LoaderManager.LoaderCallbacks {
    /**
     * Lets the loader callbacks tell this fragment's loader apart from any other id.
     */
    protected static final int LOADER_ID = 1;
    public static final String ARG_FORM_CODES = "ARG_FORM_CODES";

    @Inject protected IConfig mConfig;
    @Inject protected ConversationManager mConversationManager;

    /**
     * Null when ARG_FORM_CODES is missing or null, which means no code filter is applied.
     */
    private List<String> mFormCodes;

    /**
     * The first supported chat form found; it is never cleared, so a later load cannot replace it.
     */
    protected FormVersion mChatForm;
    /**
     * Filtered versions from the latest load, or null before the first load or when the loader
     * returned null.
     */
    protected List<FormVersion> mFormVersions;
    /**
     * The exact list behind the adapter, so a click position indexes straight into it.
     */
    private List<FormVersion> mListedFormVersions;
    /**
     * Set to true by filterForms() and never reset, so the footer stays once any unsupported
     * version has been seen.
     */
    protected boolean mHasUnsupportedForms;
    protected View mFooter;


    protected Callbacks mListener;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null; the fragment has to be created with an arguments
        // bundle.
        if (getArguments().containsKey(ARG_FORM_CODES)) {
            if (null != getArguments().get(ARG_FORM_CODES)) {
                final String[] formCodes
                        = getArguments().getStringArray(ARG_FORM_CODES);

                mFormCodes = new ArrayList<String>();
                // The array is copied into an ArrayList the fragment owns.
                mFormCodes.addAll(Arrays.asList(formCodes));
            }
        }

        // Keeps this instance, and the loaded lists, across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent; update() attaches it as a list footer when needed.
        mFooter = inflater.inflate(R.layout.footer_unsupported_form_versions, null);

        // Weight 1 with MATCH_PARENT lets the list fill the remaining space in a LinearLayout
        // parent.
        view.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

        return view;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement Callbacks fails here at attach time with a clearer
            // message.
            mListener = (Callbacks) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement Callbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }

    @Override
    public void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        super.onListItemClick(listView, view, position, id);

        if (null != mListener) {
            // The footer is added as not selectable, so click positions refer only to the listed
            // versions.
            mListener.onFragmentInteraction(mListedFormVersions.get(position));
        }
    }

    public void refresh() {
        if (null != getActivity()) {
            Log.d(mConfig.getTag(), "Starting form version database loader");
            // restartLoader() discards the previous load and runs a fresh one; nothing happens
            // while the fragment is not attached.
            getActivity().getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
        }
    }

    protected void update() {
        if (mHasUnsupportedForms) {
            // Removing before adding keeps the footer from being added twice across repeated
            // updates.
            getListView().removeFooterView(mFooter);
            getListView().addFooterView(mFooter, null, false);
        } else {
            getListView().removeFooterView(mFooter);
        }

        // Chat forms are dropped from the visible list; with form codes set, filterForms() can
        // keep a matching chat form, and it is removed here.
        List<FormVersion> nonChatFormVersions = new LinkedList<FormVersion>();
        for(FormVersion formVer: mFormVersions) {
            if(!formVer.isChatForm())
                nonChatFormVersions.add(formVer);
        }

        mListedFormVersions = nonChatFormVersions;
        setListAdapter(new FormVersionListAdapter(getActivity(), nonChatFormVersions));

        // The host gets the chat form on every update, null if none was found.
        mListener.setChatForm(mChatForm);
    }

    /**
     * Keeps supported versions only. With no codes, chat forms are excluded; with codes, any
     * version whose form code is listed is kept. For codes ["A"] and versions A and B supported, C
     * unsupported, the result is [A] and mHasUnsupportedForms becomes true.
     */
    protected List<FormVersion> filterForms(final List<FormVersion> formVersions,
            final List<String> formCodes) {
        final List<FormVersion> filtered = new ArrayList<FormVersion>();

        for (final FormVersion formVersion : formVersions) {

            // Used for sending messages in the Chat UI
            if(formVersion.isChatForm() && formVersion.isSupported() && mChatForm==null) {
                mChatForm = formVersion;
            }

            if (!formVersion.isSupported()) {
                mHasUnsupportedForms = true;
            }

            if (null == formCodes){
                if (!formVersion.isChatForm() && formVersion.isSupported()) {
                    filtered.add(formVersion);
                }
            } else {
                if (formVersion.isSupported()
                        && formCodes.contains(formVersion.getForm().getCode())) {
                    Log.d(mConfig.getTag(), "Found matching form: " + formVersion.getForm().getCode());
                    filtered.add(formVersion);
                }
            }
        }

        return filtered;
    }

    @Override
    public AsyncTaskLoader<List<FormVersion>> onCreateLoader(final int id, final Bundle args) {
        if (LOADER_ID == id) {
            Log.d(mConfig.getTag(), "Initialized NewConversationFormVersionListFragment loader");
            // The flag is true exactly when no form codes narrow the list.
            return mConversationManager.createNewConversationFormVersionsLoader(
                    null == mFormCodes || mFormCodes.size() <= 0);
        }

        // Any other id gets no loader.
        return null;
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        // Don't need to do anything, the adapter will be replaced
        // by the completion of this loader.
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(final Loader loader, final Object data) {
        if (LOADER_ID == loader.getId()) {
            Log.d(mConfig.getTag(), "NewConversationFormVersionListFragment loader finished");
            List<FormVersion> formVersions = (List<FormVersion>)data;

            if (null == formVersions) {
                mFormVersions = null;
            } else {
                mFormVersions = filterForms(formVersions, mFormCodes);
            }
            // The host is told the load finished even when the data was null.
            mListener.onLoadComplete();
        }

        // Don't clobber the empty view, e.g., the progress bar, until there's data.
        // If the view was clobbered, the indefinite animation on the progress bar stops.
        if (null != mFormVersions) {
            update();
        }
    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Called with the version behind the tapped row.
         */
        public void onFragmentInteraction(FormVersion item);

        /**
         * Called from every update() with the chat form, which may be null.
         */
        public void setChatForm(FormVersion chatForm);

        /**
         * Called after each finished load, before the list is redrawn.
         */
        public void onLoadComplete();
    }
}
