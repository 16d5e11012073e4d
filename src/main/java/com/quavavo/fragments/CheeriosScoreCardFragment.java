/*
 * Shows the end-of-round score card: the round's words appear in a list one at a time, with a
 * running count of correct answers, and buttons lead to the recorded video, a new round or out of
 * the game. The host GamePlay activity supplies the sounds, the current deck and navigation, and
 * the words and recording flag arrive in the argument bundle built by instantiate. onViewCreated
 * registers the sounds and then calls initUI, which scales each view to the display width and
 * builds the adapter. It then calls startPopulating, whose background thread posts one word to the
 * UI thread every 700 ms. onPause and onResume release and re-register the sounds, and
 * onDestroyView interrupts the reveal thread.
 */
package com.quavavo.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavavo.activities.GamePlay;
import com.quavavo.helpers.SharedPreferencesHelper;
import com.quavavo.helpers.SwrveHelper;
import com.quavavo.model.Word;
import com.quavavo.utils.Common;
import com.quavavo.utils.DisplayArea;
import com.wb.headsup.R;

import java.util.ArrayList;

public class CheeriosScoreCardFragment extends Fragment {
	private static final String EXTRA_WORDS = "extra_words";
	private static final String EXTRA_WAS_RECORDING = "extra_was_recording";
	private Button watchVideoButton;
	private Button playAgainButton;
	
	private View backgroundView;
	
	private ImageView topImage;
	private ImageView bottomImage;
	private ImageView middleImageLeft;
	private ImageView middleImageRight;
	private ImageView topTextContainer;
	private ImageView topText;
	private LinearLayout cheeriosBanner;
	
	
	
	private int screenWidth;
	/**
	 * Ratio of the real display width to the designed screen_width dimension; getWidthFactored
	 * multiplies each sized dimension by it.
	 */
	private double widthFactor;
	
	private int scoreCardSoundId;
	
	/**
	 * Also read by WordListAdapter through the fragment reference.
	 */
	ListView wordsList;

	TextView correctCountText;
	GamePlay gamePlay;
	ArrayList<Word> words;
	/**
	 * Backing list of the adapter: it starts holding only the top spacer and grows as the reveal
	 * thread's posted runnables call adapter.add.
	 */
	private ArrayList<Word> wordsToUse = new ArrayList<Word>();
	boolean wasRecording;
	/**
	 * Changed only on the UI thread, inside the runnables posted by startPopulating.
	 */
	int correctCount = 0;
	
	WordListAdapter adapter;
	/**
	 * Lets onResume skip registration on the first resume, because onViewCreated has already
	 * registered; registerSoundEffects also uses it to play the opening sound only that first
	 * time.
	 */
	private boolean isFirst = true;

	int scoreCardCorrectSoundId;
	
	/**
	 * Puts the words and recording flag into the argument bundle, where initUI reads them back.
	 */
	public static CheeriosScoreCardFragment instantiate(ArrayList<Word> words, boolean wasRecording) {
		Bundle args = new Bundle();
		args.putParcelableArrayList(EXTRA_WORDS, words);
		args.putBoolean(EXTRA_WAS_RECORDING, wasRecording);
		
		CheeriosScoreCardFragment fragment = new CheeriosScoreCardFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.scorecard_fragment_cheerios, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The cast assumes the fragment is always hosted by GamePlay; every sound, navigation and
		// deck lookup below goes through this reference.
		gamePlay = (GamePlay) getActivity();
		// Runs while isFirst is still true, so the score_card sound is registered and played at
		// once.
		registerSoundEffects();

		initUI(view);

		startPopulating();
		
	}
	
