package com.tordevio.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tordevio.sdk.scanning.UploadService;
import com.tordevio.sdk.util.Action;

import org.robolectric.Robolectric;

/**
 * Signs the stand-in's driver in through LoginActivity, as LoginActivityTest does, and opens
 * the menu actions of the identity it gets.
 */
public final class Driver {

    private Driver() {
    }

    /** The sign-in screen once it has sent the driver to the dashboard. */
    public static LoginActivity signIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.waitFor("the sign-in form", () -> login.findViewById(R.id.login) != null);
        ((EditText) login.findViewById(R.id.username)).setText("DRIVER1");
        ((EditText) login.findViewById(R.id.password)).setText("truck123");
        ((CheckBox) login.findViewById(R.id.termsCheckBox)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        Screens.waitFor("the dashboard", () -> shadowOf(login).getNextStartedActivity() != null);
        return login;
    }

    /** The intent the app builds for the signed-in driver's first menu action of that type. */
    public static Intent menuIntent(LoginActivity from, Action.Type type) {
        Action action = ((Application) from.getApplication()).getAuthentication().getFlattenedMenu()
                .firstMatch(a -> a.getType() == type).get();
        return com.tordevio.app.action.ActionHelper.buildIntentForAction(from, action, null);
    }

    /** As Android does, binds to UploadService reach that running service. */
    public static void serveBinds(UploadService service) {
        shadowOf(service.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(service, UploadService.class), service.onBind(null));
    }
}
