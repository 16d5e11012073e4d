package com.quavavo.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quavavo.model.Word;
import com.wb.headsup.R;

import java.util.ArrayList;

/**
 * Row type is decided by position against the fragment's words list rather than by the item
 * itself, so the two lists must stay in step. Serves three score cards: ChineseNewYearScoreCard,
 * CrocsScoreCard and ScoreCardFragmentPotter, whose rows have their own last-answer colour and a
 * visible top space.
 */
class WordListAdapter extends ArrayAdapter<Word> {
	
	final Fragment card;
	// the card's words: the played words and the trailing blank entry
	final ArrayList<Word> words;
	final boolean potter;
	private ArrayList<Word> wordsToUse = new ArrayList<Word>();
	
	private final int VIEW_TYPES = 2;
	//This is used to specify the various listview item type
	public final int TYPE_WORD = 0;
	public final int TYPE_SPACE = 1;
	
	public WordListAdapter(ChineseNewYearScoreCard card, Context context,
						   ArrayList<Word> wordsToUse) {
		this(card, card.words, false, context, wordsToUse);
	}

	public WordListAdapter(CrocsScoreCard card, Context context, ArrayList<Word> wordsToUse) {
		this(card, card.words, false, context, wordsToUse);
	}

	public WordListAdapter(ScoreCardFragmentPotter card, Context context, ArrayList<Word> wordsToUse) {
		this(card, card.words, true, context, wordsToUse);
	}

	private WordListAdapter(Fragment card, ArrayList<Word> words, boolean potter, Context context,
						   ArrayList<Word> wordsToUse) {
		super(context, R.layout.scorecard_list_item, wordsToUse);
		this.card = card;
		this.words = words;
		this.potter = potter;
		this.wordsToUse = wordsToUse;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Position 0 is the leading blank entry and position words.size() is the trailing one,
		// since the adapter holds one more entry than words.
		if(position == 0 || position == words.size()) {
			return TYPE_SPACE;
		}
		return TYPE_WORD;
	}
	
	@Override
	public int getViewTypeCount() {
		// Two view types let the ListView recycle word rows and space rows separately, so a
		// convertView always has the holder its type expects.
		return VIEW_TYPES;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WordListItemHolder holder;
		WordListSpaceItemHolder holderSpace;
		int type = getItemViewType(position);
		View row = convertView;
		
		if(type == TYPE_SPACE) {
			if (row == null) {
				LayoutInflater inflater = card.getActivity().getLayoutInflater();
				row = inflater.inflate(R.layout.scorecard_list_space_item, parent, false);
				holderSpace = new WordListSpaceItemHolder(this, row);
				row.setTag(holderSpace);
			} else {
				holderSpace = (WordListSpaceItemHolder) row.getTag();
			}
			holderSpace.setup(position);
		} else {
			if (row == null) {
				LayoutInflater inflater = card.getActivity().getLayoutInflater();
				row = inflater.inflate(R.layout.scorecard_list_item, parent, false);
				holder = new WordListItemHolder(this, row);
				row.setTag(holder);
			} else {
				holder = (WordListItemHolder)row.getTag();
			}
			// Word rows are looked up in the shared adapter list, which includes the leading blank
			// entry at index 0.
			holder.setup(wordsToUse.get(position));
		}
	
		return row;
	}
}
