/*
 * Shows the end-of-round score card. The words played are revealed into a list one at a time, with
 * a running count of correct ones, and are framed by images sized to the screen width. Buttons let
 * the player watch the recorded video, play again, pick another deck or open an outside web link.
 * The word list and the recording flag arrive as fragment arguments set by instantiate.
 * onViewCreated gets the host activity, registers sounds, builds and sizes the UI, then starts a
 * background thread that posts each word to the UI thread; onDestroyView interrupts that thread,
 * and sounds are released on pause and registered again on resume.
 */
package com.quavavo.fragments;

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

public class CrocsScoreCard extends Fragment {

	private static final String EXTRA_WORDS = "extra_words";
	private static final String EXTRA_WAS_RECORDING = "extra_was_recording";

	private Button watchVideoButton;
	private Button playAgainButton;

	private LinearLayout crocsLinkOut;

	private ImageView topImage;
	private ImageView topText;
	private ImageView topTextContainer;
	private ImageView middleImageLeft;
	private ImageView middleImageRight;
	private ImageView bottomImage;

	/**
	 * These package-private fields are read and updated by AddWordRunnable and the click
	 * listeners, on the UI thread; the reveal thread also reads words and gamePlay.
	 */
	TextView correctCountText;
	ListView wordsList;
	WordListAdapter adapter;
	GamePlay gamePlay;
	ArrayList<Word> words;
	boolean wasRecording;
	int scoreCardCorrectSoundId;
	private int scoreCardSoundId;
	/**
	 * Number of correct words revealed so far; only AddWordRunnable increments it, so it grows as
	 * the list fills.
	 */
	int correctCount = 0;
	/**
	 * Backing list for the adapter; it starts with one empty word as a top spacer and gains real
	 * words as the reveal thread posts them.
	 */
	private ArrayList<Word> wordsToUse = new ArrayList<Word>();

	private int screenWidth;
	private View backgroundView;
	/**
	 * Ratio of the real screen width to the design width in R.dimen.screen_width; every value
	 * passed through getWidthFactored is scaled by it.
	 */
	private double widthFactor;

	/**
	 * Packs the words and the recording flag into the fragment arguments, which initUI reads back.
	 */
	public static CrocsScoreCard instantiate(ArrayList<Word> words,
			boolean wasRecording) {
		Bundle args = new Bundle();
		args.putParcelableArrayList(EXTRA_WORDS, words);
		args.putBoolean(EXTRA_WAS_RECORDING, wasRecording);
		CrocsScoreCard fragment = new CrocsScoreCard();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * True until the first onResume; it makes that first resume skip re-registering, and it makes
	 * registerSoundEffects play the opening sound only on its first call.
	 */
	private boolean isFirst = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.crocs_scorecard_fragment,
				null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Order matters: gamePlay must be set before sounds are registered and before
		// adjustOnWidth reads the density scale, and initUI must fill words and adapter before the
		// reveal thread starts reading them.
		gamePlay = (GamePlay) getActivity();

		registerSoundEffects();

		initUI(view);

		startPopulating();
	}

	@Override
	public void onResume() {
		super.onResume();

		// onViewCreated has already registered the sounds for the first showing, so only later
		// resumes, after onPause released them, register again.
		if (isFirst) {
			isFirst = false;
			return;
		}

		registerSoundEffects();
	}

	@Override
	public void onPause() {
		super.onPause();

		unregisterSoundEffects();
	}

