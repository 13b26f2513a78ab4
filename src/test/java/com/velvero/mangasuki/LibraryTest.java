/*
 * Tests the library tab: manga stored through AppDatabase's DAO should appear in the library grid
 * only when marked favourite, a tap should open MangaDetails, and an empty library should show its
 * empty view. Stored rows are written on a background thread before or after the screen opens, and
 * then the test polls the UI with waitFor until the expected state arrives. One test checks that a
 * LibraryViewModel stops receiving database changes once its activity is destroyed. Another test
 * reopens a database file whose stored version has been raised, to show that it still opens. The
 * tests share helpers from BrowseTest, AppStartTest and MangaDetailsTest.
 */
package com.velvero.mangasuki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.velvero.mangasuki.data.AppDatabase;
import com.velvero.mangasuki.model.Manga;
import com.velvero.mangasuki.ui.library.LibraryViewModel;
import com.velvero.mangasuki.ui.mangaDetails.MangaDetails;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class LibraryTest extends AppTestBase {

    /**
     * Skips the first-run dialogs, switches to the dashboard tab, and returns once the library
     * list exists in the view tree.
     */
    MainActivity openLibrary() {
        skipFirstRun();
        MainActivity activity = launch().get();
        activity.findViewById(R.id.navigation_dashboard).performClick();
        waitFor("library", () -> activity.findViewById(R.id.manga_list_view_library) != null);
        return activity;
    }

    @Test
    public void favouritesFillTheGridAndATapOpensTheDetails() throws Exception {
        Manga unico = new Manga("Unico", "https://images.weserv.nl/?url=unico", "https://api.comick.fun/comic/unico");
        unico.setFavorite(true);
        Manga other = new Manga("Not kept", "https://images.weserv.nl/?url=x", "https://api.comick.fun/comic/young-black-jack");
        // The DAO calls run through background because Room rejects main-thread queries by
        // default; the lambda returns the second insert's result only because the helper takes a
        // value-returning block.
        background(() -> {
            AppDatabase.getDatabase(context).mangaDao().insertManga(unico);
            return AppDatabase.getDatabase(context).mangaDao().insertManga(other);
        });
        MainActivity activity = openLibrary();
        RecyclerView grid = activity.findViewById(R.id.manga_list_view_library);
        // Only the favourite is expected: "Not kept" is stored without the flag and must not be
        // listed.
        waitFor("favourite listed", () -> BrowseTest.titlesOf(grid.getAdapter()).equals(java.util.List.of("Unico")));
        assertEquals(View.GONE, activity.findViewById(R.id.no_library_layout).getVisibility());

        // A view holder exists only after layout, so clicking earlier would dereference null.
        waitFor("laid out", () -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor("details", () -> AppStartTest.currentFragment(activity) instanceof MangaDetails
                && AppStartTest.currentFragment(activity).getView() != null);
        waitFor("title", () -> MangaDetailsTest.text((MangaDetails) AppStartTest.currentFragment(activity), R.id.manga_details_title).equals("Unico"));
    }

    @Test
    public void aClosedScreenIsNoLongerFedByTheLibrary() throws Exception {
        skipFirstRun();
        ActivityController<MainActivity> controller = launch();
        controller.get().findViewById(R.id.navigation_dashboard).performClick();
        // Taken from the activity's ViewModelStore; the wait on the next line reads its LiveData,
        // whose first non-null value is the empty library.
        LibraryViewModel model = new ViewModelProvider(controller.get()).get(LibraryViewModel.class);
        waitFor("empty library", () -> model.getManga().getValue() != null);
        // Destroys the activity before the insert, so any delivery that still reached the model
        // would now show Unico.
        controller.pause().stop().destroy();
        Manga unico = new Manga("Unico", "https://images.weserv.nl/?url=unico", "https://api.comick.fun/comic/unico");
        unico.setFavorite(true);
        background(() -> AppDatabase.getDatabase(context).mangaDao().insertManga(unico));
        // The 1.5-second settle gives any late update time to arrive before the list is checked as
        // still empty.
        MangaDetailsTest.settle();
        assertTrue(model.getManga().getValue().isEmpty());
    }

    @Test
    public void aLibraryStoredAtTheCurrentSchemaVersionOpens() throws Exception {
        Manga unico = new Manga("Unico", "https://images.weserv.nl/?url=unico", "https://api.comick.fun/comic/unico");
        unico.setFavorite(true);
        background(() -> AppDatabase.getDatabase(context).mangaDao().insertManga(unico));
        // Closing the database and clearing the INSTANCE singleton makes the next getDatabase
        // reopen the file, so the version written below is what the app reads.
        AppDatabase.getDatabase(context).close();
        resetStatic(AppDatabase.class, "INSTANCE");
        // The file is opened directly with SQLite, outside Room, and try-with-resources closes it
        // before the app opens it again.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("manga_database").getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // The file must already be at version 6 or higher; it is then stamped 7, and the
            // favourite must still be listed from that file.
            assertTrue(db.getVersion() >= 6);
            db.setVersion(7);
        }
        RecyclerView grid = openLibrary().findViewById(R.id.manga_list_view_library);
        waitFor("favourite listed", () -> BrowseTest.titlesOf(grid.getAdapter()).equals(java.util.List.of("Unico")));
    }

    @Test
    public void emptyLibraryShowsTheEmptyView() {
        MainActivity activity = openLibrary();
        // The empty view may turn visible only after the first query returns, so the test waits
        // for it and then checks that the adapter holds no items.
        waitFor("empty view", () -> activity.findViewById(R.id.no_library_layout).getVisibility() == View.VISIBLE);
        assertTrue(((RecyclerView) activity.findViewById(R.id.manga_list_view_library)).getAdapter().getItemCount() == 0);
    }
}
