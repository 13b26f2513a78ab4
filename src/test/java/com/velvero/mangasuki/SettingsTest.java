/*
 * Drives the settings screen of MainActivity and checks each choice twice: once in the shared
 * preferences, and once in what the app then does. The visible effects are the subscribe row's
 * visibility, the language label, night mode, the browse source, reading direction, and the
 * intents and consent change that the rate, share and privacy rows start. Most tests reach the
 * screen through openSettings, which skips the first run, launches the activity, taps the
 * notifications tab and waits for the subscription row to exist. List dialogs are answered through
 * choose, which finds the dialog by its title and clicks an item by position.
 */
package com.velvero.mangasuki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ump.ConsentInformation;
import com.velvero.mangasuki.ui.reader.MangaReader;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppTestBase {

    @Test
    public void subscribeRowFollowsMembershipPriceAndSubscription() {
        // This test opens settings by hand rather than through openSettings, because it must wait
        // for the billing prices first.
        skipFirstRun();
        MainActivity activity = launch().get();
        waitFor("billing prices", () -> prefs.contains("lifetime_membership"));
        // The lifetime price is removed after the prices arrive, so the row has no price to show
        // when the screen opens and starts out GONE.
        prefs.edit().remove("lifetime_membership").commit();
        activity.findViewById(R.id.navigation_notifications).performClick();
        waitFor("settings", () -> activity.findViewById(R.id.subscription_btn) != null);
        View row = activity.findViewById(R.id.subscription_btn);
        assertEquals(View.GONE, row.getVisibility());

        // No click or idle follows the commit, so the row must react to the preference write at
        // once: a price alone makes it visible.
        prefs.edit().putString("lifetime_membership", "Lifetime Membership ($9.99)").commit();
        assertEquals(View.VISIBLE, row.getVisibility());
        // Owning the lifetime membership hides the row again, even though its price is still
        // stored.
        prefs.edit().putString("subscriptionType", "lifetime_membership").commit();
        assertEquals(View.GONE, row.getVisibility());
    }

    MainActivity openSettings() {
        skipFirstRun();
        MainActivity activity = launch().get();
        activity.findViewById(R.id.navigation_notifications).performClick();
        // The subscription row serves as the sign that the settings fragment has inflated its
        // views.
        waitFor("settings", () -> activity.findViewById(R.id.subscription_btn) != null);
        return activity;
    }

    /**
     * Positions are zero-based in the dialog's list, and item is passed as both position and id.
     * The idle call lets the click's handlers run before the caller reads preferences.
     */
    void choose(String dialogTitle, int item) {
        ListView items = ((AlertDialog) dialogWith(dialogTitle)).getListView();
        items.performItemClick(null, item, item);
        idle();
    }

    @Test
    public void notificationsDarkModeAndLanguageAreStoredAndApplied() {
        MainActivity activity = openSettings();
        activity.findViewById(R.id.notification_toggle).performClick();
        assertFalse(prefs.getBoolean("notifications", true));

        activity.findViewById(R.id.language_btn).performClick();
        // Position 4 of the Language list is German: it is stored as the code de and shown as
        // Deutsch in the row's label.
        choose("Language", 4);
        assertEquals("de", prefs.getString("chapters_lang", null));
        assertEquals("Deutsch", ((TextView) activity.findViewById(R.id.language_option)).getText().toString());

        activity.findViewById(R.id.theme_mode_btn).performClick();
        // Position 1 of the Dark Mode list is stored as 2, not 1, and must switch the app-wide
        // default night mode to MODE_NIGHT_YES.
        choose("Dark Mode", 1);
        assertEquals(2, prefs.getInt("darkModeSetting", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void sourceChoiceClearsTheFiltersAndBrowseListsTheOtherSource() {
        // Filter preferences are seeded before launch, so the test can see that picking a source
        // wipes both of them.
        prefs.edit().putString("selected_genres", "[true]").putInt("orderBy", 2).commit();
        MainActivity activity = openSettings();
        activity.findViewById(R.id.source_btn).performClick();
        // Here position 1 is stored unchanged as sourceOption 1, unlike the dark mode list, whose
        // stored value differs from the position.
        choose("Sources", 1);
        assertEquals(1, prefs.getInt("sourceOption", 0));
        assertFalse(prefs.contains("selected_genres"));
        assertFalse(prefs.contains("orderBy"));
        assertEquals("Mangakakalot", ((TextView) activity.findViewById(R.id.source_option)).getText().toString());

        activity.findViewById(R.id.navigation_home).performClick();
        // Browse must then load its grid from the newly chosen source; the test borrows
        // BrowseTest's title helper to read the titles off the list adapter.
        waitFor("html site grid", () -> activity.findViewById(R.id.manga_list_view) != null
                && BrowseTest.titlesOf(((RecyclerView) activity.findViewById(R.id.manga_list_view)).getAdapter())
                        .contains("Glass Garden Princess"));
    }

    @Test
    public void readingModeChoiceOpensTheReaderInIt() {
        MainActivity activity = openSettings();
        activity.findViewById(R.id.reading_mode_btn).performClick();
        // Position 2 of the Reading Mode list is stored as reading_direction 3 and labelled
        // Vertical.
        choose("Reading Mode", 2);
        assertEquals(3, prefs.getInt("reading_direction", 0));
        assertEquals("Vertical", ((TextView) activity.findViewById(R.id.reading_mode_option)).getText().toString());

        activity.showChapter(ReaderTest.API_CHAPTER);
        // showChapter only records a started intent, so the test builds MangaReader from that
        // intent itself. The reader's RecyclerView must then use a vertical LinearLayoutManager.
        MangaReader reader = Robolectric.buildActivity(MangaReader.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        LinearLayoutManager layout = (LinearLayoutManager) ((RecyclerView) reader.findViewById(R.id.viewer_container2)).getLayoutManager();
        assertEquals(RecyclerView.VERTICAL, layout.getOrientation());
    }

    @Test
    public void rateShareAndPrivacyRows() {
        MainActivity activity = openSettings();
        activity.findViewById(R.id.rate_btn).performClick();
        // Rate must open the app_url string with ACTION_VIEW, while share goes through a chooser
        // whose EXTRA_INTENT holds an ACTION_SEND carrying share_text.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(context.getString(R.string.app_url), rate.getDataString());

        activity.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(context.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        // Consent status is seeded as REQUIRED in the preferences file the consent code reads. The
        // privacy row must then run the consent flow and leave the status OBTAINED.
        SharedPreferences consent = context.getSharedPreferences("ump_standin", Context.MODE_PRIVATE);
        consent.edit().putInt("consent_status", ConsentInformation.ConsentStatus.REQUIRED).commit();
        activity.findViewById(R.id.privacy_btn).performClick();
        idle();
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, consent.getInt("consent_status", 0));
    }
}
