/*
 * Hosts a FormFragment for a new conversation, picked by form version id or form code from the
 * launch intent, and returns its outcome to the caller as an activity result. The send item
 * recomputes field visibility, then validates; the fragment reports back through onValidated(),
 * which either returns workflow action data at once or asks ConversationManager to save, after
 * which the NewTransactionSavedEvent handler returns the transaction id. In auto-submit mode the
 * action bar is hidden, an overlay is shown, and each FormVisibilityComputedEvent triggers
 * validation until one submission passes. The sync event handlers make the fragment reload its
 * form version.
 */
package com.tordevio.app.messaging;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.FormVersion;
import com.tordevio.sdk.messaging.event.FormVisibilityComputedEvent;
import com.tordevio.sdk.messaging.event.NewTransactionSavedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.messaging.forms.FormFragment;
import com.tordevio.sdk.util.IConfig;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.List;

import javax.inject.Inject;

public class NewConversationFormActivity
        extends InjectingActionBarMotionActivity
        implements FormFragment.Callbacks {
    private static final String LOG_TAG =
            NewConversationFormActivity.class.getName();
    /**
     * Keys read from the launch intent in onCreate(); the RESULT_ keys are written into the result
     * intent.
     */
    public static final String ARG_FORM_VERSION_ID = "ARG_FORM_VERSION_ID";
    public static final String ARG_FORM_CODE = "ARG_FORM_CODE";
    public static final String RESULT_TRANSACTION_ID = "RESULT_TRANSACTION_ID";
    public static final String RESULT_WORKFLOW_ACTION_UUID = "RESULT_WORKFLOW_ACTION_UUID";
    public static final String RESULT_WORKFLOW_ACTION_DATA = "RESULT_WORKFLOW_ACTION_DATA";
    public static final String ARG_FIELD_JSON = "ARG_FIELD_JSON";
    public static final String ARG_LOAD_ORDER_NUMBER = "ARG_LOAD_ORDER_NUMBER";
    public static final String ARG_LOAD_DISPLAY_ID = "ARG_LOAD_DISPLAY_ID";
    public static final String ARG_AUTO_SUBMIT = "ARG_AUTO_SUBMIT";
    public static final String ARG_WORKFLOW_ACTION = "ARG_WORKFLOW_ACTION";
    protected static final String TAG_FORM_FRAGMENT = "TAG_FORM_FRAGMENT";

    @Inject protected ConversationManager mConversationManager;
    @Inject protected EventBus mEventBus;
    @Inject protected IConfig mConfig;

    /**
     * -1 means no version id was passed; read only when the activity is first created.
     */
    protected long mFormVersionId;
    protected String mFormCode;
    /**
     * Null until onCreateOptionsMenu() runs, which is why the callbacks check it before enabling
     * the item.
     */
    protected MenuItem mSendMenuItem;
    protected FrameLayout mOverlay;

    /**
     * Cleared after a valid submission so a later visibility event cannot send the form again.
     */
    protected boolean mAutoSubmit;

    /**
     * Passed to saveNewConversation(); stays null when ARG_LOAD_ORDER_NUMBER is absent.
     */
    protected String mLoadOrderNumber = null;
    protected String mLoadDisplayId;
    protected boolean mWorkflowAction;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView() adds the content.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_new_conversation_form);

        mOverlay = findViewById(R.id.frame_overlay);

        // If we're not restoring the state, add the form fragment
        if (null == savedInstanceState) {
            // On a restore the fragment manager brings the form fragment back by itself, so adding
            // it here again would put a second fragment under the same tag.
            mFormVersionId = getIntent().getLongExtra(ARG_FORM_VERSION_ID, -1);
            mFormCode = getIntent().getStringExtra(ARG_FORM_CODE);

            // With neither a version id nor a form code no fragment is added, and
            // getFormFragment() then returns null.
            if (-1 != mFormVersionId || null != mFormCode) {
                JsonObject fieldJson = null;

                // The JSON string is parsed into a JsonObject and handed to the fragment; a
                // malformed string makes Gson throw.
                if (getIntent().hasExtra(ARG_FIELD_JSON)) {
                    String json = getIntent().getStringExtra(ARG_FIELD_JSON);
                    Gson gson = new Gson();

                    fieldJson = gson.fromJson(json, JsonObject.class);
                }

                // The version id wins when both are given, e.g. id 42 with code "X" builds the
                // fragment from 42.
                Fragment fragment = -1 != mFormVersionId
                        ? FormFragment.newInstance(mFormVersionId, fieldJson)
                        : FormFragment.newInstance(mFormCode, fieldJson);

                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, fragment, TAG_FORM_FRAGMENT)
                        .commit();
            }
        }
        // These extras are read on every creation, restores included, because the launch intent is
        // still available then.
        if (getIntent().hasExtra(ARG_LOAD_ORDER_NUMBER)) {
            mLoadOrderNumber =  getIntent().getStringExtra(ARG_LOAD_ORDER_NUMBER);
            mLoadDisplayId = getIntent().getStringExtra(ARG_LOAD_DISPLAY_ID);
        }

        // The action bar is hidden whenever the extra is present, even when it is false; the
        // overlay is shown only when it is true.
        if (getIntent().hasExtra(ARG_AUTO_SUBMIT)) {
            mAutoSubmit = getIntent().getBooleanExtra(ARG_AUTO_SUBMIT, false);
            if (mAutoSubmit) {
                mOverlay.setVisibility(View.VISIBLE);
            }
            getSupportActionBar().hide();
        }

        if (getIntent().hasExtra(ARG_WORKFLOW_ACTION)) {
            mWorkflowAction = getIntent().getBooleanExtra(ARG_WORKFLOW_ACTION, false);
        }

        removeActionBarSpace();

        // The spinner starts hidden and is shown only while a send is being validated.
        setSupportProgressBarIndeterminateVisibility(false);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_conversation_form, menu);

        // The send item is kept so onFormVersionLoaded() and onValidated() can enable it later.
        mSendMenuItem = menu.findItem(R.id.action_send);

        // There's no way to default an item to disabled, so we have to
        // manually disable the send button until onFormVersionLoaded().
        if (null == getFormFragment() || null == getFormFragment().getFormVersion()) {
            mSendMenuItem.setEnabled(false);
        }

        return true;
    }

    /**
     * Handle action bar item clicks here. The action bar will
     * automatically handle clicks on the Home/Up button, so long
     * as you specify a parent activity in AndroidManifest.xml.
     *
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.action_send) {
            // Disabled to block a second tap while validation runs; onValidated() enables it
            // again.
            item.setEnabled(false);
            final FormFragment fragment = getFormFragment();

            // Retrigger visibility calculations this may allow fields to be
            // invisible and thus not validated.
            fragment.determineAndToggleVisibility(new FormFragment.IVisibilityComputationCallbacks() {
                @Override
                public void onComplete() {
                    // Then once we've finished triggering logic and calculations
                    // validate the fields so if they are invisible/disabled they won't invalidate
                    // the form
                    fragment.validate();
                }
            });

            // The spinner stays visible until onValidated() hides it.
            setSupportProgressBarIndeterminateVisibility(true);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The slide-out animation is set after super so it applies to the closing transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    /**
     * Returns null when no form fragment was added in onCreate().
     */
    private FormFragment getFormFragment() {
        return (FormFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_FORM_FRAGMENT);
    }

    @Override
    public void onValidated(final boolean isValid) {
        // The send item is enabled again whether or not the form passed, so the user can retry.
        if (null != mSendMenuItem) {
            mSendMenuItem.setEnabled(true);
        }

        setSupportProgressBarIndeterminateVisibility(false);

        if (isValid) {
            // Sent once: a later visibility change must not submit the form again.
            mAutoSubmit = false;
            // A workflow action returns the form values straight away; a regular form is saved,
            // and the result is sent later by the NewTransactionSavedEvent handler.
            if (mWorkflowAction) {
                Log.d(LOG_TAG, "This is a workflow action!");
                finishWorkflowAction();
            } else {
                Log.d(LOG_TAG, "This is a regular form action!");
                // Same lookup as getFormFragment(); the load order number is null unless the
                // launch intent carried one.
                mConversationManager.saveNewConversation((FormFragment) (getSupportFragmentManager()
                        .findFragmentByTag(TAG_FORM_FRAGMENT)), mLoadOrderNumber);
            }
        } else {
            // The overlay is removed so the user can fix the fields; mAutoSubmit stays true, so
            // the next visibility event validates again.
            if (this.mAutoSubmit) {
                mOverlay.setVisibility(View.GONE);
            }
            getFormFragment().scrollToFirstError();
            Toast.makeText(this,
                    getString(R.string.message_fix_invalid_items),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onNoSuchFormVersion() {
        // Finishes only if a sync has ever happened; otherwise the activity stays open and the
        // sync event handlers refresh the fragment's form version.
        if (mConversationManager.hasEverSynced()) {
            Log.d(LOG_TAG, "Last synced: " + mConversationManager.getLastSynced());
            finish();
        }
    }

    @Override
    public void onFormVersionLoaded(final FormVersion formVersion) {
        if (null != mSendMenuItem) {
            mSendMenuItem.setEnabled(true);
        }
    }

    /**
     * EventBus delivers onEventMainThread handlers on the main thread; success and failure both
     * retry loading the form version.
     */
    public void onEventMainThread(SynchronizeSucceededEvent event) {
        Log.d(LOG_TAG, "Synchronize succeeded event");

        if (null != getFormFragment()) {
            getFormFragment().refreshFormVersion();
        }
    }

    public void onEventMainThread(SynchronizeFailedEvent event) {
        Log.d(LOG_TAG, "Synchronize failed event");

        if (null != getFormFragment()) {
            getFormFragment().refreshFormVersion();
        }
    }

    /**
     * Validates only in auto-submit mode, so visibility changes during normal editing do not
     * trigger validation.
     */
    public void onEvent(FormVisibilityComputedEvent event) {
        Log.d(mConfig.getTag(), "FormVisibilityEvent: ");
        if (mAutoSubmit) {
            FormFragment fragment = getFormFragment();
            Log.d(mConfig.getTag(), "Autosubmit: " + mAutoSubmit);
            if (null != fragment) {
                fragment.validate();
            }
        }
    }

    public void onEvent(NewTransactionSavedEvent event) {
        Intent intent = new Intent();

        // The saved transaction's id goes back to the caller; ARG_TODO_HANDLE is copied from the
        // launch intent so the caller gets it back unchanged.
        intent.putExtra(RESULT_TRANSACTION_ID, event.getTransaction().getId());
        // Keep track of this state
        String todoHandle = getIntent().getStringExtra("ARG_TODO_HANDLE");
        if (todoHandle != null) {
            intent.putExtra("ARG_TODO_HANDLE", todoHandle);
        }

        // RESULT_NEW_CONVERSATION is used for a saved transaction. Workflow actions use
        // RESULT_NEW_WORKFLOW_ACTION, so callers can tell the two results apart.
        setResult(NewConversationActivity.RESULT_NEW_CONVERSATION, intent);
        finish();
    }

    /**
     * Returns the form version UUID and the form values as a JSON string under
     * RESULT_NEW_WORKFLOW_ACTION without saving a transaction.
     */
    public void finishWorkflowAction() {
        Intent intent = new Intent();
        JsonElement dataObj = getFormFragment().getValues();

        intent.putExtra(RESULT_WORKFLOW_ACTION_UUID, getFormFragment().getFormVersion().getUuid());

        // Values that are not a JSON object are only logged, and the result then carries the UUID
        // without RESULT_WORKFLOW_ACTION_DATA.
        if (dataObj.isJsonObject()) {
            intent.putExtra(RESULT_WORKFLOW_ACTION_DATA, dataObj.getAsJsonObject().toString());
        } else {
            Log.i(LOG_TAG, "Expected JsonObject, but got: " + dataObj.getClass().getCanonicalName());
        }
        setResult(NewConversationActivity.RESULT_NEW_WORKFLOW_ACTION, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only logs the request code before the default handling.
        Log.d(LOG_TAG, "onActivityResult(): " + requestCode);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hand this off to the fragments hosted by this
        // This is done because the Callbacks interface has no reference to the host view, so it requires all host views
        // pass permission results back to their fragments.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

        if (fragmentList != null) {
            for (Fragment f : fragmentList) {
                f.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public FormVersion getFormVersion() {
        return null;
    }
}
