/*
 * Builds grids of buttons for server-defined actions and switches the views around them.
 * addActionButtons fills the view's action table row by row, pads the last row with empty spaces,
 * and wires the error view to retry. Each button comes from createButton. Its click handler asks
 * ActionHelper.buildIntentForAction for an intent, then either prompts, or logs analytics and
 * starts it. Workflow actions go through startActivityForResult after a WorkflowActionStartedEvent
 * is posted. The show and hide methods toggle three views in the same layout (action table,
 * progress and error) so that one of them is visible after each call.
 */
package com.tordevio.app.action;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.Space;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.loads.WorkflowResultHandler;
import com.tordevio.app.loads.event.WorkflowActionStartedEvent;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.res.ResourceManager;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionUtil {
    private static final String LOG_TAG = ActionUtil.class.getName();

    /**
     * 1000 ms times 20, which is twenty seconds.
     */
    public static final int ACTION_BUTTON_WAIT_TIME = 1000 * 20;

    /**
     * The view must contain the action_layout table and the action_error view, and columns must be
     * positive for the row arithmetic. Load and stop are passed to every button, and either may be
     * null.
     */
    public static void addActionButtons(
            final Context context,
            final View view,
            final List<Action> actions,
            final ResourceManager resourceManager,
            final Load load,
            final Stop stop,
            final int columns) {
        Resources res = context.getResources();
        float density = res.getDisplayMetrics().density;
        // The dimension is truncated to int before doubling, once for each side. For example, 16.5
        // px becomes 16 and then 32.
        int marginPixels =
            (int) context.getResources().getDimension(
                R.dimen.activity_horizontal_margin) * 2;
        int maxWidthPixels =
            context.getResources().getDisplayMetrics().widthPixels - marginPixels;

        TableLayout actionsTable =
            (TableLayout) view.findViewById(R.id.action_layout);
        // A null list behaves like an empty one: no rows are added, but the error view's listener
        // is still set.
        int actionCount = actions == null ? 0 : actions.size();
        // Rounds up. Five actions in two columns give 2 + 1 = 3 rows, and position 5 becomes an
        // empty cell.
        int rows = actionCount / columns + (actionCount % columns == 0 ? 0 : 1);

        for (int r = 0; r < rows; r++) {
            TableRow row = new TableRow(context);
            Action action;
            View cell;
            TableRow.LayoutParams cellParams;
            int actionPos;

            for (int c = 0; c < columns; c++) {
                actionPos = r * columns + c;
                if (actionPos >= actionCount) {
                    // Past the end, a blank Action only keeps the variable non-null. The cell
                    // itself becomes a Space below.
                    action = new Action();
                } else {
                    action = actions.get(actionPos);
                }

                // Zero width with weight 1 shares the row equally, so every column has the same
                // width whether it holds a button or a Space.
                cellParams =
                    new TableRow.LayoutParams(
                        0,
                        TableRow.LayoutParams.MATCH_PARENT,
                        1.0f);
                // 8 dp below each cell; at density 2.0 that is 16 px.
                cellParams.bottomMargin = dpToPixels(density, 8);

                // only add a margin to the first column, and only when there are multiple columns
                if (c == 0 && columns != 1) {
                    // With two or more columns, only the first column gets a right gap. With
                    // columns == 1 no cell gets one.
                    cellParams.rightMargin = dpToPixels(density, 8);
                }

                if (actionPos >= actionCount) {
                    cell = new Space(context);
                } else {
                    cell = createButton(context, action, resourceManager, load, stop);

                    int borderWidth = 250;
                    // In a single column, the table is narrowed to 250 dp when the usable width
                    // exceeds that. At density 2.0 the table becomes 500 px wide whenever more
                    // than 500 px are available. Every button repeats the same assignment.
                    if (columns == 1 && maxWidthPixels > density * borderWidth) {
                        actionsTable.getLayoutParams().width = (int) (density * borderWidth);
                    }
                }

                row.addView(cell, cellParams);
            }

            actionsTable.addView(row);
        }

        // For the action error page
        view.findViewById(R.id.action_error).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (stop != null) {
                        stop.setActionTriggered(new Date());
                    } else if (load != null) {
                        load.setActionTriggered(new Date());
                    }
                    showActionProgress(view);
                    Analytics.logEvent(Analytics.LoadsEvent.WORKFLOW_ACTION_RETRY);
                }
            });
    }

    private static Button createButton(
            final Context context,
            final Action action,
            final ResourceManager resourceManager,
            final Load load,
            final Stop stop) {
        // The integer dpi is used both to pick the icon URL and as the bitmap's target density.
        int density = context.getResources().getDisplayMetrics().densityDpi;
        final boolean isDashboard = context instanceof DashboardActivity;
        Button b = new Button(context);
        b.setCompoundDrawables(null, null, null, null);
        b.setText(action.getLabel());
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        b.setTextColor(context.getResources().getColor(R.color.foreground_document_widget_text));
        // Clearing the transformation shows the label as given instead of in a theme's all-caps
        // style.
        b.setTransformationMethod(null);

        GradientDrawable pressedDrawable = new GradientDrawable();
        GradientDrawable disabledDrawable = new GradientDrawable();
        GradientDrawable normalDrawable = new GradientDrawable();

        // Roughly 3 dp, derived from the horizontal dpi and rounded. For example, an xdpi of 320
        // gives 320 / 160 * 3 = 6 px.
        float radius =
            Math.round(context.getResources().getDisplayMetrics().xdpi / 160.0F * 3.0f);

        pressedDrawable.setCornerRadius(radius);
        disabledDrawable.setCornerRadius(radius);
        normalDrawable.setCornerRadius(radius);

        if (action.getButtonColor() != null) {
            // A server-supplied colour must be in a form Color.parseColor accepts, such as #RRGGBB
            // or #AARRGGBB.
            normalDrawable.setColor(Color.parseColor(action.getButtonColor()));
        } else {
            normalDrawable.setColor(context.getResources().getColor(R.color.background_document_widget));
        }

        pressedDrawable.setColor(context.getResources().getColor(R.color.background_document_widget_pressed));
        disabledDrawable.setColor(context.getResources().getColor(R.color.background_document_widget_disabled));

        // A StateListDrawable uses the first state that matches, so pressed must come first.
        // Enabled buttons are also the ones that get pressed, so listing enabled first would hide
        // the pressed colour.
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
        stateDrawable.addState(new int[] {-android.R.attr.state_enabled}, disabledDrawable);
        stateDrawable.addState(new int[] {android.R.attr.state_enabled}, normalDrawable);

        b.setBackgroundDrawable(stateDrawable);

        if (action.getIcon() != null) {
            // Reads the icon from the manager's cache, which loadResources fills. When it returns
            // null, the button is shown without an icon.
            BitmapDrawable bmpDrawable = resourceManager.loadCachedBitmapDrawable(action.getIcon().forDensity(density));
            if (bmpDrawable != null) {
                // Setting the target density makes the bitmap scale for this screen rather than
                // for its default density.
                bmpDrawable.setTargetDensity(density);
                b.setCompoundDrawablesWithIntrinsicBounds(bmpDrawable, null, null, null);
            }
        }

        // The context must be an Activity, because the click handler starts activities and
        // requests results through it.
        final Activity activity = (Activity) context;

        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The intent is built at click time, so side effects such as the toast, alert or
                // logout event happen only when the user taps. A null intent makes the tap do
                // nothing further.
                final Intent intent = ActionHelper.buildIntentForAction(
                    (Activity) context, action, load);

                if (intent != null) {
                    final String prompt = action.getPromptText();

                    // In the prompt path, both dialog buttons share one listener and only the
                    // positive one starts the intent. This path skips analytics and workflow
                    // result handling, and always uses plain startActivity.
                    if (prompt != null) {
                        // Prompt before performing the specified action.
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    final DialogInterface dlg,
                                    final int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // Proceed with action
                                    context.startActivity(intent);
                                }
                            }
                        };

                        String yesText = action.getPromptYes() == null
                            ? context.getString(R.string.action_yes)
                            : action.getPromptYes();

                        String noText = action.getPromptNo() == null
                            ? context.getString(R.string.action_no)
                            : action.getPromptNo();

                        SimpleAlert.getBuilder(context, null, prompt)
                            .setPositiveButton(yesText, clickListener)
                            .setNegativeButton(noText, clickListener)
                            .show();
                    } else {
                        // Perform the specified action immediately.
                        Map<String, String> attrMap = new HashMap<String, String>();

                        // At most one analytics event is logged. The dashboard takes precedence
                        // over a stop, and a stop over a load.
                        if (isDashboard) {
                            attrMap.put("INFO_CARD_ACTION_TYPE", action.getType().name());
                            Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_INFO_ACTION, attrMap);
                        } else if (stop != null) {
                            attrMap.put("STOP_ACTION_TYPE", action.getType().name());
                            Analytics.logEvent(Analytics.LoadsEvent.STOP_ACTION, attrMap);
                        } else if (load != null) {
                            attrMap.put("LOAD_ACTION_TYPE", action.getType().name());
                            Analytics.logEvent(Analytics.LoadsEvent.LOAD_DETAIL_ACTION, attrMap);
                        }

                        // For non-workflow actions, launch failures such as a missing handler are
                        // logged instead of propagating.
                        if (!action.isWorkflowAction()) {
                            try {
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                Log.w(LOG_TAG,
                                    "Failed to launch activity: " + e.getMessage());
                            }
                        } else if (stop != null) {
                            // Workflow actions need a form code. The started event is posted
                            // before the launch, so subscribers learn of the action before any
                            // result arrives.
                            if (isMissingFormCode(activity, action)) {
                                return;
                            }
                            try {
                                EventBus.getDefault().post(new WorkflowActionStartedEvent(
                                    action,
                                    load.getId(),
                                    stop.getStopNumber()));
                                // request code is derived from the stop number
                                activity.startActivityForResult(intent,
                                    (int) (stop.getStopNumber().longValue() + WorkflowResultHandler.STOP_ACTION_REQUEST));
                            } catch (Exception e) {
                                Log.w(LOG_TAG,
                                    "Failed to launch activity: " + e.getMessage());
                            }
                        } else if (load != null) {
                            if (isMissingFormCode(activity, action)) {
                                return;
                            }
                            try {
                                EventBus.getDefault().post(new WorkflowActionStartedEvent(
                                    action,
                                    load.getId(),
                                    null));
                                // Load-level workflow results come back under a fixed request
                                // code. Stop-level ones use the stop number plus STOP_ACTION_REQUEST.
                                activity.startActivityForResult(intent, WorkflowResultHandler.LOAD_ACTION_REQUEST);
                            } catch (Exception e) {
                                Log.w(LOG_TAG,
                                    "Failed to launch activity: " + e.getMessage());
                            }
                        } else {
                            // A workflow action with neither stop nor load starts normally,
                            // without a result and without the try/catch used above.
                            activity.startActivity(intent);
                        }
                    }
                }
            }
        });

        return b;
    }

    /**
     * When the form code is null, this warns the user with a toast and returns true so the caller
     * can abort. Otherwise it returns false with no side effect.
     */
    public static boolean isMissingFormCode(final Activity activity, final Action action) {
        if (action.getFormCode() == null) {
            Log.w(LOG_TAG, "Form code is null for workflow action, aborting...");
            Toast.makeText(
                activity,
                activity.getString(R.string.workflow_action_error),
                Toast.LENGTH_LONG).show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hides both the table and the error view and shows progress. Unlike the two methods below, it
     * does not catch exceptions when an id is missing.
     */
    public static void showActionProgress(View view) {
        Log.d(LOG_TAG, "showActionProgress()");
        view.findViewById(R.id.action_layout).setVisibility(View.GONE);
        view.findViewById(R.id.action_error).setVisibility(View.GONE);
        view.findViewById(R.id.action_progress).setVisibility(View.VISIBLE);
    }

    /**
     * Restores the table. Any failure to find a view is logged rather than thrown.
     */
    public static void hideActionProgress(View view) {
        try {
            view.findViewById(R.id.action_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.action_progress).setVisibility(View.GONE);
            view.findViewById(R.id.action_error).setVisibility(View.GONE);
        } catch (Exception e) {
            Log.i(LOG_TAG, "Error hiding Action Progress: " + e.getMessage());
        }
    }

    public static void showActionError(View view) {
        Log.d(LOG_TAG, "showActionError()");
        try {
            // Shows the error view, whose click listener set in addActionButtons switches back to
            // progress.
            view.findViewById(R.id.action_error).setVisibility(View.VISIBLE);
            view.findViewById(R.id.action_layout).setVisibility(View.GONE);
            view.findViewById(R.id.action_progress).setVisibility(View.GONE);
        } catch (Exception e) {
            Log.i(LOG_TAG, "Error showing action error: " + e.getMessage());
        }
    }

    /**
     * A convenience method to convert density independent pixel(dp) value into device display pixels
     * NOTE: The result is rounded +0.5f to make sure it won't be rounded to zero!
     *
     * @param densityScale the display density
     * @param dp           density independent pixel value
     * @return int value for display pixel
     */
    protected static int dpToPixels(float densityScale, int dp) {
        // Adding 0.5 before truncation rounds to nearest: density 1.5 and 8 dp give 12.5, which
        // becomes 12 px, and density 0.75 and 1 dp give 1.25, which becomes 1 px.
        return (int) (dp * densityScale + 0.5f);
    }
}
