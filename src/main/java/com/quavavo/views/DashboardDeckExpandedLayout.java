/*
 * Builds and drives the full-screen expanded card that opens over the dashboard when a deck
 * thumbnail is chosen. createViewAndAnimate adds a full-size container to the parent, inflates a
 * layout picked by matching the deck title against string resources, and runs the matching setup;
 * the entrance animation is deferred to a layout listener so the views have been measured first.
 * Price or play mode, the custom-word panels and the location check-in button are switched by
 * changing view visibility on shared fields. setBasicAnimationValues must run before any move
 * between thumbnail and centre, since it records the screen positions and scale factors that those
 * animations read. customizeMode and words hold the state of the word-editing panels between
 * calls.
 */
package com.quavavo.views;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.SpannableString;
import android.text.method.KeyListener;
import android.text.method.ScrollingMovementMethod;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavavo.HeadsupApplication;
import com.quavavo.activities.GamePlay;
import com.quavavo.billingutils.Security;
import com.quavavo.db.GPDBHelper;
import com.quavavo.db.SystemDB;
import com.quavavo.fragments.DashboardFragment;
import com.quavavo.helpers.BuildOwnDeckPresenter;
import com.quavavo.helpers.GigyaHelper;
import com.quavavo.helpers.ImageDownloader;
import com.quavavo.helpers.ImagePicker;
import com.quavavo.helpers.SharedPreferencesHelper;
import com.quavavo.helpers.SwrveHelper;
import com.quavavo.model.Deck;
import com.quavavo.model.Word;
import com.quavavo.utils.Common;
import com.quavavo.utils.CustomTypefaceSpan;
import com.quavavo.utils.DisplayArea;
import com.quavavo.utils.Log;
import com.quavavo.views.starfield.StarFieldView;
import com.mobeta.android.dslv.DragSortListView;
import com.wb.headsup.R;

import java.util.ArrayList;

/**
 * Most fields are package-private, so other classes in com.quavavo.views can reach them, including
 * the listener objects constructed with this below. Many view fields stay null when the inflated
 * layout lacks that view, or when initUI returns before looking them up, which is why later
 * methods null-check them.
 */
public class DashboardDeckExpandedLayout {
    DashboardFragment dashboardFragment;
    Context context;
    /**
     * Thumbnail and flipper sizes are in pixels and stay 0 until setBasicAnimationValues measures
     * them.
     */
    private int deckThumbnailImageWidth;
    private int deckThumbnailImageHeight;
    private int deckExpandedViewFlipperWidth;
    private int deckExpandedViewFlipperHeight;
    RelativeLayout centerLayout;
    RelativeLayout deckExpandedLayout;
    RelativeLayout deckExpandedViewFlipper;
    RelativeLayout deckThumbnailLayout;
    RelativeLayout parentLayout;
    View deckExpandedFlippedLayout;
    ImageView deckExpandedCoverImage;
    //Mystery layout
    ImageView mysteryStripeImg;

    private Button deckExpandedBackButton;
    private Button deckExpandedPlayButton;
    Button deckExpandedPriceButton;
    private ImageView deckExpandedGeicoBanner;
    private ImageView deckExpandedGameNightBanner;
    private ImageView deckExpandedMysteryBanner;
    private Button deckExpandedVideoButton;
    
    //Buttons for Cheerios theme of ExpandedDeck
    private Button deckExpandedPlayCustomButton;

    //Disney check-in
    private Button checkLocationButton;
    int selectedPosition;

    //Cheerios + your own deck Layout
    private TextView titleTextView;
    private ImageView floralBottomImage;
    private ImageView noFloralBottomImage;

    //Edit  button and custom button
    private Button deckExpandedEditButton;
    private Button deckExpandedCustomizeButton;
    private Button deckExpandedDoneButton;
    private Button deckExpandedCamButton;
    ImageView buildOwnDeckTitle;
    ImageView buildOwnDeckBorder;

    private TextView cardCountText;
    ImageView deckExpandedCoverImageCustom;
    private TextView descriptionTextView;
    EditText descriptionTextViewEditable;
    private KeyListener mKeyListener;

    /**
     * Filled with the flipper's on-screen x and y by setBasicAnimationValues; it is not read again
     * in this class.
     */
    int[] deckExpandedViewFlipperOriginalPos = new int[2];
    /**
     * Screen position of the dashboard thumbnail image, used by
     * createAnimationsForMovingExpandedCardToThumbnail as the target point of the shrink.
     */
    private int[] deckThumbnailImageViewOriginalPos = new int[2];
    private int[] originalPos;
    private int[] originalPosText;

    /**
     * Card flips and moves both last 500 ms, and the alpha swap on each flipped face waits 250 ms.
     * That is the midpoint of the flip: the default accelerate-decelerate curve is symmetric, so
     * the face is edge-on at that moment and the swap cannot be seen.
     */
    static final int ANIMATION_DURATION = 500;
    static final int FLIP_ANIMATION_DURATION = ANIMATION_DURATION;
    static final int FLIP_ANIMATION_WAIT_TIME = 250;
    static final int DISNEY_CHECKIN_CACHE_TRY_COUNT = 1;
    private static final StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
    // Text entry
    EditText textEntry;
    private RelativeLayout yourCardsLayout;
    private RelativeLayout addTextLayout;
    ArrayAdapter<Word> wordsAdapter;
    DragSortListView wordsList;
    ArrayList<Word> words;
    /**
     * Ratio of the real display width to the R.dimen.screen_width reference. It stays 1 until
     * initUI computes it and scales the list margins in adjustOnWidth.
     */
    private double widthFactor = 1;
    private GridLayout bundleGrid;
    /**
     * Thumbnail size divided by flipper size. For example, a 150 px wide thumbnail and a 600 px
     * wide flipper give 0.25.
     */
    private float scaleXfactor;
    private float scaleYfactor;
    /**
     * While true, playGame returns without starting a game. holdForCamera sets it and
     * clickedDeckImageFull clears it.
     */
    boolean mForCamera = false;

    /**
     * The three positions of the custom-word panels. ORIGINAL leaves every panel at translation 0,
     * SHOW_TEXT_ENTRY raises the text box for typing, and SHOW_WORD_LIST lowers the card to show
     * the list.
     */
    enum CARD_STACKING {
        ORIGINAL,
        SHOW_TEXT_ENTRY,
        SHOW_WORD_LIST
    }

    /**
     * Current panel position. animateInBuildOwnDeck ignores a request for the position already
     * held, and animateExpandedCardToThumbnail collapses the panels first when this is not
     * ORIGINAL.
     */
    CARD_STACKING customizeMode = CARD_STACKING.ORIGINAL;

    Deck deck;
    private double screenWidth;
    private double screenHeight;
    private ImageView editTextAddCards;
    private ImageView pullDownWhenDone;
    int disneyCheckInTrialCount = 0;

    /**
     * Sets mForCamera on the given layout and always returns true. This holds off playGame until
     * clickedDeckImageFull clears the flag.
     */
    static boolean holdForCamera(DashboardDeckExpandedLayout layout, boolean value) {
        layout.mForCamera = true;
        return true;
    }

    /**
     * Starts the zoom from the thumbnail by calling animateDeckThumbnailToCenter with zoomIn
     * false, which first snaps the expanded card onto the thumbnail's position and size.
     */
    static void animateInFromThumbnail(DashboardDeckExpandedLayout layout, boolean value) {
        layout.animateDeckThumbnailToCenter(false);
    }

    /**
     * Only stores references. No view exists until createViewAndAnimate runs, so any method that
     * touches views must run after it.
     */
    public DashboardDeckExpandedLayout(Context context, Deck deck, DashboardFragment dashboardFragment) {
        this.context = context;
        this.deck = deck;
        this.dashboardFragment = dashboardFragment;
    }

