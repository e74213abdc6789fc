package com.tordevio.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tordevio.app.action.DrawerItem;
import com.tordevio.app.action.DrawerListFragment;
import com.tordevio.app.action.DrawerPagerAdapter;
import com.tordevio.app.action.TabView;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.geotab.HOSActivity;
import com.tordevio.app.loads.LoadListActivity;
import com.tordevio.app.messaging.ConversationListActivity;
import com.tordevio.app.news.NewsListActivity;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.auth.event.LogoutEvent;
import com.tordevio.sdk.auth.event.VerifyFailedEvent;
import com.tordevio.sdk.auth.event.VerifySucceededEvent;
import com.tordevio.sdk.messaging.event.ConversationsChangedEvent;
import com.tordevio.sdk.messaging.event.MarkedAsDeletedCompletedEvent;
import com.tordevio.sdk.messaging.event.MarkedAsReadCompletedEvent;
import com.tordevio.sdk.messaging.event.UnreadCountLoadedEvent;
import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.res.ResourceManager;
import com.google.android.material.tabs.TabLayout;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import javax.inject.Inject;

public abstract class InjectingActionBarDrawerActivity
        extends InjectingActionBarMotionActivity
        implements DrawerListFragment.Callbacks
{

    protected static final String STATE_DRAWER_VISIBLE = "STATE_DRAWER_VISIBLE";
    protected static final String STATE_CURRENT_ITEM = "STATE_CURRENT_ITEM";
    private static final String LOG_TAG = InjectingActionBarDrawerActivity.class.getCanonicalName();
    private static final int MAX_BOTTOM_TABS = 5;

    @Inject
    protected SessionManager mSessionManager;
    @Inject
    protected IConfig mConfig;
    @Inject
    protected EventBus mEventBus;
    @Inject
    protected ResourceManager mResourceManager;

    // drawer
    protected DrawerLayout mDrawerLayout;
    protected ViewPager mDrawerPager;
    protected ActionBarDrawerToggle mDrawerToggle;
    protected TabLayout mTabLayout;
    protected boolean mNeedsUpdate = false;
    protected boolean mIsTablet = false;

    protected Stack<Integer> mSubmenuStack = new Stack<>();
    protected int mDensity;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        mIsTablet = getResources().getBoolean(R.bool.is_tablet);


        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.densityDpi;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {



        if (mDrawerLayout != null) {
            outState.putBoolean(STATE_DRAWER_VISIBLE, mDrawerLayout.isDrawerOpen(mDrawerPager));

            if (mDrawerLayout.isDrawerOpen(mDrawerPager))
                outState.putInt(STATE_CURRENT_ITEM, mDrawerPager.getCurrentItem());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        setupNavigationDrawer();

        if(mDrawerPager != null && savedInstanceState.getBoolean(STATE_DRAWER_VISIBLE, false))
        {
            mDrawerPager.setCurrentItem(savedInstanceState.getInt(STATE_CURRENT_ITEM));
        }
    }

    private boolean isDashboard()
    {
        try{
            if(getIntent().getComponent().getShortClassName().equals(".dashboard.DashboardActivity")) {
                return true;
            }
        }catch (Exception e) { Log.w(LOG_TAG, "Error getting compoent..."); }

        return false;
    }

    protected void initNavigationDrawer() {
        if(mIsTablet) {
            if(isDashboard()) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(false);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_icon_empty);
            }
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_icon_drawable);
        }

        mDrawerLayout = getDrawerLayoutView();
        if (mDrawerLayout != null)
            mDrawerLayout.setFocusableInTouchMode( false );

        mDrawerPager = (ViewPager) mDrawerLayout.findViewById(R.id.pager_drawer);

        // Change the size of the drawer
        ViewGroup.LayoutParams params = mDrawerPager.getLayoutParams();
        int validSize = (int) getResources().getDimension(R.dimen.navigation_drawer_width);
        params.width = validSize;
        mDrawerPager.setLayoutParams(params);

        mDrawerToggle = new ActionBarDrawerToggle(this,
                mDrawerLayout, R.drawable.menu_icon_drawable, R.string.drawer_open,
                R.string.drawer_close) {

            public void onDrawerClosed(View drawerView) {
                // Always start that pager on the first fragment
                mDrawerPager.setCurrentItem(0, false);

                if (mNeedsUpdate) {
                    populateNavigationDrawer();
                    mNeedsUpdate = false;
                }

                if(mIsTablet) {
                    handleTabSelection();
                }

                super.onDrawerClosed(drawerView);
            }

        };

        if(mIsTablet) {
            mTabLayout = findViewById(R.id.drawer_tab_layout);
        }
    }

    protected void populateNavigationDrawer() {

        Log.d(LOG_TAG, "populateNavigationDrawer()");

        if(mIsTablet && mTabLayout != null) {
            List<Action> actions = null;
            if (mSessionManager.getAuthentication() != null) {
                actions = mSessionManager.getAuthentication().getMenu();
            }

            populateTabLayout(actions);

            // Drawer content fragments in the pager adapter
            final PagerAdapter pagerAdapter = getPagerAdapter();

            mDrawerPager.setAdapter(pagerAdapter);

        } else {
            if (mDrawerPager != null) {
                // Drawer content fragments in the pager adapter
                final PagerAdapter pagerAdapter = getPagerAdapter();

                mDrawerPager.setAdapter(pagerAdapter);
            }

        }

        mConversationManager.loadUnreadCount();

        // Enable the drawer
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerListener(mDrawerToggle);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    protected void setupNavigationDrawer() {
        Log.d(LOG_TAG, "setupNavigationDrawer()");
        if(mSessionManager.getAuthentication() != null) {
            initNavigationDrawer();
            populateNavigationDrawer();
        }
    }

    private void populateTabLayout(List<Action> actions)
    {
        mTabLayout.removeAllTabs();
        mTabLayout.clearOnTabSelectedListeners();

        List<DrawerItem> menu = getDrawerItemList(actions);

        int tabC = (menu.size() < MAX_BOTTOM_TABS) ? menu.size() : MAX_BOTTOM_TABS;
        for(int i = 0; i < tabC; i++) {
            DrawerItem item = menu.get(i);

            TabLayout.Tab newTab = mTabLayout.newTab();
            TabView view = new TabView(this);
            view.setLabel(item.getAction().getLabel());
            newTab.setCustomView(view);
            newTab.setTag(item);

            view.setIcon(item.getIcon(mDensity));
            view.setInactive();

            mTabLayout.addTab(newTab);
        }

        if(tabC == MAX_BOTTOM_TABS && menu.size() > MAX_BOTTOM_TABS) {
            TabLayout.Tab newTab = mTabLayout.newTab();
            TabView view = new TabView(this);
            view.setLabel(getString(R.string.more));
            view.setIcon(getResources().getDrawable(R.drawable.ic_more_horiz));
            view.setInactive();
            newTab.setCustomView(view);

            mTabLayout.addTab(newTab);
        }

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                DrawerItem item = (DrawerItem)tab.getTag();
                TabView view = (TabView)tab.getCustomView();

                Log.d(LOG_TAG, "onTabSelected(): " + view.getLabel());

                view.setActive();
                if(item != null) {
                    if(item.isSubmenu()) {
                        Log.d(LOG_TAG, "Selecting a submenu: " + item.getSubmenuIndex());

                        if(!mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                        // Track THAT menu
                        mSubmenuStack.push(mDrawerPager.getCurrentItem());
                        mDrawerPager.setCurrentItem(item.getSubmenuIndex());

                    } else {
                        handleIntent(item);
                    }
                } else {
                    if(mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TabView view = (TabView)tab.getCustomView();
                view.setInactive();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                TabView view = (TabView)tab.getCustomView();
                DrawerItem item = (DrawerItem)tab.getTag();
                if(item == null) {
                    if(mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }
                } else {
                    if(item.getIntent(InjectingActionBarDrawerActivity.this) != null && !areIntentsEquals(item.getIntent(InjectingActionBarDrawerActivity.this), getIntent())) {
                        handleIntent(item);
                    }
                    view.setActive();
                }

            }

        });

        handleTabSelection();
    }

    private void handleTabSelection()
    {
        if(mTabLayout == null) {
            return;
        }

        boolean found = false;
        for(int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab t = mTabLayout.getTabAt(i);
            TabView v = (TabView)t.getCustomView();
            DrawerItem item = (DrawerItem)t.getTag();
            if(item != null && item.getAction().getType() != Action.Type.LOGOUT && item.getIntent(this) != null) {

                if(areIntentsEquals(item.getIntent(this), getIntent())) {
                    t.select();
                    found = true;
                    break;
                }

            }
            v.setInactive();
        }

        if(!found) {
            for(int i = 0; i < mTabLayout.getTabCount(); i++) {
                TabView v = (TabView)mTabLayout.getTabAt(i).getCustomView();
                String s = v.getLabel();
                if(v.getLabel().equals(getString(R.string.more))) {
                    Log.d(LOG_TAG, "Selecting more, cause nothing else...");
                    v.setActive();

                    break;
                }
            }
        }

    }

    protected DrawerPagerAdapter getPagerAdapter()
    {
        final List<Fragment> fragments = new ArrayList<>();

        // Pass to our loop, any sub menus we find
        List<List<Action>> loopItems = new ArrayList<>();

        // load the drawer action list only if the user is logged in
        if(mSessionManager.getAuthentication() != null) {
            List<Action> actions = mSessionManager.getAuthentication().getMenu();

            // Shouldnt happen, but maybe
            if (actions == null) {
                actions = new ArrayList<Action>();
                actions.add(new Action(Action.Type.SETTINGS, "Settings", null));
            }
            loopItems.add(actions);

            for (int i = 0; i < loopItems.size(); i++) {
                List<Action> menuItems = loopItems.get(i);
                List<DrawerItem> drawerItems = new ArrayList<>();
                for (int j = 0; j < menuItems.size(); j++) {
                    Action a = menuItems.get(j);
                    DrawerItem item = new DrawerItem((Application) getApplication(), a);

                    //
                    // Are we in submenu mode?
                    //
                    if (item.isSubmenu()) {
                        if (a.getItems() != null && a.getItems().size() > 0) {
                            loopItems.add(a.getItems());
                            item.setSubmenuIndex(loopItems.size() - 1);
                        }
                    }
                    if (mIsTablet) {
                        // Top-level items already shown as bottom tabs stay out of the drawer
                        if (i != 0 || j >= MAX_BOTTOM_TABS) {
                            drawerItems.add(item);
                        }
                    } else {
                        drawerItems.add(item);
                    }
                }

                // Finally, create the fragment with these indices
                fragments.add(DrawerListFragment.newInstance(Lists.newArrayList(
                        Iterables.filter(drawerItems, new Predicate<DrawerItem>() {
                            public boolean apply(DrawerItem i) {
                                return i != null && i.getType() != null;
                            }
                        })
                ), i, mInMotionState));
            }
        }
        return new DrawerPagerAdapter(this, getSupportFragmentManager(), fragments);
    }

    private List<DrawerItem> getDrawerItemList(List<Action> actions)
    {
        List<DrawerItem> menu = new ArrayList<>();
        if(actions != null) {
            int submenuIndex = 0;
            Application app = (Application) getApplication();
            for(Action a : actions) {
                DrawerItem item = new DrawerItem(app, a);

                //
                // Are we in submenu mode?
                //
                if(item.getType() == Action.Type.SUBMENU) {
                    submenuIndex++;
                    item.setSubmenuIndex(submenuIndex);
                }

                if(item.getType() != null) {
                    menu.add(item);
                }
            }
        }
        return menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(mIsTablet) {
            handleTabSelection();
        }
        // The activity is resumed, let's refresh the unread messages count
        mConversationManager.loadUnreadCount();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggle
        if (mDrawerToggle != null)
            mDrawerToggle.onConfigurationChanged(newConfig);
    }

    protected void logout()
    {
        EventBus.getDefault().post(new LogoutEvent());
    }

    @Override
    public void onItemClicked(ListView l, int position, View v, DrawerItem item) {

        if(item != null)
        {
            if (item.isDisabled()) return;
            Intent intent = item.getIntent(this);

            if (item.isSubmenu()) {
                mSubmenuStack.push(mDrawerPager.getCurrentItem());
                mDrawerPager.setCurrentItem(item.getSubmenuIndex());
            }

            if (intent != null) {
                if (item.getType() != Action.Type.SCAN_FLOW || shouldCloseDrawerForScanFlow()) {
                    mDrawerLayout.closeDrawers();
                }

                handleIntent(item);
            }
        }
    }

    private boolean areIntentsEquals(Intent i1, Intent i2) {

        // Since we have only one NewsListActivity and one LoadListActivity (thought different filtered entries, a simple test on the component
        // will not work... avoid flickering.
        boolean areEquals = false;

		if (i1 != null && i2 != null && i1.getComponent() != null && i2.getComponent() != null && i1.getComponent().equals(i2.getComponent())) {
            areEquals = true;
			if (i1.getComponent() != null && i1.getComponent().getShortClassName().equals(".news.NewsListActivity")) {
				return NewsListActivity.compareIntents(i1, i2);
            }
			if (i1.getComponent() != null && i1.getComponent().getShortClassName().equals(".loads.LoadListActivity")) {
				return LoadListActivity.compareIntents(i1, i2);
            }
            if (i1.getComponent() != null
                    && i1.getComponent().getShortClassName().equals(".messaging.ConversationListActivity")) {
                return ConversationListActivity.compareIntents(i1, i2);
            }
            if (i1.getComponent() != null && i1.getComponent().getShortClassName().equals(".geotab.HOSActivity")) {
                return HOSActivity.compareIntents(i1, i2);
            }
            Bundle b1 = i1.getExtras();
            Bundle b2 = i2.getExtras();
            if (b1 == null)
                b1 = new Bundle();
            if (b2 == null)
                b2 = new Bundle();

            Set<String> keys = new HashSet<String>();
            keys.addAll(b1.keySet());
            keys.addAll(b2.keySet());

            for (String key : keys) {
                if (!b1.containsKey(key) || !b2.containsKey(key) ||
                        (b1.get(key) == null && b2 != null || !b1.get(key).equals(b2.get(key)))) {
                    areEquals = false;
                    break;
                }
            }
		}
		return areEquals;
	}

    protected boolean shouldCloseDrawerForScanFlow() { return false; }

    private void handleIntent(DrawerItem item) {
        Intent intent = item.getIntent(this);

        if (!areIntentsEquals(getIntent(), intent)) {
            if (intent != null) {
                Analytics.logMenuAction(item.getAction());
                startActivity(intent);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // If drawer is open, multiple back
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mDrawerPager)) {
            if (mDrawerPager.getCurrentItem() > 0) {

                int currentIndex = mDrawerPager.getCurrentItem();
                Log.d(LOG_TAG, "Current index: " + currentIndex);
                if (mSubmenuStack.isEmpty()) {
                    mDrawerPager.setCurrentItem(0);
                } else {
                    mDrawerPager.setCurrentItem(mSubmenuStack.pop());
                }

            } else {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }

        } else {
            super.onBackPressed();
        }
    }

    protected abstract DrawerLayout getDrawerLayoutView();

    protected void updateDrawer() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerVisible(mDrawerPager)) {
            mNeedsUpdate = true;
        } else {
            populateNavigationDrawer();
        }
    }

    public void onEvent(VerifySucceededEvent e) {
        updateDrawer();
    }

    public void onEvent(VerifyFailedEvent e) {
        populateNavigationDrawer();
    }

    public void onEvent(UnreadCountLoadedEvent e) {
        updateUnreadCount(e.getCount());
    }

    public void onEventMainThread(MarkedAsReadCompletedEvent e) {
        updateUnreadCount(e.getUnreadCount());
    }

    public void onEventMainThread(MarkedAsDeletedCompletedEvent e) {
        updateUnreadCount(e.getUnreadCount());
    }

    public void onEventMainThread(ConversationsChangedEvent e) {
        if (e.getUnreadCount() != null) updateUnreadCount(e.getUnreadCount());
    }

    private void updateUnreadCount(int count) {
        if(mIsTablet) {
            for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                TabLayout.Tab t = mTabLayout.getTabAt(i);
                DrawerItem item = (DrawerItem) t.getTag();
                if (item != null && item.isMessages()) {
                    TabView v = (TabView) t.getCustomView();
                    v.setBadgeCount(count);
                }
            }
        }
    }

}
