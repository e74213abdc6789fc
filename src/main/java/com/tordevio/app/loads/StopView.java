/*
 * Shows one stop of a load as a card. init injects dependencies through the application's object
 * graph and caches child views from the inflated layout. updateView then stores a Stop and Load
 * and binds fields, the contact button, identifier rows and click listeners. Later calls read the
 * stored mStop and mLoad, so updateView must run before selectStop, updateStop,
 * handleActionButtons or handleManeuvers: selectStop picks marker icons, handleActionButtons shows
 * sync progress or error, the weather methods switch between loading, error and data panes, and
 * handleManeuvers lists maneuvers. Expanding details and selecting via the card post events on the
 * default EventBus.
 */
package com.tordevio.app.loads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.Strings;
import com.tordevio.sdk.util.inject.InjectingApplication;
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

public class StopView extends LinearLayout {

    private static final String LOG_TAG = StopView.class.getName();

    /**
     * Filled by the object graph inside init, before any layout work, and null until then.
     */
    @Inject protected ResourceManager mResourceManager;

    @Inject protected IConfig mConfig;

    protected LayoutInflater mInflater;
    /**
     * inflate is given this view as parent, so it attaches the layout and returns this StopView
     * itself; mRootView and this are the same view.
     */
    protected View mRootView, mCardView;
    protected ImageView mStopIcon;
    protected ImageView mWeatherIcon;
    protected ViewGroup mDetailsLayout;
    protected View mDetailsButton;
    protected View mWeatherContainer, mWeatherDivider;
    protected View mWeatherLoading, mWeatherError, mWeatherData;
    protected ViewGroup mManeuverContainer;

    /**
     * Set by updateView; mStop may be null, in which case the card shows an error instead of stop
     * data.
     */
    protected Stop mStop;
    protected Load mLoad;

    /**
     * Backs isSelected; only selectStop writes it, so View.setSelected has no effect on the
     * selection this class reports.
     */
    protected boolean mIsSelected;

    private SharedPreferences mPreferences;

    public StopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public StopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StopView(Context context) {
        super(context);
        init();
    }

    /**
     * Runs from every constructor. The application context must be an InjectingApplication or the
     * cast throws, and mWeatherIcon is looked up inside mWeatherContainer, so the layout must nest
     * it there.
     */
    public void init() {
        InjectingApplication injectingApp = (InjectingApplication) getContext().getApplicationContext();
        injectingApp.getObjectGraph().inject(this);

        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.view_stop, this);

        mCardView = mRootView.findViewById(R.id.stop_card);
        mWeatherContainer = mRootView.findViewById(R.id.weather_container);
        mWeatherDivider = mRootView.findViewById(R.id.weather_divider);
        mWeatherLoading = mRootView.findViewById(R.id.weather_loading);
        mWeatherData = mRootView.findViewById(R.id.weather_data);
        mWeatherError = mRootView.findViewById(R.id.weather_error);
        mWeatherIcon = (ImageView) mWeatherContainer.findViewById(R.id.weather_icon);
        mDetailsButton = mRootView.findViewById(R.id.icon_expand_details);
        mStopIcon = (ImageView) mRootView.findViewById(R.id.stop_icon);
        mDetailsLayout = (ViewGroup) mRootView.findViewById(R.id.layout_details);
        mManeuverContainer = (ViewGroup) mRootView.findViewById(R.id.maneuver_container);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    public boolean isSelected() {
        return mIsSelected;
    }

