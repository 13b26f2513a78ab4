/*
 * Tests the MangaDetails screen, which MainActivity.showDetails opens for a manga URL served by
 * StandInServer. The tests cover chapter caching in the database, offline reopening, tapping
 * chapters, refresh, the two URL sources, the error view, the remembered chapter order, the
 * library button and the download dialog. Each test sets the activity field first because open()
 * uses it; open() then waits until either the content or the error view shows. The static helpers
 * settle, text and listed are also used by LibraryTest.
 */
package com.velvero.mangasuki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import com.velvero.mangasuki.data.AppDatabase;
import com.velvero.mangasuki.data.Repository;
import com.velvero.mangasuki.ui.mangaDetails.MangaDetails;
import com.velvero.mangasuki.ui.reader.MangaReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;

public class MangaDetailsTest extends AppTestBase {
    /**
     * The tests below expect this manga to have six chapters and the title "Unico".
     */
    static final String UNICO = "https://api.comick.fun/comic/unico";

    MainActivity activity;

    /**
     * Returns once either the content view or the error view is visible, so it serves failing
     * loads too; the cast throws ClassCastException if the current fragment is some other screen.
     */
    MangaDetails open(String url) {
        activity.showDetails(url);
        waitFor("details", () -> {
            View root = AppStartTest.currentFragment(activity).getView();
            return root != null && (root.findViewById(R.id.manga_details_content).getVisibility() == View.VISIBLE
                    || root.findViewById(R.id.manga_details_error).getVisibility() == View.VISIBLE);
        });
        return (MangaDetails) AppStartTest.currentFragment(activity);
    }

    /**
     * Finds the library row by URL and counts the chapters stored under its id, on a background
     * thread; if the row is missing the lookup fails, so callers that poll catch that as "not
     * yet".
     */
    int storedChapters(String url) throws Exception {
        return background(() -> AppDatabase.getDatabase(context).chaptersDao().countChaptersInManga(
                Repository.getInstance(context).getMangaFromLibrary(url).getId()));
    }

    /** Lets the chapter cache thread and the chapters LiveData settle. */
    static void settle() {
        // The condition turns true only after 1500 ms of wall time, so waitFor keeps polling for
        // that whole span.
        long end = System.currentTimeMillis() + 1500;
        waitFor("settling", () -> System.currentTimeMillis() > end);
    }

    static String text(MangaDetails details, int id) {
        return ((TextView) details.getView().findViewById(id)).getText().toString();
    }

    static int listed(MangaDetails details) {
        // Counts the adapter's items, not the rows on screen, so it also covers rows that are not
        // laid out.
        return ((RecyclerView) details.getView().findViewById(R.id.manga_details_chapters_list)).getAdapter().getItemCount();
    }

    @Test
    public void cachedChaptersAreListedAgainOfflineAndNotStoredTwice() throws Exception {
        skipFirstRun();
        activity = launch().get();
        MangaDetails details = open(UNICO);
        waitFor("chapters cached", () -> {
            try {
                // Before the manga row is stored this lookup throws, and the catch treats that as
                // not cached yet.
                return storedChapters(UNICO) == 6;
            } catch (Exception e) {
                return false;
            }
        });
        settle();
        assertEquals("6 chapters", text(details, R.id.number_of_chapters));
        assertEquals(6, listed(details));

        activity.onBackPressed();
        details = open(UNICO);
        settle();
        // Reopening must leave exactly six stored chapters, so a second load must not insert
        // duplicates.
        assertEquals(6, storedChapters(UNICO));
        assertEquals("6 chapters", text(details, R.id.number_of_chapters));

        activity.onBackPressed();
        // The server's down flag is shared state, so the finally block restores it for any test
        // that runs later.
        StandInServer.setDown(true);
        try {
            details = open(UNICO);
            settle();
            assertEquals("Unico", text(details, R.id.manga_details_title));
            assertEquals("6 chapters", text(details, R.id.number_of_chapters));
            assertEquals(6, listed(details));
        } finally {
            StandInServer.setDown(false);
        }
    }

    @Test
    public void aChapterTapOpensTheReaderOnceItsRowHasAPosition() {
        skipFirstRun();
        activity = launch().get();
        RecyclerView list = open(UNICO).getView().findViewById(R.id.manga_details_chapters_list);
        waitFor("rows", () -> list.findViewHolderForAdapterPosition(0) != null);
        View stale = list.findViewHolderForAdapterPosition(0).itemView;
        // notifyDataSetChanged invalidates the holder's adapter position until the next layout, so
        // a click on the old row view finds no position and must start nothing.
        list.getAdapter().notifyDataSetChanged();
        stale.performClick();
        assertNull("no position until the next layout", shadowOf(activity).getNextStartedActivity());

        waitFor("laid out", () -> list.findViewHolderForAdapterPosition(0) != null);
        // After a new layout the fresh row has a position, and its click starts MangaReader.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(MangaReader.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshShowsTheContentAgain() {
        skipFirstRun();
        activity = launch().get();
        MangaDetails details = open(UNICO);
        View content = details.getView().findViewById(R.id.manga_details_content);

        shadowOf(activity).clickMenuItem(R.id.refresh_action);
        // Refresh hides the content at once, before any reload completes, and the wait then shows
        // it coming back.
        assertEquals(View.GONE, content.getVisibility());
        waitFor("content after refresh", () -> content.getVisibility() == View.VISIBLE);
        assertTrue(text(details, R.id.manga_details_title).equals("Unico"));
    }

