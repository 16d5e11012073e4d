package com.quavavo.activities;

import android.view.View;
import android.widget.TextView;

import com.wb.headsup.R;

class ShareOptions$WaitDialog {
    private ShareOptions shareOptions;
    private View progressDialogParent;
    private TextView progressBarText;

    public ShareOptions$WaitDialog(ShareOptions shareOptions) {
        progressDialogParent = shareOptions.findViewById(R.id.save_or_share_dialog_progress_bar_layout);
        progressBarText = (TextView) shareOptions.findViewById(R.id.save_or_share_dialog_progress_bar_text);
    }

    public void show(String text) {
        progressBarText.setText(text);
        progressDialogParent.setVisibility(View.VISIBLE);
    }

    public void close() {
        progressDialogParent.setVisibility(View.INVISIBLE);
    }
}
