package com.quavavo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * This is a specialized ScrollView, which holds the length of the scrolled down portion and can be easily retrieved
 */
public class OverScrollView extends ScrollView {

	private int scrollLengthFromTop = 0;

	public OverScrollView(Context context) {
		super(context);
	}

	public OverScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OverScrollView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public int getScrollLengthFromTop() {

		return scrollLengthFromTop;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Captured before calling super so listeners triggered there already read the new offset.
		scrollLengthFromTop = t;

		super.onScrollChanged(l, t, oldl, oldt);
	}
}
