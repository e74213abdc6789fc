/*
 * Shows one stop of a load as a card: address, time window, cargo counts, contact, identifiers,
 * weather, action progress and difficult maneuvers. create stores only the stop number, load id
 * and label as arguments; onCreate looks the Load and Stop up again through LoadManager, and
 * onCreateView builds the card through updateView. The host later pushes new data with
 * updateActions, updateStop, selectStop, toggleWeather, loadingWeather, updateWeather and
 * handleManeuvers. The fragment reports detail toggles, stop taps and weather retries by posting
 * events on the EventBus. mLoad, mStop and mIsSelected are the state that all of these methods
 * share.
 */
package com.tordevio.app.loads;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import com.android.volley.RequestQueue;
import com.tordevio.app.Application;
import com.tordevio.app.Presenter;
import com.tordevio.app.R;
import com.tordevio.app.action.ActionUtil;
import com.tordevio.app.loads.event.RequestWeatherEvent;
import com.tordevio.app.loads.event.StopSelectedEvent;
import com.tordevio.app.loads.event.StopStateChangeEvent;
import com.tordevio.app.loads.event.StopUnselectedEvent;
import com.tordevio.app.routing.DifficultManeuver;
import com.tordevio.app.web.WebDetailActivity;
import com.tordevio.sdk.loads.Advisory;
import com.tordevio.sdk.loads.Identifier;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.loads.WeatherData;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.Strings;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.tordevio.sdk.util.res.ResourceManager;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

public class StopFragment extends InjectingFragment {

    private static final String LOG_TAG = StopFragment.class.getName();

    /**
     * Argument keys written by create and read back in onCreate.
     */
    public static final String STOP_LABEL = "stop-label";
    public static final String STOP_NUMBER = "stop-number";
    public static final String LOAD_NUMBER = "load-number";

    protected LayoutInflater mInflater;

    /**
     * Filled by StopFragment$$InjectAdapter.injectMembers; onCreate calls mLoadManager, so
     * injection must be done before then.
     */
    @Inject protected LoadManager mLoadManager;
    @Inject protected IConfig mConfig;
    @Inject protected ConversationManager mConversationManager;
    @Inject protected ResourceManager mResourceManager;
    @Inject protected EventBus mEventBus;
    @Inject protected WeatherManager mWeatherManager;
    @Inject protected RequestQueue mRequestQueue;
    protected Application mApplication;

    /**
     * Stays null when the arguments do not lead to a known load and stop; updateView then shows
     * the error layout, and most handlers return early.
     */
    protected Stop mStop = null;
    protected Load mLoad = null;
    protected String mStopLabel;
    private SharedPreferences mPreferences;

    protected View mRootView;
    protected View mCardView;
    protected View mDetailsButton;
    protected ImageView mStopIcon;
    protected View mCurrentIndicator;

    protected View mWeatherContainer;
    protected View mWeatherDivider;
    protected View mWeatherLoading;
    protected View mWeatherData;
    protected View mWeatherError;
    protected ImageView mWeatherIcon;

    protected ViewGroup mDetailsLayout;
    protected ViewGroup mManeuverContainer;

    protected CustomTabsServiceConnection mCustomTabsServiceConnection;
    protected CustomTabsClient mClient;
    protected CustomTabsSession mCustomTabsSession;

    private boolean mIsTablet;
    /**
     * Remembered so updateActions can reapply the selected or unselected marker after rebuilding
     * the view.
     */
    private boolean mIsSelected;

