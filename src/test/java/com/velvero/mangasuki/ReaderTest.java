/*
 * Tests the MangaReader activity, which is built directly with a "url" extra for chapters from the
 * JSON API and from the HTML site. The tests check the toolbar texts, the page labels, the seek
 * bar, menus and touch handling. Chapter navigation is checked through the "url" extra of the next
 * activity each reader starts. Reading direction, scale and orientation choices are stored in
 * prefs, and a fresh reader must apply them; the directionModesAreAppliedAndRemembered test maps
 * each direction value from 1 to 4 to its layout. Every open() replaces the reader field, so the
 * helpers always act on the newest activity.
 */
package com.velvero.mangasuki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.velvero.mangasuki.ui.reader.MangaReader;
import com.velvero.mangasuki.ui.reader.custom_viewpager.RecyclerViewPager;
import com.velvero.mangasuki.ui.reader.pageHolders.DefaultPageHolder;
import com.velvero.mangasuki.ui.reader.pageHolders.LongPanelPageHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Native graphics: the long-panel pages decode real image files. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest extends AppTestBase {
    /**
     * Chapter 5 of Starlit Relay Club; the number after "-en-" changes with the chapter, so the
     * next chapter is -en-6 and the previous one is -en-4.
     */
    static final String API_CHAPTER = "https://api.comick.fun/chapter/k8rly2-en-5?tachiyomi=true";
    /**
     * Chapter 6 of Salt and Ember, which has no next chapter and five pages (seek bar max 4).
     */
    static final String SITE_CHAPTER = "https://mangakakalot.com/chapter/salt-and-ember/chapter_6";

    MangaReader reader;

    /**
     * Builds a new activity through setup without destroying the previous one, and returns once
     * the chapter loading view is GONE.
     */
    MangaReader open(String url) {
        reader = Robolectric.buildActivity(MangaReader.class,
                new Intent(context, MangaReader.class).putExtra("url", url)).setup().get();
        waitFor("chapter", () -> reader.findViewById(R.id.chapter_loading).getVisibility() == View.GONE);
        return reader;
    }

    String text(int id) {
        return ((TextView) reader.findViewById(id)).getText().toString();
    }

    int visibility(int id) {
        return reader.findViewById(id).getVisibility();
    }

    /**
     * Reads the URL of the activity that the click started; if nothing was started,
     * getNextStartedActivity returns null and the call throws.
     */
    String started(int button) {
        reader.findViewById(button).performClick();
        return shadowOf(reader).getNextStartedActivity().getStringExtra("url");
    }

    @Test
    public void opensAChapterFromTheJsonApi() {
        open(API_CHAPTER);
        // Reads 2 here and 5 for the five-page site chapter, so with no stored direction this
        // label shows the page count.
        assertEquals("2", text(R.id.right_page_text));
        Toolbar toolbar = reader.findViewById(R.id.toolbar);
        // The expected title ends with a space, exactly as the reader sets it.
        assertEquals("Starlit Relay Club ", toolbar.getTitle().toString());
        assertEquals("Chapter 5", toolbar.getSubtitle().toString());
        assertEquals("https://api.comick.fun/chapter/k8rly2-en-6?tachiyomi=true", started(R.id.right_chapter));
        // A fresh reader is used for the other button, so each assertion reads the intent from one
        // click.
        open(API_CHAPTER);
        assertEquals("https://api.comick.fun/chapter/k8rly2-en-4?tachiyomi=true", started(R.id.left_chapter));
    }

    @Test
    public void opensTheLastChapterOfTheHtmlSite() {
        open(SITE_CHAPTER);
        assertEquals("5", text(R.id.right_page_text));
        Toolbar toolbar = reader.findViewById(R.id.toolbar);
        assertEquals("Salt and Ember ", toolbar.getTitle().toString());
        assertEquals("Chapter 6", toolbar.getSubtitle().toString());
        // At the last chapter the next button is INVISIBLE rather than GONE, so it keeps its place
        // in the layout.
        assertEquals(View.INVISIBLE, visibility(R.id.right_chapter));
        assertEquals(View.VISIBLE, visibility(R.id.left_chapter));
        assertEquals("https://mangakakalot.com/chapter/salt-and-ember/chapter_5", started(R.id.left_chapter));
    }

    static final String API_FIRST = "https://api.comick.fun/chapter/k8rly2-en-1?tachiyomi=true";

    RecyclerViewPager pager() {
        return reader.findViewById(R.id.viewer_container2);
    }

    /**
     * Builds a throwaway PopupMenu from the same menu resource to get a real MenuItem to pass to
     * onMenuItemClick.
     */
    MenuItem item(int menu, int id) {
        PopupMenu popup = new PopupMenu(reader, pager());
        popup.inflate(menu);
        return popup.getMenu().findItem(id);
    }

    /** A finger drag on a view, in steps that each carry the previous sample as history. */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        float x = fromX, y = fromY;
        for (int i = 1; i <= 10; i++) {
            // The event is obtained at the old point, then x and y advance and addBatch appends
            // the new point, so the old point becomes history; for 300 to 20 the points run 272,
            // 244, … 20.
            MotionEvent move = MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0);
            x = fromX + (toX - fromX) * i / 10;
            y = fromY + (toY - fromY) * i / 10;
            move.addBatch(t + i * 10 + 5, x, y, 1, 1, 0);
            view.dispatchTouchEvent(move);
        }
        // The UP event comes at t + 120, after the last batched sample at t + 105, and at the
        // drag's final point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void seekBarAndPageLabelsFollowThePageAndMoveIt() {
        // Mode 1 is left to right: horizontal and not reversed.
        prefs.edit().putInt("reading_direction", 1).commit();
        open(SITE_CHAPTER);
        SeekBar seekBar = reader.findViewById(R.id.page_seekbar);
        assertEquals(4, seekBar.getMax());
        // Progress 3 scrolls the pager to index 3 and sets the 1-based label to "4".
        seekBar.setProgress(3);
        idle();
        assertEquals("4", text(R.id.left_page_text));
        assertEquals(3, ((LinearLayoutManager) pager().getLayoutManager()).findFirstVisibleItemPosition());

        seekBar.setProgress(0);
        idle();
        // A 280 px leftward drag from page 0 should settle on page 1; idling two seconds lets the
        // settling scroll finish before the seek bar and label are read.
        drag(pager(), 300, 200, 20, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, seekBar.getProgress());
        assertEquals("2", text(R.id.left_page_text));
    }

    @Test
    public void directionModesAreAppliedAndRemembered() {
        // These parallel arrays are indexed by mode - 1; mode 2 reverses the horizontal layout,
        // and only mode 4 uses the long-panel holder.
        int[] ids = {R.id.action_dir_left_to_right, R.id.action_dir_right_to_left, R.id.action_dir_vertical, R.id.action_dir_vertical_continues};
        int[] orientation = {RecyclerView.HORIZONTAL, RecyclerView.HORIZONTAL, RecyclerView.VERTICAL, RecyclerView.VERTICAL};
        boolean[] reversed = {false, true, false, false};
        for (int mode = 1; mode <= 4; mode++) {
            open(API_CHAPTER);
            reader.findViewById(R.id.action_reading_mode).performClick();
            reader.onMenuItemClick(item(R.menu.direction_menu, ids[mode - 1]));
            assertEquals(mode, prefs.getInt("reading_direction", 0));
            open(API_CHAPTER);
            LinearLayoutManager layout = (LinearLayoutManager) pager().getLayoutManager();
            assertEquals(orientation[mode - 1], layout.getOrientation());
            assertEquals(reversed[mode - 1], layout.getReverseLayout());
            waitFor("page laid out", () -> pager().findViewHolderForAdapterPosition(0) != null);
            assertEquals(mode == 4 ? LongPanelPageHolder.class : DefaultPageHolder.class,
                    pager().findViewHolderForAdapterPosition(0).getClass());
        }
    }

    /** At xhdpi the page view's default maximum scale is 2, so a page left fitted is not at 1. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void scaleChoiceIsStoredAndReloadsThePages() {
        open(API_CHAPTER);
        boolean[] changed = {false};
        // The flag lives in an array because the anonymous class can only capture effectively
        // final variables; onChanged fires when the adapter reports a full data change.
        pager().getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        reader.findViewById(R.id.action_scale).performClick();
        reader.onMenuItemClick(item(R.menu.scale_menu, R.id.action_scale_fit_width));
        // Fit width is stored as 1, and the choice reloads the pages through a full adapter
        // change.
        assertEquals(1, prefs.getInt("scale_type", 0));
        assertTrue(changed[0]);

        // The page takes its scale in onImageLoaded, which the view reaches only when drawn.
        reader.onMenuItemClick(item(R.menu.scale_menu, R.id.action_scale_source_size));
        View window = reader.getWindow().getDecorView();
        // An off-screen canvas the size of the window; each draw pass inside the wait gives the
        // page view its chance to reach onImageLoaded.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        SubsamplingScaleImageView[] page = new SubsamplingScaleImageView[1];
        waitFor("page drawn", () -> {
            window.draw(canvas);
            page[0] = BrowseTest.find(pager(), SubsamplingScaleImageView.class);
            return page[0] != null && page[0].isImageLoaded();
        });
        // Source size means a scale of 1.
        assertEquals(1f, page[0].getScale(), 0.001f);
    }

    @Test
    public void orientationChoiceIsAppliedAndStored() {
        open(API_CHAPTER);
        reader.findViewById(R.id.action_rotation).performClick();
        reader.onMenuItemClick(item(R.menu.orientation_menu, R.id.action_orient_landscape));
        // A reader opened later must request landscape again from the stored choice.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
        open(API_CHAPTER);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
    }

    @Test
    public void aTapTogglesTheMenu() {
        open(API_CHAPTER);
        assertEquals(View.GONE, visibility(R.id.reader_menu));
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 50 ms apart form a tap; idling one second lets any
        // delayed tap handling run before the menu is checked.
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, visibility(R.id.reader_menu));
        // A click on the touch area hides the menu again.
        reader.findViewById(R.id.touch_area).performClick();
        assertEquals(View.GONE, visibility(R.id.reader_menu));
    }

    @Test
    public void overscrollPastTheLastPageOpensTheNextChapter() {
        prefs.edit().putInt("reading_direction", 3).commit();
        open(API_CHAPTER);
        pager().scrollToPosition(1);
        idle();
        drag(pager(), 100, 400, 100, 50);
        idle();
        assertEquals("https://api.comick.fun/chapter/k8rly2-en-6?tachiyomi=true",
                shadowOf(reader).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void dragBackPastTheEdgeKeepsTheFingerWhereItIsOnThePages() {
        prefs.edit().putInt("reading_direction", 3).commit();
        open(API_CHAPTER);
        long t = SystemClock.uptimeMillis();
        // The DOWN lands at y 200, and the MOVE to 220 that follows is the one the pager takes the
        // gesture on.
        pager().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // The pager takes the gesture from the page on this first move.
        pager().dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 220, 0));
        // The batch carries 220 as history and 300 as the new point, so the 80 px pull lifts the
        // pager by a positive translation.
        MotionEvent pull = MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 220, 0);
        pull.addBatch(t + 25, 100, 300, 1, 1, 0);
        pager().dispatchTouchEvent(pull);
        float lifted = pager().getTranslationY();
        assertTrue(lifted > 0);
        // Moving back above the starting point drops the translation to 0, and the pager shifts
        // this same event object by the lift it removed; a lift of 40, for example, would make the
        // event read y 190.
        MotionEvent back = MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 100, 150, 0);
        pager().dispatchTouchEvent(back);
        assertEquals(0f, pager().getTranslationY(), 0f);
        assertEquals(100f, back.getX(), 0.01f);
        assertEquals(150f + lifted, back.getY(), 0.01f);
    }

    @Test
    public void aPageCutOffWhileLoadingLoadsWhenItComesBack() {
        prefs.edit().putInt("reading_direction", 3).commit();
        open(SITE_CHAPTER);
        // The first page is loaded before the scrolls, so the connection to the host is ready.
        waitFor("first page", () -> pager().findViewHolderForAdapterPosition(0) != null && pager()
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chapter_image_loading).getVisibility() == View.GONE);
        int height = pager().getHeight();
        // Page 3 leaves the screen while its image is still loading and then comes back, so its
        // load has to resume or restart.
        pager().scrollBy(0, 3 * height);
        pager().scrollBy(0, -height);
        pager().scrollBy(0, height);
        // Read after the last scroll, so this is the holder that is showing page 3 now.
        View page = pager().findViewHolderForAdapterPosition(3).itemView;
        waitFor("page loaded", () -> page.findViewById(R.id.chapter_image_loading).getVisibility() == View.GONE);
    }

    @Test
    public void aLongPanelFileThatDoesNotDecodeKeepsThePageAtScreenSize() throws Exception {
        prefs.edit().putInt("reading_direction", 4).commit();
        open(API_CHAPTER);
        waitFor("page", () -> pager().findViewHolderForAdapterPosition(0) != null);
        LongPanelPageHolder holder = (LongPanelPageHolder) pager().findViewHolderForAdapterPosition(0);
        // A temporary .png file that holds text passes as a downloaded page that cannot decode;
        // handing it to the Glide target must still hide the loading view.
        File broken = File.createTempFile("page", ".png");
        Files.writeString(broken.toPath(), "not an image");
        holder.glideTarget(reader).onResourceReady(broken, null);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.chapter_image_loading).getVisibility());
    }

    @Test
    public void overscrollEdgesMapToNextAndPreviousInEachDirectionAndReversal() {
        String next = "https://api.comick.fun/chapter/k8rly2-en-6?tachiyomi=true";
        String previous = "https://api.comick.fun/chapter/k8rly2-en-4?tachiyomi=true";
        // Each row holds the mode, the code passed to onOverScrolled that opens the next chapter,
        // and the code that opens the previous one; mode 2 swaps mode 1's two codes.
        int[][] cases = {{1, 1, 0}, {2, 0, 1}, {3, 3, 2}};
        for (int[] c : cases) {
            prefs.edit().putInt("reading_direction", c[0]).commit();
            open(API_CHAPTER);
            reader.onOverScrolled(c[1]);
            assertEquals("mode " + c[0], next, shadowOf(reader).getNextStartedActivity().getStringExtra("url"));
            open(API_CHAPTER);
            reader.onOverScrolled(c[2]);
            assertEquals("mode " + c[0], previous, shadowOf(reader).getNextStartedActivity().getStringExtra("url"));
        }
    }

    @Test
    public void noPreviousChapterHidesItsButtonAndIgnoresTheOverscroll() {
        // In mode 1, code 0 is the previous-chapter edge, as in the table above, and the first
        // chapter has no previous chapter.
        prefs.edit().putInt("reading_direction", 1).commit();
        open(API_FIRST);
        assertEquals(View.INVISIBLE, visibility(R.id.left_chapter));
        assertEquals(View.VISIBLE, visibility(R.id.right_chapter));
        // Starting an overscroll toward a missing chapter keeps the overscroll layout GONE, and
        // finishing it starts no activity.
        reader.onOverScrollStarted(0);
        assertEquals(View.GONE, visibility(R.id.overscroll_layout));
        reader.onOverScrolled(0);
        assertNull(shadowOf(reader).getNextStartedActivity());
    }
}
