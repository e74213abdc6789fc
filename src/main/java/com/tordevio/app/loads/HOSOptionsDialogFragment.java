/*
 * Edits the hours-of-service options for a load in a dialog: a start time, a drive duration, a
 * show-on-map flag and, for loads with more than two stops, a starting stop. newInstance packs a
 * copy-source HOSOptions, the load and a default duration into arguments, and onCreateView unpacks
 * them into mHOSOptions and wires the inline editors. Each editor pane opens from its value label
 * and commits back into mHOSOptions; updateDuration and setDuration keep the stored end time, the
 * user-set length and the label text consistent. Done commits any pane still open, then hands
 * mHOSOptions to the registered callback.
 */
package com.tordevio.app.loads;

import android.app.DialogFragment;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.TimePicker;

import androidx.databinding.DataBindingUtil;

import com.tordevio.app.R;
import com.tordevio.app.databinding.DialogHosOptionsBinding;
import com.tordevio.app.payroll.PaycheckHelper;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.Stop;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Period;

public class HOSOptionsDialogFragment extends DialogFragment {

    private static final String LOG_TAG = HOSOptionsDialogFragment.class.getName();

    private static final String HOS_OPTIONS_KEY = "HOS_OPTIONS_KEY";
    private static final String HOS_DURATION_KEY = "HOS_DURATION_KEY";
    private static final String LOAD_KEY = "LOAD_KEY";

    /**
     * Shared start-time label format; for example 21:05 is shown as "9:05 PM".
     */
    public static SimpleDateFormat formatter = new SimpleDateFormat("h:mm a");

    private HOSOptionsCallback mCallback;
    /**
     * Working copy edited by every handler; onCreateView builds it from a copy of the argument, so
     * the caller's object is not changed until the callback.
     */
    private HOSOptions mHOSOptions;
    private Load mLoad;
    /**
     * Default end time passed to newInstance; the duration reset button restores it.
     */
    private Date hosDuration;
    DialogHosOptionsBinding mBinding;

    public interface HOSOptionsCallback {
        void onHOSOptionsFinished(HOSOptions options);
    }

    /**
     * With null options, onCreateView starts from new HOSOptions; the load is stored either way.
     */
    public static HOSOptionsDialogFragment newInstance(HOSOptions options, Date duration,
                                                       Load load) {

        HOSOptionsDialogFragment f = new HOSOptionsDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(HOS_OPTIONS_KEY, options);
        args.putParcelable(LOAD_KEY, load);
        // The duration is only stored alongside non-null options, so with null options hosDuration
        // stays null.
        if (options != null) {
            if (duration != null) {
                args.putLong(HOS_DURATION_KEY, duration.getTime());
            }
        } else {
            Log.d(LOG_TAG, "No options in newInstance()");
        }
        f.setArguments(args);

        return f;
    }

