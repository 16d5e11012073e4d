/*
 * Records the tapped row of the account list in the layout's selectedPosition.
 * DeckAccountOkListener reads that value when the dialog is confirmed.
 */
package com.quavavo.views;

import android.view.View;
import android.widget.AdapterView;

class DeckAccountItemClickListener
        implements AdapterView.OnItemClickListener {
    private DashboardDeckExpandedLayout layout;

    DeckAccountItemClickListener(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        layout.selectedPosition = position;
    }
}
