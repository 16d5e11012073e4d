/*
 * Shows the splash screen fragment with an optional downloaded splash image, a GDPR opt-in panel
 * and a deck download progress bar. Once the view exists, initUI loads the image, hides the opt-in
 * and progress views, and wires the play button to hand control back to the Dashboard activity.
 * Callers then drive it from outside: ShowOptIn toggles the opt-in panel, setProgressBarStatus
 * posts progress to the UI thread, and hide fades the container out, recycles the bitmap and
 * detaches the container from its parent.
 */
package com.quavavo.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavavo.helpers.SharedPreferencesHelper;
import com.quavavo.utils.Common;
import com.quavavo.utils.Log;
import com.wb.headsup.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Splash extends Fragment
{
	public final static String SPLASHED_TIME_DELAY_STRING = "iencaiohojndfajoijdfs";
	
	/**
	 * Root layout that hide() fades out and removes from its parent.
	 */
	RelativeLayout container;
	TextView determinateProgressText;
	ProgressBar determinateProgressBar;
    private Button playbutton;
    private TextView optOutText;
	
	/**
	 * Kept as a field so hide() can recycle the decoded image once it is no longer drawn.
	 */
	Bitmap bitmap;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.splash, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		initUI(view);
	}

	private void initUI(View view)
	{
		setSplashImage();
		
		container = (RelativeLayout) view.findViewById(R.id.splash_container);

		determinateProgressText = (TextView) view.findViewById(R.id.splash_determinate_progress_bar_text);
		optOutText = (TextView)view.findViewById(R.id.deck_optout_text);
		optOutText.setMovementMethod(LinkMovementMethod.getInstance());
		determinateProgressBar = (ProgressBar) view.findViewById(R.id.splash_determinate_progress_bar);
		playbutton = (Button)view.findViewById(R.id.optout_play_button);
		// Every view starts invisible; the progress text and bar reappear on the first
		// setProgressBarStatus call.
		ShowOptIn(false);
		
		playbutton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The GDPR flag is stored before switching screens; the cast requires the host
				// activity to be a Dashboard.
				SharedPreferencesHelper.setGDPRSplashShown();
				((Dashboard) getActivity()).showDashboardFragment(true);
			}
		});
		
		initProgressBar();
		
		
	}

	private void setSplashImage()
	{
		if (SharedPreferencesHelper.hasLatestSplashImageDownloaded())
		{
			File file = new File(Common.getSplashImagesDirectory(), "splash_image.png");
			// File.length() is 0 for a missing file as well as an empty one, so both skip decoding
			// and keep the layout's default image.
			if (file.length() > 0)
			{
				try (FileInputStream in = new FileInputStream(file))
				{
					bitmap = BitmapFactory.decodeStream(in);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				
				// decodeStream yields null for data it cannot decode, and the bitmap also stays
				// null after an IOException.
				if (bitmap != null)
				{
					((ImageView) getView().findViewById(R.id.splash_image)).setImageBitmap(bitmap);
					
					Log.d("Has set splash Image");
				}
			}
		}
	}

	public void ShowOptIn(boolean show)
	{
		playbutton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		optOutText.setVisibility(show ?  View.VISIBLE : View.INVISIBLE);
		// Progress views are hidden whether or not the opt-in panel is shown.
		determinateProgressText.setVisibility(View.INVISIBLE);
		determinateProgressBar.setVisibility(View.INVISIBLE);
	}
	
	

	/**
	 * Fades the whole splash out over 500 ms and then tears it down.
	 */
	public void hide()
	{
		AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
		fadeOut.setDuration(500);
		// Keeps the container at alpha 0 after the fade, so it does not flash back to full opacity
		// before it is removed.
		fadeOut.setFillAfter(true);
		fadeOut.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation animation) {
				if(bitmap != null)
				{
					// Recycled only after the fade ends, because the image is drawn throughout the
					// animation.
					bitmap.recycle();
					bitmap = null;
				}

				container.setVisibility(View.GONE);
				// Without its finished animation the container leaves at once instead of being
				// drawn once more, with the bitmap recycled above, as a disappearing child.
				container.clearAnimation();
				((ViewGroup) container.getParent()).removeView(container);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		container.startAnimation(fadeOut);
	}
	
	private void initProgressBar()
	{
		determinateProgressBar.setProgress(0);
		// A max of 100 makes the progress argument of setProgressBarStatus a percentage.
		determinateProgressBar.setMax(100);
	}
	
	public void setProgressBarStatus(final float progress, final int totalCount, final int successCount)
	{
		// Stops here when the fragment is detached or leaving, where getActivity() could be null
		// or the views already gone.
		if (getActivity() == null || getActivity().isFinishing() || isRemoving())
		{
			return;
		}

		// View updates are posted to the activity's UI thread.
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d("inside setProgressBarStatus -> run ... " + progress);

				// If successCount exceeds totalCount, the text keeps its previous value but both
				// views are still shown and the bar still updates.
				if (successCount <= totalCount)
				{
					// Each deck is fetched in three parts
					int progressBarCount = successCount%3 == 0 ? successCount / 3 : (successCount/ 3) + 1;
					// Both counts round up: successCount 7 gives 7/3 + 1 = 3 and totalCount 9
					// gives 9/3 = 3, so the text reads "Fetching Deck 3 of 3".
					int progressBarTotalCount = (totalCount / 3) + (totalCount % 3 > 0 ? 1 : 0);

					determinateProgressText.setText("Fetching Deck "+progressBarCount+" of "+ progressBarTotalCount);
				}
				determinateProgressText.setVisibility(View.VISIBLE);
				determinateProgressBar.setVisibility(View.VISIBLE);

				// The cast truncates, so 42.9 shows as 42.
				determinateProgressBar.setProgress((int) progress);


			}
		});
	}
}
