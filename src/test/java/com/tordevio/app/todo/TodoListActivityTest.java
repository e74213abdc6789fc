package com.tordevio.app.todo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.VideoView;

import com.tordevio.app.DriverSignIn;
import com.tordevio.app.LoginActivity;
import com.tordevio.app.R;
import com.tordevio.app.Screens;
import com.tordevio.app.videos.VideoActivity;
import com.tordevio.sdk.util.Action;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TodoListActivityTest {

    @After
    public void resetEventBus() {
        Screens.resetEventBus();
    }

    @Test
    public void listsTheDriversTodos() {
        LoginActivity signedIn = DriverSignIn.signIn();
        TodoListActivity todos = Robolectric.buildActivity(TodoListActivity.class,
                DriverSignIn.menuIntent(signedIn, Action.Type.TODO)).setup().get();
        View root = todos.getWindow().getDecorView();

        Screens.waitFor("the to-dos", () -> Screens.texts(root).contains("Upload medical card"));
        String shown = Screens.texts(root);
        assertTrue(shown, shown.contains("Annual inspection report") && shown.contains("Winter driving video"));
    }

    @Test
    public void aVideoToDoWatchedToTheEndShowsAsCompleted() {
        LoginActivity signedIn = DriverSignIn.signIn();
        TodoListActivity todos = Robolectric.buildActivity(TodoListActivity.class,
                DriverSignIn.menuIntent(signedIn, Action.Type.TODO)).setup().get();
        View root = todos.getWindow().getDecorView();
        Screens.waitFor("the to-do's row", () -> row(root, "Winter driving video") != null);
        row(root, "Winter driving video").performClick();

        ShadowActivity.IntentForResult watch = shadowOf(todos).getNextStartedActivityForResult();
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, watch.intent).setup().get();
        VideoView player = video.findViewById(R.id.video_view);
        Screens.waitFor("the video", () -> shadowOf(player).getVideoURIString() != null);
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        shadowOf(todos).receiveResult(watch.intent, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());

        String completed = todos.getString(R.string.todo_completed, "");
        Screens.waitFor("the completed to-do", () -> row(root, "Winter driving video") != null
                && Screens.texts(row(root, "Winter driving video")).contains(completed));
    }

    /** The row the driver taps that shows the text. */
    private static View row(View root, String text) {
        View found = null;
        for (View touchable : root.getTouchables()) {
            if (Screens.texts(touchable).contains(text)) {
                found = touchable;
            }
        }
        return found;
    }
}
