/*
 * Serves two roles, chosen by the launching intent. With ARG_COMPLETED_RESCAN_ID it shows no
 * screen: it deletes the local request, posts RescanCompletedEvent, shows a toast and finishes
 * with RESULT_OK. Otherwise it shows RescanRequestDetailFragment plus a RescanTaskFragment that
 * has no view. Each resume refreshes the task fragment, which reports the request list to
 * onRescanRequestsLoaded; that method finds the request by ARG_RESCAN_REQUEST_ID and enables the
 * buttons. Rescan starts PageListActivity with the request's load data. Decline lets the user pick
 * a reason in a dialog, declines through RescanManager, posts RescanDeclinedEvent and finishes.
 */
package com.tordevio.app.rescanning;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.scanning.PageListActivity;
import com.tordevio.sdk.scanning.DeclineReason;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.scanning.RescanRequest;
import com.tordevio.sdk.scanning.event.RescanCompletedEvent;
import com.tordevio.sdk.scanning.event.RescanDeclinedEvent;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

import javax.inject.Inject;

/**
 * One rescan request (ARG_RESCAN_REQUEST_ID): the driver scans the document again or declines
 * with one of the request's reasons. The scan flow comes back here: with ARG_RESTART_PAGE_LIST
 * after each page, to go on with the page list; with ARG_COMPLETED_RESCAN_ID once the new
 * document was sent, which completes the request.
 */