	private void initUI(View view) {

		// init all views
		correctCountText = (TextView) view
				.findViewById(R.id.scorecard_correct_count);
		wordsList = (ListView) view.findViewById(R.id.scorecard_words_list);
		watchVideoButton = (Button) view
				.findViewById(R.id.scorecard_watch_video_button);
		playAgainButton = (Button) view
				.findViewById(R.id.scorecard_play_again_button);
		backgroundView = view
				.findViewById(R.id.scorecard_list_background_view);
		topText = (ImageView) view
				.findViewById(R.id.scorecard_words_top_text);
		topTextContainer = (ImageView) view
				.findViewById(R.id.scorecard_words_top_text_container);
		topImage = (ImageView) view.findViewById(R.id.scorecard_words_top_image);
		middleImageLeft = (ImageView) view
				.findViewById(R.id.scorecard_words_middle_image_left);
		middleImageRight = (ImageView) view
				.findViewById(R.id.scorecard_words_middle_image_right);
		bottomImage = (ImageView) view
				.findViewById(R.id.scorecard_words_bottom_image);
		crocsLinkOut = (LinearLayout) view
				.findViewById(R.id.crocs_score_card_link_out);
			
		// init width factor
		screenWidth = DisplayArea.getDisplayWidth();
		// For example, a 1080 px wide screen with a 720 px design width gives 1.5, so a 40 px
		// dimension becomes 60 px.
		widthFactor = (double) screenWidth
				/ getResources().getDimension(R.dimen.screen_width);

		// alter UI for correctly displaying on the current screen width
		adjustOnWidth();

		correctCountText.setText(correctCount + "");
		// The argument list is copied so that adding the trailing empty word below leaves the
		// Bundle's list alone; wordsOrig is copied before that, so the video card gets only the
		// real words.
		words = new ArrayList<Word>(getArguments().getParcelableArrayList(EXTRA_WORDS));
		final ArrayList<Word> wordsOrig = new ArrayList<Word>(words);

		wasRecording = getArguments().getBoolean(EXTRA_WAS_RECORDING);

		// add an empty word to the end of the arraylist
		words.add(new Word());

		// leading empty word, shown as a spacer at the top of the list
		wordsToUse.add(new Word());

		adapter = new WordListAdapter(this, getActivity(), wordsToUse);
		wordsList.setAdapter(adapter);

		// show the 'watch-video' button if video playback is enabled,
		// otherwise the 'play-again' button
		if (SharedPreferencesHelper.isVideoPlaybackEnabled()) {
			watchVideoButton.setVisibility(View.VISIBLE);
		} else {
			playAgainButton.setVisibility(View.VISIBLE);
		}

		watchVideoButton.setOnClickListener(new WatchVideoClickListener(this,
				wordsOrig));

		playAgainButton.setOnClickListener(new PlayAgainClickListener(this));

		topText.setOnClickListener(new TopTextClickListener(this));
		
		crocsLinkOut.setOnClickListener(new LinkOutClickListener(this));
	}

	@SuppressWarnings("deprecation")
	private void adjustOnWidth() {

		// top text (tap to pick another deck)
		int topTextWidth = (int) (screenWidth - 2.0f * getResources()
				.getDimension(R.dimen.margin_12_dp));
		int topTextHeight = getWidthFactored(getResources().getDimension(
				R.dimen.scorecard_tap_to_pick_another_deck_bg_height));
		// topTextWidth is the screen width less a 12 dp margin on each side, unscaled; 1080 px
		// with 36 px margins gives 1008 px, and it is reused for the image, background, list and,
		// minus their own margins, the buttons.
		setParams(topTextContainer, topTextWidth, topTextHeight, 0, 0);

		// image on top
		int topImageHeight = getWidthFactored(getResources().getDimension(
				R.dimen.scorecard_words_scored_bg_height));
		// The top image sits directly under the top text container, so its top margin equals that
		// container's height.
		setParams(topImage, topTextWidth, topImageHeight, topTextHeight, 0);

		// score count text
		int marginTop = getWidthFactored(getResources().getDimension(
				R.dimen.scorecard_correct_counter_text_margin_top));
		setParams(correctCountText, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, marginTop, 0);

		// background of the words list
		setParams(backgroundView, topTextWidth,
				ViewGroup.LayoutParams.MATCH_PARENT,
				getWidthFactored(getResources().getDimension(
						R.dimen.scorecard_list_view_margin_top)),
				getWidthFactored(getResources().getDimension(
						R.dimen.scorecard_list_view_margin_bottom)));

		// words list
		setParams(wordsList, topTextWidth, ViewGroup.LayoutParams.MATCH_PARENT,
				calculateTopMarginForWordsList(),
				getWidthFactored(getResources().getDimension(
						R.dimen.scorecard_list_view_margin_bottom)));

		// middle border images(length is set to whatever that never makes it
		// taller than the words list container)
		setParamsForMiddleBorders(
				middleImageLeft,
				getWidthFactored(getResources().getDimension(
						R.dimen.scorecard_dark_blue_border_width)),
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
		setParamsForMiddleBorders(
				middleImageRight,
				getWidthFactored(getResources().getDimension(
						R.dimen.scorecard_dark_blue_border_width)),
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);

		// bottom floral image
		setParams(
				bottomImage,
				screenWidth,
				getWidthFactored(getResources().getDimension(
						R.dimen.scorecard_bottom_floral_image_height)),
				0,
				(int) getResources().getDimension(R.dimen.margin_neg_12_dp),
				true);

		// watch video button
		int watchVideoButtonWidth = topTextWidth
				- getWidthFactored(getResources().getDimension(
						R.dimen.scorecard_watch_video_button_left_plus_right_margin));
		// Each button's width subtracts a width-scaled pair of side margins from topTextWidth, and
		// like the bottom image it is aligned to the parent's bottom.
		setParams(
				watchVideoButton,
				watchVideoButtonWidth,
				getWidthFactored(getResources().getDimension(
						R.dimen.scorecard_watch_video_button_height)),
				0,
				getWidthFactored(getResources().getDimension(
						R.dimen.scorecard_watch_video_button_margin_bottom)),
				true);

		// play again button
		int playAgainButtonWidth = topTextWidth
				- getWidthFactored(getResources().getDimension(
						R.dimen.scorecard_play_again_button_left_plus_right_margin));
		setParams(
				playAgainButton,
				playAgainButtonWidth,
				getWidthFactored(getResources().getDimension(
						R.dimen.scorecard_play_again_button_height)),
				0,
				getWidthFactored(getResources().getDimension(
						R.dimen.scorecard_play_again_button_margin_bottom)),
				true);

		// correct counts text size
		float correctCountTextSize = getResources().getDimension(
				R.dimen.scorecard_correct_counter_text_size)
				/ Common.getDeviceDensityScale(gamePlay);		
		// getDimension returns pixels; dividing by the density scale gives a density-independent
		// number, which setTextSize(float) reads as sp after the width factor scales it.
		correctCountText.setTextSize((float) (correctCountTextSize * widthFactor));
	}

	final void goToMovieSite() {
		String outUrl = getString(R.string.crocs_out_link);

		getActivity().startActivity(
				new Intent(Intent.ACTION_VIEW, Uri.parse(outUrl)));
		FlurryAgent.logEvent("Linked out to crocs website.");
		// The event name embeds the current deck's title, so each deck reports its own link
		// clicks.
		SwrveHelper.sendEvent(String.format("sponsored.free.%s.link.click", gamePlay.getDeck().getTitle()));
	}

	private int calculateTopMarginForWordsList() {
		// Only this first term is width-scaled; the padding, logo height and button height are
		// added as raw pixels, each truncated to int, so the list starts below the logo area.
		int top = getWidthFactored(getResources().getDimension(
				R.dimen.scorecard_list_view_margin_top));

		top += (int) getResources().getDimension(
				R.dimen.scorecard_list_view_padding_top);

		top += (int) getResources().getDimension(R.dimen.crocs_scorecard_logo_height);

		top += (int) getResources().getDimension(
				R.dimen.scorecard_tap_to_pick_another_deck_button_height);

		return top;
	}

	private int getWidthFactored(float value) {
		// The cast truncates toward zero: 12.7 px at a factor of 1.0 becomes 12.
		return (int) (value * widthFactor);
	}

	private void setParams(View v, int width, int height, int top, int bottom) {
		setParams(v, width, height, top, bottom, false);
	}

	private void setParams(View v, int width, int height, int top, int bottom,
			boolean isToAlignBottom) {
		// The cast requires the view's parent to be a RelativeLayout; any other layout type throws
		// ClassCastException.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v
				.getLayoutParams();

		// The left and right margins from the layout are kept and only top and bottom are
		// replaced; every view handled here is also centred horizontally.
		params.setMargins(params.leftMargin, top, params.rightMargin, bottom);
		params.height = height;
		params.width = width;

		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		if (isToAlignBottom) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}

		v.setLayoutParams(params);
	}

