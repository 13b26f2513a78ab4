/*
 * Shows one manga chapter as a list of page images, either paged or continuous, and lets the
 * reader change chapter, reading direction, image scale and screen orientation. onCreate wires the
 * views, asks MangaReaderViewModel for the chapter at the "url" extra, and fills MangaPageAdapter,
 * the page seekbar and the toolbar when the chapter arrives. Direction, scale and orientation
 * choices are written to the app's preference file and read back on the next launch. An
 * interstitial or rewarded ad is offered when at least five minutes have passed since the last
 * one. A tap toggles the menu overlay, and overscrolling past the first or last page opens the
 * neighbouring chapter through that chapter's button.
 */
package com.velvero.mangasuki.ui.reader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GestureDetectorCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.velvero.mangasuki.R;
import com.velvero.mangasuki.model.Chapter;
import com.velvero.mangasuki.tools.AdManager;
import com.velvero.mangasuki.tools.ReaderConfig;
import com.velvero.mangasuki.ui.reader.adapters.MangaPageAdapter;
import com.velvero.mangasuki.ui.reader.custom_viewpager.CustomLayoutManager;
import com.velvero.mangasuki.ui.reader.custom_viewpager.RecyclerViewPager;
import com.velvero.mangasuki.ui.reader.custom_viewpager.overscroll.OnOverScrollListener;
import com.velvero.mangasuki.ui.reader.views.ReaderSeekBar;

import timber.log.Timber;

public class MangaReader extends AppCompatActivity implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, PopupMenu.OnMenuItemClickListener, OnOverScrollListener {

    /**
     * The values onMenuItemClick stores under "reading_direction". onCreate falls back to
     * RIGHT_TO_LEFT when nothing is stored.
     */
    final int LEFT_TO_RIGHT = 1;

    final int RIGHT_TO_LEFT = 2;

    final int VERTICAL = 3;

    final int VERTICAL_CONTINUES = 4;

    /**
     * Set to this activity in onCreate before any listener can fire. The click handlers, the toast
     * and onDestroy's Glide calls read it.
     */
    private Context mContext;

    private FrameLayout readerMenu;

    private FrameLayout readerContainer;

    private FrameLayout touchArea;

    private TextView leftPage;

    private TextView rightPage;

    private ImageButton directionBtn;

    private ImageButton scaleBtn;

    private ImageButton orientationBtn;

    private ImageButton nextChapter;

    private ImageButton prevChapter;

    private FrameLayout chapterLoading;

    private int CLICK_ACTION_THRESHOLD = 200;

    private float startX;

    private float startY;

    private boolean isFullscreen = true;

    /**
     * Stays null until the observer gets a non-null chapter, so the next and previous buttons do
     * nothing before the load finishes.
     */
    private Chapter chapter;

    /**
     * Taken from the "url" extra and written back under the same key in onSaveInstanceState. It
     * stays null when the extra is absent.
     */
    private String chapterUrl;

    private ImageView overscrollArrow;

    private FrameLayout overscrollLayout;

    private TextView overscrollText;

    private MangaPageAdapter mMangaPageAdapter;

    private MangaReaderViewModel mangaReaderViewModel;

    private Toolbar myToolbar;

    private ReaderSeekBar pageSeekBar;

    private GestureDetectorCompat mDetector;

    private AdManager adManager;

    /**
     * One editor is created in onCreate and reused for every preference write. Each write is
     * followed by commit(), so the values are stored before the next step runs.
     */
    private SharedPreferences.Editor myEdit;

    private SharedPreferences sharedPreferences;

    /**
     * setScrollDirection reconfigures this pager and its single layoutManager instance whenever
     * the reading mode changes.
     */
    private RecyclerViewPager mRecyclerView;

    private CustomLayoutManager layoutManager;

