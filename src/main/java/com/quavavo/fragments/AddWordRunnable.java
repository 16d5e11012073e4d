/*
 * Runs on the UI thread for one revealed word: it appends the word to the score card list and, for
 * a correct word, raises the count and plays the correct sound.
 */
package com.quavavo.fragments;

import com.quavavo.model.Word;

class AddWordRunnable implements Runnable {
	private PopulateRunnable populator;
	private Word word;
	AddWordRunnable(PopulateRunnable populateRunnable, Word word) {
		this.populator = populateRunnable;
		this.word = word;
	}
	
	@Override
	public void run() {
		if (word.getResult() == Word.RESULT_CORRECT) {
			populator.card.correctCount++;
			populator.card.playSound(populator.card.scoreCardCorrectSoundId);
			populator.card.correctCountText.setText(populator.card.correctCount + "");
		}
		populator.card.adapter.add(word);
		// Scrolls to the newly added last row so each reveal stays in view.
		populator.card.wordsList.smoothScrollToPosition(populator.card.adapter.getCount() - 1);
	}
}
