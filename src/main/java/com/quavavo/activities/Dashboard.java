package com.quavavo.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.quavavo.billingutils.BillingResult;
import com.quavavo.billingutils.Inventory;
import com.quavavo.billingutils.InventoryCache;
import com.quavavo.billingutils.Purchase;
import com.quavavo.billingutils.PurchaseHelper;
import com.quavavo.billingutils.Security;
import com.quavavo.db.SystemDB;
import com.quavavo.fragments.DashboardFragment;
import com.quavavo.helpers.BuildOwnDeckPresenter;
import com.quavavo.helpers.GigyaHelper;
import com.quavavo.helpers.ImagePicker;
import com.quavavo.helpers.SharedPreferencesHelper;
import com.quavavo.helpers.SwrveHelper;
import com.quavavo.helpers.Updater;
import com.quavavo.location.LocationHelper;
import com.quavavo.location.LocationRequestCache;
import com.quavavo.model.AllDecks;
import com.quavavo.model.Deck;
import com.quavavo.model.FirebaseUser;
import com.quavavo.utils.Common;
import com.quavavo.utils.DisplayArea;
import com.quavavo.utils.Log;
import com.quavavo.views.DashboardDeckExpandedLayout;
import com.wb.headsup.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The launcher: shows the splash while the Updater fetches config, decks and images, then acts on
 * the outcome the Updater broadcasts, and then shows the deck list (DashboardFragment).
 */
public class Dashboard extends FragmentActivity {

    /**
     * What the dashboard's taps ask this activity to do: open the player's own deck, the Cheerios
     * deck, or the bundle's card.
     */
    public enum EVENTS {CREATE_DECK, MAKE_CHEERIOS_DECK, BUNDLE_DECK_TAPPED}

    private static final int REQUEST_PERMISSIONS = 101;

    /**
     * The price a bought deck carries: DashboardFragment.checkAndDoDeckMove and the deck card
     * compare against it.
     */
    static final String PURCHASED_PRICE = "this%heads*up#deck@is_purchased";

    /**
     * The decks of the anniversary bundle; its row shows from seven of them.
     */
    public ArrayList<Deck> bundleDecks = new ArrayList<>();

    private Splash splash;
    private Updater updater;
    private AllDecks allDecks;
    private DashboardFragment dashboardFragment;
    private BuildOwnDeckPresenter buildOwnDeckPresenter;
    private final PurchaseHelper purchaseHelper = new PurchaseHelper();
    /**
     * The theme-park check-in's location request, which waits for the location permission and for
     * location to be turned on.
     */
    private final LocationRequestCache locationRequestCache = new LocationRequestCache();

