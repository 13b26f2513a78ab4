/*
 * Exercises the browse grid served by StandInServer, with the source chosen through the
 * "sourceOption" preference before launch: the tests treat source 0 as the JSON API and source 1
 * as the paged HTML site. Titles are read from the grid adapter's private "mangaList" by
 * reflection and polled until they match. The tests cover paging on scroll, failed requests with
 * the server set down, search, filters and their reset, long-press adding to the library, and the
 * review-mode switch driven by the server's review value. Tests that set the server down restore
 * it in a finally block so later tests see it up.
 */
package com.velvero.mangasuki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvero.mangasuki.data.Repository;
import com.velvero.mangasuki.ui.browse.BrowseFragment;
import com.velvero.mangasuki.ui.browse.dialogs.FiltersDialog;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubserver.StandInServer;

public class BrowseTest extends AppTestBase {
    /**
     * Set by start or by the review-mode tests, which launch without start.
     */
    MainActivity activity;

    /**
     * The source is stored before the activity is built, so the launch already reads the chosen
     * one.
     */
    void start(int source) {
        skipFirstRun();
        prefs.edit().putInt("sourceOption", source).commit();
        activity = launch().get();
    }

    RecyclerView grid() {
        return activity.findViewById(R.id.manga_list_view);
    }

    /** The titles the grid's adapter holds, in order. */
    List<String> titles() {
        return titlesOf(grid().getAdapter());
    }

    /**
     * Null entries are skipped, so only loaded manga are counted.
     */
    static List<String> titlesOf(RecyclerView.Adapter adapter) {
        List<String> out = new ArrayList<>();
        try {
            java.lang.reflect.Field field = adapter.getClass().getDeclaredField("mangaList");
            field.setAccessible(true);
            for (Object manga : (List<?>) field.get(adapter))
                if (manga != null) out.add(((com.velvero.mangasuki.model.Manga) manga).getTitle());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return out;
    }

    /**
     * On timeout the AssertionError from waitFor is replaced by assertEquals, so the failure shows
     * the expected and actual titles rather than only "Timed out".
     */
    void waitForTitles(String... expected) {
        try {
            waitFor("titles", () -> titles().equals(List.of(expected)));
        } catch (AssertionError e) {
            assertEquals(List.of(expected), titles());
        }
    }

    @Test
    public void gridFromTheJsonApi() {
        start(0);
        waitForTitles("Starlit Relay Club", "The Lantern Keeper's Apprentice", "Say Hello to Black Jack",
                "Young Black Jack", "Paper Cranes in Autumn", "Unico");
    }

    @Test
    public void gridFromTheHtmlSiteLoadsOneMorePageEachTimeTheBottomIsReached() {
        start(1);
        waitForTitles("Glass Garden Princess", "Salt and Ember", "Moonlit Tea House", "Hero Club After Hours");
        // Scrolling far past the end reaches the bottom and loads page two, appending four titles
        // to the first four.
        grid().scrollBy(0, 10000);
        String[] two = {"Glass Garden Princess", "Salt and Ember", "Moonlit Tea House", "Hero Club After Hours",
                "Ironbark Vanguard", "Clockwork Sky Pirates", "Lighthouse Postman", "Copper Fox Detective"};
        waitForTitles(two);
        SwipeRefreshLayout spinner = activity.findViewById(R.id.swipe_refresh);
        waitFor("page two shown", () -> !spinner.isRefreshing());
        MangaDetailsTest.settle();
        // Page three must not load on its own: after the spinner stops the grid still holds
        // exactly the eight titles.
        assertEquals("page three waits for the next scroll", List.of(two), titles());
        grid().scrollBy(0, 10000);
        // Page three adds one title, giving nine with "Winter Orchard" last.
        waitFor("page three", () -> titles().size() == 9 && titles().get(8).equals("Winter Orchard"));
    }

    @Test
    public void aFailedNextPageKeepsTheGridAndStopsTheSpinner() {
        start(1);
        waitForTitles("Glass Garden Princess", "Salt and Ember", "Moonlit Tea House", "Hero Club After Hours");
        SwipeRefreshLayout spinner = activity.findViewById(R.id.swipe_refresh);
        // With the server down the scroll still starts a request at once, so the spinner is on; it
        // must stop on failure while the first page stays.
        StandInServer.setDown(true);
        try {
            grid().scrollBy(0, 10000);
            assertTrue(spinner.isRefreshing());
            waitFor("spinner stops", () -> !spinner.isRefreshing());
            assertEquals(List.of("Glass Garden Princess", "Salt and Ember", "Moonlit Tea House", "Hero Club After Hours"), titles());
        } finally {
            StandInServer.setDown(false);
        }
    }

    @Test
    public void searchSubmittedAndCleared() {
        start(0);
        waitFor("grid", () -> titles().size() == 6);
        // The SearchView is found by type under the decor view; submitting the query filters to
        // two titles, and clearing it without submitting brings back all six.
        activity.findViewById(R.id.app_bar_search).performClick();
        SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);
        search.setQuery("black jack", true);
        waitForTitles("Say Hello to Black Jack", "Young Black Jack");
        search.setQuery("", false);
        waitFor("full list", () -> titles().size() == 6);
    }

