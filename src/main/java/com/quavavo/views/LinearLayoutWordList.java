/*
 * A LinearLayout subclass that adds no behaviour of its own: its three constructors cover creation
 * in code and XML inflation with or without a default style, each passing straight to
 * LinearLayout.
 */
package com.quavavo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class LinearLayoutWordList extends LinearLayout {

    private LayoutInflater mInflater;



    public LinearLayoutWordList(Context context) {
        super(context);
        LayoutInflater.from(context);
    }

    public LinearLayoutWordList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context);
    }

    public LinearLayoutWordList(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context);
    }
}
