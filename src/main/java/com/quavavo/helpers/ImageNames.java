/*
 * Gson target for the server's image name list: the JSON "images" array fills names, and the
 * transient downloader field is skipped.
 */
package com.quavavo.helpers;

import com.google.gson.annotations.SerializedName;

class ImageNames {

    @SerializedName("images")
    private String[] names;

    final transient ImageDownloader downloader;

    private ImageNames(ImageDownloader downloader) {
        this.downloader = downloader;
    }

    public String[] getNames() {
        return this.names;
    }
}
