package com.quavavo.fragments;

import android.view.View;

import com.wb.headsup.R;

/**
 * Binds a space row: position 0 hides both spacers (the Potter card shows its top one), while the
 * trailing row shows only the bottom one.
 */
class WordListSpaceItemHolder {
	
	private WordListAdapter adapter;
	
	private View spaceViewTop;
	private View spaceViewBottom;
	
	public WordListSpaceItemHolder(WordListAdapter adapter, View view) {
		this.adapter = adapter;
		spaceViewTop = view.findViewById(R.id.scorecard_list_space_item_space_top);
		spaceViewBottom = view.findViewById(R.id.scorecard_list_space_item_space_bottom);
	}
	
	public void setup(int position) {
		if(position == 0) {
			spaceViewTop.setVisibility(adapter.potter ? View.VISIBLE : View.GONE);
			spaceViewBottom.setVisibility(View.GONE);
		} else {
			spaceViewTop.setVisibility(View.GONE);
			spaceViewBottom.setVisibility(View.VISIBLE);
		}
	}
}
