/*
 * Displays line items in a recycler view whose empty and progress views come from the same layout,
 * and lets the host activity push data and failure state into it. setPaychecks builds the adapter
 * on the first non-null list and afterwards updates it in place. Null data removes the adapter.
 * setFailed shows a sync error that includes the last sync time, either as the empty-view text
 * when nothing is listed or as the adapter's header message above existing items. Both setters use
 * mRecyclerView, so they need onCreateView to have run first.
 */
package com.tordevio.app.payroll;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.tordevio.app.EnhancedRecyclerView;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.news.DividerItemDecoration;
import com.tordevio.sdk.loads.dao.LineItem;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PaycheckListFragment extends InjectingFragment {
 
  @Inject protected IConfig mConfig;
  @Inject protected PayrollManager mPayrollManager;

  protected EnhancedRecyclerView mRecyclerView;
  protected List<LineItem> mPaychecks;
  private static final String LOG_TAG = PaycheckListFragment.class.getName();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View v = inflater.inflate(R.layout.fragment_paycheck_list, container, false);
      mRecyclerView = (EnhancedRecyclerView) v.findViewById(R.id.paycheck_list);

      Context context = v.getContext();
      mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
      mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
      mRecyclerView.setEmptyView(v.findViewById(R.id.layout_empty_paychecks));
      mRecyclerView.setProgressView(v.findViewById(R.id.layout_progress));

      return v;
  }

  public void setPaychecks(List<LineItem> paychecks, boolean synced) {
    mPaychecks = paychecks;
    if (mPaychecks != null) {
      // The first non-null list creates the adapter, and its click callback opens the detail
      // screen for the tapped item.
      if (mRecyclerView.getAdapter() == null) {
        mRecyclerView.setAdapter(new PaycheckAdapter(mPaychecks, (item) -> launchDetails(item)));
      } else {
        ((PaycheckAdapter)mRecyclerView.getAdapter()).setPaychecks(mPaychecks);
      }
      // Clear the header message if we have data and we've synced
      if (synced) {
        ((PaycheckAdapter)mRecyclerView.getAdapter()).setHeaderMessage(null);
      }
    } else {
      // With the adapter gone, a later non-null list creates a fresh adapter, and setFailed treats
      // the list as empty.
      mRecyclerView.setAdapter(null);
    }
  }

  private void launchDetails(LineItem item) {
    Intent intent = new Intent(getActivity(), PaycheckDetailActivity.class);
    // putExtra only accepts a LineItem as a Parcelable or Serializable value. The detail screen
    // reads it under this key.
    intent.putExtra("ARG_DETAIL", item);
    Analytics.logEvent(Analytics.PayrollEvent.PAYROLL_LIST_DETAIL);
    getActivity().startActivity(intent);
    // The transition override applies to the activity just started, so it must follow
    // startActivity.
    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  public void setFailed(boolean failed) {
    // The label lives inside the empty view, which onCreateView installs.
    TextView emptyPaychecks = (TextView) mRecyclerView.getEmptyView()
        .findViewById(R.id.label_empty_paychecks);

    if (failed) {
      String headerMessage = getResources().getString(R.string.message_payroll_sync_error,
          mPayrollManager.getLastSynced());

      // For example, when the first sync fails with no data, the error goes into the empty label.
      // setPaychecks with an empty list and synced=true then installs an adapter with no header,
      // so only the empty-view message carries the error.
      if (mPaychecks == null || mPaychecks.isEmpty() || mRecyclerView.getAdapter() == null) {
        emptyPaychecks.setText(headerMessage);

        setPaychecks(new ArrayList<LineItem>(), true);
      } else {
        Log.d(LOG_TAG, "setHeaderMessage: " + headerMessage);
        ((PaycheckAdapter)mRecyclerView.getAdapter()).setHeaderMessage(headerMessage);
      }
    } else {
      // Resets the default text so that a later plain empty list does not show a stale error.
      emptyPaychecks.setText(getResources().getString(R.string.message_empty_paychecks));
    }
  }

  public interface PaycheckSelectionListener {
    void onPaycheckSelected(LineItem item);
  }
}
