package com.quavavo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * One round: shows a word at a time and reads the phone's tilt.
 */
public class GamePlayFragment extends Fragment {

    public static GamePlayFragment instantiate() {
        GamePlayFragment fragment = new GamePlayFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public void wrapUpWhileFinish() {
    }

    public void openCamera(int width, int height) {
    }
}
