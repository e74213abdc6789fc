// Stand-in for RateMeMaybe (com.kopfgeldjaeger.ratememaybe), which the Maven registry does not
// serve. Each run() counts one use; once enough uses and days have passed since the first use, it
// asks the user to rate the app. "Rate" opens the app's store page and "No" stops the prompts for
// good; dismissing the dialog asks again after the reminder minimums.
package com.kopfgeldjaeger.ratememaybe;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

public class RateMeMaybe {
    private static final String PREFERENCES = "rate_me_maybe";
    private static final String USES = "uses";
    private static final String FIRST_USE = "first_use";
    private static final String REMINDING = "reminding";
    private static final String DONE = "done";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final Activity mActivity;
    private final SharedPreferences mPreferences;
    private int mUsesBeforePrompt;
    private int mDaysBeforePrompt;
    private int mUsesBeforeReminder;
    private int mDaysBeforeReminder;
    private String mDialogTitle;
    private String mDialogMessage;
    private String mPositiveBtn;
    private String mNegativeBtn;

    public RateMeMaybe(Activity activity) {
        mActivity = activity;
        mPreferences = activity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
    }

    public void setPromptMinimums(int usesBeforePrompt, int daysBeforePrompt,
                                  int usesBeforeReminder, int daysBeforeReminder) {
        mUsesBeforePrompt = usesBeforePrompt;
        mDaysBeforePrompt = daysBeforePrompt;
        mUsesBeforeReminder = usesBeforeReminder;
        mDaysBeforeReminder = daysBeforeReminder;
    }

    public void setDialogTitle(String title) { mDialogTitle = title; }
    public void setDialogMessage(String message) { mDialogMessage = message; }
    public void setPositiveBtn(String label) { mPositiveBtn = label; }
    public void setNegativeBtn(String label) { mNegativeBtn = label; }

    public void run() {
        if (mPreferences.getBoolean(DONE, false)) {
            return;
        }
        long now = System.currentTimeMillis();
        long firstUse = mPreferences.getLong(FIRST_USE, now);
        int uses = mPreferences.getInt(USES, 0) + 1;
        mPreferences.edit().putLong(FIRST_USE, firstUse).putInt(USES, uses).apply();

        boolean reminding = mPreferences.getBoolean(REMINDING, false);
        int minimumUses = reminding ? mUsesBeforeReminder : mUsesBeforePrompt;
        int minimumDays = reminding ? mDaysBeforeReminder : mDaysBeforePrompt;
        if (uses >= minimumUses && now - firstUse >= minimumDays * DAY_MILLIS) {
            showDialog();
        }
    }

    private void showDialog() {
        new AlertDialog.Builder(mActivity)
                .setTitle(mDialogTitle)
                .setMessage(mDialogMessage)
                .setPositiveButton(mPositiveBtn, (dialog, which) -> {
                    mPreferences.edit().putBoolean(DONE, true).apply();
                    openStorePage();
                })
                .setNegativeButton(mNegativeBtn, (dialog, which) ->
                        mPreferences.edit().putBoolean(DONE, true).apply())
                .setOnCancelListener(dialog -> mPreferences.edit()
                        .putBoolean(REMINDING, true)
                        .putInt(USES, 0)
                        .putLong(FIRST_USE, System.currentTimeMillis())
                        .apply())
                .show();
    }

    private void openStorePage() {
        String packageName = mActivity.getPackageName();
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
