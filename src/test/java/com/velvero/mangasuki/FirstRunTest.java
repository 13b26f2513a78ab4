/*
 * Tests MainActivity's first-run dialogs and its rate prompt by reading and seeding preference
 * keys in prefs, which keeps its values across the launches within one test. Each test launches
 * through the AppTestBase helpers, finds a dialog by the text it shows, clicks one of its buttons,
 * and then checks the stored flag, the activity's state or the intent that was started. The
 * assertNull checks depend on dialogWith giving null when no dialog shows the text.
 */
package com.velvero.mangasuki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.velvero.mangasuki.views.dialogs.RateItDialogFragment;

import org.junit.Test;

public class FirstRunTest extends AppTestBase {
    /**
     * Milliseconds in a day, 86,400,000; 4 * DAY backdates LAST_PROMPT to four days ago, and 2 *
     * DAY puts it inside the three-day window.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void languageChoiceStoresItsCode() {
        launch();
        ListView items = ((androidx.appcompat.app.AlertDialog) dialogWith("Select your reading language")).getListView();
        // Clicks position 2 (id 2), the third row, and expects that row to store the code "it".
        items.performItemClick(null, 2, 2);
        assertEquals("it", prefs.getString("chapters_lang", null));
        // The choice must also close the language dialog.
        assertNull(dialogWith("Select your reading language"));
    }

    @Test
    public void disclaimerAgreeIsRememberedAndDisagreeClosesTheApp() {
        MainActivity first = launch().get();
        ((AlertDialog) dialogWith("Agree")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work before the flag is read.
        idle();
        assertTrue(prefs.getBoolean("disclaimerOk", false));
        // Finishing the first activity takes its dialog with it, so the relaunch below is the only
        // thing that could show the disclaimer again.
        first.finish();
        assertNull(dialogWith("Agree"));
        launch();
        assertNull(dialogWith("Agree"));

        // commit() writes the value synchronously, so the launch on the next line reads false and
        // shows the disclaimer again.
        prefs.edit().putBoolean("disclaimerOk", false).commit();
        MainActivity second = launch().get();
        ((AlertDialog) dialogWith("Disagree")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void ratePromptOnTheSixthLaunchAfterThreeDaysUntilRated() {
        skipFirstRun();
        // The counter starts at 5, so this launch is the sixth, and the last prompt is four days
        // old, outside the three-day window.
        prefs.edit().putInt("RATE_LAUNCHES", 5).putLong("LAST_PROMPT", System.currentTimeMillis() - 4 * DAY).commit();
        MainActivity activity = launch().get();
        AlertDialog rate = (AlertDialog) dialogWith(context.getString(R.string.rate_title));
        assertNotNull(rate);
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.velvero.mangasuki", store.getDataString());
        assertTrue(prefs.getBoolean("RATE_DISABLED", false));

        // With checkActivities(true), Robolectric throws ActivityNotFoundException when no
        // activity resolves the intent, which simulates a device with no store app.
        shadowOf(activity.getApplication()).checkActivities(true);
        // RATE_DISABLED is already true at this point, yet showTheDialog still shows the prompt,
        // so it bypasses the launch rules that show() applies.
        RateItDialogFragment.showTheDialog(activity, prefs);
        rate = (AlertDialog) dialogWith(context.getString(R.string.rate_title));
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse("no store app: the prompt closes", rate.isShowing());
    }

    @Test
    public void rateRulesCountLaunchesAndTheWindowAndNeverStopsThePrompt() {
        skipFirstRun();
        MainActivity activity = launch().get();
        String title = context.getString(R.string.rate_title);
        long now = System.currentTimeMillis();

        // From 4, show() counts this launch as the fifth and does not prompt.
        prefs.edit().putInt("RATE_LAUNCHES", 4).putLong("LAST_PROMPT", now - 4 * DAY).commit();
        RateItDialogFragment.show(activity, prefs);
        assertNull("5th launch", dialogWith(title));
        assertEquals(5, prefs.getInt("RATE_LAUNCHES", 0));

        // The counter starts from the 5 left by the previous call, but a prompt two days ago keeps
        // the dialog away.
        prefs.edit().putLong("LAST_PROMPT", now - 2 * DAY).commit();
        RateItDialogFragment.show(activity, prefs);
        assertNull("inside 3 days", dialogWith(title));

        // Counting from 5 with a four-day-old prompt shows the dialog, and showing it resets the
        // counter to 0.
        prefs.edit().putInt("RATE_LAUNCHES", 5).putLong("LAST_PROMPT", now - 4 * DAY).commit();
        RateItDialogFragment.show(activity, prefs);
        AlertDialog rate = (AlertDialog) dialogWith(title);
        assertEquals(0, prefs.getInt("RATE_LAUNCHES", -1));
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        // After the negative button, even 50 launches and a 40-day gap do not prompt, and the
        // counter stays at 50, so show() stops counting once the prompt is turned off.
        prefs.edit().putInt("RATE_LAUNCHES", 50).putLong("LAST_PROMPT", now - 40 * DAY).commit();
        RateItDialogFragment.show(activity, prefs);
        assertNull("never", dialogWith(title));
        assertEquals(50, prefs.getInt("RATE_LAUNCHES", 0));
        assertFalse(rate.isShowing());
    }
}
