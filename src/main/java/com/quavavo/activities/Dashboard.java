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

import com.quavavo.db.SystemDB;
import com.quavavo.fragments.DashboardFragment;
import com.quavavo.helpers.BuildOwnDeckPresenter;
import com.quavavo.helpers.ImagePicker;
import com.quavavo.helpers.SharedPreferencesHelper;
import com.quavavo.helpers.Updater;
import com.quavavo.model.AllDecks;
import com.quavavo.model.Deck;
import com.quavavo.utils.Common;
import com.quavavo.utils.DisplayArea;
import com.quavavo.utils.Log;
import com.quavavo.views.DashboardDeckExpandedLayout;
import com.wb.headsup.R;

import java.util.ArrayList;
import java.util.Arrays;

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
     * The decks of the anniversary bundle; its row shows from seven of them.
     */
    public ArrayList<Deck> bundleDecks = new ArrayList<>();

    private Splash splash;
    private Updater updater;
    private AllDecks allDecks;
    private DashboardFragment dashboardFragment;
    private BuildOwnDeckPresenter buildOwnDeckPresenter;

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

        IntentFilter filter = new IntentFilter(getString(R.string.action_from_updater_to_splash));
        if (Build.VERSION.SDK_INT >= 33) {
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

    public synchronized AllDecks getAllDecks() {
        if (allDecks == null) {
            allDecks = new SystemDB().getAllDecks();
        }
        return allDecks;
    }

    public void showDashboardFragment(boolean fromOptIn) {
        Log.d("Dashboard: leaving the splash, opt-in " + fromOptIn);
        if (dashboardFragment == null) {
            dashboardFragment = new DashboardFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.dashboard_fragment_container, dashboardFragment).commit();
        }
        if (splash != null) {
            splash.hide();
            splash = null;
        }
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
     * The store's purchase flow is not joined yet: the deck stays locked and the player is told.
     */
    public void purchaseDeck(DashboardDeckExpandedLayout layout) {
        Log.d("Dashboard: purchase of " + layout.getDeck().getTitle());
        Toast.makeText(this, R.string.dashboard_store_unavailable, Toast.LENGTH_LONG).show();
    }

    /**
     * The store's restore flow is not joined yet: nothing is restored; popup says so.
     */
    public void doIapRestoration(boolean popup) {
        Log.d("Dashboard: restore purchases, popup " + popup);
        if (popup) {
            Toast.makeText(this, R.string.dashboard_store_unavailable, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The ad network is not joined yet: no video is shown and the deck stays locked.
     */
    public void showVideoAd() {
        Log.d("Dashboard: video ad asked for");
        Toast.makeText(this, R.string.dashboard_no_video_ad, Toast.LENGTH_LONG).show();
    }

    /**
     * The picture for the player's own deck: to its open card, which then takes taps again, or,
     * with no card open (BuildOwnDeckPresenter), stored and shown on the thumbnail.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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
