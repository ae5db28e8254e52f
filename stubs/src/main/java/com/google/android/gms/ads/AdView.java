/*
 * Stand-in for Google's ads library, which no package registry here serves: a plain banner View
 * that keeps the request it is given. It fetches and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdRequest adRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    /**
     * Empty here, while the library's pause and resume stop and restart ad refresh.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adRequest = null;
    }
}
