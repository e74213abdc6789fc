/*
 * Shows one load's details in a scrolling view: header fields, special notes with stickers,
 * identifier rows, attachment thumbnails, load-level action buttons, and one StopView per stop,
 * tagged with its stop number so later code can find it with findViewWithTag. onCreate turns the
 * load id argument into mLoad through the LoadManager, onCreateView builds the stop views and
 * fills everything else through updateView, and onResume/onPause register and unregister this
 * fragment and the result handler for events. Sync, workflow, weather and stop-state events
 * replace or edit mLoad, refresh the views and persist stop flags through the LoadManager. The
 * weather switch asks the WeatherManager for data, and the reply arrives as a
 * WeatherDataReceivedEvent that is spread over the stops by sorted position.
 */
package com.tordevio.app.loads;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.tordevio.app.Application;
import com.tordevio.app.Presenter;
import com.tordevio.app.R;
import com.tordevio.app.action.ActionUtil;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.documents.DocumentListActivity;
import com.tordevio.app.loads.event.RequestWeatherEvent;
import com.tordevio.app.loads.event.StopStateChangeEvent;
import com.tordevio.app.loads.event.StopsChangedEvent;
import com.tordevio.app.loads.event.WeatherStateChangeEvent;
import com.tordevio.app.loads.event.WorkflowActionFinishedEvent;
import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.app.picasso.CenterOverlayTransformation;
import com.tordevio.app.rescanning.RescanRequestListActivity;
import com.tordevio.app.routing.DifficultManeuver;
import com.tordevio.app.videos.VideoActivity;
import com.tordevio.app.web.WebDetailActivity;
import com.tordevio.sdk.loads.Attachment;
import com.tordevio.sdk.loads.Identifier;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.loads.WeatherData;
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent;
import com.tordevio.sdk.loads.event.WeatherDataReceivedEvent;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.util.Anim;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.MediaType;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.Strings;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.tordevio.sdk.util.res.ResourceManager;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.inject.Inject;

/**
 * The date formats in this class are built without an explicit Locale, which is what this lint
 * suppression covers.
 */
@SuppressLint("SimpleDateFormat")
public class LoadDetailFragment extends InjectingFragment {

	/**
	 * Used as the fragment argument key and also as the intent extra key when launching the
	 * attachment, document and rescan lists, so those screens receive the same load id.
	 */
	public static final String ARG_LOAD_ID = "ARG_LOAD_ID";

	@Inject
	protected IConfig mConfig;

	@Inject
	protected RescanManager mRescanManager;

	@Inject
	protected WeatherManager mWeatherManager;

	@Inject
	protected WorkflowManager mWorkflowManager;
	
	@Inject
	protected EventBus mEventBus;

	@Inject
	protected ResourceManager mResourceManager;

	/**
	 * Kept apart from mLoad because it is still needed to reload the load after a sync, to count
	 * rescan requests and to pass to launched activities.
	 */
	protected String mLoadId;
	/**
	 * addStops, updateView, updateStops and handleActionButtons check this for null before using
	 * it.
	 */
	protected Load mLoad;
	@Inject protected LoadManager mLoadManager;

	protected View mRootView;
	protected ScrollView mScrollView;
	/**
	 * Its checked state mirrors mShowWeather through updateWeatherToggle.
	 */
	protected SwitchCompat mWeatherButton;

	/**
	 * When true, the current stop is also selected after the initial scroll in onViewCreated.
	 */
	protected boolean mIsTablet;

	private static final String LOG_TAG = LoadDetailFragment.class.getName();
	/**
	 * Because the instance is retained, this survives view rebuilds; when updateView runs while it
	 * is true, the notes layout listener calls toggleReadMore, which takes the collapse branch and
	 * clears it.
	 */
	protected boolean mIsSpecialInstructionsExpanded = false;

	protected TextView mWeatherTimestamp;
	/**
	 * Set from the switch listener and from the load's isWeatherShown in updateView; while false,
	 * WeatherDataReceivedEvent is ignored.
	 */
	protected boolean mShowWeather = false;

	/**
	 * Formats weather "updated" timestamps in the device's default time zone, unlike the UTC
	 * formatter that updateView gives to the Presenter.
	 */
	protected SimpleDateFormat mFormatter;

	private static final String DATE_TIME_FORMAT = "MM/dd HH:mm";

	/**
	 * Read in toggleWeather for the temperature unit, which falls back to "F" when the preference
	 * is unset.
	 */
	private SharedPreferences mPreferences;

	/**
	 * Created in onCreateView, registered in onResume, unregistered in onPause and destroyed in
	 * onDestroy.
	 */
	protected WorkflowResultHandler mResultHandler;
	
	/**
	 * Converts the notes lock height from a density-independent integer resource into pixels in
	 * toggleReadMore.
	 */
	protected float mDensity;

	/**
	 * The load id is always stored; the scroll flag is stored only when true, and onViewCreated
	 * checks both for the key and for its value.
	 */
	public static LoadDetailFragment newInstance(
			String loadId, boolean scrollToCurrentStop) {
		LoadDetailFragment fragment = new LoadDetailFragment();

		Bundle args = new Bundle();
		if (scrollToCurrentStop) {
			args.putBoolean("ARG_SCROLL_TO_CURRENT", true);
		}
		args.putString(ARG_LOAD_ID, loadId);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance and its fields across configuration changes, so onCreate does not
		// run again while onCreateView rebuilds the views from the retained mLoad.
		setRetainInstance(true);

		// Cache tablet flag for later use.
		mIsTablet = getResources().getBoolean(R.bool.is_tablet);
		
		// Only the density is kept from the metrics.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		mDensity = displayMetrics.density;
		

		// Get arguments passed in.
		if (getArguments().containsKey(ARG_LOAD_ID)) {
			// mLoad is whatever the manager holds for this id; the view code treats a null load as
			// nothing to show.
			mLoadId = getArguments().getString(ARG_LOAD_ID);
			mLoad = mLoadManager.getLoad(mLoadId);
		} else {
			// With no id the activity is finished and mLoad stays null, so the null checks in
			// addStops and updateView skip all load-based view setup.
			Log.e(LOG_TAG, "No ARG_LOAD_ID specified.");
			getActivity().finish();
		}

		// Built once per instance and reused by the weather timestamp code.
		mFormatter = new SimpleDateFormat(DATE_TIME_FORMAT);

		// Access SharedPreferences to get temperature units.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Logs whether this is a fresh creation (true) or a restore with saved state (false).
		Log.d(LOG_TAG, "onCreateView(), " + (savedInstanceState == null));
		
		// attachToRoot is false because the fragment system adds the returned view to the
		// container itself.
		ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_load_detail, container, false);
		mRootView = rootView;