	private void setParamsForMiddleBorders(View v, int width,
			int height, int top, int bottom) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v
				.getLayoutParams();

		params.setMargins(params.leftMargin, top, params.rightMargin, bottom);
		params.height = height;
		params.width = width;

		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Pinning top and bottom to backgroundView makes the borders span exactly its height,
		// whatever height is passed in; backgroundView must already have been looked up.
		params.addRule(RelativeLayout.ALIGN_TOP, backgroundView.getId());
		params.addRule(RelativeLayout.ALIGN_BOTTOM, backgroundView.getId());

		v.setLayoutParams(params);
	}

	private void registerSoundEffects() {
		if (isFirst) {
			// Only the first call, from onViewCreated, plays the opening sound, because the first
			// onResume clears isFirst before any later call.
			scoreCardSoundId = gamePlay.registerSoundEffectAndPlay(R.raw.score_card);
		}

		// The correct-answer sound is registered on every call; AddWordRunnable plays this id for
		// each correct word.
		scoreCardCorrectSoundId = gamePlay
				.registerSoundEffect(R.raw.score_card_correct);
	}

	private void unregisterSoundEffects() {
		gamePlay.unregisterSoundEffect(scoreCardSoundId);
		gamePlay.unregisterSoundEffect(scoreCardCorrectSoundId);
	}

	final void playSound(int soundId) {
		gamePlay.playSound(soundId, false);
	}

	// the reveal thread, stopped when the card is left
	Thread populateThread;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This stops the reveal loop, because PopulateRunnable returns when its sleep is
		// interrupted; a word already posted to the UI thread can still be added.
		populateThread.interrupt();
	}

	private void startPopulating() {
		// Words are revealed on a separate thread so the 700 ms pauses between them do not block
		// the UI thread.
		populateThread = new Thread(new PopulateRunnable(this));
		populateThread.start();
	}
}
