/*
 * Displays one transaction, found by the id in ARG_TRANSACTION_ID. The title is the name of its
 * form version, and the date is formatted through ConversationDetailAdapter's helpers. The body is
 * the transaction's text, which Presenter then linkifies using the configured client key. The
 * conversation manager and the config come from the injecting base activity, and the up button
 * only finishes the screen.
 */
package com.tordevio.app.messaging;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.Presenter;
import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.Tx;

/**
 * One message in full (ARG_TRANSACTION_ID), with its links, phone numbers and load numbers made
 * clickable.
 */
public class MessageDisplayActivity extends InjectingActionBarMotionActivity {
  public static final String ARG_TRANSACTION_ID = "ARG_TRANSACTION_ID";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_message_display);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // The id is -1 when the extra is missing; if the lookup returns null, the screen closes before
    // anything is bound.
    Tx tx = mConversationManager.getTxById(getIntent().getLongExtra(ARG_TRANSACTION_ID, -1));
    if (tx == null) {
      finish();
      return;
    }
    setTitle(tx.getFormVersion().getName());

    View root = findViewById(R.id.layout_message);
    Presenter presenter = new Presenter(root);
    presenter.setText(R.id.label_transaction_date,
        ConversationDetailAdapter.formatDate(ConversationDetailAdapter.getDate(tx)));
    // Trimmed so that blank lines at either end of the rendered text do not pad the body.
    presenter.setText(R.id.label_transaction_body, tx.toString(this).trim());
    presenter.linkify(R.id.label_transaction_body, mConfig.getClientKey());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