    private final BroadcastReceiver updaterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            performAction(intent.getStringExtra(getString(R.string.intent_extra_perform_action)));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);

        DisplayArea.setDisplayWidth(Common.getScreenWidth(this));
        DisplayArea.setDisplayHeight(Common.getScreenHeight(this));
        SharedPreferencesHelper.getSharedPreferences(this);
        // the consent backend: its schema, then this device's login (which tells what is missing)
        GigyaHelper.getSchema();
        // the unlocks kept on the player's account; the deck list's first deck move follows them
        if (Security.getPrimaryAccountId() != null) {
            FirebaseUser.updateFromFirebase(this);
        }

        IntentFilter filter = new IntentFilter(getString(R.string.action_from_updater_to_splash));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(updaterReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updaterReceiver, filter);
        }

        splash = new Splash();
        getSupportFragmentManager().beginTransaction().add(R.id.splash_fragment_container, splash).commit();
        startUpdater();
    }

    private void startUpdater() {
        updater = new Updater(this);
        updater.update();
    }

    @Override
    public void onBackPressed() {
        // an open overlay closes by its own Back or Close button
        if (dashboardFragment != null && dashboardFragment.hasAnExpandedLayout()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        updater.setShouldStopThread(true);
        unregisterReceiver(updaterReceiver);
        super.onDestroy();
    }

    final void performAction(String action) {
        Log.d("Dashboard: updater outcome " + action);
        if (action == null || isFinishing()) {
            return;
        }
        if (action.equals(getString(R.string.action_navigate_to_dashboard))) {
            if (SharedPreferencesHelper.wasGDPRSplashShown()) {
                showDashboardFragment(false);
            } else {
                splash.ShowOptIn(true);
            }
        } else if (action.equals(getString(R.string.action_show_no_network_dialog))) {
            showRetryDialog(R.string.dialog_no_network);
        } else if (action.equals(getString(R.string.action_show_db_unavailable_dialog))) {
            showRetryDialog(R.string.dialog_db_unavailable);
        } else if (action.equals(getString(R.string.action_show_writable_storage_required_dialog))) {
            showRetryDialog(R.string.dialog_writable_storage_required);
        } else if (action.equals(getString(R.string.action_show_app_update_dialog_with_two_buttons))) {
            showUpdateDialog(true);
        } else if (action.equals(getString(R.string.action_show_app_update_dialog_with_only_update_button))) {
            showUpdateDialog(false);
        }
    }

    private void showRetryDialog(int message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startUpdater();
                    }
                })
                .setNegativeButton(R.string.dialog_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    private void showUpdateDialog(boolean canWait) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_app_update)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getString(R.string.applicationId))));
                        finish();
                    }
                });
        if (canWait) {
            builder.setNegativeButton(R.string.dialog_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    performAction(getString(R.string.action_navigate_to_dashboard));
                }
            });
        }
        builder.show();
    }

    public boolean isShowingSplash() {
        return splash != null && splash.isAdded();
    }

    public void setProgress(float percent, int total, int nextIndex) {
        if (isShowingSplash()) {
            splash.setProgressBarStatus(percent, total, nextIndex);
        }
    }

    public LocationRequestCache getLocationRequestCache() {
        return locationRequestCache;
    }

    /**
     * The check-in's location request waits for the user: for the location permission (request
     * 101) and for location to be turned on (LocationHelper.REQUEST_CHECK_SETTINGS). A yes asks for
     * the location again; a no ends the request, and the check-in shows its failure dialog.
     */
    private void answerLocationRequest(boolean settings, boolean yes) {
        LocationHelper helper = locationRequestCache.get();
        if (helper == null || helper.getLocationListener() == null) {
            return;
        }
        LocationHelper.HULocationListener listener = helper.getLocationListener();
        if (settings && yes) {
            listener.onEnablingLocationServices();
        } else if (settings) {
            listener.onCancelingEnableLocationServices();
        } else if (!yes) {
            listener.onConnectionFailed();
        }
        if (yes) {
            helper.resumeLocationRequest();
        } else {
            helper.stopLocationUpdates();
        }
    }

    public synchronized AllDecks getAllDecks() {
        if (allDecks == null) {
            allDecks = new SystemDB().getAllDecks();
            setBundleDecks(allDecks);
        }
        return allDecks;
    }

    /**
     * The anniversary bundle, while it is for sale, holds the paid decks sold on their own (not
     * the sponsored ones).
     */
    private void setBundleDecks(AllDecks decks) {
        bundleDecks.clear();
        if (decks.specialDecks.isEmpty()) {
            return;
        }
        for (Deck deck : decks.paidDecks) {
            if (deck.getDeckType() == Deck.DECK_TYPE.PAID) {
                bundleDecks.add(deck);
            }
        }
    }

    public void showDashboardFragment(boolean fromOptIn) {
        Log.d("Dashboard: leaving the splash, opt-in " + fromOptIn);
        if (fromOptIn) {
            // Play on the opt-in agrees to the terms and the privacy policy: the required consents
            GigyaHelper.setAccountInfo(this, false, true);
        }
        if (dashboardFragment == null) {
            dashboardFragment = new DashboardFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.dashboard_fragment_container, dashboardFragment).commit();
        }
        if (splash != null) {
            splash.hide();
            splash = null;
        }
        // the decks' prices and what the player owns, once the deck list is built and laid out
        getSupportFragmentManager().executePendingTransactions();
        dashboardFragment.getView().post(new Runnable() {
            @Override
            public void run() {
                doIapRestoration(false);
            }
        });
    }

    public DashboardFragment getDashboardFragment() {
        return dashboardFragment;
    }

    public void handleEvent(EVENTS event, Deck deck, View deckView) {
        Log.d("Dashboard: event " + event);
        if (dashboardFragment == null) {
            return;
        }
        switch (event) {
            case CREATE_DECK:
                dashboardFragment.showExpandedLayout(getString(R.string.build_own_deck_title));
                break;
            case MAKE_CHEERIOS_DECK:
                // the Cheerios deck joins the free decks the first time it is asked for
                if (!hasDeck(getAllDecks().freeDecks, getString(R.string.cheerios_deck_title))) {
                    new SystemDB().addCheeriosDeck(getAllDecks());
                    dashboardFragment.refreshDashboard();
                }
                dashboardFragment.showExpandedLayout(getString(R.string.cheerios_deck_title));
                break;
            case BUNDLE_DECK_TAPPED:
                dashboardFragment.showExpandedLayout(getString(R.string.anniversary_deck_title));
                break;
        }
    }

    private static boolean hasDeck(ArrayList<Deck> decks, String title) {
        for (Deck deck : decks) {
            if (deck.getTitle().equals(title)) {
                return true;
            }
        }
        return false;
    }

    public BuildOwnDeckPresenter getBuildOwnDeckPresenter() {
        if (buildOwnDeckPresenter == null) {
            buildOwnDeckPresenter = new BuildOwnDeckPresenter(this);
        }
        return buildOwnDeckPresenter;
    }

    /**
     * Buys the open card's deck through the store: a verified purchase unlocks it
     * (onDeckPurchased); any other answer leaves it locked and the player is told why.
     */
    public void purchaseDeck(final DashboardDeckExpandedLayout layout) {
        Log.d("Dashboard: purchase of " + layout.getDeck().getTitle());
        purchaseHelper.purchase(layout.getDeck().getSku(), new PurchaseHelper.PurchaseListener() {
            @Override
            public void onPurchaseResult(BillingResult result, Purchase purchase) {
                if (result.isSuccess() && purchase != null) {
                    onDeckPurchased(layout, purchase);
                } else {
                    Toast.makeText(Dashboard.this, result.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * After a verified purchase: the purchase joins the cached inventory, the deck unlocks and
     * the store's iap event goes to Swrve with the price the deck had.
     */
    void onDeckPurchased(DashboardDeckExpandedLayout layout, Purchase purchase) {
        Deck deck = layout.getDeck();
        double cost = getCost(deck.getPrice());
        if (InventoryCache.isAvailable()) {
            Map<String, Purchase> owned = new HashMap<String, Purchase>(InventoryCache.get().getInventory().getmPurchaseMap());
            owned.put(purchase.getSku(), purchase);
            InventoryCache.updatePurchasesMap(owned);
        }
        unlockOpenDeck(layout);
        SwrveHelper.sendIAPEvent(purchase.getSku(), cost, deck.getTitle());
    }

    /**
     * The open card's deck is the player's: it shows Play (the bundle's card closes, its decks
     * being free now) and moves to the free decks.
     */
    private void unlockOpenDeck(DashboardDeckExpandedLayout layout) {
        if (unlockDeck(layout.getDeck())) {
            layout.animateExpandedCardToThumbnail(true, false);
        } else {
            layout.setPlayMode();
        }
        dashboardFragment.hasPurcahsedADeck = true;
        dashboardFragment.checkAndDoDeckMove();
    }

    /**
     * Gives a bought deck the purchased marker price. The anniversary bundle also gives it to
     * its decks, keeps their titles for SystemDB's next load and leaves the special decks;
     * returns whether the deck was the bundle.
     */
    private boolean unlockDeck(Deck deck) {
        deck.setPrice(PURCHASED_PRICE);
        if (!deck.getTitle().equals(getString(R.string.anniversary_deck_title))) {
            return false;
        }
        SharedPreferencesHelper.setPurchaseAnniversaryDecks(bundleDecks);
        for (Deck bundleDeck : bundleDecks) {
            bundleDeck.setPrice(PURCHASED_PRICE);
        }
        getAllDecks().specialDecks.remove(deck);
        return true;
    }

    private static double getCost(String price) {
        try {
            return Double.parseDouble(price.replace(',', '.').replaceAll("[^0-9.]", ""));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Asks the store for the decks' prices and what the player owns (or, when it cannot answer,
     * takes the last answer kept in InventoryCache): owned decks unlock, the others get the
     * store's price, then bought decks move to the free decks. At start without a popup; the
     * Restore Purchases button with one that tells the outcome.
     */
    public void doIapRestoration(final boolean popup) {
        Log.d("Dashboard: restore purchases, popup " + popup);
        if (popup) {
            SwrveHelper.sendEvent(SwrveHelper.DASHBOARD_RESTORE_PURCHASES);
        }
        purchaseHelper.queryInventory(getDeckSkus(), new PurchaseHelper.InventoryListener() {
            @Override
            public void onInventoryResult(BillingResult result, Inventory inventory) {
                boolean answered = result.isSuccess() && inventory != null;
                if (!answered) {
                    inventory = InventoryCache.isAvailable() ? InventoryCache.get().getInventory() : null;
                }
                if (inventory != null) {
                    setPrices(inventory);
                }
                if (dashboardFragment != null && dashboardFragment.getView() != null) {
                    dashboardFragment.checkAndDoDeckMove();
                }
                if (popup) {
                    int message = !answered ? R.string.restore_purchases_failed
                            : inventory.getmPurchaseMap().isEmpty() ? R.string.restore_purchases_none : R.string.restore_purchases_done;
                    new AlertDialog.Builder(Dashboard.this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
                }
            }
        });
    }

    /**
     * The skus of the decks the store sells: paid, new and special ones.
     */
    private List<String> getDeckSkus() {
        List<String> skus = new ArrayList<String>();
        for (Deck deck : getSoldDecks()) {
            if (deck.getSku() != null && !deck.getSku().isEmpty()) {
                skus.add(deck.getSku());
            }
        }
        return skus;
    }

    private List<Deck> getSoldDecks() {
        List<Deck> decks = new ArrayList<Deck>(getAllDecks().paidDecks);
        decks.addAll(getAllDecks().newDecks);
        decks.addAll(getAllDecks().specialDecks);
        return decks;
    }

    /**
     * An owned deck unlocks; any other keeps an unlock it already has, else takes the store's price.
     */
    private void setPrices(Inventory inventory) {
        for (Deck deck : getSoldDecks()) {
            String sku = deck.getSku();
            if (sku == null || sku.isEmpty()) {
                continue;
            }
            if (inventory.getmPurchaseMap().containsKey(sku)) {
                unlockDeck(deck);
            } else if (!PURCHASED_PRICE.equals(deck.getPrice()) && inventory.getmSkuMap().containsKey(sku)) {
                deck.setPrice(inventory.getmSkuMap().get(sku));
            }
        }
    }

    /**
     * A rewarded video from the ad network; its reward unlocks the open card's deck as a
     * purchase does.
     */
    public void showVideoAd() {
        Log.d("Dashboard: video ad asked for");
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(String adUnitId) {
                MoPubRewardedVideos.showRewardedVideo(adUnitId);
            }

            @Override
            public void onRewardedVideoCompleted(String adUnitId) {
                Log.d("Dashboard: video ad rewarded");
                if (dashboardFragment != null && dashboardFragment.dashboardDeckExpandedLayout != null) {
                    unlockOpenDeck(dashboardFragment.dashboardDeckExpandedLayout);
                }
            }
        });
        MoPubRewardedVideos.loadRewardedVideo(getString(R.string.rewarded_video_ad_unit_id));
    }

    /**
     * The picture for the player's own deck: to its open card, which then takes taps again, or,
     * with no card open (BuildOwnDeckPresenter), stored and shown on the thumbnail.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LocationHelper.REQUEST_CHECK_SETTINGS) {
            answerLocationRequest(true, resultCode == RESULT_OK);
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != BuildOwnDeckPresenter.REQUEST_PICK_IMAGE || dashboardFragment == null) {
            return;
        }
        DashboardDeckExpandedLayout layout = dashboardFragment.dashboardDeckExpandedLayout;
        if (layout != null) {
            layout.updateCustomImage(resultCode, data);
            layout.clickedDeckImageFull();
        } else if (ImagePicker.getImageFromResult(this, resultCode, data) != null) {
            dashboardFragment.setCustomDeckImage();
        }
    }

    /**
     * Camera and storage, asked for by the open card (or, with no card open, by
     * BuildOwnDeckPresenter) before it picks a picture: once granted, it picks. (The location
     * check-in asks with the same request code, for location only.)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS && Arrays.asList(permissions).contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            answerLocationRequest(false, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS || dashboardFragment == null
                || !Arrays.asList(permissions).contains(Manifest.permission.CAMERA)) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (grantResults.length > 0 && dashboardFragment.dashboardDeckExpandedLayout != null) {
            dashboardFragment.dashboardDeckExpandedLayout.selectImage();
        } else if (grantResults.length > 0) {
            getBuildOwnDeckPresenter().chooseImage();
        }
    }
}
