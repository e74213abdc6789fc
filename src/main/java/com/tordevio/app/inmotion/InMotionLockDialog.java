/*
 * Shows a non-cancelable, full-screen black lock dialog whose texts and single action button
 * depend on an InMotionState. newInstance puts the state and message into the fragment arguments,
 * and onCreateView reads them back and calls updateMessage, which sets the texts and visibility
 * and then calls updateButtons to wire the action. onAttach injects fields from the application's
 * object graph, registers on the EventBus and creates a TextToSpeech engine, and onDetach releases
 * all three. Text from TTSInMotionEvent collects in mMessages and is announced by a Snackbar; PLAY
 * or a tap on the coordinator speaks and clears it, and the list is kept across instance-state
 * saves.
 */
package com.tordevio.app.inmotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;

import com.tordevio.app.Application;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.analytics.Analytics.InMotionEvent;
import com.tordevio.app.geotab.HOSUpdater;
import com.tordevio.app.settings.SettingsActivity;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Locale;

import javax.inject.Inject;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Full-screen dialog shown while the vehicle is in motion. It tells the driver
 * why the app is locked and ignores the back key so it cannot be closed.
 */
public class InMotionLockDialog extends DialogFragment {
	private static final String LOG_TAG = InMotionLockDialog.class.getName();

	public static final String FRAGMENT_TAG = "InMotionLockDialog";

	public static final String IN_MOTION_DIALOG_MSG_KEY = "InMotionLockDialogMessageKey";

	/**
	 * Holds the state's ordinal rather than its name, so the saved number maps back through
	 * InMotionState.values() by position.
	 */
	public static final String IN_MOTION_DIALOG_MSG_STATE_KEY = "InMotionLockDialogMessageTypeKey";

	/**
	 * Instance-state key for the pending spoken messages; onSaveInstanceState writes it only when
	 * the list is non-empty.
	 */
	private static final String LOCK_MESSAGES_KEY = "LOCK_MESSAGES_KEY";

	/**
	 * Filled by the object graph in onAttach, so this field and mEventBus are null before
	 * attachment.
	 */
	@Inject
	protected InMotionDetector mInMotionDetector;
	
	@Inject
	protected EventBus mEventBus;

	protected FlowLayout mContainer;

	/**
	 * A new updater is created on every onResume and finished in onPause and again in onDetach.
	 */
	protected HOSUpdater mHOSUpdater;

	protected TextView mInMotionSubText;

	protected TextView mInMotionText;

	protected Button mInMotionAction;
	
	protected Button mDebugButton;
	
	/**
	 * Set in onAttach and used as the context for the TextToSpeech engine and the HOSUpdater.
	 */
	protected Application mApp;

	/**
	 * Pending messages to speak: null until the first event or a restore, and emptied after
	 * playback or a swipe-dismiss of the snackbar.
	 */
	protected ArrayList<String> mMessages;
	
	protected CoordinatorLayout mCoordinator;
	
	/**
	 * Non-null only while a snackbar is up; the dismiss callback resets it so that updateSnackbar
	 * builds a fresh one.
	 */
	protected Snackbar mSnackbar;

	/**
	 * Packs the state and text into arguments so the fragment can be recreated with the same
	 * content; LOCKED_GPS_OFF is stored as its ordinal.
	 */
	public static InMotionLockDialog newInstance(InMotionState messageType, String localizedMessage) {
		InMotionLockDialog dialog = new InMotionLockDialog();

		Bundle args = new Bundle();
		args.putInt(IN_MOTION_DIALOG_MSG_STATE_KEY, messageType.ordinal());
		args.putString(IN_MOTION_DIALOG_MSG_KEY, localizedMessage);
		dialog.setArguments(args);

		return dialog;
	}

	protected Dialog mDialog;
	/**
	 * Optional listener, told only when the driver presses the consent button.
	 */
	protected Callback mCallback;
	protected TextView mInMotionWarningText;