    public void setHOSOptionsCallback(HOSOptionsCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();

        // No dialog window exists when the fragment is embedded as a plain view, so there is
        // nothing to size.
        if (getDialog() == null) {
            return;
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        final int dialogWidth = (int) getResources().getDimension(R.dimen.hos_dialog_width);
        final int dialogHeight = (int) getResources().getDimension(R.dimen.hos_dialog_height);

        // The fixed dialog size is used only when the screen is larger in that dimension; on a
        // smaller screen the dialog fills it instead.
        if (width <= dialogWidth)
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        else
            width = dialogWidth;

        if (height <= dialogHeight)
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        else
            height = dialogHeight;

        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.dialog_hos_options, container, false);
        // The title feature has to be requested here, before the dialog's content view is set, or
        // the window rejects the request.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = mBinding.getRoot();

        Bundle args = getArguments();
        if (args != null) {
            // putParcelable stores the key even for null options, so this branch also runs for
            // null and then starts from fresh options.
            if (args.containsKey(HOS_OPTIONS_KEY)) {
                HOSOptions opts = args.getParcelable(HOS_OPTIONS_KEY);
                if (opts != null) {
                    mHOSOptions = new HOSOptions(opts);
                    mBinding.showHos.setChecked(mHOSOptions.showOnMap);
                } else {
                    Log.d(LOG_TAG, "No Options found.");
                    mHOSOptions = new HOSOptions();
                }
            }
            if (args.containsKey(HOS_DURATION_KEY)) {
                hosDuration = new Date(args.getLong(HOS_DURATION_KEY));
            }
            if (args.containsKey(LOAD_KEY)) {
                mLoad = args.getParcelable(LOAD_KEY);
            }
        }

        // Start Time feature
        // Hook onclick for the value
        mBinding.startTimeValue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBinding.startTimeContainer.setVisibility(View.VISIBLE);

                // Set current value
                if (mHOSOptions != null) {
                    // Loads the picker with the saved start time, or leaves it as it is when the
                    // start is "Now".
                    if (mHOSOptions.startTime != null) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(mHOSOptions.startTime);
                        int hour = cal.get(Calendar.HOUR_OF_DAY);
                        int minute = cal.get(Calendar.MINUTE);
                        mBinding.startTimePicker.setCurrentHour(hour);
                        mBinding.startTimePicker.setCurrentMinute(minute);
                        // Update duration to be in line with the start time value
                        updateDuration(false);
                    }
                }
            }
        });
        setStartTime();

        // Hook onclick for save
        mBinding.startTimeSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBinding.startTimeContainer.setVisibility(View.GONE);

                // Save
                int hour = mBinding.startTimePicker.getCurrentHour();
                int minute = mBinding.startTimePicker.getCurrentMinute();

                Calendar start = Calendar.getInstance();
                start.set(Calendar.HOUR_OF_DAY, hour);
                start.set(Calendar.MINUTE, minute);
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);
                Date now = new DateTime().withSecondOfMinute(0).withMillisOfSecond(0).toDate();
                Date startTime = start.getTime();
                // A time that has already passed today means the next day; with a current time of
                // 14:30, picking 09:00 gives 09:00 tomorrow, while picking 14:30 stays today
                // because seconds are cleared on both sides.
                if (startTime.before(now)) {
                    start.add(Calendar.DAY_OF_YEAR, 1);
                }

                mHOSOptions.startTime = start.getTime();
                setStartTime();

                // Update duration to be in line with the start time value
                updateDuration(false);
            }
        });

        // Hook onclick for delete
        mBinding.startTimeClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBinding.startTimeContainer.setVisibility(View.GONE);

                mHOSOptions.startTime = null;
                setStartTime();

                // Update duration to be in line with the start time value
                updateDuration(false);
            }
        });

        // Duration feature
        // Hook onclick for value
        mBinding.durationValue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBinding.durationContainer.setVisibility(View.VISIBLE);

                // Automatically scroll to bottom to expose duration edit pane
                mBinding.hosScrollView.post(new Runnable() {
                    public void run() {
                        mBinding.hosScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });

                // Restore durationModified if possible, otherwise calculate it
                // It will be calculated in the case where the user had never entered a duration
                // themselves and startTime has changed
                if (mHOSOptions != null && mHOSOptions.durationModified >= 0) {
                    int hour = HOSUtil.getHours(mHOSOptions.durationModified);
                    int minute = HOSUtil.getMinutes(mHOSOptions.durationModified);

                    mBinding.durationTimePicker.setCurrentHour(hour);
                    mBinding.durationTimePicker.setCurrentMinute(minute);
                } else {
                    DateTime now = new DateTime();
                    DateTime start = now;

                    if (mHOSOptions.startTime != null) {
                        start = new DateTime(mHOSOptions.startTime);
                    }

                    DateTime end = new DateTime(mHOSOptions.duration);

                    Period period = new Period(start, end);

                    int hour = period.getHours();
                    int minute = period.getMinutes();

                    Log.d(LOG_TAG, "duration: " + hour + ", " + minute);

                    mBinding.durationTimePicker.setCurrentHour(hour);
                    mBinding.durationTimePicker.setCurrentMinute(minute);
                }
            }
        });
        // A 24-hour picker lets its hour and minute fields read as a length of hours and minutes,
        // not as a time of day.
        mBinding.durationTimePicker.setIs24HourView(true);
        mBinding.durationTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Any non-zero duration turns the map display on and checks the box, so it will be
                // saved that way on Done.
                if (hourOfDay > 0 || minute > 0) {
                    mHOSOptions.showOnMap = true;
                    mBinding.showHos.setChecked(true);
                }
            }
        });

        setDuration();

        // Hook onclick for save
        mBinding.durationTimeSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBinding.durationContainer.setVisibility(View.GONE);

                updateDuration(true);

                // Set value
                setDuration();
            }
        });

        // Hook onclick for reset
        mBinding.durationTimeClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBinding.durationContainer.setVisibility(View.GONE);

                // Resetting restores the default end time and the -1 marker, so later start-time
                // changes recompute the end time from the label again.
                mHOSOptions.duration = hosDuration;
                mHOSOptions.durationModified = -1;

                // Set value
                setDuration();
            }
        });

        // Done feature
        mBinding.hosDoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleDone(v);
            }
        });

        // Start stop feature
        List<Stop> stops = mLoad.getSortedStopList();
        // With more than two stops there is a real choice of start; the last stop is dropped, so
        // spinner position n is sorted stop n, and the final stop cannot be chosen.
        if (stops != null && stops.size() > 2) {
            mBinding.startStopContainer.setVisibility(View.VISIBLE);
            mBinding.startStopDivider.setVisibility(View.VISIBLE);

            // Remove last stop in list
            List<String> stopNames = new ArrayList<String>();
            for (Stop stop : stops) {
                stopNames.add(stop.getName());
            }
            stopNames.remove(stopNames.size() - 1);

            ArrayAdapter<String> adapter;

            adapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.textview_for_spinner, stopNames);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mBinding.startSpinner.setAdapter(adapter);

            // Set the default selection for the spinner
            mBinding.startSpinner.setSelection(mHOSOptions.startStopIndex);

            // Hook on onclick
            mBinding.startSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                           long id) {
                    Log.d(LOG_TAG, "startStopIndex selected: " + pos);
                    mHOSOptions.startStopIndex = pos;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    mHOSOptions.startStopIndex = 0;
                }

            });
        } else {
            mBinding.startStopContainer.setVisibility(View.GONE);
            mBinding.startStopDivider.setVisibility(View.GONE);
        }

        // Back presses and outside touches cannot close the dialog, so edits leave only through
        // Done and its callback.
        setCancelable(false);

        return v;
    }

    /**
     * Commits open panes like their Save buttons. The duration pane goes first, so a start time
     * committed after it recomputes the end time only when no length was set by the user.
     */
    public void handleDone(View v) {
        Log.d(LOG_TAG, "handleDone()");

        // dismiss only schedules removal, so the binding views read below still hold their current
        // values.
        dismiss();

        if (mBinding.durationContainer.getVisibility() == View.VISIBLE) {
            updateDuration(true);
            setDuration();
            mBinding.durationContainer.setVisibility(View.GONE);
        }

        if (mBinding.startTimeContainer.getVisibility() == View.VISIBLE) {
            int hour = mBinding.startTimePicker.getCurrentHour();
            int minute = mBinding.startTimePicker.getCurrentMinute();

            Calendar start = Calendar.getInstance();
            start.set(Calendar.HOUR_OF_DAY, hour);
            start.set(Calendar.MINUTE, minute);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            Date now = new DateTime().withSecondOfMinute(0).withMillisOfSecond(0).toDate();
            Date startTime = start.getTime();
            if (startTime.before(now)) {
                start.add(Calendar.DAY_OF_YEAR, 1);
            }

            mHOSOptions.startTime = start.getTime();

            setStartTime();

            mBinding.startTimeContainer.setVisibility(View.GONE);

            updateDuration(false);
        }

        // The checkbox is the final word on showOnMap, overriding any change made by the duration
        // picker listener.
        mHOSOptions.showOnMap = mBinding.showHos.isChecked();

        if (mCallback != null) {
            mCallback.onHOSOptionsFinished(mHOSOptions);
        }
    }

    /**
     * Renders a null start time as "Now" and any other as a clock time through the shared
     * formatter.
     */
    private void setStartTime() {
        if (mHOSOptions != null) {
            if (mHOSOptions.startTime == null) {
                mBinding.startTimeValue.setText("Now");
            } else {
                Calendar cal = Calendar.getInstance();
                cal.setTime(mHOSOptions.startTime);
                mBinding.startTimeValue.setText(formatter.format(cal.getTime()));
            }
        }
    }

    /**
     * With setModified, the picker's length becomes the user-set duration and the stored end time
     * is cleared. Without a user-set length, the end time is rebuilt from the start (or now) plus
     * the "H:MM" label text.
     */
    private void updateDuration(boolean setModified) {
        if (setModified) {
            int hour = mBinding.durationTimePicker.getCurrentHour();
            int minute = mBinding.durationTimePicker.getCurrentMinute();

            // Length in milliseconds; 2 hours 30 minutes gives 7,200,000 + 1,800,000 = 9,000,000.
            mHOSOptions.durationModified = hour * 60 * 60 * 1000 + minute * 60 * 1000;
            mHOSOptions.duration = null;
        }

        if (mHOSOptions.durationModified < 0) {
            long startTime = 0;
            // Set date
            if (mHOSOptions.startTime == null) {
                startTime = (new Date()).getTime();
            } else {
                startTime = mHOSOptions.startTime.getTime();
            }

            // The end time starts out equal to the start, so a label that cannot be parsed leaves
            // a zero-length duration.
            long duration = startTime;

            String value = mBinding.durationValue.getText().toString();
            try {
                String[] parts = value.split(":");

                int hours = Integer.valueOf(parts[0]);
                int minutes = Integer.valueOf(parts[1]);

                Log.d(LOG_TAG, "Hours: " + hours + ", minute: " + minutes);

                // With a start of T and a label of "2:30", the end time becomes T + 9,000,000 ms.
                duration = duration + hours * 60 * 60 * 1000 + minutes * 60 * 1000;

                Log.d(LOG_TAG, "Duration: " + duration);
            } catch (Exception e) {
                Log.d(LOG_TAG, "Failed parsing durationValue: " + e.getMessage());
            }

            mHOSOptions.duration = new Date(duration);
            Log.d(LOG_TAG, "HOS: " + duration);
        }
    }

    private void setDuration() {
        if (mHOSOptions != null) {
            // A user-set length is displayed directly; otherwise the label shows the period from
            // the start (or now) up to the stored end time, so with a start of "Now" the label
            // shrinks as time passes.
            if (mHOSOptions.durationModified >= 0) {
                mBinding.durationValue.setText(HOSUtil.formatHOS(mHOSOptions.durationModified));
            } else {
                Date durationDate = mHOSOptions.duration;

                DateTime now = new DateTime();
                DateTime start = now;

                if (mHOSOptions.startTime != null) {
                    start = new DateTime(mHOSOptions.startTime);
                }

                DateTime end = new DateTime(durationDate);

                Period period = new Period(start, end);

                mBinding.durationValue.setText(PaycheckHelper.formatPeriod(period));
            }
        }
    }
}
