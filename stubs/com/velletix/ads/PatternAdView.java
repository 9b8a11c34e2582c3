/*
 * Stand-in for the ad service's client library, which is not rebuilt here: the view that would
 * show one ad. Since the stand-in serves no ads, it shows nothing.
 */
package com.velletix.ads;

import android.content.Context;

public class PatternAdView {

    public PatternAdView(Context context, AdItem adItem) {
    }

    public void show() {
    }

    public void resume() {
    }

    public void pause() {
    }
}
