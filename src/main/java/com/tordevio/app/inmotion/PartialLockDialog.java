/*
 * Narrower variant of the lock dialog: a transparent, undimmed window pinned to the left edge, so
 * the rest of the screen stays visible. Its arguments add a pixel width to the parent's state and
 * message, and onCreateDialog applies that width with full height. As in the parent, the back key
 * is consumed and the dialog cannot be cancelled.
 */
package com.tordevio.app.inmotion;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public class PartialLockDialog extends InMotionLockDialog {

	public static final String FRAGMENT_TAG = "PartialInMotionLockDialog";

	public static final String IN_MOTION_DIALOG_WIDTH_KEY = "IN_MOTION_DIALOG_WIDTH_KEY";

	/**
	 * Adds the window width, in pixels, to the same arguments the parent stores.
	 */
	public static PartialLockDialog newInstance(InMotionState messageType, String localizedMessage, int dialogWidth) {
		PartialLockDialog dialog = new PartialLockDialog();

		Bundle args = new Bundle();
		args.putInt(IN_MOTION_DIALOG_MSG_STATE_KEY, messageType.ordinal());
		args.putString(IN_MOTION_DIALOG_MSG_KEY, localizedMessage);
		args.putInt(IN_MOTION_DIALOG_WIDTH_KEY, dialogWidth);
		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle bundle) {
		Bundle args = getArguments();
		int msgType = args.getInt(IN_MOTION_DIALOG_MSG_STATE_KEY);
		String msg = args.getString(IN_MOTION_DIALOG_MSG_KEY);
		int dialogWidth = args.getInt(IN_MOTION_DIALOG_WIDTH_KEY);
		InMotionState state = InMotionState.values()[msgType];


		mDialog = new Dialog(getActivity());
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		updateMessage(state, msg);

		Window window = mDialog.getWindow();
		WindowManager.LayoutParams windowParams = window.getAttributes();
		// With LEFT gravity and a width of 400, the dialog is a 400-pixel strip at the left edge
		// running the full screen height.
		windowParams.gravity = Gravity.LEFT;
		// Clearing the dim flag leaves the screen beside the strip at full brightness.
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setAttributes(windowParams);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setLayout(dialogWidth, WindowManager.LayoutParams.MATCH_PARENT);

		mDialog.setCancelable(false);
		// Touches outside the strip do not close it.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int code, KeyEvent event) {
				if (code == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		return mDialog;
	}

}
