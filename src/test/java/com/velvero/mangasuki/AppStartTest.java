/*
 * Checks app start-up under Robolectric: the launcher activity's bottom bar and the
 * reading-language dialog, a Room write through the DAO read back through Repository, and
 * bottom-bar taps showing each screen's fragment. Database work runs through background because
 * Room refuses the main thread.
 */
package com.velvero.mangasuki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.velvero.mangasuki.data.AppDatabase;
import com.velvero.mangasuki.data.Repository;
import com.velvero.mangasuki.model.Manga;
import com.velvero.mangasuki.ui.browse.BrowseFragment;
import com.velvero.mangasuki.ui.library.LibraryFragment;
import com.velvero.mangasuki.ui.settings.SettingsFragment;
import com.velvero.mangasuki.ui.updates.UpdatesFragment;

import org.junit.Test;

public class AppStartTest extends AppTestBase {

    /**
     * Without skipFirstRun no reading language is stored, so the language dialog shows on the
     * first launch.
     */
    @Test
    public void launcherStartsMainWithBottomBarAndLanguageDialog() {
        MainActivity activity = launch().get();

        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // The bar must hold exactly four items, in the order of ids.
        assertEquals(4, menu.size());
        int[] ids = {R.id.navigation_home, R.id.navigation_updates, R.id.navigation_dashboard, R.id.navigation_notifications};
        for (int i = 0; i < ids.length; i++) assertEquals(ids[i], menu.getItem(i).getItemId());
        assertNotNull(dialogWith("Select your reading language"));
    }

    @Test
    public void databaseOpensAndMangaWrittenThroughDaoIsReadThroughRepository() throws Exception {
        AppDatabase db = AppDatabase.getDatabase(context);
        Manga manga = new Manga("Title", "https://img/x.png", "https://site/manga/x", "Desc", "Ongoing", "A ,B", null);
        long id = background(() -> {
            // Opening the writable database first makes Room create it before the insert; the
            // insert returns the row id later compared with the read-back id.
            db.getOpenHelper().getWritableDatabase();
            return db.mangaDao().insertManga(manga);
        });

        // The lookup is by the manga's URL, which must match the one inserted.
        Manga read = background(() -> Repository.getInstance(context).getMangaFromLibrary("https://site/manga/x"));
        assertEquals(id, read.getId());
        assertEquals("Title", read.getTitle());
        assertEquals("A ,B", read.getAuthors());
        assertEquals("Ongoing", read.getStatus());
    }

    @Test
    public void tappingEachBottomBarItemShowsItsFragment() {
        skipFirstRun();
        MainActivity activity = launch().get();
        // ids and shown are paired by index: each tap must leave the matching fragment class on
        // screen.
        int[] ids = {R.id.navigation_updates, R.id.navigation_dashboard, R.id.navigation_notifications, R.id.navigation_home};
        Class<?>[] shown = {UpdatesFragment.class, LibraryFragment.class, SettingsFragment.class, BrowseFragment.class};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            // An always-true condition makes waitFor idle the main looper once, so the navigation
            // transaction commits before the check.
            waitFor("navigation", () -> true);
            assertTrue(shown[i].isInstance(currentFragment(activity)));
        }
    }

    /**
     * The visible screen is the NavHostFragment's primary navigation fragment; BrowseTest uses
     * this too.
     */
    static Fragment currentFragment(MainActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
