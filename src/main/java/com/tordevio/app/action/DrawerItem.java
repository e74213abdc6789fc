package com.tordevio.app.action;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.tordevio.app.Application;
import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.res.ResourceManager;

import javax.inject.Inject;

/**
 * One entry of the navigation drawer or of the tablet tab bar: a menu action of the identity.
 */
public class DrawerItem {

    /**
     * Set by application.inject in the constructor; getIcon relies on it.
     */
    @Inject
    protected ResourceManager mResourceManager;

    protected final Action mAction;
    /**
     * Not derived from the action. DrawerListFragment carries it through its arguments next to the
     * action.
     */
    protected int mSubmenuIndex;
    protected boolean mDisabled;

    public DrawerItem(Application application, Action action) {
        // Injection runs before any getter can be called, so mResourceManager is set when getIcon
        // needs it.
        application.inject(this);
        mAction = action;
    }

    public Action getAction() {
        return mAction;
    }

    public Action.Type getType() {
        return mAction.getType();
    }

    public boolean isSubmenu() {
        return getType() == Action.Type.SUBMENU;
    }

    public boolean isMessages() {
        return getType() == Action.Type.MESSAGES;
    }

    public int getSubmenuIndex() {
        return mSubmenuIndex;
    }

    public void setSubmenuIndex(int submenuIndex) {
        mSubmenuIndex = submenuIndex;
    }

    /**
     * Items are disabled while the app is locked in motion.
     */
    public boolean isDisabled() {
        return mDisabled;
    }

    /**
     * Package-private: only this package, such as DrawerListFragment, decides the locked state.
     */
    void setDisabled(boolean disabled) {
        mDisabled = disabled;
    }

    /**
     * The action's icon for the density, from the resource manager's cache; null without one.
     */
    public Drawable getIcon(int densityDpi) {
        if (mAction.getIcon() == null) {
            return null;
        }
        // The density comes in as the screen's densityDpi, which is what DrawerItemAdapter passes.
        return mResourceManager.loadCachedBitmapDrawable(mAction.getIcon().forDensity(densityDpi));
    }

    /**
     * The screen the action opens; null for a submenu or an action that opens nothing.
     */
    public Intent getIntent(Activity activity) {
        // A submenu opens a drawer page rather than a screen, so it never builds an intent.
        if (isSubmenu()) {
            return null;
        }
        return ActionHelper.buildIntentForAction(activity, mAction, null);
    }
}
