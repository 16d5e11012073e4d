package com.quavavo.fragments;

import android.view.View;
import android.widget.TextView;

import com.quavavo.model.Word;
import com.wb.headsup.R;

/**
 * Binds a word row and colors it by result.
 */
class WordListItemHolder {
	private TextView wordText;
	private WordListAdapter adapter;

	public WordListItemHolder(WordListAdapter scoreCardAdapter,
			View listItem) {
		this.adapter = scoreCardAdapter;
		wordText = ((TextView) listItem
				.findViewById(R.id.scorecard_list_item_text));
	}

	public void setup(Word word) {
		wordText.setText(word.getText());
		
		// size() - 2 is the last played word, because the final entry is the spacer; a non-correct
		// last word gets its own color.
		if (word.equals(adapter.card.words.get(adapter.card.words.size() - 2))) {
			if (word.getResult() == 1) {
				wordText.setTextColor(adapter.card.getResources().getColor(
						android.R.color.white));
			} else {
				wordText.setTextColor(adapter.card.getResources().getColor(
						R.color.last_answer_color));
			}
		} else {
			if (word.getResult() == 1) {
				wordText.setTextColor(adapter.card.getResources().getColor(
						android.R.color.white));
			} else {
				wordText.setTextColor(adapter.card.getResources().getColor(
						R.color.pass_color));
			}
		}
	}
}
