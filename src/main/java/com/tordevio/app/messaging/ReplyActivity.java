/*
 * Hosts a reply form for one conversation. onCreate reads the conversation id, form version id and
 * optional load extras from the intent, and on first creation places a FormFragment under a fixed
 * tag. Every later lookup of that fragment goes through the tag. The send item stays disabled
 * until the fragment has a form version. Pressing send disables it, shows the indeterminate
 * progress spinner and asks the fragment to validate. The fragment answers through onValidated,
 * which either saves the reply through the injected ConversationManager and finishes, or shows a
 * toast and lets the user try again.
 */
package com.tordevio.app.messaging;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.FormVersion;
import com.tordevio.sdk.messaging.forms.FormFragment;
import com.tordevio.sdk.util.SimpleAlert;

import javax.inject.Inject;

public class ReplyActivity extends InjectingActionBarMotionActivity implements FormFragment.Callbacks {
  public static final String ARG_CONVERSATION_ID = "ARG_CONVERSATION_ID";
  public static final String ARG_FORM_VERSION_ID = "ARG_FORM_VERSION_ID";
  public static final String ARG_LOAD_DISPLAY_ID = "ARG_LOAD_DISPLAY_ID";
  public static final String ARG_LOAD_ORDER_NUMBER = "ARG_LOAD_ORDER_NUMBER";

  protected static final String TAG_FORM_FRAGMENT = "TAG_FORM_FRAGMENT";

  @Inject
  protected ConversationManager mConversationManager;

  protected MenuItem mSendMenuItem;
  protected long mConversationId;
  protected long mFormVersionId;
  protected String mLoadOrderNumber = null;
  protected String mLoadDisplayId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Window features must be requested before setContentView; requesting one after the content is
    // set throws.
    supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    setContentView(R.layout.activity_reply);

    // The extras are read on every creation. The form fragment is added only on first creation;
    // on recreation the fragment manager restores it by its tag.
    mFormVersionId = getIntent().getLongExtra(ARG_FORM_VERSION_ID, -1);
    if (savedInstanceState == null) {
      // Without this extra no form fragment is added and mFormVersionId stays -1, so
      // onCreateOptionsMenu leaves send disabled.
      if (getIntent().hasExtra(ARG_FORM_VERSION_ID)) {
        try {
          getSupportFragmentManager().beginTransaction()
              .replace(R.id.fragment_form, FormFragment.newInstance(mFormVersionId), TAG_FORM_FRAGMENT)
              .commit();
        } catch(IllegalArgumentException e) {
          DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              finish();
            }
          };
          SimpleAlert.showAlert(this, "Not Found", "Sorry, that message type couldn't be found.", onClickListener);
        }
      }
    }
    // A missing conversation id becomes -1 and is passed as is to saveReply.
    mConversationId = getIntent().getLongExtra(ARG_CONVERSATION_ID, -1);

    // mLoadDisplayId is read only together with the order number; otherwise both stay null.
    if (getIntent().hasExtra(ARG_LOAD_ORDER_NUMBER)) {
      mLoadOrderNumber = getIntent().getStringExtra(ARG_LOAD_ORDER_NUMBER);
      mLoadDisplayId = getIntent().getStringExtra(ARG_LOAD_DISPLAY_ID);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.reply, menu);
    mSendMenuItem = menu.findItem(R.id.action_send);
    FormFragment formFragment = getFormFragment();
    // The menu can be built before or after the form loads. If the version is already there, the
    // item stays enabled; otherwise onFormVersionLoaded enables it later.
    if (formFragment == null || formFragment.getFormVersion() == null) {
      mSendMenuItem.setEnabled(false);
    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
      case R.id.action_send:
        // Disabling the item blocks a second send while validation is pending; onValidated turns
        // it back on.
        item.setEnabled(false);
        setSupportProgressBarIndeterminateVisibility(true);
        getFormFragment().validate();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Called after super so the slide-out animation applies to the finish that back triggers.
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
  }

  private FormFragment getFormFragment() {
    return (FormFragment)getSupportFragmentManager().findFragmentByTag(TAG_FORM_FRAGMENT);
  }

  @Override
  public void onValidated(boolean isValid) {
    // Re-enabled for both outcomes, so after an invalid form the user can fix the items and send
    // again.
    mSendMenuItem.setEnabled(true);
    setSupportProgressBarIndeterminateVisibility(false);
    if(isValid) {
      mConversationManager.saveReply(getFormFragment(), mFormVersionId, mConversationId, mLoadOrderNumber);
      // The result is set before finish so the caller receives code 1.
      setResult(1);
      finish();
    } else {
      String message = getString(R.string.message_fix_invalid_items);
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onNoSuchFormVersion() {
    finish();
  }

  @Override
  public FormVersion getFormVersion() {
    return null;
  }

  @Override
  public void onFormVersionLoaded(FormVersion formVersion) {
    // The form version can load before onCreateOptionsMenu has created the item; in that case the
    // menu code checks the fragment itself.
    if( mSendMenuItem != null){
      mSendMenuItem.setEnabled(true);
    }
  }
}
