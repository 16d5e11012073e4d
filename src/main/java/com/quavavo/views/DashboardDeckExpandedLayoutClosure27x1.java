package com.quavavo.views;

class DashboardDeckExpandedLayoutClosure27x1
        implements Runnable {
    private DashboardDeckExpandedLayoutClosure27 closure;

    DashboardDeckExpandedLayoutClosure27x1(DashboardDeckExpandedLayoutClosure27 closure) {
        this.closure = closure;
    }

    // The card was closed to ask for consent (the video button without it): open the privacy card.
    public void run() {
        if (closure.flag) {
            closure.layout.dashboardFragment.showPrivacy(closure.layout.deckThumbnailLayout, true);
        }
    }
}
