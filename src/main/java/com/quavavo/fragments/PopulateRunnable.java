package com.quavavo.fragments;

import com.quavavo.model.Word;

/**
 * Feeds the card's words into the adapter, one every 700 ms.
 */
class PopulateRunnable implements Runnable {
	final CrocsScoreCard card;
	PopulateRunnable(CrocsScoreCard card) {
		this.card = card;
	}
			
	@Override
	public void run() {
		// add the words to the list one at a time on the UI thread,
		// holding the lock on the words list while doing so
		synchronized (card.words) {
			for (Word word : card.words) {
				try {
					Thread.sleep(700);
					// The trailing empty word is also posted, which adds the bottom spacer row
					// last.
					card.gamePlay.runOnUiThread(new AddWordRunnable(this, word));
				} catch (InterruptedException e) {
					e.printStackTrace();
					// the card was left: no more words
					return;
				}
			}
		}
	}
}
