/*
 * Turns server-defined menu actions into Android intents and preloads their icons. loadResources
 * walks the flattened menu and the dashboard items of an Authentication, picks one icon URL per
 * item for the screen density, and hands the collected list to the ResourceManager in a single
 * call. buildIntentForAction switches on the action type and returns an Intent for the caller to
 * start, or null when nothing should be launched. A few types act directly instead: TELEPHONE may
 * show a toast, LAUNCH_URL may show an alert, and LOGOUT may post a LogoutEvent. Per-type options
 * are read from the action's JSON properties and passed on as intent extras.
 */
package com.tordevio.app.action;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.documents.DocumentListActivity;
import com.tordevio.app.geotab.HOSActivity;
import com.tordevio.app.loads.LoadListActivity;
import com.tordevio.app.messaging.ConversationListActivity;
import com.tordevio.app.messaging.NewConversationActivity;
import com.tordevio.app.messaging.NewConversationFormActivity;
import com.tordevio.app.navigation.NavigationActivity;
import com.tordevio.app.news.NewsListActivity;
import com.tordevio.app.payroll.PaycheckListActivity;
import com.tordevio.app.scanning.DocumentPropertiesActivity;
import com.tordevio.app.scanning.PageListActivity;
import com.tordevio.app.scanning.ScanFlowHelper;
import com.tordevio.app.screens.ScreenActivity;
import com.tordevio.app.settings.SettingsActivity;
import com.tordevio.app.todo.TodoListActivity;
import com.tordevio.app.videos.VideoLibraryActivity;
import com.tordevio.app.web.WebActivity;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.event.LogoutEvent;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.scanning.BatchScanControl;
import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.DashboardItem;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.res.ResourceManager;
import com.google.common.collect.FluentIterable;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stateless holder of static helpers; callers use it without creating an instance.
 */
public class ActionHelper {
    private static final String LOG_TAG = ActionHelper.class.getName();

    /**
     * This function loads all resources for the given action list
     *
     * @param context
     * @param resourceManager
     */
    public static void loadResources(
            final Activity context,
            final ResourceManager resourceManager,
            final Authentication authentication) {
        // densityDpi is a dots-per-inch bucket such as 320 or 480. It is passed to forDensity so
        // that each icon resolves to one URL for this screen.
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;

        // Only the menu's iterable is used here and it is not null-checked, unlike the dashboard
        // below.
        FluentIterable<Action> flatActions = authentication.getFlattenedMenu();

        List<String> bitmaps = new ArrayList<>();

        // An action with no icon, or whose icon has no variant for this density, is skipped, so
        // the list never holds null entries.
        for (Action action : flatActions) {
            if (action.getIcon() != null) {
                String icon = action.getIcon().forDensity(density);

                if (icon != null) {
                    bitmaps.add(icon);
                }
            }
        }

        // A missing dashboard is treated as empty, so only menu icons are loaded.
        if (authentication.getDashboard() != null) {
            for (DashboardItem item : authentication.getDashboard()) {
                if (item.getIcon() != null) {
                    String iconUrl = item.getIcon().forDensity(density);

                    if (iconUrl != null) {
                        bitmaps.add(iconUrl);
                    }
                }
            }
        }

        // All URLs go to the manager together. An icon used by several items is listed once per
        // use, because nothing removes duplicates.
        resourceManager.load(bitmaps);
    }

