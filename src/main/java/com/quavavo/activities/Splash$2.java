package com.quavavo.activities;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

class Splash$2 implements Animation.AnimationListener {
    private Splash splash;

    public void onAnimationEnd(Animation paramAnimation) {
        if(splash.bitmap != null)
        {
            splash.bitmap.recycle();
            splash.bitmap = null;
        }

        splash.container.setVisibility(View.GONE);
        ((ViewGroup) splash.container.getParent()).removeView(splash.container);
    }

    public void onAnimationRepeat(Animation paramAnimation) {
    }

    public void onAnimationStart(Animation paramAnimation) {
    }
}
