/*
 * Counts the correct words in the list it is given, plays the recording at the default video path
 * from onResume, and starts the subtitle overlay once the player is prepared, timed against that
 * player. The activity's subtitle list is the one the round filled. onPause stops the overlay,
 * then playback. One button starts another round through the activity; the other opens the share
 * screen with the deck's title.
 */
package com.quavavo.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.quavavo.activities.GamePlay;
import com.quavavo.activities.ShareOptions;
import com.quavavo.helpers.VideoOverlayDisplayer;
import com.quavavo.model.Word;
import com.quavavo.utils.Common;
import com.wb.headsup.R;

import java.util.ArrayList;

/**
 * Plays the round's recording with its subtitles in time, and offers saving or sharing it, or
 * another round.
 */
public class WatchVideoFragment extends Fragment {
    private static final String EXTRA_WORDS = "extra_words";

    private GamePlay gamePlay;
    private VideoView videoView;
    private VideoOverlayDisplayer overlayDisplayer;

    public static WatchVideoFragment instantiate(ArrayList<Word> words) {
        Bundle bundle = new Bundle();
        // The words travel in the arguments as a parcelable list, so they are still there if the
        // fragment is recreated.
        bundle.putParcelableArrayList(EXTRA_WORDS, words);
        WatchVideoFragment fragment = new WatchVideoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.watch_video_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gamePlay = (GamePlay) getActivity();

        ArrayList<Word> words = getArguments().getParcelableArrayList(EXTRA_WORDS);
        int correctCount = 0;
        // Only words whose result is RESULT_CORRECT are counted.
        for (Word word : words) {
            if (word.getResult() == Word.RESULT_CORRECT) {
                correctCount++;
            }
        }
        ((TextView) view.findViewById(R.id.watch_video_correct_count)).setText(getString(R.string.watch_video_correct_count, correctCount));

        overlayDisplayer = new VideoOverlayDisplayer(gamePlay, view.findViewById(R.id.watch_video_container));
        videoView = (VideoView) view.findViewById(R.id.watch_video_view);
        // Playback and the overlay start together once the player is prepared, so the overlay gets
        // the video's duration and the player whose position it follows.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoView.start();
                overlayDisplayer.displaySubtitles(gamePlay.getSubtitles(), mediaPlayer.getDuration(), mediaPlayer);
            }
        });

        view.findViewById(R.id.watch_video_play_again_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gamePlay.showGamePlayCard();
            }
        });

        view.findViewById(R.id.watch_video_save_or_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareOptions.start(gamePlay, gamePlay.getDeck().getTitle());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no path, no video is set, so the player never prepares and no subtitles are shown.
        String path = Common.getDefaultVideoPath();
        if (path != null) {
            videoView.setVideoPath(path);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The overlay stops before playback, while its media player is still in use.
        overlayDisplayer.stopSubtitleDisplay();
        videoView.stopPlayback();
    }
}
