package com.quavavo.fragments;

import android.view.View;

import com.wb.headsup.R;

/**
 * Binds the top and bottom spacer rows.
 */
class WordListSpaceItemHolder {
	private WordListAdapter adapter;
	private View spaceViewTop;
	private View spaceViewBottom;

	public WordListSpaceItemHolder(WordListAdapter scoreCardAdapter,
			View listItem) {
		this.adapter = scoreCardAdapter;
		spaceViewTop = ((View) listItem
				.findViewById(R.id.scorecard_list_space_item_space_top));
		spaceViewBottom = ((View) listItem
				.findViewById(R.id.scorecard_list_space_item_space_bottom));
	}

	public void setup(int position) {
		// Position 0 is the leading spacer and shows neither space; the trailing spacer shows only
		// its bottom space.
		if (position == 0) {
			spaceViewTop.setVisibility(View.GONE);
			spaceViewBottom.setVisibility(View.GONE);
		} else {
			spaceViewTop.setVisibility(View.GONE);
			spaceViewBottom.setVisibility(View.VISIBLE);
		}
	}
}
