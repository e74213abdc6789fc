package com.tordevio.app.todo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordevio.app.DriverSignIn;
import com.tordevio.app.LoginActivity;
import com.tordevio.app.R;
import com.tordevio.app.Screens;
import com.tordevio.app.videos.VideoActivity;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.messaging.NewConversationFormActivity;
import com.tordevio.app.scanning.DocumentPropertiesActivity;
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

    /**
     * Takes the sign-in screen because the menu intent is read from it.
     */
    private static TodoListActivity openTodos(LoginActivity signedIn) {
        return Robolectric.buildActivity(TodoListActivity.class,
                DriverSignIn.menuIntent(signedIn, Action.Type.TODO)).setup().get();
    }

    /** Taps the to-do's row; returns the screen it starts. */
    private static ShadowActivity.IntentForResult tapTodo(TodoListActivity todos, String name) {
        RecyclerView list = todos.findViewById(R.id.todo_list);
        Screens.waitFor(name, () -> Screens.texts(list).contains(name));
        // Only rows currently laid out as children are searched. Every row whose text holds the
        // name is clicked, so a name shared by two rows clicks both.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(name)) {
                list.getChildAt(i).performClick();
            }
        }
        // Returns the next screen started for a result, or null when no row matched.
        return shadowOf(todos).getNextStartedActivityForResult();
    }

    @Test
    public void listsTheDriversTodos() {
        LoginActivity signedIn = DriverSignIn.signIn();
        TodoListActivity todos = openTodos(signedIn);
        View root = todos.getWindow().getDecorView();

        Screens.waitFor("the to-dos", () -> Screens.texts(root).contains("Upload medical card"));
        String shown = Screens.texts(root);
        assertTrue(shown, shown.contains("Annual inspection report") && shown.contains("Winter driving video"));
    }

    @Test
    public void aVideoToDoWatchedToTheEndShowsAsCompleted() {
        TodoListActivity todos = openTodos(DriverSignIn.signIn());
        ShadowActivity.IntentForResult watch = tapTodo(todos, "Winter driving video");
        // The video screen is built from the row's intent. The wait below holds until the player
        // has been given a URI.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, watch.intent).setup().get();
        VideoView player = video.findViewById(R.id.video_view);
        Screens.waitFor("the video", () -> shadowOf(player).getVideoURIString() != null);
        // Robolectric plays nothing, so the completion listener the screen set on the player is
        // called by hand, as if the video reached its end.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        // The video's result code and data go back to the list under the same request intent.
        shadowOf(todos).receiveResult(watch.intent, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());

        String completed = todos.getString(R.string.todo_completed, "");
        RecyclerView list = todos.findViewById(R.id.todo_list);
        // Rows are checked one at a time, so the title and the completed text must show in the
        // same row.
        Screens.waitFor("the completed to-do", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                String row = Screens.texts(list.getChildAt(i));
                if (row.contains("Winter driving video") && row.contains(completed)) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void formTodoOpensItsFormAndSendingItCompletesTheTodo() {
        LoginActivity signedIn = DriverSignIn.signIn();
        TodoListActivity todos = openTodos(signedIn);
        ShadowActivity.IntentForResult request = tapTodo(todos, "Annual inspection report");
        NewConversationFormActivity form = Robolectric.buildActivity(NewConversationFormActivity.class, request.intent).setup().get();
        Screens.waitFor("the inspection form", () -> Screens.texts(form.getWindow().getDecorView()).contains("Odometer"));
        // The form is sent through its send menu item, and the wait below ends when the form
        // finishes.
        shadowOf(form).clickMenuItem(R.id.action_send);
        Screens.waitFor("the form to be sent", form::isFinishing);
        shadowOf(todos).receiveResult(request.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

        // The dashboard is built from the intent the sign-in screen started, not from the to-do
        // list.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                shadowOf(signedIn).getNextStartedActivity()).setup().get();
        Screens.waitFor("the dashboard's open to-dos", () -> {
            String shown = Screens.texts(dashboard.getWindow().getDecorView());
            // The sent form's to-do must have left the open ones, while the scan to-do must still
            // show.
            return shown.contains("Upload medical card") && !shown.contains("Annual inspection report");
        });
    }

    @Test
    public void scanTodoAsksForTheDocumentsPropertiesWithARequiredLoadNumber() {
        TodoListActivity todos = openTodos(DriverSignIn.signIn());
        // The properties screen gets exactly the intent the scan to-do's row started.
        DocumentPropertiesActivity properties = Robolectric.buildActivity(DocumentPropertiesActivity.class,
                tapTodo(todos, "Upload medical card").intent).setup().get();
        View root = properties.getWindow().getDecorView();
        Screens.waitFor("the document's properties", () -> Screens.texts(root).contains("Load number"));
        String shown = Screens.texts(root);
        // The shown text is the assertion message, so a failure prints the whole screen.
        assertTrue(shown, shown.contains("Medical card") && shown.contains("billing@acme.mobile-platform.example"));

        // Pressing the primary action with no load number entered must show the load number's
        // error.
        properties.findViewById(R.id.action_primary).performClick();
        Screens.waitFor("the load number's error", () -> Screens.texts(root).contains("Enter the load number."));
    }
}
