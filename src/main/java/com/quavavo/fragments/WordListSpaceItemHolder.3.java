package com.quavavo.fragments;

import android.view.View;

import com.wb.headsup.R;

class WordListSpaceItemHolder
{
	private View spaceViewTop;
	private View spaceViewBottom;

	public WordListSpaceItemHolder(WordListAdapter adapter, View view)
	{
		spaceViewTop = view.findViewById(R.id.scorecard_list_space_item_space_top);
		spaceViewBottom = view.findViewById(R.id.scorecard_list_space_item_space_bottom);
	}

	/**
	 * Position 0 shows the top gap; the trailing spacer at any other position shows the bottom gap
	 * instead.
	 */
	public void setup(int position)
	{
		if (position == 0)
		{
			spaceViewTop.setVisibility(View.VISIBLE);
			spaceViewBottom.setVisibility(View.GONE);
		}
		else
		{
			spaceViewTop.setVisibility(View.GONE);
			spaceViewBottom.setVisibility(View.VISIBLE);
		}
	}
}
