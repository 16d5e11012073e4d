package com.quavavo.fragments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quavavo.model.Word;
import com.wb.headsup.R;

import java.util.ArrayList;

/**
 * Backs the score list. The first and last rows are empty spacers, and every other row shows one
 * word.
 */
class WordListAdapter extends ArrayAdapter<Word>
{
	final private int VIEW_TYPES = 2;

	public final int TYPE_WORD = 0;

	public final int TYPE_SPACE = 1;

	private ArrayList<Word> wordsToUse = new ArrayList<Word>();

	final ScoreCardFragmentPotter fragment;

	@SuppressWarnings("unchecked")
	public WordListAdapter(ScoreCardFragmentPotter fragment, Context context, ArrayList words)
	{
		super(context, R.layout.scorecard_list_item, words);
		this.fragment = fragment;
		this.wordsToUse = words;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Position 0 is the leading spacer. Because the list is one longer than words, the last
		// position equals words.size() after the final spacer is added. While rows are still being
		// added, that position does not exist yet.
		if (position == 0 || position == fragment.words.size())
		{
			return TYPE_SPACE;
		}
		else
		{
			return TYPE_WORD;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (getItemViewType(position) == TYPE_SPACE)
		{
			WordListSpaceItemHolder holder;
			if (convertView == null)
			{
				convertView = fragment.getActivity().getLayoutInflater()
						.inflate(R.layout.scorecard_list_space_item, parent, false);
				holder = new WordListSpaceItemHolder(this, convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (WordListSpaceItemHolder) convertView.getTag();
			}
			holder.setup(position);
		}
		else
		{
			WordListItemHolder holder;
			if (convertView == null)
			{
				convertView = fragment.getActivity().getLayoutInflater()
						.inflate(R.layout.scorecard_list_item, parent, false);
				holder = new WordListItemHolder(this, convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (WordListItemHolder) convertView.getTag();
			}
			// Reads from the adapter's own list, where position 0 is the spacer, so positions line
			// up with the rows.
			holder.setup(wordsToUse.get(position));
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount()
	{
		return VIEW_TYPES;
	}
}
