/*
 * Decides at startup whether the app can go on, and on a background thread makes sure it has
 * current data. The steps run in order: check the network, download and parse the config, compare
 * app versions, bring the local system.db in line with the config's hash and checksum, copy the GP
 * database from assets, refresh the splash image, then download any missing images. Each outcome
 * ends in exactly one broadcast to the splash screen, naming the next screen or dialog.
 * latestConfig is filled by loadAndParseConfig and read by the later steps, and shouldStopThread
 * is polled between steps so a run can end without broadcasting.
 */
package com.quavavo.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.quavavo.Constants;
import com.quavavo.HeadsupApplication;
import com.quavavo.activities.Dashboard;
import com.quavavo.db.SystemDB;
import com.quavavo.helpers.http.HttpHelper;
import com.quavavo.model.Config;
import com.quavavo.utils.ExternalStorageStateHelper;
import com.quavavo.utils.FileUtils;
import com.quavavo.utils.Log;
import com.wb.headsup.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Updater {
	/**
	 * Prefix and suffix for File.createTempFile, which adds a unique middle part, so parallel
	 * downloads never share a file.
	 */
	private static final String TEMP_DB_PREFIX = "db_";
	private static final String TEMP_DB_SUFFIX = ".zip";

	/**
	 * Preference key for the config DB hash of the installed system.db; it is written only after a
	 * successful download or replacement.
	 */
	private static final String PREF_CURRENT_DB_HASH = "prefCurrentDBHash";

	/**
	 * Null until loadAndParseConfig succeeds; checkAndUpdateDB and saveDBHashInPreferences
	 * dereference it, so they must run after it.
	 */
	Config latestConfig;

	Context applicationContext;

	/**
	 * Volatile so a value set from another thread is seen by the worker thread at its next
	 * checkpoint; it does not interrupt a download already blocking.
	 */
	private volatile boolean shouldStopThread = false;

	public boolean shouldStopThread() {
		return shouldStopThread;
	}

	public void setShouldStopThread(boolean val) {
		shouldStopThread = val;
	}

	Dashboard dashboard;

	public Updater(Dashboard dashboard) {
		applicationContext = HeadsupApplication.getContext();
		this.dashboard = dashboard;
	}

	/**
	 * Each call starts a new thread; the caller gets no result except the broadcast fired later.
	 */
	public void update() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				// Gives this fresh thread a Looper, so code called from here can create a Handler
				// on it; a new thread per call means prepare never runs twice on one thread.
				Looper.prepare();

				boolean isNetworkAvailable = NetworkHelper
						.isNetworkEnabled(dashboard);

				Log.d("Network Available = " + isNetworkAvailable);

				if (!isNetworkAvailable) {

					// Offline, the app may still go on if system.db and all its images are already
					// on disk.
					checkIfAppUsableAndProceed();
					return;
				}

				boolean isConfigLoaded = loadAndParseConfig();

				// The stop flag is checked before falling back, so a stopped run sends no
				// broadcast.
				if (!isConfigLoaded) {
					if (shouldStopThread) {
						Log.d("After Config loaded -> Should stop thread is true. stopping the thread by  returning");
						return;
					}
					checkIfAppUsableAndProceed();
					return;
				}

				if (shouldStopThread) {
					Log.d("After Config loaded -> Should stop thread is true. stopping the thread by  returning");
					return;
				}

				// Versions compare as floats, so "1.10" parses to 1.1 and counts as older than
				// "1.9".
				float currentAppVersion = getCurrentAppVersion();
				if (currentAppVersion < latestConfig.getAppVersion()) {

					// If the local data cannot run the app, only the update button is offered;
					// otherwise the user may also skip the update.
					if (!isAppUsable()) {
						fireBroadcast(dashboard
								.getString(R.string.action_show_app_update_dialog_with_only_update_button));
						return;
					}
					fireBroadcast(dashboard
							.getString(R.string.action_show_app_update_dialog_with_two_buttons));
					return;
				}

				boolean isCurrentDBUpdated = checkAndUpdateDB();

				if (!isCurrentDBUpdated) {

					if (shouldStopThread) {
						Log.d("After CheckAndUpdateDB -> Should stop thread is true. stopping the thread by  returning");
						return;
					}

					fireBroadcast(dashboard
							.getString(R.string.action_show_db_unavailable_dialog));
					return;
				}

				// Runs only after system.db is confirmed current.
				boolean isGPCopiedFromAssets = FileUtils
						.copyGPDBFromAssets(applicationContext);

				if (!isGPCopiedFromAssets) {
					if (shouldStopThread) {
						Log.d("After CopyGPDBFromAssets -> Should stop thread is true. stopping the thread by  returning");
						return;
					}

					fireBroadcast(dashboard
							.getString(R.string.action_show_db_unavailable_dialog));
					return;
				}

				if (shouldStopThread) {
					Log.d("After CheckAndUpdateDB -> Should stop thread is true. stopping the thread by  returning");
					return;
				}
				
				ImageDownloader imageDownloader = new ImageDownloader(
						dashboard, Updater.this);
				
				// A new non-empty splash extension is stored before its download starts; an empty
				// or null one clears the downloaded-splash flag.
				if (latestConfig.getSplashImageUrlExtension() != null && !latestConfig.getSplashImageUrlExtension().equals("")) {
				
					String currentSplashImageURLExtension = SharedPreferencesHelper.getSplashImageURLExtension();
					if (!latestConfig.getSplashImageUrlExtension().equals(currentSplashImageURLExtension)) {
						SharedPreferencesHelper.setSplashImageURLExtension(latestConfig.getSplashImageUrlExtension());
						imageDownloader.downloadSplashImageInBackground();
					}
				} else {
					SharedPreferencesHelper.setHasLatestSplashImageDownloaded(false);
				}

				ArrayList<String> imageNamesList = imageDownloader.getImageNamesListToDownload();
				
				if(shouldStopThread) {
					Log.d("After imageNameListToDownload -> Should stop thread is true. stopping the thread by  returning");
					return;
				}

				// A null list is treated as a failure and falls back to the offline check; an
				// empty list means nothing is missing.
				if (imageNamesList == null) {
					checkIfAppUsableAndProceed();
					return;
				}

				if (imageNamesList.isEmpty()) {
					Log.d("All images are available. Firing broadcast to redirect user to dashboard");
					fireBroadcast(dashboard
							.getString(R.string.action_navigate_to_dashboard));
					return;
				}

				Log.d("There are atleast few images to download. Downloading them ...");

				// Images are written to external storage, so downloading is refused unless it is
				// mounted.
				if(ExternalStorageStateHelper.getState() != ExternalStorageStateHelper.EXTERNAL_STORAGE_MOUNTED) {
					fireBroadcast(dashboard.getString(R.string.action_show_writable_storage_required_dialog));
					return;
				}
				boolean imagesDownloadedAndStored = imageDownloader
						.downloadImages(imageNamesList);
				
				if(shouldStopThread) {
					Log.d("After downloding images -> Should stop thread is true. stopping the thread by  returning");
					return;
				}

				if (!imagesDownloadedAndStored) {
					fireBroadcast(dashboard
							.getString(R.string.action_show_db_unavailable_dialog));
					return;
				}

				// If all goes well, remove unnecessary images.
				imageDownloader.removeImages();

				
				fireBroadcast(dashboard
						.getString(R.string.action_navigate_to_dashboard));
			}

		}); // end of runnable

		t.start();

	}// end of update method

	/**
	 * Shows the no-network dialog when local data is not enough; otherwise it goes straight to the
	 * dashboard.
	 */
	final void checkIfAppUsableAndProceed() {
		if (!isAppUsable()) {

			fireBroadcast(dashboard.getResources().getString(
					R.string.action_show_no_network_dialog));
		} else {

			fireBroadcast(dashboard.getResources().getString(
					R.string.action_navigate_to_dashboard));
		}
	}

	/**
	 * Returns true only if system.db exists, lists at least one image name, and every listed image
	 * is present; it stops at the first check that fails.
	 */
	final boolean isAppUsable() {

		String currentDBPath = getDBPath("system.db");
		File file = new File(currentDBPath);

		boolean isDBAvailable = file.exists();

		if (!isDBAvailable) {
			Log.d("DB file doesn't exist.");
			return false;
		}

		Log.d("DB file exists.");

		SystemDB systemDB = new SystemDB();
		ArrayList<String> imageNamesList = systemDB.getAllImagesNames();

		if (imageNamesList == null || imageNamesList.size() == 0) {
			Log.d("Images names from db are not available.");
			return false;
		}

		Log.d("Images names extracted from DB and size of images name array > 0");

		ImageDownloader imageDownloader = new ImageDownloader(dashboard, this);
		boolean allImagesExist = imageDownloader
				.verifyIfAllImagesExist(imageNamesList);

		if (!allImagesExist) {
			Log.d("Few or all images missing.");
			return false;
		}

		Log.d("All images available.");
		return true;
	}

	/**
	 * Skipped when the dashboard is null or finishing, so a closed screen gets nothing. Every
	 * broadcast uses one fixed action, and the real instruction rides in the extra.
	 */
	final void fireBroadcast(String action) {
		if (dashboard == null || dashboard.isFinishing())
			return;

		Intent intent = new Intent();
		intent.setAction(dashboard.getResources().getString(
				R.string.action_from_updater_to_splash));
		intent.putExtra(
				dashboard.getResources().getString(
						R.string.intent_extra_perform_action), action);

		dashboard.sendBroadcast(intent);
		Log.d("***************************** sending broadcast from updater to "
				+ action);
	}

	/**
	 * versionName must be a plain decimal such as "2.5" for Float.valueOf. If the lookup fails,
	 * the empty name gives 0.0f, which is below any positive config version, so the update dialog
	 * appears.
	 */
	final float getCurrentAppVersion() {
		Log.d("checking app version...");
		String appVersion = "";
		try {
			appVersion = applicationContext.getPackageManager()
					.getPackageInfo(applicationContext.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("Unable to fetch version name");
		}

		Log.d("current version: " + appVersion);

		if (!appVersion.equalsIgnoreCase(""))
			return Float.valueOf(appVersion);

		return 0.0f;
	}

	/**
	 * Returns false on a null HTTP response or a null parse; a failed parse also sets latestConfig
	 * to null.
	 */
	final boolean loadAndParseConfig() {
		Log.d("loading config...");
		// load app config from server
		String configString = HttpHelper.getResponseString(Constants.CONFIG_URL);
		if (configString == null) {
			Log.d("Load and parse config -> config string is null");
			return false;
		}
		Log.d("config loaded");

		// parsing config
		latestConfig = Config.getConfig(configString);

		if (latestConfig != null) {
			Log.d("latest App version  = " + latestConfig.getAppVersion());
			Log.d("latest DB hash      = " + latestConfig.getDBHash());
			Log.d("latest DB checksum  = " + latestConfig.getDBChecksum());
			return true;
		}

		return false;
	}

	/**
	 * Handles three cases: no stored hash means the first install goes straight into system.db; a
	 * matching hash checks the file checksum and downloads again on a mismatch; a different hash
	 * downloads to temp_system.db first, so the old database survives a failed download.
	 */
	final boolean checkAndUpdateDB() {
		String currentDBHash = SharedPreferencesHelper.getSharedPreferences(
				applicationContext).getString(PREF_CURRENT_DB_HASH, "");
		Log.d("current DB hash from shared preferences = " + currentDBHash);
		// An empty stored hash is treated as a first run, even if a system.db file already exists.
		if (currentDBHash.isEmpty()) {
			Log.d("Database is not available ...");
			new SystemDB().open().close();
			Log.d("Empty DB created ...");
			Log.d("Downloading and saving the DB ...");
			boolean dbDownloaded = downloadAndSaveDbToLocation("system.db");
			if (!dbDownloaded)
				return false;

			saveDBHashInPreferences();

			return true;
		}

		// check if the stored DB hash matches the latest one
		if (currentDBHash.equals(latestConfig.getDBHash())) {
			Log.d("Current DB is latest. checking for any tempering ...");
			// check if they are not tempered with
			String currentDBCheckSum = FileUtils
					.calculateChecksum(getDBPath("system.db"));
			if (latestConfig.getDBChecksum().equals(currentDBCheckSum)) {
				Log.d("Current DB is intact, using it ...");
				return true;
			}

			Log.d("Current DB is tempered, downloading it again ...");
			Log.d("Downloading and saving the DB ...");
			// if not then reload current files form server

			boolean dbDownloaded = downloadAndSaveDbToLocation("system.db");
			if (!dbDownloaded)
				return false;

			saveDBHashInPreferences();

			return true;
		}

		Log.d("New DB is availabe. downloding it ...");

		// if not then copy latest files from server
		boolean tempDBSavedAndPresent = downloadAndSaveDbToLocation("temp_system.db");

		if (!tempDBSavedAndPresent) {
			Log.d("Issue in downloading new temp DB");
			return false;
		}

		Log.d("New DB downloaded and saved as temp system DB. Now replacing DB with this temp DB ...");

		// if it goes well, copy DB to actual DB name and remove temp DB
		try {
			// The hash is saved only after the move succeeds, so a failed move keeps the old hash
			// and the next run tries again.
			FileUtils.move(getDBPath("temp_system.db"),
					getDBPath("system.db"));

			saveDBHashInPreferences();
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("Some issue in replacing DB with temp DB. Returing false");
			return false;
		}

		// return true.
		Log.d("DB replaced with Temp DB. Means using newly downloaded DB now");
		return true;
	}

	/**
	 * Downloads the zipped database into the cache directory, unzips it to the given name under
	 * the database path, and returns true only when the bytes arrive and no IOException occurs.
	 */
	private boolean downloadAndSaveDbToLocation(String dbNameToUse) {
		boolean success = false;
		// Read DB from webserver with small name db_
		try {
			File file = File.createTempFile(TEMP_DB_PREFIX, TEMP_DB_SUFFIX,
					dashboard.getCacheDir());

			try (FileOutputStream fOut = new FileOutputStream(file)) {
				byte[] byteArray = HttpHelper.getResponseByteArray(Constants.DB_URL);

				if (byteArray != null) {
					fOut.write(byteArray);
					fOut.flush();
					// Closed before unzipping so all bytes are on disk; the second close from
					// try-with-resources does nothing on a FileOutputStream.
					fOut.close();

					// copy downloaded file to actual file
					String dbPath = applicationContext.getDatabasePath(dbNameToUse)
							.getPath();
					FileUtils.unzipAndMoveDB(
							new FileInputStream(file.getAbsolutePath()), dbPath);

					success = true;
				}
			} finally {
				// the temp db goes, whether or not the download and unzip worked
				file.delete();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		if (success) {
			Log.d("DB loaded successfully.");
		} else {
			Log.d("Issue in downloading or saving temp system DB.");
		}

		return success;
	}

	private void saveDBHashInPreferences() {
		// write hash to shared preferences
		SharedPreferences.Editor editor = SharedPreferencesHelper
				.getSharedPreferencesEditor();
		editor.putString(PREF_CURRENT_DB_HASH, latestConfig.getDBHash());
		// commit writes synchronously, so the hash is stored before checkAndUpdateDB returns.
		editor.commit();
	}

	private String getDBPath(String dbNameToUse) {
		return applicationContext.getDatabasePath(dbNameToUse).getPath();
	}
}
