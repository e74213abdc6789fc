package com.tordevio.app.loads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tordevio.app.Application;
import com.tordevio.app.R;
import com.tordevio.app.action.ActionUtil;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.navigation.NavigationActivity;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.util.res.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StopViewHelper {
	private final static String LOG_TAG = StopViewHelper.class.getCanonicalName();

	/**
	 * Fills one stop row from the given Stop; every view id looked up below must exist in
	 * rootView, since each result is used without a null check.
	 */
	public static void displayStop(final Activity activity, final ResourceManager resourceManager, final Load load, final Stop stop, final View rootView) {
		boolean isDashboard = activity instanceof DashboardActivity;

		boolean isTablet = rootView.getResources().getBoolean(R.bool.is_tablet);
		View expandDetailsIcon = rootView.findViewById(R.id.icon_expand_details);
		View stopMarkerIndicator = rootView.findViewById(R.id.stop_current_indicator);
		if (isDashboard) {
			//- Hide the icon since there are no details in expand details
			expandDetailsIcon.setVisibility(View.GONE);
		} else {
			expandDetailsIcon.setVisibility(View.VISIBLE);
		}

		// A blank or whitespace-only stop type label falls back to the raw stop type.
		String stopTypeLabel = (stop.getStopTypeLabel() != null && stop.getStopTypeLabel().trim().length() > 0) ? stop.getStopTypeLabel() : stop.getStopType();
		TextView labelStop = (TextView) rootView.findViewById(R.id.label_stop);
		labelStop.setText(stopTypeLabel);

		// getCurrent() returns a Boolean that may be null, which counts as not current.
		if (stop.getCurrent() != null && stop.getCurrent()) {
			stopMarkerIndicator.setBackgroundColor(labelStop.getResources().getColor(R.color.current_dispatch));
		} else {
			stopMarkerIndicator.setBackgroundColor(labelStop.getResources().getColor(android.R.color.transparent));
		}

		TextView stopName = (TextView) rootView.findViewById(R.id.stop_name);
		stopName.setText(stop.getName());

		TextView stopAddress = (TextView) rootView.findViewById(R.id.stop_address);
		stopAddress.setText(formatAddress(stop));

		ImageButton mapButton = (ImageButton) rootView.findViewById(R.id.button_stop_map);
		ImageButton navButton = (ImageButton) rootView.findViewById(R.id.button_navigation);
		ImageView stopType = (ImageView) rootView.findViewById(R.id.stop_icon);

		//- Begin setting StopType
		if (load.isFirstStop(stop)) {
			//- If it's the first stop
			if (isDashboard) {
				stopType.setImageDrawable(stopType.getResources().getDrawable(R.drawable.poi_marker_start));
			} else {
				stopType.setImageDrawable(stopType.getResources().getDrawable(R.drawable.poi_marker_start_unselected));
			}
		} else if (load.isLastStop(stop)) {
			//- If it's the last stop
			if (isDashboard) {
				stopType.setImageDrawable(stopType.getResources().getDrawable(R.drawable.poi_marker_end));
			} else {
				stopType.setImageDrawable(stopType.getResources().getDrawable(R.drawable.poi_marker_end_unselected));
			}
		} else {
			//- If it's any other type of stop
			if (isDashboard) {
				stopType.setImageDrawable(stopType.getResources().getDrawable(R.drawable.poi_marker));
			} else {
				stopType.setImageDrawable(stopType.getResources().getDrawable(R.drawable.poi_marker_unselected));
			}
		}

		//- Note:	We use two booleans to make the processing for determining what to do with the map button
		//			visible a little more readable
		boolean stopHasLatLng = stop.hasLatLng();
		// The trip planner only counts as enabled when both the app has HERE credentials and the
		// load enables it; either one alone hides it.
		boolean isTripPlannerEnabled = ((Application) activity.getApplication()).hasHereCredentials() && load.isTripPlannerEnabled();
		// With coordinates the row shows either the map button or the stop icon, never both;
		// without coordinates it shows neither.
		if (stopHasLatLng && !isTripPlannerEnabled) {
			mapButton.setVisibility(View.VISIBLE);
			stopType.setVisibility(View.GONE);

			mapButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Launch map view for this Stop
					Intent mapIntent = new Intent(activity, StopMapActivity.class);
					mapIntent.putExtra("LABEL", stop.getName());
					// stopTypeLabel is assigned once, so the listener can capture it.
					mapIntent.putExtra("STOP_TYPE_LABEL", stopTypeLabel);
					// stop.getLocation() is dereferenced here without a null check, so this relies
					// on hasLatLng() having been true when the button was shown.
					mapIntent.putExtra("LATITUDE", stop.getLocation().getLatitude());
					mapIntent.putExtra("LONGITUDE", stop.getLocation().getLongitude());
					mapIntent.putExtra("SHOW_CURRENT_LOCATION", stop.getShowCurrentLocation());

					Analytics.logEvent(Analytics.LoadsEvent.STOP_LAUNCH_MAP);

					activity.startActivity(mapIntent);
				}
			});
		} else if (stopHasLatLng && isTripPlannerEnabled) {
			//- Stop icon shows
			stopType.setVisibility(View.VISIBLE);
			mapButton.setVisibility(View.GONE);
		} else {
			stopType.setVisibility(View.GONE);
			mapButton.setVisibility(View.GONE);
		}

		// Navigation needs coordinates, HERE credentials and a stop that allows it; off the
		// dashboard it also stays hidden while the trip planner is enabled.
		if (stopHasLatLng
				&& ((Application) activity.getApplication()).hasHereCredentials()
				&& !stop.getPreventNavigation()
				&& (isDashboard || !isTripPlannerEnabled)) {
			navButton.setVisibility(View.VISIBLE);
			navButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Launch navigation view for this Stop
					Intent navIntent = new Intent(activity, NavigationActivity.class);
					Bundle naviArgs = new Bundle();
					naviArgs.putParcelable("ARG_DESTINATION", stop);
					naviArgs.putString("ARG_LOAD_ID", load.getId());
					navIntent.putExtra("ARG_BUNDLE", naviArgs);

					Analytics.logEvent(Analytics.LoadsEvent.STOP_LAUNCH_NAVIGATION);

					// The request code must match whatever onActivityResult in the host
					// activity checks for.
					activity.startActivityForResult(navIntent, LoadDetailActivity.NAVIGATION_RESULT_ID);
					activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
			});
		} else {
			navButton.setVisibility(View.GONE);
		}

		//- Hide the feedback indicator
		LinearLayout feedbackContainer = (LinearLayout) rootView.findViewById(R.id.feedback_container);
		View feedbackDivider = rootView.findViewById(R.id.feedback_divider);
		// The feedback container and its divider are always hidden in this row.
		feedbackContainer.setVisibility(View.GONE);
		feedbackDivider.setVisibility(View.GONE);

		View stopActionLayout = rootView.findViewById(R.id.stop_action_layout);
		if (stop.getActions() != null && stop.getActions().length > 0) {
			Log.d(LOG_TAG, "Updating stop actions: " + stop.getActions().length);
			TableLayout layout = (TableLayout) stopActionLayout.findViewById(R.id.action_layout);
			// Rows can be shown again with new data, so old buttons are removed before new ones
			// are added; otherwise they would pile up.
			layout.removeAllViews();

			ActionUtil.addActionButtons(activity, stopActionLayout, Arrays.asList(stop.getActions()), resourceManager, load, stop, 2);
			stopActionLayout.setVisibility(View.VISIBLE);
		} else {
			stopActionLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Each part is added only when it is non-null, with its separator after it, so a missing
	 * postal code leaves a trailing ", " or " ". For example "1 Main St", "Springfield", "IL",
	 * "62701" gives "1 Main St\nSpringfield, IL 62701".
	 */
	private static String formatAddress(Stop stop) {
		StringBuilder sb = new StringBuilder();
		if (stop.getAddress() != null) {
			sb.append(stop.getAddress());
			sb.append("\n");
		}

		if (stop.getCity() != null) {
			sb.append(stop.getCity());
			sb.append(", ");
		}

		if (stop.getState() != null) {
			sb.append(stop.getState());
			sb.append(" ");
		}

		if (stop.getPostalCode() != null) {
			sb.append(stop.getPostalCode());
		}

		return sb.toString();
	}

	/**
	 * Throws on an empty stop list, because size()-1 is -1.
	 */
	public static Stop findDestination(Load load) {
		List<Stop> stops = load.getSortedStopList();
		return stops.get(stops.size()-1);
	}

	/**
	 * Returns the stop just before the matching destination, matched by stop number, and only if
	 * that match has coordinates. Returns null when there is no match, when the match is the first
	 * stop, or when the list or destination is null.
	 */
	public static Stop findOrigin(Load load, Stop destination) {
		List<Stop> stops = load.getSortedStopList();

		int originStopNumber = 0;

		if (stops != null && destination != null) {
			//- Find the Stop that the user selected in the list of Stops for the current Load
			for(int x = 0; x < stops.size(); x++) {
				Stop stop = stops.get(x);
				if(stop.getStopNumber().equals(destination.getStopNumber())) {
					//- Only accept the matching Stop if it has a LatLng set
					if (stop.hasLatLng()) {
						originStopNumber = x;
						break;
					}
				}
			}
		}

		// Index 0 means both "not found" and "first stop"; either way there is no earlier stop to
		// use as an origin.
		if (originStopNumber > 0) {
			originStopNumber = originStopNumber - 1;
			return stops.get(originStopNumber);
		} else {
			return null;
		}
	}

	/**
	 * @param load the current load
	 * @param destinationStop the Stop that was selected
	 * @return the stops from the destinationStop up to, but not including, the last stop;
	 *         null if the load has two or fewer stops
	 */
	private static ArrayList<Stop> findStopList(Load load, Stop destinationStop) {
		// The cast requires getSortedStopList() to return an ArrayList; any other List type throws
		// ClassCastException.
		final ArrayList<Stop> stopList = (ArrayList<Stop>) load.getSortedStopList();

		//- There is no list to build if there aren't more than 2 stops on a load
		if (stopList.size() <= 2) {
			return null;
		}

		// If no stop with coordinates matches, the clip starts at index 0 and keeps every stop
		// except the last.
		int originIndex = 0;

		// stopList was already dereferenced above, so this null check cannot guard the size()
		// call.
		if (stopList != null && destinationStop != null) {
			//- Find the Stop that the user selected in the list of Stops for the current Load
			for(int x = 0; x < stopList.size(); x++) {
				Stop stop = stopList.get(x);
				if(stop.getStopNumber().equals(destinationStop.getStopNumber())) {
					//- Only accept the matching Stop if it has a LatLng set
					if (stop.hasLatLng()) {
						originIndex = x;
						break;
					}
				}
			}
		}

		//- This should clip all the stops to the relevant ones
		//  i.e. if the stops are A,B,C,D,E and User selects C, this will be C,D
		ArrayList<Stop> newStopList = new ArrayList<Stop>();
		// The last stop is always left out. With 5 stops and the selected stop at index 2, this
		// keeps indexes 2 and 3.
		for (int x = originIndex; x < stopList.size() - 1; x++) {
			newStopList.add(stopList.get(x));
		}

		return newStopList;
	}
}
