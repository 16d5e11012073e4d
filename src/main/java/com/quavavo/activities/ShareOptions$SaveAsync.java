package com.quavavo.activities;

import android.app.AlertDialog;
import android.os.AsyncTask;

import com.flurry.android.FlurryAgent;
import com.quavavo.helpers.SwrveHelper;
import com.quavavo.utils.Common;
import com.quavavo.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class ShareOptions$SaveAsync extends AsyncTask {

    final ShareOptions shareOptions;

    private ShareOptions$SaveAsync(ShareOptions shareOptions) {
        this.shareOptions = shareOptions;
    }

    ShareOptions$SaveAsync(ShareOptions shareOptions, byte unused) {
        this(shareOptions);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return saveVideo();
    }

    private String saveVideo() {

        String videoNameInFinalLocation = shareOptions.getVideoSuffix();

        File src = new File(Common.getDefaultVideoPath());
        File dest = new File(Common.getVideosLocation() + "/" + "Heads_up_video_" + videoNameInFinalLocation + ".mp4");
        String finalPath = null;

        try {
            shareOptions.copy(src, dest);
            finalPath = dest.getAbsolutePath();
        }
        catch (IOException e) {
            Log.d("Exception src " + Common.getDefaultVideoPath() + " to " + Common.getVideosLocation() + "/" + "Heads_up_video_" + videoNameInFinalLocation + ".mp4");
            e.printStackTrace();
        }

        src = new File(shareOptions.getApplicationContext().getApplicationInfo().dataDir + "/files/heads_up.ssa");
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
        onPostExecute((String) result);
    }

    private void onPostExecute(String finalPath) {
        shareOptions.waitDialog.close();
        Log.d("In post exec");
        Map<String, String> params = new HashMap();
        params.put("Deck-Id", shareOptions.deckTitle);
        FlurryAgent.logEvent("Saved Video", params);
        SwrveHelper.sendEventWithParams("video.saved", params);

        AlertDialog.Builder dialog = new AlertDialog.Builder(shareOptions);
        StringBuilder messageBuilder = new StringBuilder("Video saved to your phone");
        if (finalPath != null) {
            messageBuilder.append(" ");
            messageBuilder.append("at this location:");
            messageBuilder.append(" ");
            messageBuilder.append(finalPath);
        }

        dialog.setMessage(messageBuilder);
        dialog.setCancelable(false);
        dialog.setNegativeButton("Close", new ShareOptions$SaveAsync$1(this));
        dialog.show();
        shareOptions.refreshGallery(finalPath);
    }
}
