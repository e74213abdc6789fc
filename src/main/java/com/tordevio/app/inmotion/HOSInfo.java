package com.tordevio.app.inmotion;

import com.google.gson.annotations.SerializedName;
import com.tordevio.sdk.loads.dao.LineItem;

import java.util.List;

/**
 * The driver's hours of service as the telematics portal reports them: the portal's URL, the
 * scripts that tell a finished logout and a stuck page, the clocks, and whether the driver is
 * driving (null when unknown).
 */
public class HOSInfo {

    public enum State {
        CURRENT,
        EXPIRED,
        FAILED
    }

    @SerializedName("url")
    public String url;
    @SerializedName("logout_javascript")
    public String logoutJavascript;
    @SerializedName("spinner_javascript")
    public String spinnerJavascript;
    @SerializedName("hos_items")
    public List<LineItem> hosItems;
    /**
     * Null when the portal omits the flag, meaning the status is unknown.
     */
    @SerializedName("driving")
    public Boolean driving;

    /**
     * Transient, so Gson neither reads nor writes it. Every parsed instance starts as CURRENT, and
     * DriverStatusManager sets the other states.
     */
    protected transient State mState = State.CURRENT;

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
    }

    /**
     * True when one of the clocks is flagged important; a null flag counts as not important.
     */
    public boolean hasImportant() {
        if (hosItems != null) {
            for (LineItem item : hosItems) {
                if (item.getImportant() != null && item.getImportant()) {
                    return true;
                }
            }
        }
        return false;
    }
}