		mScrollView = (ScrollView) rootView.findViewById(R.id.load_detail);
		mWeatherButton = (SwitchCompat) rootView.findViewById(R.id.weather_button);
		mWeatherTimestamp = (TextView) rootView.findViewById(R.id.weather_timestamp);

		// Let's setup our Stop Views now.
		addStops();
		
		// setChecked calls from updateWeatherToggle also reach this listener whenever the checked
		// state actually changes, so opening a load that has weather shown runs toggleWeather too.
		mWeatherButton.setOnCheckedChangeListener((compoundButton, b) -> {
			mShowWeather = b;
			updateWeatherToggle();
			toggleWeather(mShowWeather);
		});

		// Get our tint color from the application and set colors for thumb and track drawables.
		Application application = (Application) getContext().getApplicationContext();
		// Row 0 matches the unchecked state and row 1 the checked state; the colour arrays below
		// are indexed the same way, so the thumb is dark gray off and the app tint on, while the
		// track is gray in both states.
		int colors[][] = new int[][] {
				new int[] { -android.R.attr.state_checked },
				new int[] {  android.R.attr.state_checked }
		};

		DrawableCompat.setTintList(DrawableCompat.wrap(mWeatherButton.getThumbDrawable()), new ColorStateList(colors, new int[] {Color.DKGRAY, Color.parseColor(application.getTintColor())}));
		DrawableCompat.setTintList(DrawableCompat.wrap(mWeatherButton.getTrackDrawable()), new ColorStateList(colors, new int[] {Color.GRAY, Color.GRAY}));

		// Runs after addStops so the header, notes, attachments and actions are filled in once the
		// stop views exist.
		updateView();

		// Must exist before onResume, which registers it, and before onActivityResult, which hands
		// it the current load.
		mResultHandler = new WorkflowResultHandler(getActivity(), mLoadManager, mWorkflowManager);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onViewCreated()");
		super.onViewCreated(view, savedInstanceState);

		// The arguments always exist here because newInstance sets them before the fragment is
		// shown.
		Bundle args = getArguments();

