/*
 * Central data access point for the app: it wraps three DAOs and a private SharedPreferences file,
 * and runs network parsing through ParseManga on new background threads. Background methods return
 * LiveData at once and fill it later with postValue, so callers observe the result rather than
 * wait for it. Manga pages and search pages share one LiveData field, data: a first or initial
 * page replaces its value, and later pages are merged into it by appendPage. Fetched manga and
 * chapters are merged with rows already stored, picking up database ids and a source order. The
 * short DAO passthroughs run on the caller's thread.
 */
package com.velvero.mangasuki.data;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.velvero.mangasuki.R;
import com.velvero.mangasuki.model.Chapter;
import com.velvero.mangasuki.model.Manga;
import com.velvero.mangasuki.model.MangaChapter;
import com.velvero.mangasuki.model.PageData;
import com.velvero.mangasuki.model.UpdateItem;
import com.velvero.mangasuki.tools.ParseManga;
import com.velvero.mangasuki.ui.browse.data.FilterListData;
import com.velvero.mangasuki.ui.browse.data.MangaSources;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class Repository {

    /**
     * Shared by getMangas and searchMangas, which both return this same object, so a browse load
     * and a search load overwrite each other's value.
     */
    MutableLiveData<PageData> data = new MutableLiveData<>();
    MutableLiveData<List<Manga>> library = new MutableLiveData<>();
    private MangaDao mangaDao;
    private ChaptersDao chaptersDao;
    private UpdateDao updateDao;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor myEdit;
    private static Repository repository;

    public Repository(Context context) {
        mangaDao = AppDatabase.getDatabase(context).mangaDao();
        chaptersDao = AppDatabase.getDatabase(context).chaptersDao();
        updateDao = AppDatabase.getDatabase(context).updatesDao();
        sharedPreferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        myEdit = sharedPreferences.edit();
    }

    /**
     * Creates one Repository on the first call and returns it afterwards; the context passed to
     * any later call is ignored.
     */
    public static Repository getInstance(Context context) {
        if (repository == null)
            repository = new Repository(context);
        return repository;
    }

    /**
     * Get user selection of genres
     *
     * @return String of genres in url format
     * */
    public String getSelectedGenres() {
        // Stays empty when no genre selection has ever been saved.
        String result = "";
        if (sharedPreferences.contains("selected_genres")) {
            Gson gson = new Gson();
            // The saved value is a JSON array of genres, turned into a URL query for the source
            // that is currently chosen in the same preferences.
            ArrayList<String> selectedGenres = gson.fromJson(sharedPreferences.getString("selected_genres", ""), ArrayList.class);
            result = FilterListData.getGenresQuery(selectedGenres, MangaSources.getMangaSource(sharedPreferences));
        }

        return result;
    }

    /**
     * Request single manga from url
     *
     * @param url Url of the manga source
     * @param addToFavorites Add Manga to Favorites if not found on local
     * @return MutableLiveData<MangaAndChapter>
     */

    public MutableLiveData<MangaAndChapter> getMangaByUrl(final String url, final String lang, final boolean addToFavorites) {
        MutableLiveData<MangaAndChapter> manga = new MutableLiveData<>();
        // A new thread keeps both the network parse and the database lookup off the caller's
        // thread; the returned LiveData holds nothing until postValue delivers.
        new Thread(new Runnable() {
            public void run() {
                Timber.e("Requested language:" + lang);
                MangaAndChapter result = ParseManga.parseMangaFromUrl(url, lang);
                List<MangaChapter> chapterList = new ArrayList<>();
                Manga mangaFromLocal = mangaDao.getMangaByUrl(url);

                // There are four cases. If the manga was fetched but not stored, it is inserted
                // (marked as a favorite if asked) and posted with its new row id. If it is stored
                // but the fetch failed, the stored manga is posted with its stored chapters. If
                // both are present, the fresh result is posted carrying the stored id. If both are
                // missing, null is posted.
                if (mangaFromLocal == null && result != null) {
                    Manga newManga = result.manga;
                    if (addToFavorites)
                        newManga.setFavorite(true);
                    Timber.e("Manga not found in local");
                    // insertManga returns the new row id, which is copied back onto the posted
                    // manga so later updates address this row.
                    long newId = mangaDao.insertManga(newManga);
                    result.manga.setId(newId);
                    manga.postValue(result);

                } else if (result == null && mangaFromLocal != null) {
                    Timber.e("Manga not found in local");
                    chapterList = chaptersDao.getAllChaptersByMangaId(mangaFromLocal.getId(), url);
                    MangaAndChapter mangaAndChapters = new MangaAndChapter(mangaFromLocal, chapterList);
                    manga.postValue(mangaAndChapters);
                } else {
                    if (mangaFromLocal != null)
                        result.manga.setId(mangaFromLocal.getId());
                    manga.postValue(result);
                }
            }
        }).start();
        return manga;
    }

    /**
     * Cache chapters into the local database
     *
     * @param chapters Chapter list
     * @param mangaID  Id of the manga
     * @param lang Language of the chapters
     */
    public void cacheChapters(List<MangaChapter> chapters, Long mangaID, final String lang) {
        new Thread(new Runnable() {
            public void run() {
                Timber.e("Caching Chapters:" + lang);
                long t0 = System.currentTimeMillis();
                List<MangaChapter> chaptersToCache = new ArrayList<>();

                // Null or empty input stores nothing; below, the first chapter is read to get the
                // manga URL for the lookup.
                if (chapters == null || chapters.isEmpty())
                    return;

                List<MangaChapter> chaptersFromDB =  chaptersDao.getAllChaptersByMangaId(mangaID, chapters.get(0).getMangaUrl());
                // An empty table for this manga stores every parsed chapter.
                if (chaptersFromDB.size() == 0 || chaptersFromDB == null) {
                    for (int i = 0; i < chapters.size(); i++) {
                        MangaChapter chapter = chapters.get(i);
                        chapter.setMangaId(mangaID);
                        chapter.setLang(lang);
                        // Source order counts down from the list size, so the first parsed chapter
                        // gets the highest number: with 5 chapters, index 0 gets 5 and index 4
                        // gets 1.
                        chapter.setSourceOrder(chapters.size() - i);
                        chaptersToCache.add(chapter);
                    }
                }

                else if (chaptersFromDB.size() < chapters.size()) {
                    // Only the leading chapters missing from the database are added
                    for (int i = 0; i < chapters.size() - chaptersFromDB.size(); i++) {
                        MangaChapter chapter = chapters.get(i);
                        chapter.setMangaId(mangaID);
                        chapter.setLang(lang);
                        // New chapters are taken from the front of the parsed list. With 3 stored
                        // and 5 parsed, indices 0 and 1 are stored with orders 5 and 4. A parsed
                        // list no longer than the stored one adds nothing.
                        chapter.setSourceOrder(chapters.size() - i);
                        chaptersToCache.add(chapter);
                    }
                }

                // Skips the DAO call when no chapter is new.
                if (chaptersToCache.size() > 0)
                    chaptersDao.insertAllChapters(chaptersToCache);

                long t1 = System.currentTimeMillis();
                // Elapsed time is logged in seconds, for example 1250 ms logs as 1.25.
                Timber.e("Chapters caching Time:" + (t1 - t0) / 1000.0);
            }
        }).start();
    }

    /**
     * Load mangas from any source
     *
     * @param page       Integer : Get the page
     * @param sortByID   String: Get the sort option
     * @param genreQuery The query of genres in url format
     * @param isInit     Check if is initial call
     * @param source     MangaSources object
     */
    public MutableLiveData<PageData> getMangas(final int page, final String sortByID, final String genreQuery, final boolean isInit, final MangaSources.MangaSource source, final boolean isReviewMode) {
        new Thread(new Runnable() {
            public void run() {

                PageData pageData = ParseManga.getMangaPage(page, sortByID, genreQuery, source, isReviewMode);
                // Page 1 or an initial load replaces whatever the shared data held, including an
                // earlier search result.
                if (page == 1 || isInit) {
                    data.postValue(pageData);
                } else {
                    // Later pages are appended to a copy of the current list, posted as a new
                    // PageData, so the list observers hold never changes off the main thread. A
                    // failed page reposts the current value, which ends the loading state.
                    data.postValue(appendPage(data.getValue(), pageData));
                }
            }
        }).start();
        return data;
    }


    /**
     * Returns current unchanged when either side is null. Otherwise it returns a new PageData
     * whose list is current's items followed by next's: 20 shown plus 20 fetched gives 40. The
     * last-page value is taken from current, not from next.
     */
    private static PageData appendPage(PageData current, PageData next) {
        if (current == null || next == null)
            return current;
        List<Manga> mangas = new ArrayList<>(current.getMangaList());
        mangas.addAll(next.getMangaList());
        return new PageData(current.getLastPage(), mangas);
    }

    /**
     * Count chapters in a manga
     * @param mangaId Id of the manga
     */

    public int countChaptersInManga(final Long mangaId) {
        return chaptersDao.countChaptersInManga(mangaId);
    }

    /**
     * Search mangas
     *
     * @param page   Integer : Get the page
     * @param query String: Search query
     * @param isInit     Check if is initial call
     */
    public MutableLiveData<PageData> searchMangas(final int page, final String query, final boolean isInit, final MangaSources.MangaSource source, final boolean isReviewMode) {
        new Thread(new Runnable() {
            public void run() {

                // Same flow as getMangas, posting into the same shared data, so a search page
                // replaces or extends whatever browse list it held.
                PageData pageData = ParseManga.getSearchMangaPage(page, query, source, isReviewMode);
                if (page == 1 || isInit) {
                    data.postValue(pageData);
                } else {
                    data.postValue(appendPage(data.getValue(), pageData));
                }
            }
        }).start();
        return data;
    }


    public MutableLiveData<Chapter> getChapter(final String url) {
        MutableLiveData<Chapter> chapter = new MutableLiveData<>();
        new Thread(new Runnable() {
            public void run() {

                Chapter chap = ParseManga.parseChapterFromUrl(url);
                // The parsed chapter is posted first, even when null; only a non-null result marks
                // the chapter read, keyed by the URL the parser returned rather than the requested
                // one.
                chapter.postValue(chap);
                if (chap != null)
                    chaptersDao.setChapterToRead(chap.getUrl());
            }
        }).start();
        return chapter;
    }

    public long addManga(Manga manga) {
        return mangaDao.insertManga(manga);
    }

    public long getLibraryMangaByUrl(String url) {
        Manga manga = mangaDao.getMangaByUrl(url);
        // Returns the id only for a stored favorite with a positive id; 0 means the manga is not
        // in the library, whether it is absent or only cached.
        if (manga != null && manga.getId() > 0 && manga.isFavorite())
            return manga.getId();
        return 0;
    }

    public void addToLibraryMangaWithUrl(String url) {
        mangaDao.addToLibrary(url);
    }

    public void removeLibraryMangaWithUrl(String url) {
        mangaDao.removeFromLibrary(url);
    }

    public LiveData<List<Manga>> getLibrary() {
        return mangaDao.getAll();
    }

    public LiveData<List<UpdateItem>> getUpdates() {
        return updateDao.getAll();
    }

    public void addChapterAsRead() {
    }

    public void addToUpdate(UpdateItem update) {
        updateDao.insertUpdate(update);
    }

    public void clearUpdates() {
        updateDao.clear();
    }

    public List<Manga> getLibraryS() {
        return mangaDao.getLibrary();
    }

    public Manga getMangaFromLibrary(String url) {
        // Unlike getLibraryMangaByUrl, this does not check the favorite flag, so cached
        // non-library manga are returned too.
        return mangaDao.getMangaByUrl(url);
    }

    public void updateManga(Manga manga) {
        mangaDao.updateManga(manga);
    }

    public void removeFromRecentlyUpdated(String url) {
        mangaDao.removeFromRecentlyUpdated(url);
    }

    public Long addChapter(MangaChapter mangaChapter) {
        return chaptersDao.insertChapter(mangaChapter);
    }

    public void updateChapter(MangaChapter mangaChapter) {
        chaptersDao.updateChapter(mangaChapter);
    }

    public MangaChapter getChapterByUrl(String url) {
        return chaptersDao.getChapterByUrl(url);
    }

    public LiveData<List<MangaChapter>> getMangaChapters(Long manga_id, String mangaUrl) {
        Timber.e("Get manga chapters:" + mangaUrl);
        return chaptersDao.getChaptersByMangaId(manga_id, mangaUrl);
    }
}
