// Stand-in for the mobile-ads SDK's ad request, built by new c_2.a_2().a().
package com.google.android.gms.ads;

public class c_2 {

    /** Builds an ad request. */
    public static class a_2 {

        public c_2 a() {
            return new c_2();
        }
    }
}
