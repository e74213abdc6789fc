/*
 * Fills, shows and hides the views under one root view by resource id, and turns text views into
 * clickable links. The constructors that take a root view inject the LoadManager from the
 * application's object graph. The no-argument constructor is what the injection adapter calls
 * before it sets the LoadManager. The date-format-only constructor leaves both the root view and
 * the LoadManager unset, so the id-based methods cannot be used on such an instance. Each
 * setOrHide overload checks for null through hideIfNull, then hands off to a typed setText, and
 * every typed setText ends in the CharSequence setText.
 */
package com.tordevio.app;

import android.graphics.Color;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.TimeWindow;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

/**
 * Base class for presenters that populate the views within an activity
 * or a fragment.
 *
 * Subclass and add methods to present commonly needed views.
 */
public class Presenter {
    private static final String LOG_TAG = Presenter.class.getName();

    protected static final boolean LINK_LOADS = true;

    /**
     * Per instance and replaceable through a constructor; for example, a Tuesday, March 5 at 14:30
     * prints as "Tue 3/5 14:30" in an English locale.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("EEE M/d HH:mm");

    protected View mRootView;
    /**
     * Set by members injection and read by linkify, so it must be injected before linkify runs.
     */
    @Inject
    protected LoadManager mLoadManager;


    protected Presenter() {}

    /**
     * The root view is stored first because injection reaches the object graph through this view's
     * context, whose application context must be the app's Application class.
     */
    public Presenter(View rootView) {
        mRootView = rootView;
        ((Application) (mRootView.getContext().getApplicationContext()))
                .getObjectGraph()
                .inject(this);
    }

