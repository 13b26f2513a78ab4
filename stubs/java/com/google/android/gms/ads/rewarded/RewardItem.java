// Stand-in for the Google Mobile Ads SDK, written for this project; it does only what the app calls.
package com.google.android.gms.ads.rewarded;

/** The app does not read the reward, so this only names the type its listener receives. */
public interface RewardItem {
}