    @Test
    public void filtersAppliedReachTheSourceAndReset() {
        start(0);
        waitFor("grid", () -> titles().size() == 6);
        activity.findViewById(R.id.filters_fab).performClick();
        waitFor("filters sheet", () -> activity.getSupportFragmentManager().findFragmentByTag("bottomSheet") != null);
        View sheet = ((FiltersDialog) activity.getSupportFragmentManager().findFragmentByTag("bottomSheet")).getView();
        ((Spinner) sheet.findViewById(R.id.order_spinner)).setSelection(1);
        ExpandableListView genres = sheet.findViewById(R.id.genresList);
        genres.getExpandableListAdapter().getChildView(0, 2, false, null, genres).performClick();
        sheet.findViewById(R.id.apply_filters_btn).performClick();
        waitForTitles("Starlit Relay Club", "Unico");
        assertEquals(1, prefs.getInt("orderBy", 0));

        activity.findViewById(R.id.filters_fab).performClick();
        // The second open also waits for the sheet's view, because the reset button is reached
        // through getView.
        waitFor("filters sheet", () -> activity.getSupportFragmentManager().findFragmentByTag("bottomSheet") != null
                && activity.getSupportFragmentManager().findFragmentByTag("bottomSheet").getView() != null);
        activity.getSupportFragmentManager().findFragmentByTag("bottomSheet").getView()
                .findViewById(R.id.reset_filters_btn).performClick();
        waitForTitles("Starlit Relay Club", "The Lantern Keeper's Apprentice", "Say Hello to Black Jack",
                "Young Black Jack", "Paper Cranes in Autumn", "Unico");
        // Reset restores all six titles and writes 0; the default -1 shows the key was actually
        // written.
        assertEquals(0, prefs.getInt("orderBy", -1));
    }

    @Test
    public void longPressAddsToTheLibraryOnce() throws Exception {
        start(0);
        waitFor("grid", () -> titles().size() == 6);
        // notifyDataSetChanged leaves the held view without an adapter position until the next
        // layout, so its click and long press must do nothing and the browse fragment stays shown.
        View stale = grid().findViewHolderForAdapterPosition(0).itemView;
        grid().getAdapter().notifyDataSetChanged();
        stale.performClick();
        stale.performLongClick();
        idle();
        assertTrue("no position until the next layout", AppStartTest.currentFragment(activity) instanceof BrowseFragment);

        // After relayout the first item's long press adds it: the snackbar appears and the library
        // lookup by URL returns a value above 0.
        grid().findViewHolderForAdapterPosition(0).itemView.performLongClick();
        waitFor("added snackbar", () -> texts(activity.getWindow().getDecorView()).contains("Added to library"));
        Repository repository = Repository.getInstance(context);
        String url = "https://api.comick.fun/comic/starlit-relay-club";
        waitFor("stored as favourite", () -> {
            try {
                // The lookup runs off the main thread for Room; any exception counts as not yet
                // stored, so polling goes on.
                return background(() -> repository.getLibraryMangaByUrl(url)) > 0;
            } catch (Exception e) {
                return false;
            }
        });
        // A second long press on the same manga must report it is already stored instead of adding
        // it again.
        grid().findViewHolderForAdapterPosition(0).itemView.performLongClick();
        waitFor("already snackbar", () -> texts(activity.getWindow().getDecorView()).contains("Already in library"));
    }

    @Test
    public void reviewModeOnShowsTheReviewTitlesAndMaintenanceMessage() {
        // Review value 1 with no override stored: the grid shows the three review titles, the
        // maintenance dialog appears, and the override stays false.
        StandInServer.setReviewValue(1);
        prefs.edit().putString("chapters_lang", "gb").putBoolean("disclaimerOk", true).commit();
        activity = launch().get();
        waitForTitles("Say Hello to Black Jack", "Young Black Jack", "Unico");
        waitFor("maintenance dialog", () -> dialogWith(context.getString(R.string.maintenance_title)) != null);
        assertTrue(!prefs.getBoolean("overrideReviewMode", false));
    }

    @Test
    public void reviewModeOffShowsTheSource() {
        // Without setting the server's review value, the app stores the override itself and then
        // loads the normal source.
        prefs.edit().putString("chapters_lang", "gb").putBoolean("disclaimerOk", true).commit();
        activity = launch().get();
        waitFor("review mode left", () -> prefs.getBoolean("overrideReviewMode", false));
        waitFor("source grid", () -> titles().size() == 6);
    }

    @Test
    public void failedPageShowsNoResults() {
        // start runs inside try so the server is set up again even if the launch fails.
        StandInServer.setDown(true);
        try {
            start(0);
            View noResults = activity.findViewById(R.id.no_results_layout);
            // A failed first page shows the no-results layout and hides the grid completely.
            waitFor("no results", () -> noResults.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, grid().getVisibility());
        } finally {
            StandInServer.setDown(false);
        }
    }

    /**
     * Depth-first search that checks a view before its children and returns the first match of the
     * type, or null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
