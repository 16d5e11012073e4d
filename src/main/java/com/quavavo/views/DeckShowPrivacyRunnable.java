package com.quavavo.views;

class DeckShowPrivacyRunnable
        implements Runnable {
    private DeckToThumbnailAnimatorListener closure;

    DeckShowPrivacyRunnable(DeckToThumbnailAnimatorListener closure) {
        this.closure = closure;
    }

    // The card was closed to ask for consent (the video button without it): open the privacy card.
    public void run() {
        if (closure.flag) {
            closure.layout.dashboardFragment.showPrivacy(closure.layout.deckThumbnailLayout, true);
        }
    }
}
