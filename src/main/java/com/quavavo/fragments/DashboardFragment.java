/*
 * Builds and runs the dashboard screen: a scrolling list of deck thumbnails grouped into free,
 * special, new and paid sections, two top cards that appear when the header is pulled down, and
 * info cards that open overlay layouts. onViewCreated checks spare heap to set the static
 * goodDevice flag, then finds views, loads sounds and prepares the top-card animator sets in
 * initUI. After that it lays decks out two per row from dashboard.getAllDecks(). A touch listener
 * on the scroll view turns downward drags into header top padding. Crossing THRESHOLD switches
 * state between collapsed and expanded, which opens or closes the top cards and turns deck taps
 * off or on. The hasAnExpandedLayout flag keeps at most one overlay open, and checkAndDoDeckMove
 * moves bought decks from the paid list to the free list, then rebuilds the rows.
 */
package com.quavavo.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.quavavo.HeadsupApplication;
import com.quavavo.activities.Dashboard;
import com.quavavo.helpers.GigyaHelper;
import com.quavavo.helpers.ImageDownloader;
import com.quavavo.helpers.ImagePicker;
import com.quavavo.helpers.SharedPreferencesHelper;
import com.quavavo.helpers.SwrveHelper;
import com.quavavo.model.Deck;
import com.quavavo.utils.Common;
import com.quavavo.utils.DisplayArea;
import com.quavavo.utils.Log;
import com.quavavo.views.DashboardCreditsExpandedLayout;
import com.quavavo.views.DashboardDeckExpandedLayout;
import com.quavavo.views.DashboardEllenVideoExpandedLayout;
import com.quavavo.views.DashboardLegalJargonExpandedLayout;
import com.quavavo.views.DashboardPrivacyExpandedLayout;
import com.quavavo.views.OverScrollView;
import com.quavavo.views.SettingsExpandedLayout;
import com.quavavo.views.starfield.StarFieldView;
import com.wb.headsup.R;

import java.util.ArrayList;

/**
 * This fragment is the dashboard UI listing the decks.
 */
@SuppressLint("NewApi")

public class DashboardFragment extends Fragment {

    /**
     * Kept from onCreateView so deck rows and the overlay layouts can inflate views long after
     * view creation.
     */
    public LayoutInflater inflater;
    /**
     * Each of these holds the overlay currently shown for its card, or null; the set...Null
     * methods near the end of the class clear them again.
     */
    public DashboardCreditsExpandedLayout dashboardHeadsUpCreditsExpandedLayout;
    public DashboardDeckExpandedLayout dashboardDeckExpandedLayout;
    public DashboardEllenVideoExpandedLayout dashboardEllenVideoExpandedLayout;
    public DashboardLegalJargonExpandedLayout dashboardLegalJargonExpandedLayout;
    public DashboardPrivacyExpandedLayout dashboardPrivacyExpandedLayout;
    public SettingsExpandedLayout settingsExpandedLayout;

    OverScrollView overScrollView;
    /**
     * A tension of 0.75 makes the top cards go slightly past their target pose and then settle
     * back.
     */
    private Interpolator interpolator = new OvershootInterpolator(0.75f);
    RelativeLayout parentLayout;
    private LinearLayout headerView;
    /**
     * The full duration drives the top-card sets and the shade fade; the half duration drives the
     * header padding snap in animateHeaderTopPadding.
     */
    private static final int ANIMATION_DURATION = 500, HALF_ANIMATION_DURATION = 250;

    private LinearLayout bundleItems;



    /**
     * Filled by setBasicAnimationValues; the animator sets copy these values when built, so they
     * must be set before setupAnimations and the initialRotate calls run.
     */
    private int topCardTranslateXAmount;
    private int topCardTranslateYAmount;
    private int topCardTranslateYAmountMiddle;
    View ellenVideoCard;
    private View facebookCard;
    private ImageView creditsCard, legalJargonCard, privacyCard;
    private Button restorePurchaseButton, settingsButton;
    private ImageView specialDecksSet;
    private View buildOwnDeckView;

    private LinearLayout freeDecksLayout;
    private LinearLayout paidDecksLayout;
    private LinearLayout newDecksLayout;
    private LinearLayout specialDeckLayout;

    private LinearLayout potterDeckLayout;
    private RelativeLayout potterOverall;
    ImageView potterImgBg, potterPoofAnim;
    AnimationDrawable potterPoofAnimD;
    private AnimationDrawable potterDeckAnimD;

    boolean animatingPotter = false;
    private ImageView geicoFooter;
    /**
     * Set in initUI: alphaDelta = 0.08 / density and minPaddingDelta = density * 20, so at density
     * 2 the shade steps by 0.04 and drag jumps of 40 px or more are dropped.
     */
    private float deviceDensityScale, alphaDelta, minPaddingDelta;
    private LinearLayout gameNightHeader;
    ImageView shadeView;
    private ImageView shadeViewForTopCards;


    /**
     * Static, so the value carries over to later instances of this fragment; the only assignment
     * in this class sets it to false, so once a device is marked low it stays low.
     */
    private static boolean goodDevice = true;
    private RelativeLayout videoViewParentLayout;
    VideoView videoView;



    /**
     * Built once in setupAnimations and reused; cancelCurrentAnimations stops all four before any
     * pair starts, so an open and a close set never run at once.
     */
    private AnimatorSet leftTopCardOpenAnimatorSet, leftTopCardCloseAnimatorSet, rightTopCardOpenAnimatorSet, rightTopCardCloseAnimatorSet;

    /**
     * Filled in list order by addFreeDecksToUI, one entry per free deck, so entry i is matched
     * with freeDecks.get(i) when listeners are set again.
     */
    private ArrayList<RelativeLayout> freeDecksLayoutArrayList = new ArrayList<>();
    /**
     * Every deck view given a tap listener during layout, including one placed in the promo area
     * rather than a row.
     */
    private ArrayList<RelativeLayout> clickListenerArrayList = new ArrayList<>();

    private ArrayList<RelativeLayout> newDecksLayoutArrayList = new ArrayList<>();
    private ArrayList<RelativeLayout> paidDecksLayoutArrayList = new ArrayList<>();

    /**
     * Set through setShouldAnimateBackDeckInOnResume and used only once by the next onResume.
     */
    private boolean shouldAnimateBackDeckInOnResume = false;

    private RelativeLayout potterDeck;

    private SoundPool soundPool;
    Dashboard dashboard;

    /**
     * Stream ids returned by SoundPool.load in setupSoundEffects; the public ones can be handed to
     * playSound by code outside this fragment.
     */
    private int shortcutsDownSoundId, shortcutsUpSoundId, boxCoverSlideOffSoundId, deckSelectSoundId;
    public int iapPurchaseSoundId, iapCompleteSoundId;
    public int deckFlipSoundId, deckFlipReverseSoundId, deckZoomSoundId, deckPutBackSoundId, creditsOpenSoundId, creditsCloseSoundId, mysterySoundId, potterSoundId;

    /**
     * volume is the music stream level divided by its maximum, read once in setupSoundEffects: 9
     * of 15 gives 0.6 for every later playSound, even if the user changes the volume afterwards.
     */
    private float actualVolume, maxVolume, volume;
    private AudioManager audioManager;

