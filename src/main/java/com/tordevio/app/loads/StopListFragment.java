/*
 * Shows the stops of one load as a column of child StopFragments and routes weather, action and
 * maneuver updates to them. onCreate looks up the load from the load number in the arguments, and
 * onCreateView adds one child per stop in sorted order. Each child is tagged by its position
 * through STOP_FRAGMENT_TAG, so every later lookup finds a stop's child by index rather than by
 * reference. mStops is the shared list those indexes point into; updateStops rebuilds it and adds
 * or removes children to match. Weather events are handled only between onResume and onPause,
 * while the fragment is registered on the event bus.
 */
package com.tordevio.app.loads;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.loads.event.RequestWeatherEvent;
import com.tordevio.app.loads.event.WeatherStateChangeEvent;
import com.tordevio.app.routing.DifficultManeuver;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.loads.WeatherData;
import com.tordevio.sdk.loads.event.WeatherDataReceivedEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class StopListFragment extends InjectingFragment {
    private static final String LOG_TAG = StopListFragment.class.getName();

    private static final String ARG_LOAD_NUMBER = "load-number";

    /**
     * Formatted with either an int index or its String form, and both give the same tag: index 2
     * and key "2" each become "STOP_2_TAG".
     */
    public static final String STOP_FRAGMENT_TAG = "STOP_%1$s_TAG";

    @Inject
    protected IConfig mConfig;

    @Inject
    protected EventBus mEventBus;

    @Inject
    protected LoadManager mLoadManager;

    @Inject
    protected WeatherManager mWeatherManager;

    /**
     * Read in toggleWeather to get the temperature unit preference.
     */
    private SharedPreferences mPreferences;

    /**
     * Filled from the load's sorted stop list. It stays null while no load is known, and several
     * methods return early on that null.
     */
    private List<Stop> mStops;
    private Load mLoad;

    public StopListFragment() {}

    /**
     * Only the load id goes into the arguments, so the fragment looks the load up again in
     * onCreate, including after the framework recreates it.
     */
    public static StopListFragment newInstance(Load load) {
        StopListFragment fragment = new StopListFragment();
        Bundle args = new Bundle();
        if (load != null) {
            args.putString(ARG_LOAD_NUMBER, load.getId());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getArguments() != null) {
            String loadNumber = this.getArguments().getString(ARG_LOAD_NUMBER);
            // If this lookup gives no load, onCreateView shows the empty layout, and the weather
            // and maneuver methods return early because mStops stays null.
            this.mLoad = mLoadManager.getLoad(loadNumber);
        }

        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_stop_list, container,
            false);

        // Without a load the layout is returned with no children and mStops stays null.
        if (mLoad == null) {
            Log.d(mConfig.getTag(), "Load is null in StopListFragment, abort!");
            return rootView;
        }

        generateStopList();

        for (int i = 0; i < this.mStops.size(); i++) {
            // Children are added into the root view by its id, tagged with their position; the
            // label is null for every stop added here.
            this.addStop(rootView.getId(), this.mStops.get(i), null, i);
        }

        return rootView;
    }

    /**
     * Any exception from creating or committing the child is logged and swallowed, so a failed
     * stop leaves a gap at that index instead of aborting the rest of the list.
     */
    void addStop(int id, Stop stop, String label, int index) {
        try {
            StopFragment stopFragment = StopFragment.create(this.mLoad, stop, label);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            transaction.add(id, stopFragment, String.format(STOP_FRAGMENT_TAG, index));

            // commitAllowingStateLoss lets the add go through even after the host's state has been
            // saved, at the cost that the add may not be restored.
            transaction.commitAllowingStateLoss();
        }
        catch (Exception e) {
            Log.w(LOG_TAG, "Failed to addStop: " + index);
        }
    }

    /**
     * Finds the child by its index tag; if no child is found, this only logs a warning.
     */
    @SuppressWarnings("JavaDoc")
    protected void removeStop(int index) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(
            String.format(STOP_FRAGMENT_TAG, index));

        if (fragment != null) {
            Log.d(LOG_TAG, "Removing stop for index: " + index);
            try {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.remove(fragment);
                transaction.commitAllowingStateLoss();
            }
            catch (Exception e) {
                Log.w(LOG_TAG, "Failed removing stop: " + e.getMessage());
            }
        }
        else {
            Log.w(LOG_TAG, "Could not remove stop fragment for: " + index);
        }
    }

    /**
     * Return the StopFragment given a stop number
     *
     * @param stopNumber stop number
     * @return Fragment for stop or null
     */
    @SuppressWarnings("JavaDoc")
    public StopFragment getStopFragment(Long stopNumber) {
        if (mStops == null) {
            generateStopList();
        }

        // Load probably doesn't exist at this time
        if (mStops == null) {
            return null;
        }

        // An unknown stop number returns null.
        int index = -1;
        for (int i = 0; i < mStops.size(); i++) {
            if (mStops.get(i).getStopNumber().equals(stopNumber)) {
                index = i;
                break;
            }
        }

        if (index < 0) {
            return null;
        }

        return (StopFragment) StopListFragment.this.getChildFragmentManager().findFragmentByTag(
            String.format(STOP_FRAGMENT_TAG, index));
    }

    /**
     * Looks up the child by position directly without consulting mStops, so it returns null for
     * any index that has no child.
     */
    public StopFragment getStopFragment(int index) {
        return (StopFragment) StopListFragment.this.getChildFragmentManager().findFragmentByTag(
            String.format(STOP_FRAGMENT_TAG, index));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means the onEvent handlers run only while
        // the fragment is resumed.
        mEventBus.register(this);

        // Restores the weather display when the load says weather is shown, which may start a
        // fetch.
        if (mLoad != null && mLoad.isWeatherShown()) {
            this.toggleWeather(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mEventBus.unregister(this);
    }

    @SuppressWarnings("unused")
    public void onEvent(RequestWeatherEvent event) {
        // A weather request shows weather on every stop and fetches new data if any stop needs it.
        this.toggleWeather(true);
    }

    @SuppressWarnings("unused")
    public void onEvent(WeatherDataReceivedEvent event) {
        // Weather entries are paired with stops by position: entry i is cached on stop i and sent
        // to tag i. Entries beyond mStops are ignored.
        if (mStops == null) {
            return;
        }
        // Shared by both branches: the success branch advances it once per entry, and the fallback
        // loop starts from 0. Example with 3 stops: if 5 entries arrive, entries 0 to 2 are used
        // and 3 and 4 are dropped. If 2 entries arrive, stop 2 keeps its old data and its child is
        // not updated.
        int i = 0;
        List<WeatherData> weatherData;
        if ((weatherData = event.getWeather()) != null && event.getWeather().size() > 0) {
            for (WeatherData weather : event.getWeather()) {
                if (i >= mStops.size()) {
                    break;
                }
                String key = String.valueOf(i);

                // Cache weather data
                mStops.get(i).setWeatherData(weather);

                this.updateWeather(key, weather);

                i++;
            }
        }
        else {
            Log.w(LOG_TAG, "No weather data received, show old data if not expired.");

            // With null or empty data, each stop falls back to its cached weather. Expired entries
            // are cleared first, so their child receives null.
            for (; i < mStops.size(); i++) {
                String key = String.valueOf(i);
                Stop stop = mStops.get(i);

                this.checkExpiry(stop);

                this.updateWeather(key, stop.getWeatherData());
            }
        }
    }

    /**
     * Leaves mStops unchanged when there is no load.
     */
    private void generateStopList() {
        // Generate the list of stops for this Load
        if (this.mLoad != null) {
            this.mStops = mLoad.getSortedStopList();
        }
    }

    /**
     * Data with no expiry time is never cleared here; only an expiry strictly before now clears
     * it.
     */
    private void checkExpiry(Stop stop) {
        WeatherData weather;
        long date = System.currentTimeMillis();
        if ((weather = stop.getWeatherData()) != null) {
            if (weather.expiresAt != null && weather.expiresAt.getTime() < date) {
                stop.setWeatherData(null);
            }
        }
    }

    /**
     * Hiding only switches each child off and posts one WeatherStateChangeEvent per stop. Showing
     * does the same and then either fetches new data or replays the cached data.
     */
    public void toggleWeather(boolean shown) {
        if (mStops == null) {
            return;
        }

        for (int i = 0; i < this.mStops.size(); i++) {
            String key = String.valueOf(i);
            Stop stop = this.mStops.get(i);

            this.toggleWeather(key, shown);
            // One event is posted per stop, carrying its stop number and the new shown state.
            mEventBus.post(new WeatherStateChangeEvent(stop.getStopNumber(), shown));
        }

        if (shown) {
            boolean shouldCacheWeather = false;

            // Fetch fresh weather if any stop has none or an expired one
            long now = System.currentTimeMillis();
            // A single stop with missing or expired data triggers a fetch for the whole list. For
            // example, with stops whose data is valid, expired and valid, the flag is set at the
            // second stop and the loop stops there.
            for (Stop stop : this.mStops) {
                if (stop.getWeatherData() == null
                    || (stop.getWeatherData().expiresAt != null && stop.getWeatherData().expiresAt
                    .getTime() < now)) {
                    shouldCacheWeather = true;
                    break;
                }
            }

            Analytics.logEvent(Analytics.LoadsEvent.STOP_WEATHER_ENABLED);

            if (shouldCacheWeather) {
                // The temperature unit comes from the default shared preferences and is "F" when
                // unset.
                String tempFormat = this.mPreferences
                    .getString(getString(R.string.pref_key_temp_unit), "F");

                // Results are not applied here; the WeatherDataReceivedEvent handler fills the
                // children by position when that event arrives.
                this.mWeatherManager.execute(this.mStops, tempFormat);

                // Each existing child is put into its loading state until the data arrives.
                for (int i = 0; i < this.mStops.size(); i++) {
                    String key = String.valueOf(i);
                    StopFragment fragment = (StopFragment) StopListFragment.this
                        .getChildFragmentManager().findFragmentByTag(
                            String.format(STOP_FRAGMENT_TAG, key));
                    if (fragment != null) {
                        fragment.loadingWeather();
                    }
                }
            }
            else {
                // Every stop has current data, so the cached values are pushed straight to the
                // children without a fetch.
                for (int i = 0; i < this.mStops.size(); i++) {
                    String key = String.valueOf(i);
                    WeatherData weatherData = this.mStops.get(i).getWeatherData();

                    this.updateWeather(key, weatherData);
                }
            }
        }
    }

    /**
     * The key is the position as a string; a position with no child is skipped silently.
     */
    private void updateWeather(String key, WeatherData weatherData) {
        Log.d(LOG_TAG, "updateWeather, key: " + key);

        StopFragment stopFragment = (StopFragment) this.getChildFragmentManager().findFragmentByTag(
            String.format(STOP_FRAGMENT_TAG, key));
        if (stopFragment != null) {
            stopFragment.updateWeather(weatherData);
        }
    }

    /**
     * Uses the same tag lookup as updateWeather and skips a position that has no child.
     */
    private void toggleWeather(String key, boolean shown) {
        Log.d(LOG_TAG, "showWeather: " + shown + ", key: " + key);

        StopFragment stopFragment = (StopFragment) this.getChildFragmentManager().findFragmentByTag(
            String.format(STOP_FRAGMENT_TAG, key));
        if (stopFragment != null) {
            stopFragment.toggleWeather(shown);
        }
    }

    // Refreshes all stops so they bind to the latest state of the given Load
    public void updateStops(Load load) {
        Log.d(LOG_TAG, "updateStops()");

        // Check how many stops we currently have
        int previousStopCount = mStops == null ? 0 : mStops.size();

        // Update the current Load in StopListFragment
        this.mLoad = load;

        // Generate the list of stops for the current Load
        this.generateStopList();

        Log.d(LOG_TAG, "Previous stop count: " + previousStopCount + ", current stop count: " +
                       this.mStops.size());

        // Existing children are updated in place with the new load and their stop. A position with
        // no child gets a new one added to this fragment's view.
        for (int i = 0; i < this.mStops.size(); i++) {
            String key = String.valueOf(i);
            Stop stop = this.mStops.get(i);

            StopFragment stopFragment = (StopFragment) StopListFragment.this
                .getChildFragmentManager().findFragmentByTag(
                    String.format(STOP_FRAGMENT_TAG, key));

            if (stopFragment != null) {
                Log.d(LOG_TAG, "Updating stop fragment for: " + key);
                stopFragment.updateActions(load, stop);
                stopFragment.handleActionButtons();
            }
            else {
                Log.d(LOG_TAG, "Could not find stop fragment for: " + key);
                this.addStop(getView().getId(), this.mStops.get(i), null, i);
            }
        }

        // Remove stops that are outside of our number range
        if (previousStopCount > mStops.size()) {
            // Example: going from 5 stops to 3 removes the children at indexes 3 and 4.
            for (int i = mStops.size(); i < previousStopCount; i++) {
                this.removeStop(i);
            }
        }
    }

    /**
     * Maneuvers are split by leg number, and leg i goes to the child at index i. With 3 stops only
     * legs 0 and 1 are dispatched, so a maneuver on leg 2 or higher reaches no child. A null list
     * is passed on as an empty list.
     */
    public void handleManeuvers(List<DifficultManeuver> viewed,
        List<DifficultManeuver> avoided, List<DifficultManeuver> ignored) {
        Log.d(LOG_TAG, "handleManeuvers()");
        if (mStops == null) {
            return;
        }

        // 1 less than mStops because no leg from last stop
        for (int i = 0; i < mStops.size() - 1; i++) {

            List<DifficultManeuver> legViewed = new ArrayList<>();
            if (viewed != null) {
                for (DifficultManeuver dm : viewed) {
                    if (dm.getLeg() == i) {
                        legViewed.add(dm);
                    }
                }
            }

            List<DifficultManeuver> legAvoided = new ArrayList<>();
            if (avoided != null) {
                for (DifficultManeuver dm : avoided) {
                    if (dm.getLeg() == i) {
                        legAvoided.add(dm);
                    }
                }
            }

            List<DifficultManeuver> legIgnored = new ArrayList<>();
            if (ignored != null) {
                for (DifficultManeuver dm : ignored) {
                    if (dm.getLeg() == i) {
                        legIgnored.add(dm);
                    }
                }
            }

            Log.d(LOG_TAG, "Maneuvers found: " + legViewed.size() + ", " + legAvoided.size() +
                           ", " + legIgnored.size());

            String key = String.valueOf(i);
            StopFragment stopFragment = (StopFragment) StopListFragment.this
                .getChildFragmentManager().findFragmentByTag(
                    String.format(STOP_FRAGMENT_TAG, key));
            // A leg index without a child is skipped.
            if (stopFragment != null) {
                stopFragment.handleManeuvers(legViewed, legAvoided, legIgnored);
            }
        }
    }
}
