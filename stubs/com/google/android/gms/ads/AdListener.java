// Stand-in for the ad network's listener: no ad is ever shown, so it is never called here.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
