/*
 * Finishes the host game activity when the top text is tapped, so the player can pick another
 * deck.
 */
package com.quavavo.fragments;

import android.view.View;

class TopTextClickListener implements View.OnClickListener {

	private CrocsScoreCard card;

	TopTextClickListener(CrocsScoreCard card) {
		this.card = card;
	}

	@Override
	public void onClick(View v) {
		card.gamePlay.finish();
	}
}
