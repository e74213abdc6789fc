/*
 * Shows a dashboard card listing payroll summary lines taken from the card's configuration
 * properties rather than from a loader or network call. onCreateView inflates the card, keeps the
 * inflater and calls showPayItems. showPayItems parses the payroll-summary JSON array into
 * LineItem objects and picks the error, empty or list state. showItems then inflates one row per
 * line item into the payroll container, and tapping the summary opens the full paycheck list.
 */
package com.tordevio.app.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.payroll.PaycheckHelper;
import com.tordevio.app.payroll.PaycheckListActivity;
import com.tordevio.app.payroll.PayrollManager;
import com.tordevio.sdk.loads.dao.LineItem;
import com.tordevio.sdk.util.DashboardItem;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * A simple fragment used to preview the payroll summary items.
 **/
public class PayrollFragment extends DashboardFragment {

  /**
   * Get a new instance of this fragment
   *
   * @param dashboardItem Object representing configuration of dashboard item
   * @return A new instance of the specified payroll card
   */
  public static PayrollFragment newInstance(DashboardItem dashboardItem) {
    // Only the dashboard item is stored; unlike the news card, no position argument is needed
    // because no loader id is derived.
    PayrollFragment payrollItemFragment = new PayrollFragment();

    Bundle args = new Bundle();

    args.putParcelable("ARG_DASHBOARD_ITEM", dashboardItem);

    payrollItemFragment.setArguments(args);

    return payrollItemFragment;
  }

  @Inject
  protected PayrollManager mPayrollManager;
  @Inject
  protected ImageLoader mImageLoader;

  protected ProgressBar mProgress;
  protected View mEmptyMessage;
  protected View mPayrollView;
  protected View mErrorMessage;
  protected View mFooter;
  protected View mDivider;

  /**
   * Kept from onCreateView for showItems; it is null until the view has been created.
   */
  protected LayoutInflater mInflater;

  /**
   * Null when the properties lack a payroll summary, and empty when the array has no entries.
   */
  protected List<LineItem> mPaychecks;

  /* Lifecycle functions */

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // Retaining the instance keeps mPaychecks across configuration changes, though showPayItems
    // parses the properties again in each onCreateView.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dashboard_card_payroll, container, false);

    setRootView(view);
    updateHeader(view);

    mInflater = inflater;

    mProgress = (ProgressBar) view.findViewById(R.id.progress);
    mPayrollView = view.findViewById(R.id.payroll_layout);
    mEmptyMessage = view.findViewById(R.id.layout_empty_inbox);
    mErrorMessage = view.findViewById(R.id.layout_error);
    mDivider = view.findViewById(R.id.divider);
    mFooter = view.findViewById(R.id.layout_dashboard_footer_action);

    // Runs only after every view field above is assigned, since each state method touches them.
    showPayItems();

    // The whole summary area is clickable, not just the footer.
    mPayrollView.setOnClickListener(v -> viewPayroll());

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /* Helper functions */

  protected void showProgress() {
    mProgress.setVisibility(View.VISIBLE);
    mPayrollView.setVisibility(View.GONE);
    mEmptyMessage.setVisibility(View.GONE);
    mErrorMessage.setVisibility(View.GONE);
    toggleFooter(false);
  }

  protected void showPayroll() {
    mProgress.setVisibility(View.GONE);
    mPayrollView.setVisibility(View.VISIBLE);
    mEmptyMessage.setVisibility(View.GONE);
    mErrorMessage.setVisibility(View.GONE);
  }

  protected void showEmptyInboxMessage() {
    mProgress.setVisibility(View.GONE);
    mPayrollView.setVisibility(View.GONE);
    mEmptyMessage.setVisibility(View.VISIBLE);
    mErrorMessage.setVisibility(View.GONE);
    toggleFooter(false);
  }

  protected void showErrorMessage() {
    mProgress.setVisibility(View.GONE);
    mPayrollView.setVisibility(View.GONE);
    mEmptyMessage.setVisibility(View.GONE);
    mErrorMessage.setVisibility(View.VISIBLE);
    toggleFooter(false);
  }

  protected void toggleFooter(boolean visible) {
    if (visible) {
      mDivider.setVisibility(View.VISIBLE);
      mFooter.setVisibility(View.VISIBLE);
    } else {
      mDivider.setVisibility(View.GONE);
      mFooter.setVisibility(View.GONE);
    }
  }

  public void viewPayroll() {
    Intent intent = new Intent(getActivity(), PaycheckListActivity.class);
    intent.putExtra("ARG_PAYROLL_TITLE", mDashboardItem.getHeader());
    Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_PAYROLL_LIST);
    getActivity().startActivity(intent);
    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  /* View and helper functions */

  protected void showPayItems() {
    mPaychecks = getPayrollSummary();
    // A missing summary shows the error message and an empty array shows the empty message. Only a
    // non-empty list builds rows, and the footer is hidden in every branch.
    if (mPaychecks == null) {
      showErrorMessage();
    } else if (mPaychecks.size() > 0) {
      toggleFooter(false);
      showItems();
    } else {
      showEmptyInboxMessage();
    }
  }

  private void showItems() {
    showPayroll();
    LinearLayout container = (LinearLayout) mPayrollView.findViewById(R.id.payroll_container);
    // Clearing first means a repeated call replaces the rows instead of appending a second copy.
    container.removeAllViews();
    for (final LineItem payItem : mPaychecks) {
      // Inflated with attachToRoot false, so the row gets the container's layout params but is
      // added explicitly below.
      ViewGroup payrollItem = (ViewGroup) mInflater.inflate(R.layout.dashboard_payroll_item, container, false);
      ((TextView) payrollItem.findViewById(R.id.item_label)).setText(PaycheckHelper.formatLabel(payItem));
      ((TextView) payrollItem.findViewById(R.id.item_value)).setText(PaycheckHelper.formatValue(payItem));
      container.addView(payrollItem);
    }
  }

  public List<LineItem> getPayrollSummary() {
    final JsonObject props = mDashboardItem.getProperties();
    List<LineItem> result = null;

    // A null properties object and a missing key both give null, which showPayItems treats as an
    // error. For a two-element array, the result holds two LineItems in array order.
    if (props != null && props.get("payroll-summary") != null) {
      result = new ArrayList<LineItem>();
      final JsonArray info = mDashboardItem.getProperties().getAsJsonArray("payroll-summary");
      // LineItem supplies its own Gson configuration, which is used for each element.
      Gson g = LineItem.createGson();
      for (final JsonElement e : info) {
        result.add(g.fromJson(e, LineItem.class));
      }
    }
    return result;
  }
}
