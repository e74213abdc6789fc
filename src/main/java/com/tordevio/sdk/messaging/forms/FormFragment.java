/*
 * Renders a form version as a vertical stack of label and value rows, keeps each field's current
 * JSON value on its view, and drives visibility, validation, serialization, location, barcode,
 * signature and contact-picker interactions for those rows. The form version comes from the host
 * activity when no id or code was given, otherwise from a loader keyed by id or code that runs
 * together with a load-list loader; showForm builds rows into an empty layout and then switches to
 * the scroll view. Each value view carries the field code as its plain tag, its value under
 * field_value and a hide flag under field_ignore_for_serialization, and getValues, validate and
 * updateFields find views through those tags. Permissions that fields need are gathered while rows
 * are built and requested in one batch, and onRequestPermissionsResult starts location updates,
 * enables scan buttons or opens the contact picker as grants arrive.
 */
package com.tordevio.sdk.messaging.forms;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.tordevio.app.R;
import com.tordevio.sdk.auth.DriveAxleAuthentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.event.LoadListChangedEvent;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.Field;
import com.tordevio.sdk.messaging.dao.FormVersion;
import com.tordevio.sdk.messaging.event.FieldValueChangedEvent;
import com.tordevio.sdk.messaging.event.FormVisibilityComputedEvent;
import com.tordevio.sdk.messaging.event.RequestDeleteFavoriteEvent;
import com.tordevio.sdk.messaging.forms.internal.ValidationTask;
import com.tordevio.sdk.messaging.forms.internal.VisibilityTask;
import com.tordevio.sdk.messaging.forms.serialize.BooleanSerializer;
import com.tordevio.sdk.messaging.forms.serialize.NumberSerializer;
import com.tordevio.sdk.messaging.forms.serialize.StringSerializer;
import com.tordevio.sdk.messaging.forms.type.AutomaticCurrentLocationType;
import com.tordevio.sdk.messaging.forms.type.BarcodeType;
import com.tordevio.sdk.messaging.forms.type.BooleanType;
import com.tordevio.sdk.messaging.forms.type.CurrentLocationType;
import com.tordevio.sdk.messaging.forms.type.DateTimeType;
import com.tordevio.sdk.messaging.forms.type.DateType;
import com.tordevio.sdk.messaging.forms.type.FieldType;
import com.tordevio.sdk.messaging.forms.type.InvalidFieldTypeCodeException;
import com.tordevio.sdk.messaging.forms.type.LoadListType;
import com.tordevio.sdk.messaging.forms.type.MultiPickListType;
import com.tordevio.sdk.messaging.forms.type.PickListType;
import com.tordevio.sdk.messaging.forms.type.RatingType;
import com.tordevio.sdk.messaging.forms.type.RecipientPickerType;
import com.tordevio.sdk.messaging.forms.type.ScanModeType;
import com.tordevio.sdk.messaging.forms.type.SignatureType;
import com.tordevio.sdk.messaging.forms.type.SoundPickerType;
import com.tordevio.sdk.util.ComposableLoaderCallbacks;
import com.tordevio.sdk.util.Customer;
import com.tordevio.sdk.util.JsRunner;
import com.tordevio.sdk.util.LoaderCallbackComposer;
import com.tordevio.sdk.util.NativeJSONObject;
import com.tordevio.sdk.util.UIHelpers;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.tordevio.sdk.util.view.ColoredEditText;
import com.tordevio.sdk.util.view.LockableScrollView;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.mozilla.javascript.NativeObject;

/**
 * Implements the field-type callback interfaces so field views can call back into this fragment
 * for loads, location, barcode previews, recipient contacts and signature scrolling.
 */
