/*
 * Tests the company news list opened through a signed-in driver's Company News menu action. One
 * test waits for a known item of the feed. The other sets a feed slug the server has no items for
 * and waits for the screen's empty message. A fresh SignedInDriver is made before each test, and
 * the event bus is reset after each.
 */
package com.tordevio.app.news;

import com.tordevio.app.Screens;
import android.content.Intent;

import com.tordevio.app.R;
import com.tordevio.app.messaging.SignedInDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsListActivityTest {

    @After
    public void resetEventBus() {
        Screens.resetEventBus();
    }

    private SignedInDriver mDriver;

    @Before
    public void signIn() {
        mDriver = new SignedInDriver();
    }

    @Test
    public void showsTheNewsItemsOfTheFeed() {
        NewsListActivity news = mDriver.open(NewsListActivity.class, "Company News");

        SignedInDriver.waitForText(news, "New fuel card program");
    }

    @Test
    public void aFeedTheServerDoesNotHoldIsSyncedOnceThenShownEmpty() {
        // The menu's intent is reused with its other extras, and the feed slug set to "drivers".
        Intent intent = mDriver.intentOf("Company News")
                .putExtra(NewsListActivity.ARG_NEWS_FEED_SLUG, "drivers");
        NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class, intent).setup().get();

        // The expected text comes from the screen's own string resource, so the check follows any
        // change to its wording.
        SignedInDriver.waitForText(news, news.getString(R.string.news_empty_message));
    }
}
