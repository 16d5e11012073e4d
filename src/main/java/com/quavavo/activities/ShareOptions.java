/*
 * Offers two buttons for the recorded video found at Common.getDefaultVideoPath(). Save shows an
 * in-layout wait panel and runs SaveAsync. SaveAsync copies the video and the subtitle file on a
 * worker thread into the videos folder under one timestamped name. Then, on the UI thread, it
 * hides the panel, logs the save and reports the outcome in a dialog. Share wraps the video in a
 * FileProvider content URI and hands it to a chooser. Both buttons log analytics events that carry
 * the deck title passed in by start().
 */
package com.quavavo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quavavo.helpers.SwrveHelper;
import com.quavavo.utils.Common;
import com.quavavo.utils.Log;
import com.wb.headsup.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Saves the round's recording and its subtitles to the gallery folder, or sends the recording to
 * another app.
 */
public class ShareOptions extends Activity {

    /**
     * Key under which start() passes the deck title that onCreate reads back for the analytics
     * events.
     */
    private static final String EXTRA_DECK_TITLE = "extra_deck_title";
    // the subtitle file GamePlayFragment writes into the app's files folder and SaveAsync copies
    public static final String SUBTITLES_FILE = "heads_up.ssa";

    WaitDialog waitDialog;
    String deckTitle;