public class FormFragment extends InjectingFragment implements LoadPickerCallbacks, LocationCallback,
		BarcodeType.BarcodeCallback, RecipientPickerType.RecipientCallback, SignatureType.SignatureCallback {
	
	// view
	protected LinearLayout mFormLayout;
	/**
	 * Holds the form scroll view as one of its children; showForm checks the id of the next view
	 * so it does not switch away from the form once it is shown.
	 */
	protected ViewSwitcher mSwitcher;
	/**
	 * Scroll container of the form rows; lockSignature disables its scrolling and releaseSignature
	 * enables it again.
	 */
	protected LockableScrollView mScrollView;
	
	// loading
	protected final static int FORM_LOADER_ID = 666;
	/**
	 * Ids passed to restartLoader; deliverResult compares against FORM_LOADER_ID, and requestLoads
	 * reuses LOAD_LOADER_ID, so a new load request replaces the earlier load loader.
	 */
	protected final static int LOAD_LOADER_ID = 667;
	
	// views
	protected View mView = null;
	/**
	 * Host activity, cast in onAttach and cleared in onDetach; validate checks it for null, while
	 * setupLoaders and FormLoaderHandler call it directly and so expect the fragment to be
	 * attached.
	 */
	protected Callbacks mListener;
	
	// form related data
	protected FormVersion mFormVersion;
	/**
	 * At most one of these two is set from the arguments, the id taking precedence; when both stay
	 * null, setupLoaders takes the form version from the host activity instead of loading it.
	 */
	protected String mFormCode = null;
	protected Long mFormVersionId = null;
	/**
	 * Initial values keyed by field code, parsed from the ARG_FIELD_CODES string in onCreate and
	 * replaced as a whole by updateFields; addToLayout reads it when rows are built.
	 */
	protected JsonObject mFieldCodes;
	/**
	 * Screen density factor used to turn dp constants into pixels, e.g. 10 dp at density 2.0
	 * becomes 20 px of scroll padding.
	 */
	protected float mDensity;
	/**
	 * Load list from the load loader; it stays null until a non-null result arrives, and while
	 * null both setupLoaders and requestLoads start a load.
	 */
	protected List<Load> mLoads;
	/**
	 * Pixel paddings for the root view; both default to 0 when the argument is absent and are
	 * applied without density scaling.
	 */
	protected int mVerticalPadding;
	protected int mHorizontalPadding;
	
	// dagger injected services
	@Inject protected ConversationManager mConversationManager;
	@Inject protected Application mApplication;
	@Inject protected LoadManager mLoadManager;
	@Inject protected EventBus mEventBus;
	@Inject protected SessionManager mSessionManager;

	private final static String LOG_TAG = FormFragment.class.getName();
	
	// args
	protected final static String ARG_FORM_VERSION_ID = "ARG_FORM_VERSION_ID";
	/**
	 * Bundle keys read back in onCreate; field codes are stored as a JSON string and parsed into a
	 * JsonObject there.
	 */
	protected final static String ARG_FORM_CODE = "ARG_FORM_CODE";
	protected final static String ARG_FIELD_CODES = "ARG_FIELD_CODES";
	protected final static String ARG_VERTICAL_PADDING = "ARG_VERTICAL_PADDING";
	protected final static String ARG_HORIZONTAL_PADDING = "ARG_HORIZONTAL_PADDING";
	
	// these members are used for location
	private LocationListener mLocationListener;
	private LocationManager mLocationManager;
	/**
	 * Set once updates have been started; onResume restarts updates and onPause stops them only
	 * while it is true, and nothing resets it to false.
	 */
	private boolean mRegisteredForLocationUpdates;
	
	// recipient picker
	private static final int REQUEST_MULTIPLE_PERMISSIONS = 104;
	/**
	 * Text box of the recipient picker that last asked for a contact; contactPicked writes the
	 * chosen email into it when the picker returns.
	 */
	protected EditText mRecipientInput;
	
	// Defaults to 5 second intervals
	private static final int GPS_UPDATE_INTERVAL = 5000;
	/**
	 * Turned into pixels by multiplying with mDensity and truncating: at density 1.5, 23 dp gives
	 * (int) 34.5 = 34 px and 4 dp gives 6 px.
	 */
	private static final int LABEL_ROW_HEIGHT = 23; // In DP
	private static final int LABEL_PADDING = 4; // in DP
	
	/**
	 * When true, each GPS update shows a toast with the fix's accuracy and speed.
	 */
	private boolean DEBUG = false;
	
	/**
	 * Must be implemented by the host activity; onAttach throws ClassCastException otherwise.
	 */
	public interface Callbacks {
		public void onFormVersionLoaded(FormVersion formVersion);
		
		public void onNoSuchFormVersion();
		
		/**
		 * @param clean
		 *     <code>true</code> if all fields in top-level form are valid, otherwise <code>false</code>
		 */
		public void onValidated(boolean clean);
		
		/**
		 * Supplies the form version when the fragment was created with neither a form version id
		 * nor a form code.
		 */
		public FormVersion getFormVersion();
	}
	
	/**
	 * Called after a visibility pass has applied its results and before
	 * FormVisibilityComputedEvent is posted.
	 */
	public interface IVisibilityComputationCallbacks {
		public void onComplete();
	}
	
	/**
	 * Each factory stores its inputs in the arguments Bundle, which the framework keeps when it
	 * re-creates the fragment; onCreate reads them back.
	 */
	public static FormFragment newInstance(long formVersionId) {
		FormFragment fragment = new FormFragment();
		Bundle args = new Bundle();
		args.putLong(ARG_FORM_VERSION_ID, formVersionId);
		fragment.setArguments(args);
		return fragment;
	}
	
	public static FormFragment newInstance(String formCode) {
		FormFragment fragment = new FormFragment();
		Bundle args = new Bundle();
		args.putString(ARG_FORM_CODE, formCode);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Null field codes are left out of the Bundle, so mFieldCodes stays null and every field
	 * starts without an initial value.
	 */
	public static FormFragment newInstance(String formCode, JsonObject fieldCodes) {
		FormFragment fragment = new FormFragment();
		Bundle args = new Bundle();
		args.putString(ARG_FORM_CODE, formCode);
		if (fieldCodes != null){
			args.putString(ARG_FIELD_CODES, new Gson().toJson(fieldCodes));
		}
		fragment.setArguments(args);
		return fragment;
	}
	
	public static FormFragment newInstance(long formVersionId, JsonObject fieldCodes) {
		FormFragment fragment = new FormFragment();
		Bundle args = new Bundle();
		args.putLong(ARG_FORM_VERSION_ID, formVersionId);
		if (fieldCodes != null){
			args.putString(ARG_FIELD_CODES, new Gson().toJson(fieldCodes));
		}
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * The paddings are raw pixels, passed to setPadding unchanged.
	 */
	public static FormFragment newInstance(long formVersionId, int verticalPadding, int horizontalPadding) {
		FormFragment fragment = new FormFragment();
		Bundle args = new Bundle();
		args.putLong(ARG_FORM_VERSION_ID, formVersionId);
		args.putInt(ARG_VERTICAL_PADDING, verticalPadding);
		args.putInt(ARG_HORIZONTAL_PADDING, horizontalPadding);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * With neither an id nor a code in the arguments, setupLoaders asks the host activity for the
	 * form version.
	 */
	public static FormFragment newInstance(JsonObject fieldCodes) {
		FormFragment fragment = new FormFragment();
		Bundle args = new Bundle();
		if (fieldCodes != null){
			args.putString(ARG_FIELD_CODES, new Gson().toJson(fieldCodes));
		}
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Public no-argument constructor, needed by the framework's fragment re-creation and by the
	 * inject adapter's get().
	 */
	public FormFragment() { }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The instance is retained across configuration changes, so mView, mFormVersion and mLoads
		// persist; onCreateView then reuses mView, and onDestroyView detaches it from its old
		// parent.
		setRetainInstance(true);
		
		if (getArguments() != null) {
			// The id wins when both keys are present; the form code is read only when no id was
			// stored.
			if (getArguments().containsKey(ARG_FORM_VERSION_ID)) {
				mFormVersionId = getArguments().getLong(ARG_FORM_VERSION_ID);
			} else if (getArguments().containsKey(ARG_FORM_CODE)) {
				mFormCode = getArguments().getString(ARG_FORM_CODE);
			}
			
			mVerticalPadding = getArguments().getInt(ARG_VERTICAL_PADDING, 0);
			mHorizontalPadding = getArguments().getInt(ARG_HORIZONTAL_PADDING, 0);
			
			String fieldCodes = getArguments().getString(ARG_FIELD_CODES);
			if (fieldCodes != null){
				mFieldCodes = new Gson().fromJson(fieldCodes, JsonObject.class);
			}
		}

		// Requires an attached activity; density is read once here and reused for every later dp
		// conversion.
		mDensity = getActivity().getResources().getDisplayMetrics().density;
	}

	/**
	 * Picks one of three paths: take the version from the host and show it, run both loaders and
	 * show once they finish, or show at once when version and loads are already present.
	 */
	private void setupLoaders(){
		// Reached by fragments made with newInstance(JsonObject), which carry neither id nor code;
		// mListener must already be set by onAttach.
		if(mFormVersion == null && (mFormCode == null && mFormVersionId == null)) {
			mFormVersion = mListener.getFormVersion();
			showForm();	
			
		} else if(mLoads == null || mFormVersion == null) {
			FormLoaderHandler formFormLoader = new FormLoaderHandler();
			final LoadLoaderHandler loadLoader = new LoadLoaderHandler();
		
			// The composer calls back once both handlers have finished; showForm runs only if the
			// form loader produced a version, and the no-version case is reported by
			// FormLoaderHandler instead.
			new LoaderCallbackComposer(new LoaderCallbackComposer.Callback() {
				
				@Override
				public void onLoadersComplete(Iterable<ComposableLoaderCallbacks> loaders) {
					if (mFormVersion != null) {
						showForm();
					}
				}
			}, formFormLoader, loadLoader);
			
			// Perform loader
			getActivity().getSupportLoaderManager().restartLoader(FORM_LOADER_ID, null, formFormLoader);
			// restartLoader drops any existing loader with the same id and starts a new one, so
			// each call fetches fresh data rather than reusing an earlier result.
			getActivity().getSupportLoaderManager().restartLoader(LOAD_LOADER_ID, null, loadLoader);
		} else{
			showForm();
		}
	}
	
	/**
	 * Creates the form version loader from the id, or from the code when no id is set, and stores
	 * the result in mFormVersion before notifying the host.
	 */
	protected class FormLoaderHandler extends ComposableLoaderCallbacks<FormVersion> {
		
		@Override
		public AsyncTaskLoader<FormVersion> onCreateLoader(int id, Bundle args) {
			Log.d(LOG_TAG, "Initialized FormVersionLoader loader");
			
			if (mFormVersionId != null) {
				return mConversationManager.createFormVersionLoader(mFormVersionId);
			} else if (mFormCode != null) {
				return mConversationManager.createFormVersionLoader(mFormCode);
			} else {
				throw new IllegalStateException("Neither the form version ID nor the form code are assigned.");
			}
		}

		@Override
		public void deliverResult(Loader<FormVersion> loader, FormVersion data) {
			// mFormVersion is replaced only for the form loader id; for any other id the existing
			// version is kept and reported again.
			if (FORM_LOADER_ID == loader.getId()) {
				Log.d(LOG_TAG, "FormVersionLoader loader finished; data=" + data);
				mFormVersion = data;
			}
			
			// A null result, when no version matches, goes to onNoSuchFormVersion; otherwise the
			// host receives the loaded version.
			if (mFormVersion == null) {
				mListener.onNoSuchFormVersion();
			} else {
				mListener.onFormVersionLoaded(mFormVersion);
			}
		}
		
		@Override
		public void onLoaderReset(Loader<FormVersion> loader) { }
	}
	
	/**
	 * Loads the load list into mLoads; built with callbacks it also subscribes to the event bus,
	 * so a later load-list change restarts it once.
	 */
	protected class LoadLoaderHandler extends ComposableLoaderCallbacks<LoadManager.LoaderResult> {
		
		/**
		 * Null for the handler built in setupLoaders, which only fills mLoads and notifies nobody.
		 */
		LoadLoaderHandlerCallbacks mCallbacks = null;
		
		public LoadLoaderHandler(){
			mCallbacks = null;
		}
		
		public LoadLoaderHandler(LoadLoaderHandlerCallbacks callbacks){
			mCallbacks = callbacks;
			// Registration happens only in this constructor, so only handlers built by
			// requestLoads react to LoadListChangedEvent.
			mEventBus.register(this);
		}
		
		/**
		 * Reloads the loads once the load list has changed, unless the fragment has left its
		 * activity by then.
		 */
		public void onEvent(LoadListChangedEvent event) {
			// Unregistering first limits each handler to one reload per registration; the
			// restarted loader keeps this handler, so its callbacks run again with the new list.
			mEventBus.unregister(this);
			if (getActivity() != null) {
				getActivity().getSupportLoaderManager().restartLoader(LOAD_LOADER_ID, null, this);
			}
		}
		
		@Override
		public Loader<LoadManager.LoaderResult> onCreateLoader(int id, Bundle args) {
			Log.d(LOG_TAG, "Initialized LoadListType loader");
			return mLoadManager.createLoader(getActivity(), true);
		}
		
		@Override
		public void deliverResult(Loader<LoadManager.LoaderResult> loader, LoadManager.LoaderResult data) {
			Log.d(LOG_TAG, "LoadListType loader finished; data=" + data);
			
			// A null result object leaves mLoads unchanged and notifies nobody; a result whose
			// getLoads() is null is passed on, and requestLoads answers that with a synchronize.
			if(data != null){
				mLoads = data.getLoads();

				if(mCallbacks != null) {
					mCallbacks.onComplete(mLoads);
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<LoadManager.LoaderResult> loader) { }
	}
	
	public interface LoadLoaderHandlerCallbacks {
		void onComplete(List<Load> loads);
	}
	
	/**
	 * Needs mFormVersion set and the views from onCreateView; does nothing when the fragment has
	 * no activity.
	 */
	protected void showForm() {
		Log.d(LOG_TAG, "showForm()");
		if (getActivity() != null) {
			getActivity().setTitle(mFormVersion.getName());
			
			// Rows are built only into an empty layout, so a second call, such as
			// refreshFormVersion once everything is loaded, does not add duplicate fields;
			// refreshForm empties the layout first to force a rebuild.
			if (mFormLayout.getChildCount() == 0) {
				mFormLayout.removeAllViews();
				addToLayout(
					mFormLayout,
					mFormVersion, 
					mFieldCodes);
				
				// Visibility rules run after every row exists, because the results are applied to
				// views looked up by field code.
				determineAndToggleVisibility();
			}
			
			// This means that the form is already showing
			// so, do nothing, to prevent it from being toggled out
			if (mSwitcher.getNextView().getId() != R.id.form_scroll_view) {
				Log.d(LOG_TAG, "Already showing form, so dont switch");
			} else {
				mSwitcher.showNext();
			}
		}
	}
	
	/**
	 * Reruns the loader decision; with both version and loads present it only redisplays the form.
	 */
	public void refreshFormVersion() {
		setupLoaders();
	}

	/**
	 * Rebuilds every row from mFieldCodes, so values entered since the last updateFields are
	 * replaced by those initial values.
	 */
	public void refreshForm() {
		mFormLayout.removeAllViews();
		showForm();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once and kept because the instance is retained; later calls return the
		// same view, which onDestroyView has removed from its old container.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_form, container, false);
			
			mSwitcher = (ViewSwitcher) mView.findViewById(R.id.layout_switcher);
			mFormLayout = (LinearLayout) mView.findViewById(R.id.layout_table);
			mScrollView = (LockableScrollView) mView.findViewById(R.id.form_scroll_view);
			
			// Add padding if necessary
			mView.setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding, mVerticalPadding);

			// Loaders start only on first inflation; later view creations reuse the already filled
			// layout.
			setupLoaders();
		}
		return mView;
	}
	
	@Override
	public void onResume(){
		super.onResume();

		if (mFormVersion != null){
			getActivity().setTitle(mFormVersion.getName());
		}
		
		// Restarts GPS updates stopped in onPause; with null passed, a permission no longer held
		// is not queued and updates stay off.
		if (mRegisteredForLocationUpdates){
			registerForLocationUpdates(null);
		}
		
		// If there are no more scrollable items, the signature needs to be locked
		if (mScrollView != null && !mScrollView.isScrollable()){
			// Scrolling is enabled first; the delayed lockSignature below scrolls the signature
			// row into view and disables scrolling again.
			releaseSignature();
			
			// Find the signature field view, add this as an async event after the form has re-bonded
			String signatureFieldCode = null;
			// Expects mFormVersion to be loaded whenever the scroll view exists; only the first
			// SIGNATURE field is used.
			for (Field field : mFormVersion.getFields()){
				if (field.getFieldTypeCode().equals("SIGNATURE")){
					signatureFieldCode = field.getCode();
					Log.d(LOG_TAG, "Found signature field with code: " + signatureFieldCode);
					break;
				}
			}

			// Looks up the value row tagged under field_row; the code stays null when the form has
			// no signature field.
			final View fieldView = UIHelpers.findViewWithTag((ViewGroup)mView, R.id.field_row, signatureFieldCode);
			
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					lockSignature(fieldView);
				}
			}, 200);
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
		// Only stops the updates; the flag stays true so onResume starts them again.
		if (mRegisteredForLocationUpdates){
			stopLocationUpdates();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Dismiss any dialogs that are managed by the field fragment
		try {
			// getFieldViews leaves out fields without a view; any exception, such as an invalid
			// type code, ends the loop early and is only logged.
			for (Pair<Field, View> field : getFieldViews()) {
				if (field.first.getFieldTypeCode().equals("DATE")) {
					((DateType) field.first.getFieldType()).dismiss();
				} else if (field.first.getFieldTypeCode().equals("DATETIME")) {
					((DateTimeType) field.first.getFieldType()).dismiss();
				} else if (field.first.getFieldTypeCode().equals("BARCODE")) {
					((BarcodeType) field.first.getFieldType()).releaseCameraAndPreview();
				}
			}
		} catch (Exception ex) {
			Log.i(LOG_TAG, "Failed to cancel field dialogs: " + ex.getMessage());
		}
		
		// Disassociate the existing view from the root frame
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			parent.removeView(mView);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast runs at attach time, so a host that lacks Callbacks fails here rather than
			// on the first callback.
			mListener = (Callbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the retained fragment does not keep a reference to the activity it has left.
		mListener = null;
	}
	
	/**
	 * Collects each field's field_value tag by field code, skips fields hidden by visibility
	 * rules, and passes the result through transformValues.
	 */
	public JsonObject getValues() {
		JsonObject values = new JsonObject();
		Set<String> fieldcodes = new HashSet<String>();	
		
		for (Field f : mFormVersion.getFields()) {
			View v = mFormLayout.findViewWithTag(f.getCode());
			// Every field code is recorded, including skipped fields and fields without a view, so
			// the check below accepts them all.
			fieldcodes.add(f.getCode());
			if (v != null){
				// Hidden fields are left out of the result entirely rather than sent as null.
				if (v.getTag(R.id.field_ignore_for_serialization) != null && (Boolean)v.getTag(R.id.field_ignore_for_serialization) == true){
					continue;
				}
				JsonElement value = (JsonElement) v.getTag(R.id.field_value);
				// A view without a field_value tag adds its code with a JSON null, since Gson's
				// JsonObject.add stores a null element as JsonNull.
				values.add(f.getCode(), value);
			} else {
				Log.i(LOG_TAG, "Cound not find view with tag: " + f
						.getCode());
			}
		}
		
		values = transformValues(values);

		// Every returned key must be a field code of this form version; e.g. with fields A and B,
		// a result holding A and C throws.
		Set<String> returnedFields = Sets.newHashSet(Iterables.transform(
				values.entrySet(), new Function<Map.Entry<String , JsonElement>, String>() {
					public String apply(Map.Entry<String, JsonElement> e) {
						return e.getKey();
					}
				}));		
		Sets.SetView<String> diff = Sets.difference(returnedFields, fieldcodes);
		// The returned values should only contain field codes for the
		// field codes provided at initialization
		if (!diff.isEmpty()) {
			throw new IllegalArgumentException(
					"Serialized field codes included field codes not present in the form version");
		}
		
		return values;
	}
	
	/**
	 * Runs the form's serialization script, if there is one, over the per-field values and merges
	 * back only keys the input already had; the input object is modified in place and returned.
	 */
	protected JsonObject transformValues(JsonObject perField) {
		JsonObject transformed = perField;
		if (mFormVersion.getSerializationJavascript() != null) {
			// The script source is assigned to a variable named wrapper, and JsRunner.call is
			// given that name with the values wrapped as a NativeJSONObject argument.
			Object ret = JsRunner.call(
					"var wrapper = " + mFormVersion.getSerializationJavascript(),
					"wrapper",
					new NativeJSONObject(perField));
			// Any other return value, null included, leaves transformed pointing at perField, so
			// the values come back unchanged.
			if (ret instanceof NativeObject) {
				transformed = NativeJSONObject.toJsonElement((NativeObject) ret)
						.getAsJsonObject();
			}
		}
		
		// Transform the returned values back into values
		for (Map.Entry<String, JsonElement> e :
				Lists.newArrayList(transformed.entrySet())) {
			// When inserting new entries into the values,
			//  only insert the field code if the original `perField`
			//  contained an entry for that field code
			if (perField.has(e.getKey())) {
				// The entries are copied into a list first because transformed may be perField
				// itself, which is written here. Example: input {A:1, B:2} with a script result of
				// {A:5, C:9} gives {A:5, B:2}.
				perField.add(e.getKey(), e.getValue());
			}
		}		
		return perField;
	}
	
	/**
	 * Pairs each field with the view whose plain tag is its code, in field order, dropping fields
	 * that have no such view, for example fields with an invalid type code.
	 */
	protected List<Pair<Field, View>> getFieldViews() {
		return Lists.newArrayList(Collections2.filter(Collections2.transform(mFormVersion.getFields(),
				new Function<Field, Pair<Field, View>>() {
					@Override
					public Pair<Field, View> apply(Field f) {
						return new Pair<Field, View>(f, mFormLayout.findViewWithTag(f.getCode()));
					}}),
				new Predicate<Pair<Field, View>>() {
					@Override
					public boolean apply(Pair<Field, View> p) {
						return p.second != null;
					}}));
	}
	
	/**
	 * Runs ValidationTask over the existing value views and reports through onValidated whether
	 * any visible field got an error message.
	 */
	public void validate() {
		List<View> views = Lists.newArrayList(Collections2.transform(getFieldViews(),
				new Function<Pair<Field, View>, View>() {
					@Override
					public View apply(Pair<Field, View> p) {
						return p.second;
					}}));
		new ValidationTask(views, mFormVersion.getFields()) {
			
			@Override
			protected void onPostExecute(Map<Pair<View, Field>, String> errors) {
				boolean clean = true;
				for (Map.Entry<Pair<View, Field>, String> e : errors.entrySet()) {
					Field field = e.getKey().second;
					View v = e.getKey().first;
					
					// Ignore fields that have been
					// hidden from the client
					if(v.getTag(R.id.field_ignore_for_serialization) != null && (Boolean)v.getTag(R.id.field_ignore_for_serialization) == true){
						continue;
					}
					
					String message = e.getValue();
					try {
						// Called for each visible field even when its message is null; only a
						// non-null message marks the form as not clean.
						field.getFieldType().setValidationError(field, v, message);
					} catch (InvalidFieldTypeCodeException ex) {
						ex.printStackTrace();
					}
					if (message != null) {
						clean = false;
					}
				}
				
				// The host may have detached while the task ran, in which case no result is
				// reported.
				if (mListener != null) {
					mListener.onValidated(clean);
				}
			}
		}.execute();
	}
	
	public void determineAndToggleVisibility() {
		determineAndToggleVisibility(null);
	}
	
	/**
	 * Runs VisibilityTask over the current field views and applies its map from field code to a
	 * shown flag to each field's label and value row.
	 */
	public void determineAndToggleVisibility(final IVisibilityComputationCallbacks callbacks){
		// Before the form version has arrived nothing is computed, and the callbacks are not
		// called.
		if(mFormVersion == null){
			Log.d(LOG_TAG, "No form version, skipping...");
			return;
		}
		
		final List<Pair<Field, View>> views = getFieldViews();
		new VisibilityTask(mFormVersion, views) {
			@Override 
			protected void onPostExecute(Map<String, Boolean> invisibilities) { 
				// A null map skips every view change but still notifies the callbacks and the
				// event bus.
				if(invisibilities != null){
					for(Pair<Field, View> view : views){ 
						// Fields the form version marks as not visible are left alone, so they
						// stay hidden as addFieldRows left them.
						if(view.first.getVisible()){ 
							// Both lookups use keyed tags: the label TextView under
							// field_label_row and the value row FrameLayout under field_row.
							View label = UIHelpers.findViewWithTag((ViewGroup)mView, R.id.field_label_row, view.first.getCode()); 
							View row = UIHelpers.findViewWithTag((ViewGroup)mView, R.id.field_row, view.first.getCode());
							//If there's an entry, then set the visibility
							if(invisibilities.containsKey(view.first.getCode())) {
								// A false entry hides label and row and flags the value view so
								// getValues and validate skip it; a true entry shows both and
								// clears the flag.
								Boolean rowVisible = invisibilities.get(view.first.getCode());
								label.setVisibility(rowVisible ? View.VISIBLE : View.GONE); 				
								row.setVisibility(rowVisible ? View.VISIBLE : View.GONE); 
								// Ignore fields for serialization if they are invisible
								view.second.setTag(R.id.field_ignore_for_serialization, !rowVisible);
							}else{
								// Fields missing from the map are shown and counted again for
								// serialization.
								label.setVisibility(View.VISIBLE); 				
								row.setVisibility(View.VISIBLE); 
								view.second.setTag(R.id.field_ignore_for_serialization, false);
							}
						}
					}
				}
				
				if(callbacks != null) {
					callbacks.onComplete();
				}
				
				// Posted after every pass, whether or not any visibility changed.
				mEventBus.post(new FormVisibilityComputedEvent());
			} 
		}.execute();
	}
	
	public FormVersion getFormVersion() {
		return mFormVersion;
	}

	/**
	 * Add the fields of a FormVersion record to a LinearLayout (linear), from
	 * top to bottom
	 *
	 * @param linear
	 *            where the views generated from the fields are added
	 * @param formVersion
	 *            the form version record with fields to be generated
	 * @param fieldCodeValues
	 * 			  values assigned to field codes
	 */
	protected void addToLayout(LinearLayout linear, FormVersion formVersion, JsonObject fieldCodeValues) {

		// The register helpers add each permission only if it is not already in the list, so each
		// is requested at most once per build.
		List<String> neededPermissions = new ArrayList<>();

		for (Field field : formVersion.getFields()) {
			addFieldRows(linear, linear.getContext(), field, fieldCodeValues, neededPermissions);
		}

		requestPermissions(neededPermissions);
	}
	
	/**
	 * Generate label and value views for the field and add to the current
	 * linear layout.
	 *
	 * @param linear
	 *            where the views generated from the fields are added
	 * @param field
	 *            field to be processed
	 * @param neededPermissions
	 *            list of permissions needed
	 */
	protected void addFieldRows(LinearLayout linear, Context ctx, Field field, JsonObject fieldCodeValues, List<String> neededPermissions) {
		FieldType fieldType;
		try {
			fieldType = field.getFieldType();
		} catch (InvalidFieldTypeCodeException e1) {
			Log.e(LOG_TAG, "Invalid field type code: " + field.getFieldTypeCode());
			e1.printStackTrace();
			// A field with an unknown type code gets no rows at all, so getFieldViews and
			// getValues never see it.
			return;
		}

		// Each field adds a label row to the layout, followed by a value row only when a value
		// view is created.
		FrameLayout labelRow = new FrameLayout(ctx);
		FrameLayout valueRow = new FrameLayout(ctx);

		// One params object is shared by the label and the value view, so the STATIC-TEXT margins
		// set below apply to both.
		FrameLayout.LayoutParams labelLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		
		// Set the row layout params
		labelRow.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		// Create a label
		TextView label = new TextView(ctx);

		Log.d(LOG_TAG, "Field code: " + field.getCode() + ", " + field.getFieldTypeCode());
		
		// All fields with an input field should
		// be displayed with a label. If there is no input field, do
		// not display labels (eg. static-text, load-list)
		String labelName = field.hasInputField() ? field.getLabel() : "";
		
		label.setText(labelName);
		label.setLayoutParams(labelLayoutParams);
		
		// The dimension resource is read in pixels, hence COMPLEX_UNIT_PX.
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.form_label_text_size));
		// Fixed height of 23 dp, e.g. 69 px at density 3.0; up to five lines are allowed, and
		// longer text ends in an ellipsis.
		label.setHeight((int) (LABEL_ROW_HEIGHT * mDensity));
		label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		label.setPadding(0, (int) (LABEL_PADDING * mDensity), 0, 0);
		label.setSingleLine(false);
		label.setMaxLines(5);
		label.setEllipsize(TextUtils.TruncateAt.END);
		labelRow.addView(label);
		
		// Assign tags to the row elements 
		label.setTag(R.id.field_label_row, field.getCode());
		
		linear.addView(labelRow);
		
		// Hide the label if the hidden attribute exists
		if (field.hideLabel()){
			// Only the label row is hidden; the value row still shows.
			labelRow.setVisibility(View.GONE);
		}

		// A missing values object behaves like an empty one, so val is null for every field.
		JsonObject formObject = new JsonObject();
		if (fieldCodeValues != null) {
			formObject = fieldCodeValues;
		}
		JsonElement val = formObject.get(field.getCode());

		// Register callback
		FieldType.IFieldTypeCallbacks callbacks = new FieldType.IFieldTypeCallbacks() {

			@Override
			public void onValueChanged(final FieldType fieldType, final Field field, final View valueView) {
				// Each value change reruns visibility for the whole form and validates the changed
				// field only after that pass completes.
				determineAndToggleVisibility(new IVisibilityComputationCallbacks() {
					
					@Override
					public void onComplete() {
						// Validate the field
						fieldType.startValidateTask(valueView, field);
					}
				});
				
				// Posted at once, before the visibility pass or the validation has finished.
				mEventBus.post(new FieldValueChangedEvent(field, valueView));
			}
		};

		// Emulate the weight parameter of LinearLayout for pick lists
		if (field.getFieldTypeCode().equals("PICK-LIST")
				|| field.getFieldTypeCode().equals("MULTI-PICK-LIST")) {
			valueRow.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}

		View value = null;
		
		// Several branches need an initial value; without one, a PICK-LIST, MULTI-PICK-LIST,
		// SINGLE-LINE, MULTI-LINE, SCAN-MODE, NUMBER, PHONE or CURRENCY field falls through to the
		// plain createView at the end and gets no field_value tag.
		if (field.getFieldTypeCode().equals("PICK-LIST") && val != null) {

			value = ((PickListType) fieldType).createView(ctx, field, callbacks);	
			value.setTag(R.id.field_value, val);
			// An array selects its first element unless that element is JSON null, e.g. ["x","y"]
			// selects "x"; a non-null primitive is selected as a string, and an object selects
			// nothing.
			if(val.isJsonArray()){
				JsonArray valueArray = val.getAsJsonArray();
				if(!valueArray.get(0).isJsonNull())
					PickListType.setSelectedValue(field, value, valueArray.get(0).getAsString());
			}else if(!val.isJsonNull() && !val.isJsonObject()){
				PickListType.setSelectedValue(field, value, val.getAsString());
			}

		} else if (field.getFieldTypeCode().equals("MULTI-PICK-LIST") && val != null) {
			value = ((MultiPickListType) fieldType).createView(ctx, field, callbacks);
			value.setTag(R.id.field_value, val);
			
			// Only an array selects values; any other element is kept as the tag but selects
			// nothing.
			if(val.isJsonArray()){
				JsonArray valueArray = val.getAsJsonArray();
				MultiPickListType.setSelectedValues(field, value, valueArray);
			}
		} else if (	(field.getFieldTypeCode().equals("SINGLE-LINE") ||
					field.getFieldTypeCode().equals("MULTI-LINE"))
					&& val != null)
		{
			value = fieldType.createView(ctx, field, callbacks);
			value.setTag(R.id.field_value, val);
			// A value Gson cannot read as a string, such as an object or JSON null, clears the
			// text while the tag keeps the raw element.
			try {
				((TextView) value).setText(val.getAsString());
			} catch (UnsupportedOperationException ex) {
				Log.e(LOG_TAG, "Invalid value: field=" + field.getCode() + ", val=" + val.toString());
				((TextView) value).setText("");
			}
		} else if (field.getFieldTypeCode().equals("BARCODE")) {
			value = ((BarcodeType) fieldType).createView(ctx, field, callbacks, this);
			value.setTag(R.id.field_value, val);
			// The barcode view keeps its text box as its first child.
			ColoredEditText editText = findBarcodeEditText((ViewGroup)value);
			// Barcode rows are built even without a value; the scan button is enabled now if the
			// camera is allowed, otherwise after the permission result.
			registerForBarcodes((BarcodeType)fieldType, neededPermissions);
					
			if(val != null){
				try {
					if(!val.isJsonNull()){
						editText.setText(val.getAsString());
					}
				} catch (UnsupportedOperationException e){
					Log.e(LOG_TAG, "Invalid value: field=" + field.getCode() + ", val=" + val.toString());
					editText.setText("");
				}
			}
		} else if (field.getFieldTypeCode().equals("LOAD-LIST")) {
			// A null value passes null as the selected load; a non-null one must be readable as a
			// string.
			value = ((LoadListType) fieldType).createView(ctx, field, this, val != null ?  val.getAsString() : null, callbacks);
			value.setTag(R.id.field_value, val);
		} else if (field.getFieldTypeCode().equals("SCAN-MODE") && val != null) {
			value = ((ScanModeType) fieldType).createView(ctx, field, callbacks, val.getAsString());
			value.setTag(R.id.field_value, val);
		} else if (field.getFieldTypeCode().equals("NUMBER") && val != null) {
			value = fieldType.createView(ctx, field, callbacks);
			try {
				// The tag holds the serialized number rather than the raw element, e.g. "12.5" is
				// parsed to 12.5 first; a value that does not parse leaves the tag unset and the
				// text empty.
				value.setTag(R.id.field_value, new NumberSerializer().serialize(Double.valueOf(val.getAsString())));
				((TextView) value).setText(val.getAsString());
			} catch (Exception ex) {
				Log.e(LOG_TAG, "Invalid value: field=" + field.getCode() + ", val=" + val.toString());
				((TextView) value).setText("");
			}
		} else if (field.getFieldTypeCode().equals("PHONE") && val != null) {
			value = fieldType.createView(ctx, field, callbacks);
			try {
				// PHONE stores its value through StringSerializer, unlike SINGLE-LINE, which
				// stores the raw element.
				value.setTag(R.id.field_value, new StringSerializer().serialize(val.getAsString()));
				((TextView) value).setText(val.getAsString());
			} catch (Exception ex) {
				Log.e(LOG_TAG, "Invalid value: field=" + field.getCode() + ", val=" + val.toString());
				((TextView) value).setText("");
			}
		} else if (field.getFieldTypeCode().equals("CURRENCY") && val != null) {
			value = fieldType.createView(ctx, field, callbacks);
			try {
				double doubleVal = Double.valueOf(val.getAsString());
				// Like NUMBER, the CURRENCY tag holds the serialized element.
				value.setTag(R.id.field_value, new NumberSerializer().serialize(doubleVal));
				((TextView) value).setText(val.getAsString());
			} catch (Exception ex) {
				Log.e(LOG_TAG, "Invalid value: field=" + field.getCode() + ", val=" + val.toString());
				((TextView) value).setText("");
			}
		} else if (field.getFieldTypeCode().equals("DATE")){
			// Date, date-time, boolean and rating types receive the raw value, possibly null, and
			// no field_value tag is set here.
			value = ((DateType) fieldType).createView(ctx, field, callbacks, val);
		} else if (field.getFieldTypeCode().equals("DATETIME")){
			value = ((DateTimeType) fieldType).createView(ctx, field, callbacks, val);
		} else if (field.getFieldTypeCode().equals("CURRENT-LOCATION")) {
			value = ((CurrentLocationType) fieldType).createView(ctx, field, this, callbacks);
			// Location fields start GPS updates now if permission is held, otherwise queue the
			// fine-location permission.
			registerForLocationUpdates(neededPermissions);
		} else if (field.getFieldTypeCode().equals("AUTOMATIC-CURRENT-LOCATION")) {
			value = ((AutomaticCurrentLocationType) fieldType).createView(ctx, field, this, callbacks);
			registerForLocationUpdates(neededPermissions);
		} else if (field.getFieldTypeCode().equals("BOOLEAN")){
			value = ((BooleanType) fieldType).createView(ctx, field, callbacks, val);
		} else if (field.getFieldTypeCode().equals("RATING")) {
			value = ((RatingType) fieldType).createView(ctx, field, callbacks, val);
		} else if (field.getFieldTypeCode().equals("STATIC-TEXT")){
			value = fieldType.createView(ctx, field, callbacks);
			// In order to make the static text label more readable, make the margin 8dp
			labelLayoutParams.setMargins(0, (int)( 8 * mDensity), 0, (int)( 8 * mDensity) );
		} else if (field.getFieldTypeCode().equals("SOUND-PICKER")) {
			value = ((SoundPickerType) fieldType).createView(ctx, field, callbacks);
			
			// A null or JSON-null value leaves the sound picker unselected and without a
			// field_value tag.
			if(val != null && !val.isJsonNull()){
				value.setTag(R.id.field_value, val);
				if(val.isJsonArray()){
					JsonArray valueArray = val.getAsJsonArray();
					if(!valueArray.get(0).isJsonNull())
						SoundPickerType.setSelectedValue(field, value, valueArray.get(0).getAsString(), false);
				}else if(!val.isJsonNull() && !val.isJsonObject()){
					SoundPickerType.setSelectedValue(field, value, val.getAsString(), false);
				}
			}
		} else if(field.getFieldTypeCode().equals("RECIPIENT-PICKER")) {
			// When no authentication is held, the recipient picker receives null.
			DriveAxleAuthentication driveAxleAuth = mSessionManager.getAuthentication() != null ? mSessionManager.getAuthentication().getDriveAxleAuthentication() : null;
			RecipientPickerType recipientPickerType = (RecipientPickerType) fieldType;
			value = recipientPickerType.createView(ctx, field, driveAxleAuth, val, callbacks, this);
			value.setTag(R.id.field_value, val);
		} else if (field.getFieldTypeCode().equals("SIGNATURE")){
			// Signature views receive this fragment as their callback so they can lock and release
			// form scrolling.
			value = ((SignatureType)fieldType).createView(ctx, field, callbacks, this);
		} else {
			value = fieldType.createView(ctx, field, callbacks);
		}

		if(value != null){
			// The plain tag is the field code, by which getFieldViews, getValues and updateFields
			// find value views.
			value.setTag(field.getCode());
			
			// Add views to their rows
			value.setTag(R.id.field_label_view, label);
			// The value row joins the layout only when a view exists, so a field without a value
			// view contributes just its label row.
			valueRow.addView(value, labelLayoutParams);
			
			valueRow.setTag(R.id.field_row, field.getCode());
			linear.addView(valueRow);
		}
		
		// Fields the form version marks invisible start hidden, and visibility passes never show
		// them.
		if (!field.getVisible()){
			labelRow.setVisibility(View.GONE);
			valueRow.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Replaces mFieldCodes and pushes each value into the existing views by type; types not
	 * handled by the switch, such as DATE or RATING, keep their current views and tags.
	 */
	public void updateFields(JsonObject fieldCodes){
		if (mFormVersion == null){
			Log.d(LOG_TAG, "updateFields(), form is null");
			return;
		}
		
		mFieldCodes = new Gson().fromJson(fieldCodes, JsonObject.class);
		
		for (Pair<Field, View> field : getFieldViews()) {
			View value = field.second;
			JsonElement val = mFieldCodes.get(field.first.getCode());

			switch (field.first.getFieldTypeCode()){
				case "BOOLEAN":
					// Anything but a JSON primitive, null included, unchecks the box; e.g. true or
					// "true" checks it.
					boolean boolVal = val != null && val.isJsonPrimitive() ? val.getAsBoolean() : false;
					CheckBox checkBox = (CheckBox) value.findViewById(R.id.checkbox_view);
					checkBox.setChecked(boolVal);
					value.setTag(R.id.field_value, new BooleanSerializer().serialize(boolVal));
					break;
				case "SOUND-PICKER":
					// A null value leaves the previous selection shown but sets the tag to null.
					if(val != null){
						SoundPickerType.setSelectedValue(field.first, value, val.getAsString(), false);
					}
					value.setTag(R.id.field_value, val);
					break;
				case "PICK-LIST":
					value.setTag(R.id.field_value, val);
					// Null or JSON null keeps the old selection on screen while the tag takes that
					// value.
					if(val != null  && !val.isJsonNull()){
						PickListType.setSelectedValue(field.first, value, val.getAsString());
					}
					break;
				case "MULTI-PICK-LIST":
					value.setTag(R.id.field_value, val);
					if(val != null && val.isJsonArray()){
						MultiPickListType.setSelectedValues(field.first, value, val.getAsJsonArray());
					}
					break;
				case "SINGLE-LINE":
				case "MULTI-LINE":
					// The raw element is stored; a null or JSON-null value empties the text box.
					value.setTag(R.id.field_value, val);
					if(val != null && !val.isJsonNull()){
						try {
							((TextView) value).setText(val.getAsString());
						} catch (UnsupportedOperationException ex) {
							Log.e(LOG_TAG, "Invalid value: field=" + field.first.getCode() + ", val=" + val.toString());
							((TextView) value).setText("");
						}
					}else{
						((TextView) value).setText("");
					}
					break;
				case "BARCODE":
					ColoredEditText editText = findBarcodeEditText((ViewGroup)value);
					if(val != null && !val.isJsonNull()){
						try {
							// Stores the StringSerializer result, whereas addFieldRows stores the
							// raw element for barcodes.
							value.setTag(R.id.field_value, new StringSerializer().serialize(val.getAsString()));
							editText.setText(val.getAsString());
						} catch (Exception ex) {
							Log.e(LOG_TAG, "Invalid value: field=" + field.first.getCode() + ", val=" + val.toString());
							editText.setText("");
						}
					}else{
						value.setTag(R.id.field_value, null);
						editText.setText("");
					}
					break;
				case "NUMBER":
				case "CURRENCY":
				// NUMBER and CURRENCY share this path: a parsable value is stored serialized, a
				// missing one clears tag and text, and one that fails to parse clears the text but
				// leaves the previous tag.
				if(val != null && !val.isJsonNull()){
						try {
							value.setTag(R.id.field_value, new NumberSerializer().serialize(Double.valueOf(val.getAsString())));
							((TextView) value).setText(val.getAsString());
						} catch (Exception ex) {
							Log.e(LOG_TAG, "Invalid value: field=" + field.first.getCode() + ", val=" + val.toString());
							((TextView) value).setText("");
						}
					}else{
						value.setTag(R.id.field_value, null);
						((TextView) value).setText("");
					}
					break;
			}
		}
	}
	
	/**
	 * Casts the first child of the barcode view, the same layout addFieldRows relies on.
	 */
	private ColoredEditText findBarcodeEditText(ViewGroup group) {		
		return (ColoredEditText) group.getChildAt(0);
	}
	
	private Pair<Field, View> findFieldViewPair(String fieldCode, List<Pair<Field, View>> fieldViews){
		for (Pair<Field, View> field : fieldViews) {
			if (field.first.getCode().equals(fieldCode)){
				return field;
			}
		}
		return null;
	}
	
	/* RECIPIENT-PICKER callbacks */
	@Override
	public void contactClicked(EditText editText) {
		// Remembered so the email picked later goes into the box that asked for it.
		mRecipientInput = editText;
		
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

			List<String> allPermissions = new ArrayList<>();
			Log.d(LOG_TAG, "Adding contact permission");
			allPermissions.add(Manifest.permission.READ_CONTACTS);

			// Without the permission the picker is not opened here; onRequestPermissionsResult
			// opens it once READ_CONTACTS is granted.
			requestPermissions(allPermissions);
			
		} else {
			// Launch contact picker
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
			// RECIPIENT_CONTACT_PICK_CODE is matched in onActivityResult to route the result to
			// contactPicked.
			startActivityForResult(intent, RecipientPickerType.RECIPIENT_CONTACT_PICK_CODE);
		}
	}

	@Override
	public void deleteFavorite(final Customer customer) {
		// Deletion is requested over the event bus only after the positive button; the negative
		// button just closes the dialog.
		new AlertDialog.Builder(getActivity())
				.setMessage(getString(R.string.recipient_delete_message))
				.setNegativeButton(getString(R.string.recipient_delete_negative), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Do nothing
					}
				})
				.setPositiveButton(getString(R.string.recipient_delete_positive), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mEventBus.post(new RequestDeleteFavoriteEvent(customer));
					}
				})
				.create()
				.show();
	}
	
	/* Signature and barcode callbacks */
	@Override
	public void lockSignature(View view) {
		// Scrolls the signature into view before scrolling is disabled, so the form does not
		// freeze with it partly off screen.
		Log.d(LOG_TAG, "lockSignature()");
		scrollIntoView(view);
		mScrollView.setScrollingEnabled(false);
	}

	@Override
	public void releaseSignature() {
		Log.d(LOG_TAG, "releaseSignature()");
		mScrollView.setScrollingEnabled(true);
	}
	
	/**
	 * Releases the camera preview of every barcode field; a failure ends the loop early and is
	 * only logged.
	 */
	@Override
	public void collapseAnyBarcodes() {

		try {
			for (Pair<Field, View> field : getFieldViews()) {
				if (field.first.getFieldTypeCode().equals("BARCODE")) {
					((BarcodeType) field.first.getFieldType()).releaseCameraAndPreview();
				}
			}
		} catch (Exception ex) {
			Log.i(LOG_TAG, "Failed to cancel field dialogs: " + ex.getMessage());
		}
	}

	/**
	 * Smartly scroll the form so that the view is fully visible
	 * @param view
	 */
	@Override
	public void scrollIntoView(View view){
		
		// Compares screen positions: scrolls up when the view's top is above the scroll view's
		// top, or down when its bottom passes the scroll view's bottom edge, each with 10 dp to
		// spare.
		int[] scrollXY = new int[2];
		mScrollView.getLocationOnScreen(scrollXY);

		int[] xy = new int[2];
		view.getLocationOnScreen(xy);
		
		// 10 dp padding for edges
		int padding = Math.round(mDensity * 10);

		// If the top of the view is offscreen, scroll it down so it shows
		// up, otherwise if the bottom of the view is offscreen, scroll it up
		if (xy[1] < scrollXY[1]){
			Log.d(LOG_TAG, "Scroll by: " + ( xy[1] - scrollXY[1] - padding) );	
			// E.g. view top at 300, scroll view top at 400 and density 2: scrolls by 300 - 400 -
			// 20 = -120, leaving the view 20 px below the top edge.
			mScrollView.smoothScrollBy(0, xy[1] - scrollXY[1] - padding);	
		}else if (xy[1] + view.getHeight() > (mScrollView.getBottom() + scrollXY[1])){
			// E.g. view top 900, height 200, scroll view bottom 800 and top 100 at density 2: 1100
			// - 900 + 20 = 220 px.
			int scrollBy = (xy[1] + view.getHeight() - (mScrollView.getBottom() + scrollXY[1])) + padding;
			Log.d(LOG_TAG, "Scroll by: " + scrollBy);
			mScrollView.smoothScrollBy(0, scrollBy);
		}
	}
	
	/**
	 * An error is recognized by a non-empty label with a left compound drawable; fields are
	 * checked in form order and the first match wins.
	 */
	public void scrollToFirstError() {
		Log.d(LOG_TAG, "scrollToFirstError()");
		TextView error = null;
		
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenHeight = metrics.heightPixels;
		
		// Find the first error
		for (Pair<Field, View> field : getFieldViews()) {
			Field formField = field.first;
			View v = field.second;
			if (v == null){
				continue;
			}
			
			// Check the label view for an error
			TextView label = (TextView) v.getTag(R.id.field_label_view);
			
			// Stop when we find the first error
			if (label != null 
					&& label.getText().length() > 0
					&& label.getCompoundDrawables()[0] != null 
					){
				error = label;
				Log.d(LOG_TAG, "Found error view: " + error.getText().toString());
				break;
			}
		}
		
		if (error != null){
			final int[] xy = new int[2];
			final int[] scrollXY = new int[2];
			
			error.getLocationOnScreen(xy);
			mScrollView.getLocationOnScreen(scrollXY);
			
			// View position minus the scroll view position
			final int posy = xy[1] - scrollXY[1];
			
			error.post(new Runnable() {
				
				@Override
				public void run() {
					// Posted to the label's queue so the jump runs after work already waiting on
					// the main thread.
					mScrollView.scrollTo(0, posy);
				}
			});
		}
	
	}
	
	/***********************
	 * Start LoadPicker implementation
	 **********************/
	
	@Override
	public void requestLoads(final LoadPickerHandler handler) {
		// Cached loads are handed over at once; otherwise the load loader restarts with a handler
		// that notifies this picker and listens for load-list changes.
		if(mLoads != null){
			handler.setLoads(mLoads);
		}else{
			LoadLoaderHandlerCallbacks callbacks = new LoadLoaderHandlerCallbacks(){

				@Override
				public void onComplete(List<Load> loads) {
					if(loads == null){
						// A null list asks the load manager to synchronize; a LoadListChangedEvent
						// after that restarts the loader through the handler's event subscription.
						mLoadManager.synchronize();
					}else{
						handler.setLoads(loads);
					}
				}
			};
			
			LoadLoaderHandler loadLoaderHandler = new LoadLoaderHandler(callbacks);
			getActivity().getSupportLoaderManager().restartLoader(LOAD_LOADER_ID, null, loadLoaderHandler);
		}
	}
	
	/***********************
	 * Start Location implementation
	 **********************/
	
	@Override
	public Location getLocation() {
		// Returns null when updates were never started or GPS is off; with GPS on but no fix yet,
		// it returns a new Location that has only its provider set.
		if(mLocationManager != null){
			if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) { 
				return null;
			}
			
			Location lastLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			
			if(lastLocation == null){ 
				lastLocation = new Location(LocationManager.GPS_PROVIDER);
			} 
			
			return lastLocation;
		}else{
			Log.d(LOG_TAG, "LocationManager is null.");
		}
		
		return null;
	}
	
	/**
	 * Starts location updates if the location permission is granted.
	 * 
	 * Otherwise, add the permission to addTo so it is requested
	 * in a batch. Pass null to skip collecting the permission.
	 * 
	 * @param addTo
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void registerForLocationUpdates(List<String> addTo) {
		// Both branches depend on the live permission check, so granting later through settings
		// takes effect on the next call.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			
			// The permission is queued only if updates were never started, a list was given, and
			// it is not queued yet.
			if (!mRegisteredForLocationUpdates && addTo != null && !addTo.contains(Manifest.permission.ACCESS_FINE_LOCATION)){
				Log.d(LOG_TAG, "Adding location permission");
				addTo.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}
		}else{
			// The flag makes onResume and onPause restart and stop updates from now on.
			mRegisteredForLocationUpdates = true;
			startLocationUpdates();
		}
	}
	
	private void registerForBarcodes(BarcodeType field, List<String> neededPermissions){
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
			if (!neededPermissions.contains(Manifest.permission.CAMERA)){
				Log.d(LOG_TAG, "Adding camera permission");
				neededPermissions.add(Manifest.permission.CAMERA);
			}
			
		} else {
			// The camera permission is already held, so the scan button is enabled right away.
			field.enableScanButton(true);
		}
	}
	
	/**
	 * Start location updates on the GPS if available
	 * and register with update times.
	 * 
	 * This must only be called after location permissions
	 * are granted.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void startLocationUpdates() {
		if (mLocationManager == null){
			mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		}

        if (mLocationListener == null) {
        	// The listener only logs; location values are read on demand through
        	// getLastKnownLocation in getLocation.
        	mLocationListener = new LocationListener() {
        		public void onLocationChanged(Location location) {
					if (DEBUG){
						Toast.makeText(getActivity(), "Location Update: " + location.getAccuracy() + "," + location.getSpeed(), Toast.LENGTH_SHORT).show();
					}
        		}

        		public void onProviderDisabled(String provider) {
        			Log.d(LOG_TAG, "onProviderDisabled(): " + provider);
        		}

        		public void onProviderEnabled(String provider) {
        			Log.d(LOG_TAG, "onProviderEnabled(): " + provider);
        		}

        		public void onStatusChanged(String provider, int status,
        				Bundle extras) {
        			Log.d(LOG_TAG, "onStatusChanged(): " + provider + ", status: " + status);
        		}
        	};	
        }
        
		// Asks for updates at most every 5000 ms with no minimum distance; a repeated request with
		// the same listener replaces the earlier one.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_UPDATE_INTERVAL, 0, mLocationListener);
	}
	
	/**
	 * Remove any location updates when the app is paused
	 */
	private void stopLocationUpdates() {
		if(mLocationManager != null){
			// The listener is kept, so a later startLocationUpdates reuses it.
			mLocationManager.removeUpdates(mLocationListener);
		}
	}

	/**
	 * Requests permissions if there are any. Called after all
	 * input fields have been added, so that we can request
	 * batches of permissions in one go.
	 *
	 * @param permissions
     */
	@TargetApi(23)
	private void requestPermissions(List<String> permissions) {

		// An empty list makes no request, so no permission dialog appears.
		if (!permissions.isEmpty()) {
			Log.d(LOG_TAG, "Requesting permissions... " + permissions.size());
			// Calls the fragment's own requestPermissions(String[], int); the answers arrive in
			// onRequestPermissionsResult.
			requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_MULTIPLE_PERMISSIONS);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LOG_TAG, "onActivityResult(): " + requestCode);
		// Only contact-picker results are handled; other request codes are ignored.
		if (requestCode == RecipientPickerType.RECIPIENT_CONTACT_PICK_CODE) {
			contactPicked(data);
		}
	}

	@TargetApi(23)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		Log.d(LOG_TAG, "onRequestPermissionsResult(): " +  requestCode);

		// Results are matched by index, one grant result per requested permission.
		for (int i = 0, len = permissions.length; i < len; i++) {
			String permission = permissions[i];
			int result = grantResults[i];

			Log.d(LOG_TAG, permission + ": " + (result == PackageManager.PERMISSION_GRANTED));

			if(permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) && result == PackageManager.PERMISSION_GRANTED){

				mRegisteredForLocationUpdates = true;
				// Marks updates as registered, so they follow onResume and onPause from now on.
				startLocationUpdates();

			} else if (permission.equals(Manifest.permission.CAMERA) && result == PackageManager.PERMISSION_GRANTED) {
				// Enable the buttons
				try {
					// Enables the scan button of every barcode field; a failure part way leaves
					// the remaining buttons as they were.
					for (Pair<Field, View> field : getFieldViews()) {
						if (field.first.getFieldTypeCode().equals("BARCODE")) {
							((BarcodeType) field.first.getFieldType()).enableScanButton(true);
						}
					}
				} catch (Exception ex) {
					Log.i(LOG_TAG, "Failed to enable scan button: " + ex.getMessage());
				}
			} else if (permission.equals(Manifest.permission.READ_CONTACTS)){
				if (result == PackageManager.PERMISSION_GRANTED) {
					// Launch contact picker
					Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
					startActivityForResult(intent, RecipientPickerType.RECIPIENT_CONTACT_PICK_CODE);
				} else {
					// Otherwise show a dialog and make that link to the settings page
					boolean shouldShowRational = shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
					Log.d(LOG_TAG, "Should: " + shouldShowRational);

					if (!shouldShowRational) {
						final android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(getActivity(), 5);
						dialog.setMessage("You must grant access to your Contacts to use this feature.").setTitle("Important permission required");
						dialog.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								Intent intent = new Intent();
								intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								// Opens this app's details page in system settings, where the
								// permission can be granted by hand.
								Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
								intent.setData(uri);
								startActivity(intent);
							}
						});
						dialog.setNegativeButton("Cancel", null);
						dialog.show();
					}
				}
			}
		}

	}

	private void contactPicked(Intent data) {

		// Null data means no contact came back, so nothing is changed.
		if(data == null){
			Log.d(LOG_TAG, "No intent found from contact picker.");
			return;
		}

		getContext().getContentResolver();
		Uri contactData = data.getData();
		String[] proj = new String[]{ContactsContract.CommonDataKinds.Email.DATA};
		// Queries only the email address column of the picked entry.
		Cursor cursor = getActivity().getContentResolver().query(contactData, proj, null, null, null);

		if (cursor == null){
			return;
		}

		// Only the first row is read.
		cursor.moveToFirst();

		int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

		if (column >= 0){
			String email = cursor.getString(column);
			Log.d(LOG_TAG, "Email: " + email);

			// The input stays unchanged when no recipient text box has been recorded.
			if (mRecipientInput != null){
				mRecipientInput.setText(email);
			}
		}

		cursor.close();
	}
}
