package com.quavavo.utils;

import com.quavavo.activities.GamePlay;
import com.wb.headsup.R;

/**
 * The Star Wars score card's own sounds: one as a correct word joins the list, one as a passed
 * word does. They are loaded into GamePlay's sound pool only when the score card asks, since the
 * pool does not exist yet when this manager is made.
 */
public class StarWarSoundManager {

    private GamePlay gamePlay;
    private int newCardSoundId1;
    private int passSoundId;

    public StarWarSoundManager(GamePlay gamePlay) {
        this.gamePlay = gamePlay;
    }

    public void registerScorecardSounds() {
        newCardSoundId1 = gamePlay.registerSoundEffect(R.raw.star_wars_new_card_1);
        passSoundId = gamePlay.registerSoundEffect(R.raw.star_wars_pass);
    }

    public void unregisterScorecardSounds() {
        gamePlay.unregisterSoundEffect(newCardSoundId1);
        gamePlay.unregisterSoundEffect(passSoundId);
    }

    public int getNewCardSoundId1() {
        return newCardSoundId1;
    }

    public int getPassSoundId() {
        return passSoundId;
    }
}
