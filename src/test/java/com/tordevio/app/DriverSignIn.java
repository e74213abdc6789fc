package com.tordevio.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tordevio.app.action.ActionHelper;
import com.tordevio.app.geotab.ClockService;
import com.tordevio.app.geotab.HOSActivity;
import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.scanning.UploadService;
import com.tordevio.stubs.backend.BackendStandIn;

import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Signs DRIVER1 in through the sign-in screen, as LoginActivityTest does, and builds the intents
 * the app's menu actions send.
 */
public final class DriverSignIn {

    private DriverSignIn() {
    }

    /**
     * Starts the backend stand-in and, as Android does when it starts the app, the manifest's
     * content providers (Robolectric creates only the Application).
     */
    public static void startApp() {
        BackendStandIn.start();
        Context app = RuntimeEnvironment.getApplication();
        try {
            // GET_PROVIDERS is what fills info.providers. Each provider is created with its own
            // ProviderInfo, as Android does from the manifest.
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                        .create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            // A provider the manifest names but the test classpath lacks fails the test here
            // instead of the app starting without it.
            throw new AssertionError(e);
        }
    }

    /** The sign-in screen after a successful sign-in; its next started activity is the dashboard. */
    public static LoginActivity signIn() {
        startApp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The form's views can be absent until the main looper has run, so clicking before this
        // wait may find no button.
        Screens.waitFor("the sign-in form", () -> login.findViewById(R.id.login) != null);
        ((EditText) login.findViewById(R.id.username)).setText("DRIVER1");
        ((EditText) login.findViewById(R.id.password)).setText("truck123");
        ((CheckBox) login.findViewById(R.id.termsCheckBox)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        // The intent is only peeked, so it stays queued and a caller can still take it with
        // getNextStartedActivity.
        Screens.waitFor("the dashboard", () -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    /** The intent the signed-in driver's menu action of this type starts. */
    public static Intent menuIntent(Activity from, Action.Type type) {
        return menuIntent(from, action -> action.getType() == type, "No " + type + " action in the menu");
    }

    /** The intent the signed-in driver's menu action labelled label starts. */
    public static Intent menuIntent(Activity from, String label) {
        return menuIntent(from, action -> label.equals(action.getLabel()), "No menu action " + label);
    }

    /**
     * Walks the flattened menu, so actions inside submenus are found too; the first match in menu
     * order wins.
     */
    private static Intent menuIntent(Activity from, Predicate<Action> which, String missing) {
        for (Action action : Prefs.getIdentity(from).getFlattenedMenu()) {
            if (which.test(action)) {
                return ActionHelper.buildIntentForAction(from, action, null);
            }
        }
        throw new AssertionError(missing);
    }

    /** As Android does, binds to UploadService reach that running service. */
    public static void serveBinds(UploadService service) {
        // Robolectric binds no service on its own. Without this, a screen's bindService to
        // UploadService gets no binder from the given instance.
        shadowOf(service.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(service, UploadService.class), service.onBind(null));
    }

    /** The hours-of-service screen the intent starts, with the location permission and its clock service. */
    public static HOSActivity openHOS(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, since setup() runs its create and start steps at
        // once.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Android hands a bound service's binder to the activity; Robolectric must be given it.
        Intent clockService = new Intent(app, ClockService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(clockService,
                clockService.getComponent(), Robolectric.buildService(ClockService.class).create().get().onBind(clockService));
        return Robolectric.buildActivity(HOSActivity.class, intent).setup().get();
    }
}
