/*
 * Handles the watch-video button. It opens the video card with the round's real words when a
 * recording was made and succeeded; otherwise it explains in a dialog why no video can be shown.
 */
package com.quavavo.fragments;

import android.app.AlertDialog;
import android.view.View;

import com.quavavo.helpers.SwrveHelper;
import com.quavavo.utils.Common;

import java.util.ArrayList;

class WatchVideoClickListener implements View.OnClickListener {

	private CrocsScoreCard card;
	private ArrayList wordsOrig;

	WatchVideoClickListener(CrocsScoreCard card, ArrayList wordsOrig) {
		this.card = card;
		this.wordsOrig = wordsOrig;
	}

	@Override
	public void onClick(View v) {
		String path = Common.getDefaultVideoPath();
		
		// A null default video path stops here with the SD-card dialog, before the recording
		// checks are made.
		if (path == null) {
			String message = "Could not show video. Please check if SD card is properly mounted and try again.";
			Common.showSDCardNotMountedDialog(card.getActivity(), message);
			return;
		}
		
		// was recording and properly recorded
		if (card.wasRecording && card.gamePlay.hasRecordedProperly) {
			// wordsOrig holds only the real words, without the empty spacer entries that the list
			// shows.
			card.gamePlay.showWatchVideoCard(wordsOrig);
			
			SwrveHelper.sendEvent("video.watch");
		}
		// wasn't recording, or wasn't properly recorded
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					card.getActivity());
			AlertDialog dialog = builder.create();

			// This branch is reached only when one of the two checks failed, so exactly one
			// message is set: a missing recording is reported before a failed one.
			if (!card.wasRecording) {
				dialog.setMessage("Video feature requires a front-facing camera.");
			} else if (!card.gamePlay.hasRecordedProperly) {
				dialog.setMessage("Video was not recorded properly. Could not be played.");
			}

			dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
					new DismissDialogListener(this));
			
			dialog.show();
		}
	}
}
