package com.quavavo.fragments;

import android.view.View;
import android.widget.TextView;

import com.quavavo.model.Word;
import com.wb.headsup.R;

class WordListItemHolder
{
	private TextView wordText;
	private WordListAdapter adapter;

	public WordListItemHolder(WordListAdapter adapter, View view)
	{
		this.adapter = adapter;
		wordText = (TextView) view.findViewById(R.id.scorecard_list_item_text);
	}

	/**
	 * words.size() - 2 is the last played word, the one just before the trailing spacer. If that
	 * word was not answered correctly, it gets its own colour. Other correct answers are white,
	 * and the rest get the pass colour.
	 */
	public void setup(Word word)
	{
		wordText.setText(word.getText());
		if (word.equals(adapter.fragment.words.get(adapter.fragment.words.size() - 2))
				&& word.getResult() != 1)
			wordText.setTextColor(adapter.fragment.getResources().getColor(R.color.last_answer_color_potter));
		else if (word.getResult() == 1)
			wordText.setTextColor(adapter.fragment.getResources().getColor(android.R.color.white));
		else
			wordText.setTextColor(adapter.fragment.getResources().getColor(R.color.pass_color));
	}
}
