// Stand-in for the Google Mobile Ads SDK, written for this project; it does only what the app calls.
package com.google.android.gms.ads.initialization;

/** Initialization always completes here; the app reads nothing from the status. */
public interface InitializationStatus {
}
