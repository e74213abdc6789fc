/*
 * Lets the user send an existing document, named by the ARG_DOCUMENT_ID extra, to an email address
 * typed into the screen. The send is asynchronous: onSendClick hands the request to
 * DocumentManager and disables the button, and the outcome comes back as a DocumentResentEvent or
 * a DocumentResendFailedEvent on the EventBus. The activity only receives these events between
 * onResume and onPause, while it is registered.
 */
package com.tordevio.app.scanning;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tordevio.app.R;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.event.DocumentResendFailedEvent;
import com.tordevio.sdk.scanning.event.DocumentResentEvent;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

/**
 * Sends a copy of an already sent document to another email address.
 */
public class ResendDocumentActivity extends InjectingActionBarActivity {
  public static final String ARG_DOCUMENT_ID = "ARG_DOCUMENT_ID";

  @Inject protected DocumentManager mDocumentManager;
  @Inject protected EventBus mEventBus;

  protected EditText mEmail;
  protected View mSendButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_resend_document);

    mEmail = (EditText) findViewById(R.id.input_email);
    mSendButton = findViewById(R.id.button_send);
  }

  @Override
  protected void onResume() {
    super.onResume();
    mEventBus.register(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    mEventBus.unregister(this);
  }

  public void onSendClick(View v) {
    String email = mEmail.getText().toString().trim();
    // The address is trimmed first, so input of only spaces counts as empty; it shows an error on
    // the field and sends nothing.
    if (email.length() == 0) {
      mEmail.setError(getString(R.string.message_email_required));
      return;
    }
    // The button stays disabled until an outcome event arrives, so repeated taps cannot queue
    // duplicate sends; only the failure handler turns it back on.
    mSendButton.setEnabled(false);
    mDocumentManager.shareDocument(getIntent().getStringExtra(ARG_DOCUMENT_ID), "email", email);
  }

  public void onEventMainThread(DocumentResentEvent event) {
    Toast.makeText(this, R.string.message_document_resent, Toast.LENGTH_LONG).show();
    // RESULT_OK tells the launching screen the copy was sent before this screen closes.
    setResult(Activity.RESULT_OK);
    finish();
  }

  public void onEventMainThread(DocumentResendFailedEvent event) {
    mSendButton.setEnabled(true);
    SimpleAlert.showAlert(this, getString(R.string.message_document_resend_failed));
  }
}
