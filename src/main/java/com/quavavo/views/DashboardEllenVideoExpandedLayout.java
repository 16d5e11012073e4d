/*
 * Shows a full-size video overlay that grows out of a dashboard thumbnail card, plays a bundled
 * clip picked by screen aspect ratio, then shrinks away and removes itself. createViewAndAnimate
 * adds a new full-size layer to the parent, inflates the overlay into it, sets the screenshot and
 * video, schedules playback 400 ms later and waits for the first layout pass.
 * animateEllenVideoThumbnailToCenter then records sizes and screen positions into shared fields,
 * snaps the screenshot onto the thumbnail (scaled and turned -84 degrees) and animates it back to
 * scale 1 and rotation 0. A tap or the end of the video calls animateExpandedCardToThumbnail,
 * which stops playback and shrinks the screenshot over 600 ms before removing the layer;
 * animateExpandedCardToThumbnailInstantly removes it at once. The uxActive flag keeps comScore's
 * active and inactive reports paired.
 */
package com.quavavo.views;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.comscore.analytics.comScore;
import com.quavavo.Constants;
import com.quavavo.fragments.DashboardFragment;
import com.quavavo.utils.Common;
import com.quavavo.utils.Log;
import com.wb.headsup.R;

import java.util.ArrayList;

/**
 * Handles expanding the Ellen video card and animating it back to its thumbnail
 */
public class DashboardEllenVideoExpandedLayout {

	/**
	 * Milliseconds for the expand, the collapse and the fragment's shader fades, so all three
	 * finish together.
	 */
	private final static int ANIMATION_DURATION = 600;
	/**
	 * Screen x at [0] and y at [1] of the overlay, filled by setBasicAnimationValues; the expand
	 * animation ends at this point.
	 */
	int[] ellenVideoExpandedLayoutOriginalPos = new int[2];
	/**
	 * Screen position of the thumbnail, where the instant snap places the screenshot before it
	 * expands.
	 */
	private int[] ellenVideoThumbnailCardOriginalPos = new int[2];
	/**
	 * Measured sizes stay 0 until setBasicAnimationValues runs after the first layout pass; the
	 * collapse geometry reads them too.
	 */
	private int ellenVideoExpandedLayoutWidth;
	private int ellenVideoExpandedLayoutHeight;
	private int ellenVideoThumbnailCardWidth;
	private int ellenVideoThumbnailCardHeight;
	/**
	 * Crossed ratios (thumbnail height over overlay width and the other way round), because the
	 * screenshot sits nearly a quarter turn rotated on the thumbnail.
	 */
	private float scaleXfactor;
	private float scaleYfactor;
	private Context context;
	ImageView ellenVideoExpandedImageView;
	VideoView ellenVideoExpandedVideoView;
	RelativeLayout ellenVideoExpandedLayout;
	View ellenVideoThumbnailCard;
	/**
	 * Receives centerLayout on open and has it removed again on either close path.
	 */
	RelativeLayout parentLayout;
	RelativeLayout centerLayout;
    /**
     * Gets the shader, header and expanded-state calls made during open and close.
     */
    DashboardFragment dashboardFragment;

	// whether comScore was told the video plays
	private boolean uxActive = false;

	/**
	 * However the overlay closes, comScore hears once that the video stopped.
	 */
	private void reportUxInactive() {
		// Only clears and reports when playback was reported, so a tap followed by the completion
		// callback, or a close before the 400 ms start, sends no extra onUxInactive.
		if (uxActive) {
			uxActive = false;
			comScore.onUxInactive();
		}
	}

	/**
	 * Only stores the context and fragment; every view comes later through createViewAndAnimate,
	 * which must run before any animate method.
	 */
	public DashboardEllenVideoExpandedLayout(Context context, DashboardFragment dashboardFragment) {
		this.context = context;
        this.dashboardFragment = dashboardFragment;
	}

	/**
	 * The form the dashboard uses: it also hands over the top card the overlay grows from; the
	 * background video and its parent keep playing behind the overlay.
	 */
	public DashboardEllenVideoExpandedLayout(Context context, DashboardFragment dashboardFragment, VideoView backgroundVideoView,
			View ellenVideoThumbnailCard, RelativeLayout backgroundVideoParentLayout) {
		// Of the extra arguments only the thumbnail card is kept, and createViewAndAnimate sets
		// that field again from its own argument.
		this(context, dashboardFragment);
		this.ellenVideoThumbnailCard = ellenVideoThumbnailCard;
	}

