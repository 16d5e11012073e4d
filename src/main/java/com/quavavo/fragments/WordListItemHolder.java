/*
 * Binds one word row, setting the word's text and a colour chosen by its result and by whether it
 * matches the last played word.
 */
package com.quavavo.fragments;

import android.view.View;
import android.widget.TextView;

import com.quavavo.model.Word;
import com.wb.headsup.R;

class WordListItemHolder{
	
	private WordListAdapter adapter;
	
	private TextView wordText;
	
	public WordListItemHolder(WordListAdapter adapter, View view) {
		this.adapter = adapter;
		wordText = (TextView) view.findViewById(R.id.scorecard_list_item_text);
	}
	
	public void setup(Word word) {
		wordText.setText(word.getText());
		// result 1 marks a correctly answered word
		if (word.equals(adapter.words.get(adapter.words.size() - 2)) && word.getResult() != Word.RESULT_CORRECT) {
			// With a trailing blank in the adapter's words, index size minus two is the last
			// played word; Potter cards use their own colour.
			wordText.setTextColor(adapter.card.getResources().getColor(adapter.potter
					? R.color.last_answer_color_potter : R.color.last_answer_color));
		} else if (word.getResult() == Word.RESULT_CORRECT) {
			wordText.setTextColor(adapter.card.getResources().getColor(android.R.color.white));
		} else {
			wordText.setTextColor(adapter.card.getResources().getColor(R.color.pass_color));
		}
	}
}
