/*
 * Sends named usage events to Firebase Analytics and forwards caught exceptions to Crashlytics,
 * all through static methods. Each event is an enum constant implementing Event, and the
 * constant's own identifier becomes the Firebase event name, with any string parameters copied
 * into a Bundle. The static FirebaseAnalytics reference is set only by init, so init must run with
 * a Context before logEvent or logMenuAction is called. logMenuAction turns an Action's type into
 * a MenuEvent, attaching the action's label as a parameter for the transaction editor, browser,
 * scan flow and screen cases.
 */
package com.tordevio.app.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.tordevio.sdk.util.Action;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class Analytics {

    /**
     * Class.getName() yields the fully qualified name, so log lines are tagged
     * "com.tordevio.app.analytics.Analytics".
     */
    private static final String LOG_TAG = Analytics.class.getName();

    public static final String SCREEN_ACTION_TYPE = "SCREEN_ACTION_TYPE";
    public static final String TODO_ACTION_TYPE = "TODO_ACTION_TYPE";
    public static final String DASHBOARD_INFO_ACTION_TYPE = "DASHBOARD_INFO_ACTION_TYPE";
    public static final String INFO_CARD_ACTION_TYPE = "INFO_CARD_ACTION_TYPE";
    public static final String LOAD_ACTION_TYPE = "LOAD_ACTION_TYPE";
    public static final String STOP_ACTION_TYPE = "STOP_ACTION_TYPE";
    public static final String INMOTION_LOCK_TYPE = "INMOTION_LOCK_TYPE";
    public static final String ROUTE_ERROR_TYPE = "ROUTE_ERROR_TYPE";

    /**
     * Parameter keys that logMenuAction puts into the event Bundle; each one carries the Action's
     * label, and MENU_BROWSER_LABEL serves both browser action types.
     */
    public static final String MENU_BROWSER_LABEL = "MENU_BROWSER_LABEL";
    public static final String MENU_TRANSACTION_EDITOR_LABEL = "MENU_TRANSACTION_EDITOR_LABEL";
    public static final String MENU_SCAN_FLOW_LABEL = "MENU_SCAN_FLOW_LABEL";
    public static final String MENU_SCREEN_LABEL = "MENU_SCREEN_LABEL";

    public static final String NAV_EVENT_TRIP_PLANNER = "trip_planner";
    public static final String NAV_EVENT_START = "start_navigation";
    public static final String NAV_EVENT_OVERVIEW = "route_overview";
    public static final String NAV_EVENT_ARRIVAL = "arrive_destination";

    /**
     * Static and shared by every caller; it stays null until init assigns it.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    private Context mContext;

    /**
     * Every enum below satisfies name() through Enum.name(), so the constant's identifier, for
     * example "MENU_HOME", is sent verbatim as the event name and renaming a constant changes what
     * is reported.
     */
    public interface Event {
        String name();
    }

    /**
     * Constants produced by logMenuAction, one per handled Action type; the browser and embedded
     * browser types share MENU_BROWSER.
     */
    public enum MenuEvent implements Event {
        MENU_HOME,
        MENU_LOADS,
        MENU_MESSAGES,
        MENU_PAYROLL,
        MENU_TODO,
        MENU_DOCUMENTS,
        MENU_TRANSACTION_EDITOR,
        MENU_SEND_TRANSACTION,
        MENU_NEWS,
        MENU_VIDEO_LIBRARY,
        MENU_BROWSER,
        MENU_TELEPHONE,
        MENU_SCAN_FLOW,
        MENU_SCREEN,
        MENU_NAVIGATION,
        MENU_SETTINGS,
        MENU_MEDIA_LIBRARY,
        MENU_HOS,
        MENU_LAUNCH_URL,
        MENU_LOGOUT
    }

    public enum DashboardEvent implements Event {
        DASHBOARD_LOAD_LIST,
        DASHBOARD_LOAD_DETAILS,
        DASHBOARD_MESSAGE_LIST,
        DASHBOARD_MESSAGE_DETAILS,
        DASHBOARD_MESSAGE_NEW,
        DASHBOARD_NEWS_LIST,
        DASHBOARD_NEWS_DETAILS,
        DASHBOARD_NEWS_VIDEO,
        DASHBOARD_TRUCK_MAP,
        DASHBOARD_PAYROLL_LIST,
        DASHBOARD_TODO_LIST,
        DASHBOARD_TODO_ACTION,
        DASHBOARD_HOS_DETAILS,
        DASHBOARD_HOS_CLOCK_SHOW,
        DASHBOARD_HOS_CLOCK_HIDE,
        DASHBOARD_INFO_ACTION,
        DASHBOARD_TEAM_LOGIN
    }

    public enum InMotionEvent implements Event {
        APP_LOCKED,
        INMOTION_PLAY_MESSAGES
    }

    public enum LoadsEvent implements Event {
        LOAD_LIST_DETAIL,
        LOAD_LIST_WORK,
        LOAD_LIST_HISTORY,
        LOAD_LIST_RESCAN,
        LOAD_DETAIL_NOT_FOUND,
        LOAD_DETAIL_DOCUMENT_LIST,
        LOAD_DETAIL_RESCAN,
        LOAD_DETAIL_ACTION,
        LOAD_DETAIL_ATTACHMENT_PLAY_VIDEO,
        LOAD_DETAIL_ATTACHMENT_VIEW_PDF,
        LOAD_DETAIL_ATTACHMENT_VIEW_IMAGE,
        ATTACHMENT_LIST,
        ATTACHMENT_LIST_PLAY_VIDEO,
        ATTACHMENT_LIST_VIEW_PDF,
        ATTACHMENT_LIST_VIEW_IMAGE,
        STOP_ACTION,
        STOP_WEATHER_ENABLED,
        STOP_LAUNCH_NAVIGATION,
        STOP_LAUNCH_MAP,
        WORKFLOW_ACTION_RETRY,
        WORKFLOW_ACTION_ONLINE,
        WORKFLOW_ACTION_OFFLINE,
        WORKFLOW_ACTION_ERROR,
        UPDATE_LOADS_RECEIVED
    }

    public enum MessageEvent implements Event {
        MESSAGE_LIST_DETAIL,
        MESSAGE_LIST_NEW,
        MESSAGE_LIST_DELETE,
        MESSAGE_LIST_MARK_READ,
        MESSAGE_DETAIL_DELETE,
        MESSAGE_DETAIL_REPLY,
        MESSAGE_NEW_CHAT,
        MESSAGE_NEW_FORM
    }

    public enum ScanFlowEvent implements Event {
        SCAN_FLOW_IMPORT,
        SCAN_FLOW_PREVIEW_ROTATE,
        SCAN_FLOW_PAGE_PREVIEW_RESCAN,
        SCAN_FLOW_PAGE_PREVIEW_DELETE,
        SCAN_FLOW_PAGE_LIST_ADD,
        CAPTURE_FLASH_ON,
        CAPTURE_FLASH_OFF,
        CAPTURE_NO_FLASH
    }

    public enum DocumentEvent implements Event {
        DOCUMENT_LIST_DETAIL,
        DOCUMENT_LIST_RESCAN,
        DOCUMENT_DETAIL_PAGE,
        DOCUMENT_DETAIL_COPY_CONFIRMATION,
        DOCUMENT_DETAIL_RESEND
    }

    public enum RescanEvent implements Event {
        RESCAN_LIST_DETAIL,
        RESCAN_DETAIL_RESCAN,
        RESCAN_DETAIL_DECLINE
    }

    public enum NewsEvent implements Event {
        NEWS_LIST_DETAIL,
        NEWS_LIST_VIDEO,
        NEWS_LIST_IMAGE,
        NEWS_DETAIL_VIDEO,
        NEWS_DETAIL_IMAGE
    }

    public enum TodoEvent implements Event {
        TODO_LIST_ACTION,
        TODO_COMPLETED
    }

    public enum ScreenEvent implements Event {
        SCREEN_ACTION
    }

    public enum PayrollEvent implements Event {
        PAYROLL_LIST_DETAIL,
        PAYROLL_DETAIL_DETAIL
    }

    public enum NavigationEvent implements Event {
        START_NAVIGATION,
        OPEN_ROUTE_OPTIONS,
        NAVIGATION_MUTE,
        NAVIGATION_UNMUTE,
        COMPASS_CENTER,
        ROUTE_CLEARED,
        REROUTE_SUCCESS,
        REROUTE_FAILED,
        REROUTE_OPTIONS_VIOLATED,
        REROUTE_FAILED_RESTRICTIONS,
        ROUTE_ERROR,
        WEIGH_STATION_ALERT,
        NAVIGATION_RETURN_TO_APP,
        DESTINATION_ARRIVED,
        TRAFFIC_REROUTE,
        NAVIGATION_PLAY_MESSAGES
    }

    public enum TripPlannerEvent implements Event {
        TP_ROUTE_ERROR,
        TP_SHOW_HOS_OPTIONS,
        INFO_WINDOW_AVOID_MANEUVER,
        INFO_WINDOW_IGNORE_MANEUVER,
        INFO_WINDOW_STREET_VIEW,
        TP_SHOW_SEARCH_OPTIONS,
        TP_STATE_TOGGLE_CLICKED,
        TP_DETAILS_SPACER_CLICKED,
        TP_MAP_SPACER_CLICKED,
        TP_OVERVIEW_BAR_CLICKED,
        MOVE_PIN,
        SAVE_PIN,
        CANCEL_MOVE_PIN
    }

    public enum VideoLibraryEvent implements Event {
        PLAY_VIDEO,
        VIEW_PDF
    }

    public enum SettingsEvent implements Event {
        SETTINGS_NOTICES,
        SETTINGS_PRIVACY_POLICY,
        SETTINGS_LOGOUT
    }

    public enum WebEvent implements Event {
        WEB_PRINT
    }

    /**
     * getInstance returns the Firebase Analytics object for this app; calling init again only
     * replaces the stored reference.
     */
    public static void init(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

    }

    /**
     * Picks a MenuEvent from the action type and logs it, with a label parameter for four cases;
     * for example a BROWSER action labelled "Portal" becomes event MENU_BROWSER with the Bundle
     * entry MENU_BROWSER_LABEL = "Portal".
     */
    public static void logMenuAction(Action action) {
        // getType() must not return null, because a switch on a null enum reference throws
        // NullPointerException before any case is tried.
        switch (action.getType()) {
            case HOME:
                logEvent(MenuEvent.MENU_HOME);
                break;
            case LOAD_LIST:
                logEvent(MenuEvent.MENU_LOADS);
                break;
            case HOS:
                logEvent(MenuEvent.MENU_HOS);
                break;
            case MESSAGES:
                logEvent(MenuEvent.MENU_MESSAGES);
                break;
            case PAYROLL:
                logEvent(MenuEvent.MENU_PAYROLL);
                break;
            case TODO:
                logEvent(MenuEvent.MENU_TODO);
                break;
            case DOCUMENTS_LIST:
                logEvent(MenuEvent.MENU_DOCUMENTS);
                break;
            // The braces give each labelled case its own scope, so every case can declare a local
            // named params without clashing.
            case TRANSACTION_EDITOR: {
                Map<String, String> params = new HashMap<>();
                // The label is stored as given; Bundle.putString accepts a null value, so an
                // unlabelled action still logs the event.
                params.put(MENU_TRANSACTION_EDITOR_LABEL, action.getLabel());
                logEvent(MenuEvent.MENU_TRANSACTION_EDITOR, params);
                break;
            }
            case SEND_TRANSACTION:
                logEvent(MenuEvent.MENU_SEND_TRANSACTION);
                break;
            case NEWS:
                logEvent(MenuEvent.MENU_NEWS);
                break;
            case VIDEO_LIBRARY:
                logEvent(MenuEvent.MENU_VIDEO_LIBRARY);
                break;
            // EMBEDDED_BROWSER falls through to BROWSER, so both are reported as the same event
            // and can only be told apart by nothing in the payload.
            case EMBEDDED_BROWSER:
            case BROWSER: {
                Map<String, String> params = new HashMap<>();
                params.put(MENU_BROWSER_LABEL, action.getLabel());
                logEvent(MenuEvent.MENU_BROWSER, params);
                break;
            }
            case TELEPHONE:
                logEvent(MenuEvent.MENU_TELEPHONE);
                break;
            case SCAN_FLOW: {
                Map<String, String> params = new HashMap<>();
                params.put(MENU_SCAN_FLOW_LABEL, action.getLabel());
                logEvent(MenuEvent.MENU_SCAN_FLOW, params);
                break;
            }
            case SCREEN: {
                Map<String, String> params = new HashMap<>();
                params.put(MENU_SCREEN_LABEL, action.getLabel());
                logEvent(MenuEvent.MENU_SCREEN, params);
                break;
            }
            case MEDIA_LIBRARY:
                logEvent(MenuEvent.MENU_MEDIA_LIBRARY);
                break;
            case SETTINGS:
                logEvent(MenuEvent.MENU_SETTINGS);
                break;
            case LOGOUT:
                logEvent(MenuEvent.MENU_LOGOUT);
                break;
            case NAVIGATION:
                logEvent(MenuEvent.MENU_NAVIGATION);
                break;
            case LAUNCH_URL:
                logEvent(MenuEvent.MENU_LAUNCH_URL);
                break;

            // Action types with no case here are not sent to analytics at all; only a warning
            // naming the type reaches the log.
            default:
                Log.w(LOG_TAG, "Unknown Action type: " + action.getType());
        }
    }

    /**
     * Passes an empty map so the event is still sent with an empty Bundle rather than no
     * parameters object.
     */
    public static void logEvent(Event event) {
        logEvent(event, new HashMap<String, String>());
    }

    /**
     * Builds a fresh Bundle per call, so parameters never leak between events; a null map is
     * treated the same as an empty one.
     */
    public static void logEvent(Event event, Map<String, String> params) {
        // Debug trace of every event name, written before the Bundle is built and before the
        // Firebase call.
        Log.d(LOG_TAG, "ANALYTICS - " + event.name());
        Bundle bundle = new Bundle();
        if (params != null) {
            // Each entry becomes a string extra under the same key; HashMap iteration order does
            // not matter because the Bundle is keyed, and a Map cannot hold duplicate keys.
            for (String key : params.keySet()) {
                bundle.putString(key, params.get(key));
            }
        }
        // Throws NullPointerException if init has not been called yet, since the static reference
        // is still null.
        mFirebaseAnalytics.logEvent(event.name(), bundle);
    }

    /**
     * Records the exception with Crashlytics as a non-fatal report; the caller keeps running and
     * should already have handled the exception.
     */
    public static void logException(Exception exception) {
        Crashlytics.logException(exception);
    }
}
