/*
 * Lets the user start a new conversation either by picking a form or by typing a chat message to a
 * chosen contact. On first creation, onCreate reads the intent extras and installs three
 * fragments: a form list, a hidden chat form, and a task fragment that loads contacts. Their load
 * callbacks record completion flags, and updateSpinner switches the view once both loads are
 * recorded and no first synchronization is pending. A SynchronizeEndedEvent clears the pending
 * state and refreshes both loads. Picking a form opens NewConversationFormActivity with the load,
 * field-JSON and workflow extras forwarded; any non-cancelled result, or a
 * NewTransactionSavedEvent, sets this activity's result and finishes it.
 */
package com.tordevio.app.messaging;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.messaging.task.LoadContactsTaskFragment;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.Contact;
import com.tordevio.sdk.messaging.dao.FormVersion;
import com.tordevio.sdk.messaging.event.NewTransactionSavedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeEndedEvent;
import com.google.common.collect.Iterables;

import de.greenrobot.event.EventBus;

import java.util.List;

import javax.inject.Inject;

public class NewConversationActivity extends InjectingActionBarMotionActivity implements
    NewConversationFormVersionListFragment.Callbacks,
    LoadContactsTaskFragment.Callbacks,
    ChatFormFragment.OnFragmentInteractionListener {

  private static final String LOG_TAG = NewConversationActivity.class.getName();

  /**
   * Result code returned when a NewTransactionSavedEvent arrives.
   */
  public static final int RESULT_NEW_CONVERSATION = 1;

  protected static final String TAG_FRAGMENT = "TAG_FRAGMENT";
  protected static final String TAG_CHAT_FRAGMENT = "TAG_CHAT_FRAGMENT";
  protected static final String TAG_CONTACTS_TASK_FRAGMENT = "TAG_CONTACTS_TASK_FRAGMENT";

  public static final String ARG_FORM_CODES = "ARG_FORM_CODES";
  public static final String ARG_LOAD_ORDER_NUMBER = "ARG_LOAD_ORDER_NUMBER";
  public static final String ARG_LOAD_DISPLAY_ID = "ARG_LOAD_DISPLAY_ID";
  public static final String ARG_FIELD_JSON = "ARG_FIELD_JSON";
  public static final String ARG_WORKFLOW_ACTION = "ARG_WORKFLOW_ACTION";
  public static final int RESULT_NEW_WORKFLOW_ACTION = 5523;

  /**
   * Stays null when the intent carries no order number; onFragmentInteraction(FormVersion)
   * forwards the load extras only when it is non-null.
   */
  private String mLoadOrderNumber = null;
  private String mLoadDisplayId;

  /**
   * Set through setChatForm; while it is null the chat fragment is hidden and typed messages are
   * not saved.
   */
  protected FormVersion mChatForm;

  /**
   * Both flags are set only by load callbacks that arrive while no first synchronization is
   * pending.
   */
  protected boolean mFormVersionsLoaded = false;
  protected boolean mContactsLoaded = false;

  protected TextView mContactsPicker;
  protected View mContactsLayout;
  /**
   * Kept across recreation through KEY_CONTACT_FIELD and used to preselect a contact after the
   * next contact load.
   */
  protected String mSelectedContactCode;
  protected String mFieldJson = null;
  protected ViewSwitcher mViewSwitcher;

  // true while waiting for the first synchronization to finish
  protected boolean mIsSynchronizing = false;

  protected boolean mWorkflowAction = false;

  @Inject
  protected ConversationManager mConversationManager;

  @Inject
  protected EventBus mEventBus;

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.activity_new_conversation );

    removeActionBarSpace();

    // Without a completed sync, load callbacks are not counted until onEventMainThread clears this
    // flag.
    if( !ConversationManager.hasEverSynced( this, mConfig ) ) {
      mIsSynchronizing = true;
    }

    if( getIntent().hasExtra( ARG_LOAD_ORDER_NUMBER ) ) {
      mLoadOrderNumber = getIntent().getStringExtra( ARG_LOAD_ORDER_NUMBER );
      // The display id is read only alongside an order number and may be null even when the order
      // number is present.
      mLoadDisplayId = getIntent().getStringExtra( ARG_LOAD_DISPLAY_ID );
    } else {
      Log.d( LOG_TAG, "No loadReference found." );
    }

    Bundle fragmentArguments = new Bundle();
    if( getIntent().hasExtra( ARG_FORM_CODES ) ) {
      fragmentArguments.putStringArray( ARG_FORM_CODES,  getIntent().getStringArrayExtra( ARG_FORM_CODES ) );
    }

    if (getIntent().hasExtra(ARG_FIELD_JSON)) {
      mFieldJson = getIntent().getStringExtra(ARG_FIELD_JSON);
    }

    if (getIntent().hasExtra(ARG_WORKFLOW_ACTION)) {
      mWorkflowAction = getIntent().getBooleanExtra(ARG_WORKFLOW_ACTION, false);
    }

    // After a recreation the fragment manager restores the tagged fragments, so they are created
    // and added only when none exist yet.
    if( getFragment() == null ) {
      NewConversationFormVersionListFragment f = new NewConversationFormVersionListFragment();
      f.setArguments(fragmentArguments);
      ChatFormFragment cf = new ChatFormFragment();
      // The chat form starts hidden until setChatForm receives a non-null form.
      cf.hide();

      LoadContactsTaskFragment task = new LoadContactsTaskFragment();

      getSupportFragmentManager().beginTransaction()
          .replace( R.id.fragment_form_list, f, TAG_FRAGMENT )
          .replace( R.id.fragment_chat, cf, TAG_CHAT_FRAGMENT )
          .add( R.id.container, task, TAG_CONTACTS_TASK_FRAGMENT ).commit();
    }
    // These views are looked up on every creation, including after recreation, because they are
    // not kept by the fragment manager.
    mContactsPicker = (TextView) findViewById(R.id.input_contact);
    mContactsLayout = findViewById(R.id.layout_contact);
    mViewSwitcher = (ViewSwitcher)findViewById(R.id.layout_switcher);
  }

  @Override
  protected void onResume() {
    super.onResume();
    getFragment().refresh();
    getContactsTaskFragment().refresh();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onFragmentInteraction( FormVersion formVersion ) {
    Intent transaction = new Intent( this, NewConversationFormActivity.class );
    transaction.putExtra( "ARG_FORM_VERSION_ID", formVersion.getId() );

    // Order number and display id travel together, so the form activity receives both or neither.
    if( mLoadOrderNumber != null ) {
      transaction.putExtra( ARG_LOAD_ORDER_NUMBER, mLoadOrderNumber );
      transaction.putExtra( ARG_LOAD_DISPLAY_ID, mLoadDisplayId );
    }

    if (mFieldJson != null) {
      transaction.putExtra( ARG_FIELD_JSON, mFieldJson );
    }

    if (mWorkflowAction == true) {
      transaction.putExtra( ARG_WORKFLOW_ACTION, mWorkflowAction );
    }

    Analytics.logEvent(Analytics.MessageEvent.MESSAGE_NEW_FORM);

    // The request code is not checked in onActivityResult; every result from this launch is
    // handled the same way.
    startActivityForResult( transaction, 0 );
    overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_left );
  }

  @Override
  protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
    super.onActivityResult( requestCode, resultCode, data );

    // Any code other than RESULT_CANCELED is passed up unchanged; for example, a child returning 1
    // makes this activity finish with 1 as well.
    if( resultCode != Activity.RESULT_CANCELED ) {
      setResult( resultCode );
      finish();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Plays the reverse of the slide used when the form activity was opened.
    overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_right );
  }

  @Override
  public void onSaveInstanceState( Bundle outState ) {
    // The key is written only when a contact was chosen, so onRestoreInstanceState reads null
    // otherwise.
    if( mSelectedContactCode != null) {
      outState.putString( KEY_CONTACT_FIELD, mSelectedContactCode );
    }
    super.onSaveInstanceState( outState );
  }

  @Override
  public void onRestoreInstanceState( Bundle savedInstanceState ) {
    super.onRestoreInstanceState( savedInstanceState );
    mSelectedContactCode = savedInstanceState.getString( KEY_CONTACT_FIELD );
  }

  public void onEvent( NewTransactionSavedEvent event ) {
    setResult( RESULT_NEW_CONVERSATION );

    finish();
  }

  protected NewConversationFormVersionListFragment getFragment() {
    return (NewConversationFormVersionListFragment) getSupportFragmentManager().findFragmentByTag( TAG_FRAGMENT );
  }

  protected ChatFormFragment getChatFragment() {
    return (ChatFormFragment) getSupportFragmentManager().findFragmentByTag( TAG_CHAT_FRAGMENT );
  }

  protected LoadContactsTaskFragment getContactsTaskFragment() {
    return (LoadContactsTaskFragment) getSupportFragmentManager().findFragmentByTag( TAG_CONTACTS_TASK_FRAGMENT );
  }

  protected void showDialog( List<Contact> contacts ) {
    // The adapter shows each contact's name, and tapping a row selects that contact and closes the
    // dialog.
    final OptionAdapter adapter = new OptionAdapter( this, contacts );

    AlertDialog.Builder builder = new AlertDialog.Builder( this);
    builder.setTitle( getString( R.string.recipient_dialog_title ) )
        .setAdapter(adapter, (dialog, which) -> {
          setContact( adapter.getItem( which ) );
          dialog.dismiss();
        });

    builder.create().show();
  }

  protected void updateSpinner() {
    // Every call that meets all three conditions advances the switcher by one child.
    if( !mIsSynchronizing && mFormVersionsLoaded && mContactsLoaded ) {
        mViewSwitcher.showNext();
    }
  }

  protected void setContact( Contact contact ){
    // The Contact is stored as the view's tag so that onFragmentInteraction(String) can pass it to
    // saveNewChat.
    mContactsPicker.setTag( contact );
    mContactsPicker.setText( contact.getName() );
    mSelectedContactCode = contact.getCode();
    getChatFragment().setSendEnabled( true );
  }

  @Override
  public void onLoadComplete( List<Contact> contacts ) {
    // With no contacts the picker is hidden and sending is allowed without a recipient.
    if( contacts.size() > 0 ) {
      // Both gaining focus and a click open the recipient dialog.
      mContactsPicker.setOnFocusChangeListener( (v, hasFocus) -> {
        if (hasFocus) {
          showDialog( contacts );
        }
      } );

      // A saved selection takes priority over Contact.CODE_DEFAULT. A match must also have
      // getDisplayWhenSending true; for example, if the saved code belongs to a contact whose flag
      // is false, nothing is preselected.
      String selectedcode = mSelectedContactCode == null ? Contact.CODE_DEFAULT : mSelectedContactCode;

      final Contact contact = Iterables.find( contacts,
          c -> c.getCode().equals( selectedcode ) && c.getDisplayWhenSending(), null );

      mContactsPicker.setOnClickListener( view -> showDialog( contacts ) );

      mContactsLayout.setVisibility( View.VISIBLE);

      // Sending is disabled only while no contact name is shown, so a recipient chosen earlier
      // keeps it enabled.
      if( mContactsPicker.getText().length() == 0 ) {
        getChatFragment().setSendEnabled( false );
      }
      if (contact != null) {
        setContact( contact );
      }
    } else {
      mContactsLayout.setVisibility( View.GONE );
      getChatFragment().setSendEnabled( true );
    }

    // While the first synchronization is pending the load is not counted; onEventMainThread
    // refreshes the task afterwards, so this callback runs again.
    if( !mIsSynchronizing ) {
      mContactsLoaded = true;
      updateSpinner();
    }
  }


  @Override
  public void onFragmentInteraction( String html ) {
    if (mChatForm != null) {
      // The tag is null when no contact was chosen, for example after an empty contact list, and
      // null is then passed as the recipient.
      Contact contact = mContactsPicker.getTag()!= null ? (Contact)mContactsPicker.getTag() : null;

      // The message is saved with the current chat form and the optional order number.
      mConversationManager.saveNewChat( html, mChatForm, mLoadOrderNumber, contact );

      Analytics.logEvent(Analytics.MessageEvent.MESSAGE_NEW_CHAT);
    }
  }

  @Override
  public void setChatForm( FormVersion formVersion ) {
    mChatForm = formVersion;
    // A null form hides the chat fragment, so it is shown only when a chat form exists.
    if (mChatForm != null) {
      getChatFragment().show( formVersion );
    } else {
      getChatFragment().hide();
    }
  }

  @Override
  public void onLoadComplete() {
    if( !mIsSynchronizing ) {
      mFormVersionsLoaded = true;
      updateSpinner();
    }
  }

  /**
   * The flag is cleared before both refreshes so that the load callbacks they trigger are counted
   * and can advance the switcher.
   */
  public void onEventMainThread( SynchronizeEndedEvent event ) {
    Log.d( LOG_TAG, "NewConversationActivity - Synchronize finished." );
    mIsSynchronizing = false;
    getFragment().refresh();
    getContactsTaskFragment().refresh();
  }

  /**
   * Renders each contact by its name in the simple dropdown layout.
   */
  protected static class OptionAdapter extends ArrayAdapter<Contact> {
    public OptionAdapter( Context context, List<Contact> objects ) {
      super( context, R.layout.support_simple_spinner_dropdown_item, objects );
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
      // A recycled row view is reused and only its text is replaced.
      if( convertView == null ) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        convertView = inflater.inflate( R.layout.support_simple_spinner_dropdown_item, parent, false );
      }

      TextView textView = (TextView) convertView.findViewById( android.R.id.text1 );
      textView.setText( getLabel( position ) );

      return convertView;
    }

    public String getLabel( int pos ) {
      return getItem( pos ).getName();
    }
  }

  /**
   * Bundle key holding the selected contact code across recreation.
   */
  private static final String KEY_CONTACT_FIELD = "KEY_CONTACT_FIELD";
}
