/*
 * Stand-in for the ad service's banner view (not the real ad library): a plain empty View that
 * the layout inflates, so that ChatActivity can load, pause, resume and destroy it. It shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