    /**
     * Launches this screen from any activity, with the deck title carried as an intent extra.
     */
    public static void start(Activity activity, String deckTitle) {
        Intent intent = new Intent(activity, ShareOptions.class);
        intent.putExtra(EXTRA_DECK_TITLE, deckTitle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_options);

        deckTitle = getIntent().getStringExtra(EXTRA_DECK_TITLE);
        // Must follow setContentView, since WaitDialog finds its views in the inflated layout and
        // findViewById would return null before it.
        waitDialog = new WaitDialog(this);

        findViewById(R.id.share_options_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null video path stops the save before the wait panel shows, so the panel is
                // never left up with no task to close it.
                if (Common.getDefaultVideoPath() == null) {
                    Common.showSDCardNotMountedDialog(ShareOptions.this, "Could not save video. Please check if SD card is properly mounted and try again.");
                    return;
                }
                waitDialog.show(getString(R.string.share_options_saving));
                // Creates a new task on each tap, because an AsyncTask instance can execute only
                // once.
                new SaveAsync(ShareOptions.this).execute();
            }
        });

        findViewById(R.id.share_options_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    private void share() {
        String path = Common.getDefaultVideoPath();
        if (path == null) {
            Common.showSDCardNotMountedDialog(this, "Could not share video. Please check if SD card is properly mounted and try again.");
            return;
        }
        // FileProvider turns the file path into a content URI under an authority built from the
        // package name; getUriForFile throws IllegalArgumentException when no provider with that
        // authority covers the path.
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".com.quavavo.provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this flag the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share_options_share_with)));

        // The event is logged as soon as the chooser opens, whether or not the user then picks an
        // app.
        Map<String, String> params = new HashMap<String, String>();
        params.put("Deck-Id", deckTitle);
        FlurryAgent.logEvent("Shared Video", params);
        SwrveHelper.sendEventWithParams(SwrveHelper.VIDEO_SHARED, params);
    }

    /**
     * Names the saved files apart, e.g. 20240131_183005.
     */
    String getVideoSuffix() {
        // Locale.US keeps the digits ASCII whatever the device language, so saved file names
        // follow one pattern.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * Creates the destination's folders first; both streams close in finally even when a read or
     * write throws, and the IOException still reaches the caller.
     */
    void copy(File src, File dest) throws IOException {
        dest.getParentFile().mkdirs();
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                int length;
                // read returns -1 at end of file, which ends the loop; each pass writes only the
                // bytes just read.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Lets the gallery find a newly saved video.
     */
    void refreshGallery(String path) {
        if (path != null) {
            // Passing no MIME types lets the scanner infer the type from the file extension.
            MediaScannerConnection.scanFile(this, new String[]{path}, null, null);
        }
    }

    /**
     * Runs saveVideo on a worker thread; its result, the saved video's path or null, then goes to
     * onPostExecute on the UI thread.
     */
    static class SaveAsync extends AsyncTask {

        final ShareOptions shareOptions;

        SaveAsync(ShareOptions shareOptions) {
            this.shareOptions = shareOptions;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return saveVideo();
        }

        private String saveVideo() {

            // One suffix serves both copies, so the video and its subtitles share a name, e.g.
            // Heads_up_video_<suffix>.mp4 and Heads_up_video_<suffix>.ssa.
            String videoNameInFinalLocation = shareOptions.getVideoSuffix();

            File src = new File(Common.getDefaultVideoPath());
            File dest = new File(Common.getVideosLocation() + "/" + "Heads_up_video_" + videoNameInFinalLocation + ".mp4");
            String finalPath = null;

            // If the copy fails, finalPath stays null, and the dialog then reports that the video
            // was not saved.
            try {
                shareOptions.copy(src, dest);
                finalPath = dest.getAbsolutePath();
            }
            catch (IOException e) {
                Log.d("Exception src " + Common.getDefaultVideoPath() + " to " + Common.getVideosLocation() + "/" + "Heads_up_video_" + videoNameInFinalLocation + ".mp4");
                e.printStackTrace();
            }

            // The subtitle copy runs even when the video copy failed; its failure is only printed
            // and does not change the returned path.
            src = new File(shareOptions.getApplicationContext().getApplicationInfo().dataDir + "/files/" + SUBTITLES_FILE);
            dest = new File(Common.getVideosLocation() + "/" + "Heads_up_video_" + videoNameInFinalLocation + ".ssa");

            try {
                shareOptions.copy(src, dest);
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            return finalPath;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The raw AsyncTask passes an Object, so this casts it back to the String that
            // saveVideo returned and calls the typed overload.
            onPostExecute((String) result);
        }

        private void onPostExecute(String finalPath) {
            shareOptions.waitDialog.close();
            Log.d("In post exec");
            Map<String, String> params = new HashMap();
            params.put("Deck-Id", shareOptions.deckTitle);
            FlurryAgent.logEvent("Saved Video", params);
            SwrveHelper.sendEventWithParams(SwrveHelper.VIDEO_SAVED, params);

            AlertDialog.Builder dialog = new AlertDialog.Builder(shareOptions);
            // a copy that failed says so
            StringBuilder messageBuilder = new StringBuilder(finalPath != null ? "Video saved to your phone" : "Video could not be saved");
            if (finalPath != null) {
                messageBuilder.append(" ");
                messageBuilder.append("at this location:");
                messageBuilder.append(" ");
                messageBuilder.append(finalPath);
            }

            // StringBuilder is a CharSequence, so it serves directly as the message.
            dialog.setMessage(messageBuilder);
            dialog.setCancelable(false);
            dialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            // refreshGallery ignores null, so only a video that was actually saved gets scanned.
            shareOptions.refreshGallery(finalPath);
        }
    }

    /**
     * Not a real dialog but a panel in the share_options layout, shown and hidden by changing its
     * visibility.
     */
    static class WaitDialog {
        private ShareOptions shareOptions;
        private View progressDialogParent;
        private TextView progressBarText;

        public WaitDialog(ShareOptions shareOptions) {
            progressDialogParent = shareOptions.findViewById(R.id.save_or_share_dialog_progress_bar_layout);
            progressBarText = (TextView) shareOptions.findViewById(R.id.save_or_share_dialog_progress_bar_text);
        }

        public void show(String text) {
            progressBarText.setText(text);
            progressDialogParent.setVisibility(View.VISIBLE);
        }

        public void close() {
            // INVISIBLE rather than GONE keeps the panel's space in the layout.
            progressDialogParent.setVisibility(View.INVISIBLE);
        }
    }
}
