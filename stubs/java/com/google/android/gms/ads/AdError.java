// Stand-in for the Google Mobile Ads SDK, written for this project; it does only what the app calls.
package com.google.android.gms.ads;

/** No ad ever fails here, so this only names the type the app's callbacks receive. */
public class AdError {
    AdError() {
    }
}
