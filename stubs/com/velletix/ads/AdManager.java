/*
 * Stand-in for the ad service's client library, which is not rebuilt here. It talks to no server
 * and serves no ads: the cache stays empty and requests are dropped.
 */
package com.velletix.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdManager {

    private static AdManager instance;
    private final List<AdItem> ads = new ArrayList<>();

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** The cached ads. */
    public List<AdItem> getAds() {
        return ads;
    }

    /** How many ads are cached. */
    public int getCount() {
        return ads.size();
    }

    /** Would ask the ad server for count more ads for packageName; there is no server here. */
    public void requestAds(String packageName, int count) {
    }
}
