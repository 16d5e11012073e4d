package com.quavavo.views;

import android.view.View;
import android.widget.AdapterView;

class DashboardDeckExpandedLayoutClosure21
        implements AdapterView.OnItemClickListener {
    private DashboardDeckExpandedLayout layout;

    DashboardDeckExpandedLayoutClosure21(DashboardDeckExpandedLayout layout) {
        this.layout = layout;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        layout.selectedPosition = position;
    }
}