		// Check to see if we are supposed to scroll to the current stop.
		if (args.containsKey("ARG_SCROLL_TO_CURRENT") &&
				args.getBoolean("ARG_SCROLL_TO_CURRENT") &&
				mLoad != null) {

			// The scroll only happens when the flag was passed, is true and a load was found.
			final Stop stop = mLoad.getCurrentStop();

			if (stop != null) {
				// Expand the view and update event bus.
				stop.setExpanded(true);
				// Called directly rather than posted, so the expanded flag is persisted through
				// the LoadManager the same way a bus event would do it.
				onEvent(new StopStateChangeEvent(stop.getStopNumber(), true));

				// Add a layout change listener so we can select the correct stop after the UI has
				// been properly laid out.
				mRootView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							Log.d(LOG_TAG, "onGlobalLayout()");

							// Remove listener.
							mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

							// Screen positions are only meaningful after layout, which is why the
							// scroll waits for this callback; the listener is removed first so it
							// runs once.
							scrollToStop(stop.getStopNumber());

							if (mIsTablet) {
								selectStop(stop.getStopNumber());
							}
						}
					}
				);
			}
		}		
	}  

	/**
	 * Clears the container and adds one StopView per stop in sorted order; with no load it does
	 * nothing.
	 */
	private void addStops() {
		if (mLoad == null) {
			return;
		}
		
		// Get list of sorted stops.
		List<Stop> stops = mLoad.getSortedStopList();
		
		ViewGroup stopsContainer = (ViewGroup) mRootView.findViewById(R.id.layout_stops);
		// Removing first keeps stop views from duplicating when updateLoad rebuilds them after the
		// stop set changes.
		stopsContainer.removeAllViews();
		
		// Loop through sorted stops and add an entry for each.
		for (Stop s : stops) {
			addStop(s, stopsContainer);
		}
	}

	private void addStop(Stop stop, ViewGroup stopsContainer) {
		StopView stopView = new StopView(this.getActivity());
		// The tag is the Long stop number; findViewWithTag compares tags with equals, so lookups
		// elsewhere must also pass a Long.
		stopView.setTag(stop.getStopNumber());

		stopsContainer.addView(stopView);
		// The view is attached to the container before it is filled with the stop's data.
		stopView.updateView(stop, mLoad);
	}

	/**
	 * Finds the stop's view by its tag and delegates; a missing view is only logged by the
	 * overload below.
	 */
	public void scrollToStop(final Long stopNumber) {
		Log.d(LOG_TAG, "Scroll to stop: " + stopNumber);

		// Make sure the selected stop is visible in the scrollview.
		StopView stopView = (StopView) mRootView.findViewWithTag(stopNumber);
		scrollToStop(stopView);
	}

	/**
	 * Scrolls with a 10 px margin. If the card's top is above the scroll view's top on screen
	 * (card at 150, scroll view at 200), it scrolls by 150 - 200 - 10 = -60. Otherwise, if the
	 * card's screen top plus its getBottom() passes the scroll view's getBottom(), a card taller
	 * than the scroll view is aligned by its top; a shorter one scrolls by cardTop + cardBottom -
	 * scrollTop - scrollBottom, for example 950 + 100 - 100 - 800 = 150.
	 */
	private void scrollToStop(StopView stopView) {

		if (stopView != null) {
			// Skip the scroll if the view is 100% visible.
			if (getVisiblePercent(stopView.mCardView) > 99) {
				Log.d(LOG_TAG, "View is fully visible, skip scroll...");
				return;
			}

			//  Get location of current scroll area and view itself.
			int scrollLoc[] = new int[2];
			mScrollView.getLocationOnScreen(scrollLoc);

			int viewLoc[] = new int[2];
			stopView.mCardView.getLocationOnScreen(viewLoc);

			if (viewLoc[1] < scrollLoc[1]) {
				// View is off the top, scroll up.
				Log.d(LOG_TAG, "Scroll by: " + (viewLoc[1] - scrollLoc[1] - 10));
				mScrollView.smoothScrollBy(0, viewLoc[1] - scrollLoc[1] - 10);
			} else if (viewLoc[1] + stopView.mCardView.getBottom() > mScrollView.getBottom()) {

				if (stopView.mCardView.getHeight() > mScrollView.getHeight()) {
					Log.d(LOG_TAG, "Scroll top into view by: " + (viewLoc[1] - scrollLoc[1] - 10));
					mScrollView.smoothScrollBy(0, viewLoc[1] - scrollLoc[1] - 10);
				} else {
					Log.d(LOG_TAG, "Scroll bottom into view by: " + (viewLoc[1] + stopView.mCardView.getBottom() - scrollLoc[1] - mScrollView.getBottom()));
					mScrollView.smoothScrollBy(0, viewLoc[1] + stopView.mCardView.getBottom() - scrollLoc[1] - mScrollView.getBottom());
				}

			}
		} else {
			Log.i(LOG_TAG, "StopView is null.");
		}

	}

	/**
	 * Returns the visible share of the view as a truncated percentage, or -1 when the view is not
	 * shown or has no visible rectangle. A 400x200 view with a 400x50 visible part gives 100 *
	 * 20000 / 80000 = 25.
	 */
	public static int getVisiblePercent(View v) {
		if (v.isShown()) {
			Rect r = new Rect();
			if (v.getGlobalVisibleRect(r)) {
				double sVisible = r.width() * r.height();
				double sTotal = v.getWidth() * v.getHeight();
				return (int) (100 * sVisible / sTotal);
			}
		}
		return -1;
	}

	/**
	 * Stops without a view are skipped.
	 */
	public void unselectAllStops() {
		for (Stop s : mLoad.getSortedStopList()) {
			StopView stopView = (StopView) mRootView.findViewWithTag(s.getStopNumber());

			if (stopView != null) {
				stopView.selectStop(false);
			}
		}
	}

	/**
	 * Toggles selection: an already selected view is unselected, otherwise it is selected.
	 */
	public void selectStop(Long stopId) {
		StopView stopView = (StopView) mRootView.findViewWithTag(stopId);

		if (stopView != null) {
			if (stopView.isSelected()) {
				stopView.selectStop(false);
			} else {
				stopView.selectStop(true);
			}
		} else {
			Log.w(LOG_TAG, "Could not find StopView for: " + stopId);
		}
	}

	public Load getLoad() {
		return mLoad;
	}

	/**
	 * Stop sets are compared before mLoad is replaced, since stopsChanged needs both loads. A
	 * changed set rebuilds every stop view and posts StopsChangedEvent; an unchanged set only
	 * refreshes actions in the existing views. Action progress is re-evaluated last, against the
	 * new load.
	 */
	public void updateLoad(Load load) {
		boolean stopsChanged = stopsChanged(mLoad, load);
		Log.d(LOG_TAG, "updateLoad(): " + stopsChanged);
		mLoad = load;

		updateView();

		if (stopsChanged) {
			addStops();	
			mEventBus.post(new StopsChangedEvent());
		} else {
			updateStops(load);
		}

		handleActionButtons();
	}

	/**
	 * Rebuilds all load-level views from mLoad; with no load nothing is touched. The Presenter
	 * gets a formatter for "EEE M/d HH:mm" in UTC.
	 */
	public void updateView() {
		if (mLoad != null) {
			SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE M/d HH:mm");
			dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

			Presenter p = new Presenter(mRootView, dateFormatter);

			// Header details.
			if (mLoad.getCustomerName() != null) {
				p.show(R.id.customer_name);
				p.setText(R.id.customer_name, mLoad.getCustomerName());
			} else {
				p.hide(R.id.customer_name);
			}

			// Show shipper info
			if (mLoad.getShipper() != null) {
				p.show(R.id.short_shipper);
				p.setText(R.id.short_shipper, mLoad.getShipper().getCityState());
			} else {
				p.hide(R.id.short_shipper);
			}

			// Show consignee info 
			if (mLoad.getConsignee() != null) {
				p.show(R.id.short_consignee);
				p.setText(R.id.short_consignee, mLoad.getConsignee().getCityState());
			} else {
				p.hide(R.id.short_consignee);
			}

			p.setText(R.id.status, mLoad.getLoadStatusLabel());
			// Without a stop list label the header shows the plain stop-count string; with one,
			// the label and count both go into the header string.
			int stopCount = mLoad.getStopCount();
			if (Strings.isValid(mLoad.getStopListLabel())) {
				p.setText(R.id.number_of_stops,
					getString(R.string.label_stops_label_header, mLoad.getStopListLabel(), stopCount));
			} else {
				p.setText(R.id.number_of_stops,
					getString(R.string.label_stops_header, stopCount));

			}

			// With no title, the label keeps whatever text it already has.
			if (mLoad.getLoadStatusTitle() != null) {
				p.setText(R.id.label_status, mLoad.getLoadStatusTitle());
			}

			// Identifier visibility.
			if (mLoad.getFields() != null) {
				mRootView.findViewById(R.id.layout_identifiers).setVisibility(View.VISIBLE);
			} else {
				mRootView.findViewById(R.id.layout_identifiers).setVisibility(View.GONE);
			}

			// Special Instructions
			if ((mLoad.getSpecialNotes() != null && mLoad.getSpecialNotes().trim().length() > 0) ||
				(mLoad.getStickers() != null && mLoad.getStickers().size() > 0)) {
				p.show(R.id.notes_container);

				// Set up expand/collapse of notes.
				final TextView specialNotes = (TextView) mRootView.findViewById(R.id.special_notes);
				specialNotes.setText(mLoad.getSpecialNotes());
				// Links in the notes are made using the configured client key.
				p.linkify(R.id.special_notes, mConfig.getClientKey());

				final View readMore = mRootView.findViewById(R.id.notes_read_more);
				// The read-more view is cast to ImageView in toggleReadMore, so the sticker
				// container below passes the same view rather than its own.
				readMore.setOnClickListener((view) -> {
						toggleReadMore(view, specialNotes);
				});

				// Tapping on Sticker container will toggle status as well.
				mRootView.findViewById(R.id.sticker_container).setOnClickListener((view) -> {
						toggleReadMore(readMore, specialNotes);
				});

				// Line counts are only known after layout, so this one-shot listener hides
				// read-more when the notes fit in two lines or fewer and there are no stickers. It
				// is added again each time updateView runs.
				specialNotes.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							if (specialNotes.getLineCount() <= 2 && (mLoad == null || mLoad.getStickers() == null || mLoad.getStickers().size() == 0)) {
								p.hide(R.id.notes_read_more);
							}

							if (mIsSpecialInstructionsExpanded) {
								toggleReadMore(readMore, specialNotes);
							}

							specialNotes.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
				});
			} else {
				p.hide(R.id.notes_container);
			}

			// Show field data.
			ViewGroup identifierContainer = (ViewGroup) mRootView.findViewById(R.id.layout_identifiers);

			if (mLoad != null && mLoad.getFields() != null) {				
				// Rows are cleared before adding so repeated updateView calls do not duplicate
				// identifiers; fields with a null or empty value get no row.
				identifierContainer.removeAllViews();

				for (Identifier i : mLoad.getFields()) {
					if (i.getValue() != null && !i.getValue().equals("")) {
						View identifierRootView = createIdentifierView(i.getLabel(), i.getValue());
						identifierContainer.addView(identifierRootView);
					}
				}

				identifierContainer.setVisibility(View.VISIBLE);    
			} else {
				identifierContainer.setVisibility(View.GONE);
			}			

			// Stickers
			StickerHandler.handleStickers(getActivity(), mLoad, mRootView);

			// Attachments
			handleAttachments(mRootView, p);
			// The load's persisted flag decides the switch state each time the view is refreshed.
			mShowWeather = mLoad.isWeatherShown();
			updateWeatherToggle();

			// Actions are at the bottom of the detail view and apply
			// to all stops in the load.
			View actionLayoutContainer = mRootView.findViewById(R.id.action_layout_container);

			if (mLoad.getActions() != null && mLoad.getActions().length > 0) {
				TableLayout actionLayout = (TableLayout) actionLayoutContainer.findViewById(R.id.action_layout);
				// The table is emptied before ActionUtil adds the buttons again, so a refresh does
				// not stack old buttons.
				actionLayout.removeAllViews();

				ActionUtil.addActionButtons(getActivity(), actionLayoutContainer, Arrays.asList(mLoad.getActions()), mResourceManager, mLoad, null, 2);  
				actionLayoutContainer.setVisibility(View.VISIBLE);
			} else {
				actionLayoutContainer.setVisibility(View.GONE);
			}

			// Handle sent documents button.
			mRootView.findViewById(R.id.button_sent_documents).setOnClickListener((view) -> {
				launchDocumentList();
			});

			// Handle rescan request button.
			long rescanCount = mRescanManager.rescanRequestsForLoad(mLoadId);

			// A count below 1 hides the button; otherwise its text is the action_rescan format
			// string filled with the count.
			if (rescanCount < 1) {
				// Hide rescan request button.
				p.hide(R.id.button_rescan_requests);
			} else {
				// Show rescan request button, configure to respond on click to launch
				// rescan list.
				p.show(R.id.button_rescan_requests);
				p.setText(R.id.button_rescan_requests, String.format(getString(R.string.action_rescan), rescanCount));
				mRootView.findViewById(R.id.button_rescan_requests).setOnClickListener((view) -> {
					launchRescanRequest();
				});
			}
		}
	}

	/**
	 * The lock height is the integer resource times the density, rounded: 60 at density 2.0 gives
	 * (int)(120 + 0.5) = 120 px. Expanding animates only when the notes are at or below the lock
	 * height and have at least two lines; collapsing animates only when they are taller than it.
	 * The icon, its content description, the flag and the sticker labels change in both cases.
	 */
	public void toggleReadMore(View view, final TextView specialNotes) {
		ImageView readMore = (ImageView) view;

		int lockHeight = (int) (getResources().getInteger(R.integer.load_detail_notes_lock_height) * mDensity + 0.5f);

		int h = specialNotes.getHeight();
		int l = specialNotes.getLineCount();

		Log.d(LOG_TAG, "h " + h + " lockHeight " + lockHeight);

		if (!mIsSpecialInstructionsExpanded) {
			// Expand down.
			if (h <= lockHeight && l >= 2) {
				Anim.expandDownWithFixedWidth(specialNotes, h);
			}

			// Change icons for text scrolling.
			readMore.setBackgroundResource(R.drawable.ic_holo_light_action_collapse);
			readMore.setContentDescription(getString(R.string.collapse));

			mIsSpecialInstructionsExpanded = true;
			updateStickerLabels(true);
		} else {
			// Collapse up.
			if (h > lockHeight) {
				Anim.collapseUp(specialNotes, lockHeight);
			}

			// Change icons for text scrolling.
			readMore.setBackgroundResource(R.drawable.ic_holo_light_action_expand);
			readMore.setContentDescription(getString(R.string.expand));
			mIsSpecialInstructionsExpanded = false;
			updateStickerLabels(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.d(LOG_TAG, "onResume(): " + mShowWeather);

		// EventBus delivers to the onEvent methods below only while registered, so events are
		// received only between onResume and onPause.
		mEventBus.register(this);
		mResultHandler.registerForEvents();

		// Display action progress if needed.
		handleActionButtons();

		// Show buttons in stopview if needed.
		updateStops(mLoad);
	}	

	@Override
	public void onPause() {
		super.onPause();

		Log.d(LOG_TAG, "onPause()");

		mEventBus.unregister(this);
		mResultHandler.unregisterForEvents();
	}

	@Override
	public void onDestroy() {
		// Guarded because onCreateView may never have run, leaving the handler null.
		if (mResultHandler != null) {
			mResultHandler.destroy();
			mResultHandler = null;
		}

		super.onDestroy();
	}

	/**
	 * Ignored while weather is off. With entries, the timestamp shows the latest updatedAt among
	 * them: for 10:00, null and 12:00 it shows 12:00, and when every updatedAt is null it is
	 * hidden. With no entries, the timestamp is recomputed from the data already on the load.
	 */
	public void onEvent(WeatherDataReceivedEvent event) {
		Log.d(LOG_TAG, "WeatherDataReceivedEvent(): " + mShowWeather);

		if (!mShowWeather) {
			return;
		}

		if (event.getWeather() != null && event.getWeather().size() > 0) {
			Date mostRecent = null;
			for (WeatherData weatherData : event.getWeather()) {
				if (mostRecent == null || (weatherData.updatedAt != null && mostRecent.before(weatherData.updatedAt))) {
					mostRecent = weatherData.updatedAt;
				}
			}

			if (mostRecent != null) {
				mWeatherTimestamp.setVisibility(View.VISIBLE);
				mWeatherTimestamp.setText(getString(R.string.updated) + " " + mFormatter.format(mostRecent));
			} else {
				mWeatherTimestamp.setVisibility(View.INVISIBLE);
			}
		} else {
			// No data received, make sure timestamp is still valid.
			updateWeatherTimestamp();
		}

		// Get sorted stop list.
		List<Stop> stops = mLoad.getSortedStopList();

		// Weather entries are matched to stops by position in the sorted stop list, so the first
		// entry goes to the first sorted stop. Entries beyond the stops are ignored.
		if (event.getWeather() != null && event.getWeather().size() > 0) {
			int index = 0;
			for (WeatherData weatherData : event.getWeather()) {
				if (index >= stops.size()) {
					break;
				}

				// Find the corresponding stop.
				Stop stop = stops.get(index);
				// Stored on the stop before the view update, so later recalculations and toggles
				// see the same data.
				stop.setWeatherData(weatherData);

				// Update the view.
				updateWeather(stop.getStopNumber(), weatherData);
				index++;
			}
		} else {
			// Without fresh data, each stop's old data is dropped once expired and the view is
			// refreshed with whatever remains, which may be null.
			Log.w(LOG_TAG, "No weather data received, show old data if not expired.");

			// No data, check stops for old weather data that needs to be cleared.
			for (int x = 0; x < stops.size(); x++) {
				Stop stop = stops.get(x);

				// Verify old data.
				checkExpiry(stop);

				updateWeather(stop.getStopNumber(), stop.getWeatherData());
			}
		}
	}

	/**
	 * Example: data expiring at 09:00 checked at 10:00 is cleared; data expiring exactly at now is
	 * kept.
	 */
	private void checkExpiry(Stop stop) {
		long now = System.currentTimeMillis();
		WeatherData data = stop.getWeatherData();

		// Data counts as expired once expiresAt is strictly before now. Data with no expiry is
		// kept.
		if (data != null && data.expiresAt != null && data.expiresAt.getTime() < now) {
			stop.setWeatherData(null);
		}
	}

	/**
	 * Records a single stop's weather visibility and saves the whole load through the LoadManager.
	 */
	public void onEvent(WeatherStateChangeEvent event) {
		Stop stop = mLoad.getStop(event.stopNumber());

		Log.d(LOG_TAG, "WeatherStateChangeEvent: " + event.stopNumber() + ", " + event.isShown());

		stop.setShowWeather(event.isShown());

		// Update load to persist changes.
		mLoadManager.updateLoad(mLoad);
	}

	/**
	 * Records a stop's expanded state and saves the load; onViewCreated also calls this directly.
	 */
	public void onEvent(StopStateChangeEvent event) {

		Log.d(LOG_TAG, "StopStateChangeEvent()");
		Stop stop = mLoad.getStop(event.stopNumber());

		stop.setExpanded(event.isExpanded());

		// Update load to persist changes.
		mLoadManager.updateLoad(mLoad);
	}	

	/**
	 * After a sync the load is fetched again by id; if the manager no longer has it, the host
	 * activity is finished.
	 */
	public void onEvent(SynchronizeEndedEvent event) {
		Log.d(LOG_TAG, "SynchronizeEndedEvent()");
		
		Load load = mLoadManager.getLoad(mLoadId);
		
		if (load != null) {
			updateLoad(load);
		} else {
			// We no longer have this load, so move along.
			getActivity().finish();
		}
	}

	/**
	 * The event carries the updated load, which replaces mLoad through updateLoad.
	 */
	public void onEvent(WorkflowActionFinishedEvent event) {
		Log.d(LOG_TAG, "WorkflowActionFinishedEvent()");
		
		updateLoad(event.getLoad());
	}

	/**
	 * Requests or applies weather without changing the switch or mShowWeather.
	 */
	public void onEvent(RequestWeatherEvent event) {
		toggleWeather(true);
	}

	/**
	 * Build out a single identifier view.
	 */
	private View createIdentifierView(String label, String value) {
		IdentifierView iv = new IdentifierView(getContext());
		iv.set(label, value);

		return iv;
	}

	/**
	 * Iterates the stops of mLoad but passes the load argument to each view's updateActions; stops
	 * without a view are logged and skipped.
	 */
	public void updateStops(Load load) {
		Log.d(LOG_TAG, "updateStops()");
		
		if (mLoad == null) {
			return;
		}
		
		List<Stop> stops = mLoad.getSortedStopList();

		for (int i = 0; i < stops.size(); i++) {
			Stop s = stops.get(i);

			StopView stopView = (StopView) mRootView.findViewWithTag(s.getStopNumber());

			if (stopView != null) {
				Log.d(LOG_TAG, "Updating StopView for: " + s.getStopNumber());
				stopView.updateActions(load, s);
				stopView.handleActionButtons();
			} else {
				Log.d(LOG_TAG, "Could not find StopView for: " + s.getStopNumber());
			}
		}
	}

	/**
	 * Three cases by time since the action was triggered: under ACTION_BUTTON_WAIT_TIME shows
	 * progress; over it, a trigger later than the last sync shows an error, while an earlier one
	 * clears the trigger and hides progress; anything else, including no trigger or an elapsed
	 * time exactly equal to the wait time, hides progress.
	 */
	public void handleActionButtons() {
		Log.d(LOG_TAG, "handleActionButtons()");
		
		final long now = System.currentTimeMillis();
		final View actionLayout = mRootView.findViewById(R.id.action_layout_container);

		if (mLoad != null &&
			mLoad.getActionTriggered() != null &&
			now - mLoad.getActionTriggered().getTime() < ActionUtil.ACTION_BUTTON_WAIT_TIME) {
			// Show progress, wait for broadcast.
			ActionUtil.showActionProgress(actionLayout);
		} else if (mLoad != null &&
				   mLoad.getActionTriggered() != null &&
				   now - mLoad.getActionTriggered().getTime() > ActionUtil.ACTION_BUTTON_WAIT_TIME) {
			// Show alert after time has elapsed, check if we've sync'd already.
			Date lastSynced = LoadManager.getLastSynced(getActivity(), mConfig);

			Log.d(LOG_TAG, "Last synced: " + lastSynced.toString() + " - triggered: " + mLoad.getActionTriggered().toString());
			
			if (mLoad != null && mLoad.getActionTriggered().after(lastSynced)) {
				ActionUtil.showActionError(actionLayout);
			} else if (mLoad != null) {
				// Clear action triggered state.
				mLoad.setActionTriggered(null);

				// No error, hide progress.
				ActionUtil.hideActionProgress(actionLayout);
			}
		} else {
			// Hide progress just incase.
			ActionUtil.hideActionProgress(actionLayout);
		}
	}

	/**
	 * Shows the count and one thumbnail per attachment that has a full URL; the section and its
	 * "next" row both open the attachment list. The thumbnail row is cleared first so refreshes do
	 * not duplicate images.
	 */
	private void handleAttachments(View rootView, Presenter p) {
		if (mLoad != null && mLoad.getAttachments() != null && mLoad.getAttachments().size() > 0) {
			int attachmentCount = mLoad.getAttachments().size();
			p.show(R.id.attachments_container);
			p.setText(R.id.number_of_attachments,
				getString(R.string.label_attachments_header, attachmentCount));

			rootView.findViewById(R.id.attachments_container).setOnClickListener((view) -> {
				launchAttachmentList();
			});

			rootView.findViewById(R.id.next_container).setOnClickListener((view) -> {
				launchAttachmentList();
			});

			LinearLayout aLayout = (LinearLayout) rootView.findViewById(R.id.attachment_layout);
			aLayout.removeAllViews();

			for (final Attachment a : mLoad.getAttachments()) {
				if (a != null && a.getFullUrl() != null) {
					int attachmentWidth = (int) getResources().getDimension(R.dimen.attachment_thumbnail_size);
					int attachmentHeight = (int) getResources().getDimension(R.dimen.attachment_thumbnail_size);
					ImageView nextAttachment = new ImageView(getActivity());
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams (attachmentWidth, attachmentHeight);
					nextAttachment.setLayoutParams(lp);
					aLayout.addView(nextAttachment);

					// Determine if we need the play button over the image.
					float scalePlay = 0;
					if (a.getMediaType() == MediaType.VIDEO) {
						// Need a scale value for the overlay image, keep it the same size on all thumbnails.
						int defaultSize = (int) getResources().getDimension(R.dimen.video_overlay_target_image_size);
						int thumbnailSize = (int) getResources().getDimension(R.dimen.attachment_thumbnail_size);
						scalePlay = (float) thumbnailSize / (float) defaultSize;

						Picasso.with(getActivity())
						.load(a.getThumbnailUrl())
						.placeholder(R.drawable.thumbnail_placeholder)
						.error(R.drawable.ic_holo_light_action_picture)
						.resize(attachmentWidth, attachmentHeight)
						.centerInside()
						.transform(new CenterOverlayTransformation(R.drawable.ic_holo_dark_action_play_over_video, getActivity(), scalePlay))
						.into(nextAttachment);
					} else {
						// No need for play button over media.
						Picasso.with(getActivity())
						.load(a.getThumbnailUrl())
						.placeholder(R.drawable.thumbnail_placeholder)
						.error(R.drawable.ic_holo_light_action_picture)
						.resize(attachmentWidth, attachmentHeight)
						.centerInside()
						.into(nextAttachment);
					}

					nextAttachment.setOnClickListener((view) -> {
						// Videos open the video player through startActivityForResult with request
						// code 777; PDFs and images open the web detail screen with URL, title and
						// media type name; any other type shows a media error alert.
						switch (a.getMediaType()) {
							case VIDEO:
								// Start video playback.
								Intent vi = new Intent(getActivity(), VideoActivity.class);
								vi.putExtra("ADAPTIVE_VIDEO_URL_EXTRA", a.getFullUrl());
								vi.putExtra("VIDEO_URL_EXTRA", a.getFullUrl());
								vi.putExtra("VIDEO_HANDLE", a.getId());

								Analytics.logEvent(Analytics.LoadsEvent.LOAD_DETAIL_ATTACHMENT_PLAY_VIDEO);
								getActivity().startActivityForResult(vi, 777);
								break;
							case PDF:
							case IMAGE:
								// Start web view, display pdf
								Intent wi = new Intent(getActivity(), WebDetailActivity.class);

								wi.putExtra(WebDetailActivity.URL_EXTRA, a.getFullUrl());
								wi.putExtra(WebDetailActivity.PAGE_TITLE_EXTRA, a.getTitle());
								wi.putExtra(WebDetailActivity.MEDIA_TYPE, a.getMediaType().name());

								if (a.getMediaType() == MediaType.PDF) {
									Analytics.logEvent(Analytics.LoadsEvent.LOAD_DETAIL_ATTACHMENT_VIEW_PDF);
								} else if (a.getMediaType() == MediaType.IMAGE) {
									Analytics.logEvent(Analytics.LoadsEvent.LOAD_DETAIL_ATTACHMENT_VIEW_IMAGE);
								}

								getActivity().startActivity(wi);
								break;
							default:
								Log.d(LOG_TAG, "Unrecognized media type: " + a.getMediaType());
								SimpleAlert.showAlert(getActivity(), getString(R.string.vlib_media_error_title), getString(R.string.vlib_media_error_message));
								break;
						}
					});
				}
			}
		} else {
			p.hide(R.id.attachments_container);
		}
	}

	/**
	 * Leg i runs from sorted stop i to stop i + 1, so a load with 3 stops has legs 0 and 1 and the
	 * last stop gets no maneuvers. Each list is filtered by getLeg() == i, a null list counts as
	 * empty, and the three filtered lists go to the view of the leg's starting stop.
	 */
	public void handleDifficultManeuvers(List<DifficultManeuver> viewed, List<DifficultManeuver> avoided, List<DifficultManeuver> ignored) {
		Log.d(LOG_TAG, "handleManeuvers()");
		
		List<Stop> sortedStops = mLoad.getSortedStopList();

		for (int i = 0; i < sortedStops.size() - 1; i++) {
			List<DifficultManeuver> viewedOnLeg = new ArrayList<DifficultManeuver>();

			if (viewed != null) {
				for (DifficultManeuver dmv : viewed) {
					if (dmv.getLeg() == i) {
						viewedOnLeg.add(dmv);
					}
				}
			}

			List<DifficultManeuver> avoidedOnLeg = new ArrayList<DifficultManeuver>();

			if (avoided != null) {
				for (DifficultManeuver dmv : avoided) {
					if (dmv.getLeg() == i) {
						avoidedOnLeg.add(dmv);
					}
				}
			}

			List<DifficultManeuver> ignoredOnLeg = new ArrayList<DifficultManeuver>();

			if (ignored != null) {
				for (DifficultManeuver dmv : ignored) {
					if (dmv.getLeg() == i) {
						ignoredOnLeg.add(dmv);
					}
				}
			}

			Log.d(LOG_TAG, "Maneuvers found: " + viewedOnLeg.size() + ", " + avoidedOnLeg.size() + ", " + ignoredOnLeg.size());
			
			Stop stop = sortedStops.get(i);

			// Handle maneuvers between i and i+1
			StopView stopView = (StopView) mRootView.findViewWithTag(stop.getStopNumber());
			stopView.handleManeuvers(viewedOnLeg, avoidedOnLeg, ignoredOnLeg);
		}
	}

	/**
	 * Sticker labels are visible only while the notes are expanded.
	 */
	private void updateStickerLabels(boolean show) {
		ViewGroup stickerContainer = (ViewGroup) mRootView.findViewById(R.id.sticker_container);

		int count = stickerContainer.getChildCount();

		for (int stickerIndex = 0; stickerIndex < count; stickerIndex++) {
			View sticker = stickerContainer.getChildAt(stickerIndex);

			View label = sticker.findViewById(R.id.sticker_label);

			if (show) {
				label.setVisibility(View.VISIBLE);
			} else {
				label.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Turning weather on recomputes the timestamp from stored data; turning it off hides the
	 * timestamp but keeps its space, as INVISIBLE does.
	 */
	private void updateWeatherToggle() {
		if (mShowWeather) {
			mWeatherButton.setChecked(true);
			updateWeatherTimestamp();
		} else {
			mWeatherButton.setChecked(false);
			mWeatherTimestamp.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The parameter shadows the field, so this works from the value passed in. When turning on, a
	 * fetch is requested if any stop has no data or data that expired before now; otherwise the
	 * cached data is shown. In both the on and off cases every stop view and stop flag is updated
	 * and the load is saved.
	 */
	private void toggleWeather(boolean mShowWeather) {
		List<Stop> orderedStops = mLoad.getSortedStopList();

		// Request weather if needed.
		if (mShowWeather) {
			// Check to see if we have any data that needs to be cleared out.
			long now = System.currentTimeMillis();
			boolean reload = false;
			for (Stop stop : orderedStops) {
				if (stop.getWeatherData() == null || (stop.getWeatherData().expiresAt != null && stop.getWeatherData().expiresAt.getTime() < now)) {
					reload = true;
					break;
				}
			}

			Analytics.logEvent(Analytics.LoadsEvent.STOP_WEATHER_ENABLED);

			if (reload) {
				// The unit comes from the shared preference keyed by pref_key_temp_unit,
				// defaulting to "F".
				String units = mPreferences.getString(getString(R.string.pref_key_temp_unit), "F");
				mWeatherManager.execute(orderedStops, units);

				// Show loading state on the stops.
				for (int index = 0; index < orderedStops.size(); index++) {
					Stop stop = orderedStops.get(index);
					StopView sv = (StopView) mRootView.findViewWithTag(stop.getStopNumber());

					if (sv != null) {
						sv.loadingWeather();
					}
				}
			} else {
				// Set any data we already have on the views.
				for (int index = 0; index < orderedStops.size(); index++) {
					Stop stop = orderedStops.get(index);
					
					updateWeather(stop.getStopNumber(), stop.getWeatherData());
				}
			}
		}

		// Update Stops to display weather overlay.
		for (Stop stop : orderedStops) {
			StopView sv = (StopView) mRootView.findViewWithTag(stop.getStopNumber());
			sv.toggleWeather(mShowWeather);
			stop.setShowWeather(mShowWeather);
		}

		// Update load to persist changes.
		mLoadManager.updateLoad(mLoad);
	}

	/**
	 * Stops without a view are skipped.
	 */
	private void updateWeather(Long stopId, WeatherData wd) {
		Log.d(LOG_TAG, "updateWeather: " + stopId);
		
		StopView sv = (StopView) mRootView.findViewWithTag(stopId);

		if (sv != null) {
			sv.updateWeather(wd);
		}
	}

	/**
	 * Takes the latest updatedAt from the shipper, every stop and the consignee. Since && binds
	 * tighter than ||, each check reads as "nothing yet, or a non-null date later than the current
	 * one". With no date found the timestamp is hidden.
	 */
	private void updateWeatherTimestamp() {
		// Check all stops for weather data they have and always use the latest date.
		Date mostRecent = null;
		if(mLoad != null){
			if (mLoad.getShipper() !=null && mLoad.getShipper().getWeatherData() !=null){
				if (mostRecent == null || mLoad.getShipper().getWeatherData().updatedAt != null && mostRecent.before(mLoad.getShipper().getWeatherData().updatedAt)) {
					mostRecent = mLoad.getShipper().getWeatherData().updatedAt;
				}
			}
			if (mLoad.getStops() !=null){
				for (Stop stop : mLoad.getStops()) {
					if (stop.getWeatherData() !=null){
						if (mostRecent == null || stop.getWeatherData().updatedAt != null && mostRecent.before(stop.getWeatherData().updatedAt)) {
							mostRecent = stop.getWeatherData().updatedAt;
						}
					}
				}
			}
			if (mLoad.getConsignee()!=null &&  mLoad.getConsignee().getWeatherData()!= null){
				if (mostRecent == null || mLoad.getConsignee().getWeatherData().updatedAt != null && mostRecent.before(mLoad.getConsignee().getWeatherData().updatedAt)) {
					mostRecent = mLoad.getConsignee().getWeatherData().updatedAt;
				}
			}
		}

		if (mostRecent != null) {
			mWeatherTimestamp.setVisibility(View.VISIBLE);
			mWeatherTimestamp.setText(getString(R.string.updated) + " " + mFormatter.format(mostRecent));
		} else {
			mWeatherTimestamp.setVisibility(View.INVISIBLE);
		}
	}

	private void launchAttachmentList() {
		// Each launcher passes the load id under ARG_LOAD_ID and logs its own analytics event
		// before starting the activity.
		Intent next = new Intent(getActivity(), AttachmentListActivity.class);
		next.putExtra(ARG_LOAD_ID, mLoadId);
		Analytics.logEvent(Analytics.LoadsEvent.ATTACHMENT_LIST);
		getActivity().startActivity(next);
	}

	private void launchDocumentList() {
		Intent next = new Intent(getActivity(), DocumentListActivity.class);
		next.putExtra(ARG_LOAD_ID, mLoadId);
		Analytics.logEvent(Analytics.LoadsEvent.LOAD_DETAIL_DOCUMENT_LIST);
		getActivity().startActivity(next);
		// The transition must be overridden right after startActivity to apply to this launch.
		getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	private void launchRescanRequest() {
		Intent next = new Intent(getActivity(), RescanRequestListActivity.class);
		next.putExtra(ARG_LOAD_ID, mLoadId);
		Analytics.logEvent(Analytics.LoadsEvent.LOAD_DETAIL_RESCAN);
		getActivity().startActivity(next);
		getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	/**
	 * Results are forwarded only when a load exists, and the handler gets the current load before
	 * handling, so it works with the latest state.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LOG_TAG, "onActivityResult(): " + requestCode + " - " + resultCode);
		
		if (mLoad != null) {
			mResultHandler.setLoad(mLoad);

			if (mResultHandler.handle(requestCode, resultCode, data)) {
				Log.d(LOG_TAG, "handled onActivityResult()");
			}
		}
	}

	/**
	 * Reports a change when the counts differ or any old stop number is missing from the new list;
	 * a null load counts as no stops. Order is ignored: [1,2,3] vs [3,2,1] is unchanged, while
	 * [1,2,3] vs [1,2,4] is changed. Duplicate counts are not compared, so [1,1,2] vs [1,2,2]
	 * counts as unchanged.
	 */
	private boolean stopsChanged(Load oLoad, Load nLoad) {
		
		List<Long> oldStops = (oLoad == null) ? new ArrayList<Long>() : oLoad.getStopNumbers();
		List<Long> newStops = (nLoad == null) ? new ArrayList<Long>() : nLoad.getStopNumbers();
		
		if (oldStops.size() != newStops.size()) {
			return true;
		}
		
		for (Long oldStop : oldStops) {
			if (!newStops.contains(oldStop)) {
				return true;
			}
		}
		
		return false;
	}
}