    public Presenter(SimpleDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    public Presenter(View rootView, SimpleDateFormat dateFormat) {
        this(dateFormat);
        mRootView = rootView;
        ((Application) (mRootView.getContext().getApplicationContext()))
                .getObjectGraph()
                .inject(this);
    }


    public void hide(int id) {
        hide(mRootView.findViewById(id));
    }

    public void show(int id) {
        show(mRootView.findViewById(id));
    }

    /**
     * Both views are hidden, so the order of the two ids does not matter. A true result tells
     * callers to skip setting the text.
     */
    public boolean hideIfNull(int labelId, int valueId, Object value) {
        if (value == null) {
            hide(labelId);
            hide(valueId);
            return true;
        } else {
            return false;
        }
    }

    public void setOrHide(int valueId, int labelId, CharSequence value) {
        if (!hideIfNull(valueId, labelId, value)) {
            setText(valueId, value);
        }
    }

    public void setOrHide(int valueId, int labelId, Boolean yesNo) {
        if (!hideIfNull(valueId, labelId, yesNo)) {
            setText(valueId, yesNo);
        }
    }

    public void setOrHide(int valueId, int labelId, Number number) {
        if (!hideIfNull(valueId, labelId, number)) {
            setText(valueId, number);
        }
    }

    public void setOrHide(int valueId, int labelId, TimeWindow timeWindow) {
        if (!hideIfNull(valueId, labelId, timeWindow)) {
            setText(valueId, timeWindow);
        }
    }

    public void setText(int viewId, CharSequence text) {
        ((TextView)mRootView.findViewById(viewId)).setText(text);
    }
    
    public void setText(int viewId, Number number) {
        setText(viewId, number.toString());
    }

    /**
     * Unboxing a null Boolean would throw; the setOrHide overload filters out null before it calls
     * this.
     */
    public void setText(int viewId, Boolean yesNo) {
        String text = yesNo ? "Yes" : "No";
        setText(viewId, text);
    }

    public void setText(int viewId, TimeWindow timeWindow) {
        // When the ends differ, both are printed; for example, 09:00 to 11:00 on Tue 3/5 shows as
        // "Tue 3/5 09:00 - Tue 3/5 11:00".
        if (timeWindow.getFrom() == timeWindow.getTo()) {
            // Window with the same from and to is just a single time
            setText(viewId, dateFormat.format(timeWindow.getFrom()));
        } else {
            setText(viewId, dateFormat.format(timeWindow.getFrom()) +
                    " - " + dateFormat.format(timeWindow.getTo()));
        }
    }

    /**
     * The string resource is the format pattern; for example, "%d stops" with 3 becomes "3 stops".
     */
    public void setFormatText(int viewId, int formatId, Object... objects) {
        setText(viewId, String.format(mRootView.getContext().getString(formatId), objects));
    }

    /**
     * For example, formatNull(null, "n/a") returns "n/a", while a non-null value returns its
     * toString().
     */
    public String formatNull(Object o, String subst) {
        return (o != null) ? o.toString() : subst;
    }

    public String formatNull(Object o) {
        return formatNull(o, "");
    }

    /**
     * GONE also removes the view from layout, so it takes no space.
     */
    public static void hide(View v) {
        v.setVisibility(View.GONE);
    }

    public static void show(View v) {
        v.setVisibility(View.VISIBLE);
    }

    public static boolean hideIfNull(View v, Object o) {
        if (o == null) {
            hide(v);
            return true;
        } else {
            return false;
        }
    }

    public static void setOrHide(TextView view, CharSequence text) {
        if (!hideIfNull(view, text)) {
            view.setText(text);
        }
    }

    /**
     * An id that is not found is ignored, and a view that is not a TextView throws. Each
     * Linkify.addLinks call adds spans for its own pattern on top of the earlier ones.
     */
    public void linkify(int viewId, final String accountKey) {
        View view = mRootView.findViewById(viewId);

        if (view == null) return;

        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setLinkTextColor(Color.parseColor(((Application)(tv.getContext().getApplicationContext())).getTintColor()));
            Linkify.addLinks(tv, Linkify.EMAIL_ADDRESSES);
            if (LINK_LOADS) {
                Pattern loadPattern = mLoadManager.getLoadLinkPattern();
                if (loadPattern != null) {
                    Linkify.addLinks(tv, loadPattern, "tordevio://" + accountKey + "/loads/");
                }

                //Match all urls except those with a custom scheme
                Pattern webUrlCustom = Pattern.compile(Patterns.WEB_URL.toString(),
                        Pattern.CASE_INSENSITIVE);

                // Accepts every URL match. It is used when no internal-URL regex is set.
                Linkify.MatchFilter nonSpecificUriMatcher = (cs, start, end) -> true;

                Linkify.TransformFilter put_http_due_no_scheme = new Linkify.TransformFilter() {
                    @Override
                    public String transformUrl(final Matcher match, String url) {
                        String[] mCustomPrefixes = {"http://", "https://"};
                        boolean hasPrefix = false;

                        for (int i = 0; i < mCustomPrefixes.length; i++) {
                            if (url.regionMatches(true, 0, mCustomPrefixes[i], 0,
                                    mCustomPrefixes[i].length())) {
                                hasPrefix = true;
                                // Fix capitalization if necessary
                                if (!url.regionMatches(false, 0, mCustomPrefixes[i], 0,
                                        mCustomPrefixes[i].length())) {
                                    url = mCustomPrefixes[i] + url.substring(mCustomPrefixes[i].length());
                                }
                                break;
                            }
                        }

                        if (!hasPrefix) {
                            url = mCustomPrefixes[0] + url;
                        }

                        return url;
                    }
                };
                // The internal-URL regex comes from the stored identity's custom JSON, and either
                // level may be absent.
                JsonObject custom = null;
                if (Prefs.getIdentity(tv.getContext()) != null) {
                    custom = Prefs.getIdentity(tv.getContext()).getCustom();
                }
                if (custom != null) {
                    JsonElement ramesAppUrl = custom.get("android_internal_url_regex");
                    if (ramesAppUrl != null) {
                        // Each URL match is tested with find against this regex, so it is enough
                        // for the regex to match any part of the URL.
                        Pattern p = Pattern.compile(ramesAppUrl.getAsString());
                        Linkify.MatchFilter iternalAppMatcher = (cs, start, end) -> {
                            CharSequence s = cs.subSequence(start, end);
                            Matcher m = p.matcher(s);
                            return m.find();
                        };
                        Linkify.MatchFilter nonInternalMatcher = (cs, start, end) -> !iternalAppMatcher.acceptMatch(cs, start, end);

                        Linkify.addLinks(tv, webUrlCustom, "tordevio-portal://", iternalAppMatcher, (match, url) -> new StringBuilder(match.group(2)).append("/").append(match.group(3)).append(match.group(4)).toString());
                        Linkify.addLinks(tv, webUrlCustom, "", nonInternalMatcher, put_http_due_no_scheme);
                    } else {
                        Linkify.addLinks(tv, webUrlCustom, "", nonSpecificUriMatcher, put_http_due_no_scheme);
                    }
                } else {
                    Linkify.addLinks(tv, webUrlCustom, "", nonSpecificUriMatcher, put_http_due_no_scheme);
                }

                // Matches digit groups such as "555-123-4567", "(555) 123-4567", "5551234567",
                // "555/123-4567" and "1-555-123-4567", and links each one with a "tel:" prefix.
                Pattern custInfoPattern = Pattern.compile("\\d\\d\\d-\\d\\d\\d-\\d\\d\\d\\d" +
                                                          "|\\(\\d\\d\\d\\)[ -]?\\d\\d\\d-\\d\\d\\d\\d" +
                                                          "|\\d{10}" +
                                                          "|\\d\\d\\d/\\d\\d\\d-\\d\\d\\d\\d" +
                                                          "|\\d-\\d\\d\\d-\\d\\d\\d-\\d\\d\\d\\d");
                Linkify.addLinks(tv, custInfoPattern, "tel:");

            }
        } else {
            throw new UnsupportedOperationException(
                    "View must be a text view to linkify: " + view.getClass().getName());
        }
    }
}