	public void createViewAndAnimate(LayoutInflater inflater, View ellenVideoThumbnailCard, RelativeLayout parentLayout) {
        this.ellenVideoThumbnailCard = ellenVideoThumbnailCard;
        this.parentLayout = parentLayout;

        // A fresh layer filling the parent; with clipping off its child can draw past its bounds
        // while scaled and rotated.
        centerLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        centerLayout.setClipChildren(false);
		parentLayout.addView(centerLayout, params);

		// Inflating with a null root drops the XML root's layout parameters, so addView below
		// gives the overlay default wrap-content parameters inside centerLayout.
		ellenVideoExpandedLayout = (RelativeLayout) inflater.inflate(R.layout.dashboard_ellen_video_expanded, null);

		centerLayout.addView(ellenVideoExpandedLayout);
        ellenVideoExpandedImageView = (ImageView) ellenVideoExpandedLayout.findViewById(R.id.ellen_video_expanded_image_view);
        ellenVideoExpandedVideoView = (VideoView) ellenVideoExpandedLayout.findViewById(R.id.ellen_video_expanded_video_view);

        // Needs both views found above, since it sets the screenshot on one and the video URI on
        // the other.
        setImageAndVideoUri();

        // Puts the video's surface above the window and makes it transparent, so parts without
        // video frames show what lies beneath.
        ellenVideoExpandedVideoView.setZOrderOnTop(true);
        ellenVideoExpandedVideoView.getHolder().setFormat(PixelFormat.TRANSPARENT);

        int delay = 400; //Delay the video by 0.4 secs

        // A Handler made here posts to the calling thread's looper, so this method must run on the
        // main thread; comScore is told and uxActive set only once playback starts.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ellenVideoExpandedVideoView.start();
                comScore.onUxActive();
                uxActive = true;
                Log.d("Ellen Video started");
            }
        }, delay);

        // Clicks are turned off during both animations, so a tap only collapses the fully open
        // overlay.
        ellenVideoExpandedLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                animateExpandedCardToThumbnail();
            }
        });

        ellenVideoExpandedVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("3333333333333333 Ellen Video View's onComplition");
                // The white background replaces the screenshot drawable, so after completion the
                // shrinking card is plain white, while a tap shrinks the screenshot itself.
                ellenVideoExpandedImageView.setBackgroundColor(Color.WHITE);

                animateExpandedCardToThumbnail();

            }
        });

        ellenVideoExpandedLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                // Removed first so later layout passes, including those the animations cause, do
                // not start the expand again; the measured sizes are valid only from this first
                // pass.
                ellenVideoExpandedLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                animateEllenVideoThumbnailToCenter();
            }
        });
	}//createViewAndAnimate

    private void setImageAndVideoUri() {
        // Ratios up to 1.5 get the 1dot5 pair, above 1.5 up to 1.55 the 1dot55 pair, and anything
        // larger the 1dot78 pair; for example 1920x1080 gives 1.78 and the default pair, 960x640
        // gives 1.5.
        int videoResId = R.raw.ellen_video_1dot78; // default for aspect ratios above 1.55
        int imageResId = R.drawable.ellen_video_screenshot_1dot78;
        float deviceAspectRatio = getDeviceAspectRatio();
        if (deviceAspectRatio <= 1.5) {
            videoResId = R.raw.ellen_video_1dot5;
            imageResId = R.drawable.ellen_video_screenshot_1dot5;
        } else if (deviceAspectRatio <= 1.55) {
            videoResId = R.raw.ellen_video_1dot55;
            imageResId = R.drawable.ellen_video_screenshot_1dot55;
        } else if (! (deviceAspectRatio <= 1.78) && Constants.DEBUG) {
            Toast.makeText(context, "DEVELOPER: We aren't expecting this aspect ration. Its more than 1.78", Toast.LENGTH_LONG).show();
        }

        // The android.resource scheme with package name and numeric raw id points the VideoView at
        // the bundled clip.
        final String basePath = "android.resource://" + context.getPackageName() + "/";
        final String videoUri = basePath + videoResId;

        // The screenshot is the image view's background, shown while the video is not.
        ellenVideoExpandedImageView.setBackgroundDrawable(context.getResources().getDrawable(imageResId));
        ellenVideoExpandedVideoView.setVideoURI(Uri.parse(videoUri));
    }

    /**
     * Divides height by width, so a portrait screen gives a value above 1 and a landscape screen
     * one below 1, which lands in the 1.5 branch; the context must be an Activity for the cast.
     */
    private float getDeviceAspectRatio() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float longLength = metrics.heightPixels;
        float shortLength = metrics.widthPixels;
        return longLength / shortLength;
    }

    @SuppressLint("NewApi")
    final void animateEllenVideoThumbnailToCenter() {
        // Must run first: the snap geometry uses the sizes, positions and scale factors it stores.
        setBasicAnimationValues();

        ArrayList<Animator> animatorList = createAnimationsForMovingExpandedCardToThumbnail();
        AnimatorSet as = new AnimatorSet();

        as.playTogether(animatorList);
        // Zero duration applies the snap at once; its end listener then hides the thumbnail and
        // starts the real expand.
        as.setDuration(0);
        as.start();
        as.addListener(new AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                ellenVideoExpandedLayout.setVisibility(View.VISIBLE);
                // The thumbnail is hidden while the overlay shows, so only one copy of the card is
                // visible.
                ellenVideoThumbnailCard.setVisibility(View.INVISIBLE);

                dashboardFragment.animateShaderIn(ANIMATION_DURATION);
                // Blocks taps for the 600 ms expand so a collapse cannot start mid-animation.
                ellenVideoExpandedLayout.setClickable(false);

                // Moves, scales and rotates the screenshot from the snapped pose back to the
                // overlay's recorded place at full size and no rotation.
                ObjectAnimator transitionX = ObjectAnimator.ofFloat(ellenVideoExpandedImageView, "X", ellenVideoExpandedLayoutOriginalPos[0]);
                ObjectAnimator transitionY = ObjectAnimator.ofFloat(ellenVideoExpandedImageView, "Y", ellenVideoExpandedLayoutOriginalPos[1]);
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(ellenVideoExpandedImageView, "scaleX", 1);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(ellenVideoExpandedImageView, "scaleY", 1);
                ObjectAnimator rotateZ = ObjectAnimator.ofFloat(ellenVideoExpandedImageView, "rotation", 0);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(transitionX, transitionY, scaleX, scaleY, rotateZ);
                animatorSet.setDuration(ANIMATION_DURATION);
                animatorSet.start();
                animatorSet.addListener(new AnimatorListener() {
                    public void onAnimationStart(Animator animation) {
                    }

                    public void onAnimationRepeat(Animator animation) {
                    }

                    public void onAnimationEnd(Animator animation) {
                        ellenVideoExpandedLayout.setClickable(true);
                        // Hiding the screenshot leaves the video view showing; the header is
                        // collapsed only once the overlay fully covers it.
                        ellenVideoExpandedImageView.setVisibility(View.INVISIBLE);
                        dashboardFragment.collapseHeaderInstantly();
                    }

                    public void onAnimationCancel(Animator animation) {
                    }
                });

            }

            public void onAnimationCancel(Animator animation) {
            }
        });
    }

	/**
	 * Closes with no animation: the shader goes out in 0 ms and the layer is removed with the
	 * video view inside it.
	 */
	public void animateExpandedCardToThumbnailInstantly() {
        reportUxInactive();
		centerLayout.removeView(ellenVideoExpandedLayout);
        parentLayout.removeView(centerLayout);

        dashboardFragment.animateShaderOut(0, 0);
        dashboardFragment.setHasAnExpandedLayout(false);
        ellenVideoThumbnailCard.setVisibility(View.VISIBLE);
	}

	@SuppressLint("NewApi")
	public void animateExpandedCardToThumbnail() {

        // Playback stops and comScore is told before anything moves; the screenshot then stands in
        // for the video during the shrink.
        ellenVideoExpandedVideoView.stopPlayback();
        reportUxInactive();
        dashboardFragment.setEllenExpandedLayoutNull();

        ellenVideoExpandedImageView.setVisibility(View.VISIBLE);
        ellenVideoExpandedVideoView.setVisibility(View.INVISIBLE);

        float absoluteXPosition = 0;

        // The collapse target starts 10 dp left of the origin; vertically it is minus half the
        // overlay height plus a quarter of the thumbnail height, using integer halves and
        // quarters, so 1600 and 200 give -800 + 50 = -750.
        final float rightOffset = Common.convertDpToFloatPixel(context, 10);
        absoluteXPosition -= rightOffset;

        float absoluteYPosition = 0;

        absoluteYPosition -= ellenVideoExpandedLayoutHeight / 2;
        absoluteYPosition += ellenVideoThumbnailCardHeight / 4;

        Log.d("Move to Position XPosition = " + absoluteXPosition);
        Log.d("Move to Position yPosition = " + absoluteYPosition);


        // after scaling movement

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(ellenVideoExpandedImageView, "scaleX", 0.5f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(ellenVideoExpandedImageView, "scaleY", 0.5f);

        // Scaling to 0.5 shrinks about the centre, which moves the visible left edge in by a
        // quarter of the width; subtracting it places that edge at the target, so a 1000 px width
        // moves X by 250 and a 1600 px height moves Y from -750 to -1150.
        float xAfterScale = (ellenVideoExpandedLayoutWidth - (ellenVideoExpandedLayoutWidth*0.5f)) / 2;
        absoluteXPosition = absoluteXPosition - xAfterScale;

        float yAfterScale = (ellenVideoExpandedLayoutHeight - (ellenVideoExpandedLayoutHeight*0.5f)) / 2;
        absoluteYPosition = absoluteYPosition - yAfterScale;
        Log.d("After scale X = " + absoluteXPosition + ", y = " + absoluteYPosition);

        ObjectAnimator transitionX = ObjectAnimator.ofFloat(ellenVideoExpandedImageView, "X", absoluteXPosition);
        ObjectAnimator transitionY = ObjectAnimator.ofFloat(ellenVideoExpandedImageView, "Y", absoluteYPosition);

        ArrayList<Animator> animatorList = new ArrayList<Animator>();

        animatorList.add(scaleX);
        animatorList.add(scaleY);

        animatorList.add(transitionX);
        animatorList.add(transitionY);

        AnimatorSet as = new AnimatorSet();

        as.playTogether(animatorList);
        as.setDuration(ANIMATION_DURATION);
        as.start();
        // The shader fades out alongside the shrink, and clicks are blocked so a second tap cannot
        // restart the collapse.
        this.dashboardFragment.animateShaderOut(ANIMATION_DURATION, 0);
        ellenVideoExpandedLayout.setClickable(false);

        as.addListener(new AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {

                // The thumbnail is shown before the layer is removed so the card never disappears,
                // then the fragment is told no overlay is open.
                ellenVideoThumbnailCard.setVisibility(View.VISIBLE);
				centerLayout.removeView(ellenVideoExpandedLayout);
				parentLayout.removeView(centerLayout);

                dashboardFragment.setHasAnExpandedLayout(false);

            }

            public void onAnimationCancel(Animator animation) {
            }
        });

    }


    @SuppressLint("NewApi")
    private ArrayList<Animator> createAnimationsForMovingExpandedCardToThumbnail() {
        // Gives the snap pose; for a 1000x1600 overlay and a 300x200 thumbnail at (40, 500), the
        // factors are 0.2 and 0.1875.
        float absoluteXPosition = ellenVideoThumbnailCardOriginalPos[0];    //top left corner of the thumbnail
        float absoluteYPosition = ellenVideoThumbnailCardOriginalPos[1];

        Log.d("Move to Position XPosition = " + absoluteXPosition);
        Log.d("Move to Position yPosition = " + absoluteYPosition);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(ellenVideoExpandedImageView, "scaleX", scaleXfactor);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(ellenVideoExpandedImageView, "scaleY", scaleYfactor);

        // Same centre-scale correction as the collapse: (1000 - 200) / 2 = 400 gives X -360, and
        // (1600 - 300) / 2 = 650 gives Y -150.
        float xAfterScale = (ellenVideoExpandedLayoutWidth - (ellenVideoExpandedLayoutWidth*scaleXfactor)) / 2;
        absoluteXPosition = absoluteXPosition - xAfterScale;

        float yAfterScale = (ellenVideoExpandedLayoutHeight - (ellenVideoExpandedLayoutHeight*scaleYfactor)) / 2;
        absoluteYPosition = absoluteYPosition - yAfterScale;
        Log.d("After scale X = " + absoluteXPosition + ", y = " + absoluteYPosition);

        ObjectAnimator rotateZ = ObjectAnimator.ofFloat(ellenVideoExpandedImageView, "rotation", -84);

        // The near quarter turn is allowed for by shifting by half the difference between scaled
        // height and scaled width: (300 - 200) / 2 = 50, so X becomes -310 less 6 dp and Y -200
        // plus 10 dp.
        float xAfterRotate = absoluteXPosition + ((ellenVideoExpandedLayoutHeight * scaleYfactor) - (ellenVideoExpandedLayoutWidth * scaleXfactor)) / 2;
        xAfterRotate -= Common.convertDpToPixel(context, 6);    // Needed for some correction in centering
        float yAfterRotate = absoluteYPosition - ((ellenVideoExpandedLayoutHeight * scaleYfactor) - (ellenVideoExpandedLayoutWidth * scaleXfactor)) / 2;
        yAfterRotate += Common.convertDpToPixel(context, 10);    // Needed for some correction in centering
        Log.d("After rotate X = " + xAfterRotate + ", y = " + yAfterRotate);

        ObjectAnimator transitionX = ObjectAnimator.ofFloat(ellenVideoExpandedImageView, "X", xAfterRotate);
        ObjectAnimator transitionY = ObjectAnimator.ofFloat(ellenVideoExpandedImageView, "Y", yAfterRotate);

        ArrayList<Animator> animatorList = new ArrayList<Animator>();

        animatorList.add(scaleX);
        animatorList.add(scaleY);

        animatorList.add(rotateZ);

        animatorList.add(transitionX);
        animatorList.add(transitionY);

        return animatorList;
    }

    /**
     * Called from the first global layout pass; before layout the measured sizes are 0 and the
     * scale factors would divide by zero.
     */
    private void setBasicAnimationValues() {
        // position of the ellen video expanded card on the main regular layout before animation, basically the current position
        ellenVideoExpandedLayout.getLocationOnScreen(ellenVideoExpandedLayoutOriginalPos);

        Log.d("Expanded XPosition = " + ellenVideoExpandedLayoutOriginalPos[0]);
        Log.d("Expanded yPosition = " + ellenVideoExpandedLayoutOriginalPos[1]);

        ellenVideoThumbnailCard.getLocationOnScreen(ellenVideoThumbnailCardOriginalPos);

        ellenVideoExpandedLayoutWidth = ellenVideoExpandedLayout.getMeasuredWidth();
        ellenVideoExpandedLayoutHeight = ellenVideoExpandedLayout.getMeasuredHeight();
        Log.d("ExpandedCard Width = " + ellenVideoExpandedLayoutWidth);
        Log.d("ExpandedCard Height = " + ellenVideoExpandedLayoutHeight);
        ellenVideoThumbnailCardWidth = ellenVideoThumbnailCard.getMeasuredWidth();
        ellenVideoThumbnailCardHeight = ellenVideoThumbnailCard.getMeasuredHeight();
        Log.d("ellenVideoThumbnailCard Width  = " + ellenVideoThumbnailCardWidth);
        Log.d("ellenVideoThumbnailCard Height = " + ellenVideoThumbnailCardHeight);
        // With a 300x200 thumbnail and a 1000x1600 overlay this gives 200 / 1000 = 0.2 and 300 /
        // 1600 = 0.1875.
        scaleXfactor = (float)ellenVideoThumbnailCardHeight / ellenVideoExpandedLayoutWidth;
        scaleYfactor = (float)ellenVideoThumbnailCardWidth / ellenVideoExpandedLayoutHeight;
        Log.d("ScaleXFactor = " + scaleXfactor);
        Log.d("ScaleYFactor = " + scaleYfactor);
    }
}