	@Override
	public Dialog onCreateDialog(Bundle bundle) {
		// Titleless black window sized to fill the screen; setCancelable(false) and the key
		// listener together keep it open, because returning true consumes BACK and returning false
		// leaves every other key to default handling.
		mDialog = new Dialog(getActivity());
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_inmotion);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		mDialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mDialog.setCancelable(false);
		mDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int code, KeyEvent event) {
				if (code == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});

		//look for any restored message state data:
		if(bundle != null && bundle.containsKey(LOCK_MESSAGES_KEY)) {
			this.mMessages = bundle.getStringArrayList(LOCK_MESSAGES_KEY);
		}
		
		return mDialog;
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the layout and caches its views; updateMessage writes to these fields, so they
		// must be found before it is called.
		View view = layoutInflater.inflate(R.layout.dialog_inmotion, container, false);
		mContainer = view.findViewById(R.id.hos_container);
		mCoordinator = view.findViewById(R.id.lock_coordinator_layout);

		mInMotionText = view.findViewById(R.id.dialog_inmotion_text);
		mInMotionAction = view.findViewById(R.id.dialog_inmotion_action);
		mInMotionSubText = view.findViewById(R.id.dialog_inmotion_sub_text);
		mInMotionWarningText = view.findViewById(R.id.dialog_inmotion_warning_text);

		mDebugButton = view.findViewById(R.id.inmotion_debug_settings);

		Bundle args = getArguments();
		int msgType = args.getInt(IN_MOTION_DIALOG_MSG_STATE_KEY);
		String msg = args.getString(IN_MOTION_DIALOG_MSG_KEY);
		// The stored ordinal indexes the enum's constants, so ordinal 2 selects the third
		// constant.
		InMotionState state = InMotionState.values()[msgType];
		updateMessage(state, msg);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// new Handler() binds to the calling thread's looper, which is the main thread because
		// lifecycle callbacks run there.
		mHOSUpdater = new HOSUpdater(mApp, mContainer, new Handler());
		mHOSUpdater.start();
	}

	@Override
	public void onPause() {
		// Stops HOS updates before the fragment pauses.
		mHOSUpdater.finish();

		super.onPause();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if(mMessages != null && mMessages.size() > 0) {
			// keep the pending messages so onCreateDialog() can restore them
			outState.putStringArrayList(LOCK_MESSAGES_KEY, this.mMessages);
		}
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	/**
	 * Replaces the action button's listener to fit the state; for states that reach the default
	 * branch of updateMessage, the button is hidden, so any earlier listener is left unused.
	 */
	private void updateButtons(final InMotionState state) {

		Button actionButton = mInMotionAction;

		// The three unknown states ask for consent: dismiss, save the state name under
		// PREF_INMOTION_CONSENT with a synchronous commit, then pass the callback the shown text
		// as main text, newline, button label, newline, warning.
		if (state == InMotionState.LOCKED_ALL_UNKNOWN || state == InMotionState.LOCKED_GPS_UNKNOWN || state == InMotionState.LOCKED_STATUS_UNKNOWN) {
			
			actionButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					mDialog.dismiss();

					// remember which lock state the driver consented to
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
					Editor editor = prefs.edit();
					editor.putString("PREF_INMOTION_CONSENT", state.name());
					editor.commit();
					
					if (mCallback != null) {
						StringBuilder builder = new StringBuilder().append(mInMotionText.getText()).append("\n").append(((Button) view).getText().toString()).append("\n").append(mInMotionWarningText.getText());
						mCallback.agreementConsent(builder.toString());
					}
				}
			});
		
		} else if (state == InMotionState.LOCKED_GPS_OFF) {
			
			actionButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens the system location settings; request code 0 is the only code used
					// here.
					startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
				}
			});
		
		} else if (state == InMotionState.LOCKED_GPS_DENIED) {
			
			actionButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// This will open the App Permission screen where the GPS permission can be granted
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Builds a "package:" URI with this app's package name so the app-details
					// screen opens for this app.
					Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
					intent.setData(uri);
					startActivity(intent);
				}
			});
		
		} else if (state == InMotionState.LOCKED_MOCK_LOCATIONS) {
			
			actionButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens developer options, where mock locations are configured.
					startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS), 0);
				}
			});
		}

		// the debug button is kept hidden; when shown it opens the settings screen
		mDebugButton.setVisibility(View.GONE);
		if (mDebugButton != null) {
			mDebugButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), SettingsActivity.class);
					getActivity().startActivity(intent);
				}
			});
		}
	}

	/**
	 * Sets texts and visibility by state: GPS off, denied and mock states use fixed strings plus a
	 * sub-text and action; LOCKED_ALL_UNKNOWN shows a fixed text with the consent warning; GPS or
	 * status unknown show lockMessage with the same warning; every other state shows only
	 * lockMessage with the button hidden. It then wires the buttons and re-shows the snackbar if
	 * messages are pending.
	 */
	public void updateMessage(InMotionState state, String lockMessage) {
		switch (state) {
			case LOCKED_GPS_OFF:
				mInMotionWarningText.setVisibility(View.GONE);
				mInMotionText.setText(getString(R.string.inmotion_unknown_text));
				mInMotionAction.setVisibility(View.VISIBLE);
				mInMotionAction.setText(getString(R.string.inmotion_settings));
				mInMotionSubText.setVisibility(View.VISIBLE);
				mInMotionSubText.setText(getString(R.string.inmotion_settings_text));
				break;
			case LOCKED_GPS_DENIED:
				// offer a shortcut to the app settings to grant the location permission
				mInMotionWarningText.setVisibility(View.GONE);
				mInMotionText.setText(getString(R.string.inmotion_gps_denied_text));
				mInMotionAction.setVisibility(View.VISIBLE);
				mInMotionAction.setText(getString(R.string.inmotion_app_settings));
				mInMotionSubText.setVisibility(View.VISIBLE);
				mInMotionSubText.setText(getString(R.string.inmotion_gps_permission_text));
				break;
			case LOCKED_MOCK_LOCATIONS:
				// offer a shortcut to developer options to disable mock locations
				mInMotionWarningText.setVisibility(View.GONE);
				mInMotionText.setText(getString(R.string.inmotion_mock_locations_text));
				mInMotionAction.setText(getString(R.string.inmotion_goto_dev_options));
				mInMotionAction.setVisibility(View.VISIBLE);
				mInMotionSubText.setVisibility(View.VISIBLE);
				mInMotionSubText.setText(getString(R.string.inmotion_mock_locations));
				break;
			case LOCKED_ALL_UNKNOWN: {
				final String unknownStr = getString(R.string.inmotion_all_unknown);
				mInMotionText.setText(unknownStr);
				mInMotionSubText.setVisibility(View.GONE);
				mInMotionWarningText.setVisibility(View.VISIBLE);
				mInMotionWarningText.setText(getString(R.string.inmotion_consent_warning));
				mInMotionAction.setVisibility(View.VISIBLE);
				mInMotionAction.setText(getString(R.string.inmotion_consent_text));
				break;
			}
			case LOCKED_GPS_UNKNOWN:
				// falls through: shows the same consent prompt as an unknown status
			case LOCKED_STATUS_UNKNOWN:
				mInMotionText.setText(lockMessage);
				mInMotionSubText.setVisibility(View.GONE);
				mInMotionWarningText.setVisibility(View.VISIBLE);
				mInMotionWarningText.setText(getString(R.string.inmotion_consent_warning));
				mInMotionAction.setVisibility(View.VISIBLE);
				mInMotionAction.setText(getString(R.string.inmotion_consent_text));
				break;
			default:
				mInMotionText.setText(lockMessage);
				mInMotionWarningText.setVisibility(View.GONE);
				mInMotionSubText.setVisibility(View.GONE);
				mInMotionAction.setVisibility(View.GONE);
		}
		
		updateButtons(state);
		
		if(this.mMessages != null && this.mMessages.size() > 0) {
			//incase we had messages:
			Log.d(LOG_TAG, "Have messages, update snackbar");
			updateSnackbar();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		Log.d(LOG_TAG, "onAttach()");

		// inject this!
		Activity activity = (Activity) context;
		InjectingApplication app = (InjectingApplication) activity.getApplication();
		app.getObjectGraph().inject(this);
		
		mApp = (Application)activity.getApplication();
		// The isRegistered check keeps a re-attach from registering the same subscriber twice.
		if (!mEventBus.isRegistered(this)) {
			mEventBus.register(this);
		}
		
		// Engine setup is asynchronous; the result arrives in mTTSListener.onInit.
		if(mTTS == null) {
			mTTS = new TextToSpeech(mApp, mTTSListener);
		}
	}

	@Override
	public void onDetach() {
		
		Log.d(LOG_TAG, "onDetach()");
		
		if (mEventBus.isRegistered(this)) {
			mEventBus.unregister(this);
		}
		
		// Null when the fragment was never resumed.
		if(mHOSUpdater != null) {
			mHOSUpdater.finish();
		}
		
		if(mTTS != null) {
			// Setting the field to null lets the next onAttach create a new engine; if shutdown
			// throws, the failure is only logged and the field is kept.
			try {
				mTTS.shutdown();
				mTTS = null;
			}catch(Exception ex) {
				Log.w(LOG_TAG, "Error shutting down TTS: " + ex.getMessage());
			}
		}
		
		super.onDetach();
	}
	
	/**
	 * Receives the combined text the driver agreed to, built in updateButtons.
	 */
	public interface Callback {
		void agreementConsent(String loggedText);
	}
	
	
	protected TextToSpeech mTTS;
	private TextToSpeech.OnInitListener mTTSListener = new TextToSpeech.OnInitListener() {
		
		@Override
		public void onInit(int status) {
			// Sets US English only when initialisation succeeded and the engine still exists,
			// since onDetach may have cleared it first.
			if(status == TextToSpeech.SUCCESS && mTTS != null) {
				mTTS.setLanguage(Locale.US);
				Log.d(LOG_TAG, "TTS initalized.");
			}else{
				Log.d(LOG_TAG, "TTS failed to initialized.");
			}
			
		}
	};
	
	/**
	 * EventBus delivers methods named onEventMainThread on the main thread; null or empty text is
	 * ignored, otherwise it is queued and the snackbar is shown.
	 */
	public void onEventMainThread(TTSInMotionEvent event) {
		String newMessage = event.getMessage();
		Log.d(LOG_TAG, "TTSInMotionEvent(): " + newMessage);
		if(newMessage != null && newMessage.length() > 0) {
			
			if(this.mMessages == null) {
				this.mMessages = new ArrayList<String>();
			}
			this.mMessages.add(newMessage);
			
			updateSnackbar();
			
		}
	}


	/**
	 * Builds at most one indefinite snackbar at a time; while one is up, later calls only log, and
	 * new messages just join the list that PLAY will speak.
	 */
	private void updateSnackbar() {
		String message = getActivity().getResources().getString(R.string.inmotion_tts_message);

		if(this.mSnackbar == null) {
			Log.d(LOG_TAG, "Snackbar message: " + message);
			mSnackbar = Snackbar.make(mCoordinator, message, BaseTransientBottomBar.LENGTH_INDEFINITE);
			mSnackbar.setAction("PLAY", v -> {
                playMessages();
            });

			mSnackbar.addCallback(new Snackbar.Callback(){
				@Override
				public void onDismissed(Snackbar snackbar, int event) {
					// Only a swipe discards the pending messages; every dismissal clears the
					// reference so the next message builds a new snackbar.
					if(event == DISMISS_EVENT_SWIPE){
						// snackbar swiped away
						Log.d(LOG_TAG, "Snackbar dismissed: " + event);
						mMessages.clear();
					}

					mSnackbar = null;
				}
			});
			mSnackbar.setActionTextColor(Color.BLUE);

			View view = mSnackbar.getView();
			view.setBackgroundColor(Color.WHITE);
			TextView textView = view.findViewById(R.id.snackbar_text);
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.inmotion_tts_message_size));
			
			// A tap anywhere on the coordinator also plays the messages.
			mCoordinator.setOnClickListener(v -> {
                playMessages();
            });
			
			mSnackbar.show();
		}else{
			Log.d(LOG_TAG, "Snackbar is already showing...");
		}
	}


	/**
	 * Queues each message with QUEUE_ADD so they play in arrival order after any current speech,
	 * then clears the list and logs the event; nothing happens without an engine or a list.
	 */
	private void playMessages() {
		//say new messages:
		if(mTTS != null && mMessages != null) {
			for(String msg : mMessages) {
				mTTS.speak(msg, TextToSpeech.QUEUE_ADD, null, null);
			}

			this.mMessages.clear();

			Analytics.logEvent(InMotionEvent.INMOTION_PLAY_MESSAGES);
		}
	}
}