    /**
     * true between onPause and the next onResume.
     */
    boolean isPaused = false;


    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assumes the host activity is a Dashboard; any other host makes this cast throw
        // ClassCastException.
        dashboard = (Dashboard)getActivity();
        this.inflater = inflater;
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.dashboard_fragment, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the next view makes its own pool
        soundPool.release();
    }

    @Override
    public void onPause(){
        super.onPause();
        isPaused = true;
        // autoPause pauses every stream this pool is playing while the fragment is not in the
        // foreground.
        soundPool.autoPause();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Spare heap in MB; below 300 the device is treated as low: the video view and promo area
        // are skipped and frame animations load the "small_" images.
        long avail = getAvailHeap();
        System.out.println("POTTER heap " + " avail " + avail);
        if (avail < 300) goodDevice = false;
        // initUI must run first: it finds the views, creates the SoundPool and builds the
        // animators that the deck layout and the click setup below use.
        initUI(view);

        addFreeDecksToUI();
        addSpecialDeckToUI();
        addNewDecksToUI();
        addPaidDecksToUI();
        // The bundle row stays only when there are at least seven bundle decks and at least one
        // special deck.
        if(dashboard.bundleDecks.size()<7||dashboard.getAllDecks().specialDecks.size()==0) bundleItems.setVisibility(View.GONE);
        setClickListeners();

        playSound(boxCoverSlideOffSoundId);

        // Show the intro on first run
        boolean isFirstRun = SharedPreferencesHelper.isFirstRun();
        // On first run the left top card is clicked for the user after 600 ms, once.
        if(isFirstRun){
            SharedPreferencesHelper.setFirstRun(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ellenVideoCard.performClick();
                }
            },600);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        isPaused = false;
        // Consumes the flag once, so the open deck overlay shrinks back to its thumbnail only on
        // the first resume after it was set.
        if (shouldAnimateBackDeckInOnResume && dashboardDeckExpandedLayout != null) {
            dashboardDeckExpandedLayout.animateExpandedCardToThumbnail(true,false);
            shouldAnimateBackDeckInOnResume = false;
        }
    }

    /**
     * Finds every view, then sets up video sizing, the promo area, the overscroll limits, sounds
     * and top-card animations in that order, and ends with both shades transparent.
     */
    private void initUI(View view) {
        overScrollView = (OverScrollView) view.findViewById(R.id.dashboard_fragment_scrollview);

        parentLayout = (RelativeLayout) view.findViewById(R.id.dashboard_fragment_parent_layout);
        freeDecksLayout = (LinearLayout) view.findViewById(R.id.dashboard_free_decks);
        bundleItems = (LinearLayout) view.findViewById(R.id.dashboard_bundle_items);
        headerView = (LinearLayout) view.findViewById(R.id.dashboard_fragment_header_view);
        geicoFooter = (ImageView) view.findViewById(R.id.dashboard_bottom_geico_card);
        gameNightHeader = (LinearLayout) view.findViewById(R.id.dashboard_fragment_gamenight_view);

        shadeViewForTopCards = (ImageView) view.findViewById(R.id.dashboard_fragment_shade_view_for_top_cards);
        shadeView = (ImageView) view.findViewById(R.id.dashboard_fragment_shade_view);
        ellenVideoCard = view.findViewById(R.id.dashboard_top_card_left);
        facebookCard = view.findViewById(R.id.dashboard_top_card_right);
        creditsCard = (ImageView) view.findViewById(R.id.dashboard_credits_card);
        legalJargonCard = (ImageView) view.findViewById(R.id.dashboard_legal_jargon_card);
        privacyCard = (ImageView) view.findViewById(R.id.dashboard_privacy_card);
        restorePurchaseButton = (Button) view.findViewById(R.id.dashboard_restore_purchase_button);
        settingsButton = (Button)view.findViewById(R.id.dashboard_settings_button);
        specialDecksSet = (ImageView) view.findViewById(R.id.dashboard_greatesthits);

        paidDecksLayout = (LinearLayout) view.findViewById(R.id.dashboard_paid_decks);
        newDecksLayout = (LinearLayout) view.findViewById(R.id.dashboard_new_decks);

        specialDeckLayout  = (LinearLayout) view.findViewById(R.id.dashboard_special_deck);

        potterDeckLayout = (LinearLayout) view.findViewById(R.id.dashboard_potter_deck_layout);
        potterOverall = (RelativeLayout) view.findViewById(R.id.potter_area_overall);
        // On low devices videoView stays null; adjustOnWidth, setVideoView and onStop all check
        // for that.
        if (goodDevice) {
            videoViewParentLayout = (RelativeLayout) view.findViewById(R.id.video_view_parent_layout);
            videoView = (VideoView) view.findViewById(R.id.video_view);
        }
        else {
            potterOverall.setVisibility(View.GONE);
        }

        // Once the deck is bought the promo area is hidden and none of its animation views are set
        // up, so potterPoofAnim and potterImgBg stay null in that case.
        if (SharedPreferencesHelper.isPotterDeckPurchased()) {
            potterOverall.setVisibility(View.GONE);
        }
        else {

            ImageView potterWizarding = (ImageView) view.findViewById(R.id.potter_wizarding);
            // Moves the image 15 px up from its current Y position.
            float wizY = potterWizarding.getY();
            wizY -= 15;
            potterWizarding.setY(wizY);

            potterImgBg = (ImageView) view.findViewById(R.id.dashboard_potter_area);
            potterPoofAnim = (ImageView) view.findViewById(R.id.dashboard_potter_poof);
            if (goodDevice) {
                Log.d("POTTER POOF");
                // 34 frames of 50 ms each, played once, using every frame (interval 1); low
                // devices get no poof drawable at all.
                potterPoofAnimD = scaledFrameAnimation(potterPoofAnim, "potter_poof", 34, 50, false, 2, 1);
            }
            // The promo deck and poof start hidden; playPotterPoofAnim shows them.
            hidePotterAnims();
        }

        adjustOnWidth();

        // MAX_OVER_SCROLL is the negated dimension value; THRESHOLD is four fifths of it through
        // (x << 2) / 5, so a value of 400 gives 1600 / 5 = 320.
        MAX_OVER_SCROLL = (int) getResources().getDimension(R.dimen.dashboard_top_margin_for_overscroll) * -1;
        THRESHOLD = (MAX_OVER_SCROLL << 2) / 5;
        deviceDensityScale = Common.getDeviceDensityScale(getActivity());
        alphaDelta = 0.08f / deviceDensityScale;

        minPaddingDelta = deviceDensityScale * 20;
        Log.d("minPadding Delta : " + minPaddingDelta);

        ((RelativeLayout.LayoutParams) shadeViewForTopCards.getLayoutParams()).height = Common.getScreenHeight(dashboard) + (int) getResources().getDimension(R.dimen.dashboard_shader_additional_height);

        // setBasicAnimationValues has to come before setupAnimations and the initialRotate calls,
        // because those animators keep the translation amounts they were built with.
        overrideScrollViewOnTouch();
        setupSoundEffects();
        setBasicAnimationValues();
        setupAnimations();

        // Runs the close sets with zero duration so both top cards jump straight to their closed,
        // shrunken pose.
        initialRotateVideoCard();
        initialRotateFacebookCard();

        // Both shades start fully transparent; changeAlpha and animateShaderIn raise them later.
        shadeViewForTopCards.setAlpha(0);
        shadeView.setAlpha(0);
        // The privacy card and its caption are hidden but keep their space when the helper
        // reports the user as exempt.
        if(GigyaHelper.isExempt()){privacyCard.setVisibility(View.INVISIBLE); view.findViewById(R.id.dashboard_privacy_label).setVisibility(View.INVISIBLE);}

    }

    /**
     * Sizes the video parent to the full display width with a height of 0.875 of that width, so
     * 1080 px wide gives 945 px tall, and then scrolls back to the top.
     */
    private void adjustOnWidth() {
        // videoView is only set up on devices with enough heap
        if (videoView == null) return;
        DisplayArea.getDisplayHeight();
        double width = DisplayArea.getDisplayWidth();
        int newWidth = (int) width;
        int newHeight = (int) (newWidth * 0.875f);
        int topMargin = 0;
        int bottomMargin = 0;
        setParams(videoViewParentLayout,newWidth,newHeight,topMargin,bottomMargin);
        overScrollView.scrollTo(0,0);

    }

    /**
     * Same as the six-argument form, but without pinning the view to the parent bottom.
     */
    private void setParams(View view, int newWidth, int newHeight, int topMargin, int bottomMargin) {
        setParams(view,newWidth,newHeight,topMargin,bottomMargin,false);
    }

    /**
     * Changes the view's existing params in place, so the view must sit in a RelativeLayout; left
     * and right margins are kept and the view is centred horizontally.
     */
    private void setParams(View view, int newWidth, int newHeight, int topMargin, int bottomMargin, boolean addToBottom) {
        RelativeLayout.LayoutParams currentParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
        currentParams.setMargins(currentParams.leftMargin, topMargin, currentParams.rightMargin, bottomMargin);
        currentParams.height = newHeight;
        currentParams.width = newWidth;
        currentParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        if (addToBottom) currentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        view.setLayoutParams(currentParams);
    }



    /**
     * Builds a frame animation from drawables named baseName + "_" (+ "small_" on low devices) + a
     * three-digit index, stepping by interval and skipping indexes with no resource. The work is
     * posted so the target's width and height are measured first. Each bitmap is scaled to the
     * target size, and on good devices one extra full-size frame numbered totalFrames is appended.
     * The finished drawable becomes the target's background inside the posted runnable.
     */
    private AnimationDrawable scaledFrameAnimation(
            final ImageView aniTarget,
            final String baseName,
            final int totalFrames,
            final int frameDuration,
            final boolean isLoop,
            final int quality,
            final int interval) {

        final AnimationDrawable[] result = {new AnimationDrawable()};

        Log.d("POTTER scaledFrameAnimation " + baseName + " Quality " + quality);
        aniTarget.post(new Runnable() {
            @Override
            public void run() {
                final float scale = 1f;
                Bitmap frameBitmap;

                Drawable frame;
                int imgHeight = (int) (aniTarget.getHeight() * scale);
                int imgWidth = (int) (aniTarget.getWidth() * scale);
                Context context = aniTarget.getContext();
                String resourceString = baseName + "_";
                if (!goodDevice) {
                    resourceString += "small_";
                }
                for (int i = 0; i < totalFrames; i += interval) {
                    // Zero-pads to three digits, so index 7 becomes "007" and 34 becomes "034".
                    String frameNumber = String.format("%03d", i);
                    // getIdentifier returns 0 when no drawable has that name, which sends the loop
                    // to the next index.
                    int resId = context.getResources().getIdentifier(resourceString + frameNumber, "drawable", context.getPackageName());
                    if (resId != 0) {
                        Log.d("IMGAge POTTER " + resourceString + frameNumber + " found");
                        frameBitmap = BitmapFactory.decodeResource(getResources(), resId);
                        frameBitmap = Bitmap.createScaledBitmap(frameBitmap, imgWidth, imgHeight, false);
                        frame = new BitmapDrawable(context.getResources(), frameBitmap);

                    } else {
                        continue;
                    }
                    result[0].addFrame(frame, frameDuration);
                }

                // The extra frame is looked up without the "small_" part, for example
                // deck_anim_100 when totalFrames is 100.
                if (goodDevice) {
                    String largerImg = baseName + "_" + String.format("%03d", totalFrames);
                    Log.d("POTTER looking for larger BG " + largerImg);
                    int resId = context.getResources().getIdentifier(largerImg, "drawable", context.getPackageName());
                    if (resId != 0) {
                        Log.d("IMGAge POTTER " + largerImg + " found");
                        frameBitmap = BitmapFactory.decodeResource(getResources(), resId);
                        frameBitmap = Bitmap.createScaledBitmap(frameBitmap, imgWidth, imgHeight, false);
                        frame = new BitmapDrawable(context.getResources(), frameBitmap);
                        result[0].addFrame(frame, frameDuration);
                    }
                }


                // Looping animations repeat; the others stop on their last frame.
                result[0].setOneShot(!isLoop);
                aniTarget.setBackgroundDrawable(result[0]);
            }
        });

        return result[0];
    }

    /**
     * Hides both promo views and clears animatingPotter, ending one poof sequence.
     */
    final void hidePotterAnims() {
        potterDeckLayout.setVisibility(View.INVISIBLE);
        potterPoofAnim.setVisibility(View.INVISIBLE);
        animatingPotter = false;

    }

    /**
     * Timeline: the poof becomes visible and its sound plays at once, the promo deck appears after
     * 800 ms, and both are hidden again at 1700 ms. The hide step is only scheduled when a poof
     * drawable exists, so on low devices the deck stays shown.
     */
    final void playPotterPoofAnim() {
        animatingPotter = true;
        potterPoofAnim.setVisibility(View.VISIBLE);
        // Starting only when not running avoids restarting a poof that is already playing.
        if ( potterPoofAnimD != null && ! potterPoofAnimD.isRunning()) {
            potterPoofAnimD.start();
        }

        Handler handler = new Handler();
        playSound(potterSoundId);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                potterDeckLayout.setVisibility(View.VISIBLE);
            }
        },800);


        if (potterPoofAnimD != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hidePotterAnims();
                }
            },1700);
        }
    }

    final void playPotterDeckAnim() {
            potterDeckLayout.setVisibility(View.VISIBLE);
            if (potterDeckAnimD != null && !potterDeckAnimD.isRunning()) potterDeckAnimD.start();
    }

    /**
     * The unbought Potter deck has just gone into the promo area: the poof brings it in, and once
     * the poof is over the deck stays with its own frame animation running.
     */
    private void showPotterPromo() {
        playPotterPoofAnim();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playPotterDeckAnim();
            }
        }, 1800);
    }

    /**
     * Zero duration makes the set jump to its end values, placing the card in its closed pose with
     * no visible motion.
     */
    private void initialRotateVideoCard() {
        AnimatorSet animatorSet = getLeftTopCardCloseAnimationSet();
        animatorSet.setDuration(0);
        animatorSet.start();
    }

    private void initialRotateFacebookCard() {
        AnimatorSet animatorSet = getRightTopCardCloseAnimationSet();
        animatorSet.setDuration(0);
        animatorSet.start();
    }


    /**
     * Does nothing before the view exists, since freeDecksLayout is null then. Otherwise it clears
     * every deck container and index list and rebuilds the sections in the same order as
     * onViewCreated, so list indexes line up with the deck lists again.
     */
    public void refreshDashboard() {
        if(freeDecksLayout == null) return;
        freeDecksLayout.removeAllViews();
        paidDecksLayout.removeAllViews();
        newDecksLayout.removeAllViews();
        specialDeckLayout.removeAllViews();
        if (potterDeckLayout != null)   potterDeckLayout.removeAllViews();
        freeDecksLayoutArrayList.clear();
        paidDecksLayoutArrayList.clear();
        newDecksLayoutArrayList.clear();
        clickListenerArrayList.clear();
        addFreeDecksToUI();
        addSpecialDeckToUI();
        addNewDecksToUI();
        addPaidDecksToUI();
        if(dashboard.bundleDecks.size()<7||dashboard.getAllDecks().specialDecks.size()==0) bundleItems.setVisibility(View.GONE);

    }

    /**
     * Places decks two per row: even indexes open a new row as the left item and odd indexes join
     * that row on the right, so five decks give rows [0,1], [2,3], [4]. Only the first free deck
     * is passed as the mystery deck.
     */
    private void addFreeDecksToUI() {
        ArrayList<Deck> freeDecks = dashboard.getAllDecks().freeDecks;
        RelativeLayout addedDeckView;
        LinearLayout currentRowLayout = null;
        Deck currentDeck;
        Log.d("POTTER add Free Decks to UI" + SharedPreferencesHelper.isPotterDeckPurchased());
        for (int i=0; i<freeDecks.size(); i++) {
            // A promo deck already in the free list but not recorded as bought is marked bought
            // here through purchasePotter.
            if (!SharedPreferencesHelper.isPotterDeckPurchased() && freeDecks.get(i).getTitle().equals(HeadsupApplication.getContext().getString(R.string.potter_deck_title))) {
                Log.d("POTTER marked as not purchased but in free");
                purchasePotter();
            }
            currentDeck = freeDecks.get(i);
            // True for i = 0, 2, 4…, the left slot of each row.
            boolean isLeftItem = (i + 1) % 2 == 1;
            boolean isFirstItem = i == 0;
            if (isLeftItem) {
                currentRowLayout = getRowLinearLayout();
                addedDeckView = addDeckView(currentDeck, currentRowLayout, true, false,isFirstItem);
                // The row is added to the section as soon as its left deck is placed; the right
                // deck joins the same row object on the next pass.
                freeDecksLayout.addView(currentRowLayout);
            } else {
                addedDeckView = addDeckView(currentDeck, currentRowLayout, false, false,false);
            }
            freeDecksLayoutArrayList.add(addedDeckView);
        }
    }

    /**
     * Same two-per-row layout as the free decks, but the promo deck is skipped once bought; the
     * view list keeps a null for a deck with no view.
     */
    private void addPaidDecksToUI() {
        ArrayList<Deck> paidDecks = dashboard.getAllDecks().paidDecks;
        RelativeLayout addedDeckView;
        LinearLayout currentRowLayout = null;
        Deck currentDeck;
        for (int i=0; i<paidDecks.size(); i++) {
            currentDeck = paidDecks.get(i);
            // A bought promo deck is not shown among the paid decks.
            if (currentDeck.getTitle().equals(getString(R.string.potter_deck_title)) && SharedPreferencesHelper.isPotterDeckPurchased()) {
                paidDecksLayoutArrayList.add(null);
                continue;
            }
            boolean isLeftItem = (i + 1) % 2 == 1;
            if (isLeftItem) {
                currentRowLayout = getRowLinearLayout();
                addedDeckView = addDeckView(currentDeck, currentRowLayout, true, false,false);
                paidDecksLayout.addView(currentRowLayout);
            } else {
                addedDeckView = addDeckView(currentDeck, currentRowLayout, false, false,false);
            }
            // a null (deck in the promo area) is recorded too, so entry i stays deck i
            paidDecksLayoutArrayList.add(addedDeckView);
        }
    }

    RelativeLayout currentSpecialDeckLayout;
    /**
     * Shows only the first special deck in its own row, shrunk to 0.7, turned -90 degrees and
     * raised 300 px; isSpecialDeck keeps addDeckView from adding gutter margins.
     */
    private void addSpecialDeckToUI() {
        ArrayList<Deck> specialDecks = dashboard.getAllDecks().specialDecks;
        LinearLayout currentRowLayout = getRowLinearLayout();
        if(specialDecks.size()>0){
            currentSpecialDeckLayout = addDeckView(specialDecks.get(0),currentRowLayout,true,true,false);
            specialDeckLayout.addView(currentRowLayout);
            specialDeckLayout.setScaleX(0.7f);
            specialDeckLayout.setScaleY(0.7f);
            specialDeckLayout.setRotation(-90);
            // an offset, not a move, so a rebuild leaves it in place
            specialDeckLayout.setTranslationY(-300);
        }

    }




    /**
     * Same two-per-row layout as the free decks; every result is recorded in
     * newDecksLayoutArrayList.
     */
    private void addNewDecksToUI() {
        ArrayList<Deck> newDecks = dashboard.getAllDecks().newDecks;
        RelativeLayout addedDeckView;
        LinearLayout currentRowLayout = null;
        Deck currentDeck;
        for (int i=0; i<newDecks.size(); i++) {
            currentDeck = newDecks.get(i);
            boolean isLeftItem = (i + 1) % 2 == 1;
            if (isLeftItem) {
                currentRowLayout = getRowLinearLayout();
                addedDeckView = addDeckView(currentDeck, currentRowLayout, true, false,false);
                newDecksLayout.addView(currentRowLayout);
            } else {
                addedDeckView = addDeckView(currentDeck, currentRowLayout, false, false,false);
            }
            newDecksLayoutArrayList.add(addedDeckView);
        }
    }

    /**
     * Each row spans the full width and wraps its height; the decks inside share the width through
     * weight 1.
     */
    private LinearLayout getRowLinearLayout() {
        LinearLayout rowLinearLayout = new LinearLayout(getActivity());
        rowLinearLayout.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                              LinearLayout.LayoutParams.WRAP_CONTENT));
        return rowLinearLayout;
    }

    /**
     * Splits the width left over by two decks into three equal gaps (left, middle, right): a 1080
     * px screen with 300 px decks gives (1080 - 600) / 3 = 160.
     */
    private int getGutterSpace() {
        int screenWidth = Common.getScreenWidth(dashboard);
        int deckWidth = (int)getResources().getDimension(R.dimen.dashboard_deck_background_width);
        return (screenWidth -  (deckWidth << 1)) / 3;
    }

    /**
     * Reuses the saved potterDeck view instead of inflating a new one, giving it row margins and
     * weight. It is detached from its old parent first because a view can have only one parent;
     * the cast assumes that parent is a LinearLayout.
     */
    private RelativeLayout addPotterDeckView(LinearLayout currentRowLayout, boolean isLeftSide) {
        RelativeLayout.LayoutParams deckBackgroundLayoutParams =
                new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.dashboard_deck_background_width),
                                                (int)getResources().getDimension(R.dimen.dashboard_deck_background_height));
        int gutterSpace = getGutterSpace();
        if (isLeftSide) {
            deckBackgroundLayoutParams.leftMargin = gutterSpace;
            deckBackgroundLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            deckBackgroundLayoutParams.rightMargin = gutterSpace;
            deckBackgroundLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        RelativeLayout deckCardDepth = (RelativeLayout) potterDeck.findViewById(R.id.deck_card_depth);
        deckCardDepth.setLayoutParams(deckBackgroundLayoutParams);
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                                  LinearLayout.LayoutParams.MATCH_PARENT);
        rowLayoutParams.weight = 1.0f;
        potterDeck.setLayoutParams(rowLayoutParams);

        if (potterDeck.getParent() != null) {
            ((LinearLayout)potterDeck.getParent()).removeView(potterDeck);
        }
        currentRowLayout.addView(potterDeck);

        return potterDeck;
    }

    /**
     * Builds one deck view: picks a layout by title, sets the side margins, picks the thumbnail
     * source, sets the mystery stripe and free sticker, then adds the view to the row or to the
     * promo area. It returns the view, or null when it went to the promo area.
     */
    private RelativeLayout addDeckView(Deck currentDeck, LinearLayout currentRowLayout, boolean isLeftSide, boolean isSpecialDeck,boolean isMysteryDeck) {
        // Once the promo deck is bought and its view already exists, that view is moved into this
        // row rather than built again.
        if (currentDeck.getTitle().equals(getString(R.string.potter_deck_title)) && SharedPreferencesHelper.isPotterDeckPurchased() && potterDeck != null) {
            return addPotterDeckView(currentRowLayout, isLeftSide);
        }

        RelativeLayout.LayoutParams deckBackgroundLayoutParams =
                new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.dashboard_deck_background_width),
                                                (int)getResources().getDimension(R.dimen.dashboard_deck_background_height));
        int gutterSpace = getGutterSpace();
        RelativeLayout currentDeckLayout;
        // Layouts are chosen by title; the build-own deck uses the same layout as the cheerios
        // deck but is remembered in buildOwnDeckView for setCustomDeckImage.
        if (currentDeck.getTitle().equals(getString(R.string.star_wars_deck_title))) {
            currentDeckLayout = (RelativeLayout)inflater.inflate(R.layout.dashboard_deck_layout_star_wars, null);
            ((StarFieldView)currentDeckLayout.findViewById(R.id.dashboard_deck_star_field)).activate();
        }
        else if(currentDeck.getTitle().equals(getString(R.string.cheerios_deck_title))){
            currentDeckLayout = (RelativeLayout)inflater.inflate(R.layout.dashboard_deck_layout_cheerios,null);
        }
        else if(currentDeck.getTitle().equals(getString(R.string.build_own_deck_title))){
            currentDeckLayout = (RelativeLayout)inflater.inflate(R.layout.dashboard_deck_layout_cheerios,null);
            buildOwnDeckView = currentDeckLayout;
        }
        else {
            currentDeckLayout = (RelativeLayout)inflater.inflate(R.layout.dashboard_deck_layout, null);
        }
        // Side margins are skipped for the special deck and for an unbought promo deck, which sits
        // in the promo area rather than a row.
        if ((! currentDeck.getTitle().equals(getString(R.string.potter_deck_title))  || SharedPreferencesHelper.isPotterDeckPurchased())
            && !isSpecialDeck) {
            if (isLeftSide) {
                deckBackgroundLayoutParams.leftMargin = gutterSpace;
                deckBackgroundLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                deckBackgroundLayoutParams.rightMargin = gutterSpace;
                deckBackgroundLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        }

        RelativeLayout deckCardDepth = (RelativeLayout) currentDeckLayout.findViewById(R.id.deck_card_depth);
        deckCardDepth.setLayoutParams(deckBackgroundLayoutParams);

        ImageView thumbnail = (ImageView) currentDeckLayout.findViewById(R.id.deck_thumbnail_image);


        //Mystery Deck
        boolean mysteryOverride = false;
        if (isMysteryDeck) {
            // Records the mystery deck's title and marks it as not yet revealed; until the stored
            // uncovered flag is set the thumbnail shows a placeholder and keeps it.
            mysteryDeckTitle = currentDeck.getTitle();
            mysteryDeckTitleRevealed = false;
            boolean mysteryUncovered = SharedPreferencesHelper.getMysteryDeckUncovered();
            if (!mysteryUncovered) {
                mysteryOverride = true;
                thumbnail.setImageResource(R.drawable.mysterydeck);
            }
        }

        boolean addedToPotterLayout = false;

        // Thumbnail sources are tried in order: an animated promo image on good devices, then a
        // local drawable id, then a remote image path, and otherwise the view is hidden.
        if (goodDevice && currentDeck.getTitle().equals(getString(R.string.potter_deck_title))) {

            setPotterDeckImage(thumbnail);

            setDeckClickListener(currentDeckLayout,currentDeck);

        }
        else if (currentDeck.getThumbImageLocal() != -1) {
            if (!mysteryOverride) {
                setScaledImage(thumbnail, currentDeck.getThumbImageLocal());
            }
            setDeckClickListener(currentDeckLayout, currentDeck);
            // Recorded so unsetClickListenerMisc can remove this deck's listener later.
            clickListenerArrayList.add(currentDeckLayout);

            Log.d("Title Thumb "+currentDeck.getTitle());
            if(currentDeck.getTitle().equals(getString(R.string.build_own_deck_title))){
                // The build-own deck also gets the user's stored image layered on top, if one
                // exists.
                setCustomDeckImage();
            }
        }
        else if (!currentDeck.getThumbImage().isEmpty()) {
            if (!mysteryOverride) {
                ImageDownloader.setImage(thumbnail, currentDeck.getThumbImage());
            }
            setDeckClickListener(currentDeckLayout, currentDeck);
            clickListenerArrayList.add(currentDeckLayout);
        }
        else {
            // hide the deck view, it has no thumbnail yet
            currentDeckLayout.setVisibility(View.INVISIBLE);
            // INVISIBLE rather than GONE keeps the deck's slot, so the other deck in the row stays
            // in its place.
            thumbnail.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
        
        //Mystery Stripe
        ImageView mysteryStripe = (ImageView) currentDeckLayout.findViewById(R.id.mystery_stripe);
        // The stripe shows only on a mystery deck that has already been uncovered.
        if (isMysteryDeck && !mysteryOverride) mysteryStripe.setVisibility(View.VISIBLE);
        else if (mysteryStripe != null) mysteryStripe.setVisibility(View.INVISIBLE);

        ImageView freeSticker = (ImageView) currentDeckLayout.findViewById(R.id.free_sticker);
        if (freeSticker != null) {

            // The free sticker shows only on a free-deck day and only on paid or sponsored paid
            // decks.
            boolean showFree = (SwrveHelper.freeDeckDay);
            showFree = showFree && (currentDeck.getDeckType() == Deck.DECK_TYPE.PAID || currentDeck.getDeckType() == Deck.DECK_TYPE.SPONSORED_PAID);
            freeSticker.setVisibility( showFree ? View.VISIBLE : View.INVISIBLE);
        }

        // The promo deck view is always kept in potterDeck; on good devices, while unbought, it
        // goes into the promo area and not into the row.
        if (currentDeck.getTitle().equals(getString(R.string.potter_deck_title))) {
            if (goodDevice && ! SharedPreferencesHelper.isPotterDeckPurchased()) {
                potterDeckLayout.addView(currentDeckLayout);
                clickListenerArrayList.add(currentDeckLayout);
                addedToPotterLayout = true;
                showPotterPromo();
            }
            potterDeck = currentDeckLayout;
        }

        if (!addedToPotterLayout) {
            LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            rowLayoutParams.weight = 1.0f;
            currentDeckLayout.setLayoutParams(rowLayoutParams);

            currentRowLayout.addView(currentDeckLayout);

            return currentDeckLayout;
        }
        else {
            return null; // the deck was placed in the potter area instead of the row
        }
    }




    // Returns the heap still available to this app, in MB
    private long getAvailHeap() {
        int MEGABYTE = 1024 * 1024;
        long maxMb = 0;

        Runtime runtime = Runtime.getRuntime();
        long usedMb   = (runtime.totalMemory() - runtime.freeMemory()) / MEGABYTE;

        maxMb = runtime.maxMemory() / MEGABYTE;
        long availMb = maxMb - usedMb;
        return availMb;
    }

    /**
     * Total device RAM in bytes, as reported by ActivityManager.
     */
    private long getTotalMemory() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) dashboard.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    /**
     * Paints a red background while frames load, then builds a looping 100-frame animation at 100
     * ms per frame, about 10 seconds per loop.
     */
    private void setPotterDeckImage(ImageView thumbnail) {
        thumbnail.setBackgroundColor(getResources().getColor(R.color.screen_color_potter_red));
        getTotalMemory();
        long avail = getAvailHeap();
        System.out.println("POTTER deck image - heap  avail " + avail);
        potterDeckAnimD = scaledFrameAnimation(thumbnail, "deck_anim", 100, 100, true, 2,1);
    }


    /**
     * Decodes the local image in a pre-draw listener so the thumbnail's measured size is known;
     * returning true lets the draw go ahead.
     */
    private void setScaledImage(final ImageView thumbnail, final int localImage) {
        ViewTreeObserver observer = thumbnail.getViewTreeObserver();
        observer.addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        int finalHeight = thumbnail.getMeasuredHeight();
                        int finalWidth = thumbnail.getMeasuredWidth();
                        int sampleRatio = 1;

                        Bitmap bitmap = decodeSampledBitmapFromResource(getResources(), localImage, finalWidth, finalHeight, sampleRatio);
                        thumbnail.setImageBitmap(bitmap);

                        return true;
                    }
                });
    }

    /**
     * A first pass with inJustDecodeBounds reads only the image size and allocates no pixels; the
     * second pass decodes at the given sample size. It returns null instead of throwing when
     * memory runs out.
     */
    static  Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                   int reqWidth, int reqHeight, int sampleSize) {
        // Decode dimensions with InJustDecodeBounds=true
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize; // int. samplesize 2 creates 1/4th the size.
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(res, resId, options);
        } catch (OutOfMemoryError ex) {}
        return bitmap;
    }

    /**
     * Needs buildOwnDeckView set by addDeckView first; when a stored image path exists, the custom
     * image, its border and the title are shown over the deck, otherwise the layout is left
     * unchanged.
     */
    public void setCustomDeckImage(){
            ImageView title = (ImageView) buildOwnDeckView.findViewById(R.id.deck_build_own_deck_title);
            String imagePath = SharedPreferencesHelper.getBuildOwnDeckImage();
            ImageView customImage = (ImageView) buildOwnDeckView.findViewById(R.id.deck_thumbnail_image_custom);
            ImageView border = (ImageView) buildOwnDeckView.findViewById(R.id.deck_thumbnail_image_border);
            if(imagePath!=null) {
                customImage.setImageBitmap(ImagePicker.getImageFromUri(imagePath,getContext()));
                title.setVisibility(View.VISIBLE);
                border.setVisibility(View.VISIBLE);
                customImage.setVisibility(View.VISIBLE);
            }

    }

    /**
     * The listener goes on the thumbnail, not the whole deck view. The build-own deck opens the
     * editor when an image is stored, otherwise the image picker; every other deck opens its
     * overlay.
     */
    private void setDeckClickListener(final RelativeLayout currentDeckLayout, final Deck currentDeck) {
        if(currentDeckLayout == null)
            return;
        final View deckThumbnail = currentDeckLayout.findViewById(R.id.deck_thumbnail_image);
        deckThumbnail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(currentDeck.getTitle().equals(getString(R.string.build_own_deck_title))){

                    // If we have an image, then we should go for editing the deck. If null, then user is going for new deck
                    if(SharedPreferencesHelper.getBuildOwnDeckImage()!=null){
                        ((Dashboard)getActivity()).handleEvent(Dashboard.EVENTS.CREATE_DECK,null,null);
                    }else {
                        Log.d("Into Choosing image");
                        dashboard.getBuildOwnDeckPresenter().chooseImage();
                    }

                    playSound(deckZoomSoundId);
                } else {
                    showExpandedLayout(currentDeck, currentDeckLayout);
                }
            }
        });
    }

    boolean mysteryDeckTitleRevealed = false;
    public String mysteryDeckTitle = null;
    /**
     * Checked by checkAndDoDeckMove, which plays the completion sound once and then clears it.
     */
    public boolean hasPurcahsedADeck = false;

    /**
     * Ignored while another overlay is open; otherwise it sets the flag, makes the shade catch
     * taps and lets the new overlay animate out of the tapped deck view.
     */
    public final void showExpandedLayout(Deck currentDeck,View rootView) {
        if (hasAnExpandedLayout) {
            return;
        }
        hasAnExpandedLayout = true;
        shadeView.setClickable(true);
        dashboardDeckExpandedLayout = new DashboardDeckExpandedLayout(dashboard,currentDeck,this);
        dashboardDeckExpandedLayout.createViewAndAnimate(inflater, (RelativeLayout) rootView, parentLayout);

        playSound(deckSelectSoundId);
    }

    /**
     * Opens the card of the deck with this title from its view on the dashboard; a deck with no
     * view there (none matches) opens nothing.
     */
    public void showExpandedLayout(String title) {
        ArrayList<Deck> specialDecks = dashboard.getAllDecks().specialDecks;
        if (specialDecks.size() > 0 && specialDecks.get(0).getTitle().equals(title)) {
            showExpandedLayout(specialDecks.get(0), currentSpecialDeckLayout);
            return;
        }
        if (!showExpandedLayout(title, dashboard.getAllDecks().freeDecks, freeDecksLayoutArrayList)
                && !showExpandedLayout(title, dashboard.getAllDecks().paidDecks, paidDecksLayoutArrayList)) {
            showExpandedLayout(title, dashboard.getAllDecks().newDecks, newDecksLayoutArrayList);
        }
    }

    private boolean showExpandedLayout(String title, ArrayList<Deck> decks, ArrayList<RelativeLayout> views) {
        for (int i = 0; i < views.size() && i < decks.size(); i++) {
            if (views.get(i) != null && decks.get(i).getTitle().equals(title)) {
                showExpandedLayout(decks.get(i), views.get(i));
                return true;
            }
        }
        return false;
    }

    // Helps detect when deck is open and prevents opening others or disallows actions that are not supposed to occur when any deck is open
    boolean hasAnExpandedLayout = false;

    /**
     * Null-safe because the recorded lists can hold null entries.
     */
    private void unsetDeckClickListener(RelativeLayout currentDeckLayout) {
        if(currentDeckLayout == null)
            return;
        final View deckThumbnail = currentDeckLayout.findViewById(R.id.deck_thumbnail_image);
        deckThumbnail.setOnClickListener(null);
    }

    /**
     * Deck taps are turned back on when the header collapses and off when it expands, so decks
     * under the open top cards do not react.
     */
    private void setDecksClickListeners() {
        setFreeDecksClickListeners();
        setPaidDecksClickListeners();
        setNewDecksClickListeners();
    }

    private void unsetDecksClickListeners() {
        unsetFreeDecksClickListeners();
        unsetPaidDecksClickListeners();
        unsetNewDecksClickListeners();
    }

    /**
     * Entry i of the view list is matched with deck i of the free list, and only decks with a
     * remote or local thumbnail get a listener.
     */
    private void setFreeDecksClickListeners() {
        for (int i=0; i<freeDecksLayoutArrayList.size(); i++) {
            if (!dashboard.getAllDecks().freeDecks.get(i).getThumbImage().isEmpty() || dashboard.getAllDecks().freeDecks.get(i).getThumbImageLocal() != -1) {
                setDeckClickListener(freeDecksLayoutArrayList.get(i), dashboard.getAllDecks().freeDecks.get(i));
            }
        }
    }

    private void unsetFreeDecksClickListeners() {
        for (int i=0; i<freeDecksLayoutArrayList.size(); i++) {
            unsetDeckClickListener(freeDecksLayoutArrayList.get(i));
        }
    }

    private void unsetClickListenerMisc() {
        for (int i=0; i<clickListenerArrayList.size(); i++) {
            unsetDeckClickListener(clickListenerArrayList.get(i));
        }
    }

    private void setPaidDecksClickListeners() {
        for (int i=0; i<paidDecksLayoutArrayList.size(); i++) {
            if (!dashboard.getAllDecks().paidDecks.get(i).getThumbImage().isEmpty() || dashboard.getAllDecks().paidDecks.get(i).getThumbImageLocal() != -1) {
                setDeckClickListener(paidDecksLayoutArrayList.get(i), dashboard.getAllDecks().paidDecks.get(i));
            }
        }
    }

    private void setNewDecksClickListeners() {
        for (int i=0; i<newDecksLayoutArrayList.size(); i++) {
            if (!dashboard.getAllDecks().newDecks.get(i).getThumbImage().isEmpty() || dashboard.getAllDecks().newDecks.get(i).getThumbImageLocal() != -1) {
                setDeckClickListener(newDecksLayoutArrayList.get(i), dashboard.getAllDecks().newDecks.get(i));
            }
        }
    }

    private void unsetPaidDecksClickListeners() {
        for (int i=0; i<paidDecksLayoutArrayList.size(); i++) {
            unsetDeckClickListener(paidDecksLayoutArrayList.get(i));
        }
    }

    private void unsetNewDecksClickListeners() {
        for (int i=0; i<newDecksLayoutArrayList.size(); i++) {
            unsetDeckClickListener(newDecksLayoutArrayList.get(i));
        }
    }

    /**
     * Playback stops while the fragment is not visible; onStart sets the video source again and
     * restarts it.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (videoView != null) videoView.stopPlayback();
    }

    @Override
    public void onStart() {
        super.onStart();
        setVideoView();
    }

    /**
     * Screen height divided by width, for example 1920 / 1080 ≈ 1.78.
     */
    final float getDeviceAspectRatio() {

        DisplayMetrics metrics = new DisplayMetrics();
        dashboard.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        return ((float) height) / width;
    }

    /**
     * Points the video view at a raw resource in this package, loops it once prepared and starts
     * it. The scroll view is sent back to the top 100 ms later.
     */
    private void setVideoView() {
        if (videoView == null) return;
        String pathToVideo = "android.resource://" + dashboard.getPackageName() + "/";
        pathToVideo += R.raw.dashboard_background_video;

        Uri videoUri = Uri.parse(pathToVideo);
        videoView.setVideoURI(videoUri);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }

        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error handled, so VideoView shows no error dialog and
                // does not call the completion listener.
                return true;
            }
        });

        videoView.start();
        overScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                overScrollView.scrollTo(0, 0);
            }
        }, 100);
    }

    private void setClickListeners() {
        ellenVideoCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // If the header is expanded, the top cards are closed and the header snapped back
                // before the video overlay opens.
                if (state==STATE_EXPANDED){
                    closeTopCards();
                    collapseHeaderChildren();
                    animateHeaderTopPadding(0);
                    changeAlpha(0F, ANIMATION_DURATION);
                }

                if (hasAnExpandedLayout) {
                    return;
                }
                // Claims the single overlay slot before the video overlay is built, so a second
                // tap in the meantime returns above.
                hasAnExpandedLayout = true;
                shadeView.setClickable(true);
                dashboardEllenVideoExpandedLayout = new DashboardEllenVideoExpandedLayout(dashboard,DashboardFragment.this,videoView,ellenVideoCard,videoViewParentLayout);
                dashboardEllenVideoExpandedLayout.createViewAndAnimate(inflater, (RelativeLayout) v, parentLayout);
            }
        });

        facebookCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the right top card only closes the top cards and turns deck taps back
                // on.
                playSound(shortcutsUpSoundId);
                closeTopCards();
                collapseHeaderChildren();
                // and the header goes back up with them
                animateHeaderTopPadding(0);
                changeAlpha(0F, ANIMATION_DURATION);
            }
        });

        creditsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dashboard.handleEvent(Dashboard.EVENTS.MAKE_CHEERIOS_DECK, null, null);
            }
        });

        specialDecksSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dashboard.handleEvent(Dashboard.EVENTS.BUNDLE_DECK_TAPPED, null, null);
            }
        });

        // Outside a free-deck day the special header is hidden and the free decks are anchored
        // directly below the main header; the footer stays invisible in both cases.
        if (!SwrveHelper.freeDeckDay) {
            gameNightHeader.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams freeDecksLayoutParams
                    = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            freeDecksLayoutParams.addRule(RelativeLayout.BELOW, R.id.dashboard_fragment_header_view);
            freeDecksLayout.setLayoutParams(freeDecksLayoutParams);

            geicoFooter.setVisibility(View.INVISIBLE);

        }
        else {
            gameNightHeader.setVisibility(View.VISIBLE);
            geicoFooter.setVisibility(View.INVISIBLE);
        }

        legalJargonCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (hasAnExpandedLayout) {
                    return;
                }
                hasAnExpandedLayout = true;
                shadeView.setClickable(true);
                dashboardLegalJargonExpandedLayout = new DashboardLegalJargonExpandedLayout(dashboard,DashboardFragment.this);
                dashboardLegalJargonExpandedLayout.createViewAndAnimate(inflater, v, parentLayout);
            }
        });

        privacyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user gets account management; anyone else gets the privacy overlay.
                if(GigyaHelper.isUserLoggedIn()){
                    GigyaHelper.showManageAccount();
                }else
                    showPrivacy(v, true);
            }
        });

        restorePurchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popup is passed as true to doIapRestoration.
                boolean popup = true;
                dashboard.doIapRestoration(popup);
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No user or a guest user is sent to login instead of settings; the settings
                // overlay does not check or set hasAnExpandedLayout.
                if(!GigyaHelper.isUserLoggedIn() || GigyaHelper.isGuest()){
                    GigyaHelper.showLogin(false,false);
                }else{
                    shadeView.setClickable(true);
                    settingsExpandedLayout = new SettingsExpandedLayout(dashboard,DashboardFragment.this);
                    settingsExpandedLayout.createViewAndAnimate(inflater, v, parentLayout);
                }
            }
        });
    }

    /**
     * Public so it can be opened from outside the dashboard too; isInDashboard is passed on to the
     * overlay, and the call is ignored while another overlay is open.
     */
    public void showPrivacy(View v, boolean isInDashboard) {
        if (hasAnExpandedLayout) {
            return;
        }
        hasAnExpandedLayout = true;
        shadeView.setClickable(true);
        dashboardPrivacyExpandedLayout = new DashboardPrivacyExpandedLayout(dashboard,DashboardFragment.this);
        dashboardPrivacyExpandedLayout.createViewAndAnimate(inflater, v, parentLayout, isInDashboard);
    }

    /**
     * Hardware volume keys control the music stream; the pool plays up to 10 sounds at once, each
     * loaded with priority 1. volume is captured here once.
     */
    private void setupSoundEffects() {
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volume = actualVolume / maxVolume;
        shortcutsDownSoundId = soundPool.load(getActivity(), R.raw.shortcuts_down, 1);
        shortcutsUpSoundId = soundPool.load(getActivity(), R.raw.shortcuts_up, 1);
        boxCoverSlideOffSoundId = soundPool.load(getActivity(), R.raw.box_cover_slide_off, 1);
        iapPurchaseSoundId = soundPool.load(getActivity(), R.raw.iap_purchase, 1);
        iapCompleteSoundId = soundPool.load(getActivity(), R.raw.iap_complete, 1);
        deckSelectSoundId = soundPool.load(getActivity(), R.raw.deck_select, 1);
        deckFlipSoundId = soundPool.load(getActivity(), R.raw.deck_flip, 1);
        deckFlipReverseSoundId = soundPool.load(getActivity(), R.raw.deck_flip_reverse, 1);
        deckZoomSoundId = soundPool.load(getActivity(), R.raw.deck_zoom, 1);
        deckPutBackSoundId = soundPool.load(getActivity(), R.raw.deck_put_back, 1);
        creditsOpenSoundId = soundPool.load(getActivity(), R.raw.credits_open, 1);
        creditsCloseSoundId = soundPool.load(getActivity(), R.raw.credits_close, 1);
        mysterySoundId = soundPool.load(getActivity(), R.raw.mystery, 1);
        potterSoundId = soundPool.load(getActivity(), R.raw.potter, 1);
    }

    /**
     * Set in initUI from a dimension; THRESHOLD is four fifths of MAX_OVER_SCROLL.
     */
    private int MAX_OVER_SCROLL, THRESHOLD;
    


    /**
     * lastPadding is the header's top padding at the latest drag sample and decides the snap in
     * handleActionUp; mLastMotionY is the touch-down Y, and dy/lastDy compare drag distances to
     * tell whether the finger is still moving down.
     */
    int lastPadding = 0;
    int mLastMotionY;
    int dy = 0;
    int lastDy = 0;

    /**
     * Deltas are divided by these, so 0.9 scales movement by about 1.11 and 0.6 by about 1.67.
     */
    private final float
            FRICTION_STRESSED = 0.9f,
            FRICTION_SWIFT = 0.6f;

    private final int
            STATE_COLLAPSED = 1,
            STATE_EXPANDED = 2;

    
    /**
     * Changed while dragging as the padding crosses THRESHOLD, and set back to collapsed by
     * closeTopCards.
     */
    private int state = STATE_COLLAPSED;
    


    /**
     * Drag distance from the touch-down point at the previous sample; unlike lastPadding it is a
     * finger distance, not a padding value.
     */
    private int lastDiff = 0;

    /**
     * The alpha last set on the top-card shade, used as the start value of the next changeAlpha.
     */
    float shadeAlpha = 0f;

    /**
     * Adds up padding deltas; once the total reaches significantDragLength the shade moves one
     * step and the total starts again from zero.
     */
    private int paddingSumForShade = 0;
    private int significantDragLength;

    private void overrideScrollViewOnTouch() {
        overScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false below lets the scroll view still handle every event and scroll
                // normally.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastMotionY = (int) event.getY();
                        // a tap without a drag lifts with the header's padding as it is now
                        lastPadding = headerView.getPaddingTop();
                        lastDiff = 0;
                        lastDy = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        dy = (int) event.getY() - mLastMotionY;
                        // isStressed is true while the drag distance is the same or growing,
                        // meaning the finger is still moving down or holding still.
                        applyHeaderPadding(event, dy >= lastDy);
                        lastDy = dy;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        handleActionUp();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Snaps the header when the finger lifts: below THRESHOLD it goes to padding 0 with a clear
     * shade, at or above it goes to MAX_OVER_SCROLL with shade 0.8. The state does not change the
     * result, and state itself is left as the drag set it.
     */
    final void handleActionUp() {
        Log.d("Into HandleActionUP");
        if (state==STATE_COLLAPSED && lastPadding<THRESHOLD) {
            Log.d("condition 1");
            animateHeaderTopPadding(0);
            changeAlpha(0F, ANIMATION_DURATION);

        } else if (state==STATE_COLLAPSED && lastPadding>=THRESHOLD) {
            Log.d("condition 2");
            animateHeaderTopPadding(MAX_OVER_SCROLL);
            changeAlpha(0.8F, ANIMATION_DURATION);

        } else if (state==STATE_EXPANDED && lastPadding>=THRESHOLD) {
            Log.d("condition 3");
            animateHeaderTopPadding(MAX_OVER_SCROLL);
            changeAlpha(0.8F, ANIMATION_DURATION);
        } else if (state==STATE_EXPANDED && lastPadding<THRESHOLD) {
            Log.d("condition 4");
            animateHeaderTopPadding(0);
            changeAlpha(0F, ANIMATION_DURATION);

        }
    }

    /**
     * Feeds every batched historical sample and then the current sample of each pointer into the
     * padding logic, but only while the scroll view is at the very top.
     */
    final void applyHeaderPadding(MotionEvent ev, boolean isStressed) {
        int historySize = ev.getHistorySize();
        int pointerCount = ev.getPointerCount();
        for (int h = 0; h < historySize; h++) {
            for (int i = 0; i < pointerCount; i++) {
                if (overScrollView.getScrollLengthFromTop() == 0) {
                    applyHeaderPaddingInstance((int) ev.getHistoricalY(i, h), isStressed);
                }
            }
        }
        for (int i = 0; i < pointerCount; i++) {
            if (overScrollView.getScrollLengthFromTop() == 0) {
                applyHeaderPaddingInstance((int) ev.getY(i), isStressed);
            }
        }
    }

    /**
     * When the padding crosses THRESHOLD, the top cards are expanded or collapsed and state flips.
     * The step since the last sample is divided by a friction that depends on direction, for
     * example (50 - 41) / 0.9 = 10 px. Steps that land outside 0..MAX_OVER_SCROLL, and oversized
     * jumps, are dropped.
     */
    private void applyHeaderPaddingInstance(int y, boolean isStressed) {
        lastPadding = headerView.getPaddingTop();
        int diff = y - mLastMotionY;
        float friction = 1.0f;
        if (state==STATE_COLLAPSED && lastPadding<THRESHOLD) {
            friction = isStressed ? FRICTION_STRESSED : FRICTION_SWIFT;
        } else if (state==STATE_COLLAPSED && lastPadding>THRESHOLD) {
            expandHeaderChildren();
            state = STATE_EXPANDED;
            friction = isStressed ? FRICTION_SWIFT : FRICTION_STRESSED;
        } else if (state==STATE_EXPANDED && lastPadding>THRESHOLD) {
            friction = isStressed ? FRICTION_SWIFT : FRICTION_STRESSED;
        } else if (state==STATE_EXPANDED && lastPadding<THRESHOLD) {
            collapseHeaderChildren();
            state = STATE_COLLAPSED;
            friction = isStressed ? FRICTION_STRESSED : FRICTION_SWIFT;
        }
        int delta = (int) ((diff - lastDiff) / friction);
        int newPadding = lastPadding + delta;
        // Stored before the range checks below, so a dropped step is not applied again on the next
        // sample.
        lastDiff = diff;

        // Every significantDragLength of accumulated movement moves the shade one step up or down.
        if (Math.abs(paddingSumForShade) >= significantDragLength) {
            changeShadeValue(isStressed);
            paddingSumForShade = 0;
        } else {
            paddingSumForShade += delta;
        }

        if (newPadding > MAX_OVER_SCROLL || newPadding < 0) {
            return;
        }
        // Drops sudden jumps of minPaddingDelta or more in either direction, for example 40 px at
        // density 2.
        if (delta >= minPaddingDelta || delta <= -minPaddingDelta) {
            return;
        }
        setHeaderTopPadding(newPadding);
    }

    /**
     * Only the top padding changes; the other three sides keep their current values.
     */
    final void setHeaderTopPadding(int newPadding) {
        headerView.setPadding(headerView.getPaddingLeft(), newPadding, headerView.getPaddingRight(), headerView.getPaddingBottom());
    }

    private void animateHeaderTopPadding(int paddingTo) {
        // Animates from the current padding to the target over 250 ms.
        runValueAnimator(headerView.getPaddingTop(), paddingTo, HALF_ANIMATION_DURATION);
    }

    private void runValueAnimator(float from, float to, int duration) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is a boxed Float; unboxing and truncating gives whole pixels.
                int value = (int) (float) (Float) animation.getAnimatedValue();
                setHeaderTopPadding(value);
            }
        });
        valueAnimator.start();
    }

    /**
     * Entering the expanded state: sound, deck taps off, top cards open.
     */
    private void expandHeaderChildren() {
        playSound(shortcutsDownSoundId);
        unsetDecksClickListeners();
        openTopCards();
    }

    /**
     * Leaving the expanded state: sound, deck taps back on, top cards closed.
     */
    private void collapseHeaderChildren() {
        playSound(shortcutsUpSoundId);
        setDecksClickListeners();
        closeTopCards();
    }

    private void setupAnimations() {
        leftTopCardOpenAnimatorSet = getLeftTopCardOpenAnimationSet();
        leftTopCardCloseAnimatorSet = getLeftTopCardCloseAnimationSet();
        rightTopCardOpenAnimatorSet = getRightTopCardOpenAnimationSet();
        rightTopCardCloseAnimatorSet = getRightTopCardCloseAnimationSet();
    }

    public void playSound(int soundId) {
        // Same volume on both channels, priority 1, no loop, normal rate; an id that has not
        // finished loading plays nothing.
        soundPool.play(soundId, volume, volume, 1, 0, 1f);
    }

    private void openTopCards() {
        // Cancelling first stops a half-finished close set from fighting the open set over the
        // same properties.
        cancelCurrentAnimations();
        leftTopCardOpenAnimatorSet.start();
        rightTopCardOpenAnimatorSet.start();
    }

    private void closeTopCards() {
        // The state is reset here because click handlers call this method directly, outside the
        // drag logic.
        state=STATE_COLLAPSED;
        cancelCurrentAnimations();
        leftTopCardCloseAnimatorSet.start();
        rightTopCardCloseAnimatorSet.start();
    }

    private void cancelCurrentAnimations() {
        // clearAnimation removes view animations, while cancel stops the property animator sets at
        // their current values.
        ellenVideoCard.clearAnimation();
        facebookCard.clearAnimation();
        leftTopCardCloseAnimatorSet.cancel();
        leftTopCardOpenAnimatorSet.cancel();
        rightTopCardCloseAnimatorSet.cancel();
        rightTopCardOpenAnimatorSet.cancel();
    }

    /**
     * While the finger moves down the shade jumps from 0 to 0.1 and then grows by alphaDelta until
     * 0.8; when it moves up, 0.8 drops to 0.78 and then shrinks by alphaDelta while above 0.1. At
     * density 2 that gives 0.1, 0.14, 0.18 and so on.
     */
    private void changeShadeValue(boolean isStressed) {
        if (isStressed) {
            if (shadeAlpha==0F) {
                changeAlpha(0.1f, 0);
            } else if (shadeAlpha < 0.8f) {
                changeAlpha(shadeAlpha + alphaDelta, 0);
            }
        } else {
            if (shadeAlpha==0.8f) {
                changeAlpha(0.78f, 0);
            } else if(shadeAlpha > 0.1) {
                changeAlpha(shadeAlpha - alphaDelta, 0);
            }
        }
    }

    /**
     * Animates from the recorded shadeAlpha, not the view's current alpha, and records the target
     * at once; a duration of 0 jumps straight to it.
     */
    final void changeAlpha(float toAlpha, long duration) {
        shadeViewForTopCards.clearAnimation();
        ObjectAnimator animation = ObjectAnimator.ofFloat(shadeViewForTopCards, "alpha", shadeAlpha, toAlpha);
        animation.setDuration(duration);
        animation.start();
        shadeAlpha = toAlpha;
    }

    public void animateShaderIn(long duration) {
        shadeView.clearAnimation();
        // Fades from the view's current alpha to 0.8.
        ObjectAnimator animation = ObjectAnimator.ofFloat(shadeView, "alpha", 0.8f);
        animation.setDuration(duration);
        animation.start();
    }

    /**
     * The shade stays clickable, catching taps behind the overlay, until the fade-out ends; a
     * cancelled fade leaves it clickable.
     */
    public void animateShaderOut(long duration, long delay) {
        shadeView.clearAnimation();
        ObjectAnimator animation = ObjectAnimator.ofFloat(shadeView, "alpha", 0f);
        animation.setStartDelay(delay);
        animation.setDuration(duration);
        animation.start();
        animation.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                shadeView.setClickable(false);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
    }

    /**
     * Read once by the next onResume, which sends the deck overlay back to its thumbnail.
     */
    public void setShouldAnimateBackDeckInOnResume(boolean value) {
        shouldAnimateBackDeckInOnResume = value;
    }

    /**
     * topCardTranslateXAmount moves each closed card toward the centre: with a 1080 px screen, a
     * 400 px card height (300 px width) and a 40 px gap it is 540 - (300 + 20) = 220. The Y
     * amounts and drag length come straight from dimensions.
     */
    private void setBasicAnimationValues() {
        int screenWidth = Common.getScreenWidth(dashboard);
        int topCardWidth = (int) (getResources().getDimension(R.dimen.dashboard_top_card_height) * 0.75f);
        int distanceBetweenTopCardsDefault = (int) getResources().getDimension(R.dimen.dashboard_distance_between_top_cards_in_close_position);
        topCardTranslateXAmount = screenWidth / 2 - (topCardWidth + distanceBetweenTopCardsDefault / 2);
        topCardTranslateYAmount = (int) getResources().getDimension(R.dimen.dashboard_top_card_translation_y_amount);
        topCardTranslateYAmountMiddle = (int) getResources().getDimension(R.dimen.dashboard_top_card_translation_y_amount_middle);
        significantDragLength = (int) getResources().getDimension(R.dimen.dashboard_significant_drag_length);
    }

    /**
     * Closed pose of the left card: turned -84 degrees, scaled to TOP_CARD_SCALE_DOWN_FACTOR,
     * shifted right by topCardTranslateXAmount and down by topCardTranslateYAmount.
     */
    private AnimatorSet getLeftTopCardCloseAnimationSet() {
        ObjectAnimator objectAnimatorRotation = ObjectAnimator.ofFloat(ellenVideoCard, "rotation", -84f);
        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(ellenVideoCard, "scaleX", TOP_CARD_SCALE_DOWN_FACTOR);
        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(ellenVideoCard, "scaleY", TOP_CARD_SCALE_DOWN_FACTOR);
        ObjectAnimator objectAnimatorTX = ObjectAnimator.ofFloat(ellenVideoCard, "translationX", topCardTranslateXAmount);
        ObjectAnimator objectAnimatorTY = ObjectAnimator.ofFloat(ellenVideoCard, "translationY", topCardTranslateYAmount);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimatorRotation, objectAnimatorScaleX, objectAnimatorScaleY, objectAnimatorTX, objectAnimatorTY);
        animatorSet.setDuration(ANIMATION_DURATION);
        animatorSet.setInterpolator(interpolator);
        return animatorSet;
    }

    /**
     * Open pose of the left card: a 6 degree tilt, full scale, no X shift.
     */
    private AnimatorSet getLeftTopCardOpenAnimationSet() {
        ObjectAnimator objectAnimatorRotation = ObjectAnimator.ofFloat(ellenVideoCard, "rotation", 6f);
        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(ellenVideoCard, "scaleX", 1f);
        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(ellenVideoCard, "scaleY", 1f);
        ObjectAnimator objectAnimatorTX = ObjectAnimator.ofFloat(ellenVideoCard, "translationX", 0f);
        // Three Y values make the card pass through the middle amount on its way from the closed
        // offset to 0.
        ObjectAnimator objectAnimatorTY = ObjectAnimator.ofFloat(ellenVideoCard, "translationY", topCardTranslateYAmount, topCardTranslateYAmountMiddle, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimatorRotation, objectAnimatorScaleX, objectAnimatorScaleY, objectAnimatorTX, objectAnimatorTY);
        animatorSet.setDuration(ANIMATION_DURATION);
        animatorSet.setInterpolator(interpolator);
        return animatorSet;
    }

    /**
     * Mirror of the left close set: opposite rotation and X shift, so the right card moves left
     * toward the centre.
     */
    private AnimatorSet getRightTopCardCloseAnimationSet() {
        ObjectAnimator objectAnimatorRotation = ObjectAnimator.ofFloat(facebookCard, "rotation", 84f);
        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(facebookCard, "scaleX", TOP_CARD_SCALE_DOWN_FACTOR);
        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(facebookCard, "scaleY", TOP_CARD_SCALE_DOWN_FACTOR);
        ObjectAnimator objectAnimatorTX = ObjectAnimator.ofFloat(facebookCard, "translationX", -topCardTranslateXAmount);
        ObjectAnimator objectAnimatorTY = ObjectAnimator.ofFloat(facebookCard, "translationY", topCardTranslateYAmount);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimatorRotation, objectAnimatorScaleX, objectAnimatorScaleY, objectAnimatorTX, objectAnimatorTY);
        animatorSet.setDuration(ANIMATION_DURATION);
        animatorSet.setInterpolator(interpolator);
        return animatorSet;
    }

    /**
     * Mirror of the left open set, with a -6 degree tilt.
     */
    private AnimatorSet getRightTopCardOpenAnimationSet() {
        ObjectAnimator objectAnimatorRotation = ObjectAnimator.ofFloat(facebookCard, "rotation", -6f);
        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(facebookCard, "scaleX", 1f);
        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(facebookCard, "scaleY", 1f);
        ObjectAnimator objectAnimatorTX = ObjectAnimator.ofFloat(facebookCard, "translationX", 0f);
        ObjectAnimator objectAnimatorTY = ObjectAnimator.ofFloat(facebookCard, "translationY", topCardTranslateYAmount, topCardTranslateYAmountMiddle, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimatorRotation, objectAnimatorScaleX, objectAnimatorScaleY, objectAnimatorTX, objectAnimatorTY);
        animatorSet.setDuration(ANIMATION_DURATION);
        animatorSet.setInterpolator(interpolator);
        return animatorSet;
    }

    /**
     * Empties and hides the promo area, saves the purchase, and stamps the paid promo deck with
     * the marker price that checkAndDoDeckMove looks for; it uses potterOverall, so initUI must
     * have run first.
     */
    public void purchasePotter() {
        if (potterDeckLayout != null) {
            potterDeckLayout.removeAllViews();
        }
        potterOverall.setVisibility(View.GONE);

        SharedPreferencesHelper.setPurchasedPotterDeck();

        for (Deck nextDeck : dashboard.getAllDecks().paidDecks) {
            if (nextDeck.getTitle().equals(getString(R.string.potter_deck_title))) {
                // checkAndDoDeckMove compares against this exact string, so the two literals must
                // stay the same.
                nextDeck.setPrice("this%heads*up#deck@is_purchased");
                break;
            }
        }

    }

    /**
     * Collects the paid decks carrying the marker price, plus the disney deck when it is enabled,
     * and removes them only after the loop ends, since removing during the for-each would throw
     * ConcurrentModificationException. Moved decks go to the end of the free list, except the
     * adult supervision deck, which goes first. The dashboard is then rebuilt and, after a
     * purchase, the completion sound plays once.
     */
    public void checkAndDoDeckMove() {
        ArrayList<Deck> alreadyPurchased = new ArrayList<Deck>();

        boolean bMove = false;
        for (Deck nextDeck : dashboard.getAllDecks().paidDecks) {
            if (nextDeck.getPrice()!=null && nextDeck.getPrice().equals("this%heads*up#deck@is_purchased")) {
                bMove = true;
                alreadyPurchased.add(nextDeck);
            }

            if(nextDeck.getTitle().equals(getString(R.string.disney_deck_title))){
                if((nextDeck.getPrice() == null || !nextDeck.getPrice().equals("this%heads*up#deck@is_purchased")) && SharedPreferencesHelper.isDisneyEnabled()) {
                    bMove = true;
                    alreadyPurchased.add(nextDeck);
                }
            }

        }

        if (bMove ) {
            Log.d("Refreshing Deck");
            for (Deck nextDeck : alreadyPurchased) {
                dashboard.getAllDecks().paidDecks.remove(nextDeck);

                if (nextDeck.getTitle().equals(HeadsupApplication.getContext().getString(R.string.potter_deck_title))) {
                    purchasePotter();
                }
                if(nextDeck.getTitle().equals(getString(R.string.deck_title_adult_supervision))){
                    dashboard.getAllDecks().freeDecks.add(0,nextDeck);
                }else
                dashboard.getAllDecks().freeDecks.add(nextDeck);
            }

            refreshDashboard();
            if(hasPurcahsedADeck){
                hasPurcahsedADeck = false;
                playSound(iapCompleteSoundId);
            }
        }
    }

    public Dashboard getDashboard() {
        return dashboard;
    }

    /**
     * Overlays clear the flag through this when they close; while it is true, deck, video, legal
     * and privacy taps are ignored.
     */
    public void setHasAnExpandedLayout(boolean value) {
        hasAnExpandedLayout = value;
    }

    public boolean hasAnExpandedLayout() {
        return hasAnExpandedLayout;
    }

    /**
     * Each of these drops the fragment's reference to an overlay once that overlay is gone, so the
     * next tap builds a new one.
     */
    public void setEllenExpandedLayoutNull() {
        dashboardEllenVideoExpandedLayout = null;
    }

    public void setExpandedDeckNull() {
        dashboardDeckExpandedLayout = null;
    }

    public void setCreditsCardNull() {
        dashboardHeadsUpCreditsExpandedLayout = null;
    }

    public void setJargonsCardNull() {
        dashboardLegalJargonExpandedLayout = null;
    }

    public void setPrivacyCardNull() {

        dashboardPrivacyExpandedLayout = null;
    }
    public void setSettingsCardNull() {

        settingsExpandedLayout = null;
    }
    /**
     * Resets the header padding and top-card shade at once without animation and turns deck taps
     * back on, while the top cards still animate closed; unlike collapseHeaderChildren it plays no
     * sound.
     */
    public void collapseHeaderInstantly() {
        setHeaderTopPadding(0);
        setDecksClickListeners();
        closeTopCards();
        shadeViewForTopCards.setAlpha(0);
        shadeViewForTopCards.setClickable(false);

    }

    /**
     * Scale of the closed top cards; being a static constant, it already has its value when the
     * animator builders that sit above it run.
     */
    private static final float TOP_CARD_SCALE_DOWN_FACTOR = 0.75f;





}
