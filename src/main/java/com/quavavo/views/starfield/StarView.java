/*
 * An ImageView star that starts with random scale, alpha, rotation and dormancy, and can play one
 * twinkle at a time. twinkle animates scale, alpha and rotation to random targets over half a
 * random duration. A second animation then returns them to the starting values over the other
 * half. Only when that second half ends is isTwinkling cleared, the listener told and a new
 * dormancy of 6000 to 12000 set, which StarFieldView counts down tick by tick.
 */
package com.quavavo.views.starfield;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.quavavo.utils.Common;
import com.wb.headsup.R;

public class StarView extends ImageView {

	public interface TwinkleListener {
		
		public void onEnd();

	}

	public StarView(Context context, float baseScale, int maxInitialScale, int maxInitialAlpha, float x, float y) {
		super(context);

		this.baseScale = baseScale;
		this.maxInitialScale = maxInitialScale;
		this.maxInitialAlpha = maxInitialAlpha;
		setX(x);
		setY(y);
		setImageResource(R.drawable.star);
		initializeRandomizeParameters();
		initializeViewState();

		post(new Runnable() {

			@Override
			public void run() {
				// Pivot is set to the center once the image has a size, so scaling and rotation
				// happen about the star's middle.
				setPivotX(getWidth() / 2);
				setPivotY(getHeight() / 2);
			}
		});
	}

	public boolean isDormant() {
		return dormantDuration > 0;
	}

	public boolean isTwinkling() {
		return isTwinkling;
	}

	public void decreaseDormancy(int amount) {
		dormantDuration -= amount;
		// Clamped at 0 so isDormant turns false and stays false until a twinkle sets a new
		// dormancy.
		if (dormantDuration < 0) {
			dormantDuration = 0;
		}
	}

	public void twinkle(final TwinkleListener listener) {
		isTwinkling = true;
		// Targets are in tenths: a draw of 9 gives 0.9, multiplied by baseScale for scale and used
		// as is for alpha.
		float finalScale = Common.getRandomBetween(MIN_FINAL_SCALE, MAX_FINAL_SCALE) / 10.0f;
		float finalAlpha = Common.getRandomBetween(MIN_FINAL_ALPHA, MAX_FINAL_ALPHA) / 10.0f;
		int rotationValue = Common.getRandomBetween(-MAX_ROTATION, MAX_ROTATION);
		int finalRotation = rotation + rotationValue;

		// Turns the other way to keep the target within 0 to 359: rotation 300 with a draw of 100
		// gives 400, so 200 is used instead.
		if (finalRotation < 0 || finalRotation > 359) {
			finalRotation = rotation - rotationValue;
		}

		final int duration = Common.getRandomBetween(MIN_ANIMATION_DURATION, MAX_ANIMATION_DURATION);

		ObjectAnimator xScaleAnimator = ObjectAnimator.ofFloat(this, View.SCALE_X, baseScale * finalScale);
		ObjectAnimator yScaleAnimator = ObjectAnimator.ofFloat(this, View.SCALE_Y, baseScale * finalScale);
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, finalAlpha);
		ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(this, View.ROTATION, finalRotation);

		AnimatorSet animatorSet = new AnimatorSet();

		animatorSet.playTogether(xScaleAnimator, yScaleAnimator, alphaAnimator, rotationAnimator);
		// Each half takes duration / 2 with integer division, so a draw of 1501 gives two halves
		// of 750 ms.
		animatorSet.setDuration(duration / 2);
		animatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// Returns to the values set at construction, so each twinkle ends where the star
				// began.
				ObjectAnimator xScaleAnimator = ObjectAnimator.ofFloat(StarView.this, View.SCALE_X, baseScale * scale);
				ObjectAnimator yScaleAnimator = ObjectAnimator.ofFloat(StarView.this, View.SCALE_Y, baseScale * scale);
				ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(StarView.this, View.ALPHA, alpha);
				ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(StarView.this, View.ROTATION, rotation);

				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.playTogether(xScaleAnimator, yScaleAnimator, alphaAnimator, rotationAnimator);
				animatorSet.setDuration(duration / 2);
				animatorSet.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animator) {

					}

					@Override
					public void onAnimationRepeat(Animator animator) {

					}

					@Override
					public void onAnimationEnd(Animator animator) {
						isTwinkling = false;
						listener.onEnd();
						// Set after the listener runs. It is in milliseconds, like the timer gap
						// subtracted per visit, so 6000 takes 120 visits at the default 50 ms gap.
						dormantDuration = Common.getRandomBetween(MIN_SUBSEQUENT_DORMANCY, MAX_SUBSEQUENT_DORMANCY);

					}

					@Override
					public void onAnimationCancel(Animator animator) {

					}
				});
				animatorSet.start();
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}
		});
		animatorSet.start();
	}

	float scale;
	float alpha;
	int dormantDuration;
	int rotation;
	boolean isTwinkling = false;
	float baseScale;
	private int maxInitialScale;
	private int maxInitialAlpha;

	private static final int MAX_INITIAL_DORMANCY = 10000;
	private static final int MIN_SUBSEQUENT_DORMANCY = 6000;
	private static final int MAX_SUBSEQUENT_DORMANCY = 12000;
	private static final int MAX_ANIMATION_DURATION = 2000;
	private static final int MIN_ANIMATION_DURATION = 1000;
	private static final int MAX_ROTATION = 180;
	private static final int MAX_FINAL_SCALE = 10;
	private static final int MIN_FINAL_SCALE = 8;
	private static final int MAX_FINAL_ALPHA = 10;
	private static final int MIN_FINAL_ALPHA = 8;

	private void initializeRandomizeParameters() {
		// A draw from 0 to maxInitialScale in tenths: with the default limit of 5, a draw of 3
		// gives 0.3 times baseScale.
		scale = Common.getRandomBetween(0, maxInitialScale) / 10.0f;
		alpha = Common.getRandomBetween(0, maxInitialAlpha) / 10.0f;
		// Random initial dormancy up to 10000, so stars begin twinkling at staggered times.
		dormantDuration = Common.getRandomBetween(0, MAX_INITIAL_DORMANCY);
		rotation = Common.getRandomBetween(0, 359);
	}

	private void initializeViewState() {
		setScaleX(baseScale * scale);
		setScaleY(baseScale * scale);
		setAlpha(alpha);
		setRotation(rotation);
	}
}
