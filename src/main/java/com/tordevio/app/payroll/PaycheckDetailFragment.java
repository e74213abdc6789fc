/*
 * Shows the child line items of one line item as a vertical list with dividers. Tapping a child
 * that has its own details opens a new detail screen for it, one level per screen. The item
 * arrives as a parcelable argument set by newInstance and read in onCreate, before onCreateView
 * builds the list.
 */
package com.tordevio.app.payroll;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.news.DividerItemDecoration;
import com.tordevio.sdk.loads.dao.LineItem;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

public class PaycheckDetailFragment extends InjectingFragment {

    private static final String LOG_TAG = "com.tordevio.app.payroll.PaycheckDetailFragment";

    protected View mRootView;
    protected RecyclerView mRecyclerView;

    /**
     * Item whose children are listed. It is null when the fragment was built without one.
     */
    protected LineItem mDetail;

    /**
     * These fields are filled by this class's injection binding, which also injects
     * InjectingFragment's members.
     */
    @Inject
    protected EventBus mEventBus;
    @Inject
    protected IConfig mConfig;
    @Inject
    protected PayrollManager mPayrollManager;

    public static PaycheckDetailFragment newInstance(LineItem detail) {
        PaycheckDetailFragment fragment = new PaycheckDetailFragment();
        Bundle args = new Bundle();
        // A null detail is left out of the bundle, so onCreate reads back null and nothing is
        // listed.
        if (detail != null) {
            args.putParcelable(PaycheckDetailActivity.ARG_DETAIL, detail);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so all state
     * comes from the arguments bundle.
     */
    public PaycheckDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mDetail = getArguments().getParcelable(PaycheckDetailActivity.ARG_DETAIL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_paycheck_detail, container, false);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.line_item_list);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(
                new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // Must follow the assignment of mRecyclerView, because refresh sets an adapter on it.
        refresh();

        return mRootView;
    }

    /**
     * Installs a new adapter on each call. With no detail or no child list, any earlier adapter
     * stays in place.
     */
    public void refresh() {
        if (mDetail != null) {
            if (mDetail.getLineItems() != null) {
                Log.d(LOG_TAG, "LineItems: " + mDetail.getLineItems().size());
                mRecyclerView.setAdapter(new PaycheckDetailAdapter(mDetail.getLineItems(),
                        item -> launchDetails(item)));
            } else {
                Log.d(LOG_TAG, "No line items found for paycheck");
            }
        }
    }

    /**
     * Opens another detail activity with the tapped child as its item, sliding in from the left.
     * Back in that activity slides it out to the right.
     */
    private void launchDetails(LineItem item) {
        Intent intent = new Intent(getActivity(), PaycheckDetailActivity.class);
        intent.putExtra(PaycheckDetailActivity.ARG_DETAIL, item);
        Analytics.logEvent(Analytics.PayrollEvent.PAYROLL_DETAIL_DETAIL);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    public interface LineItemSelectionListener {
        public void onItemSelected(LineItem item);
    }
}