    /**
     * Order matters here: the container is attached, then the layout is inflated into it and
     * configured, and only then is the entrance animation scheduled.
     */
    public void createViewAndAnimate(LayoutInflater inflater, RelativeLayout deckThumbnailLayout, RelativeLayout parentLayout) {
        this.deckThumbnailLayout = deckThumbnailLayout;
        this.parentLayout = parentLayout;

        centerLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Clipping is turned off so the card can still be drawn when it is scaled or moved past
        // this container's bounds during the thumbnail animations.
        centerLayout.setClipChildren(false);
        centerLayout.setGravity(Gravity.CENTER);
        parentLayout.addView(centerLayout, layoutParams);

        // The first title match decides the layout. Both custom-word decks share the same layout,
        // and the flag passed to setupCheeriosDeck chooses which phrase gets italicised. Any
        // unmatched title gets the generic layout.
        if (deck.getTitle().equals(context.getString(R.string.star_wars_deck_title))) {
            initUI(inflater, R.layout.dashboard_deck_expanded_star_wars);
            setupStartWarsDeck();
        } else if (deck.getTitle().equals(context.getString(R.string.cheerios_deck_title)))   {
            initUI(inflater, R.layout.dashboard_deck_expanded_cheerios);
            setupCheeriosDeck(true);
        } else if (deck.getTitle().equals(context.getString(R.string.build_own_deck_title)))   {
            initUI(inflater, R.layout.dashboard_deck_expanded_cheerios);
            setupCheeriosDeck(false);
        } else if (deck.getTitle().equals(context.getString(R.string.anniversary_deck_title)))   {
            initUI(inflater, R.layout.dashboard_deck_expanded_bundle);
            setupBundle();
        } else if (deck.getTitle().equals(context.getString(R.string.disney_deck_title)))   {
            initUI(inflater, R.layout.dashboard_deck_expanded_disney);
            setupDisneyDeck();
        } else {
            initUI(inflater, R.layout.dashboard_deck_expanded);
            setupOtherSpecialDecks();
        }

        // Measured sizes are needed for the scale factors, so the animation waits for a layout
        // pass instead of running now.
        animateDeckInAfterLayout();
    }