    @Test
    public void detailsOfAMangaFromEachSource() {
        skipFirstRun();
        activity = launch().get();
        // A manga page from the HTML site, where 14 chapters are expected; the author text keeps
        // the " ," spacing that the page supplies.
        MangaDetails details = open("https://mangakakalot.com/manga/moonlit-tea-house");
        waitFor("chapters", () -> listed(details) == 14);
        assertEquals("Moonlit Tea House", text(details, R.id.manga_details_title));
        assertEquals("Aiko Haruno ,Mei Sasaki", text(details, R.id.manga_details_author));
        assertEquals("Completed", text(details, R.id.manga_details_status));
        assertTrue(text(details, R.id.manga_details_description).startsWith("A tea house that only opens"));
        assertEquals("14 chapters", text(details, R.id.number_of_chapters));

        activity.onBackPressed();
        // The same checks against the JSON API source, which serves 130 chapters for this manga.
        MangaDetails api = open("https://api.comick.fun/comic/starlit-relay-club");
        waitFor("chapters", () -> listed(api) == 130);
        assertEquals("Starlit Relay Club", text(api, R.id.manga_details_title));
        assertEquals("Yuna Takeshiro", text(api, R.id.manga_details_author));
        assertTrue(text(api, R.id.manga_details_description).startsWith("Four mismatched first-years"));
        assertEquals("130 chapters", text(api, R.id.number_of_chapters));
    }

    @Test
    public void unknownMangaShowsTheErrorView() {
        skipFirstRun();
        activity = launch().get();
        // An unknown slug must show the error view in place of the content, which open() accepts
        // as a finished load.
        MangaDetails details = open("https://api.comick.fun/comic/no-such-manga");
        assertEquals(View.VISIBLE, details.getView().findViewById(R.id.manga_details_error).getVisibility());
        assertEquals(View.GONE, details.getView().findViewById(R.id.manga_details_content).getVisibility());
    }

    @Test
    public void chapterOrderPopupReversesTheListAndIsRemembered() {
        skipFirstRun();
        activity = launch().get();
        MangaDetails details = open(UNICO);
        RecyclerView list = details.getView().findViewById(R.id.manga_details_chapters_list);
        // The chapter list starts with reverse layout on.
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).getReverseLayout());

        details.getView().findViewById(R.id.btn_chapters_filter).performClick();
        // A separate PopupMenu inflated with the same menu supplies a MenuItem with the right id,
        // which is passed straight to the fragment's handler.
        PopupMenu popup = new PopupMenu(activity, list);
        popup.inflate(R.menu.chapters_order);
        details.onMenuItemClick(popup.getMenu().findItem(R.id.chapters_descending));
        assertFalse(((LinearLayoutManager) list.getLayoutManager()).getReverseLayout());

        activity.onBackPressed();
        // A new fragment instance also starts non-reversed, so the choice is kept outside the
        // fragment.
        MangaDetails again = open(UNICO);
        RecyclerView list2 = again.getView().findViewById(R.id.manga_details_chapters_list);
        assertFalse(((LinearLayoutManager) list2.getLayoutManager()).getReverseLayout());
    }

    @Test
    public void libraryButtonFlipsItsLabelAndTheLibrary() throws Exception {
        skipFirstRun();
        activity = launch().get();
        MangaDetails details = open(UNICO);
        MaterialButton button = details.getView().findViewById(R.id.btn_favorite);
        // The button is hidden at first, so the test waits for it to be shown before reading its
        // label.
        waitFor("button", () -> button.getVisibility() == View.VISIBLE);
        assertEquals("ADD TO LIBRARY", button.getText().toString());

        button.performClick();
        // The button is disabled while the change is saved, and the test waits until it is enabled
        // again before reading the new label.
        waitFor("added", () -> button.isEnabled());
        assertEquals("REMOVE FROM LIBRARY", button.getText().toString());
        // The repository lookup is positive while the manga is in the library and 0 after its
        // removal.
        assertTrue(background(() -> Repository.getInstance(context).getLibraryMangaByUrl(UNICO)) > 0);

        button.performClick();
        waitFor("removed", () -> button.isEnabled());
        assertEquals("ADD TO LIBRARY", button.getText().toString());
        assertEquals(0L, (long) background(() -> Repository.getInstance(context).getLibraryMangaByUrl(UNICO)));
    }

    @Test
    public void downloadDialogListsTheChaptersAndChecksAllAndCloses() {
        skipFirstRun();
        activity = launch().get();
        open(UNICO);
        shadowOf(activity).clickMenuItem(R.id.download_action);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Toolbar toolbar = dialog.findViewById(R.id.toolbar);
        assertEquals("Unico", toolbar.getTitle().toString());
        assertEquals("6 chapters", toolbar.getSubtitle().toString());
        ListView rows = dialog.findViewById(R.id.listView);
        assertEquals(6, rows.getCount());
        // The first row's text begins with "6".
        assertTrue(rows.getAdapter().getItem(0).toString().startsWith("6"));

        // Starting with only row 1 checked, check-all leaves rows 0 and 2–5 checked and row 1
        // unchecked, so it inverts each row rather than setting them all.
        rows.setItemChecked(1, true);
        toolbar.getMenu().performIdentifierAction(R.id.action_checkall, 0);
        for (int i = 0; i < 6; i++) assertEquals(i != 1, rows.isItemChecked(i));

        // Clicking the toolbar's image button closes the dialog once the posted work has run.
        BrowseTest.find(toolbar, ImageButton.class).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }
}
