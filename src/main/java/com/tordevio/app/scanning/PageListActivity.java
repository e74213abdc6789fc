package com.tordevio.app.scanning;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.tordevio.app.Application;
import com.tordevio.app.R;
import com.tordevio.app.documents.DocumentListActivity;
import com.tordevio.app.rescanning.RescanRequestDetailActivity;
import com.tordevio.sdk.loads.dao.Todo;
import com.tordevio.sdk.scanning.BatchScanControl;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.IntentHelper;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dagger.Lazy;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the pages that have been captured in the document.
 */
public class PageListActivity extends InjectingActionBarActivity
      implements PageListFragment.OnFragmentInteractionListener {

   private static final String LOG_TAG = PageListActivity.class.getName();

   /**
    * Several of these keys are also written onto the capture and preview intents, so those screens
    * read the same extra names.
    */
   public static final String ARG_PHOTOGRAPH_MODE = "ARG_PHOTOGRAPH_MODE";
   public static final String ARG_LOAD_NUMBER = "ARG_LOAD_NUMBER";
   public static final String ARG_LOAD_ID = "ARG_LOAD_ID";
   public static final String ARG_RESCAN_REQUEST_ID = "ARG_RESCAN_REQUEST_ID";
   public static final String ARG_DOC_TYPES = "ARG_DOC_TYPES";
   public static final String ARG_CUSTOM = "ARG_CUSTOM";
   public static final String ARG_BATCH = "ARG_BATCH";
   public static final String ARG_PASSTHRU = "ARG_PASSTHRU";
   public static final String ARG_PROMPT_TO_ADD = "ARG_PROMPT_TO_ADD";
   public static final String ARG_STARTED_FROM_DOC_PROPS =
         "ARG_STARTED_FROM_DOC_PROPS";
   public static final String ARG_FIELD_VALUE_JSON = "ARG_FIELD_VALUE_JSON";
   public static final String ARG_FORM_CODE = "ARG_FORM_CODE";
   public static final String ARG_ADD_DOC_TYPE = "ARG_ADD_DOC_TYPE";

   /**
    * Bundle key that holds mBatchDialogShowing, so that the batch dialog is reopened after the
    * activity is recreated.
    */
   public static final String BATCH_DIALOG_KEY = "BATCH_DIALOG_KEY";
   /**
    * A cancel result from REQUEST_CAPTURE_PASSTHROUGH (new document) finishes this activity, while
    * REQUEST_CAPTURE (adding pages) results are not handled.
    */
   public static final int REQUEST_CAPTURE = 0;
   public static final int REQUEST_PREVIEW = 1;  // Success is RESULT_REFRESH
   public static final int REQUEST_CAPTURE_PASSTHROUGH = 3;

   /**
    * A RESULT_REFRESH from the preview refreshes the fragment, and RESULT_BATCH is returned to the
    * caller, together with the field JSON, when a form code was supplied.
    */
   public static final int RESULT_REFRESH = 1;
   public static final int RESULT_BATCH = 2;

   protected static final String TAG_PAGE_LIST_FRAGMENT = "TAG_PAGE_LIST_FRAGMENT";

   /**
    * Assigned in onCreate, and sendDocuments logs through it, so sending depends on onCreate
    * having run.
    */
   private Logger LOG;

   protected boolean mIsPhotograph;
   protected Button mPrimaryActionButton;
   /**
    * True while the batch dialog is up; it is saved and restored so that a recreated activity
    * shows the dialog again.
    */
   protected boolean mBatchDialogShowing;
   @Inject protected IConfig mConfig;
   /**
    * Replaced by onDocumentChanged and by the positive batch-dialog branch, which creates a fresh
    * current document.
    */
   @Inject @Named("current") protected Document mDocument;
   @Inject protected DocumentManager mDocumentManager;
   /**
    * Shared list to which sendDocuments appends the current document before the whole list is
    * sent.
    */
   @Inject @Named("batch") protected List<Document> mBatch;
   @Inject protected Lazy<DocumentPage> mDocumentPage;
   @Inject protected RescanManager mRescanManager;

   @Override protected void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Whether the capture is in photograph mode
      mIsPhotograph = getIntent().getBooleanExtra(ARG_PHOTOGRAPH_MODE, false);

      LOG = LoggerFactory.getLogger(PageListActivity.class);

      // Bypass doc type and show only capture for pass-thru
      if (isPassthru()) {
         if (getIntent().hasExtra(ARG_LOAD_ID)) {
            mDocument.setLoadReference(getIntent().getStringExtra(ARG_LOAD_ID));
         }
         if (getIntent().hasExtra(ARG_LOAD_NUMBER)) {
            mDocument.setLoadNumber(getIntent().getStringExtra(ARG_LOAD_NUMBER));
         }
         if (getIntent().hasExtra(ARG_RESCAN_REQUEST_ID)) {
            mDocument.setRescanRequestId(getIntent().getStringExtra(ARG_RESCAN_REQUEST_ID));
         }
         if (getIntent().hasExtra("ARG_TODO_HANDLE")) {
            mDocument.setTodoHandle(getIntent().getStringExtra("ARG_TODO_HANDLE"));
         }
         if (getIntent().hasExtra(ARG_DOC_TYPES)) {
            mDocument.setDocTypes(getIntent().getStringArrayExtra(ARG_DOC_TYPES));
         }
         if (getIntent().hasExtra(ARG_CUSTOM)) {
            Bundle custom = getIntent().getBundleExtra(ARG_CUSTOM);
            ScanFlowHelper.saveToCustom(mDocument, custom);
         }

         if (getIntent().hasExtra(ARG_LOAD_NUMBER) ||
                getIntent().hasExtra(ARG_RESCAN_REQUEST_ID) ||
                getIntent().hasExtra(ARG_LOAD_ID) ||
                getIntent().hasExtra("ARG_TODO_HANDLE")) {

            //In the special case of more scanning (adding pages) we don't want
            // to save because we already refreshed so we don't
            // have two docs with the same pages.
            if (mDocument.getId() == null) {
               mDocument.save();
            } else {
               mDocument.refreshPages();
               mDocument.saveJson();

            }
         }

         // Metadata and the capture launch happen only on first creation, so recreating the
         // activity neither reapplies the form values nor opens capture again.
         if (savedInstanceState == null) {
            //Here we collect the metadata from the form and plug into the document
            if (getIntent().hasExtra(ARG_FIELD_VALUE_JSON)) {


               // Stays null when the JSON is not an object or fails to parse; setMetadata is still
               // called with null and the document is saved. For example, "[1,2]" parses to an
               // array, which is logged and ignored.
               JsonObject fieldValueJson = null;
               String fieldValuePackage = getIntent().getStringExtra(ARG_FIELD_VALUE_JSON);
               if ( fieldValuePackage != null ){
                  try {
                     Gson gson = new Gson();
                     //Only a json object is accepted as field values
                     JsonElement fieldValues =  gson.fromJson(fieldValuePackage, JsonElement.class);
                     if (fieldValues.isJsonObject()) {
                        fieldValueJson = fieldValues.getAsJsonObject();
                     } else {
                        //If something unexpected creeps in ignore it.
                        Log.e(LOG_TAG, "Unexpected field json: " + fieldValuePackage + "; ignoring");
                     }
                  } catch (Exception gsonerr) {
                     Log.e(LOG_TAG, "Error parsing DocumentPropertiesActivity ARG_FIELD_VALUE_JSON values: " + fieldValuePackage, gsonerr);
                  }
                  ScanFlowHelper.setMetadata(mDocument, fieldValueJson);

                  mDocument.save(); //Saves the properties to the Json blob in document
                  mDocument.saveJson();
               }
            }
            // Passes true for isNewDocument, so capture runs under REQUEST_CAPTURE_PASSTHROUGH and
            // a cancel there finishes this activity.
            showImageCapture(mIsPhotograph, true);
         }

      }

      //Give the garbage collector time on specific devices
      if (Build.MODEL.equals("C771") || Build.MODEL.equals("SGH-T879")
            || Build.MODEL.equals("SCH-I535")) {
         // Only the three exact model strings match, and for them the main thread sleeps 2000 ms
         // inside onCreate; an interrupt or other exception from the sleep is swallowed.
         Log.v("GCWAIT", "WAIT FOR THE GARBAGE COLLECTION...");
         try {
            Thread.sleep(2000);
         } catch (Exception e) {
         }
      }
      // Runs on every device, and only requests a collection.
      System.gc();


      // In pass-through mode the capture activity has already been started before this layout is
      // set.
      setContentView(R.layout.activity_page_list);

      if (!isPassthru()) {

         // The fragment is added only on first creation; after recreation the fragment manager
         // restores it under TAG_PAGE_LIST_FRAGMENT, which is the tag getFragment looks up.
         if (savedInstanceState == null) {
            getSupportFragmentManager()
                  .beginTransaction()
                  .add(R.id.container, PageListFragment.newInstance(mDocument), TAG_PAGE_LIST_FRAGMENT)
                  .commit();
         }

         // This call assigns mPrimaryActionButton, and only the non-pass-through path makes it.
         initActionBar();

         // Prompt users to add more pages or finish
         if (getIntent().getBooleanExtra(ARG_PROMPT_TO_ADD, false)) {
            CharSequence[] items = {"Add Another Page", "Done Adding Pages"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setItems(items, (dialog, item) -> {});
            builder.create().show();
         }
      }
   }

   @Override public void onSaveInstanceState(Bundle savedInstanceState) {
      savedInstanceState.putBoolean(BATCH_DIALOG_KEY, mBatchDialogShowing);
      super.onSaveInstanceState(savedInstanceState);
   }

   @Override public void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      // showBatchDialog reads ARG_BATCH from the intent again, and the flag is only ever set to
      // true inside showBatchDialog.
      mBatchDialogShowing = savedInstanceState.getBoolean(BATCH_DIALOG_KEY);
      if (mBatchDialogShowing) {
         showBatchDialog();
      }
   }

   @Override public void onBackPressed() {
      // super.onBackPressed finishes the activity, but the rest still runs in this call: bitmaps
      // are recycled, the rescan detail screen is reopened and the current document is cleared.
      super.onBackPressed();

      if (getFragment() != null) {
         getFragment().recycleBitmaps();
      }

      // Return to the rescan request this document belongs to
      if (mDocument.getRescanRequestId() != null) {
         Intent intent = new Intent(this, RescanRequestDetailActivity.class);
         // CLEAR_TOP brings an existing detail activity to the front and removes any activities
         // stacked above it.
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         intent.putExtra(ARG_RESCAN_REQUEST_ID, mDocument.getRescanRequestId());
         startActivity(intent);
      }

      ((Application) getApplication()).clearCurrentDocument();

      // Slides to the right, the reverse of the slide-left animation used when capture opens.
      overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent intent){
      // Only a cancel ends this screen; any other result from a new-document capture leaves the
      // page list showing.
      if ( requestCode == REQUEST_CAPTURE_PASSTHROUGH ){
         if ( resultCode == RESULT_CANCELED ){
            //Cancelled from the camera.  End this activity, it was started request for result
            //and the user cancelled without capturing a page -back up one level
            ((Application) getApplication()).clearCurrentDocument();
            finish();
         }
      }
      else if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_REFRESH) {
         //We have viewed the preview and hit back
         getFragment().refresh();
      }
   }


   public void onNextClick(View v) {
      // Disables the clicked view so that a second tap cannot send again; cancelling the batch
      // dialog re-enables mPrimaryActionButton.
      v.setEnabled(false);
      sendBatch();
   }

   protected PageListFragment getFragment() {
      // Returns null when the fragment was never added, as happens in pass-through mode.
      return (PageListFragment) getSupportFragmentManager()
            .findFragmentByTag(TAG_PAGE_LIST_FRAGMENT);
   }

   protected void initActionBar() {
      // Override default layout so it uses custom view
      LayoutInflater inflater = LayoutInflater.from(this);
      // Inflated without a parent; its layout params are supplied when it is set as the custom
      // view.
      View customActionBar = inflater.inflate(R.layout.action_bar_actions, null);
      final ActionBar.LayoutParams params = new ActionBar.LayoutParams(
            ActionBar.LayoutParams.WRAP_CONTENT,
            ActionBar.LayoutParams.MATCH_PARENT,
            Gravity.RIGHT | Gravity.CENTER_VERTICAL);
      // The custom view wraps its width, fills the bar's height and sits at the right, centred
      // vertically.
      getSupportActionBar().setCustomView(customActionBar, params);

      mPrimaryActionButton = (Button) getSupportActionBar().getCustomView().findViewById(R.id.action_primary);
      mPrimaryActionButton.setText(R.string.action_send);
      getSupportActionBar().setDisplayShowCustomEnabled(true);

      removeActionBarSpace();

   }

   protected boolean isPassthru() {
      // True only when the intent exists and the extra is present and true.
      return getIntent() != null &&
            getIntent().hasExtra(ARG_PASSTHRU) &&
            getIntent().getBooleanExtra(ARG_PASSTHRU, false);
   }
   
   protected boolean isStartedFromDocProps() {
      return getIntent().getBooleanExtra(ARG_STARTED_FROM_DOC_PROPS, false);
   }

   protected void sendDocuments() {
      // The list may already hold earlier batch documents. For example, two prior documents plus
      // this one give a size of 3, and the toast reads "Sending documents."
      mBatch.add(mDocument);
      LOG.info("DOCUMENT-UPLOAD - Sending Document (batch size: " + mBatch.size() + "): " + mDocument.toString());
      ((Application) getApplication()).clearCurrentDocument();
      Toast.makeText(this,
            "Sending document" + ((mBatch.size() > 1) ? "s." : "."),
            Toast.LENGTH_SHORT)
            .show();
      // The whole list is sent after the application's current document has been cleared; the
      // application's batch and last load id are cleared afterwards.
      mDocumentManager.send(mBatch);
      ((Application) getApplication()).getLastLoadId();
      ((Application) getApplication()).clearBatch();
      ((Application)getApplication()).setLastLoadId(null);
   }

   protected void sendBatch() {
      String rescanRequestID = mDocument.getRescanRequestId();
      String todoHandle = mDocument.getTodoHandle();
      if (rescanRequestID != null) {
         sendDocuments();

         Intent intent = new Intent(this, RescanRequestDetailActivity.class);
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         // The detail screen receives ARG_COMPLETED_RESCAN_ID here, whereas onBackPressed passes
         // ARG_RESCAN_REQUEST_ID.
         intent.putExtra("ARG_COMPLETED_RESCAN_ID", rescanRequestID);
         startActivity(intent);
      } else if (todoHandle != null){
         sendDocuments();
         Intent i = new Intent();
         i.putExtra("ARG_TODO_TYPE", Todo.Type.SCAN_FLOW.toString());
         i.putExtra("ARG_TODO_HANDLE", todoHandle);
         setResult(RESULT_OK, i);
         finish();
      } else {
         handleDone();
      }
   }

   protected void handleDone() {
      // When a batch control is present, sending is deferred to the dialog; otherwise the document
      // is sent at once and navigation continues.
      if (getIntent().hasExtra(ARG_BATCH) && getIntent().getParcelableExtra(ARG_BATCH) != null) {
         showBatchDialog();
      } else {
         sendDocuments();
         handleNextActivity();
      }
   }

   protected void handleNextActivity() {
      Log.d( LOG_TAG, "handleNextActivity()");
      mBatchDialogShowing = false;
      // finish is called first, and the document list is still started from the finishing
      // activity.
      setResult(RESULT_OK);
      finish();
      boolean showDocuments = true;
      // The list is skipped only for a batch of exactly one document that has a launch URI.
      if ( (mBatch != null) && (mBatch.size() == 1) && (mBatch.get(0).getLaunchUri() != null )) {
         showDocuments = false;
         Log.d( LOG_TAG, "Launch Uri is not null");
      }

      if( showDocuments ) {
         Intent intent = new Intent(this, DocumentListActivity.class);
         intent.putExtra("ARG_FROM_SCAN_FLOW", true);
         startActivity(intent);
      }
      else{
         Log.d( LOG_TAG, "Skipping Document List");
      }
   }

   protected void showBatchDialog() {
      // Not null on the shown paths: handleDone checks the extra before calling, and a restore
      // reopens the dialog only after this method has set the flag.
      final BatchScanControl batch = getIntent().getParcelableExtra(ARG_BATCH);
      mBatchDialogShowing = true;
      BatchScanControl.BatchPrompt prompt = batch.getBatchPrompt();

      // One listener serves both buttons, and both send the current document first; the positive
      // button continues the batch, and the negative button moves on through handleNextActivity.
      DialogInterface.OnClickListener onClickListener = (dialog, position) -> {
         sendDocuments();

         if (position == DialogInterface.BUTTON_POSITIVE) {
            mBatchDialogShowing = false;
            // Holds the ARG_FIELD_VALUE_JSON string, which is either returned to the caller or
            // passed to transferForBatch.
            String saveLocation = getIntent().getStringExtra(ARG_FIELD_VALUE_JSON);

            IntentHelper.dumpExtras(LOG_TAG, getIntent());
            // When a form code is present, the caller gets RESULT_BATCH and the field JSON and
            // this screen finishes; otherwise a new document is created here and capture
            // relaunches.
            if ( getIntent().hasExtra( ARG_FORM_CODE ) ){
               Intent resultIntent = new Intent();
               resultIntent.putExtra( ARG_FIELD_VALUE_JSON, saveLocation );
               setResult( RESULT_BATCH, resultIntent);
               finish();
            } else {

               // Start a new document for the next one in the batch
               mDocument = ((Application) getApplication()).createCurrentDocument();

               //Here we collect the metadata from the form and plug into the document
               JsonObject docJsonTemplate = ScanFlowHelper.transferForBatch( (BatchScanControl) getIntent()
                     .getParcelableExtra(PageListActivity.ARG_BATCH), saveLocation );
               // A null template leaves the new document without metadata.
               if ( docJsonTemplate != null) {
                  ScanFlowHelper.setMetadata(mDocument, docJsonTemplate);
               }
               // Runs as a new-document capture, so a cancel there clears the current document and
               // finishes.
               showImageCapture(mIsPhotograph, true);
            }
         } else {
            handleNextActivity();
         }

      };

      // The prompt's own text and captions are used when present, and string resources are used
      // otherwise; in both cases cancelling re-enables the primary button.
      if (prompt != null) {
         SimpleAlert.getBuilder(this,
               getString(R.string.batch_dialog_title), prompt.getText())
               .setPositiveButton(prompt.getAffirmativeCaption(), onClickListener)
               .setNegativeButton(prompt.getNegativeCaption(), onClickListener)
               .setOnCancelListener((dialog) -> mPrimaryActionButton.setEnabled(true))
               .create()
               .show();
      } else {
         // TODO Should this prompt be externalized?
         SimpleAlert.getBuilder(this,
               getString(R.string.batch_dialog_title),
               getString(R.string.batch_dialog_default_message))
               .setPositiveButton(R.string.batch_dialog_default_positive, onClickListener)
               .setNegativeButton(R.string.batch_dialog_default_negative, onClickListener)
               .setOnCancelListener((dialog) -> mPrimaryActionButton.setEnabled(true))
               .create()
               .show();
      }
   }

   protected void showImageCapture(boolean isIdentityDocument, boolean isNewDocument) {
      Intent intent = new Intent(this, CaptureActivity.getCaptureActivity());
      // The parameter only toggles the photograph-mode extra, and every caller passes
      // mIsPhotograph.
      if (isIdentityDocument) {
         intent.putExtra(ARG_PHOTOGRAPH_MODE, true);
      }

      intent.putExtra(ARG_STARTED_FROM_DOC_PROPS, isStartedFromDocProps());

      IntentHelper.dumpExtras(LOG_TAG, getIntent());
      // Forwards the batch control, field JSON, form code and add-doc-type flag so capture keeps
      // the same context; absent extras are forwarded as null or false.
      intent.putExtra(ARG_BATCH, getIntent().<Parcelable>getParcelableExtra(ARG_BATCH));
      intent.putExtra(ARG_FIELD_VALUE_JSON, getIntent().getStringExtra(ARG_FIELD_VALUE_JSON));
      intent.putExtra(ARG_FORM_CODE, getIntent().getStringExtra(ARG_FORM_CODE));
      intent.putExtra(ARG_ADD_DOC_TYPE, getIntent().getBooleanExtra(ARG_ADD_DOC_TYPE, false));

      // The request code chosen here decides whether a cancel finishes this activity in
      // onActivityResult.
      if (isNewDocument) {
         startActivityForResult(intent, REQUEST_CAPTURE_PASSTHROUGH);
      } else {
         startActivityForResult(intent, REQUEST_CAPTURE);
      }

      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
   }

   @Override public void onPreviewPageClick(DocumentPage page) {
      Intent intent = new Intent(this, PagePreviewActivity.class);
      intent.putExtra("ARG_PAGE", page);
      intent.putExtra(ARG_PHOTOGRAPH_MODE, mIsPhotograph);
      intent.putExtra(ARG_STARTED_FROM_DOC_PROPS, isStartedFromDocProps());
      intent.putExtra(ARG_BATCH, getIntent().<Parcelable>getParcelableExtra(ARG_BATCH));
      intent.putExtra(ARG_FIELD_VALUE_JSON, getIntent().getStringExtra(ARG_FIELD_VALUE_JSON));
      intent.putExtra(ARG_FORM_CODE, getIntent().getStringExtra(ARG_FORM_CODE));
      intent.putExtra(ARG_ADD_DOC_TYPE, getIntent().getBooleanExtra(ARG_ADD_DOC_TYPE, false));
      // A RESULT_REFRESH returned from the preview refreshes the fragment's page list.
      startActivityForResult(intent, REQUEST_PREVIEW);
   }

   @Override public void onPageCountUpdate(int size) {
      // For example, a size of 3 gives the title "Pages (3)".
      getSupportActionBar().setTitle("Pages (" + size + ")");
   }

   @Override public void onValidation(boolean isValid) {
      // Looks up the same action_primary button from the custom action bar by id instead of using
      // mPrimaryActionButton.
      findViewById(R.id.action_primary).setEnabled(isValid);
   }

   @Override public void onAddPageClick() {
      // Uses REQUEST_CAPTURE, so cancelling an added page leaves this activity open.
      showImageCapture(mIsPhotograph, false);
   }

   @Override public void onDocumentChanged(Document document) {
      // Keeps this activity's field and the application's current document pointing at the same
      // object.
      mDocument = document;
      ((Application) getApplication()).setCurrentDocument(mDocument);
   }
}
