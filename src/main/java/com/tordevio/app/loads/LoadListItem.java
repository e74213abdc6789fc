package com.tordevio.app.loads;

import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.scanning.RescanRequest;

/**
 * One row of the load list: a load (with its open rescan request, if any) or the link to the
 * load history.
 */
public class LoadListItem {

    public enum ItemType {
        LOAD,
        HISTORY_LINK
    }

    protected ItemType mItemType;
    protected Load mLoad;
    protected RescanRequest mRescanRequest;

    /**
     * Protected so rows come from the factories, which keep HISTORY_LINK free of a load and rescan
     * request.
     */
    protected LoadListItem(ItemType itemType, Load load, RescanRequest rescanRequest) {
        mItemType = itemType;
        mLoad = load;
        mRescanRequest = rescanRequest;
    }

    public static LoadListItem load(Load load, RescanRequest rescanRequest) {
        return new LoadListItem(ItemType.LOAD, load, rescanRequest);
    }

    public static LoadListItem historyLink() {
        return new LoadListItem(ItemType.HISTORY_LINK, null, null);
    }

    public ItemType getItemType() {
        return mItemType;
    }

    /**
     * Null for HISTORY_LINK rows. getRescanRequest is also null when the load has no open request.
     */
    public Load getLoad() {
        return mLoad;
    }

    public RescanRequest getRescanRequest() {
        return mRescanRequest;
    }
}
