package com.quavavo.helpers;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.quavavo.model.SubtitleEntry;
import com.wb.headsup.R;

import java.util.ArrayList;

/**
 * Shows timed subtitles over a video on a background thread, checking every 200 ms against
 * wall-clock time measured from the call to displaySubtitles.
 */
public class VideoOverlayDisplayer {

	View greenFlashView;
	
	private Activity activity;
	private TextView topText;
	private TextView middleText;
	
	ArrayList<SubtitleEntry> currentlyDisplayedSubtitles = new ArrayList<SubtitleEntry>();
	ArrayList<SubtitleEntry> subTitlesToEraseBuffer = new ArrayList<SubtitleEntry>();

	private static final int TIME_STEP_LENGTH_MILLIS = 200;
	// the thread that shows subtitles; a thread that is no longer this one stops
	private volatile Thread subtitleDisplayThread;
	
	public VideoOverlayDisplayer(Activity activity, View videoContainer) {
		this.activity = activity;
		
		initUI(videoContainer);
	}
	
	private void initUI(View videoContainer) {
		topText = (TextView) videoContainer.findViewById(R.id.video_overlay_top_text);
		middleText = (TextView) videoContainer.findViewById(R.id.video_overlay_middle_text);
		greenFlashView = videoContainer.findViewById(R.id.video_overlay_green_flash);
	}
	
	public void displaySubtitles(final ArrayList<SubtitleEntry> subTitles, final long videoLengthMillis, final MediaPlayer mediaPlayer) {
		
		stopSubtitleDisplay();
		clearScreen();
		// waits for a stopped thread to leave the list
		synchronized(currentlyDisplayedSubtitles) {
			currentlyDisplayedSubtitles.clear();
		}
		
		subtitleDisplayThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				long videoStartPlaybackTime = System.currentTimeMillis();
				long currentTime = 0;
				int nextSubToDisplayIndex = 0;
	
				synchronized(currentlyDisplayedSubtitles) {
					// Timing uses System.currentTimeMillis from thread start, not the MediaPlayer
					// position, so pausing or seeking is not followed.
					while (currentTime < videoLengthMillis && Thread.currentThread() == subtitleDisplayThread) {
			
						//1. New subtitles added to currentlyDisplayedSubtitles list.
						//2. subtitels for 'currentTime' shouldn't be erased. Instead, 'endTime' is given, and at end time subtitle is erased / replaced.
						while(nextSubToDisplayIndex < subTitles.size()) {
							SubtitleEntry sub = subTitles.get(nextSubToDisplayIndex);
							long subStartMilliseconds = sub.getStartTime();
			
							if(subStartMilliseconds <= currentTime) {
								display(sub);
								nextSubToDisplayIndex++;
							} else {
								break;
							}
			
						}
						
						try {
							Thread.sleep(TIME_STEP_LENGTH_MILLIS);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
			
						currentTime = (System.currentTimeMillis() - videoStartPlaybackTime);
			
						
						// Erased entries are collected in a buffer and removed after the loop,
						// because removing inside the for-each would throw
						// ConcurrentModificationException.
						subTitlesToEraseBuffer.clear();
						//delete subtitles whose endTime is finished
						for(SubtitleEntry currentSub: currentlyDisplayedSubtitles) {
							if(currentSub.getEndTime() <= currentTime) {
								erase(currentSub);
							}
						}
						currentlyDisplayedSubtitles.removeAll(subTitlesToEraseBuffer);
					}
				}
				
				
			}
		});
		subtitleDisplayThread.start();
		
		
	}
	
	public void stopSubtitleDisplay() {
		Thread thread = subtitleDisplayThread;
		subtitleDisplayThread = null;
		if (thread != null) {
			thread.interrupt();
		}
	}
	
	final void display(final SubtitleEntry subtitle) {
		currentlyDisplayedSubtitles.add(subtitle);
		final TextView pointedTextView = getPointedTextView(subtitle.getMarginV());
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				pointedTextView.setText(subtitle.getText());
			}
		});
		// the flash stays a second without holding up later subtitles
		if(subtitle.getText().equals("CORRECT!")) {
			flashGreen();
		}
	}
	
	final void erase(SubtitleEntry subtitle) {
		subTitlesToEraseBuffer.add(subtitle);
				
		// remove subtitle from screen only if it is currently shown to the user
		final TextView pointedTextView = getPointedTextView(subtitle.getMarginV());

		
		String currentText = pointedTextView.getText().toString().trim();
		// The text is cleared only if the view still shows this subtitle, so a newer subtitle on
		// the same view is not blanked.
		if(currentText.equals(subtitle.getText())) {
			
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					pointedTextView.setText("");
				}
			});
		}
	}
	
	private void flashGreen() {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				greenFlashView.setVisibility(View.VISIBLE);
			}
		});
		greenFlashView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				greenFlashView.setVisibility(View.GONE);
			}
		}, 1000);
	}

	private void clearScreen() {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				topText.setText("");
				middleText.setText("");
				greenFlashView.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Words sit at the top of the video, CORRECT! and PASS in the middle.
	 */
	private TextView getPointedTextView(int marginV) {
		return marginV == SubtitleEntry.POSITION_MIDDLE ? middleText : topText;
	}
}
