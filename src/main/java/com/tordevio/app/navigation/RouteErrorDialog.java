package com.tordevio.app.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RoutingError;
import com.tordevio.app.R;

/**
 * Tells the driver that no route could be made within the options, naming the options the best
 * route breaks, and offers to retry, to cancel, or (when a route exists) to take it anyway.
 */
public class RouteErrorDialog extends AlertDialog {

    public interface Callback {
        void onRouteAnyway();

        void onRetry();

        void onCancel();
    }

    private Callback mCallback;

    public RouteErrorDialog(Context context, RouteResult result, RoutingError error, boolean hasAvoidances) {
        super(context);
        setTitle(R.string.route_error_title);
        String violations = NavigationUtil.generateViolatedOptions(context, result, hasAvoidances);
        // With no violated options, the message falls back to the routing error's enum name.
        setMessage(violations.isEmpty() ? context.getString(R.string.route_error_message, error.name())
                : context.getString(R.string.error_reroute_options_violated, violations));
        // Not cancellable, so one of the buttons decides.
        setCancelable(false);
        // With no callback set, each button only closes the dialog.
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.route_error_retry), (dialog, which) -> {
            if (mCallback != null) {
                mCallback.onRetry();
            }
        });
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.nav_cancel), (dialog, which) -> {
            if (mCallback != null) {
                mCallback.onCancel();
            }
        });
        // Routing anyway needs the route of the result.
        if (result != null && result.getRoute() != null) {
            setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.route_error_route_anyway), (dialog, which) -> {
                if (mCallback != null) {
                    mCallback.onRouteAnyway();
                }
            });
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }
}
