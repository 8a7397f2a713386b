/*
 * Shows a non-cancelable horizontal progress dialog through static calls that post messages to the
 * most recently constructed instance, so the dialog is shown, hidden and updated on that handler's
 * thread. A constructor must run before any static call, because each one sends through the shared
 * handler. Message code 0 shows the dialog, 1 hides it and 2 sets progress from obj.
 */
package com.lanmerix.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.lanmerix.strategy.wargame.sengoku.shogun.WSActivity;

public class ecProgress extends Handler {
	protected static WSActivity mContext;
	protected static int unzipFile = 86;
	/** The handler that the static calls send to: the most recently constructed one. */
	protected static ecProgress mHandler;
	private ProgressDialog mProgressDialog;

	public ecProgress(Activity ctx) {
		mContext = (WSActivity)ctx;
		mHandler = this;
		mProgressDialog = new ProgressDialog(ctx);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
	}
	
	public static void static_ShowProgress() {
		Message message = new Message();
		message.what = 0;
		message.obj = 0;
		mHandler.sendMessage(message);
	}

	public static void static_HideProgress() {
		Message message = new Message();
		message.what = 1;
		message.obj = 1;
		mHandler.sendMessage(message);
	}

	public static void static_SetProgress(int progress) {
		Message message = new Message();
		message.what = 2;
		message.obj = progress;
		mHandler.sendMessage(message);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Show and hide messages also carry an Integer in obj, because this cast runs for every
		// message before the switch; a null or non-Integer obj would throw here.
		int progress = (Integer) msg.obj;
		switch (msg.what) {
		case 0:
			ShowProgressDialog();
			break;
		case 1:
			HideProgressDialog();
			break;
		case 2:
			SetProgress(progress);
			break;
		}
	}

	private void ShowProgressDialog() {
		mProgressDialog.show();
	}

	public void HideProgressDialog() {
		mProgressDialog.dismiss();
	}

	private void SetProgress(int progress) {
		mProgressDialog.setProgress(progress);
	}
}
