/*
 * Tests the video library a signed-in driver opens from the Safety Videos menu action. It must
 * list the library's videos and show the empty message for a slug the server holds nothing for. A
 * video left before its end must be stored as a partial event that the server takes. The last test
 * taps a video's row, leaves the player with back and hands the result to the library. It then
 * reads the stored video events through the conversation manager's DAO session. A SignedInDriver
 * is made before each test, and the event bus is reset after each.
 */
package com.tordevio.app.videos;

import static org.robolectric.Shadows.shadowOf;

import com.tordevio.app.Application;
import com.tordevio.app.Screens;
import android.content.Intent;
import android.view.View;

import com.tordevio.app.R;
import com.tordevio.app.messaging.SignedInDriver;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.messaging.dao.VideoEvent;
import com.tordevio.sdk.messaging.dao.VideoEventDao;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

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
        // The menu's intent is reused with the library slug set to "training".
        Intent intent = mDriver.intentOf("Safety Videos")
                .putExtra(VideoLibraryActivity.ARG_VIDEO_LIBRARY_SLUG, "training");
        VideoLibraryActivity library = Robolectric.buildActivity(VideoLibraryActivity.class, intent).setup().get();

        SignedInDriver.waitForText(library, library.getString(R.string.vlib_empty_message));
    }

    @Test
    public void aVideoLeftEarlyReachesTheServerAsPartlyWatched() throws ReflectiveOperationException {
        VideoLibraryActivity library = mDriver.open(VideoLibraryActivity.class, "Safety Videos");
        SignedInDriver.waitForText(library, "Winter driving");
        View title = null;
        // Of the screen's touchable views, the last one whose text holds the title is kept. title
        // stays null if none matches.
        for (View row : library.getWindow().getDecorView().getTouchables()) {
            if (Screens.texts(row).contains("Winter driving")) {
                title = row;
            }
        }
        title.performClick();
        ShadowActivity.IntentForResult play = shadowOf(library).getNextStartedActivityForResult();
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, play.intent).setup().get();
        // Back is pressed before any completion, so the video is left partly watched.
        video.onBackPressed();
        // The video's result is handed back to the library under the request intent it was started
        // with.
        shadowOf(library).receiveResult(play.intent, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());

        ConversationManager manager = ((Application) RuntimeEnvironment.getApplication())
                .getObjectGraph().get(ConversationManager.class);
        // The session sits in the private mSession field, so it is read by reflection. Renaming
        // that field breaks this test.
        Field session = ConversationManager.class.getDeclaredField("mSession");
        session.setAccessible(true);
        VideoEventDao events = ((DaoSession) session.get(manager)).getVideoEventDao();
        Screens.waitFor("the server to take the partial video event", () -> {
            List<VideoEvent> saved = events.loadAll();
            // Exactly one stored event is allowed, of type "partial". A set hash is what the wait
            // takes as the server having accepted it.
            return saved.size() == 1 && "partial".equals(saved.get(0).getVideoEventType())
                    && saved.get(0).getHash() != null;
        });
    }
}
