/*
 * Background job that checks each manga from getLibraryS that has a non-empty URL for new chapters
 * and notifies the user. onHandleWork calls checkForMangaUpdates, which reads the notifications
 * preference and starts the scan thread; onHandleWork then joins that thread so the queued work
 * stays open until the scan ends. The scan compares each stored chapter count with a fresh parse,
 * stores the new count, records an UpdateItem and gathers titles into one notification. A failed
 * parse clears done, and onDestroy then shows a toast unless the work came in as background.
 */
package com.velvero.mangasuki.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.velvero.mangasuki.MainActivity;
import com.velvero.mangasuki.R;
import com.velvero.mangasuki.data.MangaAndChapter;
import com.velvero.mangasuki.data.Repository;
import com.velvero.mangasuki.model.Manga;
import com.velvero.mangasuki.model.MangaChapter;
import com.velvero.mangasuki.model.UpdateItem;
import com.velvero.mangasuki.tools.ParseManga;

import java.util.List;

import timber.log.Timber;

public class CheckMangaUpdates  extends JobIntentService {

    // Job-ID must be unique across your whole app.
    static final int JOB_ID = 1000;
    public static final String CHANNEL_ID = "12";

    /**
     * Static, so it is shared by every instance and reassigned on each check.
     */
    private static SharedPreferences sharedPref;



    /**
     * Runs on the JobIntentService worker thread; the background extra defaults to 1, so only an
     * explicit other value enables the failure toast.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // We have received work to do.  The system or framework is already
        // holding a wake lock for us at this point, so we can just go.
        background = intent.getIntExtra("background", 1) == 1;
        checkForMangaUpdates(CheckMangaUpdates.this);
        // The work, and the wake lock held for it, lasts until the scan is done.
        if (scan != null) {
            try {
                scan.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the framework still sees it after the wait is cut
                // short.
                Thread.currentThread().interrupt();
            }
        }

    }

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, CheckMangaUpdates.class, JOB_ID, work);
    }

    public CheckMangaUpdates() {

    }

    boolean background;
    /**
     * Starts true and is only set false by a failed parse; nothing in the scan sets it back to
     * true.
     */
    boolean done=true;
    /**
     * Null until a scan starts, in which case onHandleWork has nothing to join.
     */
    private Thread scan;

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.e("Done:"+done);
        if(!done&&!background)
            Toast.makeText(getApplication(), "Failed to check fro updates, no internet connection", Toast.LENGTH_LONG).show();
    }

    private Repository repository;


    /**
     * Tapping opens MainActivity with its parent back stack. The notification id is 12 every time,
     * so a new update notice replaces the previous one instead of stacking.
     */
    public static void showNotification(Context context,String title,String text){


        // Create an explicit intent for an Activity in your app
        Intent intent = new Intent(context, MainActivity.class);
// Create the TaskStackBuilder
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(intent);
// Get the PendingIntent containing the entire back stack
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_baseline_local_library_24)
                .setDefaults(Notification.DEFAULT_ALL)
                .setLights(Color.argb(255,100,100,100),500,500)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(text))
                .setContentIntent(resultPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(12, builder.build());

    }


    /**
     * Returns right after starting the scan thread, before any network result arrives;
     * onHandleWork then waits for that thread.
     */
    public void checkForMangaUpdates(Context context) {
        Timber.e("Checking for manga updates");

        sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // Notifications default to on; when off, no scan thread is started, so updates are neither
        // checked nor recorded.
        final boolean notifications = sharedPref.getBoolean("notifications", true);
        if (!notifications) {
            return;
        }

        repository =Repository.getInstance(context);


        scan = new Thread(new Runnable() {
            @Override
            public void run() {
                List<Manga> favoritesList = repository.getLibraryS();

                Timber.e("Favorites List Size:" + favoritesList.size());

                String newChapters="";


                for (int i = 0; i < favoritesList.size(); i++) {
                    Manga manga = favoritesList.get(i);
                    // A missing or non-numeric stored count becomes 0, which is handled as a first
                    // check.
                    int currentChapters = tryParseInt(manga.getUpdatedChapters(),0);
                    Timber.e("Current chapters:" + currentChapters);
                    if (manga.getMangaURL() != null && manga.getMangaURL().length() > 0) {

                        MangaAndChapter mangaAndChapters = ParseManga.parseMangaFromUrl(manga.getMangaURL(),"en");

                        if (mangaAndChapters == null || mangaAndChapters.chapters == null) {
                            // This favourite is skipped; the rest are still checked.
                            done = false;
                            continue;
                        }


                        Timber.e("Found chapters:" + mangaAndChapters.chapters.size());

                        // First sighting: store the count as a baseline without notifying, so
                        // chapters already present are not reported as new.
                        if (currentChapters == 0) {
                            manga.setUpdatedChapters(mangaAndChapters.chapters.size() + "");
                            repository.updateManga(manga);

                        } else if (currentChapters < mangaAndChapters.chapters.size()) {
                            // Example: stored "12" and 14 chapters found adds the title to the
                            // message, flags the manga and stores "14"; if 12 or fewer are found
                            // nothing changes, so a shrinking list does not lower the stored
                            // count.
                            newChapters+="\n"+mangaAndChapters.manga.getTitle();
                            manga.setUpdatedRecently(true);
                            manga.setUpdatedChapters(mangaAndChapters.chapters.size() + "");

                            repository.updateManga(manga);

                            // Index 0 is taken as the latest chapter, relying on the parser's
                            // order; when the stored count is positive the list is non-empty here.
                            MangaChapter latest = mangaAndChapters.chapters.get(0);

                            UpdateItem updateItem = new UpdateItem(manga.getId(), manga.getMangaURL(), manga.getTitle(), manga.getImageURL(), latest.getTitle(), latest.getUrl(), false, System.currentTimeMillis());
                            repository.addToUpdate(updateItem);

                        }
                    }
                }

                // One notification lists every updated title, one per line; none is shown when no
                // count grew.
                if(newChapters.length()>0)
                    showNotification(context,"The manga below have been updated:",newChapters);


            }
        });
        scan.start();

    }

        /**
         * Null or non-numeric input yields defaultVal, e.g. "abc" gives 0 when called with 0.
         */
        public int tryParseInt(String value, int defaultVal) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return defaultVal;
            }
        }
}
