/*
 * Shows the end-of-round score card: it reveals the round's words one at a time with a running
 * count of correct answers, then offers either watching the recorded video or playing again. The
 * words come in through the fragment's argument bundle. onViewCreated registers sounds, sizes the
 * views, fills the list adapter and starts a background thread. That thread posts each word to the
 * UI thread, where the count, sound and adapter are updated. Sound effects are unregistered in
 * onPause and registered again on later resumes, and the thread is interrupted when the view is
 * destroyed.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quavavo.activities.GamePlay;
import com.quavavo.helpers.SharedPreferencesHelper;
import com.quavavo.helpers.SwrveHelper;
import com.quavavo.model.Deck.DECK_TYPE;
import com.quavavo.model.Word;
import com.quavavo.utils.Common;
import com.quavavo.utils.DisplayArea;
import com.quavavo.utils.Log;
import com.wb.headsup.R;

import java.util.ArrayList;

public class ScoreCardFragment extends Fragment {
    /**
     * Argument-bundle keys written by instantiate and read back in initUI.
     */
    private static final String EXTRA_WORDS = "extra_words";
    private static final String EXTRA_WAS_RECORDING = "extra_was_recording";
    TextView correctCountText;
    ListView wordsList;
    WordListAdapter adapter;
    private Button watchVideoButton;
    private Button playAgainButton;
    ArrayList<Word> words;
    /**
     * Backing list handed to WordListAdapter; adapter.add appends to this same list, so the
     * adapter's own field and this one always hold the same items.
     */
    private ArrayList<Word> wordsToUse = new ArrayList<Word>();
    /**
     * Starts at zero and is incremented on the UI thread once for each revealed word whose result
     * is RESULT_CORRECT.
     */
    int correctCount = 0;
    private ImageView topText;
    private ImageView topTextContainer;
    private ImageView topImage;
    private ImageView middleImageLeft;
    private ImageView middleImageRight;
    private ImageView bottomImage;
    /**
     * Ratio of the real display width to the R.dimen.screen_width design width; getWidthFactored
     * multiplies every layout dimension by it.
     */
    private double widthFactor;
    private int screenWidth;
    /**
     * Stays true until the first onResume, so the opening score-card sound plays only with the
     * registration made in onViewCreated.
     */
    private boolean isFirst = true;
    private LinearLayout gameNightBanner;

    GamePlay gamePlay;
    private int scoreCardSoundId;
    int scoreCardCorrectSoundId;

    boolean wasRecording;

    /**
     * Packs the words and the recording flag into the argument bundle, so they are available when
     * initUI reads them.
     */
    public static ScoreCardFragment instantiate(ArrayList<Word> words, boolean wasRecording) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(EXTRA_WORDS, words);
        bundle.putBoolean(EXTRA_WAS_RECORDING, wasRecording);
        ScoreCardFragment scoreCardFragment = new ScoreCardFragment();
        scoreCardFragment.setArguments(bundle);

        return scoreCardFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root; adjustOnWidth later casts each child's layout params to
        // RelativeLayout.LayoutParams, so the layout must use a RelativeLayout parent for these
        // views.
        return inflater.inflate(R.layout.scorecard_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host activity must be a GamePlay; the cast fails otherwise.
        gamePlay = (GamePlay)getActivity();
        registerSoundEffects();

        initUI(view);
        startPopulating();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onViewCreated has already registered the sounds before the first resume, so only later
        // resumes (after an onPause unregistered them) register again.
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

    private void initUI(View view) {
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


        // widthFactor must be set before adjustOnWidth runs, because every getWidthFactored call
        // depends on it.
        screenWidth = DisplayArea.getDisplayWidth();

        //we have some values that track only the height of the page. Need to calculate corresponding width values by using the factor by numbers
        widthFactor = (double) screenWidth / getResources().getDimension(R.dimen.screen_width);

        adjustOnWidth();

        correctCountText.setText("" + correctCount);
        // Copies the argument list so that appending the trailing empty word does not change the
        // bundle's list.
        words = new ArrayList<Word>(ScoreCardFragment.this.getArguments().getParcelableArrayList(EXTRA_WORDS));
        // Copy made before the empty word is added; the watch-video card receives only the real
        // words.
        final ArrayList<Word> wordsOrig = new ArrayList<Word>(words);
        wasRecording = ScoreCardFragment.this.getArguments().getBoolean(EXTRA_WAS_RECORDING);
        // Trailing empty word: the reveal loop adds it last, and it lands at adapter position
        // words.size(), which getItemViewType renders as the bottom space row.
        words.add(new Word()); //add empty word - we will start populating with an empty word

        //the adapter's list also starts with an empty word
        wordsToUse.add(new Word());

        adapter = new WordListAdapter(ScoreCardFragment.this, getActivity(), wordsToUse);
        wordsList.setAdapter(adapter);

        // Check if video playback is enabled. If yes, we show watchVideo button, else the playAgain button
        if (SharedPreferencesHelper.isVideoPlaybackEnabled()) {
            watchVideoButton.setVisibility(View.VISIBLE);
        } else {
            playAgainButton.setVisibility(View.VISIBLE);
        }


        //when the watchVideo button is tapped, show the recorded video
        watchVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null path is treated as storage being unavailable, and nothing else is tried.
                String folderPath = Common.getDefaultVideoPath();
                if(folderPath == null) {
                    Common.showSDCardNotMountedDialog(getActivity(), "Could not show video. Please check if SD card is properly mounted and try again.");
                    return;
                }

                // The video opens only if recording was requested and the activity reports that it
                // recorded properly; otherwise a one-button dialog explains which of the two
                // checks failed.
                if (!wasRecording || !gamePlay.hasRecordedProperly) {
                    AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                    if (!wasRecording) {
                        dialog.setMessage("Video feature requires a front-facing camera.");
                    } else if (!gamePlay.hasRecordedProperly) {
                        dialog.setMessage("Video was not recorded properly. Could not be played.");
                    }

                    dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();

                    return;
                }

                gamePlay.showWatchVideoCard(wordsOrig);
                SwrveHelper.sendEvent("video.watch");
            }
        });

        playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.d("Play Again Button");

                // A null price or a price equal to the fixed marker string starts another round
                // with the same deck; any other price closes the activity instead.
                if (gamePlay.getDeck().getPrice() == null || gamePlay.getDeck().getPrice().equals("this%heads*up#deck@is_purchased")) {
                    gamePlay.showGamePlayCard();
                } else {
                    gamePlay.finish();
                }
            }
        });

        topText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gamePlay.finish();
            }
        });

        // Same condition as the padding check in adjustOnWidth: the banner shows only on a
        // free-deck day for PAID or SPONSORED_PAID decks.
        if (gameNightBanner != null && SwrveHelper.freeDeckDay && (gamePlay.getDeck().getDeckType() == DECK_TYPE.PAID ||
                gamePlay.getDeck().getDeckType() == DECK_TYPE.SPONSORED_PAID)) {
            gameNightBanner.setVisibility(View.VISIBLE);

            gameNightBanner.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FlurryAgent.logEvent("GameNightClicked");
                    // Opens a fixed web page in whatever app handles ACTION_VIEW.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.fandango.com/game-night-2018-207452/movie-times"));
                    startActivity(browserIntent);

                }

            });
        } else if (gameNightBanner != null) {
            // INVISIBLE rather than GONE, so the banner still takes up its space in the layout.
            gameNightBanner.setVisibility(View.INVISIBLE);
        }
    }

    private int calculateTopMarginForWordsList() {
        return getWidthFactored(getResources().getDimension(R.dimen.scorecard_list_view_margin_top));
    }

    /**
     * Scales each dimension by widthFactor. For example, with a 1080 px display and a 720 px
     * screen_width the factor is 1.5, so a 100 px dimension becomes 150 px.
     */
    private void adjustOnWidth() {
        // List and top images share the screen width minus a 12dp margin on each side.
        int commonWidth = (int) (screenWidth - getResources().getDimension(R.dimen.margin_12_dp) * 2.0F);
        int height;

        //the top image sits right below the top text container

        height = getWidthFactored(getResources().getDimension(R.dimen.scorecard_tap_to_pick_another_deck_bg_height));
        setParams(topTextContainer, commonWidth, height, 0, 0);

        height = getWidthFactored(getResources().getDimension(R.dimen.scorecard_words_scored_bg_height));
        // Uses the container's height, which the previous setParams has just set, as the top
        // margin, so the image sits directly below the container.
        setParams(topImage, commonWidth, height, topTextContainer.getLayoutParams().height, 0);

        int margin = getWidthFactored(getResources().getDimension(R.dimen.scorecard_correct_counter_text_big_margin_top));
        setParams(correctCountText, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, margin, 0);

        int listViewMarginTop = calculateTopMarginForWordsList();
        int listViewMarginBottom = getWidthFactored(getResources().getDimension(R.dimen.scorecard_list_view_margin_bottom));

        //reduce the width of the words list view and center it on screen. This way we can show borders on each side
        setParams(wordsList, commonWidth, RelativeLayout.LayoutParams.MATCH_PARENT, listViewMarginTop, listViewMarginBottom);

        int listViewPaddingTop;
        if (gameNightBanner != null && SwrveHelper.freeDeckDay && (gamePlay.getDeck().getDeckType() == DECK_TYPE.PAID ||
                gamePlay.getDeck().getDeckType() == DECK_TYPE.SPONSORED_PAID)) {
            // When the banner shows, the list gets top padding equal to its scaled top margin, so
            // the first rows are not drawn under the banner.
            listViewPaddingTop = getWidthFactored(getResources().getDimension(R.dimen.scorecard_list_view_margin_top));
            getResources().getDimension(R.dimen.scorecard_list_view_padding_top);
        } else {
            listViewPaddingTop = 0;
        }

        wordsList.setPadding(0, listViewPaddingTop, 0, 0);

        int width = getWidthFactored(getResources().getDimension(R.dimen.scorecard_dark_blue_border_width));
        height = RelativeLayout.LayoutParams.MATCH_PARENT;
        // Both borders get the same width; setParamsForMiddleBorders ties their top and bottom to
        // the words list.
        setParamsForMiddleBorders(middleImageLeft, width, height, 0, 0);
        setParamsForMiddleBorders(middleImageRight, width, height, 0, 0);

        height = getWidthFactored(getResources().getDimension(R.dimen.scorecard_bottom_floral_image_height));
        int margin_bottom = (int) getResources().getDimension(R.dimen.margin_neg_12_dp);
        // Spans the full screen width rather than commonWidth and uses a negative bottom margin,
        // so it extends past the bottom edge.
        setParams(bottomImage, screenWidth, height, 0, margin_bottom, true);

        // Both buttons are sized and bottom-aligned the same way; initUI makes only one of them
        // visible.
        width = commonWidth - getWidthFactored(getResources().getDimension(R.dimen.scorecard_watch_video_button_left_plus_right_margin));
        height = getWidthFactored(getResources().getDimension(R.dimen.scorecard_watch_video_button_height));
        margin = getWidthFactored(getResources().getDimension(R.dimen.scorecard_watch_video_button_margin_bottom));
        setParams(watchVideoButton, width, height, 0, margin, true);

        width = commonWidth - getWidthFactored(getResources().getDimension(R.dimen.scorecard_play_again_button_left_plus_right_margin));
        height = getWidthFactored(getResources().getDimension(R.dimen.scorecard_play_again_button_height));
        margin = getWidthFactored(getResources().getDimension(R.dimen.scorecard_play_again_button_margin_bottom));
        setParams(playAgainButton, width, height, 0, margin, true);

        // setTextSize(float) reads its argument as scaled pixels, so the pixel dimension is
        // divided by the device density scale before being multiplied by widthFactor.
        float textSize = getResources().getDimension(R.dimen.scorecard_correct_counter_text_size_big) / Common.getDeviceDensityScale(gamePlay);
        correctCountText.setTextSize((float) (textSize * widthFactor));

    }

    //calculates a pixel value based on the widthFactor.
    private int getWidthFactored(float value) {
        // Truncates toward zero; for example, 33.3 × 1.5 = 49.95 becomes 49.
        return (int) (value * widthFactor);
    }

    private void setParams(View v, int width, int height, int marginTop, int marginBottom) {
        setParams(v, width, height, marginTop, marginBottom, false);
    }

    /**
     * Keeps the existing left and right margins, replaces the top and bottom margins and the size,
     * and always centers horizontally. Rules are only added, never removed, so repeated calls keep
     * earlier rules.
     */
    private void setParams(View v, int width, int height, int marginTop, int marginBottom, boolean alignBottom) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, marginTop, layoutParams.rightMargin, marginBottom);
        layoutParams.height = height;
        layoutParams.width = width;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        if (alignBottom) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        v.setLayoutParams(layoutParams);
    }

    private void setParamsForMiddleBorders(View v, int width, int height, int marginTop, int marginBottom) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, marginTop, layoutParams.rightMargin, marginBottom);
        layoutParams.height = height;
        layoutParams.width = width;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Aligning with the list's top and bottom makes the borders match the list's height as it
        // is laid out.
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, wordsList.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, wordsList.getId());

        v.setLayoutParams(layoutParams);
    }

    private void registerSoundEffects() {
        // The score-card sound is registered and played only on the first call, from
        // onViewCreated; the correct-answer sound is registered on every call.
        if (isFirst) {
            scoreCardSoundId = gamePlay.registerSoundEffectAndPlay(R.raw.score_card);
        }
        scoreCardCorrectSoundId = gamePlay.registerSoundEffect(R.raw.score_card_correct);
    }

    private void unregisterSoundEffects() {
        gamePlay.unregisterSoundEffect(scoreCardSoundId);
        gamePlay.unregisterSoundEffect(scoreCardCorrectSoundId);
    }

    /**
     * Called from the reveal thread's UI-thread runnable for each correct word.
     */
    final void playSound(int id) {
        gamePlay.playSound(id, false);
    }

    // the reveal thread, stopped when the card is left
    Thread populateThread;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Interrupting ends a pending sleep in the reveal thread, which then returns instead of
        // revealing further words.
        populateThread.interrupt();
    }

    //reveals the words one by one on the UI thread
    private void startPopulating() {
        // Each word, including the trailing empty one, waits 700 ms before being posted; three
        // real words take about 2.8 s to reveal fully.
        populateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Holds the lock on words for the whole loop, so code locking the same list waits
                // until the reveal finishes.
                synchronized (words) {
                    for (final Word word : words) {
                        try {
                            Thread.sleep(700);

                            gamePlay.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (word.getResult() == Word.RESULT_CORRECT) {
                                        correctCount++;
                                        playSound(ScoreCardFragment.this.scoreCardCorrectSoundId);
                                        correctCountText.setText("" + correctCount);
                                    }

                                    adapter.add(word);
                                    // Scrolls to the newest row so each reveal stays in view.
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

    /**
     * Renders two row kinds over the growing wordsToUse list: empty space rows at both ends and
     * word rows in between.
     */
    class WordListAdapter extends ArrayAdapter<Word> {
        ScoreCardFragment fragment;
        private ArrayList<Word> wordsToUse = new ArrayList<Word>();
        /**
         * getViewTypeCount returns this value so that ListView recycles a convertView only into a
         * row of the same type.
         */
        private final int VIEW_TYPES = 2;
        public final int TYPE_WORD = 0;
        public final int TYPE_SPACE = 1;

        public WordListAdapter(ScoreCardFragment fragment, Context context, ArrayList<Word> wordsToUse) {
            super(context, R.layout.scorecard_list_item, wordsToUse);

            this.fragment = fragment;
            this.wordsToUse = wordsToUse;
        }

        @Override
        public int getItemViewType(int position) {
            // With n real words, words.size() is n + 1: position 0 and position n + 1 are space
            // rows, and positions 1 to n are words. For n = 3, rows 0 and 4 are spaces.
            if (position == 0 || position == fragment.words.size()) {
                return TYPE_SPACE;
            }

            return TYPE_WORD;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == TYPE_SPACE) {
                WordListSpaceItemHolder spaceItemHolder;

                if (convertView == null) {
                    convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.scorecard_list_space_item, parent, false);
                    spaceItemHolder = new WordListSpaceItemHolder(this, convertView);
                    convertView.setTag(spaceItemHolder);
                } else {
                    spaceItemHolder = (WordListSpaceItemHolder)convertView.getTag();
                }

                spaceItemHolder.setup(position);

                return convertView;
            }

            WordListItemHolder wordListItemHolder;
            if (convertView == null) {
                convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.scorecard_list_item, parent, false);
                wordListItemHolder = new WordListItemHolder(this, convertView);
                convertView.setTag(wordListItemHolder);
            } else {
                wordListItemHolder = (WordListItemHolder)convertView.getTag();
            }

            wordListItemHolder.setup(wordsToUse.get(position));

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPES;
        }

        class WordListItemHolder {
            private TextView wordText;
            private WordListAdapter adapter;

            public WordListItemHolder(WordListAdapter adapter, View view) {
                this.adapter = adapter;

                wordText = (TextView)view.findViewById(R.id.scorecard_list_item_text);
            }

            public void setup(Word word) {
                wordText.setText(word.getText());

                // words.get(size - 2) is the last real word, because the trailing empty word is at
                // size - 1. If that word was not answered correctly it gets the last-answer color.
                // Other words are white when correct and pass-colored otherwise. Matching relies
                // on Word.equals.
                if (word.equals(adapter.fragment.words.get(adapter.fragment.words.size() - 2)) && word.getResult() != Word.RESULT_CORRECT) {
                    wordText.setTextColor(adapter.fragment.getResources().getColor(R.color.last_answer_color));
                } else {
                    if (word.getResult() == Word.RESULT_CORRECT) {
                        wordText.setTextColor(adapter.fragment.getResources().getColor(android.R.color.white));
                    } else {
                        wordText.setTextColor(adapter.fragment.getResources().getColor(R.color.pass_color));
                    }
                }
            }
        }

        class WordListSpaceItemHolder {
            private View spaceViewTop;
            private View spaceViewBottom;
            private WordListAdapter adapter;

            public WordListSpaceItemHolder(WordListAdapter adapter, View view) {
                spaceViewTop = view.findViewById(R.id.scorecard_list_space_item_space_top);
                spaceViewBottom = view.findViewById(R.id.scorecard_list_space_item_space_bottom);
            }

            /**
             * Position 0 shows the top spacer; the other space position, at the end of the list,
             * shows the bottom one.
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
