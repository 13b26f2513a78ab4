/*
 * Tests the chapter update check and the Updates screen. It covers the repeating alarm set at
 * launch and again at boot, the alarm receiver queuing the CheckMangaUpdates job, and the check
 * that records a favourite's chapter count and notifies when the count grows. It also covers the
 * list that shows, opens, refreshes and clears stored update rows. Database work goes through
 * background, and the seeded comic at UNICO is read by the check as having 6 chapters. Helpers
 * read the shadowed alarm, job and notification services, so scheduling can be observed without
 * anything actually firing.
 */
package com.velvero.mangasuki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.velvero.mangasuki.adapters.UpdatesListAdapter;
import com.velvero.mangasuki.data.AppDatabase;
import com.velvero.mangasuki.data.Repository;
import com.velvero.mangasuki.model.Manga;
import com.velvero.mangasuki.model.UpdateItem;
import com.velvero.mangasuki.receivers.BootBroadcastReceiver;
import com.velvero.mangasuki.receivers.MyAlarmReceiver;
import com.velvero.mangasuki.services.CheckMangaUpdates;
import com.velvero.mangasuki.ui.mangaDetails.MangaDetails;
import com.velvero.mangasuki.ui.reader.MangaReader;
import com.velvero.mangasuki.ui.updates.UpdatesViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;

public class UpdatesTest extends AppTestBase {
    static final String UNICO = "https://api.comick.fun/comic/unico";
    /**
     * One hour in milliseconds, used to date update rows and to test the day labels.
     */
    static final long HOUR = 60 * 60 * 1000L;

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns true when the job scheduler holds any pending job whose service is
     * CheckMangaUpdates. It takes a context so that callers can ask through either the app or the
     * activity.
     */
    boolean checkJobPending(Context context) {
        return ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().stream()
                .anyMatch(job -> job.getService().getClassName().equals(CheckMangaUpdates.class.getName()));
    }