public class RescanRequestDetailActivity extends InjectingActionBarActivity
    implements RescanTaskFragment.Callbacks {
  public static final String ARG_RESCAN_REQUEST_ID = "ARG_RESCAN_REQUEST_ID";
  public static final String ARG_COMPLETED_RESCAN_ID = "ARG_COMPLETED_RESCAN_ID";
  public static final String ARG_RESTART_PAGE_LIST = "ARG_RESTART_PAGE_LIST";

  protected static final String TAG_DETAIL_FRAGMENT = "TAG_DETAIL_FRAGMENT";
  protected static final String TAG_TASK_FRAGMENT = "TAG_TASK_FRAGMENT";
  /**
   * Request code used for both ways of starting PageListActivity.
   */
  protected static final int REQUEST_PAGE_LIST = 0;

  @Inject protected RescanManager mRescanManager;
  @Inject protected EventBus mEventBus;

  protected String mRescanRequestId;
  protected RescanRequest mRescanRequest;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Checked before setContentView, so a completion intent never shows the screen.
    if (getIntent().hasExtra(ARG_COMPLETED_RESCAN_ID)) {
      String completedId = getIntent().getStringExtra(ARG_COMPLETED_RESCAN_ID);
      // The id comes from the completion extra, not from ARG_RESCAN_REQUEST_ID.
      mRescanManager.deleteLocalRequest(completedId);
      mEventBus.post(new RescanCompletedEvent(completedId));
      Toast.makeText(this, R.string.message_rescan_completed, Toast.LENGTH_LONG).show();
      setResult(Activity.RESULT_OK);
      finish();
      return;
    }

    setContentView(R.layout.activity_rescan_request_detail);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    mRescanRequestId = getIntent().getStringExtra(ARG_RESCAN_REQUEST_ID);

    // Fragments are added only on first creation; after recreation the fragment manager restores
    // them under the same tags, which the tag lookups at the bottom rely on.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.rescan_request_detail_container, new RescanRequestDetailFragment(),
              TAG_DETAIL_FRAGMENT)
          .add(new RescanTaskFragment(), TAG_TASK_FRAGMENT)
          .commit();

      // Reopening the page list only on fresh creation keeps a recreated activity from opening it
      // a second time.
      if (getIntent().getBooleanExtra(ARG_RESTART_PAGE_LIST, false)) {
        startActivityForResult(new Intent(this, PageListActivity.class), REQUEST_PAGE_LIST);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // getTaskFragment returns null when no fragment with that tag is attached.
    if (getTaskFragment() != null) {
      getTaskFragment().refresh();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
  }

  @Override
  public void onRescanRequestsLoaded(List<RescanRequest> rescanRequests) {
    // With a null list nothing changes on screen.
    if (rescanRequests == null) {
      return;
    }
    for (RescanRequest request : rescanRequests) {
      // If mRescanRequestId is null or matches no request, the loop ends and the not-found alert
      // is shown.
      if (request.getId().equals(mRescanRequestId)) {
        mRescanRequest = request;
        getDetailFragment().setRescanRequest(request);
        // The rescan button is enabled once the request is known, since onRescanClick reads
        // mRescanRequest directly.
        findViewById(R.id.button_rescan).setEnabled(true);
        // Decline needs at least one reason, because onDeclineClick builds its dialog from these
        // reasons.
        findViewById(R.id.button_decline).setEnabled(request.getAvailableDeclineReasons() != null
            && !request.getAvailableDeclineReasons().isEmpty());
        return;
      }
    }
    // When the request is not found, dismissing the alert with its button closes the activity.
    SimpleAlert.showAlert(this, null, getString(R.string.message_rescan_request_not_found),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            finish();
          }
        });
  }

  /**
   * Starts scanning a new document for the request, with the load and types of the old one.
   */
  public void onRescanClick(View v) {
    Analytics.logEvent(Analytics.RescanEvent.RESCAN_DETAIL_RESCAN);
    Intent intent = new Intent(this, PageListActivity.class);
    intent.putExtra(PageListActivity.ARG_PASSTHRU, true);
    intent.putExtra(PageListActivity.ARG_RESCAN_REQUEST_ID, mRescanRequest.getId());
    // Load id, load number and document types are passed only when the request has them.
    if (mRescanRequest.getClientLoadId() != null) {
      intent.putExtra(PageListActivity.ARG_LOAD_ID, mRescanRequest.getClientLoadId());
    }
    if (mRescanRequest.getLoadNumber() != null) {
      intent.putExtra(PageListActivity.ARG_LOAD_NUMBER, mRescanRequest.getLoadNumber());
    }
    if (mRescanRequest.getDocumentTypes() != null) {
      intent.putExtra(PageListActivity.ARG_DOC_TYPES, mRescanRequest.getDocumentTypes());
    }
    startActivityForResult(intent, REQUEST_PAGE_LIST);
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  public void onDeclineClick(View v) {
    final List<DeclineReason> reasons = mRescanRequest.getAvailableDeclineReasons();
    // Labels keep the order of reasons, so the dialog's which index maps back to the same
    // DeclineReason.
    String[] labels = new String[reasons.size()];
    for (int i = 0; i < labels.length; i++) {
      labels[i] = reasons.get(i).getReason();
    }
    new AlertDialog.Builder(this).setTitle(R.string.title_decline_rescan)
        .setItems(labels, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Analytics.logEvent(Analytics.RescanEvent.RESCAN_DETAIL_DECLINE);
            // Sends the id of the chosen reason, not its label.
            mRescanManager.declineRescan(mRescanRequest, reasons.get(which).getId());
            // The event is posted as soon as declineRescan returns, before the activity finishes.
            mEventBus.post(new RescanDeclinedEvent(mRescanRequest.getId()));
            setResult(Activity.RESULT_OK);
            finish();
          }
        })
        .setNegativeButton(android.R.string.cancel, null)
        .show();
  }

  /**
   * Both tag lookups return null when no fragment with that tag is attached.
   */
  protected RescanRequestDetailFragment getDetailFragment() {
    return (RescanRequestDetailFragment) getSupportFragmentManager()
        .findFragmentByTag(TAG_DETAIL_FRAGMENT);
  }

  protected RescanTaskFragment getTaskFragment() {
    return (RescanTaskFragment) getSupportFragmentManager().findFragmentByTag(TAG_TASK_FRAGMENT);
  }
}