    /**
     * Stores identifiers only, never the objects, so the fragment can be recreated from its
     * arguments and look up current data again.
     */
    public static StopFragment create(Load load, Stop stop, String label) {
        StopFragment f = new StopFragment();

        // Supply stop label, stop number and load id as arguments.
        Bundle args = new Bundle();
        args.putString(STOP_LABEL, label);
        args.putLong(STOP_NUMBER, stop.getStopNumber());
        args.putString(LOAD_NUMBER, load.getId());
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIsTablet = getResources().getBoolean(R.bool.is_tablet);
        mApplication = (Application) getContext().getApplicationContext();

        // The label is optional; without it mStopLabel stays null.
        if (getArguments().containsKey(STOP_LABEL)) {
            mStopLabel = getArguments().getString(STOP_LABEL);
        }

        // Both keys are required. If LoadManager has no load with this id, mLoad stays null and so
        // does mStop.
        if (getArguments().containsKey(STOP_NUMBER) && getArguments().containsKey(LOAD_NUMBER)) {
            mLoad = mLoadManager.getLoad(getArguments().getString(LOAD_NUMBER));

            Long stopNumber = getArguments().getLong(STOP_NUMBER);
            if (mLoad != null && stopNumber != null) {
                // mStop stays null when the load has no stop with this number.
                mStop = mLoad.getStop(stopNumber);
            }
        }

        // Once connected, the client is kept and warmed, and a session with no callback is opened.
        // On disconnect only the client is cleared; the session reference stays.
        mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                //Pre-warming
                mClient = customTabsClient;
                mClient.warmup(0L);
                mCustomTabsSession = mClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mClient = null;
            }
        };

        // Holds the temperature-unit preference that updateWeather reads.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        mInflater = inflater;

        // Not attached here; the container's owner adds the returned view.
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_stop, container, false);
        mCardView = mRootView.findViewById(R.id.stop_card);
        mCurrentIndicator = mRootView.findViewById(R.id.stop_current_indicator);
        mWeatherContainer = mRootView.findViewById(R.id.weather_container);
        mWeatherDivider = mRootView.findViewById(R.id.weather_divider);
        mWeatherLoading = mRootView.findViewById(R.id.weather_loading);
        mWeatherData = mRootView.findViewById(R.id.weather_data);
        mWeatherError = mRootView.findViewById(R.id.weather_error);
        // Looked up inside the weather container, not the whole root.
        mWeatherIcon = (ImageView) mWeatherContainer.findViewById(R.id.weather_icon);
        mDetailsButton = mRootView.findViewById(R.id.icon_expand_details);
        mStopIcon = (ImageView) mRootView.findViewById(R.id.stop_icon);
        mDetailsLayout = (ViewGroup) mRootView.findViewById(R.id.layout_details);
        mManeuverContainer = (ViewGroup) mRootView.findViewById(R.id.maneuver_container);

        // updateView needs every view field above already assigned.
        updateView();

        return mRootView;
    }

    /**
     * Rebuilds the card from mStop and mLoad. It runs from onCreateView and again from
     * updateActions, so each listener and each list below is reset on every call.
     */
    private void updateView() {

        // Formats in UTC whatever the device zone; for example, a Date at 14:05 UTC on Tuesday,
        // March 4 gives "Tue 3/4 14:05".
        SimpleDateFormat formatter = new SimpleDateFormat("EEE M/d HH:mm");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Presenter presenter = new Presenter(mRootView, formatter);

        if (mStop == null) {
            // A missing stop blanks the label and shows the error text; weather and details keep
            // their inflated state.
            presenter.setText(R.id.label_stop, "");
            presenter.setText(R.id.stop_name, getResources().getString(R.string.error_stop));
            presenter.hide(R.id.stop_address);
            presenter.hide(R.id.button_stop_map);
        } else {
            View header = mRootView.findViewById(R.id.button_header);
            mDetailsButton.setOnClickListener(view -> {
                // Toggles: the layout expands when it is currently gone and collapses otherwise.
                boolean isExpand = mDetailsLayout.getVisibility() == View.GONE;
                handleDetails(isExpand);
            });
            // Restores the expanded state stored on the stop. handleDetails acts only when the
            // visibility differs, so no event is posted if the layout already matches.
            handleDetails(mStop.isExpanded());

            StopViewHelper.displayStop(getActivity(), mResourceManager, mLoad, mStop, mRootView);

            //Set stop date/time
            presenter.setOrHide(R.id.stop_date_time, R.id.label_stop_date_time, mStop.getTimeWindow());

            // Set load details
            presenter.setOrHide(R.id.pieces, R.id.label_pieces, mStop.getPieces());
            presenter.setOrHide(R.id.pallets, R.id.label_pallets, mStop.getPallets());
            presenter.setOrHide(R.id.bill_of_lading, R.id.label_bill_of_lading, mStop.getBillOfLadingNumber());
            presenter.setOrHide(R.id.product, R.id.label_product, mStop.getProduct());

            // Set stop contact
            if (mStop.getContact() != null) {
                final String name = mStop.getContact().getName();
                final String phoneNumber = mStop.getContact().getPhoneNumber();

                if (name != null) {
                    presenter.setText(R.id.contact_name, name);
                }else {
                    presenter.hide(R.id.contact_name);
                }

                Button action_call_contact = (Button) mRootView.findViewById(R.id.action_call_contact);
                // The button shows only for a non-blank number. formatNumber affects only the
                // label; the tel: URI uses the raw string.
                if (phoneNumber != null && phoneNumber.trim().length() > 0) {
                    action_call_contact.setText(PhoneNumberUtils.formatNumber(phoneNumber));
                    action_call_contact.setOnClickListener(view -> {
                        String url = "tel:" + phoneNumber;
                        PackageManager pm = getActivity().getPackageManager();
                        // Devices without telephony get a toast instead of the dialer.
                        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                            final Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }else {
                            Toast.makeText(getActivity(), getString(R.string.error_no_telephony), Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    presenter.hide(R.id.action_call_contact);
                }

                // The section label hides only when both values are null; an empty phone string
                // with a null name leaves it visible.
                if (name == null && phoneNumber == null) {
                    presenter.hide(R.id.label_contact);
                }
            } else {
                presenter.hide(R.id.label_contact);
                presenter.hide(R.id.contact_name);
                presenter.hide(R.id.action_call_contact);
            }

            if (mStop.getIdentifiers() != null) {
                ViewGroup idLayout = (ViewGroup) mRootView.findViewById(R.id.layout_identifiers);
                // Cleared first so that repeated updateView calls do not stack duplicate
                // identifier rows.
                idLayout.removeAllViews();

                for (Identifier identifier : mStop.getIdentifiers()) {
                    // Identifiers with a null or empty value are skipped; labels are not checked.
                    if (identifier.getValue() == null) {
                        continue;
                    } else if (identifier.getValue().equals("")) {
                        continue;
                    }

                    idLayout.addView(createIdentifierView(identifier.getLabel(), identifier.getValue()));
                }
            }

            // Set weather visibility
            if (mStop.isShowWeather()) {
                // Only ever shown here. When the flag is false, the visibility is left as it was;
                // toggleWeather is what hides it.
                mWeatherContainer.setVisibility(View.VISIBLE);
                mWeatherDivider.setVisibility(View.VISIBLE);
            }
        }

        // A tap on the error view only asks for weather. The fragment does not fetch; results come
        // back through loadingWeather and updateWeather.
        mWeatherError.setOnClickListener(v -> mEventBus.post(new RequestWeatherEvent()));

        // Without trip planning, a tap only toggles the details. With trip planning, a tap on a
        // selected stop deselects it here, but selecting is left to whoever handles
        // StopSelectedEvent. A tap does nothing on this path when mStop is null.
        mRootView.setOnClickListener(v -> {

            // A null load is treated like a load without trip planning.
            if (mLoad == null || !mLoad.isTripPlannerEnabled()) {
                //show details
                mDetailsButton.performClick();
                return;
            }

            if (mStop == null) {
                return;
            }

            if (isSelected()) {
                selectStop(false);
                mEventBus.post(new StopUnselectedEvent(mStop.getStopNumber()));
            } else {
                //post StopSelected event
                mEventBus.post(new StopSelectedEvent(mStop.getStopNumber(), true));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rechecks on each resume, since the time elapsed since the trigger may have crossed the
        // wait time while paused.
        handleActionButtons();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private View createIdentifierView(String label, String value) {
        IdentifierView callButton = new IdentifierView(getContext());
        callButton.set(label, value);
        return callButton;
    }

    /**
     * Posts StopStateChangeEvent only when the visibility actually changes, so repeated calls with
     * the same flag are silent. It reads mStop, and updateView calls it only on the non-null
     * branch.
     */
    private void handleDetails(boolean isExpand) {
        if (isExpand) {
            if (mDetailsLayout.getVisibility() == View.GONE) {
                mDetailsLayout.setVisibility(View.VISIBLE);
                mDetailsButton.setBackgroundResource(R.drawable.ic_holo_light_action_collapse);
                mDetailsButton.setContentDescription(getString(R.string.collapse));
                mEventBus.post(new StopStateChangeEvent(mStop.getStopNumber(), true));
            }
        } else {
            //collapse
            if (mDetailsLayout.getVisibility() == View.VISIBLE) {
                mDetailsLayout.setVisibility(View.GONE);
                mDetailsButton.setBackgroundResource(R.drawable.ic_holo_light_action_expand);
                mDetailsButton.setContentDescription(getString(R.string.expand));
                mEventBus.post(new StopStateChangeEvent(mStop.getStopNumber(), false));
            }
        }
    }

    /**
     * Replaces both objects and rebuilds the card. selectStop then redraws the marker and calls
     * methods on mLoad, so load must not be null.
     */
    public void updateActions(Load load, Stop stop) {
        mLoad = load;
        mStop = stop;

        Log.d(LOG_TAG, "updateActions()");

        updateView();
        selectStop(mIsSelected);
    }

    /**
     * Chooses among three states by the age of the stop's trigger time against
     * ActionUtil.ACTION_BUTTON_WAIT_TIME (W). Younger than W shows progress. Older than W shows an
     * error if the trigger came after the last sync; otherwise the trigger is cleared. An age
     * exactly equal to W, like no trigger, only hides the progress and keeps the trigger time.
     */
    public void handleActionButtons() {
        if (mStop == null) {
            return;
        }

        // Handle buttons for displaying actions
        long now = System.currentTimeMillis();
        View actionContainer = mRootView.findViewById(R.id.action_layout_container);
        // If the action was triggered less than 20 seconds ago
        if (mStop.getActionTriggered() != null
                && now - mStop.getActionTriggered().getTime() < ActionUtil.ACTION_BUTTON_WAIT_TIME) {
            ActionUtil.showActionProgress(actionContainer);
            //If the action was triggered more than 20 seconds ago
        } else if (mStop.getActionTriggered() != null
                && now - mStop.getActionTriggered().getTime() > ActionUtil.ACTION_BUTTON_WAIT_TIME) {
            // The last sync time is read through the static helper with this context and config.
            Date lastSynced = LoadManager.getLastSynced(getActivity(), mConfig);
            if (mStop.getActionTriggered().after(lastSynced)) {
                ActionUtil.showActionError(actionContainer);
            } else {
                // A sync after the action was triggered has occurred without updating the load,
                // so hide the triggering data
                mStop.setActionTriggered(null);
                ActionUtil.hideActionProgress(actionContainer);
            }
            // The action has not been triggered, so hide the progress
        } else {
            ActionUtil.hideActionProgress(actionContainer);
        }
    }

    /**
     * Saves the flag on the stop so that a later updateView rebuild shows the container again when
     * it is true.
     */
    void toggleWeather(boolean toggle) {
        if (mStop != null) {
            mStop.setShowWeather(toggle);
        }

        if (toggle) {
            mWeatherContainer.setVisibility(View.VISIBLE);
            mWeatherDivider.setVisibility(View.VISIBLE);
        } else {
            mWeatherContainer.setVisibility(View.GONE);
            mWeatherDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Shows only the spinner of the three weather states.
     */
    void loadingWeather() {
        mWeatherError.setVisibility(View.GONE);
        mWeatherLoading.setVisibility(View.VISIBLE);
        mWeatherData.setVisibility(View.GONE);
    }

    /**
     * Weather without updatedAt is treated like no weather and shows the tappable error view.
     * Otherwise the data view is filled and is the only one of the three states left visible.
     */
    void updateWeather(WeatherData weather) {
        if (weather != null && weather.updatedAt != null) {
            ImageView detailsIcon = (ImageView) mWeatherContainer.findViewById(R.id.weather_details);
            TextView description = (TextView) mWeatherContainer.findViewById(R.id.weather_description);
            TextView temperature = (TextView) mWeatherContainer.findViewById(R.id.weather_temperature);
            TextView advisories = (TextView) mWeatherContainer.findViewById(R.id.advisory_text);
            int weatherIconSize = getResources().getDimensionPixelSize(R.dimen.weather_icon_size);

            if (weather.icon != null) {
                int targetDensity = getResources().getDisplayMetrics().densityDpi;
                // Picks the icon URL variant for the screen's densityDpi.
                String iconUrl = weather.icon.forBestDensity(targetDensity);

                // Loaded into a square of weather_icon_size on each side.
                Picasso.with(getActivity())
                        .load(iconUrl)
                        .resize(weatherIconSize, weatherIconSize)
                        .into(mWeatherIcon);
            }

            description.setText(weather.description);

            if (weather.temperature != null) {
                temperature.setVisibility(View.VISIBLE);
                String defaultTempUnit = getDefaultTempUnit();
                // Any stored value other than "F" gives Celsius. With no stored preference, the
                // default comes from the locale.
                if (mPreferences.getString(getString(R.string.pref_key_temp_unit), defaultTempUnit).equals("F")) {
                    temperature.setText(String.format("%1$.0f\u2109", weather.temperature));
                }  else {
                    // The source value is taken as Fahrenheit and rounded by %.0f; for example, 70
                    // becomes 21.11, which shows as 21℃.
                    temperature.setText(String.format("%1$.0f\u2103", convertToCelsius(weather.temperature.floatValue())));
                }
            } else {
                temperature.setVisibility(View.GONE);
            }

            if (weather.advisories != null && weather.advisories.length > 0) {
                List<String> namesList = new ArrayList<>();
                for(Advisory advisory : weather.advisories) {
                    namesList.add(advisory.getName());
                }

                // Names are joined in array order, for example "Flood Watch, Wind Advisory".
                advisories.setText(Strings.join(namesList, ", "));
                advisories.setVisibility(View.VISIBLE);
            } else {
                advisories.setVisibility(View.GONE);
            }

            String advisoryUrl = null;
            // Link precedence: the first advisory's URL if it has one, else a non-empty
            // detailsUrl. Later advisories' URLs are never used.
            if (weather.advisories != null && weather.advisories.length > 0 &&
                    weather.advisories[0].getUrl() != null) {
                advisoryUrl = weather.advisories[0].getUrl();
            } else if (weather.detailsUrl != null && weather.detailsUrl.length() > 0) {
                advisoryUrl = weather.detailsUrl;
            }

            if (advisoryUrl != null) {
                detailsIcon.setVisibility(View.VISIBLE);
                final String finalAdvisoryUrl = advisoryUrl;
                mWeatherData.setOnClickListener(v -> launchWeatherDetails(finalAdvisoryUrl));
            } else {
                detailsIcon.setVisibility(View.INVISIBLE);
                // The listener is cleared so that a tap cannot open a URL left from earlier
                // weather.
                mWeatherData.setOnClickListener(null);
            }

            mWeatherLoading.setVisibility(View.GONE);
            mWeatherError.setVisibility(View.GONE);
            mWeatherData.setVisibility(View.VISIBLE);
        } else {
            mWeatherError.setVisibility(View.VISIBLE);
            mWeatherLoading.setVisibility(View.GONE);
            mWeatherData.setVisibility(View.GONE);
        }
    }

    private void launchWeatherDetails(String advisoryUrl) {
        // Opens the URL in the app's own WebDetailActivity through its URL_EXTRA.
        Intent intent = new Intent(getActivity(), WebDetailActivity.class);
        intent.putExtra(WebDetailActivity.URL_EXTRA, advisoryUrl);
        startActivity(intent);
    }

    // Set the default temperature units based on the locale(only US uses F)
    private String getDefaultTempUnit() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // Any other country, including an empty country code, gets Celsius.
        if (country.equals("US")) {
            return "F";
        } else {
            return "C";
        }
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    /**
     * Sets the flag and the marker. A stop that is both first and last gets the start marker
     * because isFirstStop is checked first. Needs mLoad and mStop set.
     */
    public void selectStop(boolean isSelected) {
        if (isSelected) {
            mIsSelected = true;

            if (mLoad.isFirstStop(mStop)) {
                mStopIcon.setImageResource(R.drawable.poi_marker_start);
            } else if (mLoad.isLastStop(mStop)) {
                mStopIcon.setImageResource(R.drawable.poi_marker_end);
            } else {
                mStopIcon.setImageResource(R.drawable.poi_marker);
            }
        } else {
            mIsSelected = false;

            if (mLoad.isFirstStop(mStop)) {
                mStopIcon.setImageResource(R.drawable.poi_marker_start_unselected);
            } else if (mLoad.isLastStop(mStop)) {
                mStopIcon.setImageResource(R.drawable.poi_marker_end_unselected);
            } else {
                mStopIcon.setImageResource(R.drawable.poi_marker_unselected);
            }
        }
    }

    /**
     * Redraws only the stop summary through StopViewHelper, leaving the rest of the card as it
     * was.
     */
    public void updateStop() {
        StopViewHelper.displayStop(getActivity(), mResourceManager, mLoad, mStop, mRootView);

        StopViewHelper.displayStop(getActivity(), mResourceManager, mLoad, mStop, mRootView);
    }

    /**
     * Rebuilds the maneuver list in the order avoid, ignore, view, each tagged with its type. The
     * container hides when all three are null or empty. The log line reads mStop, so it must not
     * be null.
     */
    public void handleManeuvers(final List<DifficultManeuver> view, final List<DifficultManeuver> avoid, final List<DifficultManeuver> ignore) {

        Log.d(LOG_TAG, "handleManeuvers(): " + mStop.getStopNumber());

        // Cleared first so that each call fully replaces the previous list.
        mManeuverContainer.removeAllViews();
        boolean createManeuverContainer = false;

        if (avoid != null && avoid.size() > 0) {
            createManeuverContainer = true;

            for (DifficultManeuver maneuver : avoid) {

                ManeuverView maneuverView = new ManeuverView(getActivity());
                maneuverView.setManeuver(maneuver, DifficultManeuver.Type.AVOID);
                mManeuverContainer.addView(maneuverView);
            }
        }

        if (ignore != null && ignore.size() > 0) {
            createManeuverContainer = true;

            for (DifficultManeuver maneuver : ignore) {

                ManeuverView maneuverView = new ManeuverView(getActivity());
                maneuverView.setManeuver(maneuver, DifficultManeuver.Type.IGNORE);
                mManeuverContainer.addView(maneuverView);
            }
        }

        if (view != null && view.size() > 0) {
            createManeuverContainer = true;

            for (DifficultManeuver maneuver : view) {

                ManeuverView maneuverView = new ManeuverView(getActivity());
                maneuverView.setManeuver(maneuver, DifficultManeuver.Type.VIEW);
                mManeuverContainer.addView(maneuverView);
            }
        }

        if (createManeuverContainer) {
            mManeuverContainer.setVisibility(View.VISIBLE);
        } else {
            mManeuverContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Fahrenheit to Celsius: 212 gives 100, and 32 gives 0.
     */
    private float convertToCelsius(float temperature) {
        return (temperature - 32.0f) * 5.0f / 9.0f;
    }

}
