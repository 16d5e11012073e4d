/*
 * Shows the end-of-round score card: the played words are revealed one at a time in a list while a
 * counter tallies the correct ones, and the card offers either a watch-video or a play-again
 * button plus a movie link. onViewCreated registers sounds, sizes the layout from the screen width
 * and starts a background thread that sleeps 700 ms per word and posts each reveal to the UI
 * thread. The reveal list is framed by a blank leading row and a blank trailing row, and the
 * adapter picks space rows by comparing positions with the size of the words list. Sound effects
 * are registered and unregistered around resume and pause, and the reveal thread is interrupted
 * when the view is destroyed.
 */
package com.quavavo.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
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

public class PeanutsMovieScoreCard extends Fragment {
	/**
	 * Bundle keys for the words and recording flag that instantiate stores in the fragment
	 * arguments and initUI reads back.
	 */
	final static private String EXTRA_WORDS = "extra_words";
	final static private String EXTRA_WAS_RECORDING = "extra_was_recording";

	//Words resources
	ArrayList<Word> words;

	//ListView
	ListView wordsList;
	WordListAdapter adapter;

	//UI elements
	TextView correctCountText;
	private Button watchVideoButton;
	private Button playAgainButton;
	private View backgroundView;
	private ImageView topText, topTextContainer, topImage, middleImageLeft, middleImageRight, bottomImage;
	private ImageView movieLinkImage;

	// responsive realted
	private double widthFactor;
	private int screenWidth;

	//Utility
	GamePlay gamePlay;
	/**
	 * Read at click time together with gamePlay.hasRecordedProperly to choose between the video
	 * card and an explanatory dialog.
	 */
	boolean wasRecording;
	private int scoreCardSoundId;

	/**
	 * Backing list handed to the adapter; ArrayAdapter.add appends to this same list, so it grows
	 * as the reveal thread posts words.
	 */
	private ArrayList<Word>wordsToUse = new ArrayList<Word>();

	/**
	 * Only changed on the UI thread inside the posted reveal runnables, so no locking is needed
	 * for it.
	 */
	int correctCount = 0;
	int scoreCardCorrectSoundId;
	
	private boolean isFirst = true;//This is to check whether is is created and called first time.

	/**
	 * Passing data through the arguments bundle lets Android restore it when it re-creates the
	 * fragment, which a constructor argument would not survive.
	 */
	public static PeanutsMovieScoreCard instantiate(ArrayList<Word> words, boolean wasRecording)
	{
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(EXTRA_WORDS, words);
		bundle.putBoolean(EXTRA_WAS_RECORDING, wasRecording);
		PeanutsMovieScoreCard card = new PeanutsMovieScoreCard();
		card.setArguments(bundle);
		return card;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.peanuts_movie_scorecard_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Order matters: gamePlay must be set before sounds are registered, and initUI must build
		// the adapter and count text before startPopulating posts anything to them.
		gamePlay = (GamePlay)getActivity();
		registerSoundEffects();
		initUI(view);
		startPopulating();
	}

	@Override
	public void onResume() {
		super.onResume();
		//On first time onResume, sound effects are already registered through onViewCreated
		//So, skip the registering sound effects just for the first resume.
		if(isFirst){
			isFirst = false;
		}
		else{
			// Later resumes follow an onPause that unregistered the sounds, so they must be
			// registered again here.
			registerSoundEffects();		
		}
	}


	@Override
	public void onPause() {
		super.onPause();

		// Paired with the re-registration in onResume.
		unregisterSoundEffects();
	}

