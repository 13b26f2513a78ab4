/*
 * Drives MangaReader against AdManager to check how often ads are shown, using two values in the
 * "MySharedPref" preferences: "adsShowed" counts interstitials and "addShowedAt" holds the time of
 * the last one. Each test loads ads, opens the reader, then checks these values and which ads
 * AdManager still holds. Time passing is simulated by writing "addShowedAt" six minutes into the
 * past. AppTestBase clears both static ad fields before each test, so every test starts with no
 * loaded ad.
 */
package com.velvero.mangasuki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.ump.ConsentInformation;
import com.velvero.mangasuki.tools.AdManager;
import com.velvero.mangasuki.ui.reader.MangaReader;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AdsTest extends AppTestBase {
    /**
     * Milliseconds per minute; 6 * MINUTE backdates the last show past the five-minute gap.
     */
    static final long MINUTE = 60 * 1000L;

    /**
     * Idling the main looper lets the load callbacks store the ads before the reader opens.
     */
    void loadAds(boolean interstitial, boolean rewarded) {
        if (interstitial) AdManager.createAd(context);
        if (rewarded) AdManager.createRewardedAd(context);
        idle();
    }

    /**
     * Idling after setup lets the reader's ad decision finish before the preferences are read.
     */
    void openReader() {
        Robolectric.buildActivity(MangaReader.class, new Intent(context, MangaReader.class)
                .putExtra("url", ReaderTest.API_CHAPTER)).setup();
        idle();
    }

    @Test
    public void interstitialAtMostOnceEveryFiveMinutesThenRewardedAfterThree() {
        loadAds(true, true);
        openReader();
        // The first open shows the loaded interstitial: the count becomes 1, the time is recorded,
        // and AdManager no longer holds that ad.
        assertEquals(1, prefs.getInt("adsShowed", 0));
        long shownAt = prefs.getLong("addShowedAt", 0);
        assertTrue(System.currentTimeMillis() - shownAt < MINUTE);
        assertNull(AdManager.getAd());

        loadAds(true, false);
        openReader();
        assertEquals("within 5 minutes", 1, prefs.getInt("adsShowed", 0));
        assertEquals(shownAt, prefs.getLong("addShowedAt", 0));

        // Each pass backdates the last show so the count rises to 2, then 3, and reloads an
        // interstitial for the next open.
        for (int shown = 2; shown <= 3; shown++) {
            prefs.edit().putLong("addShowedAt", System.currentTimeMillis() - 6 * MINUTE).commit();
            openReader();
            assertEquals(shown, prefs.getInt("adsShowed", 0));
            loadAds(true, false);
        }

        // At count 3, the rewarded ad held since the first loadAds is shown instead; the default
        // -1 proves a 0 was actually stored.
        prefs.edit().putLong("addShowedAt", System.currentTimeMillis() - 6 * MINUTE).commit();
        openReader();
        assertEquals("rewarded resets the count", 0, prefs.getInt("adsShowed", -1));
        assertNull(AdManager.getRewardedAd());
        assertNotNull("the interstitial was kept", AdManager.getAd());
    }

    @Test
    public void withoutARewardedAdTheFourthIsAnInterstitialAndTheCountStays() {
        // Count 3 but only an interstitial: it is shown, the count stays 3, and a rewarded ad is
        // requested.
        prefs.edit().putInt("adsShowed", 3).commit();
        AdManager.createAd(context);
        idle();
        openReader();
        assertEquals(3, prefs.getInt("adsShowed", 0));
        assertTrue(prefs.getLong("addShowedAt", 0) > 0);
        assertNull(AdManager.getAd());
        assertNotNull("a rewarded ad was requested for next time", AdManager.getRewardedAd());
    }

    @Test
    public void adsWaitUntilConsentIsObtained() {
        skipFirstRun();
        launch();
        assertEquals("the stand-in form was answered", ConsentInformation.ConsentStatus.OBTAINED,
                context.getSharedPreferences("ump_standin", 0).getInt("consent_status", 0));
        assertNull("nothing was loaded while consent was still required", AdManager.getAd());
        launch();
        assertNotNull("consent known at start", AdManager.getAd());
    }

    @Test
    public void noAdReadyRequestsOneAndKeepsTheTime() {
        // With nothing loaded, both values stay 0 and an interstitial load is started.
        openReader();
        assertEquals(0, prefs.getLong("addShowedAt", 0));
        assertEquals(0, prefs.getInt("adsShowed", 0));
        assertNotNull(AdManager.getAd());
    }
}
