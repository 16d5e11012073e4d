/*
 * An EditText that, on every text change and every size change, resets its text to the starting
 * size and shrinks it in proportion when the text is wider than the usable width, never going
 * below a floor. The static resizeText does the work and can be applied to any TextView.
 */
package com.quavavo.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

/**
 * EditText that shrinks its text size so that the text fits its width
 */
public class ResizeEditTextView extends EditText {

	/**
	 * The code-only constructor keeps these 30 px values; the XML constructors take the size from
	 * the attributes and a floor of 20 px.
	 */
	private int mOriginalTextSize = 30;
	private int mMinTextSize = 30;
	private static final int sMinSize = 20;

	public ResizeEditTextView(Context context) {
		super(context);
	}

	public ResizeEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// getTextSize is in pixels, cut to an int.
		mOriginalTextSize = (int) getTextSize();
		mMinTextSize = sMinSize;
	}

	public ResizeEditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mOriginalTextSize = (int) getTextSize();
		mMinTextSize = sMinSize;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);

		// after text is changed, resize text
		resizeText(this, mOriginalTextSize, mMinTextSize);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		resizeText(this, mOriginalTextSize, mMinTextSize);
	}

	public static void resizeText(TextView textView, int originalTextSize, int minTextSize) {
		Paint paint = textView.getPaint();

		// Checks if the text fits in the width
		int availableSpace = textView.getWidth() - (textView.getPaddingLeft() + textView.getPaddingRight() + sMinSize);
		if (availableSpace <= 0) { return; }

		float newTextSize = originalTextSize;
		// Resetting to the original size before measuring keeps shrinks from compounding across
		// edits, and measureText then uses the reset paint.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);

		// With 400 px free, text measuring 500 px gives 0.8 and a new size of 24 px from 30; text
		// measuring 800 px gives 0.5, or 15 px, raised to the 20 px floor. Empty text measures 0,
		// so the ratio is infinite and the size stays.
		float ratio = availableSpace / paint.measureText(textView.getText().toString());

		if (ratio <= 1.0f) {
			// Scale the text size
			newTextSize = Math.max(minTextSize, newTextSize * ratio);

			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
		}
	}

}
