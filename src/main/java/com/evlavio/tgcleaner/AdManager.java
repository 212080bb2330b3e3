/*
 * Wraps the interstitial g. Creation sets the ad unit and requests an ad in a single call, so the
 * caller gets an object that is already loading. Showing is guarded by b(), so c() runs only when
 * b() returns true.
 */
package com.evlavio.tgcleaner;

import android.content.Context;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.g;

public class AdManager {

    /**
     * An interstitial for the ad unit, already loading its first ad.
     */
    public static g createInterstitial(Context context, String adUnitId) {
        g interstitial = new g(context);
        interstitial.a(adUnitId);
        interstitial.a(new c_2.a_2().a());
        return interstitial;
    }

    /**
     * Shows the interstitial where it has loaded, else does nothing.
     */
    public static void showInterstitial(g interstitial) {
        if (interstitial.b())
            interstitial.c();
    }
}
