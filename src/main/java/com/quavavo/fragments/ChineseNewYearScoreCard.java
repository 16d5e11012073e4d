/*
 * Shows the end-of-round score card: played words are revealed one by one in a list while a
 * correct-answer counter rises, with buttons to watch the round's video, play again, close the
 * game or open a sponsor link. Words and a recording flag arrive through the fragment arguments.
 * onViewCreated binds the hosting GamePlay activity, registers sounds, scales the views by screen
 * width, builds the adapter and starts a thread that posts one word to the UI thread every 700 ms.
 * Sounds are released on pause, and the reveal thread is interrupted when the view is destroyed.
 */
package com.quavavo.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quavavo.activities.GamePlay;
import com.quavavo.helpers.SharedPreferencesHelper;
import com.quavavo.helpers.SwrveHelper;
import com.quavavo.model.Word;
import com.quavavo.utils.Common;
import com.quavavo.utils.DisplayArea;
import com.wb.headsup.R;

import java.util.ArrayList;

public class ChineseNewYearScoreCard extends Fragment {
	
	WordListAdapter adapter;
	
	private static final String EXTRA_WORDS = "extra_words"; 
	private static final String EXTRA_WAS_RECORDING = "extra_was_recording"; 
	
	TextView correctCountText;
	ListView wordsList;
	private Button watchVideoButton;
	private Button playAgainButton;
	private View backgroundView;
	private ImageView topText;
	private ImageView topTextContainer;
	private ImageView topImage;
	private ImageView middleImageLeft;
	private ImageView middleImageRight;
	private ImageView bottomImage;
	
	/**
	 * Actual screen width divided by the design width dimension; every size passed through
	 * getWidthFactored is multiplied by it.
	 */
	private double widthFactor;
	private int screenWidth;
	private LinearLayout chineseNewYearLinkOut;
	
	/**
	 * Rows actually shown: starts with one blank top-space entry and grows by one entry per reveal
	 * step.
	 */
	private ArrayList<Word> wordsToUse = new ArrayList<Word>();
	
	/**
	 * Played words plus one trailing blank entry; the adapter compares row positions against its
	 * size, and the reveal thread locks on it.
	 */
	ArrayList<Word> words;
	/**
	 * Handle of the opening jingle, assigned only on the first registration and released on every
	 * pause.
	 */
	private int scoreCardSoundId;
	int scoreCardCorrectSoundId;
	boolean wasRecording;
	
	int correctCount = 0;
	
	/**
	 * True until the first onResume; also limits the opening jingle to the first registration.
	 */
	private boolean isFirst = true;
	/**
	 * Hosting activity, cast in onViewCreated; used for sounds, navigation and the recording
	 * state, so it must be set before initUI runs.
	 */
	GamePlay gamePlay;
	
