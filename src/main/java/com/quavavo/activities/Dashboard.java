package com.quavavo.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.quavavo.db.SystemDB;
import com.quavavo.helpers.SharedPreferencesHelper;
import com.quavavo.helpers.Updater;
import com.quavavo.model.AllDecks;
import com.quavavo.utils.Common;
import com.quavavo.utils.DisplayArea;
import com.quavavo.utils.Log;
import com.wb.headsup.R;

/**
 * The launcher: shows the splash while the Updater fetches config, decks and images, then acts on
 * the outcome the Updater broadcasts.
 */
public class Dashboard extends FragmentActivity {

    private Splash splash;
    private Updater updater;
    private AllDecks allDecks;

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
        if (splash != null) {
            splash.hide();
            splash = null;
        }
    }
}
