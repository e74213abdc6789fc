package com.tordevio.app.todo;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.tordevio.app.DriverSignIn;
import com.tordevio.app.LoginActivity;
import com.tordevio.app.Screens;
import com.tordevio.sdk.util.Action;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
