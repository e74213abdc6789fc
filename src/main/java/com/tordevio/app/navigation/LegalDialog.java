/*
 * Shows an agreement dialog with no cancel. The agree button stores AGREEMENT_KEY as true in the
 * navigation preferences and then notifies the callback; the decline button only notifies. The
 * callback is read when a button is pressed, so it can be set after construction; with none set,
 * the buttons still close the dialog.
 */
package com.tordevio.app.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tordevio.app.R;

/**
 * The terms the driver agrees to before the first guidance. Agreeing is stored, so the navigation
 * screen does not ask again.
 */
public class LegalDialog extends AlertDialog {

    static final String AGREEMENT_KEY = "AGREEMENT_KEY";

    public interface Callback {
        void didAgree();

        void didNotAgree();
    }

    private Callback mCallback;

    public LegalDialog(final Context context) {
        super(context);
        setTitle(R.string.legal_title);
        setMessage(context.getString(R.string.legal_text));
        // Because the dialog is not cancellable, back or an outside tap cannot close it without a
        // choice.
        setCancelable(false);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.legal_agree), (dialog, which) -> {
            // The flag is stored before the callback runs, so code that reacts to didAgree already
            // sees it.
            context.getSharedPreferences(NavigationActivity.PREFERENCES_KEY, Context.MODE_PRIVATE)
                    .edit().putBoolean(AGREEMENT_KEY, true).apply();
            if (mCallback != null) {
                mCallback.didAgree();
            }
        });
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.legal_decline), (dialog, which) -> {
            if (mCallback != null) {
                mCallback.didNotAgree();
            }
        });
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }
}
