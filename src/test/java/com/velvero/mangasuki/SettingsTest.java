package com.velvero.mangasuki;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

public class SettingsTest extends AppTestBase {

    @Test
    public void subscribeRowFollowsMembershipPriceAndSubscription() {
        skipFirstRun();
        MainActivity activity = launch().get();
        waitFor("billing prices", () -> prefs.contains("lifetime_membership"));
        prefs.edit().remove("lifetime_membership").commit();
        activity.findViewById(R.id.navigation_notifications).performClick();
        waitFor("settings", () -> activity.findViewById(R.id.subscription_btn) != null);
        View row = activity.findViewById(R.id.subscription_btn);
        assertEquals(View.GONE, row.getVisibility());

        prefs.edit().putString("lifetime_membership", "Lifetime Membership ($9.99)").commit();
        assertEquals(View.VISIBLE, row.getVisibility());
        prefs.edit().putString("subscriptionType", "lifetime_membership").commit();
        assertEquals(View.GONE, row.getVisibility());
    }
}
