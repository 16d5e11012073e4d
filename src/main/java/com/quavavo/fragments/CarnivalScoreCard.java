/*
 * Shows the end-of-round score card: the round's words arrive as fragment arguments, and a
 * background thread reveals them one at a time into a list. The thread sleeps 700 ms before each
 * word and posts the addition to the UI thread, where correct answers are counted and sounded. The
 * list holds an empty Word before and after the real words, and the adapter draws those two
 * positions as spacer rows. Layout sizes are scaled from design dimensions by the ratio of the
 * real screen width to a design width. Sound effects go through the hosting GamePlay activity,
 * registered on view creation and later resumes and released on every pause.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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

public class CarnivalScoreCard extends Fragment {

    /**
     * Backing list of the adapter, so ArrayAdapter.add appends here. It starts with one empty Word
     * as the leading spacer and grows as the reveal thread posts words.
     */
    private ArrayList<Word> wordsToUse = new ArrayList<Word>();
    /**
     * Copy of the argument words plus one trailing empty Word. With N real words its size is N+1,
     * which is the adapter position of the trailing spacer once every word is revealed.
     */
    ArrayList<Word> words;
    /**
     * Changed only inside runnables run on the UI thread, so the reveal thread never touches it
     * directly.
     */
    int correctCount = 0;
    TextView correctCountText;
    ListView wordsList;
    private Button watchVideoButton;
    private Button playAgainButton;
    private View backgroundView;
    /**
     * True until the first onResume. It lets the first sound registration also play the opening
     * sound, and stops onResume from registering a second time right after onViewCreated.
     */
    private boolean isFirst = true;
    private ImageView topText;
    private ImageView topTextContainer;
    private ImageView topImage;
    private ImageView middleImageLeft;
    private ImageView middleImageRight;
    private ImageView bottomImage;
    private int scoreCardSoundId;
    private int screenWidth;
    /**
     * Real screen width divided by the design width dimension; every scaled size is a design size
     * multiplied by this.
     */
    private double widthFactor;
    private LinearLayout bannerLayout;
    private static final String EXTRA_WORDS = "extra_words";
    private static final String EXTRA_WAS_RECORDING = "extra_was_recording";
    WordListAdapter adapter;
    int scoreCardCorrectSoundId;
    GamePlay gamePlay;
    boolean wasRecording;


    /**
     * Puts the words and the recording flag in the arguments Bundle, which the framework restores
     * when it recreates the fragment; initUI reads both back from there.
     */
    public static CarnivalScoreCard instantiate(ArrayList<Word> words, boolean wasRecording) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(EXTRA_WORDS, words);
        args.putBoolean(EXTRA_WAS_RECORDING, wasRecording);

        CarnivalScoreCard fragment = new CarnivalScoreCard();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.carnival_scorecard_fragment, null);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The host must be a GamePlay activity, or this cast throws ClassCastException; sounds,
        // video, replay and finish all go through it.
        gamePlay = (GamePlay) getActivity();
        // Runs while isFirst is still true, so the opening score card sound plays once. initUI
        // must come before startPopulating because the thread reads words, adapter and the list
        // views.
        registerSoundEffects();
        initUI(v);
        startPopulating();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows onViewCreated, which already registered the sounds, so only
        // later resumes re-register what onPause released.
        if (isFirst) {
            isFirst = false;
        } else {
            registerSoundEffects();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases both sound ids; onResume registers the correct-answer sound again.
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
        bannerLayout = (LinearLayout) v.findViewById(R.id.carnival_scorecard_banner);
        screenWidth = DisplayArea.getDisplayWidth();
        // Example: a 1080 px screen against a 720 px design width gives 1.5, so a 100 px design
        // height becomes 150 px.
        widthFactor = (double) screenWidth / getResources().getDimension(R.dimen.screen_width);

        adjustOnWidth();

        // Shows the starting count of 0 before any word is revealed.
        correctCountText.setText("" + correctCount);

        // Copied so that appending the trailing spacer leaves the argument list unchanged.
        words = new ArrayList<Word>(getArguments().getParcelableArrayList(EXTRA_WORDS));
        // Snapshot taken before the spacer is added, so the video card receives only real words.
        final ArrayList<Word> wordsOrig = new ArrayList<Word>(words);
        wasRecording = getArguments().getBoolean(EXTRA_WAS_RECORDING);
        words.add(new Word());
        // Leading spacer at adapter position 0, drawn by WordListSpaceItemHolder with both spaces
        // hidden.
        wordsToUse.add(new Word());
        adapter = new WordListAdapter(CarnivalScoreCard.this, getActivity(), wordsToUse);
        wordsList.setAdapter(adapter);

        // Only one of the two buttons is made visible here, depending on the video playback
        // setting.
        if (SharedPreferencesHelper.isVideoPlaybackEnabled()) {
            watchVideoButton.setVisibility(View.VISIBLE);
        } else {
            playAgainButton.setVisibility(View.VISIBLE);
        }
        watchVideoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null default video path is treated as unavailable storage, and the dialog is
                // shown instead.
                if (Common.getDefaultVideoPath() == null) {
                    Common.showSDCardNotMountedDialog(getActivity(), "Could not show video. Please check if SD card is properly mounted and try again.");
                } else {
                    // The video card opens only if this round was recorded and the activity
                    // reports a proper recording; otherwise a dialog explains which condition
                    // failed.
                    if (wasRecording && gamePlay.hasRecordedProperly) {
                        gamePlay.showWatchVideoCard(wordsOrig);
                        SwrveHelper.sendEvent("video.watch");
                    } else {
                        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                        // The recording flag is checked first, so an unrecorded round always gets
                        // the camera message even if hasRecordedProperly is false.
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
                    }
                }
            }
        });

        playAgainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gamePlay.showGamePlayCard();
            }
        });

        topText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the top text closes the whole GamePlay activity, not just this card.
                gamePlay.finish();
            }
        });

        bannerLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                goToMovieSite();
            }
        });
    }

    /**
     * Opens the link from the carnival_out_link string with an ACTION_VIEW intent, then logs a
     * Flurry event.
     */
    final void goToMovieSite() {
        String url = getString(R.string.carnival_out_link);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        getActivity().startActivity(intent);
        FlurryAgent.logEvent("Linked out to carnival.");
    }


    /**
     * Sizes every card element from design dimensions. Heights, some margins, button widths and
     * text size are scaled by widthFactor, while the content width is the screen width minus two
     * 12 dp margins.
     */
    private void adjustOnWidth() {
        // container and background image
        int width = (int) (screenWidth - getResources().getDimension(R.dimen.margin_12_dp) * 2);
        // The container height is reused below as the top image's top margin, so the top image
        // sits directly under it.
        int height = getWidthFactored(getResources().getDimension(R.dimen.scorecard_tap_to_pick_another_deck_bg_height));
        setParams(topTextContainer, width, height, 0, 0);

        // top image, placed below the container
        int topImageHeight = getWidthFactored(getResources().getDimension(R.dimen.scorecard_words_scored_bg_height));
        setParams(topImage, width, topImageHeight, height, 0);

        // correct count text
        setParams(correctCountText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, getWidthFactored(getResources().getDimension(R.dimen.scorecard_correct_counter_text_margin_top)), 0);

        // blue background for list
        setParams(backgroundView, width, LayoutParams.MATCH_PARENT, getWidthFactored(getResources().getDimension(R.dimen.scorecard_list_view_margin_top)), getWidthFactored(getResources().getDimension(R.dimen.scorecard_list_view_margin_bottom)));

        // words list
        setParams(wordsList, width, LayoutParams.MATCH_PARENT, calculateTopMarginForWordsList(), getWidthFactored(getResources().getDimension(R.dimen.scorecard_list_view_margin_bottom)));

        // side border images
        setParamsForMiddleBorders(middleImageLeft, getWidthFactored(getResources().getDimension(R.dimen.scorecard_dark_blue_border_width)), LayoutParams.MATCH_PARENT, 0, 0);
        // Both borders are stretched to the blue background's top and bottom by
        // setParamsForMiddleBorders instead of getting a fixed height.
        setParamsForMiddleBorders(middleImageRight, getWidthFactored(getResources().getDimension(R.dimen.scorecard_dark_blue_border_width)), LayoutParams.MATCH_PARENT, 0, 0);

        // bottom image
        setParams(bottomImage, screenWidth, getWidthFactored(getResources().getDimension(R.dimen.scorecard_bottom_floral_image_height)), 0, (int) getResources().getDimension(R.dimen.margin_neg_12_dp), true);

        // watch video button
        int buttonWidth = width - getWidthFactored(getResources().getDimension(R.dimen.scorecard_watch_video_button_left_plus_right_margin));
        height = getWidthFactored(getResources().getDimension(R.dimen.scorecard_watch_video_button_height));
        // Bottom-aligned; its button width is the content width minus the scaled combined side
        // margins.
        setParams(watchVideoButton, buttonWidth, height, 0, getWidthFactored(getResources().getDimension(R.dimen.scorecard_watch_video_button_margin_bottom)), true);

        // play again button
        buttonWidth = width - getWidthFactored(getResources().getDimension(R.dimen.scorecard_play_again_button_left_plus_right_margin));
        height = getWidthFactored(getResources().getDimension(R.dimen.scorecard_play_again_button_height));
        setParams(playAgainButton, buttonWidth, height, 0, getWidthFactored(getResources().getDimension(R.dimen.scorecard_play_again_button_margin_bottom)), true);

        // The pixel dimension is divided by Common.getDeviceDensityScale before scaling;
        // setTextSize(float) reads the result as scaled pixels.
        float textSize = getResources().getDimension(R.dimen.scorecard_correct_counter_text_size) / Common.getDeviceDensityScale(gamePlay);
        correctCountText.setTextSize((float) (textSize * widthFactor));
    }

    /**
     * Top margin of the word list. Only the list's design top margin is scaled by widthFactor; the
     * padding, banner height and tap-to-pick button height are added unscaled.
     */
    private int calculateTopMarginForWordsList() {
        return getWidthFactored(getResources().getDimension(R.dimen.scorecard_list_view_margin_top)) + (int) getResources().getDimension(R.dimen.scorecard_list_view_padding_top) +  (int) getResources().getDimension(R.dimen.carnival_scorecard_banner_height)+ (int) getResources().getDimension(R.dimen.scorecard_tap_to_pick_another_deck_button_height);
    }

    /**
     * Truncates toward zero, so with a factor of 1.5 a value of 10.5 gives 15 and 10.7 gives 16.
     */
    private int getWidthFactored(float val) {
        return (int) (val * widthFactor);
    }

    private void setParams(View v, int width, int height, int topMargin, int bottomMargin) {
        setParams(v, width, height, topMargin, bottomMargin, false);
    }

    /**
     * Assumes each view sits in a RelativeLayout, since the cast fails otherwise. Left and right
     * margins are kept while the top and bottom margins are replaced. Rules are only added, never
     * removed, so bottom alignment stays once set.
     */
    private void setParams(View v, int width, int height, int topMargin, int bottomMargin, boolean alignBottom) {
        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        lp.setMargins(lp.leftMargin, topMargin, lp.rightMargin, bottomMargin);
        lp.height = height;
        lp.width = width;
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        if (alignBottom) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        v.setLayoutParams(lp);
    }

    /**
     * Aligns the view's top and bottom with backgroundView, so the border's height follows the
     * blue list background.
     */
    private void setParamsForMiddleBorders(View v, int width, int height, int topMargin, int bottomMargin) {
        RelativeLayout.LayoutParams lp = (LayoutParams) v.getLayoutParams();
        lp.setMargins(lp.leftMargin, topMargin, lp.rightMargin, bottomMargin);
        lp.height = height;
        lp.width = width;
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_TOP, backgroundView.getId());
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, backgroundView.getId());
        v.setLayoutParams(lp);
    }

    /**
     * The opening sound is registered and played only while isFirst is true. The correct-answer
     * sound is registered on every call and its id replaced.
     */
    private void registerSoundEffects() {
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
     * Plays a registered sound id through the activity with false as the second argument.
     */
    final void playSound(int soundId) {
        gamePlay.playSound(soundId, false);
    }

    // the reveal thread, stopped when the card is left
    Thread populateThread;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the reveal thread when the view goes away. The sleep then throws
        // InterruptedException and the loop returns, so no further words are posted.
        populateThread.interrupt();
    }

    /**
     * Reveals one entry of words every 700 ms on a separate thread, including the trailing spacer,
     * which is revealed last. Each step is posted to the UI thread because views and the adapter
     * may only be changed there.
     */
    private void startPopulating() {
        populateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The lock on words is held for the entire reveal, up to about 700 ms times the
                // list size.
                synchronized (words) {
                    for (final Word word : words) {
                        try {
                            // The delay comes before each word, so the first appears 700 ms after
                            // the view is created.
                            Thread.sleep(700);
                            gamePlay.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    // The empty spacer Word is counted only if its result equals
                                    // RESULT_CORRECT.
                                    if (word.getResult() == Word.RESULT_CORRECT) {
                                        correctCount++;
                                        playSound(scoreCardCorrectSoundId);
                                        correctCountText.setText("" + correctCount);
                                    }
                                    // Appending to the adapter grows wordsToUse, and the scroll
                                    // keeps the newest row in view.
                                    adapter.add(word);
                                    wordsList.smoothScrollToPosition(adapter.getCount() - 1);
                                }
                            });
                        } catch (InterruptedException e) {
                            // An interrupt arrives only from onDestroyView, so the thread ends
                            // here.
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
     * Adapts wordsToUse for the list, drawing the first and the final position as spacer rows and
     * all others as word rows.
     */
    class WordListAdapter extends ArrayAdapter<Word> {
        private final int VIEW_TYPES = 2;
        public final int TYPE_WORD = 0;
        public final int TYPE_SPACE = 1;
        private ArrayList<Word> wordsToUse = new ArrayList<Word>();
        final CarnivalScoreCard scoreCard;

        public WordListAdapter(CarnivalScoreCard scoreCard, Context context, ArrayList<Word> wordsToUse) {
            super(context, R.layout.scorecard_list_item, wordsToUse);
            this.scoreCard = scoreCard;
            this.wordsToUse = wordsToUse;
        }

        @Override
        public int getItemViewType(int position) {
            // With 3 real words, words has size 4, and wordsToUse ends as positions 0 to 4.
            // Positions 0 and 4 are spacers and 1 to 3 are words. With no real words, position 1
            // equals size 1, so no word row is ever built.
            if (position == 0 || (position == scoreCard.words.size())) {
                return TYPE_SPACE;
            } else {
                return TYPE_WORD;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);

            // Rows are recycled per view type, so the convertView tag always matches the holder
            // class for that type.
            if (type == TYPE_SPACE) {
                WordListSpaceItemHolder holder;
                if (convertView == null) {
                    convertView = scoreCard.getActivity().getLayoutInflater().inflate(R.layout.scorecard_list_space_item, parent, false);
                    holder = new WordListSpaceItemHolder(this, convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (WordListSpaceItemHolder) convertView.getTag();
                }
                holder.setup(position);

            } else {
                WordListItemHolder holder;
                if (convertView == null) {
                    convertView = scoreCard.getActivity().getLayoutInflater().inflate(R.layout.scorecard_list_item, parent, false);
                    holder = new WordListItemHolder(this, convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (WordListItemHolder) convertView.getTag();
                }
                holder.setup(wordsToUse.get(position));
            }

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Two types, word and space, so recycled rows are never handed to the wrong holder.
            return VIEW_TYPES;
        }

        class WordListItemHolder {
            private TextView wordText;
            private WordListAdapter adapter;

            public WordListItemHolder(WordListAdapter adapter, View row) {
                this.adapter = adapter;
                wordText = (TextView) row.findViewById(R.id.scorecard_list_item_text);
            }

            public void setup(Word word) {
                wordText.setText(word.getText());
                // words.get(size - 2) is the last real word, because the last entry is the spacer.
                // If it matches this word by equals and was not answered correctly, it gets the
                // last-answer color. Other correct words are white and the rest use the pass
                // color.
                if (word.equals(adapter.scoreCard.words.get(adapter.scoreCard.words.size() - 2)) && word.getResult() != Word.RESULT_CORRECT) {
                    wordText.setTextColor(adapter.scoreCard.getResources().getColor(R.color.last_answer_color));

                } else if (word.getResult() == Word.RESULT_CORRECT) {
                    wordText.setTextColor(adapter.scoreCard.getResources().getColor(android.R.color.white));
                } else {
                    wordText.setTextColor(adapter.scoreCard.getResources().getColor(R.color.pass_color));
                }
            }
        }

        class WordListSpaceItemHolder {
            private View spaceViewTop;
            private View spaceViewBottom;

            public WordListSpaceItemHolder(WordListAdapter adapter, View row) {
                spaceViewTop = row.findViewById(R.id.scorecard_list_space_item_space_top);
                spaceViewBottom = row.findViewById(R.id.scorecard_list_space_item_space_bottom);
            }

            public void setup(int position) {
                // The leading spacer hides both spaces. The trailing spacer shows only the bottom
                // space, leaving room below the last word.
                if (position == 0) {
                    spaceViewTop.setVisibility(View.GONE);
                    spaceViewBottom.setVisibility(View.GONE);
                } else {
                    spaceViewTop.setVisibility(View.GONE);
                    spaceViewBottom.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
