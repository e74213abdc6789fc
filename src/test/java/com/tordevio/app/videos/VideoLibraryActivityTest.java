package com.tordevio.app.videos;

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
public class VideoLibraryActivityTest {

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
    public void showsTheVideosOfTheLibrary() {
        VideoLibraryActivity library = mDriver.open(VideoLibraryActivity.class, "Safety Videos");

        SignedInDriver.waitForText(library, "Winter driving");
    }

    @Test
    public void aLibraryTheServerDoesNotHoldIsSyncedOnceThenShownEmpty() {
        Intent intent = mDriver.intentOf("Safety Videos")
                .putExtra(VideoLibraryActivity.ARG_VIDEO_LIBRARY_SLUG, "training");
        VideoLibraryActivity library = Robolectric.buildActivity(VideoLibraryActivity.class, intent).setup().get();

        SignedInDriver.waitForText(library, library.getString(R.string.vlib_empty_message));
    }
}
