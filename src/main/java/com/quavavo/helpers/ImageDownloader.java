/*
 * Downloads deck images from the CDN into the deck image directory, picks a file variant that
 * matches the screen density, and reports progress to the dashboard and outcomes to Flurry.
 * Callers first get the pending names from getImageNamesListToDownload, which fetches the server's
 * name list and subtracts the files already cached, and then pass those names to downloadImages.
 * That order matters because downloadImages reads the list stored by the first call when it builds
 * its per-deck tracking. During a run each saved image is credited to a tracked deck, and a deck
 * whose images have all arrived is logged as a success and dropped, so the decks left over are the
 * ones reported as failed. The splash image is fetched separately to a fixed file name, optionally
 * on a background task.
 */
package com.quavavo.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.quavavo.Constants;
import com.quavavo.HeadsupApplication;
import com.quavavo.activities.Dashboard;
import com.quavavo.db.SystemDB;
import com.quavavo.helpers.http.HttpHelper;
import com.quavavo.model.AllDecks;
import com.quavavo.model.Deck;
import com.quavavo.utils.Common;
import com.quavavo.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ImageDownloader {

    private Dashboard dashboard;
    /**
     * Images of decks already held locally; rebuilt on each downloadImages call and subtracted
     * from that call's list.
     */
    private ArrayList<String> localImageNamesList;
    /**
     * Pending names from the last getImageNamesListToDownload call; addDeckToTrackedDecks reads
     * it, so it must be set before downloadImages runs.
     */
    private ArrayList<String> imageNamesToDownload;
    private Updater updater;
    /**
     * Decks with images still outstanding; an entry is removed when its last image is saved, so
     * what remains after a run is the set of decks reported as failed.
     */
    private ArrayList<TrackedDeck> trackedDecks = new ArrayList<>();

    public static final String SPLASH_IMAGE_NAME = "splash_image.png";

    /**
     * Suffix inserted before ".png" to request the file variant for this screen density; fixed at
     * construction.
     */
    private String imageUrlModifier;
    public ImageDownloader(Dashboard dashboard, Updater updater) {
        this.dashboard = dashboard;
        this.updater = updater;
        this.defineImageUrlModifier();
    }

    /**
     * Maps the density scale to a suffix by upper bound: 1.0 or less gives none, up to 1.5 gives
     * "_15x", up to 2 gives "_2x" and anything higher gives "_3x". For example, 2.625 gives "_3x",
     * so "deck.png" is requested as "deck_3x.png".
     */
    private void defineImageUrlModifier() {
        float density = Common.getDeviceDensityScale(HeadsupApplication.getContext());
        if (density <= 1.0f) {
            this.imageUrlModifier = "";
        } else if (density <= 1.5) {
            this.imageUrlModifier = "_15x";
        } else if (density <= 2) {
            this.imageUrlModifier = "_2x";
        } else {
            this.imageUrlModifier = "_3x";
        }
    }

    /**
     * Removes the cached file names from the given list in place and reports whether nothing is
     * left; if the image directory can't be listed, nothing is removed, so any non-empty list
     * gives false.
     */
    public boolean verifyIfAllImagesExist(ArrayList<String> imageNamesList) {
        ArrayList<String> localImages = this.getCachedImageNamesList();
        if (localImages != null) {
            imageNamesList.removeAll(localImages);
        }

        return imageNamesList.size() == 0;
    }

    public ArrayList<String> getImageNamesListToDownload() {

        // Stored on the field as well as returned because addDeckToTrackedDecks later reads the
        // same list object, so the removeAll below also narrows that stored list.
        this.imageNamesToDownload = this.downloadImageNamesList();

        // Null means the name list couldn't be fetched or parsed, which callers must tell apart
        // from an empty result.
        if (this.imageNamesToDownload == null) {
            return null;
        }

        ArrayList<String> localImages = this.getCachedImageNamesList();
        if (localImages != null) {
            imageNamesToDownload.removeAll(localImages);
        }

        return this.imageNamesToDownload;
    }

    public boolean downloadImages(ArrayList<String> imageNamesList) {

        Log.d("Images to download start = " + imageNamesList.size());

        // Rebuilt here because addDeckToTrackedDecks fills it while walking the dashboard's decks.
        this.localImageNamesList = new ArrayList<>();
        this.createTrackedDecksList();

        if (localImageNamesList.size() > 0) {
            imageNamesList.removeAll(this.localImageNamesList);
        }

        int totalImagesToDownload = imageNamesList.size();
        // Progress percentage per image: 4 images give 25 per step. With an empty list this is
        // infinite, but the loop below never runs and the method returns true.
        float stepSize = 100f / totalImagesToDownload;
        Log.d("Total Images to download = " + totalImagesToDownload + " minus " + this.localImageNamesList);

        if (dashboard != null && !dashboard.isFinishing() && dashboard.isShowingSplash()) {
            dashboard.setProgress(stepSize * 0, totalImagesToDownload, 1);
        }

        byte[] fileBytes;
        String img;
        String fullUrl;
        int failedImagesCount = 0;
        int retryCount = 0;

        // Each image gets up to four attempts: on a null response the index is stepped back so the
        // same name is fetched again, up to three retries, before it counts as failed. retryCount
        // is reset after each image, so the limit applies per image.
        for (int i = 0; i < totalImagesToDownload; i++) {
            img = imageNamesList.get(i);
            Log.d((i + 1) + ": " + img + " downloading ...");

            // With the suffix "_2x", "card.png" is fetched as "card_2x.png" but is still saved as
            // "card.png", so the cache keeps the same names as the server's name list.
            if (this.imageUrlModifier.isEmpty()) {
                fullUrl = Constants.BASE_URL_CDN + img;
            } else {
                String newImg = img.replace(".png", this.imageUrlModifier + ".png");
                fullUrl = Constants.BASE_URL_CDN + newImg;
            }

            fileBytes = HttpHelper.getResponseByteArray(fullUrl);

            // Checked after each response, so a stop request ends the run with false before those
            // bytes are saved; later images are left unfetched and no Flurry result is logged.
            if (updater.shouldStopThread()) {
                return false;
            }

            if (fileBytes != null) {
                // Saved under the unmodified name, resolved so the file can't land outside the
                // deck image directory; a rejected name raises an IOException and counts as a
                // failure.
                try (FileOutputStream fos = new FileOutputStream(resolveImageFile(Common.getDeckImagesDirectory(), img))) {
                    fos.write(fileBytes);
                    fos.close();

                    Log.d((i + 1) + ": " + img + " loaded successfully");

                    retryCount = 0;

                    // The third argument is the 1-based number of the next image; progress after
                    // image i is (i+1) times stepSize.
                    dashboard.setProgress(stepSize * (i + 1), totalImagesToDownload, i + 2);

                    // Credits the saved image to at most one tracked deck, which may then be
                    // logged as complete.
                    this.updateDecksListAfterImageDownload(img);

                } catch (FileNotFoundException e) {
                    Log.d("Unable to save image: file not found exception");
                    failedImagesCount++;
                    e.printStackTrace();
                    retryCount = 0;
                    continue;

                } catch (IOException e) {
                    Log.d("Unable to save image: IO exception");
                    failedImagesCount++;
                    e.printStackTrace();
                    retryCount = 0;
                    continue;
                }

            } else {

                Log.d((i + 1) + ": " + img + " failed to download.  No. of retries = " + retryCount);

                if (retryCount < 3) {
                    i--;
                    retryCount++;
                    continue;

                } else {
                    failedImagesCount++;
                }
            }

            retryCount = 0;
        }

        Log.d("Number of failed Images = " + failedImagesCount);

        // Any image that failed, whether in download or in save, makes the whole run fail and
        // triggers per-deck failure reporting.
        if (failedImagesCount == 0) {
            Log.d("Images Download Successful");
            FlurryAgent.logEvent("Images Download Successful");
            return true;
        } else {
            Log.d("Images Download Failed");
            FlurryAgent.logEvent("Images Download Failed");
            this.updateDownloadFailureStatusOnFlurry();
            return false;
        }
    }



    /**
     * Builds the file for a name inside the directory and rejects it if its canonical path falls
     * outside, as with "../x.png". The separator is appended so that a sibling such as "images2"
     * doesn't pass a prefix check against "images". A null directory is checked against the
     * current working directory.
     */
    private static File resolveImageFile(File directory, String name) throws IOException {
        File file = new File(directory, name);
        File base = directory != null ? directory : new File("").getAbsoluteFile();
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid image name: " + name);
        }
        return file;
    }

    /***      Delete unnecessary images      ***/
    public void removeImages() {
        // Deletes the cached files whose names are absent from the database's image list; if
        // either list is unavailable, nothing is deleted.
        ArrayList<String> localImages = this.getCachedImageNamesList();
        SystemDB db = new SystemDB();
        ArrayList<String> cloudImages = db.getAllImagesNames();

        if (localImages == null || cloudImages == null) {
            return;
        }

        localImages.removeAll(cloudImages);

        Log.d("Numbar of images to removed = " + localImages.size());

        File path = Common.getDeckImagesDirectory();

        for (String img : localImages) {
            File file = new File(path, img);
            file.delete();
            Log.d("File deleted");
        }
    }

    /**
     * Loads a cached image into the view. A missing or empty file has length 0 and leaves the view
     * untouched, as does a file that fails to decode.
     */
    public static void setImage(ImageView imageView, String img) {
        File path = Common.getDeckImagesDirectory();
        File file = new File(path, img);

        if (file.length() > 0) {
            Bitmap bitmap = null;
            try (InputStream is = new FileInputStream(file)) {
                bitmap = BitmapFactory.decodeStream(is);

            } catch (IOException e) {
                e.printStackTrace();
            }

            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Works like setImage but sets the view's background; nothing changes when the file is
     * missing, empty or can't be decoded.
     */
    public static void setBackground(View view, String img) {
        File path = Common.getDeckImagesDirectory();
        File file = new File(path, img);

        if (file.length() > 0) {
            Drawable bmImg = Drawable.createFromPath(file.getAbsolutePath());
            if (bmImg != null) {
                view.setBackgroundDrawable(bmImg);
            }
        }
    }


    /***      Download Image Names List from URL     ***/
    private ArrayList<String> downloadImageNamesList() {
        /** Download the json array string **/
        Log.d("loading Image names list ...");
        // Returns null on a failed request, an empty or missing "images" array, or any parse
        // error, which is also reported to Crashlytics; otherwise returns a mutable list in server
        // order.
        String jsonLine = HttpHelper.getResponseString(Constants.IMAGE_NAMES_URL);

        if (jsonLine != null) {
            Log.d("Image names list loaded");
        } else {
            Log.d("Issue in loading images name list. returning null.");
            return null;
        }

        /** Convert string to json array **/
        Gson gson = new Gson();
        JsonReader jr = new JsonReader(new StringReader(jsonLine));
        // Lenient parsing accepts slightly malformed JSON from the server instead of throwing.
        jr.setLenient(true);
        ImageNames imageNames = null;

        try {
            imageNames = gson.fromJson(jr, ImageNames.class);

            if (imageNames.getNames() == null || imageNames.getNames().length == 0) {
                return null;
            }
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < imageNames.getNames().length; i++) {
                list.add(imageNames.getNames()[i]);
            }
            return list;

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return null;
    }



    /***     Get current Locally saved images     ***/
    private ArrayList<String> getCachedImageNamesList() {
        // Returns null when the directory is unavailable or can't be listed. The names are copied
        // into an ArrayList because Arrays.asList is fixed-size and callers call removeAll on the
        // result.
        ArrayList<String> localImages = null;
        File path = Common.getDeckImagesDirectory();
        String[] localImagesArr = null;

        if (path != null) {
            localImagesArr = path.list();
        }

        if (localImagesArr != null) {
            localImages = new ArrayList<>(Arrays.asList(localImagesArr));
        }
        return localImages;
    }



    /***      Download Splash image      ***/
    public void downloadSplashImageInBackground() {
        // Runs the download off the main thread; the preference flag is set only when the splash
        // image was fetched and saved.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                String latestImg = SharedPreferencesHelper.getSplashImageURLExtension();
                if (downloadSplashImage(latestImg)) {
                    SharedPreferencesHelper.setHasLatestSplashImageDownloaded(true);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Fetches the density variant of the given name and overwrites the single splash file with it.
     * Download failures and save failures share one counter, so there are at most four attempts,
     * back to back with no delay, before false is returned.
     */
    final boolean downloadSplashImage(String img) {

        byte[] fileBytes;
        String fullUrl;

        if (this.imageUrlModifier.isEmpty()) {
            fullUrl = Constants.BASE_URL_CDN + img;
        } else {
            String newImg = img.replace(".png", this.imageUrlModifier + ".png");
            fullUrl = Constants.BASE_URL_CDN + newImg;
        }

        int retryCount = 0;

        while (true) {
            fileBytes = HttpHelper.getResponseByteArray(fullUrl);

            if (fileBytes != null) {
                try (FileOutputStream fos = new FileOutputStream(new File(Common.getSplashImagesDirectory(), SPLASH_IMAGE_NAME))) {
                    fos.write(fileBytes);
                    fos.close();

                    return true;

                } catch (FileNotFoundException e) {
                    Log.d("Unable to save image: file not found exception");
                    e.printStackTrace();

                } catch (IOException e) {
                    Log.d("Unable to save image: IO exception");
                    e.printStackTrace();
                }
            }

            // Failed downloads and failed saves share the same retry limit
            if (retryCount < 3) {
                retryCount++;

            } else {
                return false;
            }
        }
    }

    /**
     * Walks the four deck groups in order. It needs imageNamesToDownload already set, because each
     * deck not held locally is checked against it.
     */
    private void createTrackedDecksList() {

        AllDecks allDecks = this.dashboard.getAllDecks();

        for (Deck deck : allDecks.freeDecks) {
            this.addDeckToTrackedDecks(deck);
        }

        for (Deck deck : allDecks.paidDecks) {
            this.addDeckToTrackedDecks(deck);
        }

        for (Deck deck : allDecks.paidFreeDecks) {
            this.addDeckToTrackedDecks(deck);
        }

        for (Deck deck : allDecks.newDecks) {
            this.addDeckToTrackedDecks(deck);
        }
    }

    /**
     * A deck held locally adds its three images to the exclusion list. Any other deck is tracked
     * with the count of its images still pending: front and thumb pending with the back cached
     * gives 2, and a deck with none pending isn't tracked.
     */
    private void addDeckToTrackedDecks(Deck deck) {

        if (SystemDB.getLocalName(deck.getTitle()) != null) {

            Log.d("Have " + deck.getTitle() + " locally.. " + deck.getFrontImage() + " .. " + deck.getBackImage());
            this.localImageNamesList.add(deck.getFrontImage());
            this.localImageNamesList.add(deck.getBackImage());
            this.localImageNamesList.add(deck.getThumbImage());

        } else {

            int pendingImagesCount = 0;

            if (this.imageNamesToDownload.contains(deck.getFrontImage())) {
                pendingImagesCount++;
            }
            if (this.imageNamesToDownload.contains(deck.getBackImage())) {
                pendingImagesCount++;
            }
            if (this.imageNamesToDownload.contains(deck.getThumbImage())) {
                pendingImagesCount++;
            }

            if (pendingImagesCount > 0) {
                this.trackedDecks.add(new TrackedDeck(this, deck, pendingImagesCount));
            }
        }
    }

    /**
     * Stops at the first deck that claims the name. The early return also matters because a
     * completing deck removes itself from trackedDecks inside this loop, and iteration must not
     * continue after that.
     */
    private void updateDecksListAfterImageDownload(String imageName) {

        for (TrackedDeck trackedDeck : this.trackedDecks) {
            if (trackedDeck.updateAfterImageDownload(imageName)) {
                return;
            }
        }
    }

    /**
     * With the network off, a single network-failure event replaces the per-deck events; otherwise
     * each deck still tracked, meaning not yet completed, gets its own failure event.
     */
    private void updateDownloadFailureStatusOnFlurry() {

        if (!NetworkHelper.isNetworkEnabled(HeadsupApplication.getContext())) {
            this.logNetworkFailureOnFlurry();

        } else {
            for (TrackedDeck trackedDeck : this.trackedDecks) {
                this.logImageDownloadFailureOnFlurry(trackedDeck);
            }
        }
    }

    private void logNetworkFailureOnFlurry() {
        Log.d("ImageDownload failure due to network");
        Map<String, String> params = new HashMap<>();
        params.put("Deck-Id", "Network Failure");
        FlurryAgent.logEvent("Image Download Failed", params);
    }

    /**
     * Logs the completed deck and drops it from trackedDecks, so it won't be reported as failed
     * later.
     */
    final void logImageDownloadSuccessOnFlurry(TrackedDeck trackedDeck) {
        Log.d("ImageDownload success for deck: " + trackedDeck.getTitle());
        Map<String, String> params = new HashMap<>();
        params.put("Deck-Id", trackedDeck.getTitle());
        FlurryAgent.logEvent("Image Download Successful", params);

        this.trackedDecks.remove(trackedDeck);
    }

    public void logImageDownloadFailureOnFlurry(TrackedDeck trackedDeck) {
        Log.d("ImageDownload failure for deck: " + trackedDeck.getTitle());
        Map<String, String> params = new HashMap<>();
        params.put("Deck-Id", trackedDeck.getTitle());
        FlurryAgent.logEvent("Image Download Failed", params);
    }
}
