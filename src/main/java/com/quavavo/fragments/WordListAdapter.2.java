package com.quavavo.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quavavo.model.Word;
import com.wb.headsup.R;

import java.util.ArrayList;

/**
 * List adapter whose first row and row at words.size() are spacers, and whose other rows are
 * words.
 */
class WordListAdapter extends ArrayAdapter<Word> {
	private ArrayList<Word> wordsToUse = new ArrayList<Word>();
	final CrocsScoreCard card;
	private final int VIEW_TYPES = 2;
	public final int TYPE_WORD = 0;
	public final int TYPE_SPACE = 1;
	
	public WordListAdapter(CrocsScoreCard crocsScoreCard, Context context,
			ArrayList<Word> wordsToUse) {
		super(context, R.layout.scorecard_list_item, wordsToUse);
		card = crocsScoreCard;
		this.wordsToUse = wordsToUse;
	}

	@Override
	public int getItemViewType(int position) {
        // The trailing spacer sits at words.size() because the adapter list has the extra leading
        // spacer; for example, 3 played words plus the trailing spacer give size 4, with word rows
        // at 1 to 3 and spacers at 0 and 4.
        if (position == 0 || position == card.words.size()) 
    		return TYPE_SPACE; else return TYPE_WORD;
    }

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_SPACE) {
			if (convertView == null) {
                LayoutInflater lInflater = card.getActivity().getLayoutInflater();
                convertView = lInflater.inflate(R.layout.scorecard_list_space_item, parent, false);
                WordListSpaceItemHolder holder = new WordListSpaceItemHolder(this, convertView);
                convertView.setTag(holder);
            }

			// re-apply settings to views for the specific position.
			WordListSpaceItemHolder holder = (WordListSpaceItemHolder) convertView.getTag();
			holder.setup(position);
		} else {
			if (convertView == null) {
                LayoutInflater lInflater = card.getActivity().getLayoutInflater();
                convertView = lInflater.inflate(R.layout.scorecard_list_item, parent, false);
                WordListItemHolder holder = new WordListItemHolder(this, convertView);
                convertView.setTag(holder);
            }

			// re-apply settings to views for the specific position.
			WordListItemHolder holder = (WordListItemHolder) convertView.getTag();
			// Positions line up directly with the adapter list, so index 1 is the first played
			// word.
			holder.setup(wordsToUse.get(position));
		}

		return convertView;
    }
	
	@Override
	public int getViewTypeCount() {
		// Must match the two values returned by getItemViewType so recycled views are reused only
		// for their own type.
		return VIEW_TYPES;
	}
}
