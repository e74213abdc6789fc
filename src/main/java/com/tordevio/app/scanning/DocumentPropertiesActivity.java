/*
 * Shows a metadata form for the current scanned document, then hands off to the page list. On
 * resume with no form yet, getFieldValues merges the intent JSON with the document's fields, and
 * loadMetadataForm stores the result and starts or refreshes a headless task fragment that loads
 * the form version. onFormVersionLoadComplete then posts a step that adds the FormFragment.
 * onNextClick validates the form, and onValidated writes the values to the document, saves it and
 * starts PageListActivity. That activity's result either finishes this screen or, for a batch,
 * swaps in a fresh current document and form.
 */
package com.tordevio.app.scanning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.tordevio.app.Application;
import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;
import com.tordevio.app.messaging.task.LoadFormVersionTaskFragment;
import com.tordevio.sdk.auth.event.DriveAxleVerifySucceededEvent;
import com.tordevio.sdk.messaging.dao.FormVersion;
import com.tordevio.sdk.messaging.event.RequestDeleteFavoriteEvent;
import com.tordevio.sdk.messaging.forms.FormFragment;
import com.tordevio.sdk.messaging.forms.serialize.RecipientSerializer;
import com.tordevio.sdk.scanning.BatchScanControl;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.event.FavoriteDeleteFailedEvent;
import com.tordevio.sdk.scanning.event.FavoriteDeletedEvent;
import com.tordevio.sdk.util.Customer;
import com.tordevio.sdk.util.IConfig;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocumentPropertiesActivity extends InjectingActionBarMotionActivity implements FormFragment.Callbacks, LoadFormVersionTaskFragment.Callbacks {
  /**
   * Intent extra keys read by this activity; fillInPageListIntent copies several of them onto the
   * PageListActivity intent.
   */
  public static final String ARG_FORM_CODE = "ARG_FORM_CODE";
  public static final String ARG_FIELD_JSON = "ARG_FIELD_JSON";
  public static final String ARG_BATCH = "ARG_BATCH";
  public static final String ARG_CUSTOM = "ARG_CUSTOM";
  public static final String ARG_LOAD_ID = "ARG_LOAD_ID";
  public static final String ARG_USE_FORM_SCAN_TYPE = "ARG_USE_FORM_SCAN_TYPE";
  public static final String ARG_PHOTOGRAPH_MODE = "ARG_PHOTOGRAPH_MODE";
  public static final String ARG_ADD_DOC_TYPE = "ARG_ADD_DOC_TYPE";
  public static final String ARG_LAUNCH_URI = "ARG_LAUNCH_URI";
  public static final String ARG_RESTART_PAGE_LIST = "ARG_RESTART_PAGE_LIST";
  public static final String RESULT_TRANSACTION_ID = "RESULT_TRANSACTION_ID";
  /**
   * Compared with the document's custom SCAN-MODE value to decide photograph mode when
   * ARG_USE_FORM_SCAN_TYPE is set.
   */
  protected static final String VALUE_PHOTOGRAPH = "PHOTOGRAPH";
  /**
   * Request code for PageListActivity; onActivityResult acts only on results that carry it.
   */
  protected static final int REQUEST_PAGE_LIST = 0;
  protected static final String TAG_FORM_FRAGMENT = "TAG_FORM_FRAGMENT";
  protected static final String TAG_TASK_FRAGMENT = "TAG_TASK_FRAGMENT";
  private static final String LOG_TAG = DocumentPropertiesActivity.class.getName();

  protected String mFormCode;
  /**
   * Starting values handed to FormFragment.newInstance; loadMetadataForm sets them before the form
   * version loads.
   */
  protected JsonObject mFieldValues;

  protected View mProgressContainer;
  protected View mErrorContainer;
  protected TextView mFormError;
  /**
   * Null until addFormFragment runs; onResume checks it to decide whether the form still needs
   * loading.
   */
  protected FormFragment mFormFragment;
  /**
   * Assigned in onCreate, so onValidated depends on onCreate having run first.
   */
  private Logger LOG;

  @Inject protected IConfig mConfig;
  /**
   * onActivityResult points this field at a newly created current document.
   */
  @Inject @Named("current") protected Document mDocument;
  @Inject protected DocumentManager mDocumentManager;
  @Inject protected EventBus mEventBus;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A window feature has to be requested before setContentView, so this call comes first.
    supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    // Runs only on a fresh launch: a recreated activity has a non-null savedInstanceState, so it
    // does not start the page list again.
    if (savedInstanceState == null && getIntent().hasExtra(ARG_RESTART_PAGE_LIST)) {
      // Restart the page list from this point
      Intent listIntent = new Intent(this, PageListActivity.class);
      // The extra's JSON becomes the ARG_FIELD_VALUE_JSON passed on to the page list.
      JsonObject objectFromBatch = new Gson().fromJson(getIntent().getStringExtra(ARG_FIELD_JSON), JsonObject.class);
      fillInPageListIntent(objectFromBatch, listIntent);
      startActivityForResult(listIntent, REQUEST_PAGE_LIST);
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
    LOG = LoggerFactory.getLogger(DocumentPropertiesActivity.class);
    setContentView(R.layout.activity_document_properties);

    mProgressContainer = findViewById(R.id.layout_progress);
    mErrorContainer = findViewById(R.id.layout_form_error);
    mFormError = (TextView)findViewById(R.id.label_form_error);

    if (getIntent().hasExtra("ARG_TODO_HANDLE")) {
      mDocument.setTodoHandle(getIntent().getStringExtra("ARG_TODO_HANDLE"));
    }
    if (getIntent().hasExtra(ARG_LAUNCH_URI)) {
      Log.d(LOG_TAG, "Found launch uri: " + getIntent().getStringExtra(ARG_LAUNCH_URI));
      mDocument.setLaunchUri(getIntent().getStringExtra(ARG_LAUNCH_URI));
    }
    initActionBar();
    // Next stays disabled until onFormVersionLoadComplete enables it for a supported form.
    toggleNext(false);
    setSupportProgressBarIndeterminateVisibility(false);
  }

  /**
   * Builds the form's starting values. Intent JSON that is not an object, or that fails to parse,
   * is logged and dropped, leaving an empty object. The document's own fields are then layered on top by
   * getMetadata.
   */
  protected JsonObject getFieldValues() {
    JsonObject partialFieldValues = new JsonObject();
    if(getIntent().hasExtra(ARG_FIELD_JSON)) {
      String rawJson = getIntent().getStringExtra(ARG_FIELD_JSON);
      if (rawJson != null) {
        try {
          Gson gson = new Gson();
          JsonElement jsonElem = gson.fromJson(rawJson, JsonElement.class);
          if(jsonElem.isJsonObject()) {
            partialFieldValues = jsonElem.getAsJsonObject();
          }
          else {
            Log.e(LOG_TAG, "Unexpected field json: "+rawJson+"; ignoring");
          }

        } catch (Exception e) {
          Log.e(LOG_TAG, "Error parsing DocumentPropertiesActivity ARG_FIELD_JSON values: " + rawJson, e);
        }
      }
    }
    // getMetadata writes into this object, so partialFieldValues stays empty whenever the extra is
    // absent, unparseable or not an object.
    return getMetadata(mDocument, partialFieldValues);
  }

  protected void loadMetadataForm(JsonObject objectFromBatch) {
    // Without ARG_FORM_CODE nothing is loaded, and Next stays disabled.
    if(getIntent().hasExtra(ARG_FORM_CODE)) {
      mFormCode = getIntent().getStringExtra(ARG_FORM_CODE);
      if(getIntent().hasExtra(ARG_CUSTOM)) {
        // Copy the custom Bundle into the document's custom values
        Bundle bundle = getIntent().getBundleExtra(ARG_CUSTOM);
        ScanFlowHelper.saveToCustom(mDocument, bundle);
      }

      mFieldValues = objectFromBatch;

      // The task fragment is found by tag, so a later onResume refreshes the existing task instead
      // of adding a second one.
      if(getTaskFragment() == null) {
        LoadFormVersionTaskFragment task = LoadFormVersionTaskFragment.newInstance(mFormCode);
        getSupportFragmentManager().beginTransaction().add(task, TAG_TASK_FRAGMENT).commit();
      } else {
        getTaskFragment().refresh();
      }
    }
  }

  @Override
  protected void onResume() {
    // If mFormFragment exists the form is already loaded and only the containers need hiding.
    if (mFormFragment == null) {
      // Runs on every resume until the form is added, so the field values are rebuilt from the
      // intent and the document each time.
      loadMetadataForm(this.getFieldValues());
    }
    else {
      mProgressContainer.setVisibility(View.GONE);
      mErrorContainer.setVisibility(View.GONE);
    }

    super.onResume();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Applied after super so the exit slides right, the reverse of the slide-left used when the
    // page list opens.
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_PAGE_LIST) {
      // RESULT_OK finishes this screen. RESULT_BATCH and RESULT_CANCELED both create a new current
      // document, but only RESULT_BATCH reloads the form.
      if (resultCode == Activity.RESULT_OK) {
        finish();
      } else if (resultCode == PageListActivity.RESULT_BATCH){
        // Start a new document for the next batch item
        mDocument = ((Application) getApplication()).createCurrentDocument();
        // ScanFlowHelper combines the batch control from this activity's own intent with the field
        // JSON returned by the page list to build the next item's starting values.
        BatchScanControl passthru = getIntent().getParcelableExtra(ARG_BATCH);
        String json = data.getStringExtra("ARG_FIELD_VALUE_JSON");
        JsonObject objectFromBatch = ScanFlowHelper.transferForBatch(passthru, json);
        loadMetadataForm(objectFromBatch);
        // loadMetadataForm only stores the new values. A form that is already shown has to be
        // rebuilt here, because addFormFragment does nothing while mFormFragment is set.
        if (mFormFragment != null) {
          // Replace the previous item's form so the new document starts from the batch values
          mFormFragment = FormFragment.newInstance(mFormCode, mFieldValues);
          getSupportFragmentManager().beginTransaction().replace(R.id.document_properties_container, mFormFragment, TAG_FORM_FRAGMENT).commit();
        }
      } else if (resultCode == Activity.RESULT_CANCELED) {
        mDocument = ((Application) getApplication()).createCurrentDocument();
      }
    }
  }

  public void onNextClick(View v) {
    // Disabled at once to block repeated taps; onValidated re-enables the action_primary view. If
    // no form exists yet, the view stays disabled.
    v.setEnabled(false);
    final FormFragment f = getFragment();
    if(f != null) {
      // Validate once field visibility has been updated
      f.determineAndToggleVisibility(() -> f.validate());
    }
  }

  protected FormFragment getFragment() {
    return mFormFragment;
  }

  protected LoadFormVersionTaskFragment getTaskFragment() {
    // Looked up by tag in the fragment manager rather than kept in a field.
    return (LoadFormVersionTaskFragment)getSupportFragmentManager().findFragmentByTag(TAG_TASK_FRAGMENT);
  }

  protected void initActionBar() {
    LayoutInflater inflater = LayoutInflater.from(this);
    // Inflated without a parent, so the ActionBar.LayoutParams below supply its size and its
    // right-aligned, vertically centred gravity.
    View actionsView = inflater.inflate(R.layout.action_bar_actions, null);

    ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
        ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    getSupportActionBar().setCustomView(actionsView, lp);
    getSupportActionBar().setDisplayShowCustomEnabled(true);
  }

  /**
   * Writes the document's properties into fieldValues in place and returns the same object, so
   * they override matching keys from the intent. Later writes win because JsonObject.add replaces
   * an existing key. For example, if both an email and a customer id are set, RECIPIENT is built
   * from the customer id alone. A custom entry named LOAD-NUMBER or DOC-TYPE also replaces the
   * value set above.
   */
  protected JsonObject getMetadata(Document doc, JsonObject fieldValues)
  {
    if(doc.getLoadNumber() != null)
    {
      fieldValues.addProperty("LOAD-NUMBER", doc.getLoadNumber());
    }
    if(doc.getBillOfLadingNumber() != null)
    {
      fieldValues.addProperty("BOL-NUMBER", doc.getBillOfLadingNumber());
    }
    if(doc.getEmail() != null)
    {
      Customer recipient = new Customer(null, null, doc.getEmail());
      RecipientSerializer serializer = new RecipientSerializer();
      fieldValues.add("RECIPIENT", serializer.serialize(recipient));
    }
    if(doc.getCustomerId() != null)
    {
      Customer recipient = new Customer(doc.getCustomerId(), null, null);
      RecipientSerializer serializer = new RecipientSerializer();
      fieldValues.add("RECIPIENT", serializer.serialize(recipient));
    }
    // Set this document's doc type
    if(doc.getDocTypes() != null)
    {
      // Each doc type becomes a string element, so two types give a two-element DOC-TYPE array.
      JsonArray docTypeArray = new JsonArray();
      for (String docType : doc.getDocTypes()) {
        docTypeArray.add(new JsonPrimitive(docType));
      }
      fieldValues.add("DOC-TYPE", docTypeArray);
    }
    if(doc.getCustom() != null)
    {
      Iterator customItr = doc.getCustom().entrySet().iterator();
      while(customItr.hasNext()) {
        Map.Entry<String, JsonElement> pair = (Map.Entry) customItr.next();
        fieldValues.add(pair.getKey(), pair.getValue());
      }
    }

    return fieldValues;
  }

  protected void toggleNext(boolean isEnabled) {
    View nextBtn = findViewById(R.id.action_primary);
    nextBtn.setEnabled(isEnabled);
  }

  protected void addFormFragment() {
    if(mFormFragment == null) { // we won't re-add if we have one already
      mFormFragment = FormFragment.newInstance(mFormCode, mFieldValues);

      if(getFragment() == null) {
        getSupportFragmentManager().beginTransaction().add(R.id.document_properties_container, mFormFragment, TAG_FORM_FRAGMENT).commit();
      }
      else
      {
        try {
          getSupportFragmentManager().beginTransaction().replace(R.id.document_properties_container, mFormFragment, TAG_FORM_FRAGMENT).commit();
        } catch (Exception e) {
          Log.w(LOG_TAG, "Error replacing fragment: " + e.getMessage());
        }
      }
    }
  }

  @Override
  public void onValidated(boolean isValid) {
    // Next is re-enabled for both outcomes, undoing the disable in onNextClick.
    toggleNext(true);
    setSupportProgressBarIndeterminateVisibility(false);
    if(isValid) {
      // The form's values are copied onto the document and saved in both forms before the page
      // list starts.
      JsonObject userEnteredData = getFragment().getValues();
      // Set metadata on the document
      ScanFlowHelper.setMetadata(mDocument, userEnteredData);
      mDocument.save(false);
      mDocument.saveJson();
      LOG.info("DOCUMENT-UPLOAD - Document validated: " + mDocument.toString());

      // The same user values travel to the page list as ARG_FIELD_VALUE_JSON; on a batch result,
      // onActivityResult reads that key from the returned data.
      Intent listIntent = new Intent(this, PageListActivity.class);
      fillInPageListIntent(userEnteredData, listIntent);
      startActivityForResult(listIntent, REQUEST_PAGE_LIST);
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    } else {
      mFormFragment.scrollToFirstError();
      Toast.makeText(this, getString(R.string.message_fix_invalid_items), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Extras absent from this intent stay absent from the page list intent. The exception is
   * ARG_FORM_CODE, which is always put and is null when this intent lacks it.
   */
  protected void fillInPageListIntent(JsonObject userEnteredData, Intent listIntent) {
    listIntent.putExtra("ARG_STARTED_FROM_DOC_PROPS", true);
    if (getIntent().hasExtra(ARG_LOAD_ID)) {
      listIntent.putExtra(ARG_LOAD_ID, getIntent().getStringExtra(ARG_LOAD_ID));
    }
    // ARG_PASSTHRU is set only while the document has no pages.
    if (mDocument.getPages().size() == 0) {
      listIntent.putExtra("ARG_PASSTHRU", true);
    }
    if (getIntent().hasExtra(ARG_PHOTOGRAPH_MODE)) {
      listIntent.putExtra(ARG_PHOTOGRAPH_MODE,
          getIntent().getBooleanExtra(ARG_PHOTOGRAPH_MODE, false));
    }
    // Runs after the plain photograph check, so with this flag the document's SCAN-MODE overrides
    // it. A primitive equal to PHOTOGRAPH gives true and any other value gives false. Without
    // SCAN-MODE, the intent flag is used, defaulting to false.
    if (getIntent().hasExtra(ARG_USE_FORM_SCAN_TYPE)) {
      if (mDocument.getCustom().has("SCAN-MODE")) {
        JsonElement scanMode = mDocument.getCustom().get("SCAN-MODE");
        listIntent.putExtra(ARG_PHOTOGRAPH_MODE, scanMode.isJsonPrimitive() && scanMode.getAsString().equals(VALUE_PHOTOGRAPH));
      } else {
        listIntent.putExtra(ARG_PHOTOGRAPH_MODE,
            getIntent().getBooleanExtra(ARG_PHOTOGRAPH_MODE, false));
      }
    }
    if (getIntent().hasExtra(ARG_ADD_DOC_TYPE)) {
      listIntent.putExtra(ARG_ADD_DOC_TYPE, getIntent().getBooleanExtra(ARG_ADD_DOC_TYPE, false));
    }
    if (getIntent().hasExtra(ARG_BATCH)) {
      // The cast selects the Parcelable overload of putExtra.
      listIntent.putExtra(ARG_BATCH, (Parcelable)getIntent().getParcelableExtra(ARG_BATCH));
    }
    listIntent.putExtra(ARG_FORM_CODE, getIntent().getStringExtra(ARG_FORM_CODE));
    listIntent.putExtra("ARG_FIELD_VALUE_JSON", new Gson().toJson(userEnteredData));
  }

  @Override
  public void onFormVersionLoaded(FormVersion version) {
  }

  @Override
  public FormVersion getFormVersion() { return null; }

  @Override
  public void onFormVersionLoadComplete(final FormVersion version) {
    // An unsupported form goes to the same error view as a missing form version.
    if(version.isScanningSupported()) {
      (new Handler()).post(()->{
        mProgressContainer.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.GONE);
        toggleNext(true);
        addFormFragment();
      });
    }
    else {
      Log.d(LOG_TAG, "This form is not supported in scanning");
      onNoSuchFormVersion();
    }
  }

  @Override
  public void onNoSuchFormVersion() {
    mProgressContainer.setVisibility(View.GONE);
    mErrorContainer.setVisibility(View.VISIBLE);
    mFormError.setText(getString(R.string.message_unsupported_feature));
  }

  @Override
  public void onSyncFailed() {
  }

  @Override
  public void onSyncRetryLimitReached() {
    // Replaces the progress view with the error container and a sync error message.
    mProgressContainer.setVisibility(View.GONE);
    mErrorContainer.setVisibility(View.VISIBLE);
    mFormError.setText(getString(R.string.message_scan_sync_error));
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Forwards the permission result to every fragment the manager holds, so a fragment that asked
    // for a permission gets its answer.
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    if (fragments != null) {
      for (Fragment f : fragments) {
        f.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    }
  }

  public void onEvent(FavoriteDeletedEvent e) {
    mProgressContainer.setVisibility(View.GONE);
    Toast.makeText(this, "Favorite deleted.", Toast.LENGTH_SHORT).show();
  }

  public void onEvent(FavoriteDeleteFailedEvent e) {
    mProgressContainer.setVisibility(View.GONE);
    Toast.makeText(this, "Unable to delete favorite.", Toast.LENGTH_SHORT).show();
  }

  /**
   * A delete request shows the progress container and asks DocumentManager to delete the
   * favourite. Both outcome events above hide it again and show a toast.
   */
  public void onEvent(RequestDeleteFavoriteEvent e) {
    Log.d(LOG_TAG, "RequestDeleteFavoriteEvent()");
    mProgressContainer.setVisibility(View.VISIBLE);
    mDocumentManager.deleteFavorite(e.getFavorite());
  }

  public void onEvent(DriveAxleVerifySucceededEvent e) {
    Log.d(LOG_TAG, "DriveAxleVerifySucceededEvent()");
    // Depends on the form having been added, since getFragment returns mFormFragment, which stays
    // null until addFormFragment runs.
    getFragment().refreshForm();
  }
}
