/*
 * Fills a RelativeLayout with randomly placed StarView children and makes them twinkle. postInit,
 * posted from the constructor, bounds the field, adds the stars and may call activate. Each
 * RepeatTimer tick then hops to the UI thread and runs selectStarAndTwinkle, which visits the
 * stars in random order, counts down dormant ones and starts at most one twinkle.
 * twinklingStarsCount rises when a twinkle starts and falls in its end callback, and each running
 * twinkle makes another less likely. Detach stops the timer and a later attach restarts it.
 */
package com.quavavo.views.starfield;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quavavo.utils.Common;
import com.wb.headsup.R;

import java.util.ArrayList;

public class StarFieldView extends RelativeLayout {

	public StarFieldView(Context context) {
		super(context);

		init();
	}

	public StarFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);

		extractValues(attrs);
		init();
	}

	public StarFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		extractValues(attrs);
		init();
	}

	public void activate() {
		if (repeatTimer == null) {
			repeatTimer = new RepeatTimer();
		}

		// The context must be an Activity: each tick casts it on the timer thread to post the work
		// to the UI thread, where the star views may be changed. If the timer already runs, start
		// logs and returns, so repeated calls add no second loop.
		repeatTimer.start(new RepeatTimer.RepetitionListener() {

			@Override
			public void onRepeat() {
				((Activity) getContext()).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						selectStarAndTwinkle();
					}
				});
			}
		});
	}

	public void deactivate() {
		// repeatTimer is only created by activate()
		if (repeatTimer != null && repeatTimer.isRunning()) {
			repeatTimer.stop();
			return;
		}
		Log.wtf("", "Star Field is already inactive.");
	}

	public void pause() {
		// Pausing keeps the thread ticking but skips the listener, so no new twinkles start and
		// dormancy stops counting down, while twinkles already running finish.
		if (repeatTimer != null && repeatTimer.isRunning()) {
			repeatTimer.pause();
			return;
		}
		Log.wtf("", "Star Field is not active. It cannot be paused in inactive state");
	}

	public void resume() {
		if (repeatTimer != null && repeatTimer.isRunning()) {
			repeatTimer.resume();
			return;
		}
		Log.wtf("",
				"Star Field is not active. It cannot be resumed in inactive state. You might want to activate it instead.");
	}

	// the timer's thread would outlive the screen: it stops with the view and starts again if the
	// view comes back
	private boolean reactivateOnAttach = false;

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Recorded before stopping, since deactivate makes isRunning false. A field that was
		// paused comes back running, because stop clears the pause flag.
		reactivateOnAttach = repeatTimer != null && repeatTimer.isRunning();
		if (reactivateOnAttach) {
			deactivate();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (reactivateOnAttach) {
			reactivateOnAttach = false;
			activate();
		}
	}

	/**
	 * Read on every tick by selectStarAndTwinkle, so a new speed applies from the next tick. A
	 * value outside 0 to 1 throws IllegalStateException.
	 */
	public void setTwinklingSpeed(float twinklingSpeed) {
		this.twinklingSpeed = twinklingSpeed;

		verifyTwinklingSpeedValue();
	}

	private RepeatTimer repeatTimer;
	private float starsBaseScale = DEFAULT_STARS_BASE_SCALE;
	private int starsMaxInitialScale = DEFAULT_STARS_MAX_INITIAL_SCALE;
	private int starsMaxInitialAlpha = DEFAULT_STARS_MAX_INITIAL_ALPHA;
	private int starsCount = DEFAULT_STARS_COUNT;
	private float twinklingSpeed = DEFAULT_TWINKLING_SPEED;
	private boolean isInitiallyActive = DEFAULT_IS_INITIALLY_ACTIVE;
	/**
	 * Stays 0 for a view built from code; only the attribute constructors fall back to 10 dp
	 * converted to pixels.
	 */
	private int padding = 0;

	private int minX;
	private int maxX;
	private int minY;
	private int maxY;
	private int probablityEventSpace;
	private ArrayList<StarView> starViews = new ArrayList<StarView>();

	private static final float DEFAULT_STARS_BASE_SCALE = 1.0f;
	private static final int DEFAULT_STARS_COUNT = 200;
	private static final float DEFAULT_TWINKLING_SPEED = 0.5f;
	private static final int DEFAULT_PADDING_DP = 10;
	private static final int DEFAULT_STARS_MAX_INITIAL_SCALE = 5;
	private static final int DEFAULT_STARS_MAX_INITIAL_ALPHA = 5;
	private static final boolean DEFAULT_IS_INITIALLY_ACTIVE = false;

	private static final int SELECTION_EVENT = 1;

	private void init() {
		// Deferred with post because width and height are still 0 inside the constructor, and
		// postInit reads them to bound star positions.
		post(new Runnable() {

			@Override
			public void run() {
				postInit();
			}
		});
	}

	final void postInit() {
		minX = padding;
		maxX = getWidth() - padding;
		minY = padding;
		maxY = getHeight() - padding;

		addStars();

		if (isInitiallyActive) {
			activate();
		}
	}

	private void extractValues(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StarFieldView);

		starsBaseScale = typedArray.getFloat(R.styleable.StarFieldView_stars_base_scale, DEFAULT_STARS_BASE_SCALE);
		starsCount = typedArray.getInt(R.styleable.StarFieldView_stars_count, DEFAULT_STARS_COUNT);
		twinklingSpeed = typedArray.getFloat(R.styleable.StarFieldView_speed, DEFAULT_TWINKLING_SPEED);
		// getDimension returns pixels and the cast drops any fraction, so 26.25 px becomes 26.
		padding = (int) typedArray.getDimension(R.styleable.StarFieldView_field_padding,
				Common.convertDpToFloatPixel(getContext(), DEFAULT_PADDING_DP));
		starsMaxInitialScale = typedArray.getInt(R.styleable.StarFieldView_stars_max_initial_scale,
				DEFAULT_STARS_MAX_INITIAL_SCALE);
		starsMaxInitialAlpha = typedArray.getInt(R.styleable.StarFieldView_stars_max_initial_alpha,
				DEFAULT_STARS_MAX_INITIAL_ALPHA);
		isInitiallyActive = typedArray.getBoolean(R.styleable.StarFieldView_is_initially_active,
				DEFAULT_IS_INITIALLY_ACTIVE);

		typedArray.recycle();

		verifyTwinklingSpeedValue();
		verifyMaxInitialScaleValue();
		verifyMaxInitialAlphaValue();
	}

	private void verifyTwinklingSpeedValue() {
		if (twinklingSpeed < 0 || twinklingSpeed > 1.0f) {
			throw new IllegalStateException("Twinkling speed must be a float value between 0 and 1");
		}
	}

	private void verifyMaxInitialScaleValue() {
		// Scale and alpha limits are in tenths: StarView divides its random draw by 10, so a limit
		// of 10 reaches at most 1.0.
		if (starsMaxInitialScale < 0 || starsMaxInitialScale > 10) {
			throw new IllegalStateException("Max Initial Scale must be an integer value between 0 and 10");
		}
	}

	private void verifyMaxInitialAlphaValue() {
		if (starsMaxInitialAlpha < 0 || starsMaxInitialAlpha > 10) {
			throw new IllegalStateException("Max Initial Alpha must be an integer value between 0 and 10");
		}
	}

	/**
	 * Counts stars whose twinkle has started and whose end callback has not yet run. It changes
	 * only on the UI thread, in selectStarAndTwinkle and in the animation end.
	 */
	int twinklingStarsCount = 0;

	final void selectStarAndTwinkle() {
		// The chance of a twinkle falls as speed falls: 200 stars at speed 0.5 give (int)(200 *
		// 0.6) / 2 = 60.
		// At least 1, so a small field at full speed can still draw the selection event.
		probablityEventSpace = Math.max(1, (int) (starsCount * (1.1 - twinklingSpeed)) / 2);
		// A copy, so removing random entries leaves starViews intact and each star is visited at
		// most once per tick.
		ArrayList<StarView> remainingStars = new ArrayList<StarView>();
		remainingStars.addAll(starViews);

		while (remainingStars.size() > 0) {
			StarView star;
			if (remainingStars.size() == 1) {
				star = remainingStars.remove(0);
			} else {
				int index = Common.getRandomBetween(0, remainingStars.size() - 1);
				star = remainingStars.remove(index);
			}
			if (!star.isTwinkling()) {
				if (star.isDormant()) {
					// Dormancy shrinks by one timer gap for each tick in which the star is
					// visited; a dormant star does not twinkle.
					star.decreaseDormancy(repeatTimer.getTimeGap());
				} else if (shouldTwinkle()) {
					twinklingStarsCount++;
					star.twinkle(new StarView.TwinkleListener() {

						@Override
						public void onEnd() {
							twinklingStarsCount--;
						}
					});

					// Stars not yet visited keep their dormancy this tick.
					return;// if new star to be made twinkle then break from
					// loop
				}
			}
		}
	}

	/**
	 * The loop runs twinklingStarsCount + 1 times, and every draw must hit SELECTION_EVENT. With 2
	 * stars twinkling, three draws from 0 to probablityEventSpace must all come up 1.
	 */
	private boolean shouldTwinkle() {
		// count wise probability
		for (int i = 0; i <= twinklingStarsCount; i++) {
			int value = Common.getRandomBetween(0, probablityEventSpace);
			if (value != SELECTION_EVENT) {
				return false;
			}
		}

		return true;
	}

	private void addStars() {
		// Each star is kept in starViews, which selectStarAndTwinkle walks, and also added as a
		// child so it is drawn.
		for (int i = 0; i < starsCount; i++) {
			StarView starView = new StarView(getContext(), starsBaseScale, starsMaxInitialScale, starsMaxInitialAlpha,
					Common.getRandomBetween(minX, maxX), Common.getRandomBetween(minY, maxY));
			starViews.add(starView);

			addView(starView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
}
