package com.quavavo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.quavavo.model.Word;

import java.util.ArrayList;

/**
 * Plays the round's recording with its subtitles.
 */
public class WatchVideoFragment extends Fragment {
    private static final String EXTRA_WORDS = "extra_words";

    public static WatchVideoFragment instantiate(ArrayList<Word> words) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(EXTRA_WORDS, words);
        WatchVideoFragment fragment = new WatchVideoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
