// Stand-in for the mobile-ads SDK's interstitial ad, which is not rebuilt here. No ad service can
// be reached, so every load fails: the listener hears a(errorCode) later, on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class g {

    /** The error code of a load that could not reach the ad service. */
    private static final int ERROR_CODE_NETWORK_ERROR = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private a_2 listener;

    /**
     * The context is ignored in this stub, unlike the SDK's interstitial ad, which keeps it to
     * load and show ads.
     */
    public g(Context context) {
    }

    /** Sets the ad unit. */
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Sets the listener. */
    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Loads an ad: it fails, and the listener set by then hears so. */
    public void a(c_2 request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.a(ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    /** Whether an ad has loaded: never. */
    public boolean b() {
        return false;
    }

    /** Shows the loaded ad; there never is one. */
    public void c() {
        throw new IllegalStateException("No ad has loaded for " + adUnitId);
    }
}
