package com.quavavo.views;

public enum DashboardDeckExpandedLayout$CARD_STACKING
{
    ORIGINAL, SHOW_WORD_LIST, SHOW_TEXT_ENTRY;

    private DashboardDeckExpandedLayout$CARD_STACKING()
    {
    }
}
