/*
 * Confirms the account dialog. A real account's id is saved as the selected account name and the
 * purchase starts; otherwise the no-account dialog is shown.
 */
package com.quavavo.views;

import android.content.DialogInterface;

import com.quavavo.helpers.SharedPreferencesHelper;

import java.util.ArrayList;

class DeckAccountOkListener
        implements DialogInterface.OnClickListener {
    private DashboardDeckExpandedLayout layout;
    private ArrayList<String> accountIds;

    DeckAccountOkListener(DashboardDeckExpandedLayout layout, ArrayList<String> accountIds) {
        this.layout = layout;
        this.accountIds = accountIds;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The last entry is "None of these"; no choice at all counts the same.
        if (layout.selectedPosition < 0 || layout.selectedPosition == accountIds.size() - 1) {
            layout.showNoAccoutSelectedDialog();
        } else {
            SharedPreferencesHelper.setSelectedAccountName(accountIds.get(layout.selectedPosition));
            layout.goForPurchase();
        }
    }
}