    /**
     * Looks up the views shared by all layouts, applies the deck's images, colours and price
     * state, and for the two custom-word decks also prepares the word list, the text entry and the
     * editing controls.
     */
    private void initUI(LayoutInflater inflater, int layoutId) {
        //Layout with scorecard styling
        deckExpandedLayout = (RelativeLayout) inflater.inflate(layoutId, centerLayout);
        deckExpandedViewFlipper = (RelativeLayout) deckExpandedLayout.findViewById(R.id.deck_expanded_parent_layout);
        deckExpandedCoverImage = (ImageView) deckExpandedLayout.findViewById(R.id.deck_expanded_cover_image);
        // A local resource id of -1 means none is bundled, so the front image is loaded from the
        // deck's remote image instead. The back image below uses the same rule.
        if (deck.getFrontImageLocal() != -1) {
            deckExpandedCoverImage.setImageResource(deck.getFrontImageLocal());
        } else {
            ImageDownloader.setImage(deckExpandedCoverImage, deck.getFrontImage());
        }

        mysteryStripeImg = (ImageView) deckExpandedLayout.findViewById(R.id.mystery_stripe);
        // Only some layouts contain the stripe. It is shown when the title equals the fragment's
        // mystery deck title, ignoring case. With no mystery title set, it stays invisible.
        if(mysteryStripeImg != null) {
            boolean isMysteryDeck = dashboardFragment.mysteryDeckTitle != null && deck.getTitle().equalsIgnoreCase(dashboardFragment.mysteryDeckTitle);
            mysteryStripeImg.setVisibility(isMysteryDeck ? RelativeLayout.VISIBLE : RelativeLayout.INVISIBLE);
        }


        deckExpandedFlippedLayout = deckExpandedLayout.findViewById(R.id.deck_expanded_flipped_layout);
        if (deck.getBackImageLocal() != -1) {
            deckExpandedFlippedLayout.setBackgroundResource(deck.getBackImageLocal());
        } else {
            ImageDownloader.setBackground(deckExpandedFlippedLayout, deck.getBackImage());
        }

        descriptionTextView = (TextView) deckExpandedLayout.findViewById(R.id.deck_expanded_description);
        descriptionTextView.setText(deck.getDescription());
        // Lets a description longer than the view's height scroll inside the TextView.
        descriptionTextView.setMovementMethod(new ScrollingMovementMethod());

        if (deck.getTitle().equals(HeadsupApplication.getContext().getString(R.string.potter_deck_title))){
            descriptionTextView.setTypeface(StaticSingletonCustomFonts.getTypeface("Magorian.ttf"));
        }

        deckExpandedBackButton = (Button) deckExpandedLayout.findViewById(R.id.deck_expanded_back_button);

        deckExpandedPlayButton = (Button) deckExpandedLayout.findViewById(R.id.deck_expanded_play_button);

        deckExpandedPriceButton = (Button) deckExpandedLayout.findViewById(R.id.deck_expanded_price_button);

        deckExpandedGeicoBanner = (ImageView) deckExpandedLayout.findViewById(R.id.deck_expanded_geico_banner);
        deckExpandedGameNightBanner = (ImageView) deckExpandedLayout.findViewById(R.id.deck_expanded_gamenight_banner);

        deckExpandedVideoButton = (Button) deckExpandedLayout.findViewById(R.id.deck_expanded_video_button);

        deckExpandedMysteryBanner = (ImageView) deckExpandedLayout.findViewById(R.id.deck_expanded_mystery_banner);

        // The stored colour is hex without the leading '#', so "FF0000" becomes "#FF0000". A
        // malformed value makes Color.parseColor throw; the exception is caught and printed, and
        // the layout's default colour stays.
        try {
            if (deck.getTextColor() != null && !deck.getTextColor().isEmpty()) {
                descriptionTextView.setTextColor(Color.parseColor("#" + deck.getTextColor()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Adjust for certain screen sizes specific fields

        screenWidth = DisplayArea.getDisplayWidth();
        screenHeight = DisplayArea.getDisplayHeight();
        // Example: a 1080 px display with a 720 px screen_width dimension gives widthFactor 1.5.
        widthFactor = screenWidth / dashboardFragment.getResources().getDimension(R.dimen.screen_width);

        //All decks other than Cheerios + your own deck
        if (!deck.getTitle().equals(context.getString(R.string.cheerios_deck_title)) && !deck.getTitle().equals(context.getString(R.string.build_own_deck_title))) {
            //Disney decks handled separately
            if (deck.getTitle().equals(dashboardFragment.getString(R.string.disney_deck_title))) {
                // The check-in deck leaves early because createViewAndAnimate calls
                // setupDisneyDeck right after initUI, and that method chooses price or play mode
                // itself.
                return;
            }

            // A non-null price different from the marker string means the deck is not owned, so
            // the price button replaces the play button. A null price or the marker means play
            // mode.
            if (deck.getPrice() != null && !deck.getPrice().equals("this%heads*up#deck@is_purchased")) {
                setPriceMode();
            } else {
                setPlayMode();
            }

            // A title matching this literal, ignoring case, leaves its layout's banners as
            // inflated and skips the steps below.
            if (deck.getTitle().equalsIgnoreCase("Star Wars") ||
                    deck.getTitle().equals(context.getString(R.string.cheerios_deck_title)) ||
                    deck.getTitle().equals(context.getString(R.string.build_own_deck_title))) {
                return;
            }

            if (deckExpandedGeicoBanner != null) {
                deckExpandedGeicoBanner.setVisibility(View.INVISIBLE);
            }

            if (deckExpandedGameNightBanner != null) {
                // Shown only on a free deck day for decks whose type is PAID or SPONSORED_PAID;
                // otherwise hidden.
                deckExpandedGameNightBanner.setVisibility(SwrveHelper.freeDeckDay && (deck.getDeckType() == Deck.DECK_TYPE.PAID || deck.getDeckType() == Deck.DECK_TYPE.SPONSORED_PAID) ? View.VISIBLE : View.INVISIBLE);
            }

            if (deckExpandedMysteryBanner != null) {
                boolean isMysteryDeck = dashboardFragment.mysteryDeckTitle != null && deck.getTitle().equalsIgnoreCase(dashboardFragment.mysteryDeckTitle);
                deckExpandedMysteryBanner.setVisibility(isMysteryDeck ? RelativeLayout.VISIBLE : RelativeLayout.INVISIBLE);
                // For the mystery deck the description's layout height is reduced by the
                // logo-height dimension, which leaves room for the banner.
                if(isMysteryDeck){
                    RelativeLayout.LayoutParams paramsDesc = (RelativeLayout.LayoutParams) descriptionTextView.getLayoutParams();
                    paramsDesc.height -= dashboardFragment.getResources().getDimensionPixelSize(R.dimen.peanuts_movie_deck_logo_height);
                    descriptionTextView.setLayoutParams(paramsDesc);
                }
            }
            return;
        }

        //Cheerios + your own deck specific
        boolean isCheerios = deck.getTitle().equals(context.getString(R.string.cheerios_deck_title));

        titleTextView = (TextView) deckExpandedLayout.findViewById(R.id.deck_expanded_title);

        floralBottomImage = (ImageView) deckExpandedLayout.findViewById(R.id.scorecard_floral_bottom_image);
        noFloralBottomImage = (ImageView) deckExpandedLayout.findViewById(R.id.scorecard_nofloral_bottom_image);

        //Get all Buttons
        deckExpandedPlayCustomButton = (Button) deckExpandedLayout.findViewById(R.id.deck_expanded_play_button_custom);
        deckExpandedCustomizeButton = (Button) deckExpandedLayout.findViewById(R.id.deck_expanded_customize_button);
        deckExpandedPlayCustomButton = (Button) deckExpandedLayout.findViewById(R.id.deck_expanded_play_button_custom);
        //Disable if card count is zero

        words = SharedPreferencesHelper.getOwnWordsForDeck(isCheerios ? SystemDB.CHEERIOS_BUILD_OWN_DECK : SystemDB.BUILD_OWN_DECK);
        deckExpandedPlayCustomButton.setEnabled(words.size() > 0);
        deckExpandedPlayCustomButton.setAlpha(words.size() > 0 ? 1.0f : 0.2f);

        deckExpandedEditButton = (Button) deckExpandedLayout.findViewById(R.id.deck_expanded_edit_button);
        deckExpandedDoneButton = (Button) deckExpandedLayout.findViewById(R.id.deck_expanded_done_button_custom);
        deckExpandedCamButton = (Button) deckExpandedLayout.findViewById(R.id.deck_expanded_cam_button);

        buildOwnDeckTitle = (ImageView) deckExpandedLayout.findViewById(R.id.build_own_deck_title);
        buildOwnDeckTitle.setVisibility(View.INVISIBLE);
        buildOwnDeckBorder = (ImageView) deckExpandedLayout.findViewById(R.id.build_own_deck_border);
        deckExpandedCoverImageCustom = (ImageView) deckExpandedLayout.findViewById(R.id.deck_expanded_cover_image_custom);

        //Editable Description
        descriptionTextViewEditable = (EditText) deckExpandedLayout.findViewById(R.id.deck_expanded_description_editable);
        cardCountText = (TextView) deckExpandedLayout.findViewById(R.id.your_cards_card_count);

        // The capped deck gets no title, edit, done, camera, custom cover or editable description.
        // Only its word list can be changed.
        if (isCheerios) {
            titleTextView.setVisibility(View.INVISIBLE);
            deckExpandedEditButton.setVisibility(View.INVISIBLE);
            deckExpandedDoneButton.setVisibility(View.INVISIBLE);
            deckExpandedCamButton.setVisibility(View.INVISIBLE);
            deckExpandedCoverImageCustom.setVisibility(View.INVISIBLE);
            descriptionTextViewEditable.setVisibility(View.INVISIBLE);
        } else {
            //Initialize your card list styling
            RelativeLayout listViewBackground = (RelativeLayout) deckExpandedLayout.findViewById(R.id.your_cards_background_view);
            listViewBackground.setBackgroundColor(Color.parseColor("#003a83"));
            View addTextLayoutTemp = deckExpandedLayout.findViewById(R.id.edit_text_background_view);
            addTextLayoutTemp.setBackgroundColor(Color.parseColor("#003a83"));
            ImageView yourCardsTopImage = (ImageView) deckExpandedLayout.findViewById(R.id.your_cards_words_top_image);
            yourCardsTopImage.setImageResource(R.drawable.yourcard_blue_top_image);
            floralBottomImage.setBackgroundResource(R.drawable.wordlist_bottom_yourown);
            noFloralBottomImage.setBackgroundResource(R.drawable.wordlist_bottom_yourown_noflower);

            // A stored image path is decoded and shown as the cover, and the title image becomes
            // visible. With no stored path, the custom cover is hidden.
            String imagePath = SharedPreferencesHelper.getBuildOwnDeckImage();
            if(imagePath != null) {
                Bitmap bitmap = ImagePicker.getImageFromUri(imagePath, dashboardFragment.getContext());
                deckExpandedCoverImageCustom.setImageBitmap(bitmap);
                buildOwnDeckTitle.setVisibility(View.VISIBLE);
            }
            else {
                deckExpandedCoverImageCustom.setVisibility(View.INVISIBLE);
            }


            // Text saved earlier by closeDescriptionTextView replaces the deck's default
            // description in both text views.
            descriptionTextViewEditable.setText(deck.getDescription());
            String ownText = SharedPreferencesHelper.getBuildOwnDeckText();
            if(ownText != null)
                updateCustomText(ownText);

            // Shows the customize state. This also hides the editable description through
            // descriptionTextViewCanEdit(false) and shows the read-only one.
            setCustomizeButtonsShown(true);

            //Keyboard action and focus listeners for the editable description
            descriptionTextViewEditable.setOnEditorActionListener(new DeckDescriptionEditorListener(this));
            descriptionTextViewEditable.setOnFocusChangeListener(new DeckDescriptionFocusListener(this));

            // The EditText's key listener is kept in mKeyListener before editing is switched off.
            mKeyListener = descriptionTextViewEditable.getKeyListener();
            descriptionTextViewCanEdit(false);
        }

        //Initialize Your card list management layout
        yourCardsLayout = (RelativeLayout) deckExpandedLayout.findViewById(R.id.your_cards_layout);
        addTextLayout = (RelativeLayout) deckExpandedLayout.findViewById(R.id.edit_text_layout);
        yourCardsLayout.setVisibility(View.GONE);
        addTextLayout.setVisibility(View.GONE);
        editTextAddCards = (ImageView) deckExpandedLayout.findViewById(R.id.yourcards_addnewcards_image);
        pullDownWhenDone = (ImageView) deckExpandedLayout.findViewById(R.id.your_cards_pulldown_done);
        pullDownWhenDone.setVisibility(View.INVISIBLE);

        //Text Entry
        textEntry = (EditText) deckExpandedLayout.findViewById(R.id.edit_text);
        textEntry.setFocusableInTouchMode(false);
        textEntry.setFocusable(false);

        textEntry.setOnEditorActionListener(new DeckWordEntryEditorListener(this, isCheerios));

        //Initialize the word counts
        wordsList = (DragSortListView) deckExpandedLayout.findViewById(R.id.list_view_drag);
        // The adapter shows the list loaded above, one row per Word, inside each row's R.id.text
        // view.
        wordsAdapter = new ArrayAdapter<>(dashboardFragment.getActivity(),
                R.layout.list_item_handle_right, R.id.text, words);

        //Setup the list
        wordsList.setAdapter(wordsAdapter);
        // Rows can be dragged to a new order only in the capped deck. The remove listener is set
        // for both custom decks.
        wordsList.setDropListener(onDrop);
        wordsList.setReorderEnabled(isCheerios);
        wordsList.setRemoveListener(onRemove);
        wordsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // For the build-own deck this also shows the customize buttons. The price check below can
        // then override that.
        setPlayMode();
        adjustOnWidth();

        Log.d("Price " + deck.getPrice()+ " for " + deck.getTitle());
        // An unowned build-own deck shows its price, or "FREE" on a free deck day, and hides both
        // the custom play and customize buttons. The capped deck never enters this block.
        if (!isCheerios && deck.getPrice() != null && !deck.getPrice().equals("this%heads*up#deck@is_purchased")) {
            deckExpandedPriceButton.setVisibility(View.VISIBLE);
            if (SwrveHelper.freeDeckDay) {
                deckExpandedPriceButton.setText("FREE");
            } else {
                deckExpandedPriceButton.setText(deck.getPrice());
            }
            deckExpandedPlayCustomButton.setVisibility(View.INVISIBLE);
            deckExpandedCustomizeButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the soft keyboard opened for the text entry, then moves the panels to the word-list
     * position.
     */
    final void closeKeyboardAndShowWordList() {
        InputMethodManager imm = (InputMethodManager) dashboardFragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textEntry.getWindowToken(), 0);

        animateInBuildOwnDeck(CARD_STACKING.SHOW_WORD_LIST, false);
    }

    //Handle editable description finished editing
    final void closeDescriptionTextView() {
        String text = descriptionTextViewEditable.getText().toString();

        SharedPreferencesHelper.setBuildOwnDeckText(text);
        updateCustomText(text);

        InputMethodManager imm = (InputMethodManager) dashboardFragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(descriptionTextViewEditable.getWindowToken(), 0);
    }

    /**
     * Keeps the read-only and editable descriptions identical and centred, so switching between
     * them does not change the displayed text.
     */
    private void updateCustomText(String text) {
        descriptionTextViewEditable.setText(text);
        descriptionTextView.setText(text);
        descriptionTextViewEditable.setGravity(Gravity.CENTER);
        descriptionTextView.setGravity(Gravity.CENTER);
    }

    /**
     * Each null check matches a group of views that only some layouts have: the customize button
     * comes with the custom play button, the edit button with the done and camera buttons, and the
     * cards panel with the pull-down and add-cards images. The description, background, back and
     * price views are assumed to exist in every layout.
     */
    final void setClickListeners() {
        descriptionTextView.setOnClickListener(new DeckDescriptionClickListener(this));

        deckExpandedLayout.setOnClickListener(new DeckBackgroundClickListener(this));

        deckExpandedBackButton.setOnClickListener(new DeckBackClickListener(this));

        if (deckExpandedPlayButton != null) {
            deckExpandedPlayButton.setOnClickListener(new DeckPlayClickListener(this));
        }

        if (deckExpandedVideoButton != null) {
            deckExpandedVideoButton.setOnClickListener(new DeckVideoClickListener(this));
        }

        //Cheerios / your own deck buttons
        if (deckExpandedCustomizeButton != null) {
            deckExpandedPlayCustomButton.setOnClickListener(new DeckPlayCustomClickListener(this));

            deckExpandedCustomizeButton.setOnClickListener(new DeckCustomizeClickListener(this));
        }

        //Edit button
        if (deckExpandedEditButton != null) {
            deckExpandedEditButton.setOnClickListener(new DeckEditClickListener(this));

            //Done button
            deckExpandedDoneButton.setOnClickListener(new DeckDoneClickListener(this));

            deckExpandedCamButton.setOnClickListener(new DeckCameraClickListener(this));
        }

        deckExpandedPriceButton.setOnClickListener(new DeckPriceClickListener(this));

        //List management
        if (yourCardsLayout != null) {
            pullDownWhenDone.setOnClickListener(new DeckPullDownClickListener(this));

            editTextAddCards.setOnClickListener(new DeckAddCardsClickListener(this));
        }
    }

    /**
     * Does nothing while mForCamera is set. Otherwise it starts GamePlay, which needs context to
     * be an Activity for the cast, and asks the fragment to animate the deck back in when it
     * resumes.
     */
    public void playGame() {
        if(mForCamera) return;

        GamePlay.start((Activity) context, deck);
        dashboardFragment.setShouldAnimateBackDeckInOnResume(true);
    }

    /**
     * The flipper's click listener is removed first, so a second tap cannot start another
     * animation while this one runs.
     */
    public final void clickedDeckImageFull() {
        deckExpandedViewFlipper.setOnClickListener(null);
        mForCamera = false;

        descriptionTextViewCanEdit(true);

        animateDeckThumbnailToCenter(true);
    }

    /**
     * This is for your_own deck and cheerios deck
     * @param customizeShown
     * True: shows customize. False: hide customize
     */
    protected final void setCustomizeButtonsShown(boolean customizeShown) {
        deckExpandedCustomizeButton.setVisibility(customizeShown ? View.VISIBLE : View.INVISIBLE);
        deckExpandedEditButton.setVisibility(customizeShown ? View.INVISIBLE : View.VISIBLE);
        deckExpandedPlayCustomButton.setVisibility(customizeShown ? View.VISIBLE : View.INVISIBLE);
        deckExpandedDoneButton.setVisibility(customizeShown ? View.INVISIBLE : View.VISIBLE);
        deckExpandedBackButton.setVisibility(customizeShown ? View.VISIBLE : View.INVISIBLE);

        deckExpandedCamButton.setVisibility(customizeShown ? View.INVISIBLE : View.VISIBLE);
        descriptionTextViewCanEdit(!customizeShown);
        descriptionTextView.setVisibility(customizeShown ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Passing false only hides the editable view. Passing true also makes the keyboard show a Done
     * action and accept single-line text input.
     */
    final void descriptionTextViewCanEdit(boolean canEdit) {
        descriptionTextViewEditable.setVisibility(canEdit ? View.VISIBLE : View.INVISIBLE);

        if (canEdit) {
            descriptionTextViewEditable.setImeOptions(EditorInfo.IME_ACTION_DONE);
            descriptionTextViewEditable.setRawInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * The global layout listener runs after a layout pass, so DeckLaidOutListener can rely on
     * measured sizes when it starts the animation.
     */
    private void animateDeckInAfterLayout() {
        deckExpandedLayout.getViewTreeObserver().addOnGlobalLayoutListener(new DeckLaidOutListener(this));
    }

    /**
     * The picker starts only when camera, read and write storage are all granted; otherwise the
     * permissions are requested and nothing is picked. The picker's result goes to the dashboard
     * activity under BuildOwnDeckPresenter.REQUEST_PICK_IMAGE.
     */
    public final void selectImage() {
        if(checkIfAlreadyhavePermission()) {
            Intent pickIntent = ImagePicker.getPickImageIntent(dashboardFragment.getDashboard());
            dashboardFragment.getDashboard().startActivityForResult(pickIntent, BuildOwnDeckPresenter.REQUEST_PICK_IMAGE);
        } else {
            requestForSpecificPermission();
        }
    }

    /**
     * A non-null bitmap is shown as the cover with its title and border, and the fragment is told
     * a custom image is now set. A null result, such as a cancelled pick, hides all three.
     */
    public void updateCustomImage(int resultCode, Intent data) {
        Bitmap bitmap = ImagePicker.getImageFromResult(dashboardFragment.getDashboard(), resultCode, data);

        if (bitmap != null) {
            deckExpandedCoverImageCustom.setVisibility(View.VISIBLE);
            deckExpandedCoverImageCustom.setImageBitmap(bitmap);
            buildOwnDeckTitle.setVisibility(View.VISIBLE);
            buildOwnDeckBorder.setVisibility(View.VISIBLE);

            dashboardFragment.setCustomDeckImage();
        } else {
            Log.d("Photo is null!");
            buildOwnDeckTitle.setVisibility(View.INVISIBLE);
            buildOwnDeckBorder.setVisibility(View.INVISIBLE);
            deckExpandedCoverImageCustom.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns true only if all three permissions are granted; a single denial makes it false.
     */
    private boolean checkIfAlreadyhavePermission() {
        int cameraResult = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        int readStorageResult = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStorageResult = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean granted = cameraResult == PackageManager.PERMISSION_GRANTED;
        granted = granted && readStorageResult == PackageManager.PERMISSION_GRANTED;
        granted = granted && writeStorageResult == PackageManager.PERMISSION_GRANTED;

        return granted;
    }

    /**
     * The platform answers with request code 101 in the activity's permission result callback.
     */
    private void requestForSpecificPermission() {
        ActivityCompat.requestPermissions(dashboardFragment.getActivity(), new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
    }

    /**
     * Adjusts the generic layout for two titles: one gets an empty description, the other a larger
     * bottom margin on the description.
     */
    private void setupOtherSpecialDecks() {
        if (deck.getTitle().equals(context.getString(R.string.peanuts_movie_deck_title))) {
            descriptionTextView.setText("");
        }
        if(deck.getTitle().equals(context.getString(R.string.carnival_title))) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) descriptionTextView.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, (int)context.getResources().getDimension(R.dimen.carnival_deck_dashboard_deck_expanded_text_margin_bottom));
            descriptionTextView.setLayoutParams(params);
        }
    }

    /**
     * Turns on the star field view, then italicises the first occurrence of the phrase in the
     * description. For example, if the phrase starts at index 5 and is 9 characters long, the span
     * covers indexes 5 to 14. If the phrase is absent, the text stays plain.
     */
    private void setupStartWarsDeck() {
        StarFieldView starFieldView = (StarFieldView) deckExpandedLayout.findViewById(R.id.dashboard_deck_expanded_star_field);
        starFieldView.activate();

        String text = descriptionTextView.getText().toString();
        String starWars = "Star Wars";
        int start = text.indexOf(starWars);
        if (start != -1){
            SpannableString span = new SpannableString(text);
            CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan("", StaticSingletonCustomFonts.getTypeface("Helvetica_Neue_Italic.otf"));
            span.setSpan(customTypefaceSpan, start, start + starWars.length(), 0);
            descriptionTextView.setText(span);
        }
    }

    /**
     * Same italic rule as the star field deck, with the phrase chosen by the flag: true for the
     * capped deck, false for the build-own deck.
     */
    private void setupCheeriosDeck(boolean cheerios) {
        String boldText = cheerios ? "Cheerios" : "Build Your Own Deck";
        String text = descriptionTextView.getText().toString();
        int start = text.indexOf(boldText);

        if (start != -1){
            SpannableString span = new SpannableString(text);
            CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan("", StaticSingletonCustomFonts.getTypeface("Helvetica_Neue_Italic.otf"));
            span.setSpan(customTypefaceSpan, start, start + boldText.length(), 0);
            descriptionTextView.setText(span);
        }
    }

    /**
     * Fills the grid with one thumbnail per deck in the dashboard's bundle list, and puts the list
     * size into the description; 10 decks would read "10 for the price of 5!". Inside the loop,
     * the local deck variable hides the field of the same name.
     */
    private void setupBundle() {
        ArrayList<Deck> deckList = dashboardFragment.getDashboard().bundleDecks;
        descriptionTextView.setText("Celebrate our 5th Anniversary with this bundle of bestsellers. " + deckList.size() + " for the price of 5!");
        descriptionTextView.setVisibility(View.VISIBLE);

        bundleGrid = (GridLayout) deckExpandedLayout.findViewById(R.id.bundle_grid);

        for(int i = 0; i < deckList.size(); i++){
            Deck deck = deckList.get(i);
            int width = Common.getScreenWidth(dashboardFragment.getDashboard());
            ImageView deckImageView = new ImageView(dashboardFragment.getDashboard());

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // Each thumbnail is a seventh of the screen width, 1.53 times as tall. On a 1080 px
            // screen that is 154 px wide, since the integer division truncates, and 236 px tall.
            params.width = width / 7;
            params.height = (int)(width / 7.0f * 1.53f);

            int leftMar = 5;
            // The items at index 0 and 5 get an 11 px left margin instead of 5 px; all other
            // margins are 5 px.
            if(i == 0 || i == 5) leftMar = 11;
            params.setMargins(leftMar,5,5,5);

            deckImageView.setLayoutParams(params);

            // A local resource wins. Otherwise a non-empty thumbnail URL is downloaded, and with
            // neither the image view stays empty.
            if (deck.getThumbImageLocal() != -1) {
                deckImageView.setImageResource(deck.getThumbImageLocal());
            } else if (!deck.getThumbImage().isEmpty()) {
                ImageDownloader.setImage(deckImageView, deck.getThumbImage());
            }

            bundleGrid.addView(deckImageView, i);
        }
    }

    /**
     * An unowned deck with check-in not yet enabled shows its price and gets the check-location
     * click handler. An owned deck, or one already enabled by check-in, goes to play mode, which
     * also hides the check-in button.
     */
    private void setupDisneyDeck() {
        checkLocationButton = (Button) deckExpandedLayout.findViewById(R.id.deck_expanded_check_location_button);
        if (deck.getPrice() != null && !deck.getPrice().equals("this%heads*up#deck@is_purchased")) {
            if(!SharedPreferencesHelper.isDisneyEnabled()) {
                setPriceMode();

                checkLocationButton.setOnClickListener(new DeckCheckLocationClickListener(this));
            } else {
                setPlayMode();
            }

        } else {
            setPlayMode();
        }
    }

    /**
     * Hide the button and set the padding bottom of the description to its default.
     */
    private void hideDisneyCheckinButton() {
        checkLocationButton.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) descriptionTextView.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, (int)dashboardFragment.getResources().getDimension(R.dimen.dashboard_deck_expanded_text_margin_bottom));
        descriptionTextView.setLayoutParams(params);
    }

    /**
     * Show the appropriate result of disney check-in with location dialog.
     * @param isSuccess
     */
    final void showDisneyResultDialog(boolean isSuccess) {
        AlertDialog.Builder checkInResultDialogBuilder = new AlertDialog.Builder(context);

        if(isSuccess) {
            String message = dashboardFragment.getResources().getString(R.string.disney_deck_success_dialog_text);
            checkInResultDialogBuilder.setMessage(message);
        } else {
            String title = dashboardFragment.getResources().getString(R.string.disney_deck_failure_dialog_title);
            String message = dashboardFragment.getResources().getString(R.string.disney_deck_failure_dialog_body);
            checkInResultDialogBuilder.setTitle(title);
            checkInResultDialogBuilder.setMessage(message);
        }

        checkInResultDialogBuilder.setCancelable(false);

        checkInResultDialogBuilder.setPositiveButton ("OK", new DeckCheckInResultOkListener(this));

        checkInResultDialogBuilder.show();
    }

    /**
     * Show the dialog that lets the user know location couldn't be gotten
     */
    final void showDisneyLocationFailedDialog() {
        AlertDialog.Builder checkInResultDialogBuilder = new AlertDialog.Builder(context);
        checkInResultDialogBuilder.setMessage(dashboardFragment.getResources().getString(R.string.disney_deck_location_failure_dialog_text));
        checkInResultDialogBuilder.setCancelable(false);

        checkInResultDialogBuilder.setPositiveButton ("OK", new DeckLocationFailedOkListener(this));

        checkInResultDialogBuilder.show();
    }

    /**
     * Log the words of the deck and their corresponding links.
     */
    private void showWordsAndLinks() {
        SystemDB systemDB = new SystemDB();
        ArrayList<Word> words = systemDB.getWordsForDeck(deck.getId());

        GPDBHelper gpdbHelper = new GPDBHelper().open();

        for(Word word: words){
            Log.d("WORD: " + word);
            Log.d("LINK: " + gpdbHelper.getLinkForWord(word.getText().toString()));
        }

        gpdbHelper.close();
    }

    /**
     * Shows the price button, or "FREE" on a free deck day, in place of the play button. Example:
     * with the exemption check true, type PAID, a title not in the list and no free deck day, the
     * video button is shown; on a free deck day it is hidden.
     */
    private void setPriceMode() {
        deckExpandedPriceButton.setVisibility(View.VISIBLE);
        if (deckExpandedPlayButton != null)
            deckExpandedPlayButton.setVisibility(View.GONE);

        if(SwrveHelper.freeDeckDay) {
            deckExpandedPriceButton.setText("FREE");
        }
        else {
            deckExpandedPriceButton.setText(deck.getPrice());
        }
        //Decide whether the video button is shown
        if (deckExpandedVideoButton != null) {
            //Don't show for sponsored decks, Disney, SW, PLL, Friends, Potter, or TBBT
            boolean isExcludedDeck =  deck.getDeckType() == Deck.DECK_TYPE.SPONSORED_PAID
                    || deck.getTitle().equals(dashboardFragment.getString(R.string.disney_deck_title))
                    || deck.getTitle().equals(dashboardFragment.getString(R.string.star_wars_deck_title))
                    || deck.getTitle().equals("Pretty Little Liars")
                    || deck.getTitle().equals("Friends")
                    || deck.getTitle().equals(dashboardFragment.getString(R.string.potter_deck_title))
                    || deck.getTitle().equals("Big Bang Theory");
            if (GigyaHelper.isExempt() && !isExcludedDeck && !SwrveHelper.freeDeckDay) {
                deckExpandedVideoButton.setVisibility(View.VISIBLE);
            } else {
                deckExpandedVideoButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The video button is hidden only when the layout has a play button. The check-in button is
     * hidden for the check-in deck, and the build-own deck gets its customize state back.
     */
    public void setPlayMode() {
        Log.d("Setting Play Mode " + deck.getTitle() + " price " + deck.getPrice());
        deckExpandedPriceButton.setVisibility(View.GONE);

        if (deckExpandedPlayButton != null) {

            deckExpandedPlayButton.setVisibility(View.VISIBLE);
            if (deckExpandedVideoButton != null) {
                deckExpandedVideoButton.setVisibility(View.GONE);
            }
        }


        if (deck.getTitle().equals(dashboardFragment.getString(R.string.disney_deck_title))) {
            hideDisneyCheckinButton();
        }
        if (deck.getTitle().equals(context.getString(R.string.build_own_deck_title))) {
            deckExpandedPriceButton.setVisibility(View.INVISIBLE);
            setCustomizeButtonsShown(true);
        }
    }

    /**
     * Purchase the deck if a known account is selected, otherwise ask for an account.
     */
    final void checkForAccount() {
        String selectedIndex = SharedPreferencesHelper.getSelectedAccountName();

        if (!selectedIndex.equals("") && Security.getAccountIds().contains(selectedIndex)) {
            goForPurchase();
        } else {
            String message = dashboardFragment.getResources().getString(R.string.account_selector_dialog_on_no_account_header);
            String messageBody = dashboardFragment.getResources().getString(R.string.account_selector_dialog_on_no_account_footer);
            showAccountSelectorDialog(message, messageBody);
        }
    }

    /**
     * Passes this layout to the dashboard's purchase flow.
     */
    public void goForPurchase() {
        dashboardFragment.getDashboard().purchaseDeck(this);
    }

    /**
     * Show the custom dialog that displays the accounts the user is logged into.
     * @param header
     * dialog header text
     * @param footer
     * dialog footer text
     */
    public void showAccountSelectorDialog(String header, String footer) {
        LayoutInflater layoutInflater = LayoutInflater.from(dashboardFragment.getActivity());
        View promptView = layoutInflater.inflate(R.layout.account_selector_dialog, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(dashboardFragment.getActivity());
        alert.setTitle("Choose an account");
        alert.setView(promptView);

        // Reset to -1 before the dialog opens so that "no row chosen yet" can be told apart from
        // row 0. The list's item click listener updates it.
        selectedPosition = -1;

        TextView message = (TextView) promptView.findViewById(R.id.account_selector_dialog_header);
        TextView messageBody = (TextView) promptView.findViewById(R.id.account_selector_dialog_footer);
        ListView accountsList = (ListView) promptView.findViewById(R.id.account_selector_dialog_list);

        message.setText(header);
        messageBody.setText(footer);

        ArrayList<String> accountIds = Security.getAccountIds();
        accountIds.add("None of these");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(dashboardFragment.getActivity(), android.R.layout.simple_list_item_single_choice, accountIds);
        accountsList.setAdapter(adapter);

        accountsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        accountsList.setOnItemClickListener(new DeckAccountItemClickListener(this));

        alert.setPositiveButton("OK", new DeckAccountOkListener(this, accountIds));

        alert.setNegativeButton("Cancel", new DeckAccountCancelListener(this));

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Show the warning dialog when none of the accounts is chosen.
     */
    public void showNoAccoutSelectedDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(dashboardFragment.getActivity());
        alert.setTitle("Warning");
        alert.setMessage(dashboardFragment.getActivity().getResources().getString(R.string.account_selector_dialog_for_none_of_the_above));
        alert.setPositiveButton("Yes", new DeckNoAccountYesListener(this));

        alert.setNegativeButton("No", new DeckNoAccountNoListener(this));

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Measures first, because the movement animations read the scale factors and positions. The
     * sound differs by direction: zoomIn plays the reverse-flip sound, otherwise the zoom sound.
     */
    final void animateDeckThumbnailToCenter(final boolean zoomIn) {
        setBasicAnimationValues();

        if (zoomIn) {
            dashboardFragment.playSound(dashboardFragment.deckFlipReverseSoundId);
        } else {
            dashboardFragment.playSound(dashboardFragment.deckZoomSoundId);
        }

        AnimatorSet expandedCardFlip = new AnimatorSet();
        ArrayList<Animator> animatorList;
        boolean rotate = false;

        // For the entrance, the card is placed on the thumbnail with 0 ms duration and delay,
        // rotated -90 degrees for the bundle deck. For zoomIn only a 1 ms scaleX animation to 1 is
        // built. Either way the set's 0 duration overrides each child's, so the jump is immediate
        // and DeckToCenterAnimatorListener takes over when it ends.
        if (!zoomIn) {
            rotate = deck.getTitle().equals(context.getString(R.string.anniversary_deck_title));
            animatorList = createAnimationsForMovingExpandedCardToThumbnail(0, 0, rotate);
        } else {
            animatorList = new ArrayList<>();

            ObjectAnimator animEarlierPosition0 = ObjectAnimator.ofFloat(deckExpandedViewFlipper, "scaleX", 1f).setDuration(1);
            animatorList.add(animEarlierPosition0);
        }

        expandedCardFlip.playTogether(animatorList);
        expandedCardFlip.setDuration(0);
        expandedCardFlip.start();

        expandedCardFlip.addListener(new DeckToCenterAnimatorListener(this, zoomIn, rotate));
    }

    /**
     * fullScreen true shrinks the card back onto its thumbnail and closes it; false only flips it
     * back to the front. If the word panels are open, the first call just collapses them with
     * removeDeckAfter true and returns.
     */
    public void animateExpandedCardToThumbnail(boolean fullScreen, final boolean showPrivacyAfter) {
        if(fullScreen) {
            if(customizeMode != CARD_STACKING.ORIGINAL) {
                animateInBuildOwnDeck(CARD_STACKING.ORIGINAL, true);
                return;
            }
            //Disable all click listeners
            descriptionTextView.setOnClickListener(null);
            deckExpandedLayout.setOnClickListener(null);
            deckExpandedBackButton.setOnClickListener(null);

            if (deckExpandedPlayButton != null)
                deckExpandedPlayButton.setOnClickListener(null);
            if (deckExpandedVideoButton != null)
                deckExpandedVideoButton.setOnClickListener(null);

            if(descriptionTextViewEditable != null) {
                descriptionTextViewEditable.setOnFocusChangeListener(null);

                deckExpandedDoneButton.setOnClickListener(null);
                deckExpandedCamButton.setOnClickListener(null);
            }

            if(deckExpandedCustomizeButton != null) {
                deckExpandedCustomizeButton.setOnClickListener(null);
                deckExpandedPlayCustomButton.setOnClickListener(null);
                deckExpandedEditButton.setOnClickListener(null);
            }

            if(editTextAddCards != null) {
                editTextAddCards.setOnClickListener(null);
                pullDownWhenDone.setOnClickListener(null);
            }

            dashboardFragment.setExpandedDeckNull();
        }
        AnimatorSet expandedCardFlip = new AnimatorSet();

        // The back face rotates to -180 degrees while the front faces rotate to 0, each over 500
        // ms. Alpha swaps at 250 ms hide the back and show the front when both are edge-on.
        ObjectAnimator animFlippedCard1 = ObjectAnimator.ofFloat(deckExpandedFlippedLayout, "rotationY", -180f).setDuration(FLIP_ANIMATION_DURATION);
        ObjectAnimator animFlippedCard2 = ObjectAnimator.ofFloat(deckExpandedFlippedLayout, "alpha", 0f).setDuration(0);
        animFlippedCard2.setStartDelay(FLIP_ANIMATION_WAIT_TIME);

        ObjectAnimator animCoverImage1 = ObjectAnimator.ofFloat(deckExpandedCoverImage, "rotationY", 0).setDuration(FLIP_ANIMATION_DURATION);
        ObjectAnimator animCoverImage2 = ObjectAnimator.ofFloat(deckExpandedCoverImage, "alpha", 1f).setDuration(0);
        animCoverImage2.setStartDelay(FLIP_ANIMATION_WAIT_TIME);

        ArrayList<Animator> animatorList = new ArrayList<>();
        animatorList.add(animFlippedCard1);
        animatorList.add(animFlippedCard2);
        animatorList.add(animCoverImage1);
        animatorList.add(animCoverImage2);

        // The mystery stripe and the build-own cover, title and border get the same rotation and
        // alpha pair as the front image, so they turn with it.
        if(mysteryStripeImg != null) {
            ObjectAnimator animStripeImage1 = ObjectAnimator.ofFloat(mysteryStripeImg, "rotationY", 0).setDuration(FLIP_ANIMATION_DURATION);
            ObjectAnimator animStripeImage2 = ObjectAnimator.ofFloat(mysteryStripeImg, "alpha", 1f).setDuration(0);
            animStripeImage2.setStartDelay(FLIP_ANIMATION_WAIT_TIME);
            animatorList.add(animStripeImage1);
            animatorList.add(animStripeImage2);
        }


        if (deckExpandedCoverImageCustom != null) {
            ObjectAnimator animCoverImage3 = ObjectAnimator.ofFloat(deckExpandedCoverImageCustom, "rotationY", 0).setDuration(FLIP_ANIMATION_DURATION);
            ObjectAnimator animCoverImage4 = ObjectAnimator.ofFloat(deckExpandedCoverImageCustom, "alpha", 1f).setDuration(0);
            animCoverImage4.setStartDelay(FLIP_ANIMATION_WAIT_TIME);

            ObjectAnimator animCoverImageTitle1 = ObjectAnimator.ofFloat(buildOwnDeckTitle, "rotationY", 0).setDuration(FLIP_ANIMATION_DURATION);
            ObjectAnimator animCoverImageTitle2 = ObjectAnimator.ofFloat(buildOwnDeckTitle, "alpha", 1f).setDuration(0);
            animCoverImageTitle2.setStartDelay(FLIP_ANIMATION_WAIT_TIME);

            ObjectAnimator animCoverImageBorder1 = ObjectAnimator.ofFloat(buildOwnDeckBorder, "rotationY", 0).setDuration(FLIP_ANIMATION_DURATION);
            ObjectAnimator animCoverImageBorder2 = ObjectAnimator.ofFloat(buildOwnDeckBorder, "alpha", 1f).setDuration(0);
            animCoverImageBorder2.setStartDelay(FLIP_ANIMATION_WAIT_TIME);

            animatorList.add(animCoverImage3);
            animatorList.add(animCoverImage4);
            animatorList.add(animCoverImageTitle1);
            animatorList.add(animCoverImageTitle2);
            animatorList.add(animCoverImageBorder1);
            animatorList.add(animCoverImageBorder2);
        }

        // The shrink starts after a 750 ms delay (500 + 250) and lasts 500 ms, so it begins only
        // after the flip ends; the whole close takes 1250 ms. The shader fade uses the same 500 ms
        // with a 750 ms delay.
        if (fullScreen) {
            animatorList.addAll(createAnimationsForMovingExpandedCardToThumbnail(FLIP_ANIMATION_DURATION + 250, ANIMATION_DURATION,
                    deck.getTitle().equals(context.getString(R.string.anniversary_deck_title))));
        }

        expandedCardFlip.playTogether(animatorList);
        expandedCardFlip.start();

        dashboardFragment.playSound(dashboardFragment.deckFlipReverseSoundId);
        if (fullScreen) {
            dashboardFragment.animateShaderOut(ANIMATION_DURATION, ANIMATION_DURATION + 250);
        }

        // DeckToThumbnailAnimatorListener receives both flags and acts when the set ends.
        expandedCardFlip.addListener(new DeckToThumbnailAnimatorListener(this, fullScreen, showPrivacyAfter));
    }

    /**
     * deduction is the start delay and duration the length of each animation. Scaling keeps the
     * view's centre, so the visual left edge lands at X + (w - w*s)/2. Example: a 600 px flipper
     * at scale 0.25 gives an offset of 225, and a thumbnail at x = 40 needs X = -185. The y axis
     * uses the same rule.
     */
    private ArrayList<Animator> createAnimationsForMovingExpandedCardToThumbnail(final int deduction, int duration, boolean rotate) {
        float xPosition = deckThumbnailImageViewOriginalPos[0];
        float yPosition = deckThumbnailImageViewOriginalPos[1];

        Log.d("Move to Position XPosition = " + xPosition);
        Log.d("Move to Position yPosition = " + yPosition);

        ObjectAnimator animEarlierPosition0 = ObjectAnimator.ofFloat(deckExpandedViewFlipper, "scaleX", scaleXfactor).setDuration(duration);
        animEarlierPosition0.setStartDelay(deduction);

        ObjectAnimator animEarlierPosition1 = ObjectAnimator.ofFloat(deckExpandedViewFlipper, "scaleY", scaleYfactor).setDuration(duration);
        animEarlierPosition1.setStartDelay(deduction);

        float afterScaleX = (deckExpandedViewFlipperWidth - (deckExpandedViewFlipperWidth * scaleXfactor)) / 2;
        float xOffset = xPosition - afterScaleX;
        float afterScaleY = (deckExpandedViewFlipperHeight - deckExpandedViewFlipperHeight * scaleYfactor) / 2;
        float yOffset = yPosition - afterScaleY;

        Log.d("After scale X = " + xOffset + ", y = " + yOffset);

        ObjectAnimator animEarlierPosition2 = ObjectAnimator.ofFloat(deckExpandedViewFlipper, "X", xOffset).setDuration(duration);
        animEarlierPosition2.setStartDelay(deduction);
        ObjectAnimator animEarlierPosition3 = ObjectAnimator.ofFloat(deckExpandedViewFlipper, "Y", yOffset).setDuration(duration);
        animEarlierPosition3.setStartDelay(deduction);

        ArrayList<Animator> animatorList = new ArrayList<>();
        animatorList.add(animEarlierPosition0);
        animatorList.add(animEarlierPosition1);
        animatorList.add(animEarlierPosition2);
        animatorList.add(animEarlierPosition3);

        // Only the bundle deck is rotated, to -90 degrees, over the same duration.
        if (rotate) {
            ObjectAnimator animEarlierPosition4 = ObjectAnimator.ofFloat(deckExpandedViewFlipper, "rotation", -90).setDuration(duration);
            animatorList.add(animEarlierPosition4);
        }

        return animatorList;
    }

    /**
     * Must run after layout. If the flipper is unmeasured its width is 0, and the float division
     * gives infinity or NaN. Example: a 150x230 thumbnail and a 600x920 flipper give factors of
     * 0.25 and 0.25.
     */
    private void setBasicAnimationValues() {
        ImageView deckThumbnailImage = (ImageView) deckThumbnailLayout.findViewById(R.id.deck_thumbnail_image);
        deckExpandedViewFlipper.getLocationOnScreen(deckExpandedViewFlipperOriginalPos);

        Log.d("ExpandedCard View Flipped " + deckExpandedViewFlipperOriginalPos[0] + " , " + deckExpandedViewFlipperOriginalPos[1]);

        // xy receives the flipped layout's screen position only for the log line below.
        int xy[] = new int[2];
        deckExpandedFlippedLayout.getLocationOnScreen(xy);
        Log.d("ExpandedCard View deckExpandedFlippedLayout " + xy[0] + " , " + xy[1]);

        deckThumbnailImage.getLocationOnScreen(deckThumbnailImageViewOriginalPos);

        deckExpandedViewFlipperWidth = deckExpandedViewFlipper.getMeasuredWidth();
        deckExpandedViewFlipperHeight = deckExpandedViewFlipper.getMeasuredHeight();
        Log.d("ExpandedCard Width = " + deckExpandedViewFlipperWidth);
        Log.d("ExpandedCard Height = " + deckExpandedViewFlipperHeight);

        deckThumbnailImageWidth = deckThumbnailImage.getMeasuredWidth();
        deckThumbnailImageHeight = deckThumbnailImage.getMeasuredHeight();
        Log.d("deckThumbnailImage Width  = " + deckThumbnailImageWidth);
        Log.d("deckThumbnailImage Height = " + deckThumbnailImageHeight);

        scaleXfactor = (float) deckThumbnailImageWidth / deckExpandedViewFlipperWidth;
        scaleYfactor = (float) deckThumbnailImageHeight / deckExpandedViewFlipperHeight;
        Log.d("ScaleXFactor = " + scaleXfactor);
        Log.d("ScaleYFactor = " + scaleYfactor);
    }

    public DragSortListView getListView() {
        return wordsList;
    }

    //List drag and drop
    private DragSortListView.DropListener onDrop = new DeckWordDropListener(this);

    private DragSortListView.RemoveListener onRemove = new DeckWordRemoveListener(this);

    /**
     * Moves the back card, text panel and word list to the given position. The same position twice
     * does nothing. Text entry is disabled first and enabled again only for SHOW_TEXT_ENTRY;
     * ORIGINAL leaves all three offsets at 0, which returns the panels home.
     */
    public void animateInBuildOwnDeck(final CARD_STACKING cardStacking, final boolean removeDeckAfter) {
        if(customizeMode == cardStacking) {
            return;
        }
        customizeMode = cardStacking;

        yourCardsLayout.setVisibility(View.VISIBLE);
        addTextLayout.setVisibility(View.VISIBLE);
        deckExpandedFlippedLayout.setVisibility(View.VISIBLE);

        textEntry.setEnabled(false);
        textEntry.setFocusableInTouchMode(false);
        textEntry.setFocusable(false);

        int flippedHeight = deckExpandedFlippedLayout.getHeight();

        pullDownWhenDone.setVisibility(View.INVISIBLE);

        textEntry.setText("");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The add-cards image sits 50 px below the swipe-to-delete margin dimension.
        float buffer = dashboardFragment.getResources().getDimension(R.dimen.edit_text_swipetodelete_margin_height);

        screenHeight = DisplayArea.getDisplayHeight();
        widthFactor = screenWidth / dashboardFragment.getResources().getDimension(R.dimen.screen_width);

        // Density is capped at 2, so the offsets below stay the same on denser screens. A density
        // of 3 is used as 2.
        float densityScale = dashboardFragment.getResources().getDisplayMetrics().density;
        densityScale = densityScale > 2.0f ? 2.0f : densityScale;

        //Animation values
        float yScreenMinusHeightOfDeck = 0;
        float yForYourCards = 0;
        float yYourCardsLayout = 0;

        float marginTopEditTextCards = buffer + 50;

        if (cardStacking == CARD_STACKING.SHOW_WORD_LIST) {
            floralBottomImage.setVisibility(View.VISIBLE);
            noFloralBottomImage.setVisibility(View.INVISIBLE);

            pullDownWhenDone.setVisibility(View.VISIBLE);

            // Example for the word list with a flipped height of 900 px and density 2: the card
            // moves down to 950 and the text panel to 500.
            yScreenMinusHeightOfDeck = flippedHeight + 25 * densityScale;
            yForYourCards = flippedHeight - 200 * densityScale;

        } else if (cardStacking == CARD_STACKING.SHOW_TEXT_ENTRY) {
            floralBottomImage.setVisibility(View.INVISIBLE);
            noFloralBottomImage.setVisibility(View.VISIBLE);

            // Example with 900 px and density 2: the card moves to 890 and the text panel to -200.
            // Screens over 2000 px tall shift the word list by -200 and the text panel by a
            // further -200, to -400.
            yScreenMinusHeightOfDeck = flippedHeight - 5 * densityScale;
            yForYourCards = flippedHeight - 550 * densityScale;

            textEntry.setEnabled(cardStacking == CARD_STACKING.SHOW_TEXT_ENTRY);
            textEntry.setFocusableInTouchMode(cardStacking == CARD_STACKING.SHOW_TEXT_ENTRY);
            textEntry.setFocusable(cardStacking == CARD_STACKING.SHOW_TEXT_ENTRY);

            float totalHeight = dashboardFragment.getResources().getDisplayMetrics().heightPixels;
            if (totalHeight > 2000) {
                Log.d("Final h" + totalHeight);
                int transY = -200;
                yYourCardsLayout = transY;
                yForYourCards += transY;
            }
        }

        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(params.leftMargin, (int)marginTopEditTextCards, params.rightMargin, params.bottomMargin);
        editTextAddCards.setLayoutParams(params);

        // The card takes 500 ms and both panels 400 ms.
        final ObjectAnimator deckExpandedFlippedLayoutAnimation = ObjectAnimator.ofFloat(deckExpandedFlippedLayout, "translationY", yScreenMinusHeightOfDeck);
        deckExpandedFlippedLayoutAnimation.setDuration(500);
        deckExpandedFlippedLayoutAnimation.start();

        final ObjectAnimator addTextLayoutAnimation = ObjectAnimator.ofFloat(addTextLayout, "translationY", yForYourCards);
        addTextLayoutAnimation.setDuration(400);
        addTextLayoutAnimation.start();

        final ObjectAnimator yourCardsLayoutAnimation = ObjectAnimator.ofFloat(yourCardsLayout, "translationY", yYourCardsLayout);
        yourCardsLayoutAnimation.setDuration(400);
        yourCardsLayoutAnimation.start();

        updateWordsCounter();

        // The listener is attached to the 400 ms text panel animation, so it runs before the 500
        // ms card move has finished.
        addTextLayoutAnimation.addListener(new DeckStackingAnimatorListener(this, cardStacking, removeDeckAfter));
    }

    /**
     * Reloads the words from shared preferences into the words field, shows their count, and with
     * zero words disables and dims the custom play button, as initUI does.
     */
    final void updateWordsCounter() {
        boolean isCheerios = deck.getTitle().equals(context.getString(R.string.cheerios_deck_title));
        words = SharedPreferencesHelper.getOwnWordsForDeck(isCheerios ? SystemDB.CHEERIOS_BUILD_OWN_DECK : SystemDB.BUILD_OWN_DECK);

        if (words.size() == 0)
            cardCountText.setText(String.valueOf(0));
        else
            cardCountText.setText(String.valueOf(words.size()));

        deckExpandedPlayCustomButton.setEnabled(words.size() > 0);
        deckExpandedPlayCustomButton.setAlpha(words.size() > 0 ? 1.0f : 0.2f);
    }

    /**
     * Only the capped deck has a limit. With 30 or more words it shows a toast and returns false;
     * the build-own deck always returns true.
     */
    final boolean canAddMoreWords() {
        boolean isCheerios = deck.getTitle().equals(context.getString(R.string.cheerios_deck_title));

        if (words.size() >= 30 && isCheerios) {
            Toast.makeText(context, "You can't have more than 30 cards. Delete one to add more.", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Sizes the word list to the screen width minus twice the 12 dp margin. On a 1080 px, density
     * 3 screen that is 1080 - 72 = 1008 px.
     */
    private void adjustOnWidth() {
        float yourCardsMarginHorizontal = dashboardFragment.getResources().getDimension(R.dimen.margin_12_dp);
        int yourCardsLayoutWidth = (int) (screenWidth - 2 * yourCardsMarginHorizontal);

        float marginTopYourCardsHeader = dashboardFragment.getResources().getDimension(R.dimen.your_cards_correct_counter_text_margin_top);
        Log.d("TOP " + marginTopYourCardsHeader + " WIDTHFactor : "  + widthFactor);
        setParams(cardCountText, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT,
                (int) marginTopYourCardsHeader, 0);

        float marginUpdatedListViewTop = dashboardFragment.getResources().getDimension(R.dimen.scorecard_list_view_margin_top) ;
        // The extra 75 px top and 200 px bottom list margins scale with widthFactor. At 1.5 they
        // become 112 and 300 px.
        marginUpdatedListViewTop += getWidthFactored(75);
        float marginUpdatedListViewBottom = dashboardFragment.getResources().getDimension(R.dimen.scorecard_list_view_margin_bottom) ;
        marginUpdatedListViewBottom += getWidthFactored(200);

        setParams(wordsList, yourCardsLayoutWidth, RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) marginUpdatedListViewTop, (int) marginUpdatedListViewBottom);

        // The dimension is in pixels while setTextSize(float) expects scaled pixels, so dividing
        // by the device density scale converts it back to density-independent units.
        float correctCounterTextSize =  dashboardFragment.getResources().getDimension(R.dimen.scorecard_correct_counter_text_size) / Common.getDeviceDensityScale(context);
        cardCountText.setTextSize(correctCounterTextSize);
    }

    /**
     * Truncates toward zero, so 75 * 1.5 = 112.5 becomes 112.
     */
    private int getWidthFactored(float param) {
        return (int)(param * widthFactor);
    }

    private void setParams(View view, int width, int height, int marginTop, int marginBottom) {
        setParams(view, width, height, marginTop, marginBottom, false);
    }

    /**
     * Replaces the top and bottom margins and the size, keeps the left and right margins, and
     * centres the view horizontally; above also pins it to the parent's bottom. The view must
     * already have RelativeLayout.LayoutParams, or the cast fails.
     */
    private void setParams(View view, int width, int height, int marginTop, int marginBottom, boolean above) {
        RelativeLayout.LayoutParams layoutParamsUpdated = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParamsUpdated.setMargins(layoutParamsUpdated.leftMargin, marginTop, layoutParamsUpdated.rightMargin,
                marginBottom);
        layoutParamsUpdated.height = height;
        layoutParamsUpdated.width = width;
        layoutParamsUpdated.addRule(RelativeLayout.CENTER_HORIZONTAL);
        if(above)
            layoutParamsUpdated.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        view.setLayoutParams(layoutParamsUpdated);
    }

    public Deck getDeck() {
        return deck;
    }
}
