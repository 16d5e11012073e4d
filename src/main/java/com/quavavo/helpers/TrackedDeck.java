/*
 * Counts one deck's images still outstanding during a download run, so the downloader can tell
 * when the deck is complete. Each saved image name that matches one of the deck's three images
 * lowers the count. At zero, the deck asks its downloader to log success, which also drops the
 * deck from tracking.
 */
package com.quavavo.helpers;

import com.quavavo.model.Deck;

class TrackedDeck {

    private String frontImage;
    private String backImage;
    private String thumbImage;
    private int pendingImagesCount;
    private String title;

    final ImageDownloader downloader;

    public TrackedDeck(ImageDownloader imageDownloader, Deck deck, int imagesCount) {
        this.downloader = imageDownloader;
        this.frontImage = deck.getFrontImage();
        this.backImage = deck.getBackImage();
        this.thumbImage = deck.getThumbImage();
        this.pendingImagesCount = imagesCount;
        this.title = deck.getTitle();
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Returns true on any match, even before completion, which tells the caller to stop looking.
     * For example, a count of 2 falls to 1 on the front image, then to 0 on the thumb, which logs
     * success.
     */
    public boolean updateAfterImageDownload(String imageName) {

        if (imageName.equals(this.frontImage) || imageName.equals(this.backImage) || imageName.equals(this.thumbImage)) {
            this.pendingImagesCount--;
            if (this.areAllImagesDownloaded()) {
                this.downloader.logImageDownloadSuccessOnFlurry(this);
            }

            return true;
        }

        return false;
    }

    public boolean areAllImagesDownloaded() {
        return this.pendingImagesCount == 0;
    }
}