    /**
     * Returns the intent for the action, or null. When the load is non-null, it supplies the order
     * number and display id to form and scan intents and the load id to the logout intent. Types
     * that do not use the load accept null.
     */
    public static Intent buildIntentForAction(
            final Activity activity,
            final Action action,
            final Load load) {
        Intent intent = null;

        Action.Type type = action.getType();

        // Any type without a case here leaves intent null, so the caller launches nothing.
        switch (type) {
            case HOME:
                intent = new Intent(activity, DashboardActivity.class);
                break;
            case BROWSER: // fall-through
            case EMBEDDED_BROWSER: {
                // Defaults: open in the in-app WebActivity, with no URL until the properties
                // provide one.
                boolean external = false;
                String url = null;

                if (action.getProperties() != null) {
                    JsonElement externalJSON = action.getProperties().get("external-browser");
                    // An explicit JSON null is treated the same as a missing key, so the default
                    // stays.
                    if (externalJSON != null && !externalJSON.isJsonNull()) {
                        external = externalJSON.getAsBoolean();
                    }

                    JsonElement urlJSON = action.getProperties().get("url");
                    if (urlJSON != null && !urlJSON.isJsonNull()) {
                        url = urlJSON.getAsString();
                    }
                }

                // If "url" was missing, url is null here and no external intent is built.
                if (external) {
                    // Breaking here leaves intent null. An external-browser action with no URL
                    // therefore launches nothing.
                    if (url == null) {
                        break;
                    }
                    // ACTION_VIEW on the URL lets the system choose which app shows it.
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                } else {
                    intent = new Intent(activity, WebActivity.class);
                    // In the in-app path the URL is passed as read, including null when "url" was
                    // absent.
                    intent.putExtra(WebActivity.URL_EXTRA, url);
                    if (action.getProperties() != null) {
                        JsonElement authenticateJSON = action.getProperties().get("authenticate");
                        // Authentication is requested only when the property is present and true.
                        // The case is lowered first, so a URL starting with "HTTPS:" qualifies and
                        // one starting with "http:" does not.
                        if (authenticateJSON != null && !authenticateJSON.isJsonNull() && authenticateJSON.getAsBoolean()) {
                            // only use authentication over HTTPS
                            if (url != null && url.toLowerCase().startsWith("https")) {
                                intent.putExtra(WebActivity.AUTHENTICATE_EXTRA, true);
                            }
                        }
                    }
                    // Every in-app browser intent asks WebActivity to take its title from the page
                    // and to use a GET request.
                    intent.putExtra(WebActivity.LOAD_TITLE_EXTRA, true);
                    intent.putExtra(WebActivity.METHOD_EXTRA, WebActivity.METHOD_GET);
                }

                break;
            }
            case DOCUMENTS_LIST:
                intent = new Intent(activity, DocumentListActivity.class);
                break;
            case LOAD_LIST:
                intent = new Intent(activity, LoadListActivity.class);
                break;
            case MESSAGES:
                intent = new Intent(activity, ConversationListActivity.class);
                break;
            case SETTINGS:
                intent = new Intent(activity, SettingsActivity.class);
                break;
            case SEND_TRANSACTION: {
                // Without a form code no intent is built. The null check at the end of the case
                // then adds nothing, and the method returns null.
                if (action.getFormCode() != null) {
                    intent =
                        new Intent(activity, NewConversationFormActivity.class);
                    intent.putExtra(
                        "ARG_FORM_CODE",
                        action.getFormCode());
                    // The action's data is serialised with Gson into a JSON string, which carries
                    // prefilled field values as a plain string extra.
                    if (action.getData() != null) {
                        intent.putExtra(
                            "ARG_FIELD_JSON",
                            new Gson().toJson(action.getData()));
                    }
                    if (load != null) {
                        intent.putExtra(
                            "ARG_LOAD_ORDER_NUMBER",
                            load.getOrderNumber());
                        intent.putExtra(
                            "ARG_LOAD_DISPLAY_ID",
                            load.getDisplayIdentifier());
                    }
                }
                // Only a built form intent is marked to submit automatically. This is the one
                // extra that separates this case from TRANSACTION_EDITOR.
                if (intent != null) {
                    intent.putExtra("ARG_AUTO_SUBMIT", true);
                }
                break;
            }
            case TRANSACTION_EDITOR: {
                // With a form code this opens the same form screen as SEND_TRANSACTION, without
                // auto-submit. Without one it opens NewConversationActivity, and all load-related
                // extras are added only when a load is given.
                if (action.getFormCode() != null) {
                    intent =
                        new Intent(activity, NewConversationFormActivity.class);
                    intent.putExtra(
                        "ARG_FORM_CODE",
                        action.getFormCode());
                    if (action.getData() != null) {
                        Gson gson = new Gson();
                        intent.putExtra(
                            "ARG_FIELD_JSON",
                            gson.toJson(action.getData()));
                    }
                    if (load != null) {
                        intent.putExtra(
                            "ARG_LOAD_ORDER_NUMBER",
                            load.getOrderNumber());
                        intent.putExtra(
                            "ARG_LOAD_DISPLAY_ID",
                            load.getDisplayIdentifier());
                    }
                    // The workflow flag is set only when there is also a load to attach the result
                    // to.
                    if (action.isWorkflowAction() && load != null) {
                        intent.putExtra("ARG_WORKFLOW_ACTION", true);
                    }
                } else {
                    intent = new Intent(activity, NewConversationActivity.class);
                    if (load != null) {
                        intent.putExtra(
                            "ARG_LOAD_ORDER_NUMBER",
                            load.getOrderNumber());
                        intent.putExtra(
                            "ARG_LOAD_DISPLAY_ID",
                            load.getDisplayIdentifier());
                        // In the no-form-code branch the action data is forwarded only together
                        // with a load.
                        if (action.getData() != null) {
                            Gson gson = new Gson();
                            intent.putExtra(
                                "ARG_FIELD_JSON",
                                gson.toJson(action.getData()));
                        }
                        // The load's form codes are forwarded only when the array is non-empty. A
                        // null or zero-length array adds no extra.
                        if (load.getFormCodes() != null && load.getFormCodes().length > 0) {
                            intent.putExtra("ARG_FORM_CODES", load.getFormCodes());
                        }
                    }
                    if (action.isWorkflowAction() && load != null) {
                        intent.putExtra("ARG_WORKFLOW_ACTION", true);
                    }
                }
                break;
            }
            case SCAN_FLOW:
                // A metadata form code selects the document-properties screen; otherwise the
                // page-list screen opens. Both start from an empty page map, so a new scan begins
                // with no pages.
                final boolean isDocWorkflow = action.getMetadataFormCode() != null;
                Map<Integer, Uri> pages = new HashMap<>();

                if (isDocWorkflow) {
                    intent = new Intent(activity, DocumentPropertiesActivity.class);
                    ScanFlowHelper.fillDocPropsIntent(
                        intent,
                        load,
                        pages,
                        action.getData(),
                        action.getScanType(),
                        action.getMetadataFormCode(),
                        BatchScanControl.fromActionProperties(action.getProperties()),
                        action.getAddPageUsesDocumentType());
                } else {
                    intent = new Intent(activity, PageListActivity.class);
                    ScanFlowHelper.fillPageListIntent(
                        intent,
                        load,
                        pages,
                        action.getData(),
                        action.getScanType(),
                        BatchScanControl.fromActionProperties(action.getProperties()),
                        action.getAddPageUsesDocumentType());
                    // Only the page-list path is marked pass-through.
                    intent.putExtra("ARG_PASSTHRU", true);
                }
                break;
            case NEWS:
                intent = new Intent(activity, NewsListActivity.class);
                intent.putExtra("ARG_NEWS_TITLE", action.getLabel());
                // The feed slug is optional, while the title is always set from the action label.
                if (action.getNewsFeed() != null) {
                    intent.putExtra("ARG_NEWS_FEED_SLUG", action.getNewsFeed());
                }
                break;
            case VIDEO_LIBRARY: // fall-through
            case MEDIA_LIBRARY:
                intent = new Intent(activity, VideoLibraryActivity.class);
                // Label and slug are added together, and only when a library slug exists. Without
                // one, VideoLibraryActivity opens with no library extras.
                if (action.getLibrary() != null) {
                    intent.putExtra("ARG_VIDEO_LIBRARY_LABEL", action.getLabel());
                    intent.putExtra("ARG_VIDEO_LIBRARY_SLUG", action.getLibrary());
                }
                break;
            case SCREEN: {
                intent = new Intent(activity, ScreenActivity.class);
                intent.putExtra("ARG_SCREEN_LABEL", action.getLabel());
                intent.putExtra("ARG_SCREEN_CODE", action.getScreenCode());
                // Screen data is forwarded as a JSON string, like form data, under its own key.
                if (action.getData() != null) {
                    Gson gson = new Gson();
                    intent.putExtra(
                        "ARG_SCREEN_JSON",
                        gson.toJson(action.getData()));
                }
                break;
            }
            case TELEPHONE:
                PackageManager pm = activity.getPackageManager();

                // On devices without telephony, a toast is shown and null is returned. With
                // telephony but no "telephone-number" property, null is returned silently.
                if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                    if (action.getProperties() != null) {
                        if (action.getProperties().get("telephone-number") != null) {
                            String number = action.getProperties().get("telephone-number").getAsString();
                            // The number is prefixed with "tel:", so 5551234 becomes tel:5551234.
                            // ACTION_DIAL opens the dialer with it filled in and does not place
                            // the call.
                            intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                        }
                    }
                } else {
                    Toast.makeText(
                        activity,
                        activity.getString(R.string.error_no_telephony),
                        Toast.LENGTH_LONG)
                        .show();
                }
                break;
            case TODO:
                intent = new Intent(activity, TodoListActivity.class);
                break;
            case PAYROLL:
                intent = new Intent(activity, PaycheckListActivity.class);
                intent.putExtra("ARG_PAYROLL_TITLE", action.getLabel());
                break;
            case NAVIGATION: {
                intent = new Intent(activity, NavigationActivity.class);
                break;
            }
            case HOS: {
                intent = new Intent(activity, HOSActivity.class);
                // Passes the launching activity's class name to the HOS screen. The LOGOUT case
                // below passes it in the same way.
                intent.putExtra(
                    "ARG_CALLING_ACTIVITY",
                    activity.getClass().getName());
                break;
            }
            case LAUNCH_URL: {
                // Expects "app-url" to be an object whose "android" member is the target string.
                // There are three target forms: an intent-scheme URI with a fragment, a bare
                // package name with no scheme, and any other URI.
                if (action.getProperties() != null && action.getProperties().get("app-url") != null) {
                    String url = action.getProperties().get("app-url")
                        .getAsJsonObject().get("android").getAsString();
                    boolean applicableIntentFound;
                    PackageManager packageManager = activity.getPackageManager();

                    Uri uri = Uri.parse(url);

                    if (uri != null) {
                        // Intent-scheme URIs are reduced to their package. For example, the
                        // fragment "Intent;scheme=x;package=a.b;end" splits into four pieces, and
                        // only "package=a.b" is used, for getLaunchIntentForPackage. If several
                        // package pieces appear, the last one decides. If none appears, intent
                        // stays null and the fallback runs. An intent URI with no fragment goes to
                        // the generic branch instead.
                        if ("intent".equals(uri.getScheme()) && uri.getFragment() != null) {
                            Log.d(LOG_TAG, "Fragment: " + uri.getFragment());
                            applicableIntentFound = false;
                            intent = null;
                            String[] pieces = uri.getFragment().split(";");
                            for (String s : pieces) {
                                Log.d(LOG_TAG, "Piece: " + s);
                                if (s.contains("=")) {
                                    String[] kv = s.split("=");
                                    if ("package".equals(kv[0])) {
                                        intent = packageManager.getLaunchIntentForPackage(kv[1]);
                                        applicableIntentFound = (intent != null);
                                    }
                                }
                            }
                        } else if (uri.getScheme() == null) {
                            // does the application exist
                            intent = packageManager.getLaunchIntentForPackage(url);
                            // Treats the whole string, such as "a.b.c", as a package name. The
                            // launch intent is null when that app is not installed.
                            applicableIntentFound = !(intent == null);
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                            List<ResolveInfo> activitiesCanHandle;
                            // A plain view intent counts as usable only when at least one
                            // installed activity can resolve it.
                            activitiesCanHandle = packageManager.queryIntentActivities(intent, 0);
                            applicableIntentFound = activitiesCanHandle.size() > 0;
                        }
                    } else {
                        // does the application exist
                        intent = packageManager.getLaunchIntentForPackage(url);
                        applicableIntentFound = !(intent == null);
                    }

                    // Fallback: when "fallback-url" has a non-blank "android" value, the result
                    // views that URL, and no check is made that any app handles it. A blank or
                    // absent value, or no "fallback-url" at all, shows an alert naming the action
                    // and returns null.
                    if (!applicableIntentFound) {
                        // no application to open, go to fallback

                        if (action.getProperties().get("fallback-url") != null) {
                            JsonObject json =
                                action.getProperties().get("fallback-url").getAsJsonObject();

                            String fallbackurl = null;
                            if (json.get("android") != null) {
                                fallbackurl = json.get("android").getAsString();
                            }

                            intent = new Intent(Intent.ACTION_VIEW);
                            if (fallbackurl != null && fallbackurl.trim().length() > 0) {
                                intent.setData(Uri.parse(fallbackurl));
                            } else {
                                SimpleAlert.showAlert(
                                    activity,
                                    activity.getString(R.string.error_app_launch_title),
                                    activity.getString(R.string.error_app_launch, action.getLabel()));
                                return null;
                            }
                        } else {
                            SimpleAlert.showAlert(
                                activity,
                                activity.getString(R.string.error_app_launch_title),
                                activity.getString(R.string.error_app_launch, action.getLabel()));
                            return null;
                        }
                    }
                }
                break;
            }
            case LOGOUT: {
                Authentication auth = Prefs.getIdentity(activity);
                // When the stored identity's logout check asks for it, logout is routed through
                // the HOS screen with a logout flag. Otherwise a LogoutEvent is posted and null is
                // returned, so the caller starts nothing.
                if (auth != null && auth.shouldLogoutGeotab()) {
                    intent = new Intent(activity, HOSActivity.class);
                    intent.putExtra(
                        "ARG_CALLING_ACTIVITY",
                        activity.getClass().getName());
                    if (load != null) {
                        intent.putExtra("ARG_LOAD_ID", load.getId());
                    }
                    intent.putExtra("ARG_LOGOUT", true);
                } else {
                    EventBus.getDefault().post(new LogoutEvent());
                }
                break;
            }
        }

        // intent is null for unhandled types and for each case that built nothing.
        return intent;
    }
}
