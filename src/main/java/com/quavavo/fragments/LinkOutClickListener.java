/*
 * Opens the outside web link through the score card's goToMovieSite when the link-out area is
 * tapped.
 */
package com.quavavo.fragments;

import android.view.View;

class LinkOutClickListener implements View.OnClickListener {

	private CrocsScoreCard card;

	LinkOutClickListener(CrocsScoreCard card) {
		this.card = card;
	}

	@Override
	public void onClick(View v) {
		card.goToMovieSite();
	}

}
