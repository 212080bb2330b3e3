// Stand-in for the mobile-ads SDK's ad listener: each event does nothing unless overridden.
package com.google.android.gms.ads;

public class a_2 {

    /** The ad failed to load. */
    public void a(int errorCode) {
    }

    /** The ad was closed. */
    public void c() {
    }
}