    /**
     * Empties Glide's memory cache on the main thread and its disk cache on a separate thread, so
     * the page images of a closed chapter are not kept.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Glide.get(mContext.getApplicationContext()).clearMemory();

        // Disk cache must be cleared off the main thread
        class ClearThread extends Thread {

            @Override
            public void run() {
                Glide.get(mContext.getApplicationContext()).clearDiskCache();
            }
        }

        new ClearThread().start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manga_reader_activity);
        sharedPreferences = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        myEdit = sharedPreferences.edit();
        readerMenu = findViewById(R.id.reader_menu);
        touchArea = findViewById(R.id.touch_area);
        pageSeekBar = findViewById(R.id.page_seekbar);
        leftPage = findViewById(R.id.left_page_text);
        rightPage = findViewById(R.id.right_page_text);
        directionBtn = findViewById(R.id.action_reading_mode);
        scaleBtn = findViewById(R.id.action_scale);
        orientationBtn = findViewById(R.id.action_rotation);
        nextChapter = findViewById(R.id.right_chapter);
        prevChapter = findViewById(R.id.left_chapter);
        chapterLoading = findViewById(R.id.chapter_loading);
        mRecyclerView = findViewById(R.id.viewer_container2);
        overscrollLayout = findViewById(R.id.overscroll_layout);
        overscrollArrow = findViewById(R.id.overscroll_arrow);
        overscrollText = findViewById(R.id.overscroll_text);
        readerContainer = findViewById(R.id.reader_container);
        mMangaPageAdapter = new MangaPageAdapter(this);
        // Vertical is only the starting layout. setScrollDirection at the end of onCreate applies
        // the stored reading direction to this same layoutManager.
        layoutManager = new CustomLayoutManager(this, CustomLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setAdapter(mMangaPageAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLongClickable(false);
        // Keeps the seekbar on the visible page. Its change listener then updates the page label
        // and scrolls to the same position, which the pager is already on.
        mRecyclerView.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                pageSeekBar.setProgress(newPosition);
            }
        });
        mRecyclerView.setOnOverScrollListener(this);

        mContext = this;
        directionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDirectionPopup(v);
            }
        });
        scaleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScalePopup(v);
            }
        });
        orientationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrientationPopup(v);
            }
        });
        // Opens the next chapter as a new MangaReader with the next URL and closes this one, so
        // back navigation does not return to the old chapter.
        nextChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chapter != null) {
                    Intent intent = new Intent(mContext, MangaReader.class);
                    intent.putExtra("url", chapter.getNextUrl());
                    finish();
                    startActivity(intent);
                }
            }
        });
        // Works like the next-chapter button but uses the previous chapter's URL.
        prevChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chapter != null) {
                    Intent intent = new Intent(mContext, MangaReader.class);
                    intent.putExtra("url", chapter.getPreviousUrl());
                    finish();
                    startActivity(intent);
                }
            }
        });

        myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        if (intent.getStringExtra("url") != null) {
            chapterUrl = intent.getStringExtra("url");
        }
        mangaReaderViewModel = new ViewModelProvider(this).get(MangaReaderViewModel.class);

        mDetector = new GestureDetectorCompat(this, this);

        // The loading overlay blocks setFullscreen(false), so the menu cannot be opened until a
        // chapter has arrived.
        chapterLoading.setVisibility(View.VISIBLE);
        mangaReaderViewModel.getChapter(chapterUrl).removeObservers(this);
        mangaReaderViewModel.getChapter(chapterUrl).observe(this, new Observer<Chapter>() {
            @Override
            public void onChanged(Chapter resultChapter) {

                // A null chapter means the load failed. The activity shows a toast and closes.
                if (resultChapter != null) {
                    chapterLoading.setVisibility(View.GONE);
                    chapter = resultChapter;
                    mMangaPageAdapter.setImagesList(resultChapter.getImagesUrl(), resultChapter.getUrl());
                    // The right label shows the page count. The seekbar runs over zero-based
                    // indexes, so 20 pages give progress 0 to 19, and the left label adds 1 to
                    // show 1 to 20.
                    rightPage.setText("" + resultChapter.getImagesUrl().size());
                    pageSeekBar.setMax(resultChapter.getImagesUrl().size() - 1);
                    Timber.e("Result:" + resultChapter.getTitle());

                    String title = resultChapter.getTitle();
                    // The search ignores case but the substrings keep the original case. For
                    // example, "One Piece Chapter 5" has "chapter" at index 10, so the title is
                    // "One Piece " and the subtitle is "Chapter 5". When the word is at index 0 or
                    // missing, the whole title goes into the title.
                    if (title.toLowerCase().indexOf("chapter") > 0) {
                        myToolbar.setTitle(title.substring(0, title.toLowerCase().indexOf("chapter")));
                        myToolbar.setSubtitle(title.substring(title.toLowerCase().indexOf("chapter"), title.length()));
                    } else {
                        myToolbar.setTitle(title);
                    }

                    // A null or empty next URL hides the button. onOverScrollStarted and
                    // onOverScrolled check this visibility, so the overscroll jump to that chapter
                    // is turned off as well.
                    if (resultChapter.getNextUrl() == null || resultChapter.getNextUrl().length() == 0) {
                        nextChapter.setVisibility(View.INVISIBLE);
                    }
                    if (resultChapter.getPreviousUrl() == null || resultChapter.getPreviousUrl().length() == 0) {
                        prevChapter.setVisibility(View.INVISIBLE);
                    }

                } else {
                    Timber.e("IS NULL");
                    Toast.makeText(mContext, "Couldn't load the chapter, please try again.", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });

        pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This runs for user drags and also for the setProgress call from the page
                // listener.
                leftPage.setText(progress + 1 + "");
                mRecyclerView.scrollToPosition(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // touchArea toggles the menu with ordinary clicks. Taps while the menu is hidden go
        // through the gesture detector in dispatchTouchEvent instead.
        touchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullScreen();
            }
        });
        int direction = sharedPreferences.getInt("reading_direction", RIGHT_TO_LEFT);
        setScrollDirection(direction);

        // The stored orientation is an ActivityInfo constant. The default is the same value as the
        // "free" menu choice.
        int orientation = sharedPreferences.getInt("reading_orientation", ActivityInfo.SCREEN_ORIENTATION_USER);
        setRequestedOrientation(orientation);

        // The reader always opens with the menu hidden and the window in fullscreen.
        setFullscreen(true);

        // The threshold is 5 * 60 * 1000 = 300000 ms. A missing "addShowedAt" reads as 0, so the
        // first launch passes the check.
        if (System.currentTimeMillis() - sharedPreferences.getLong("addShowedAt", 0) >= 5 * 60 * 1000) {
            showAds();
        }

    }

    /**
     * Any stored "subscriptionType" value skips ads entirely. "adsShowed" counts the interstitials
     * shown since the last rewarded ad, and "addShowedAt" is updated only when an ad is actually
     * shown.
     */
    public void showAds() {
        if (sharedPreferences.contains("subscriptionType")) {
            return;
        }
        adManager = AdManager.getInstance();
        InterstitialAd interstitialAd = AdManager.getAd();
        final RewardedAd rewardedAd = AdManager.getRewardedAd();
        if (rewardedAd == null) {
            // Asks AdManager to prepare a rewarded ad for a later call. This call still works with
            // the null it already read.
            AdManager.createRewardedAd(this);
        }
        // Every fourth ad prefers a rewarded ad over an interstitial
        if (sharedPreferences.getInt("adsShowed", 0) >= 3) {
            Timber.e("Check for rewarded");
            if (rewardedAd != null) {
                myEdit.putInt("adsShowed", 0);
                myEdit.putLong("addShowedAt", System.currentTimeMillis());
                myEdit.commit();
                rewardedAd.show(this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                    }
                });
            } else {
                Timber.e("Rewarded not available check for inter");
                if (interstitialAd != null) {
                    myEdit.putLong("addShowedAt", System.currentTimeMillis());
                    myEdit.commit();
                    interstitialAd.show(this);
                } else {
                    Timber.e("Ad is null");
                    // When neither ad is ready, no timestamp is written, so the next onCreate
                    // tries again without waiting five minutes.
                    AdManager.createAd(this);
                }
            }
        } else {

            if (interstitialAd != null) {
                myEdit.putLong("addShowedAt", System.currentTimeMillis());
                myEdit.putInt("adsShowed", sharedPreferences.getInt("adsShowed", 0) + 1);
                myEdit.commit();
                interstitialAd.show(this);
            } else {
                Timber.e("Ad is null");
                AdManager.createAd(this);
            }
        }
    }

    /**
     * The gesture detector sees touches only while the menu is hidden. An event it consumes does
     * not reach the pager. Otherwise, and whenever the menu is visible, touches are dispatched
     * normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (readerMenu.getVisibility() == View.GONE) {
            if (this.mDetector.onTouchEvent(ev)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("url", chapterUrl);
        super.onSaveInstanceState(outState);
    }

    /**
     * This runs after onCreate, so the restored URL changes what later saves store but not the
     * chapter onCreate already requested.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        chapterUrl = savedInstanceState.getString("url");
    }

    /**
     * The menu's visibility decides the current state, not the isFullscreen field.
     */
    public void toggleFullScreen() {
        if (readerMenu.getVisibility() == View.VISIBLE) {
            setFullscreen(true);
        } else {
            setFullscreen(false);
        }
    }

    /**
     * Hiding the menu always succeeds. Showing it is ignored while the loading overlay is visible,
     * which keeps the menu closed until a chapter has loaded.
     */
    public void setFullscreen(boolean isFullscreen) {
        if (isFullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            readerMenu.setVisibility(View.GONE);
        } else {
            if (chapterLoading.getVisibility() == View.GONE) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                readerMenu.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The adapter is told the direction first. The modes differ in orientation, reversal, sticky
     * paging, fixed size and whole-view zoom: RIGHT_TO_LEFT is a reversed horizontal layout, and
     * only VERTICAL_CONTINUES turns off sticky paging and fixed size and turns on whole-view zoom.
     * A value outside the four constants leaves the layout unchanged but still rebinds the pages
     * and resets overscroll.
     */
    public void setScrollDirection(int direction) {
        mMangaPageAdapter.scrollDirectionChanged(direction);
        switch (direction) {
            case LEFT_TO_RIGHT:
                mRecyclerView.setWholeViewZoomEnabled(false);
                layoutManager.setOrientation(CustomLayoutManager.HORIZONTAL);
                layoutManager.setReverseLayout(false);
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setSticky(true);
                mRecyclerView.setLayoutManager(layoutManager);
                break;
            case RIGHT_TO_LEFT:
                mRecyclerView.setWholeViewZoomEnabled(false);
                layoutManager.setOrientation(CustomLayoutManager.HORIZONTAL);
                layoutManager.setReverseLayout(true);
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setSticky(true);
                mRecyclerView.setLayoutManager(layoutManager);
                break;
            case VERTICAL:
                mRecyclerView.setWholeViewZoomEnabled(false);
                mRecyclerView.setSticky(true);
                layoutManager.setOrientation(CustomLayoutManager.VERTICAL);
                layoutManager.setReverseLayout(false);
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setLayoutManager(layoutManager);
                break;
            case VERTICAL_CONTINUES:
                mRecyclerView.setWholeViewZoomEnabled(true);
                mRecyclerView.setSticky(false);
                mRecyclerView.setHasFixedSize(false);
                layoutManager.setOrientation(CustomLayoutManager.VERTICAL);
                layoutManager.setReverseLayout(false);
                mRecyclerView.setLayoutManager(layoutManager);
                break;
        }
        // Rebinds every page and resets the overscroll handling so both match the new layout.
        mMangaPageAdapter.notifyDataSetChanged();
        mRecyclerView.initOverscroll();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the reader.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * All three popups use this activity as their click listener, and onMenuItemClick tells them
     * apart by item id.
     */
    public void showDirectionPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.direction_menu, popup.getMenu());
        popup.show();
    }

    public void showScalePopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.scale_menu, popup.getMenu());
        popup.show();
    }

    public void showOrientationPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.orientation_menu, popup.getMenu());
        popup.show();
    }

    /**
     * scale_type holds a ReaderConfig scale, or -1 for source size, and it is committed before
     * reload().
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // Each direction is committed to preferences first and then applied, so onCreate
            // restores it on the next launch.
            case R.id.action_dir_left_to_right:
                myEdit.putInt("reading_direction", LEFT_TO_RIGHT);
                myEdit.commit();
                setScrollDirection(LEFT_TO_RIGHT);
                return true;
            case R.id.action_dir_right_to_left:
                myEdit.putInt("reading_direction", RIGHT_TO_LEFT);
                myEdit.commit();
                setScrollDirection(RIGHT_TO_LEFT);
                return true;
            case R.id.action_dir_vertical:
                myEdit.putInt("reading_direction", VERTICAL);
                myEdit.commit();
                setScrollDirection(VERTICAL);
                return true;
            case R.id.action_dir_vertical_continues:
                myEdit.putInt("reading_direction", VERTICAL_CONTINUES);
                myEdit.commit();
                setScrollDirection(VERTICAL_CONTINUES);
                return true;
            case R.id.action_scale_fit_height:
                myEdit.putInt("scale_type", ReaderConfig.SCALE_FIT_H);
                myEdit.commit();
                mMangaPageAdapter.reload();
                return true;
            case R.id.action_scale_fit_screen:
                myEdit.putInt("scale_type", ReaderConfig.SCALE_FIT);
                myEdit.commit();
                mMangaPageAdapter.reload();
                return true;
            case R.id.action_scale_fit_width:
                myEdit.putInt("scale_type", ReaderConfig.SCALE_FIT_W);
                myEdit.commit();
                mMangaPageAdapter.reload();
                return true;
            case R.id.action_scale_source_size:
                myEdit.putInt("scale_type", -1);
                myEdit.commit();
                mMangaPageAdapter.reload();
                return true;
            // The orientation is applied right away and stored for onCreate to apply again on the
            // next launch.
            case R.id.action_orient_free:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                myEdit.putInt("reading_orientation", ActivityInfo.SCREEN_ORIENTATION_USER);
                myEdit.commit();
                return true;
            case R.id.action_orient_landscape:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                myEdit.putInt("reading_orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                myEdit.commit();
                return true;
            case R.id.action_orient_portrait:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                myEdit.putInt("reading_orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                myEdit.commit();
                return true;
            default:
                // Any other id is left unhandled.
                return false;
        }
    }

    /**
     * This fires only for a tap that did not become a double tap. It returns true, so
     * dispatchTouchEvent consumes the tap after the menu is toggled.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        toggleFullScreen();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    /**
     * Returning false here and in the other gesture callbacks lets those touches reach the pager,
     * so scrolling and flinging still work.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onOverScrollFlying(int direction, int flyingValue) {

    }

    @Override
    public boolean onOverScrollFinished(int direction, int overScrolledDistance) {
        // Hides the hint when the overscroll ends. Returning false leaves the rest of the handling
        // to the pager.
        overscrollLayout.setVisibility(View.GONE);
        return false;
    }

    // Returns -1 when the overscroll points to the previous chapter, 1 for the next one
    private int getRealDirection(int direction) {
        boolean isReversed;
        // For example, with no reversal, the top and left edges give -1 (previous chapter) and the
        // bottom and right edges give 1 (next chapter). A reversed layout swaps these.
        if (direction == RecyclerViewPager.EDGE_TOP || direction == RecyclerViewPager.EDGE_LEFT) {
            isReversed = !mRecyclerView.isReversed();
        } else {
            isReversed = mRecyclerView.isReversed();
        }
        return isReversed ? -1 : 1;
    }

    /**
     * The "previous" or "next" hint is shown only while that chapter's button is visible. The
     * arrow points up for the top edge, left for the left edge, down for the bottom edge and right
     * for the right edge.
     */
    @Override
    public void onOverScrollStarted(int direction) {
        if (getRealDirection(direction) == -1) {
            if (prevChapter.getVisibility() == View.VISIBLE) {
                overscrollText.setText(R.string.go_to_previous_chapter);
                overscrollLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (nextChapter.getVisibility() == View.VISIBLE) {
                overscrollText.setText(R.string.go_to_next_chapter);
                overscrollLayout.setVisibility(View.VISIBLE);
            }
        }

        // Codes other than the four edges leave the arrow at its previous rotation.
        if (direction == RecyclerViewPager.EDGE_TOP) {
            overscrollArrow.setRotation(-90);
        } else if (direction == RecyclerViewPager.EDGE_LEFT) {
            overscrollArrow.setRotation(-180);
        } else if (direction == RecyclerViewPager.EDGE_BOTTOM) {
            overscrollArrow.setRotation(90);
        } else if (direction == RecyclerViewPager.EDGE_RIGHT) {
            overscrollArrow.setRotation(0);
        }
    }

    @Override
    public void onOverScrolled(int direction) {
        Timber.e("Overscrolled");
        if (getRealDirection(direction) == -1) {
            if (prevChapter.getVisibility() == View.VISIBLE) {
                prevChapter.callOnClick();
            }
        } else {
            if (nextChapter.getVisibility() == View.VISIBLE) {
                nextChapter.callOnClick();
            }
        }
    }
}
