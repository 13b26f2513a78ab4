/*
 * Checks MainActivity's purchase handling against a billing client whose catalogue holds three
 * products and whose purchase flow always ends cancelled. The tests cover prices being saved to
 * preferences, the subscribe entries in Browse and Settings showing and hiding, the options dialog
 * listing three products, and a held purchase being acknowledged and then recorded, after which
 * the reader leaves the loaded ad unshown. start launches past the first run and treats the stored
 * yearly price as the sign that the price lookup has finished, keeping the activity in the field
 * the helpers use.
 */
package com.velvero.mangasuki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.TestPurchases;
import com.velvero.mangasuki.tools.AdManager;
import com.velvero.mangasuki.ui.browse.BrowseFragment;
import com.velvero.mangasuki.ui.reader.MangaReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class SubscriptionTest extends AppTestBase {
    MainActivity activity;

    MainActivity start() {
        skipFirstRun();
        activity = launch().get();
        waitFor("prices", () -> prefs.contains("yearly"));
        return activity;
    }

    /**
     * Reads BrowseFragment's private subscriptionBtn menu item by reflection, from the fragment
     * that AppStartTest reports as current.
     */
    boolean browseSubscribeVisible() throws Exception {
        Field item = BrowseFragment.class.getDeclaredField("subscriptionBtn");
        item.setAccessible(true);
        return ((MenuItem) item.get(AppStartTest.currentFragment(activity))).isVisible();
    }

    View settingsRow() {
        activity.findViewById(R.id.navigation_notifications).performClick();
        waitFor("settings", () -> activity.findViewById(R.id.subscription_btn) != null);
        return activity.findViewById(R.id.subscription_btn);
    }

    @Test
    public void pricesAreStoredAndSubscribeAppears() throws Exception {
        start();
        assertEquals("Lifetime Membership ($9.99)", prefs.getString("lifetime_membership", null));
        assertEquals("Monthly Subscription ($0.99)", prefs.getString("monthly", null));
        assertEquals("Yearly Subscription ($7.99)", prefs.getString("yearly", null));
        assertTrue(browseSubscribeVisible());
        assertEquals(View.VISIBLE, settingsRow().getVisibility());
    }

    @Test
    public void dialogListsThreeOptionsAndAPurchaseStaysUnpaid() {
        start();
        activity.showSubscriptionDialog();
        ListView options = ((AlertDialog) dialogWith("Subscription Options")).getListView();
        assertEquals(3, options.getCount());
        assertEquals("Monthly Subscription ($0.99)", options.getAdapter().getItem(1));
        // Every entry starts a billing flow that only ever answers USER_CANCELED, so nothing may
        // be written to subscriptionType.
        options.performItemClick(null, 0, 0);
        idle();
        assertFalse(prefs.contains("subscriptionType"));
    }

    @Test
    public void heldPurchaseIsAcknowledgedThenStoredAndEndsAdsAndSubscribe() throws Exception {
        start();
        // Adds an unacknowledged lifetime purchase. The first query must acknowledge it and thank
        // the user without storing it yet, because the query handed over a copy taken before
        // acknowledgement. Only the second query, which sees the acknowledged purchase, records
        // subscriptionType.
        TestPurchases.add("lifetime_membership", BillingClient.SkuType.INAPP, "token-1", false);
        activity.queryPurchases();
        idle();
        assertEquals("Thank you for purchasing the lifetime subscription.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("subscriptionType"));

        activity.queryPurchases();
        idle();
        assertEquals("lifetime_membership", prefs.getString("subscriptionType", null));
        assertFalse(browseSubscribeVisible());
        assertEquals(View.GONE, settingsRow().getVisibility());

        AdManager.createAd(context);
        idle();
        // addShowedAt is reset to 0 and must still read 0 after a reader opens, and the ad is
        // still held, so the subscriber's reader did not show it.
        prefs.edit().putLong("addShowedAt", 0).commit();
        Robolectric.buildActivity(MangaReader.class, new Intent(context, MangaReader.class)
                .putExtra("url", ReaderTest.API_CHAPTER)).setup();
        assertEquals(0, prefs.getLong("addShowedAt", -1));
        assertTrue(AdManager.getAd() != null);
    }
}