	@Override
	public void onResume() { 
		super.onResume();
	
		// onViewCreated has already registered the sounds before the first resume, so only later
		// resumes, after onPause released them, register again.
		if(isFirst) {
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
	
	private void initUI(View root) {
		correctCountText = (TextView) root.findViewById(R.id.scorecard_correct_count);
		wordsList = (ListView) root.findViewById(R.id.scorecard_words_list);
		watchVideoButton = (Button) root.findViewById(R.id.scorecard_watch_video_button);
		playAgainButton = (Button) root.findViewById(R.id.scorecard_play_again_button);
		topText = (ImageView) root.findViewById(R.id.scorecard_words_top_text);
		topTextContainer = (ImageView) root.findViewById(R.id.scorecard_words_top_text_container);
		topImage = (ImageView) root.findViewById(R.id.scorecard_words_top_image); 
		middleImageLeft = (ImageView) root.findViewById(R.id.scorecard_words_middle_image_left);
		middleImageRight = (ImageView) root.findViewById(R.id.scorecard_words_middle_image_right);
		bottomImage = (ImageView) root.findViewById(R.id.scorecard_words_bottom_image);
		
		
		cheeriosBanner = (LinearLayout) root.findViewById(R.id.cheerios_scorecard_banner);
		
		// Assigned before adjustOnWidth runs, because setParamsForMiddleBorders aligns the border
		// images to this view's id.
		backgroundView = root.findViewById(R.id.scorecard_list_background_view);
		
		screenWidth = DisplayArea.getDisplayWidth();
		// Example: a 1080 px display and a 720 px screen_width dimension give 1.5, so a 40 px
		// dimension is laid out at 60 px.
		widthFactor = (double) screenWidth / getResources().getDimension(R.dimen.screen_width);
		adjustOnWidth();
		
		correctCountText.setText(correctCount + "");
		
		// wordsOrig is copied before the blank spacer Word is appended, so the video card
		// receives only the real words.
		words = new ArrayList<Word>(getArguments().getParcelableArrayList(EXTRA_WORDS));
		final ArrayList<Word> wordsOrig = new ArrayList<Word>(words);
		wasRecording = getArguments().getBoolean(EXTRA_WAS_RECORDING);
		// Add a space item to the ListView.
		words.add(new Word());
		// This spacer sits at position 0 and becomes the top space row; the spacer appended to
		// words becomes the bottom row once the thread reaches it.
		wordsToUse.add(new Word());
		
		adapter = new WordListAdapter(this, getActivity(), wordsToUse);
		wordsList.setAdapter(adapter);
		
		// Only one of the two buttons is shown. Both sit at the bottom of the card.
		if(SharedPreferencesHelper.isVideoPlaybackEnabled())
			watchVideoButton.setVisibility(View.VISIBLE);
		else
			playAgainButton.setVisibility(View.VISIBLE);
		
		
		watchVideoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String path = Common.getDefaultVideoPath();
				
				if(path == null) {
						Common.showSDCardNotMountedDialog(getActivity(), "Could not show video. Please check if SD card is properly mounted and try again.");
				}
				else if(wasRecording && gamePlay.hasRecordedProperly) {
					gamePlay.showWatchVideoCard(wordsOrig);
					
					SwrveHelper.sendEvent("video.watch");
				} else {
					AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();

					if(!wasRecording)
						dialog.setMessage("Video feature requires a front-facing camera.");
					else if(!gamePlay.hasRecordedProperly)
						dialog.setMessage("Video was not recorded properly. Could not be played.");

					dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					dialog.show();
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
				gamePlay.finish();
			}
		});

		// The banner link works only for the deck whose title matches this string resource. For
		// other decks the banner is hidden with INVISIBLE, which keeps its layout space.
		if(gamePlay.getDeck().getTitle().equals(getContext().getString(R.string.cheerios_deck_title)))
		{
			cheeriosBanner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SwrveHelper.sendEvent("cheerios_linkout_button.tapped");

					String url = "https://www.partner-site.example/campaigns/promo.html";
					Common.openBrowserWithURL(getContext(), url);
				}
			});
		}
		else
		{
			cheeriosBanner.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The list starts below the scaled background margin plus unscaled padding, logo height and
	 * button height, so its rows begin under the header drawn on the background.
	 */
	private int calculateTopMarginForWordsList() {
		return getWidthFactored(getResources().getDimension(R.dimen.scorecard_list_view_margin_top)) +  (int)getResources().getDimension(R.dimen.scorecard_list_view_padding_top) + (int)getResources().getDimension(R.dimen.crocs_scorecard_logo_height) + (int)getResources().getDimension(R.dimen.scorecard_tap_to_pick_another_deck_button_height);
	}
	
	private void adjustOnWidth() {
		// Card width is the screen width less a 12 dp margin on each side, shared by the header
		// images, background and list.
		int commonWidth = (int) (screenWidth - getResources().getDimension(R.dimen.margin_12_dp) * 2);
		int tapToPickHeight = getWidthFactored(getResources().getDimension(R.dimen.scorecard_tap_to_pick_another_deck_bg_height));
		
		setParams(topTextContainer, commonWidth, tapToPickHeight, 0,0);
		
		int scoreTextHeight = getWidthFactored(getResources().getDimension(R.dimen.scorecard_words_scored_bg_height));
		
		// The top margin equals the header container's height, which stacks the score image
		// directly under it.
		setParams(topImage, commonWidth, scoreTextHeight, tapToPickHeight, 0);
		setParams(correctCountText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, getWidthFactored(getResources().getDimension(R.dimen.scorecard_correct_counter_text_margin_top)), 0);

		// A MATCH_PARENT height makes these views stretch between their top and bottom
		// margins.
		setParams(backgroundView, commonWidth, ViewGroup.LayoutParams.MATCH_PARENT, getWidthFactored(getResources().getDimension(R.dimen.scorecard_list_view_margin_top)), getWidthFactored(getResources().getDimension(R.dimen.scorecard_list_view_margin_bottom)));
		setParams(wordsList, commonWidth, ViewGroup.LayoutParams.MATCH_PARENT, calculateTopMarginForWordsList(), getWidthFactored(getResources().getDimension(R.dimen.scorecard_list_view_margin_bottom)));
		
		setParamsForMiddleBorders(middleImageLeft, getWidthFactored(getResources().getDimension(R.dimen.scorecard_dark_blue_border_width)), ViewGroup.LayoutParams.MATCH_PARENT, 0,0);
		setParamsForMiddleBorders(middleImageRight, getWidthFactored(getResources().getDimension(R.dimen.scorecard_dark_blue_border_width)),ViewGroup.LayoutParams.MATCH_PARENT, 0,0);

		// Spans the full screen width. The negative bottom margin pushes the image 12 dp past the
		// parent's bottom edge.
		setParams(bottomImage, screenWidth, getWidthFactored(getResources().getDimension(R.dimen.scorecard_bottom_floral_image_height)), 0, (int)getResources().getDimension(R.dimen.margin_neg_12_dp), true);

		int watchVideoButtonWidth = commonWidth - getWidthFactored(getResources().getDimension(R.dimen.scorecard_watch_video_button_left_plus_right_margin));
		setParams(watchVideoButton, watchVideoButtonWidth, getWidthFactored(getResources().getDimension(R.dimen.scorecard_watch_video_button_height)), 0,getWidthFactored(getResources().getDimension(R.dimen.scorecard_watch_video_button_margin_bottom)), true);

		int playAgainButtonWidth = commonWidth - getWidthFactored(getResources().getDimension(R.dimen.scorecard_play_again_button_left_plus_right_margin));
		setParams(playAgainButton, playAgainButtonWidth, getWidthFactored(getResources().getDimension(R.dimen.scorecard_play_again_button_height)), 0,getWidthFactored(getResources().getDimension(R.dimen.scorecard_play_again_button_margin_bottom)), true);
		
		// Divides by the density because setTextSize(float) reads its value as scaled pixels while
		// getDimension returns pixels; the result is then scaled by widthFactor.
		float textSize = getResources().getDimension( R.dimen.scorecard_correct_counter_text_size) / Common.getDeviceDensityScale(gamePlay);
		
		correctCountText.setTextSize((float) (textSize * widthFactor));
	}
	
	private int getWidthFactored(float originalSize) {
		return (int) (originalSize * widthFactor);
	}
	
	private void setParams(View view, int width, int height, int marginTop, int marginBottom) {
		setParams(view, width, height, marginTop, marginBottom, false);
	}
	
	/**
	 * Casts to RelativeLayout.LayoutParams, so the view's parent must be a RelativeLayout. Left
	 * and right margins are kept as they were and each view is centred horizontally.
	 */
	private void setParams(View view, int width, int height, int marginTop, int marginBottom, boolean addScreenAlignBottom) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.setMargins(params.leftMargin, marginTop, params.rightMargin, marginBottom);
		
		params.height = height;
		params.width = width;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		if(addScreenAlignBottom)
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		view.setLayoutParams(params);
	}
	
	private void setParamsForMiddleBorders(View view, int width, int height, int marginTop, int marginBottom) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.setMargins(params.leftMargin, marginTop, params.rightMargin, marginBottom);
		
		params.height = height;
		params.width = width;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Aligning top and bottom to the background view stretches the borders to exactly its
		// height, whatever the MATCH_PARENT height would give.
		params.addRule(RelativeLayout.ALIGN_TOP, backgroundView.getId());
		params.addRule(RelativeLayout.ALIGN_BOTTOM, backgroundView.getId());
		view.setLayoutParams(params);
	}
	
	private void registerSoundEffects() {
		if(isFirst)
			scoreCardSoundId = gamePlay.registerSoundEffectAndPlay(R.raw.score_card);
		
		// Re-registered on every call. The opening sound's id is assigned only once, so later
		// unregisters reuse that first id.
		scoreCardCorrectSoundId = gamePlay.registerSoundEffect(R.raw.score_card_correct);
	}
	
	private void unregisterSoundEffects() {
		gamePlay.unregisterSoundEffect(scoreCardSoundId);
		gamePlay.unregisterSoundEffect(scoreCardCorrectSoundId);
	}
	
	final void playSound(int id) {	
		// the activity, not the fragment's context: a word revealed as the card is left still plays
		boolean isCheerios = gamePlay.getDeck().getTitle().equals(gamePlay.getString(R.string.cheerios_deck_title));
		gamePlay.playSound(id, isCheerios);
	}
	
	// the reveal thread, stopped when the card is left
	Thread populateThread;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Relies on startPopulating having created the thread in onViewCreated. An interrupt
		// during sleep ends the loop through the catch below.
		populateThread.interrupt();
	}

	// Adds the words to the list one by one, with a delay between them.
	private void startPopulating() {
		populateThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Walks the real words and then the appended spacer. Each step sleeps 700 ms and
				// then posts the add, so with three words the last row appears after about 2.8 s.
				synchronized (words) {
					for (final Word word : words) {
						try {
							Thread.sleep(700);
							gamePlay.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if(word.getResult() == Word.RESULT_CORRECT) {
										// The counter and the correct sound change only for words
										// whose result is RESULT_CORRECT; the spacer and passed
										// words are added without them.
										correctCount++;
										
										playSound(scoreCardCorrectSoundId);
										
										correctCountText.setText(correctCount + "");
									}
									
									adapter.add(word);

									// Scrolls to the newest row so that each reveal stays in view.
									wordsList.smoothScrollToPosition(adapter.getCount()-1);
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
	
	class WordListAdapter extends ArrayAdapter<Word> {
		private ArrayList<Word> wordsToUse = new ArrayList<Word>();
		private final int VIEW_TYPES = 2;
		public final int TYPE_WORD = 0;
		public final int TYPE_SPACE = 1;
		CheeriosScoreCardFragment fragment;

		
		/**
		 * Receives the fragment's wordsToUse, so ArrayAdapter.add and wordsToUse.get(position) in
		 * getView work on the same list.
		 */
		public WordListAdapter(CheeriosScoreCardFragment fragment, Context context, ArrayList<Word> words) {
			super(context, R.layout.scorecard_list_item, words);
			this.fragment = fragment;
			
			wordsToUse = words;
		}
			
		@Override
		public int getViewTypeCount() {
			return VIEW_TYPES;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Position 0 is the leading spacer, and position words.size() is the trailing one.
			// Example: three real words make words hold four items, so rows 0 and 4 are spacers
			// and rows 1 to 3 are words.
			if (position == 0 || position == fragment.words.size()) {
				return TYPE_SPACE;
			} else {
				return TYPE_WORD;
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			View rowView;
			
			WordListSpaceItemHolder spaceHolder;
			WordListItemHolder holder; 
			
			switch (type) {
				case TYPE_SPACE:
				
					// With two view types, the ListView only hands back a convertView of the same
					// type, so the tag cast below matches the holder created here.
					if(convertView == null) {
						LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
						rowView = inflater.inflate(R.layout.scorecard_list_space_item, parent, false);
						spaceHolder = new WordListSpaceItemHolder(this, rowView);
						rowView.setTag(spaceHolder);
					} else {
						rowView = convertView;
						spaceHolder = (WordListSpaceItemHolder) rowView.getTag();
					}
					
					spaceHolder.setup(position);
					
					break;
				case TYPE_WORD:
				default:
					
					if(convertView == null) {
						LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
						rowView = inflater.inflate(R.layout.scorecard_list_item, parent, false);
						holder = new WordListItemHolder(this, rowView);
						rowView.setTag(holder);
					} else {
						rowView = convertView;
						holder = (WordListItemHolder) rowView.getTag();
					}
					
					holder.setup(wordsToUse.get(position));
			}

			return rowView;
		}
		
		
		class WordListItemHolder {
			
			private TextView wordText;
			private WordListAdapter adapter;
			
			public WordListItemHolder(WordListAdapter adapter, View root) {
				this.adapter = adapter;
				
				wordText = (TextView) root.findViewById(R.id.scorecard_list_item_text);
			}
			
			public void setup(Word word) {
				wordText.setText(word.getText());
				
				// Index size minus 2 is the last real word, because the spacer fills the final
				// slot. If that word was not answered correctly, it is marked with
				// last_answer_color; otherwise correct words are white and the rest use
				// pass_color.
				if(word.equals(adapter.fragment.words.get(adapter.fragment.words.size() - 2)) && word.getResult() != Word.RESULT_CORRECT)
					wordText.setTextColor(adapter.fragment.getResources().getColor(R.color.last_answer_color));
				else {
					if(word.getResult() == Word.RESULT_CORRECT)
						wordText.setTextColor(adapter.fragment.getResources().getColor(android.R.color.white));
					else
						wordText.setTextColor(adapter.fragment.getResources().getColor(R.color.pass_color));
				}
				
					
			}
		}
		
		class WordListSpaceItemHolder {
			
			private View spaceViewTop;
			private View spaceViewBottom;
			private WordListAdapter adapter;
			
			public WordListSpaceItemHolder(WordListAdapter adapter, View root) {
				this.adapter = adapter;
				
				spaceViewTop = root.findViewById(R.id.scorecard_list_space_item_space_top);
				spaceViewBottom = root.findViewById(R.id.scorecard_list_space_item_space_bottom);
			}
			
			/**
			 * Position 0 shows only the top space, and every other spacer position, meaning the
			 * trailing one, shows only the bottom space.
			 */
			public void setup(int position) {
				if (position == 0) {
					spaceViewTop.setVisibility(View.VISIBLE);
					spaceViewBottom.setVisibility(View.GONE);
				} else {
					spaceViewTop.setVisibility(View.GONE);
					spaceViewBottom.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
