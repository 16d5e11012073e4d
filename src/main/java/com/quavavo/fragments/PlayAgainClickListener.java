/*
 * Returns the host activity to its game-play card when the play-again button is tapped, starting
 * another round.
 */
package com.quavavo.fragments;

import android.view.View;

class PlayAgainClickListener implements View.OnClickListener {

	private CrocsScoreCard card;

	PlayAgainClickListener(CrocsScoreCard card) {
		this.card = card;
	}

	@Override
	public void onClick(View v) {
		card.gamePlay.showGamePlayCard();
	}
}
