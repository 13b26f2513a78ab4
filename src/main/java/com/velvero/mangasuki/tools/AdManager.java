/*
 * Loads one interstitial and one rewarded ad through the Google Mobile Ads SDK and keeps each in a
 * static field that the getters return. The create methods start an asynchronous load with an ad
 * unit id read from a string resource. The field is set when the load callback fires and is set
 * back to null when loading fails. Callers must call a create method first and check the getter
 * for null before showing. The interstitial is dropped as soon as it is shown and the rewarded ad
 * only when it is dismissed, so another create call is needed before the next show.
 */
package com.velvero.mangasuki.tools;

import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.velvero.mangasuki.R;

public class AdManager {
    private static AdManager singleton;
    private static InterstitialAd mInterstitialAd;
    private static RewardedAd mRewardedAd;
    /**
     * Lazily creates the single instance on the first call; the ads themselves live in static
     * fields, not in the instance.
     */
    public static AdManager getInstance(){
        if(singleton == null) {
            singleton = new AdManager();
        }
        return singleton;
    }

    public static void createRewardedAd(final Context context){
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(context,
                context.getString(R.string.rewarded_id),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        // Stored before the callback is attached, so getRewardedAd returns this ad
                        // from now until it is dismissed or a later load fails.
                        mRewardedAd = rewardedAd;
                        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {

                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Clearing the field makes getRewardedAd return null until
                                // createRewardedAd loads another ad.
                                mRewardedAd = null;
                            }
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mRewardedAd = null;
                    }
                });
    }


    public static void createAd(final Context context){
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context,context.getString(R.string.inter_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                mInterstitialAd = null;

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.

                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.


                            }
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        mInterstitialAd = null;
                    }
                });
    }
    public static InterstitialAd getAd(){
        return mInterstitialAd;
    }
    public static RewardedAd getRewardedAd(){
        return mRewardedAd;
    }
}
