// Stand-in for the ad network's request: no ad network here, it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
}