    /**
     * Reads the seeded manga back through the repository on a background thread rather than on the
     * main one.
     */
    Manga stored() throws Exception {
        return background(() -> Repository.getInstance(context).getMangaFromLibrary(UNICO));
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Runs one update check directly on the app context, without going through the job.
     */
    void check() {
        new CheckMangaUpdates().checkForMangaUpdates(context);
    }

    /**
     * Overwrites the stored chapter count so that the next check compares against this value.
     */
    void store(String chapters) throws Exception {
        Manga manga = stored();
        manga.setUpdatedChapters(chapters);
        background(() -> {
            Repository.getInstance(context).updateManga(manga);
            return null;
        });
    }

    @Test
    public void alarmIsScheduledAtStartAndAgainAtBootAndRunsTheCheck() {
        skipFirstRun();
        launch();
        // launch alone must have set an RTC_WAKEUP alarm that repeats at the alarm_interval
        // resource.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(context.getResources().getInteger(R.integer.alarm_interval), alarm.getIntervalMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());

        // The list is cleared first, so the alarm found next can only be the one the boot receiver
        // sets, aimed at MyAlarmReceiver.
        alarms().getScheduledAlarms().clear();
        new BootBroadcastReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(MyAlarmReceiver.class.getName(),
                shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        // No check job may be pending until the alarm receiver runs.
        assertFalse(checkJobPending(context));
        new MyAlarmReceiver().onReceive(context, new Intent());
        assertTrue(checkJobPending(context));
    }

    @Test
    public void checkRecordsTheCountThenReportsNewChaptersOnce() throws Exception {
        Manga unico = new Manga("Unico", "https://images.weserv.nl/?url=unico", UNICO);
        unico.setFavorite(true);
        background(() -> AppDatabase.getDatabase(context).mangaDao().insertManga(unico));

        // The first check on a favourite with no stored count only records the current count, 6,
        // as a baseline and posts nothing.
        check();
        waitFor("baseline", () -> "6".equals(uncheckedStored().getUpdatedChapters()));
        assertTrue(notifications().isEmpty());

        // A stored 10 is above the current 6, so the check must leave it unchanged and stay
        // silent.
        store("10");
        check();
        MangaDetailsTest.settle();
        assertEquals("a smaller count changes nothing", "10", stored().getUpdatedChapters());
        assertTrue(notifications().isEmpty());

        // With 4 stored, 6 is a rise. The check must flag the manga as updated recently, store 6,
        // post exactly one notification naming Unico, and leave one row in the updates table, for
        // chapter 6.
        store("4");
        check();
        waitFor("notification", () -> !notifications().isEmpty());
        assertTrue(stored().isUpdatedRecently());
        assertEquals("6", stored().getUpdatedChapters());
        assertEquals(1, notifications().size());
        assertTrue(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Unico"));
        List<String> chapters = background(() -> {
            List<String> out = new java.util.ArrayList<>();
            // Raw SQL on the updates table, run on a background thread; try-with-resources closes
            // the cursor.
            try (android.database.Cursor c = AppDatabase.getDatabase(context).query("SELECT chapter_url FROM updates", null)) {
                while (c.moveToNext()) out.add(c.getString(0));
            }
            return out;
        });
        assertEquals(List.of("https://api.comick.fun/chapter/rv3unc-en-6?tachiyomi=true"), chapters);
    }

    @Test
    public void theJobChecksEveryFavouriteBeforeItEnds() throws Exception {
        // Gone points at a comic the server lacks, so its failed lookup must not stop the job from
        // reaching Unico.
        Manga gone = new Manga("Gone", "https://images.weserv.nl/?url=g", "https://api.comick.fun/comic/no-such-manga");
        gone.setFavorite(true);
        gone.setUpdatedChapters("3");
        Manga unico = new Manga("Unico", "https://images.weserv.nl/?url=unico", UNICO);
        unico.setFavorite(true);
        unico.setUpdatedChapters("4");
        background(() -> {
            AppDatabase.getDatabase(context).mangaDao().insertManga(gone);
            return AppDatabase.getDatabase(context).mangaDao().insertManga(unico);
        });
        CheckMangaUpdates job = Robolectric.buildService(CheckMangaUpdates.class).create().get();
        // onHandleWork is not public, so it is invoked by reflection on a service built by
        // Robolectric, with a background extra of 1.
        Method work = CheckMangaUpdates.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(job, new Intent().putExtra("background", 1));
        // The count is read as soon as onHandleWork returns, so Unico's new count must be stored
        // by then; the notification may still arrive afterwards.
        assertEquals("checked past the missing one, before the job ended", "6", stored().getUpdatedChapters());
        waitFor("notification", () -> !notifications().isEmpty());
    }

    @Test
    public void notificationsOffMeansNothingRuns() throws Exception {
        prefs.edit().putBoolean("notifications", false).commit();
        Manga unico = new Manga("Unico", "https://images.weserv.nl/?url=unico", UNICO);
        unico.setFavorite(true);
        background(() -> AppDatabase.getDatabase(context).mangaDao().insertManga(unico));
        check();
        MangaDetailsTest.settle();
        // With notifications off, the check must not even record a baseline, so the count stays
        // null.
        assertNull(stored().getUpdatedChapters());
    }

    /**
     * Lets a waitFor lambda call stored, turning its checked exception into an AssertionError.
     */
    Manga uncheckedStored() {
        try {
            return stored();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void updatesScreenListsOpensGetsAndClears() throws Exception {
        long now = System.currentTimeMillis();
        background(() -> {
            Repository repository = Repository.getInstance(context);
            // Two rows for Unico, one an hour old and one 72 hours old, which must be labelled
            // TODAY and 3 DAYS AGO.
            repository.addToUpdate(new UpdateItem(1, UNICO, "Unico", "https://images.weserv.nl/?url=u", "6 - Paper Boat", "https://api.comick.fun/chapter/rv3unc-en-6?tachiyomi=true", false, now - HOUR));
            repository.addToUpdate(new UpdateItem(1, UNICO, "Unico", "https://images.weserv.nl/?url=u", "5 - West Wind", "https://api.comick.fun/chapter/rv3unc-en-5?tachiyomi=true", false, now - 72 * HOUR));
            return null;
        });
        skipFirstRun();
        MainActivity activity = launch().get();
        activity.findViewById(R.id.navigation_updates).performClick();
        waitFor("updates", () -> activity.findViewById(R.id.update_list_view) != null);
        RecyclerView list = activity.findViewById(R.id.update_list_view);
        waitFor("rows", () -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        // Takes a row, then invalidates the adapter so that the holder has no adapter position
        // until the next layout. Clicking or long-pressing it in that state must start nothing.
        View stale = list.findViewHolderForAdapterPosition(0).itemView;
        list.getAdapter().notifyDataSetChanged();
        stale.performClick();
        stale.performLongClick();
        assertNull("no position until the next layout", shadowOf(activity).getNextStartedActivity());
        waitFor("laid out", () -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("TODAY", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.update_date)).getText());
        assertEquals("3 DAYS AGO", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.update_date)).getText());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(MangaReader.class.getName(), reader.getComponent().getClassName());
        assertEquals("https://api.comick.fun/chapter/rv3unc-en-6?tachiyomi=true", reader.getStringExtra("url"));

        // The refresh item must toast and queue the check job, and the clear item must empty the
        // list and show the empty layout.
        shadowOf(activity).clickMenuItem(R.id.action_get_updates);
        assertEquals("Checking for updates...", ShadowToast.getTextOfLatestToast());
        assertTrue(checkJobPending(activity));

        shadowOf(activity).clickMenuItem(R.id.clear_updates);
        waitFor("cleared", () -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_updates_layout).getVisibility());
    }

    @Test
    public void aClosedScreenIsNoLongerFedByTheUpdates() throws Exception {
        skipFirstRun();
        ActivityController<MainActivity> controller = launch();
        controller.get().findViewById(R.id.navigation_updates).performClick();
        // The view model outlives the destroyed activity. A row added afterwards must not reach
        // its LiveData, so the value stays the empty list seen before.
        UpdatesViewModel model = new ViewModelProvider(controller.get()).get(UpdatesViewModel.class);
        waitFor("no updates", () -> model.getUpdates().getValue() != null);
        controller.pause().stop().destroy();
        background(() -> {
            Repository.getInstance(context).addToUpdate(new UpdateItem(1, UNICO, "Unico", "https://images.weserv.nl/?url=u", "6", "https://api.comick.fun/chapter/rv3unc-en-6?tachiyomi=true", false, System.currentTimeMillis()));
            return null;
        });
        MangaDetailsTest.settle();
        assertTrue(model.getUpdates().getValue().isEmpty());
    }

    @Test
    public void longPressOpensTheDetailsOfTheUpdatedManga() throws Exception {
        background(() -> {
            Repository.getInstance(context).addToUpdate(new UpdateItem(1, UNICO, "Unico", "https://images.weserv.nl/?url=u", "6", "https://api.comick.fun/chapter/rv3unc-en-6?tachiyomi=true", false, System.currentTimeMillis()));
            return null;
        });
        skipFirstRun();
        MainActivity activity = launch().get();
        activity.findViewById(R.id.navigation_updates).performClick();
        waitFor("updates", () -> activity.findViewById(R.id.update_list_view) != null);
        RecyclerView list = activity.findViewById(R.id.update_list_view);
        waitFor("row", () -> list.findViewHolderForAdapterPosition(0) != null);
        // A long press must show MangaDetails for the row's manga; the test waits for the
        // fragment's view and then for the title Unico.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        waitFor("details", () -> AppStartTest.currentFragment(activity) instanceof MangaDetails
                && ((MangaDetails) AppStartTest.currentFragment(activity)).getView() != null);
        waitFor("title", () -> MangaDetailsTest.text((MangaDetails) AppStartTest.currentFragment(activity), R.id.manga_details_title).equals("Unico"));
    }

    @Test
    public void dayLabelsCountWholeDays() {
        // Labels count whole 24-hour spans back from now: 23 hours gives TODAY, 47 hours gives
        // YESTERDAY, 72 hours plus a second gives 3 DAYS AGO, and a time 5 hours ahead still gives
        // TODAY.
        UpdatesListAdapter adapter = new UpdatesListAdapter(context, null, null);
        long now = System.currentTimeMillis();
        assertEquals("TODAY", adapter.getDays(now - 23 * HOUR));
        assertEquals("YESTERDAY", adapter.getDays(now - 47 * HOUR));
        assertEquals("3 DAYS AGO", adapter.getDays(now - 72 * HOUR - 1000));
        assertEquals("TODAY", adapter.getDays(now + 5 * HOUR));
    }
}