	private void initUI(View view) {
		//Orphan UI elements
		correctCountText = (TextView)view.findViewById(R.id.scorecard_correct_count);
		wordsList = (ListView)view.findViewById(R.id.scorecard_words_list);

		// buttons
		watchVideoButton = (Button)view.findViewById(R.id.scorecard_watch_video_button);
		playAgainButton = (Button)view.findViewById(R.id.scorecard_play_again_button);

		// background view
		backgroundView = view.findViewById(R.id.scorecard_list_background_view);

		// images
		topText = (ImageView)view.findViewById(R.id.scorecard_words_top_text);
		topTextContainer = (ImageView)view.findViewById(R.id.scorecard_words_top_text_container);
		topImage = (ImageView)view.findViewById(R.id.scorecard_words_top_image);
		middleImageLeft = (ImageView)view.findViewById(R.id.scorecard_words_middle_image_left);
		middleImageRight = (ImageView)view.findViewById(R.id.scorecard_words_middle_image_right);
		bottomImage = (ImageView)view.findViewById(R.id.scorecard_words_bottom_image);
		movieLinkImage = (ImageView)view.findViewById(R.id.peanuts_movie_score_card_movie_logo);

		// making layout responsive
		screenWidth = DisplayArea.getDisplayWidth();
		// Ratio of the real screen width to the design width; for example a 1080 px screen with a
		// 720 px design width gives 1.5, so every dimension passed through getWidthFactored is
		// scaled by one and a half.
		widthFactor = (double) screenWidth / getResources().getDimension(R.dimen.screen_width);
		adjustOnWidth();

		correctCountText.setText(correctCount + "");

		//Words
		words = new ArrayList<Word>(getArguments().getParcelableArrayList(EXTRA_WORDS));
		// Copy taken before the trailing blank word is appended, so the video card receives only
		// the words actually played.
		final ArrayList<Word> wordsOrig = new ArrayList<Word>(words);
		wasRecording = getArguments().getBoolean(EXTRA_WAS_RECORDING);

		//Empty words for the space items at the start and end of the list.
		words.add(new Word());
		// The blank in words becomes the trailing space row when the reveal thread reaches it,
		// while the blank in wordsToUse is the leading space row at position 0; with three played
		// words the list ends as blank, three words, blank, and words.size() is 4, matching the
		// last position.
		wordsToUse.add(new Word());
		adapter = new WordListAdapter(this,getActivity(), wordsToUse);
		wordsList.setAdapter(adapter);

		//Show appropriate button depending upon toggle.
		if(SharedPreferencesHelper.isVideoPlaybackEnabled()){
			watchVideoButton.setVisibility(View.VISIBLE);
		}
		else{
			playAgainButton.setVisibility(View.VISIBLE);
		}

		//------Set listeners--------//
		
		//State change listeners
		watchVideoButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Bails out with a dialog when no video path is available, before any recording
				// checks.
				if(Common.getDefaultVideoPath() == null){
					Common.showSDCardNotMountedDialog(getActivity(), "Could not show video. Please check if SD card is properly mounted and try again.");
					return;
				}
				//If was recording. Show the watch video card.
				if(wasRecording && gamePlay.hasRecordedProperly)
				{
					// Receives the list without the trailing blank.
					gamePlay.showWatchVideoCard(wordsOrig);
					SwrveHelper.sendEvent("video.watch");
				}
				//Else show a dialog depending on whether was recording or not.
				else{
					// This branch is reached only when wasRecording is false or the recording
					// failed, so one of the two messages below is always set.
					AlertDialog alert =  new AlertDialog.Builder(getActivity()).create();
					if(!wasRecording){
						alert.setMessage("Video feature requires a front-facing camera.");
					}
					else if(!gamePlay.hasRecordedProperly){
						alert.setMessage("Video was not recorded properly. Could not be played.");
					}
					
					alert.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							return;
						}
					});
									
					alert.show();
				}
			}
		});

		playAgainButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				gamePlay.showGamePlayCard();
			}
		});
		
		topText.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Tapping the top text closes the whole game activity rather than just this card.
				gamePlay.finish();
			}
		});		
		
		movieLinkImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToMovieSite();
			}
		});
	}

	private void adjustOnWidth() {
		// notes: textView height adjust by text size
		int commonWidth = (int) (screenWidth - getResources().getDimension(R.dimen.margin_12_dp) * 2);

		// Running offset so the top image sits directly below the top text container, whose scaled
		// height it takes as its top margin.
		int imageHeightDiff = 0;

		setParams(topTextContainer, commonWidth, getWidthFactored(getResources().getDimension(R.dimen.scorecard_tap_to_pick_another_deck_bg_height)), 0, 0);
		
		imageHeightDiff += getWidthFactored(getResources().getDimension(R.dimen.scorecard_tap_to_pick_another_deck_bg_height));
		setParams(topImage, commonWidth, getWidthFactored(getResources().getDimension(R.dimen.scorecard_words_scored_bg_height)), imageHeightDiff, 0);
		
		setParams(correctCountText, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, 
				getWidthFactored(getResources().getDimension(R.dimen.scorecard_correct_counter_text_margin_top)), 0);

		setParams(backgroundView, commonWidth, RelativeLayout.LayoutParams.FILL_PARENT, getWidthFactored(getResources().getDimension(
				R.dimen.scorecard_list_view_margin_top)), getWidthFactored(getResources().getDimension(R.dimen.scorecard_list_view_margin_bottom)));
		// The list uses its own computed top margin instead of the background's so it starts below
		// the logo and button drawn over the top of the background.
		setParams(wordsList, commonWidth, RelativeLayout.LayoutParams.FILL_PARENT, calculateTopMarginForWordsList(), getWidthFactored(getResources().getDimension(R.dimen.scorecard_list_view_margin_bottom)));

		// Border strips are stretched to the background view's top and bottom edges by the rules
		// in setParamsForMiddleBorders.
		setParamsForMiddleBorders(middleImageLeft, getWidthFactored(getResources().getDimension(R.dimen.scorecard_dark_blue_border_width)),
				RelativeLayout.LayoutParams.FILL_PARENT, 0, 0);
		setParamsForMiddleBorders(middleImageRight, getWidthFactored(getResources()
				.getDimension(R.dimen.scorecard_dark_blue_border_width)), RelativeLayout.LayoutParams.FILL_PARENT, 0, 0);
		// Spans the full screen width rather than commonWidth, and its negative bottom margin
		// pushes it past the parent's bottom edge.
		setParams(bottomImage, screenWidth,
				getWidthFactored(getResources().getDimension(R.dimen.scorecard_bottom_floral_image_height)), 0, 
				(int)getResources().getDimension(R.dimen.margin_neg_12_dp), true);

		// Each button is commonWidth minus its scaled side margins, and both are anchored to the
		// parent bottom.
		int buttonWidth = commonWidth - getWidthFactored(getResources().getDimension(R.dimen.scorecard_watch_video_button_left_plus_right_margin));
		setParams(watchVideoButton, buttonWidth, 
				getWidthFactored(getResources().getDimension(R.dimen.scorecard_watch_video_button_height)), 0,
				getWidthFactored(getResources().getDimension(R.dimen.scorecard_watch_video_button_margin_bottom)), true);

		buttonWidth = commonWidth - getWidthFactored(getResources().getDimension(R.dimen.scorecard_play_again_button_left_plus_right_margin));
		setParams(playAgainButton, buttonWidth, 
				getWidthFactored(getResources().getDimension(R.dimen.scorecard_play_again_button_height)), 0,
				getWidthFactored(getResources().getDimension(R.dimen.scorecard_play_again_button_margin_bottom)), true);

		// Dividing the pixel dimension by the density scale gives the value setTextSize expects,
		// which is then scaled by widthFactor; for example 60 px at scale 3 gives 20, and at a
		// factor of 1.5 the text becomes 30.
		float fontSize = getResources().getDimension(R.dimen.scorecard_correct_counter_text_size) / Common.getDeviceDensityScale(gamePlay);
		correctCountText.setTextSize((float) (fontSize * widthFactor));
	}
	
	final void goToMovieSite(){
		String urlStringBase = getString(R.string.peanuts_movie_out_link);
		// Opens the configured link with whatever app handles ACTION_VIEW for that URI, then logs
		// the outbound tap to Flurry.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStringBase));
		getActivity().startActivity(intent);
		FlurryAgent.logEvent("Linked out to peanuts movie website.");
	}

	private int calculateTopMarginForWordsList() {
		// Only the first term is width-scaled; the padding, logo height and button height are
		// added at their raw pixel sizes.
		return getWidthFactored(getResources().getDimension(R.dimen.scorecard_list_view_margin_top)) + 
		 (int)getResources().getDimension(R.dimen.scorecard_list_view_padding_top) +
		 (int)getResources().getDimension(R.dimen.peanuts_movie_scorecard_logo_height) + 
		 (int)getResources().getDimension(R.dimen.scorecard_tap_to_pick_another_deck_button_height);
	}

	private int getWidthFactored(float value) {
		// The cast truncates toward zero, so 150.9 becomes 150.
		return (int) (value * widthFactor);
	}

	private void setParams(View view, int width, int height, int topMargin, int bottomMargin) {
		setParams(view, width, height, topMargin, bottomMargin, false);
	}

	private void setParams(View view, int width, int height, int topMargin, int bottomMargin, boolean addRuleBottom) {
		RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams)view.getLayoutParams());
		// Keeps the existing left and right margins and replaces only top and bottom; the cast
		// above requires the view's parent to be a RelativeLayout.
		layoutParams.setMargins(layoutParams.leftMargin, topMargin, layoutParams.rightMargin, bottomMargin);
		layoutParams.height = height;
		layoutParams.width = width;
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		if(addRuleBottom)
		{
			// Used for views that must stick to the bottom of the card, where bottomMargin then
			// lifts them off that edge.
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		view.setLayoutParams(layoutParams);
	}

	private void setParamsForMiddleBorders(View view, int width, int height, int topMargin, int bottomMargin) {
		RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams)view.getLayoutParams());
		layoutParams.setMargins(layoutParams.leftMargin, topMargin, layoutParams.rightMargin, bottomMargin);
		layoutParams.height = height;
		layoutParams.width = width;
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Tying top and bottom to backgroundView makes the border match the background's height
		// wherever it ends up.
		layoutParams.addRule(RelativeLayout.ALIGN_TOP, backgroundView.getId());
		layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, backgroundView.getId());
		view.setLayoutParams(layoutParams);
	}
	
	private void registerSoundEffects(){
		// isFirst is still true only during the call from onViewCreated, so the intro sound is
		// registered and played once, when the card first appears.
		if(isFirst){
			scoreCardSoundId = gamePlay.registerSoundEffectAndPlay(R.raw.score_card);
		}
		scoreCardCorrectSoundId = gamePlay.registerSoundEffect(R.raw.score_card_correct);
	}
	
	private void unregisterSoundEffects(){
		gamePlay.unregisterSoundEffect(scoreCardSoundId);
		gamePlay.unregisterSoundEffect(scoreCardCorrectSoundId);
	}

	final void playSound(int soundId){
		gamePlay.playSound(soundId, false);
	}

	// the reveal thread, stopped when the card is left
	Thread populateThread;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Interrupting wakes the thread from its sleep, or makes its next sleep throw at once, so
		// it stops revealing words into a destroyed view.
		populateThread.interrupt();
	}

	//Following method spawns a thread and runs on UI thread until all words are shown.
	private void startPopulating(){
		populateThread = new Thread(new Runnable() {			
			@Override
			public void run() {
				synchronized(words)
				{				
					for(final Word word : words){
						try{
							// Each word appears 700 ms after the previous one, so n words plus the
							// trailing blank take about 700 ms times (n + 1) to show.
							Thread.sleep(700);
							gamePlay.runOnUiThread(new Runnable() {			
								@Override
								public void run() {
									// The count, sound and counter text change only for correct
									// words; other words are just added to the list.
									if(word.getResult() == Word.RESULT_CORRECT)
									{
										correctCount++;
										playSound(scoreCardCorrectSoundId);
										correctCountText.setText(correctCount + "");
									}

									// Adds to wordsToUse through the adapter, which also notifies
									// the list to redraw.
									adapter.add(word);
									// Keeps the newest entry, including the trailing blank row,
									// scrolled into view.
									wordsList.smoothScrollToPosition(adapter.getCount() - 1);
								}
							});											

						}
						catch(InterruptedException ex){
							// Stopping the loop here ends the thread; words not yet revealed are
							// never added.
							ex.printStackTrace();
							// the card was left: no more words
							return;
						}					
					}
				}
			}
		});

		populateThread.start();
	}


	//List adapter
	class WordListAdapter extends ArrayAdapter<Word>{
		final PeanutsMovieScoreCard scoreCard;
		/**
		 * Assigned in the constructor to the same list given to super, so get(position) here sees
		 * what ArrayAdapter.add appended.
		 */
		private ArrayList<Word> wordsToUse = new ArrayList<Word>();
		//To denote different type of views.
		private final int VIEW_TYPES = 2;
		public final int TYPE_WORD = 0;
		public final int TYPE_SPACE = 1;

		public WordListAdapter(PeanutsMovieScoreCard card, Context context, ArrayList wordsToUse) {
			super(context, R.layout.scorecard_list_item, wordsToUse);
			this.scoreCard = card;
			this.wordsToUse = wordsToUse;
		}

		@Override
		public int getItemViewType(int position) {
			// Position 0 is the leading blank, and position words.size() is the trailing blank,
			// since words holds the played words plus one blank and the list holds one extra blank
			// at the front.
			if((position == 0) || (position == (scoreCard.words.size()))){
				return TYPE_SPACE;
			}

			return TYPE_WORD;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// With getViewTypeCount returning 2, the ListView recycles views per type, so a reused
			// convertView always carries the holder class for its own type.
			int viewType = getItemViewType(position);
			if(viewType == TYPE_SPACE)
			{
				WordListSpaceItemHolder spaceItemHolder;
				if(convertView == null){
					LayoutInflater inflator = scoreCard.getActivity().getLayoutInflater();
					convertView = inflator.inflate(R.layout.scorecard_list_space_item, parent, false);
					spaceItemHolder = new WordListSpaceItemHolder(this, convertView);
					convertView.setTag(spaceItemHolder);
				}
				else{
					spaceItemHolder = (WordListSpaceItemHolder)convertView.getTag();
				}
				// The holder needs the position to tell the top spacer row from the bottom one.
				spaceItemHolder.setup(position);
			}
			else {
				WordListItemHolder holder;
				if(convertView == null){
					LayoutInflater inflator = scoreCard.getActivity().getLayoutInflater();
					convertView = inflator.inflate(R.layout.scorecard_list_item, parent, false);
					holder = new WordListItemHolder(this, convertView);
					convertView.setTag(holder);
				}
				else{
					holder = (WordListItemHolder)convertView.getTag();
				}			
				// Position indexes the adapter's list directly, which includes the leading blank
				// at index 0.
				holder.setup(wordsToUse.get(position));
			}

			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPES;
		}

		class WordListItemHolder{
			private WordListAdapter adapter;
			private TextView wordText;

			public WordListItemHolder(WordListAdapter adapter, View view) {
				this.adapter = adapter;
				wordText = (TextView)view.findViewById(R.id.scorecard_list_item_text);
			}

			public void setup(Word scorecardWord) {
				// words.size() - 2 is the last played word, since the final entry is the appended
				// blank; that word, when not correct, gets its own colour, while other words are
				// white when correct and pass-coloured otherwise.
				wordText.setText(scorecardWord.getText());
				//If its the last was answered and has not been correctly guessed, change its color.
				if(scorecardWord.equals((adapter.scoreCard.words.get(adapter.scoreCard.words.size() - 2)))
						&& (scorecardWord.getResult() != Word.RESULT_CORRECT)
				){
					wordText.setTextColor(adapter.scoreCard.getResources().getColor(R.color.last_answer_color));
				}
				else if(scorecardWord.getResult() == Word.RESULT_CORRECT){
					wordText.setTextColor(adapter.scoreCard.getResources().getColor(android.R.color.white));
				}
				else{
					wordText.setTextColor(adapter.scoreCard.getResources().getColor(R.color.pass_color));
				}
			}
		}

		class WordListSpaceItemHolder{
			private View spaceViewTop;
			private View spaceViewBottom;
			@SuppressWarnings("unused")
			private WordListAdapter adapter;

			public WordListSpaceItemHolder(WordListAdapter adapter, View view) {
				spaceViewTop = view.findViewById(R.id.scorecard_list_space_item_space_top);
				spaceViewBottom = view.findViewById(R.id.scorecard_list_space_item_space_bottom);
			}

			public void setup(int position) {
				// The leading row hides both spacers, and the trailing row shows only the bottom
				// spacer to leave room under the last word.
				if(position == 0){
					spaceViewTop.setVisibility(View.GONE);
					spaceViewBottom.setVisibility(View.GONE);
				}else{
					spaceViewTop.setVisibility(View.GONE);
					spaceViewBottom.setVisibility(View.VISIBLE);	
				}
			}
		}
	}
}
