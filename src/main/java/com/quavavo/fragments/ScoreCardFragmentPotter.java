/*
 * Shows the end-of-round score card: it reads a word list and a recording flag from its arguments,
 * sizes its views in proportion to the screen width, then reveals the words into a list one at a
 * time from a background thread, counting each correct one and playing a sound for it. Buttons
 * hand control back to the hosting GamePlay activity, which replays the recorded video, starts
 * another round or closes. Sound effects are registered when the view is created and again on each
 * later resume, and released on each pause. The reveal thread is interrupted when the view is
 * destroyed.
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
import android.widget.AbsListView;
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
import com.quavavo.model.Deck;
import com.quavavo.model.Word;
import com.quavavo.utils.Common;
import com.quavavo.utils.DisplayArea;
import com.quavavo.utils.Log;
import com.wb.headsup.R;

import java.util.ArrayList;

public class ScoreCardFragmentPotter extends Fragment
{
	/**
	 * Argument key for the parcelable word list that initUI reads back.
	 */
	private static final String EXTRA_WORDS = "extra_words";

	private static final String EXTRA_WAS_RECORDING = "extra_was_recording";

	private ImageView topTextContainer;

	private ImageView topImage;
	private ImageView topText;
	private ImageView middleImageLeft;
	private ImageView middleImageRight;
	private ImageView bottomImage;
	private Button watchVideoButton;
	private Button playAgainButton;

	/**
	 * Ratio of the real display width to the layout's design width, and every scaled size is
	 * multiplied by it; for example, a 1080 px display over a screen_width dimension of 720 px
	 * gives 1.5.
	 */
	private double widthFactor;

	private int screenWidth;

	/**
	 * Backing list of the adapter: it starts with one blank Word and grows as the reveal thread
	 * adds each word.
	 */
	private ArrayList<Word> wordsToUse = new ArrayList<Word>();

	/**
	 * Number of correct words revealed so far; it is changed only inside the Runnable posted to
	 * the UI thread.
	 */
	int correctCount = 0;

	WordListAdapter adapter;

	TextView correctCountText;

	ListView wordsList;

	private int scoreCardSoundId;

	int scoreCardCorrectSoundId;

	boolean wasRecording;

	GamePlay gamePlay;

	ArrayList<Word> words;

	/**
	 * True until the first onResume. registerSoundEffects reads it so the intro sound is
	 * registered and played only on the first registration, and onResume reads it to skip
	 * registering again straight after onViewCreated.
	 */
	private boolean isFirst = true;

	private LinearLayout gameNightBanner;

	/**
	 * Stores the words and the recording flag as fragment arguments, so they survive the system
	 * re-creating the fragment; initUI reads them back.
	 */
	public static ScoreCardFragmentPotter instantiate(ArrayList<Word> words, boolean wasRecording)
	{
		Bundle args = new Bundle();
		args.putParcelableArrayList(EXTRA_WORDS, words);
		args.putBoolean(EXTRA_WAS_RECORDING, wasRecording);
		ScoreCardFragmentPotter frag = new ScoreCardFragmentPotter();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.scorecard_fragment_potter, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The host must be a GamePlay, because sounds, the deck and navigation all go through it.
		gamePlay = (GamePlay) getActivity();
		registerSoundEffects();
		initUI(view);
		// initUI sets up words, the adapter and the views that the reveal thread uses, so
		// startPopulating has to run after it.
		startPopulating();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// onViewCreated has already registered the sounds for the first resume, so only later
		// resumes, which follow an onPause that released them, register again.
		if (isFirst)
		{
			isFirst = false;
		}
		else
		{
			registerSoundEffects();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		unregisterSoundEffects();
	}

	private void initUI(View view)
	{
		correctCountText = (TextView) view.findViewById(R.id.scorecard_correct_count);

		wordsList = (ListView) view.findViewById(R.id.scorecard_words_list);

		watchVideoButton = (Button) view.findViewById(R.id.scorecard_watch_video_button);
		playAgainButton = (Button) view.findViewById(R.id.scorecard_play_again_button);

		topText = (ImageView) view.findViewById(R.id.scorecard_words_top_text);
		topTextContainer = (ImageView) view.findViewById(R.id.scorecard_words_top_text_container);

		topImage = (ImageView) view.findViewById(R.id.scorecard_words_top_image);

		middleImageLeft = (ImageView) view.findViewById(R.id.scorecard_words_middle_image_left);
		middleImageRight = (ImageView) view.findViewById(R.id.scorecard_words_middle_image_right);
		bottomImage = (ImageView) view.findViewById(R.id.scorecard_words_bottom_image);
		gameNightBanner = (LinearLayout) view.findViewById(R.id.gamenight_scorecard_banner);

		screenWidth = DisplayArea.getDisplayWidth();
		// widthFactor has to be set before adjustOnWidth, which scales every size by it.
		widthFactor = (double) screenWidth / getResources().getDimension(R.dimen.screen_width);

		adjustOnWidth();

		correctCountText.setText(correctCount + "");

		// Copied into a new list so that the blank Word added below does not change the argument
		// list.
		words = new ArrayList<Word>(getArguments()
				.getParcelableArrayList(EXTRA_WORDS));
		// The list without the trailing blank Word, kept for the video card.
		final ArrayList<Word> wordsOrig = new ArrayList<Word>(words);

		wasRecording = getArguments().getBoolean(EXTRA_WAS_RECORDING);

		// A blank Word appended to the reveal queue; it is revealed last, like any other entry.
		words.add(new Word());

		// The list shows one blank entry before any word is revealed.
		wordsToUse.add(new Word());

		adapter = new WordListAdapter(this, getActivity(), wordsToUse);
		wordsList.setAdapter(adapter);

		// Only one of the two buttons is made visible, chosen by the video playback setting.
		if (SharedPreferencesHelper.isVideoPlaybackEnabled())
		{
			watchVideoButton.setVisibility(View.VISIBLE);
		}
		else
		{
			playAgainButton.setVisibility(View.VISIBLE);
		}

		watchVideoButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With no default video path, only the SD card dialog is shown.
				if (Common.getDefaultVideoPath() == null)
					Common.showSDCardNotMountedDialog(getActivity(), "Could not show video. Please check if SD card is properly mounted and try again.");
				else
				{
					// The video card opens only when this round was recorded and the host reports
					// that the recording succeeded; it receives the list without the blank Word.
					if (wasRecording && gamePlay.hasRecordedProperly)
					{
						gamePlay.showWatchVideoCard(wordsOrig);
						SwrveHelper.sendEvent("video.watch");
					}
					else
					{
						final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();

						// A round that was not recorded is checked first, so it gets the camera
						// message even if the recording also failed.
						if (!wasRecording)
						{
							alert.setMessage("Video feature requires a front-facing camera.");
						}
						else if (!gamePlay.hasRecordedProperly)
						{
							alert.setMessage("Video was not recorded properly. Could not be played.");
						}

						alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});

						alert.show();
					}
				}
			}
		});

		playAgainButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.d("Play Again Button");
				boolean isLastFree = false;

				// A null price or the fixed marker string counts as free, so a new round starts
				// through showGamePlayCard; any other price closes the host activity.
				if ((gamePlay.getDeck().getPrice() == null || gamePlay.getDeck().getPrice()
						.equals("this%heads*up#deck@is_purchased"))) { isLastFree = true; }

				if (isLastFree)
					gamePlay.showGamePlayCard();
				else
					gamePlay.finish();
			}
		});

		// Tapping the top text closes the host activity.
		topText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				gamePlay.finish();
			}
		});

		// The banner shows only on a freeDeckDay with a PAID or SPONSORED_PAID deck. Otherwise it
		// is made INVISIBLE and keeps its space. adjustOnWidth tests the same condition for the
		// list padding.
		if (gameNightBanner != null && SwrveHelper.freeDeckDay
				&& (gamePlay.getDeck().getDeckType() == Deck.DECK_TYPE.PAID
				|| gamePlay.getDeck().getDeckType() == Deck.DECK_TYPE.SPONSORED_PAID))
		{
			gameNightBanner.setVisibility(View.VISIBLE);

			gameNightBanner.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The click is logged before the link is handed to an external viewer through
					// ACTION_VIEW.
					FlurryAgent.logEvent("GameNightClicked");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://www.fandango.com/game-night-2018-207452/movie-times"));
					startActivity(intent);
				}
			});
		}
		else if (gameNightBanner != null)
		{
			gameNightBanner.setVisibility(View.INVISIBLE);
		}
	}

	private int calculateTopMarginForWordsList()
	{
		// The design top margin for the list, scaled by widthFactor.
		return getWidthFactored(getResources().getDimension(R.dimen.scorecard_list_view_margin_top));
	}

	private void adjustOnWidth()
	{
		int topTextContainerWidth;

		// Screen width minus a 12 dp margin on each side, reused as the base width of the top
		// image, the list and both buttons; for example, 1080 px minus 2 × 36 px gives 1008 px.
		topTextContainerWidth = (int) (screenWidth - getResources().getDimension(R.dimen.margin_12_dp) * 2);

		// tap to pick another deck
		int topTextContainerMargin = 0;
		int topTextContainerHeight = getWidthFactored(getResources().getDimension(R.dimen.scorecard_tap_to_pick_another_deck_bg_height));
		setParams(topTextContainer, topTextContainerWidth, topTextContainerHeight, topTextContainerMargin, 0);

		// words scored
		int topImageWidth = topTextContainerWidth;
		int topImageHeight = getWidthFactored(getResources().getDimension(R.dimen.scorecard_words_scored_bg_height));
		int topImageMarginBottom = 0;
		// The container height is used as the top image's top margin, which places the image just
		// below the container.
		int topImageMarginTop = topTextContainerHeight;
		setParams(topImage, topImageWidth, topImageHeight, topImageMarginTop, topImageMarginBottom);

		// counter margin top
		int counterMarginTop = getWidthFactored(getResources().getDimension(R.dimen.scorecard_correct_counter_text_big_margin_top));
		int counterMarginBottom = 0;
		setParams(correctCountText, AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT, counterMarginTop, counterMarginBottom);

		// words list
		int wordsListWidth = topTextContainerWidth;
		int wordsListMarginTop = calculateTopMarginForWordsList();
		int wordsListMarginBottom = getWidthFactored(getResources().getDimension(R.dimen.scorecard_list_view_margin_bottom));

		setParams(wordsList, wordsListWidth, AbsListView.LayoutParams.MATCH_PARENT, wordsListMarginTop, wordsListMarginBottom);

		int listViewPaddingTop = 0;
		// When the banner shows, the list gets top padding equal to its scaled top margin, so its
		// rows start lower by that amount.
		if (gameNightBanner != null && SwrveHelper.freeDeckDay
				&& (gamePlay.getDeck().getDeckType() == Deck.DECK_TYPE.PAID
				|| gamePlay.getDeck().getDeckType() == Deck.DECK_TYPE.SPONSORED_PAID))
		{
			listViewPaddingTop = getWidthFactored(getResources().getDimension(R.dimen.scorecard_list_view_margin_top));
			getResources().getDimension(R.dimen.scorecard_list_view_padding_top);
		}

		wordsList.setPadding(0, listViewPaddingTop, 0, 0);

		// borders
		int borderWidth = getWidthFactored(getResources().getDimension(R.dimen.scorecard_dark_blue_border_width));
		int borderHeight = AbsListView.LayoutParams.MATCH_PARENT;
		int borderTopMargin = 0;
		int borderBottomMargin = 0;
		// Both borders get the same scaled width, and their height follows the list through
		// setParamsForMiddleBorders.
		setParamsForMiddleBorders(middleImageLeft, borderWidth, borderHeight, borderTopMargin, borderBottomMargin);
		setParamsForMiddleBorders(middleImageRight, borderWidth, borderHeight, borderTopMargin, borderBottomMargin);

		// bottom floral image
		int floralMarginTop = 0;
		// This negative margin is not scaled by widthFactor, unlike the other sizes here.
		int floralMarginBottom = (int) getResources().getDimension(R.dimen.margin_neg_12_dp);
		int floralWidth = screenWidth;
		int floralHeight = getWidthFactored(getResources().getDimension(R.dimen.scorecard_bottom_floral_image_height));

		setParams(bottomImage, floralWidth, floralHeight, floralMarginTop, floralMarginBottom, true);

		// watch video button
		int width = topTextContainerWidth;
		// Button width is the container width minus the scaled combined left and right margins.
		width -= getWidthFactored(getResources().getDimension(R.dimen.scorecard_watch_video_button_left_plus_right_margin));

		int height = getWidthFactored(getResources().getDimension(R.dimen.scorecard_watch_video_button_height));
		int marginTop = 0;
		int marginBottom = getWidthFactored(getResources().getDimension(R.dimen.scorecard_watch_video_button_margin_bottom));
		setParams(watchVideoButton, width, height, marginTop, marginBottom, true);

		// play again button
		width = topTextContainerWidth;
		width -= getWidthFactored(getResources().getDimension(R.dimen.scorecard_play_again_button_left_plus_right_margin));

		height = getWidthFactored(getResources().getDimension(R.dimen.scorecard_play_again_button_height));
		marginTop = 0;
		marginBottom = getWidthFactored(getResources().getDimension(R.dimen.scorecard_play_again_button_margin_bottom));
		setParams(playAgainButton, width, height, marginTop, marginBottom, true);

		// counter text font size
		float density = Common.getDeviceDensityScale(gamePlay);
		float textSize = getResources().getDimension(R.dimen.scorecard_correct_counter_text_size_big);
		textSize /= density;
		textSize *= widthFactor;
		correctCountText.setTextSize(textSize);

	}

	private int getWidthFactored(float dim)
	{
		// The cast truncates toward zero, so 33 px × 1.5 = 49.5 becomes 49.
		return (int) (dim * widthFactor);
	}

	private void setParams(View view, int width, int height, int topMargin, int bottomMargin)
	{
		setParams(view, width, height, topMargin, bottomMargin, false);
	}

	private void setParams(View view, int width, int height, int topMargin, int bottomMargin, boolean alignBottomParent)
	{
		// The view's layout params must be RelativeLayout.LayoutParams or this cast throws. Rules
		// are added to the existing ones and none are removed.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// left and right margins are kept from the layout

		params.setMargins(params.leftMargin, topMargin, params.rightMargin, bottomMargin);

		params.height = height;
		params.width = width;

		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		if (alignBottomParent)
		{
			// Only the views passed with the flag are pinned to the bottom of the parent.
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}

		view.setLayoutParams(params);
	}

	private void setParamsForMiddleBorders(View view, int width, int height, int topMargin, int bottomMargin)
	{
		// Works like setParams, but pins the top and bottom edges to the list, so wordsList must
		// already be set.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// left and right margins are kept from the layout

		params.setMargins(params.leftMargin, topMargin, params.rightMargin, bottomMargin);

		params.height = height;
		params.width = width;

		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		params.addRule(RelativeLayout.ALIGN_TOP, wordsList.getId());
		params.addRule(RelativeLayout.ALIGN_BOTTOM, wordsList.getId());

		view.setLayoutParams(params);
	}

	private void registerSoundEffects()
	{
		// Only the first registration registers and plays the intro sound; the correct-answer
		// sound is registered on every call.
		if (isFirst)
			scoreCardSoundId = gamePlay.registerSoundEffectAndPlay(R.raw.score_card);
		scoreCardCorrectSoundId = gamePlay.registerSoundEffect(R.raw.score_card_correct);
	}

	private void unregisterSoundEffects()
	{
		// Releases both ids from the host; on later resumes scoreCardSoundId still holds the id
		// from the first registration.
		gamePlay.unregisterSoundEffect(scoreCardSoundId);
		gamePlay.unregisterSoundEffect(scoreCardCorrectSoundId);
	}

	final void playSound(final int id)
	{
		// Plays through the host with false as its second argument; the reveal Runnable uses it.
		gamePlay.playSound(id, false);
	}

	// the reveal thread, stopped when the card is left
	Thread populateThread;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The interrupt makes the pending sleep throw, which ends the reveal thread.
		populateThread.interrupt();
	}

	// adds the words to the list one by one, with a pause between each
	private void startPopulating()
	{
		populateThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Holds the lock on words for the whole reveal.
				synchronized (words)
				{
					for (final Word word : words)
					{
						try
						{
							// Waits 700 ms before each entry, including the first; for example, 10
							// words plus the blank one take about 7.7 s.
							Thread.sleep(700);

							// View and adapter changes must run on the UI thread. The loop posts
							// this Runnable and goes on without waiting for it.
							gamePlay.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									if (word.getResult() == Word.RESULT_CORRECT)
									{
										correctCount++;
										playSound(scoreCardCorrectSoundId);
										correctCountText.setText(correctCount + "");
									}

									adapter.add(word);
									// Scrolls to the row just added.
									wordsList.smoothScrollToPosition(adapter.getCount() - 1);
								}
							});
						}
						catch (InterruptedException e)
						{
							// Returning here ends the reveal, so no words after this point are
							// added.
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