    /**
     * Rebinding replaces the stored stop and load and re-registers listeners each call, so it can
     * be called repeatedly for the same view.
     */
    public void updateView(Stop stop, Load load) {
        mStop = stop;
        mLoad = load;

        // Dates go through the Presenter with this pattern in UTC, so an instant is shown as, for
        // example, "Tue 3/5 14:30" in UTC rather than in the device's zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE M/d HH:mm");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Presenter presenter = new Presenter(mRootView, dateFormat);

        // With no stop, the label is blanked, an error name is shown and the address and map
        // button are hidden; the weather-error and card listeners below are still set.
        if (mStop == null) {
            presenter.setText(R.id.label_stop, "");
            presenter.setText(R.id.stop_name, getResources().getString(R.string.error_stop));
            presenter.hide(R.id.stop_address);
            presenter.hide(R.id.button_stop_map);
        }
        else {
            // Passes true when details are currently hidden, so each tap flips between expanded
            // and collapsed.
            mDetailsButton.setOnClickListener(view -> handleDetails(mDetailsLayout.getVisibility() == GONE));
            // Restores the stop's remembered expanded state; handleDetails does nothing if the
            // layout is already in that state.
            handleDetails(mStop.isExpanded());

            // The context is cast to Activity, so this view must be created with an Activity
            // context.
            StopViewHelper.displayStop((Activity) getContext(), mResourceManager, mLoad, mStop, mRootView);

            // Set or hide all simple fields
            presenter.setOrHide(R.id.stop_date_time, R.id.label_stop_date_time, mStop.getTimeWindow());
            presenter.setOrHide(R.id.pieces, R.id.label_pieces, mStop.getPieces());
            presenter.setOrHide(R.id.pallets, R.id.label_pallets, mStop.getPallets());
            presenter.setOrHide(R.id.bill_of_lading, R.id.label_bill_of_lading, mStop.getBillOfLadingNumber());
            presenter.setOrHide(R.id.product, R.id.label_product, mStop.getProduct());

            // Set the contact if it exists
            if (mStop.getContact() != null) {
                String name  = mStop.getContact().getName();
                final String phone = mStop.getContact().getPhoneNumber();

                if (name != null) {
                    presenter.setText(R.id.contact_name, name);
                }
                else {
                    presenter.hide(R.id.contact_name);
                }

                Button button = (Button) mRootView.findViewById(R.id.action_call_contact);
                // A blank or whitespace-only phone hides the call button; the button shows the
                // formatted number while the dial URI uses the raw string.
                if (phone != null && phone.trim() .length() > 0) {
                    button.setText(PhoneNumberUtils.formatNumber(phone));
                    button.setOnClickListener(v -> {
                        String uri = "tel:" + phone;

                        final PackageManager pm = getContext().getPackageManager();
                        // ACTION_DIAL only opens the dialer with the number filled in; devices
                        // without the telephony feature get a toast instead.
                        boolean hasTelephony = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

                        if (hasTelephony) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse(uri));
                            getContext().startActivity(intent);
                        }
                        else {
                            Toast.makeText(getContext(), getResources().getString(R.string.error_no_telephony), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                else {
                    presenter.hide(R.id.action_call_contact);
                }

                // Hide the contact label if there's nothing in the contact rows
                if (name == null && phone == null) {
                    presenter.hide(R.id.label_contact);
                }
            }
            else {
                presenter.hide(R.id.label_contact);
                presenter.hide(R.id.contact_name);
                presenter.hide(R.id.action_call_contact);
            }

            // Set the identifiers if they exist
            if (mStop.getIdentifiers() != null) {
                ViewGroup identifierContainer = (ViewGroup) mRootView.findViewById(R.id.layout_identifiers);
                // Cleared first so repeated updateView calls do not stack duplicate identifier
                // rows.
                identifierContainer.removeAllViews();

                for (Identifier identifier : mStop.getIdentifiers()) {
                    // Identifiers with a null or empty value are skipped; a whitespace-only value
                    // is still shown.
                    if (identifier.getValue() != null && !identifier.getValue().equals("")) {
                        identifierContainer.addView(createIdentifierView(identifier.getLabel(), identifier.getValue()));
                    }
                }
            }

            // This only turns weather on; a weather pane shown earlier stays until
            // toggleWeather(false) hides it.
            if (mStop.isShowWeather()) {
                mWeatherContainer.setVisibility(View.VISIBLE);
                mWeatherDivider.setVisibility(View.VISIBLE);
            }
        }

        // Tapping the error pane posts a RequestWeatherEvent so the weather can be fetched again.
        mWeatherError.setOnClickListener(v -> EventBus.getDefault().post(new RequestWeatherEvent()));

        mCardView.setOnClickListener(view -> {
            Log.d(LOG_TAG, "StopView clicked...");

            // With the trip planner on, a tap selects or deselects the stop; otherwise it behaves
            // as a tap on the details button and toggles the details.
            if (mLoad != null && mLoad.isTripPlannerEnabled()) {
                if (mStop == null) {
                    return;
                }
                // Deselection is applied here and then announced, but selection is only posted as
                // StopSelectedEvent; mIsSelected changes only when selectStop is called.
                if (isSelected()) {
                    selectStop(false);
                    EventBus.getDefault().post(new StopUnselectedEvent(mStop.getStopNumber()));
                }
                else {
                    EventBus.getDefault().post(new StopSelectedEvent(mStop.getStopNumber(), true));
                }
            }
            else {
                mDetailsButton.performClick();
            }
        });
    }

    private View createIdentifierView(String key, String value) {
        IdentifierView id = new IdentifierView(getContext());
        id.set(key, value);
        return id;
    }

    /**
     * Changes the layout, icon and description and posts a StopStateChangeEvent only when
     * visibility actually changes. It reads mStop's number, so mStop must be non-null.
     */
    private void handleDetails(boolean show) {
        if (show) {
            if (mDetailsLayout.getVisibility() == GONE) {
                mDetailsLayout.setVisibility(VISIBLE);

                mDetailsButton.setBackgroundResource(R.drawable.ic_holo_light_action_collapse);
                mDetailsButton.setContentDescription(getResources().getString(R.string.collapse));

                EventBus.getDefault().post(new StopStateChangeEvent(mStop.getStopNumber(), true));
            }
        }
        else {
            if (mDetailsLayout.getVisibility() == VISIBLE) {
                mDetailsLayout.setVisibility(GONE);

                mDetailsButton.setBackgroundResource(R.drawable.ic_holo_light_action_expand);
                mDetailsButton.setContentDescription(getResources().getString(R.string.expand));

                EventBus.getDefault().post(new StopStateChangeEvent(mStop.getStopNumber(), false));
            }
        }
    }

    /**
     * Note the argument order differs from updateView. After rebinding, selectStop reapplies the
     * marker icon for the current mIsSelected, so mLoad must be non-null here.
     */
    public void updateActions(Load load, Stop stop) {
        Log.d(LOG_TAG, "updateActions()");
        updateView(stop, load);

        // Forces this stop to take on the appropriate color
        selectStop(mIsSelected);
    }

    /**
     * Elapsed time since the action was triggered picks the case: under the wait time shows
     * progress; over it compares with the last sync time; with no trigger, or elapsed exactly
     * equal to the wait time, progress is hidden without clearing anything.
     */
    public void handleActionButtons() {
        if (mStop == null)
            return;

        long now = System.currentTimeMillis();
        View actionLayout = mRootView.findViewById(R.id.action_layout_container);
        if (mStop.getActionTriggered() != null && now - mStop.getActionTriggered().getTime() < ActionUtil.ACTION_BUTTON_WAIT_TIME) {
            // We have not received sync information back. Show that we're syncing.
            ActionUtil.showActionProgress(actionLayout);
        }
        else if (mStop.getActionTriggered() != null && now - mStop.getActionTriggered().getTime() > ActionUtil.ACTION_BUTTON_WAIT_TIME) {
            // We haven't received action data over 20s later. Probably timed out
            Date latestSynced = LoadManager.getLastSynced(getContext(), mConfig);

            // If we successfully synced but the action got lost, just hide the error pane
            if (mStop.getActionTriggered().after(latestSynced)) {
                // The trigger is newer than the last sync, so no sync has finished since the
                // action; the trigger is kept, so every later call shows the error again until a
                // sync passes it.
                ActionUtil.showActionError(actionLayout);
            }
            else {
                // Clearing the trigger sends every later call to the final branch, which only
                // hides progress.
                mStop.setActionTriggered(null);
                ActionUtil.hideActionProgress(actionLayout);
            }
        }
        else {
            ActionUtil.hideActionProgress(actionLayout);
        }
    }

    /**
     * The flag is stored on the stop so a later updateView shows weather again; the panes are
     * toggled even with no stop bound.
     */
    protected void toggleWeather(boolean showWeather) {
        if (mStop != null)
            mStop.setShowWeather(showWeather);

        if (showWeather) {
            mWeatherContainer.setVisibility(View.VISIBLE);
            mWeatherDivider.setVisibility(View.VISIBLE);
        }
        else {
            mWeatherContainer.setVisibility(View.GONE);
            mWeatherDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Exactly one of the three weather panes is visible after each of these methods.
     */
    protected void loadingWeather() {
        mWeatherError.setVisibility(View.GONE);
        mWeatherLoading.setVisibility(View.VISIBLE);
        mWeatherData.setVisibility(View.GONE);
    }

    protected void updateWeather(WeatherData weather) {
        // A missing result or one without updatedAt counts as a failure and shows the error pane,
        // whose tap requests weather again.
        if (weather == null || weather.updatedAt == null) {
            mWeatherError.setVisibility(View.VISIBLE);
            mWeatherLoading.setVisibility(View.GONE);
            mWeatherData.setVisibility(View.GONE);
        }
        else {
            ImageView wd = (ImageView) mWeatherContainer.findViewById(R.id.weather_details);
            TextView wx = (TextView) mWeatherContainer.findViewById(R.id.weather_description);
            TextView wt = (TextView) mWeatherContainer.findViewById(R.id.weather_temperature);
            TextView wa = (TextView) mWeatherContainer.findViewById(R.id.advisory_text);
            String url = null;
            int desiredSize = getResources().getDimensionPixelSize(R.dimen.weather_icon_size);

            // The icon URL is chosen for the screen's density and scaled to a square of
            // weather_icon_size pixels; without an icon, mWeatherIcon keeps whatever image it had.
            if (weather.icon != null) {
                int baseDpi = getResources().getDisplayMetrics().densityDpi;
                String iconUrl = weather.icon.forBestDensity(baseDpi);
                Picasso.with(getContext())
                    .load(iconUrl)
                    .resize(desiredSize, desiredSize)
                    .into(mWeatherIcon);
            }

            wx.setText(weather.description);

            if (weather.temperature != null) {
                wt.setVisibility(View.VISIBLE);

                String unit = getDefaultTempUnit();
                // A saved preference overrides the locale default; any value other than "F" shows
                // Celsius. The temperature is taken as Fahrenheit, so 50 is shown as "50℉" or
                // converted to "10℃", and 71.6 rounds to "72".
                String value = mPreferences.getString(getResources().getString(R.string.pref_key_temp_unit), unit);

                if (value.equals("F")) {
                    wt.setText(String.format("%1$.0f\u2109", weather.temperature));
                }
                else {
                    wt.setText(String.format("%1$.0f\u2103", convertToCelsius(weather.temperature)));
                }
            }
            else {
                wt.setVisibility(View.GONE);
            }

            if (weather.advisories != null && weather.advisories.length > 0) {
                // Advisory names are joined with ", ", giving for example "Wind Advisory, Flood
                // Watch".
                List<String> advisories = new ArrayList<String>();
                for (Advisory advisory : weather.advisories) {
                    advisories.add(advisory.getName());
                }
                wa.setText(Strings.join(advisories, ", "));
                wa.setVisibility(View.VISIBLE);
            }
            else {
                wa.setVisibility(GONE);
            }

            // Link priority: the first advisory's URL if it has one, otherwise a non-empty
            // detailsUrl; later advisories' URLs are not checked.
            if (weather.advisories != null && weather.advisories.length > 0 && weather.advisories[0].getUrl() != null)
                url = weather.advisories[0].getUrl();
            else if (weather.detailsUrl != null && weather.detailsUrl.length() > 0)
                url = weather.detailsUrl;

            if (url != null) {
                wd.setVisibility(View.VISIBLE);
                final String linkUrl = url;
                mWeatherData.setOnClickListener(view -> launchWeatherDetails(linkUrl));
            }
            else {
                // INVISIBLE keeps the arrow's space in the layout, and the listener is cleared so
                // a link from earlier data is not opened.
                wd.setVisibility(View.INVISIBLE);
                mWeatherData.setOnClickListener(null);
            }

            mWeatherLoading.setVisibility(View.GONE);
            mWeatherError.setVisibility(View.GONE);
            mWeatherData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens WebDetailActivity with the URL passed in the URL_EXTRA extra.
     */
    private void launchWeatherDetails(String url) {
        Intent intent = new Intent(getContext(), WebDetailActivity.class);
        intent.putExtra(WebDetailActivity.URL_EXTRA, url);
        getContext().startActivity(intent);
    }

    /**
     * Sets the selection flag and a matching marker: start for the first stop, end for the last,
     * plain for any other. First is tested before last, so a stop that is both gets the start
     * marker. mLoad must be non-null.
     */
    public void selectStop(boolean select) {
        if (select) {
            mIsSelected = true;
            if (mLoad.isFirstStop(mStop)) {
                mStopIcon.setImageResource(R.drawable.poi_marker_start);
            }
            else if (mLoad.isLastStop(mStop)) {
                mStopIcon.setImageResource(R.drawable.poi_marker_end);
            }
            else {
                mStopIcon.setImageResource(R.drawable.poi_marker);
            }
        }
        else {
            mIsSelected = false;
            if (mLoad.isFirstStop(mStop)) {
                mStopIcon.setImageResource(R.drawable.poi_marker_start_unselected);
            }
            else if (mLoad.isLastStop(mStop)) {
                mStopIcon.setImageResource(R.drawable.poi_marker_end_unselected);
            }
            else {
                mStopIcon.setImageResource(R.drawable.poi_marker_unselected);
            }
        }
    }

    /**
     * Re-runs displayStop with the stored load and stop without rebinding the other fields;
     * updateView must have run first.
     */
    public void updateStop() {
        StopViewHelper.displayStop((Activity) getContext(), mResourceManager, mLoad, mStop, mRootView);
    }

    /**
     * Rebuilds the container each call, adding avoid, then ignore, then view maneuvers in that
     * order, each tagged with its type; the container is hidden when all three lists are null or
     * empty. mStop must be non-null because it is logged.
     */
    public void handleManeuvers(List<DifficultManeuver> view, List<DifficultManeuver> avoid, List<DifficultManeuver> ignore) {
        Log.d(LOG_TAG, "handleManeuvers(): " + mStop.getStopNumber());

        mManeuverContainer.removeAllViews();
        boolean hasManeuvers = false;

        if (avoid != null && avoid.size() > 0) {
            for (DifficultManeuver avoidManeuver : avoid) {
                ManeuverView mv = new ManeuverView(getContext());
                mv.setManeuver(avoidManeuver, DifficultManeuver.Type.AVOID);
                mManeuverContainer.addView(mv);
            }
            hasManeuvers = true;
        }

        if (ignore != null && ignore.size() > 0) {
            for (DifficultManeuver ignoreManeuver : ignore) {
                ManeuverView mv = new ManeuverView(getContext());
                mv.setManeuver(ignoreManeuver, DifficultManeuver.Type.IGNORE);
                mManeuverContainer.addView(mv);
            }
            hasManeuvers = true;
        }

        if (view != null && view.size() > 0) {
            for (DifficultManeuver viewManeuver : view) {
                ManeuverView mv = new ManeuverView(getContext());
                mv.setManeuver(viewManeuver, DifficultManeuver.Type.VIEW);
                mManeuverContainer.addView(mv);
            }
            hasManeuvers = true;
        }

        if (hasManeuvers) {
            mManeuverContainer.setVisibility(VISIBLE);
        }
        else {
            mManeuverContainer.setVisibility(GONE);
        }
    }

    /**
     * Used only when no unit preference is saved: "F" when the default locale's country is "US",
     * otherwise "C".
     */
    private String getDefaultTempUnit() {
        String defaultUnit = "C";

        Locale locale = Locale.getDefault();
        if (locale.getCountry().equals("US"))
            defaultUnit = "F";

        return defaultUnit;
    }

    /**
     * For example 212 gives (212 - 32) * 5 / 9 = 100.
     */
    private float convertToCelsius(float val) {
        return (val - 32) * 5 / 9;
    }

}
