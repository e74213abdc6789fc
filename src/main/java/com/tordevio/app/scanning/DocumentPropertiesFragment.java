/*
 * Shows a single-choice list of fixed document types and, if requested, the load's order number,
 * and passes both to the hosting activity. onAttach takes the activity as an
 * OnFragmentInteractionListener. onCreate then reads the arguments, looking up a load by id
 * through the injected LoadManager or keeping a plain load number, and reports that number to the
 * listener. onCreateView fills the label and list, and onActivityCreated wires item clicks to
 * report the checked types. The listener and mLoadManager must both be set before onCreate runs,
 * or the calls there fail.
 */
package com.tordevio.app.scanning;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tordevio.app.Presenter;
import com.tordevio.app.R;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.util.inject.InjectingListFragment;

import java.util.ArrayList;

import javax.inject.Inject;

public class DocumentPropertiesFragment extends InjectingListFragment {
    public static final String ARG_LOAD_NUMBER = "ARG_LOAD_NUMBER";
    public static final String ARG_LOAD_ID = "ARG_LOAD_ID";
    public static final String ARG_SHOW_LOAD = "ARG_SHOW_LOAD";

    /**
     * A type's index here is its list position, and getSelectedDocTypes maps checked positions
     * back through this array.
     */
    protected final String[] DOCUMENT_TYPES = {
            "Trip Sheet", "Bill of Lading",
            "Lumper Receipt", "Toll Receipt", "Fuel Receipt", "Scale Ticket",
            "Pallet Receipt", "Trailer Wash", "Intermodal J1",
            "Trailer Control Record", "Repair Order", "Claims OS&D", "Donation Receipt",
            "Citation", "Inspection", "Accounting Services", "Other"
    };

    protected Load mLoad;
    protected String mLoadNumber;
    protected boolean mShowLoad = false;
    protected OnFragmentInteractionListener mListener;
    @Inject
    protected LoadManager mLoadManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A load id wins over a load number; when both are present, the number is ignored, and
            // if the lookup returns no load the listener is told null.
            if (getArguments().containsKey(ARG_LOAD_ID)) {
                String loadId = getArguments().getString(ARG_LOAD_ID);

                mLoad = mLoadManager.getLoad(loadId);
            }
            else if (getArguments().containsKey(ARG_LOAD_NUMBER)) {
                mLoadNumber = getArguments().getString(ARG_LOAD_NUMBER);
            }

            // Read regardless of which load key was supplied, and defaults to false, which hides
            // the load number.
            mShowLoad = getArguments().getBoolean(ARG_SHOW_LOAD, false);
        }

        // Told once the arguments are read (onAttach runs before this). The listener receives null
        // when neither a load nor a load number is set.
        if (mLoad != null) {
            mListener.onLoadNumberChanged(mLoad.getOrderNumber());
        }
        else {
            mListener.onLoadNumberChanged(mLoadNumber);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_document_properties, container, false);
        Presenter p = new Presenter(v);

        // When shown, the number comes from the looked-up load first and otherwise from the raw
        // argument, matching what onCreate reported.
        if (mShowLoad) {
            if (mLoad != null) {
                p.setText(R.id.load_number, mLoad.getOrderNumber());
            }
            else {
                p.setText(R.id.load_number, mLoadNumber);
            }
        }
        else {
            v.findViewById(R.id.label_load_number).setVisibility(View.GONE);
            v.findViewById(R.id.load_number).setVisibility(View.GONE);
        }

        ListAdapter adapter = new ArrayAdapter<>(
                getActivity(),
                android.R.layout.simple_list_item_single_choice,
                DOCUMENT_TYPES);

        setListAdapter(adapter);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListView list = getListView();
        // Every click reports the whole current selection from getSelectedDocTypes, not only the
        // row that was tapped.
        list.setOnItemClickListener((AdapterView<?> adapterView, View v, int i, long l) -> {
            mListener.onDocTypeSelected(getSelectedDocTypes());
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        }
        catch (ClassCastException e) {
            // Rethrown with the activity named so a host that lacks the interface fails with a
            // clear message.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onLoadNumberChanged(String loadNumber);
        void onDocTypeSelected(String[] docTypes);
    }

    /**
     * Walks the type indices and keeps each one whose position is checked; with positions 1 and 4
     * checked the result is {"Bill of Lading", "Fuel Receipt"}, and with none checked it is an
     * empty array.
     */
    protected String[] getSelectedDocTypes() {
        SparseBooleanArray sba = getListView().getCheckedItemPositions();

        ArrayList<String> docTypes = new ArrayList<>();

        for (int i = 0; i < DOCUMENT_TYPES.length; i++) {
            // SparseBooleanArray.get returns false for positions that were never recorded, so
            // unchecked rows are skipped.
            if (sba.get(i)) {
                docTypes.add(DOCUMENT_TYPES[i]);
            }
        }

        String[] array = new String[docTypes.size()];
        docTypes.toArray(array);

        return array;
    }
}
