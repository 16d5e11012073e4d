package com.quavavo.views;

class DeckShowPrivacyRunnable
        implements Runnable {
    private DeckToThumbnailAnimatorListener animatorListener;

    DeckShowPrivacyRunnable(DeckToThumbnailAnimatorListener animatorListener) {
        this.animatorListener = animatorListener;
    }

    // The card was closed to ask for consent (the video button without it): open the privacy card.
    public void run() {
        if (animatorListener.showPrivacyAfter) {
            animatorListener.layout.dashboardFragment.showPrivacy(animatorListener.layout.deckThumbnailLayout, true);
        }
    }
}