	/**
	 * Instantiate scorecard from words given.
	 * @param words the words of the finished round
	 * @param wasRecording whether the round was recorded on video
	 * @return the new scorecard fragment
	 */
	public static ChineseNewYearScoreCard instantiate(ArrayList<Word> words, boolean wasRecording) {
		// Both values travel in the arguments bundle, so they come back with the fragment and are
		// read again in initUI.
		Bundle bundle = new Bundle();
		
		bundle.putParcelableArrayList(EXTRA_WORDS, words);
		bundle.putBoolean(EXTRA_WAS_RECORDING, wasRecording);
		
		ChineseNewYearScoreCard fragment = new ChineseNewYearScoreCard();
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.chinese_new_year_scorecard_fragment, null);
	}
	
	/**
	 * Order matters: gamePlay must be set before registerSoundEffects and initUI, which both call
	 * into it, and initUI must build the adapter before startPopulating begins posting words to
	 * it.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		gamePlay = (GamePlay)getActivity();
		
		registerSoundEffects();
		
		initUI(view);
		startPopulating();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The first resume follows onViewCreated, which already registered the sounds; only later
		// resumes, after onPause released them, register again.
		if (isFirst) {
			isFirst = false;
		} else {
			registerSoundEffects();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		unregisterSoundEffects();
	}
	
	private void initUI(View v) {
		correctCountText = (TextView) v.findViewById(R.id.scorecard_correct_count);
		wordsList = (ListView) v.findViewById(R.id.scorecard_words_list);
		watchVideoButton = (Button) v.findViewById(R.id.scorecard_watch_video_button);
		playAgainButton = (Button) v.findViewById(R.id.scorecard_play_again_button);
		backgroundView = v.findViewById(R.id.scorecard_list_background_view);
		topText = (ImageView) v.findViewById(R.id.scorecard_words_top_text);
		topTextContainer = (ImageView) v.findViewById(R.id.scorecard_words_top_text_container);
		topImage = (ImageView) v.findViewById(R.id.scorecard_words_top_image);
		middleImageLeft = (ImageView) v.findViewById(R.id.scorecard_words_middle_image_left);
		middleImageRight = (ImageView) v.findViewById(R.id.scorecard_words_middle_image_right);
		bottomImage = (ImageView) v.findViewById(R.id.scorecard_words_bottom_image);
		
		chineseNewYearLinkOut = (LinearLayout) v.findViewById(R.id.chinese_new_year_score_card_link_out);
		
		screenWidth = DisplayArea.getDisplayWidth();
		
		// Example: a 1080 px screen against a 720 px design width gives 1.5, so a 40 px design
		// height becomes 60 px.
		widthFactor = (double) screenWidth / getResources().getDimension(R.dimen.screen_width);
		
		adjustOnWidth();
		
		correctCountText.setText(correctCount+"");

		// words must be filled before the adapter is built, because the adapter constructor
		// captures this list from the card.
		words = new ArrayList<Word>(getArguments().getParcelableArrayList(EXTRA_WORDS));
		// Snapshot taken before the blank entry is appended, so the video card receives only the
		// played words.
		final ArrayList<Word> wordsOrig = new ArrayList<Word>(words);
		
		wasRecording = getArguments().getBoolean(EXTRA_WAS_RECORDING);
		
		// extra entry that is shown as the trailing space row of the list
		words.add(new Word());
		
		// This blank entry at position 0 becomes the top space row. With 3 played words, words has
		// 4 entries and wordsToUse ends with 5, positions 0 and 4 being space rows.
		wordsToUse.add(new Word());
		adapter = new WordListAdapter(this, getActivity(), wordsToUse);
		wordsList.setAdapter(adapter);
		
		if (SharedPreferencesHelper.isVideoPlaybackEnabled()) {
			watchVideoButton.setVisibility(View.VISIBLE);
		} else {
			playAgainButton.setVisibility(View.VISIBLE);
		}
		
		watchVideoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// if this device reported no external storage, then inform user and do nothing
				if (Common.getDefaultVideoPath() == null) {
					Common.showSDCardNotMountedDialog(getActivity(),
							"Could not show video. Please check if SD card is properly mounted and try again.");
					return;
				}
				
				// Refuses playback with a message when the round was not recorded or the activity
				// reports a bad recording; the first check wins if both fail.
				if (!wasRecording || !gamePlay.hasRecordedProperly) {
					
					AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
					if (!wasRecording) {
						alertDialog.setMessage("Video feature requires a front-facing camera.");
					} else if (!gamePlay.hasRecordedProperly) {
						alertDialog.setMessage("Video was not recorded properly. Could not be played.");
					}
					
					alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.show();	
					return;
				}
				gamePlay.showWatchVideoCard(wordsOrig);
				
				SwrveHelper.sendEvent("video.watch");
			}
		});
		
		playAgainButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gamePlay.showGamePlayCard();
			}
		});
		
		// tapping the top text closes the game screen
		topText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gamePlay.finish();
			}
		});
		chineseNewYearLinkOut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToMovieSite();
			}
		});
	}
	
	private void adjustOnWidth() {
		// Usable width: screen width minus a 12 dp margin on each side, in pixels and not scaled
		// by widthFactor.
		int viewWidth = (int)(screenWidth - getResources().getDimension(R.dimen.margin_12_dp) * 2);
		
		int topTotalHeight;
		int viewHeight, viewWidthAll, marginTop, marginBottom;
		
		viewWidthAll = viewWidth;
		viewHeight = getWidthFactored(getResources().getDimension(R.dimen.scorecard_tap_to_pick_another_deck_bg_height));
		marginTop = 0;
		marginBottom = 0;
		// Remembered so the top image below starts exactly where the text container ends.
		topTotalHeight = viewHeight;
		setParams(topTextContainer, viewWidthAll, viewHeight, marginTop, marginBottom);
		
		viewWidthAll = viewWidth;
		viewHeight = getWidthFactored(getResources().getDimension(R.dimen.scorecard_words_scored_bg_height));
		marginTop = topTotalHeight;
		marginBottom = 0;
		setParams(topImage, viewWidthAll, viewHeight, marginTop, marginBottom);
		
		viewWidthAll = RelativeLayout.LayoutParams.WRAP_CONTENT;
		viewHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
		marginTop = getWidthFactored(getResources().getDimension(R.dimen.scorecard_correct_counter_text_margin_top));
		marginBottom = 0;
		setParams(correctCountText, viewWidthAll, viewHeight, marginTop, marginBottom);
		
		viewWidthAll = viewWidth;
		viewHeight = RelativeLayout.LayoutParams.MATCH_PARENT;
		marginTop = getWidthFactored(getResources().getDimension(R.dimen.scorecard_list_view_margin_top));
		marginBottom = getWidthFactored(getResources().getDimension(R.dimen.scorecard_list_view_margin_bottom));
		setParams(backgroundView, viewWidthAll, viewHeight, marginTop, marginBottom);
		
		viewWidthAll = viewWidth;
		viewHeight = RelativeLayout.LayoutParams.MATCH_PARENT;
		// The list's top margin adds unscaled padding, logo and button heights to the scaled
		// background margin, see calculateTopMarginForWordsList.
		marginTop = calculateTopMarginForWordsList();
		marginBottom = getWidthFactored(getResources().getDimension(R.dimen.scorecard_list_view_margin_bottom));
		setParams(wordsList, viewWidthAll, viewHeight, marginTop, marginBottom);
		
		viewWidthAll = getWidthFactored(getResources().getDimension(R.dimen.scorecard_dark_blue_border_width));
		marginTop = 0;
		marginBottom = 0;
		// Besides the MATCH_PARENT height, the ALIGN_TOP and ALIGN_BOTTOM rules added in
		// setParamsForMiddleBorders stretch the borders to the background view.
		setParamsForMiddleBorders(middleImageLeft, viewWidthAll, RelativeLayout.LayoutParams.MATCH_PARENT, marginTop, marginBottom);
		
		viewWidthAll = getWidthFactored(getResources().getDimension(R.dimen.scorecard_dark_blue_border_width));
		marginTop = 0;
		marginBottom = 0;
		setParamsForMiddleBorders(middleImageRight, viewWidthAll, RelativeLayout.LayoutParams.MATCH_PARENT, marginTop, marginBottom);
		
		// The bottom image spans the full screen width and is pinned to the parent bottom with an
		// unscaled bottom margin.
		viewWidthAll = screenWidth;
		viewHeight = getWidthFactored(getResources().getDimension(R.dimen.scorecard_bottom_floral_image_height));
		marginTop = 0;
		marginBottom = (int)getResources().getDimension(R.dimen.margin_neg_12_dp);
		setParams(bottomImage, viewWidthAll, viewHeight, marginTop, marginBottom, true);
		
		// Button width is the usable width minus its scaled combined side margins; both buttons
		// are laid out although only one is shown.
		viewWidthAll = viewWidth - getWidthFactored(getResources().getDimension(R.dimen.scorecard_watch_video_button_left_plus_right_margin));
		viewHeight = getWidthFactored(getResources().getDimension(R.dimen.scorecard_watch_video_button_height));
		marginTop = 0;
		marginBottom = getWidthFactored(getResources().getDimension(R.dimen.scorecard_watch_video_button_margin_bottom));
		setParams(watchVideoButton, viewWidthAll, viewHeight, marginTop, marginBottom, true);
		
		viewWidthAll = viewWidth - getWidthFactored(getResources().getDimension(R.dimen.scorecard_play_again_button_left_plus_right_margin));
		viewHeight = getWidthFactored(getResources().getDimension(R.dimen.scorecard_play_again_button_height));
		marginTop = 0;
		marginBottom = getWidthFactored(getResources().getDimension(R.dimen.scorecard_play_again_button_margin_bottom));
		setParams(playAgainButton, viewWidthAll, viewHeight, marginTop, marginBottom, true);
		
		// getDimension returns pixels; dividing by the density scale gives a density-independent
		// size, then scaled by widthFactor. Example: 48 px at density 2.0 gives 24, times 1.5
		// gives 36.
		float correctCountTextSize = getResources().getDimension(R.dimen.scorecard_correct_counter_text_size) / Common.getDeviceDensityScale(gamePlay);
		correctCountText.setTextSize((float)(correctCountTextSize*widthFactor));
	}
	
	/**
	 * Opens the sponsor URL from string resources with ACTION_VIEW, then logs the click to Flurry
	 * and to Swrve with the current deck title in the event name.
	 */
	final void goToMovieSite() {
		String movieUrl = getString(R.string.chinese_new_year_out_link);
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(movieUrl));
		getActivity().startActivity(intent);
		// send flurry event
		FlurryAgent.logEvent("Linked out to Chinese New Year website.");
		SwrveHelper.sendEvent(String.format("sponsored.free.%s.link.click", gamePlay.getDeck().getTitle()));
	}
	
	private int calculateTopMarginForWordsList() {
		int marginTop = 0;
		// Only this first term is scaled by widthFactor; padding, logo height and button height
		// are added as raw pixels.
		marginTop = getWidthFactored(getResources().getDimension(R.dimen.scorecard_list_view_margin_top));
		int paddingTop = (int) getResources().getDimension(R.dimen.scorecard_list_view_padding_top);
		marginTop += paddingTop;
		marginTop += (int) getResources().getDimension(R.dimen.chinese_new_year_scorecard_logo_height);
		marginTop += (int) getResources().getDimension(R.dimen.scorecard_tap_to_pick_another_deck_button_height);
		return marginTop;
	}
	
	private int getWidthFactored(float constantValue) {
		return (int)(constantValue * widthFactor);
	}

	private void setParams(View currentView, int width, int height, int marginTop, int marginBottom) {
		setParams(currentView, width, height, marginTop, marginBottom, false);
	}
	/**
	 * The view's parent must be a RelativeLayout or the cast throws. Left and right margins are
	 * kept, top and bottom replaced, and rules are added to the ones already set.
	 */
	private void setParams(View currentView, int width, int height, int marginTop, int marginBottom, boolean positionAtBottomParent) {
		RelativeLayout.LayoutParams currentLayoutParams = (RelativeLayout.LayoutParams) currentView.getLayoutParams();
		currentLayoutParams.setMargins(currentLayoutParams.leftMargin, marginTop, currentLayoutParams.rightMargin, marginBottom);
		currentLayoutParams.height = height;
		currentLayoutParams.width = width;
		
		//re-position
		currentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// move to bottom of parent
		if(positionAtBottomParent)
			currentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
		currentView.setLayoutParams(currentLayoutParams);
	}
	
	private void setParamsForMiddleBorders(View currentView, int width, int height, int marginTop, int marginBottom) {
		RelativeLayout.LayoutParams currentLayoutParams = (RelativeLayout.LayoutParams) currentView.getLayoutParams();
		currentLayoutParams.setMargins(currentLayoutParams.leftMargin, marginTop, currentLayoutParams.rightMargin, marginBottom);
		currentLayoutParams.height = height;
		currentLayoutParams.width = width;
		
		//re-position
		currentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		currentLayoutParams.addRule(RelativeLayout.ALIGN_TOP, backgroundView.getId());
		currentLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, backgroundView.getId());
			
		currentView.setLayoutParams(currentLayoutParams);
	}
	private void registerSoundEffects() {
		// Only the first registration also plays the jingle; later calls re-register just the
		// correct-answer sound.
		if (isFirst) scoreCardSoundId = gamePlay.registerSoundEffectAndPlay(R.raw.score_card);
		scoreCardCorrectSoundId = gamePlay.registerSoundEffect(R.raw.score_card_correct);
	}
	
	private void unregisterSoundEffects() {
		gamePlay.unregisterSoundEffect(scoreCardSoundId);
		gamePlay.unregisterSoundEffect(scoreCardCorrectSoundId);
	}
	
	final void playSound(int sound) {
		gamePlay.playSound(sound, false);
	}
	
	// the reveal thread, stopped when the card is left
	Thread populateThread;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// An interrupt during or before the thread's next sleep makes sleep throw and run return,
		// so no further words are posted to the destroyed views.
		populateThread.interrupt();
	}

	private void startPopulating() {
		// Runs off the UI thread so the 700 ms pauses do not block it; each view change is posted
		// back with runOnUiThread.
		populateThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Iterates words including the trailing blank entry, which is revealed last and
				// becomes the bottom space row.
				synchronized (words) {
					for (final Word word : words) {
						try {
							// With 3 played words the loop posts 4 entries, finishing about 2.8
							// seconds after start.
							Thread.sleep(700);
							
							gamePlay.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// 1 marks a correctly answered word
									if (word.getResult() == Word.RESULT_CORRECT) {
										correctCount++;

										playSound(scoreCardCorrectSoundId);

										correctCountText.setText(correctCount+"");
									}
									
									// Adding to the adapter appends to wordsToUse, which it wraps,
									// and refreshes the list.
									adapter.add(word);
									
									wordsList.smoothScrollToPosition(adapter.getCount() - 1);
								}
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
							// the card was left: no more words
							return;
						}
					}
				}
			}
		});
		populateThread.start();
	}
}
