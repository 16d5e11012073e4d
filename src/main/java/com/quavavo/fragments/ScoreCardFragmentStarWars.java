/*
 * Shows the end-of-round score card for a GamePlay activity. A background thread reveals the
 * argument words one at a time, 700 ms apart, and posts each reveal to the UI thread. There the
 * correct counter goes up, a correct or pass sound plays unless the fragment is paused, and the
 * word is appended to the list adapter. The adapter's list starts with one blank entry and ends
 * with the blank appended to words; both render as spacer rows, and a footer with an outbound link
 * appears once every word is shown. Sounds are registered in onViewCreated, unregistered on each
 * pause and re-registered on later resumes, while onDestroyView interrupts the reveal thread.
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

public class ScoreCardFragmentStarWars extends Fragment {

	/**
	 * Argument words plus one trailing blank entry; the adapter compares positions with its size
	 * to find the bottom spacer, and the reveal thread iterates it while holding its monitor.
	 */
	ArrayList<Word> words;
	ListView wordsList;
	TextView correctCountText;
	GamePlay gamePlay;
	/**
	 * Decides whether the watch-video button can play anything or shows an explanatory dialog
	 * instead.
	 */
	boolean wasRecording;

	WordListAdapter adapter;

	private static final String EXTRA_WORDS = "extra_words";
	private static final String EXTRA_WAS_RECORDING = "extra_was_recording";

	private ImageView topText;
	private ImageView topTextContainer;
	private ImageView topImage;
	private ImageView middleImageLeft;
	private ImageView middleImageRight;
	private ImageView bottomImage;
	private Button watchVideoButton;
	private Button playAgainButton;

	private int scoreCardSoundId;

	View wordsListFooterLayout;

	private int screenWidth;
	/**
	 * Ratio of the real display width to the design width resource, applied to every scaled
	 * dimension in adjustOnWidth.
	 */
	private double widthFactor;

	/**
	 * Backing list of the adapter, seeded with a blank entry so position 0 is the top spacer; it
	 * grows only through adapter.add on the UI thread.
	 */
	private ArrayList<Word> wordsToUse = new ArrayList<Word>();

	/**
	 * Changed only inside runnables posted to the UI thread, so no locking is needed.
	 */
	int correctCount = 0;

	/**
	 * True until the first onResume, which lets onViewCreated play the base score card sound once
	 * and keeps that first resume from registering sounds twice.
	 */
	private boolean isFirst = true;

	/**
	 * Read on the UI thread by each reveal to skip sounds while the fragment is paused.
	 */
	boolean isPaused = false;

	/**
	 * Passes the inputs through the arguments bundle rather than fields, so a fragment recreated
	 * by the system still finds them in getArguments.
	 */
	public static ScoreCardFragmentStarWars instantiate(
			ArrayList<Word> words, boolean wasRecording) {
		Bundle extras = new Bundle();
		extras.putParcelableArrayList(EXTRA_WORDS, words);
		extras.putBoolean(EXTRA_WAS_RECORDING, wasRecording);
		ScoreCardFragmentStarWars fragment = new ScoreCardFragmentStarWars();
		fragment.setArguments(extras);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.scorecard_fragment_star_wars,
				null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The host activity must be a GamePlay; any other activity makes this cast throw.
		this.gamePlay = (GamePlay) getActivity();

		// Runs while isFirst is still true, so the base score card sound is registered and played
		// here.
		registerSoundEffects();

		initUI(view);
		// Must follow initUI, because the reveal thread uses words, adapter, the list and the
		// footer that initUI sets up.
		startPopulating();

	}

	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
		// The first resume comes right after onViewCreated, which already registered the sounds,
		// so only later resumes (after an onPause unregistered them) register again.
		if (isFirst) {
			isFirst = false;
			return;
		}
		registerSoundEffects();
	}

	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
		unregisterSoundEffects();
	}

	private void initUI(View view) {
		correctCountText = (TextView) view
				.findViewById(R.id.scorecard_correct_count);
		wordsList = (ListView) view.findViewById(R.id.scorecard_words_list);
		watchVideoButton = (Button) view
				.findViewById(R.id.scorecard_watch_video_button);
		playAgainButton = (Button) view
				.findViewById(R.id.scorecard_play_again_button);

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

		screenWidth = DisplayArea.getDisplayWidth();
		// For example a 1080 px display with a 720 px design width gives 1.5, so a 40 px dimension
		// becomes 60 px.
		widthFactor = (double) screenWidth
				/ getResources().getDimension(R.dimen.screen_width);
		adjustOnWidth();

		correctCountText.setText(correctCount + "");

		// Copying means the blank appended below changes only this fragment's list, not the one
		// held in the arguments.
		words = new ArrayList<Word>(getArguments().getParcelableArrayList(EXTRA_WORDS));

		// copy of the words before the gap entry is appended
		final ArrayList<Word> wordsOrig = new ArrayList<Word>(words);

		wasRecording = getArguments().getBoolean(EXTRA_WAS_RECORDING);

		words.add(new Word()); // to show gap in footer
		// Top spacer row at adapter position 0, matched by the blank appended to words for the
		// bottom spacer.
		wordsToUse.add(new Word());

		// inflate the footer
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		wordsListFooterLayout = inflater.inflate(
				R.layout.score_card_star_wars_list_footer_layout, null, false);
		// Added before setAdapter, since older Android releases reject footers added after an
		// adapter is set.
		wordsList.addFooterView(wordsListFooterLayout);
		// INVISIBLE rather than GONE keeps the footer's space in the list until the reveal thread
		// shows it.
		wordsListFooterLayout.setVisibility(View.INVISIBLE);

		wordsListFooterLayout.findViewById(
				R.id.score_card_star_wars_list_footer_link_out)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String link = getString(R.string.star_wars_out_link);

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(link));
						getActivity().startActivity(intent);

						FlurryAgent
								.logEvent("Linked out to star wars website.");
						// The event name embeds the current deck's title, so each deck reports its
						// own link clicks.
						SwrveHelper.sendEvent(String.format("sponsored.paid.%s.link.click", gamePlay.getDeck().getTitle()));
					}
				});

		adapter = new WordListAdapter(this, getActivity(), wordsToUse);

		wordsList.setAdapter(adapter);

		// Exactly one of the two buttons is made visible, depending on the video playback setting.
		if (SharedPreferencesHelper.isVideoPlaybackEnabled()) {
			watchVideoButton.setVisibility(View.VISIBLE);
		} else {
			playAgainButton.setVisibility(View.VISIBLE);
		}

		watchVideoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String filePath = Common.getDefaultVideoPath();

				if (filePath == null) {
					Common.showSDCardNotMountedDialog(
							getActivity(),
							"Could not show video. Please check if SD card is properly mounted and try again.");
					return;
				}

				// A video is played only when recording was requested and GamePlay reports it
				// finished properly; otherwise a dialog explains which case applies.
				if (!wasRecording || !gamePlay.hasRecordedProperly) {
					// not recorded in first place / not recorded properly

					AlertDialog alertDialog = new AlertDialog.Builder(
							getActivity()).create();

					if (!wasRecording) {
						alertDialog
								.setMessage("Video feature requires a front-facing camera.");
					} else {
						// if recorded, but not recorded properly
						if (!gamePlay.hasRecordedProperly) {
							alertDialog
									.setMessage("Video was not recorded properly. Could not be played.");
						}
					}

					alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

					alertDialog.show();
					return;
				}

				// Passes the words without the blank gap entry.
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

		topText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the top text ends the whole GamePlay activity.
				gamePlay.finish();
			}
		});
	}

	private void adjustOnWidth() {
		// Screen width minus the 12 dp margin on each side, shared by the containers, the list and
		// both buttons.
		int commonWidth = (int) (screenWidth - getResources()
				.getDimension(R.dimen.margin_12_dp) * 2);
		int height = getWidthFactored(getResources().getDimension(
				R.dimen.scorecard_tap_to_pick_another_deck_bg_height));

		setParams(topTextContainer, commonWidth, height, 0, 0);

		height = getWidthFactored(getResources().getDimension(
				R.dimen.scorecard_words_scored_bg_height));

		setParams(topImage, commonWidth, height, getWidthFactored(getResources()
				.getDimension(R.dimen.scorecard_tap_to_pick_another_deck_bg_height)),0);

		height = getWidthFactored(getResources().getDimension(
				R.dimen.scorecard_correct_counter_text_margin_top));
		setParams(correctCountText, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, height,
				0);

		setParams(wordsList, commonWidth, RelativeLayout.LayoutParams.MATCH_PARENT, getWidthFactored(getResources()
				.getDimension(R.dimen.scorecard_list_view_margin_top)),
				getWidthFactored(getResources().getDimension(
						R.dimen.scorecard_list_view_margin_bottom)));

		setParamsForMiddleBorders(
				middleImageLeft,
				getWidthFactored(getResources().getDimension(
						R.dimen.scorecard_dark_blue_border_width)),
				RelativeLayout.LayoutParams.MATCH_PARENT, 0, 0);

		setParamsForMiddleBorders(
				middleImageRight,
				getWidthFactored(getResources().getDimension(
						R.dimen.scorecard_dark_blue_border_width)),
				RelativeLayout.LayoutParams.MATCH_PARENT, 0, 0);

		height = getWidthFactored(getResources().getDimension(
				R.dimen.scorecard_bottom_floral_image_height));
		// Spans the full screen width and uses an unscaled negative bottom margin, so it extends
		// past the parent's bottom edge.
		setParams(bottomImage, screenWidth, height, 0,
				(int) getResources().getDimension(R.dimen.margin_neg_12_dp),
				true);

		height = getWidthFactored(getResources().getDimension(
				R.dimen.scorecard_watch_video_button_height));
		// Button width is the shared width less both scaled side margins.
		int buttonWidth = commonWidth - getWidthFactored(getResources()
				.getDimension(
						R.dimen.scorecard_watch_video_button_left_plus_right_margin));
		setParams(
				watchVideoButton,
				buttonWidth,
				height,
				0,
				getWidthFactored(getResources().getDimension(
						R.dimen.scorecard_watch_video_button_margin_bottom)),
				true);

		height = getWidthFactored(getResources().getDimension(
				R.dimen.scorecard_play_again_button_height));
		buttonWidth = commonWidth - getWidthFactored(getResources()
				.getDimension(
						R.dimen.scorecard_play_again_button_left_plus_right_margin));
		setParams(
				playAgainButton,
				buttonWidth,
				height,
				0,
				getWidthFactored(getResources().getDimension(
						R.dimen.scorecard_play_again_button_margin_bottom)),
				true);

		// Dividing the pixel dimension by the density scale yields a value for setTextSize, whose
		// float overload takes sp; for example 48 px at scale 2 gives 24, and a widthFactor of 1.5
		// makes it 36.
		float textSize = getResources().getDimension(
				R.dimen.scorecard_correct_counter_text_size)
				/ Common.getDeviceDensityScale(gamePlay);
		correctCountText.setTextSize((float) (textSize * widthFactor));
	}

	/**
	 * To increase/decrease each dimension wrt screenwidth and scale.
	 * 
	 * @param dimension
	 * @return scaled value
	 */
	private int getWidthFactored(float dimension) {
		// The cast truncates toward zero, e.g. 33.3 × 1.5 = 49.95 becomes 49.
		return (int) (dimension * widthFactor);
	}

	private void setParams(View view, int width, int height, int topMargin,
			int bottomMargin) {
		setParams(view, width, height, topMargin, bottomMargin, false);
	}

	/**
	 * Keeps the view's existing left and right margins and replaces only the top and bottom ones;
	 * the view's parent must be a RelativeLayout or the cast throws.
	 */
	private void setParams(View view, int width, int height, int topMargin,
			int bottomMargin, boolean alignBottom) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		lp.setMargins(lp.leftMargin, topMargin, lp.rightMargin, bottomMargin);
		lp.height = height;
		lp.width = width;
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		if (alignBottom) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		view.setLayoutParams(lp);
	}

	private void setParamsForMiddleBorders(View view, int width, int height, int topMargin,
			int bottomMargin) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		lp.setMargins(lp.leftMargin, topMargin, lp.rightMargin, bottomMargin);
		lp.height = height;
		lp.width = width;
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Aligning both edges to the word list stretches each border to the list's height.
		lp.addRule(RelativeLayout.ALIGN_TOP, wordsList.getId());
		lp.addRule(RelativeLayout.ALIGN_BOTTOM, wordsList.getId());
		view.setLayoutParams(lp);
	}

	private void registerSoundEffects() {
		// True only on the call from onViewCreated, so the base sound is registered and played
		// once; later calls register only the scorecard sound set.
		if (isFirst) {
			// register base score card sound effect and play it
			scoreCardSoundId = gamePlay
					.registerSoundEffectAndPlay(R.raw.score_card);
		}

		gamePlay.getStarWarSoundManager().registerScorecardSounds();
	}

	private void unregisterSoundEffects() {
		// Runs on every pause, releasing the id saved by the first registration.
		gamePlay.unregisterSoundEffect(scoreCardSoundId);

		gamePlay.getStarWarSoundManager().unregisterScorecardSounds();
	}

	final void playSound(int soundId) {
		gamePlay.playSound(soundId, false);
	}

	// the reveal thread, stopped when the card is left
	Thread populateThread;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Interrupting makes a pending or the next Thread.sleep throw, and the thread then returns
		// without touching the detached views.
		populateThread.interrupt();
	}

	private void startPopulating() {

		populateThread = new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (words) {

					// Each entry, the trailing blank included, waits 700 ms first, so 3 words give
					// 4 reveals at 700 ms steps (2800 ms), with the footer following at 3500 ms.
					for (final Word word : words) {

						try {
							Thread.sleep(700);

							// Counter, sound and list changes are posted because views may only be
							// touched on the UI thread.
							gamePlay.runOnUiThread(new Runnable() {

								@Override
								public void run() {

									// A word whose reveal runs while paused is counted and added
									// too, only without its sound.
									if (word.getResult() == Word.RESULT_CORRECT) {
										correctCount++;

										if (!isPaused) {
											playSound(gamePlay
													.getStarWarSoundManager()
													.getNewCardSoundId1());
										}
										correctCountText.setText(correctCount
												+ "");
									} else {

										if (!isPaused) {
											playSound(gamePlay
													.getStarWarSoundManager()
													.getPassSoundId());
										}
									}

									adapter.add(word);
									// Scrolls to the row just added, the last adapter position.
									wordsList.smoothScrollToPosition(adapter
											.getCount() - 1);

								}
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
							// the card was left: no more words
							return;
						}
					}

					// One more 700 ms pause after the last word before the footer is revealed.
					try {
						Thread.sleep(700);
						gamePlay.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								wordsListFooterLayout.setVisibility(View.VISIBLE);
								// The footer sits after every adapter row, so the adapter count is
								// its position in the list.
								wordsList.smoothScrollToPosition(adapter.getCount());
							}

						});
					} catch (InterruptedException e) {
						e.printStackTrace();
						// the card was left: no more words
						return;
					}

				}
			}
		});
		populateThread.start();
	}

	class WordListAdapter extends ArrayAdapter<Word> {

		/**
		 * Holds the same list passed to the ArrayAdapter constructor, so rows added through add
		 * appear here too.
		 */
		private ArrayList<Word> wordsToUse = new ArrayList<Word>();

		final ScoreCardFragmentStarWars fragment;

		private final int VIEW_TYPES = 2;
		public final int TYPE_WORD = 0;
		public final int TYPE_SPACE = 1;

		public WordListAdapter(ScoreCardFragmentStarWars scoreCardFragment,
				Context context, ArrayList<Word> wordsToUse) {
			super(context, R.layout.scorecard_list_item, wordsToUse);
			this.fragment = scoreCardFragment;
			this.wordsToUse = wordsToUse;
		}

		@Override
		public int getItemViewType(int position) {
			// With 3 words, words holds 4 entries and the adapter ends with 5 rows, positions 0 to
			// 4; positions 0 and 4 are spacers, and 1 to 3 are words.
			return position == 0 || position == fragment.words.size() ? TYPE_SPACE
					: TYPE_WORD;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (getItemViewType(position) == TYPE_SPACE) {
				WordListSpaceItemHolder spaceItemHolder;
				if (view == null) {
					view = fragment.getActivity().getLayoutInflater()
							.inflate(R.layout.scorecard_list_space_item, parent, false);
					spaceItemHolder = new WordListSpaceItemHolder(this, view);
					view.setTag(spaceItemHolder);
				} else {
					spaceItemHolder = (WordListSpaceItemHolder) view.getTag();
				}
				spaceItemHolder.setup(position);
			} else {
				WordListItemHolder listItemHolder;
				if (view == null) {
					view = fragment.getActivity().getLayoutInflater()
							.inflate(R.layout.scorecard_list_item, parent, false);
					listItemHolder = new WordListItemHolder(this, view);
					view.setTag(listItemHolder);
				} else {
					listItemHolder = (WordListItemHolder) view.getTag();
				}
				// Indexes the same list the adapter reads from, so position lines up with the
				// order words were added.
				listItemHolder.setup(wordsToUse.get(position));
			}
			return view;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep the ListView from handing a spacer view to a word row, so the
			// getTag casts above always match.
			return VIEW_TYPES;
		}

		class WordListItemHolder {

			private WordListAdapter adapter;
			private TextView wordText;

			public WordListItemHolder(WordListAdapter adapter, View view) {
				this.adapter = adapter;
				this.wordText = (TextView) view
						.findViewById(R.id.scorecard_list_item_text);
			}

			public void setup(Word word) {

				wordText.setText(word.getText());
				
				
				// The first clause can only hold when the second does, so a word gets the pass
				// colour whenever its result is not correct, and the normal text colour otherwise.
				if((word.equals(adapter.fragment.words.get(adapter.fragment.words.size() - 2)) && word.getResult() != Word.RESULT_CORRECT) || word.getResult() != Word.RESULT_CORRECT) {
					wordText.setTextColor(adapter.fragment.getResources().getColor(R.color.star_wars_words_scored_pass_color));
				} else {
					wordText.setTextColor(adapter.fragment.getResources().getColor(R.color.star_wars_text_color));
				}
			}
		}

		class WordListSpaceItemHolder {

			private View spaceViewTop;
			private View spaceViewBottom;

			public WordListSpaceItemHolder(WordListAdapter adapter, View view) {
				this.spaceViewTop = view
						.findViewById(R.id.scorecard_list_space_item_space_top);
				this.spaceViewBottom = view
						.findViewById(R.id.scorecard_list_space_item_space_bottom);
			}

			public void setup(int position) {
				// Position 0 shows the top spacer; the only other spacer position is the trailing
				// blank, which shows the bottom one.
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
