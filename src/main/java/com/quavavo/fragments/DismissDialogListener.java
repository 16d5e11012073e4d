/*
 * Dismisses the dialog it is set on when pressed; WatchVideoClickListener uses it for the OK
 * button of its message dialog.
 */
package com.quavavo.fragments;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

	@SuppressWarnings("unused")
	private WatchVideoClickListener listener;

	DismissDialogListener(WatchVideoClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
