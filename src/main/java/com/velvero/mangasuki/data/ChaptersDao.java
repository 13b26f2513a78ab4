/*
 * Declares Room's operations on manga_chapters. They read a manga's chapters in source order,
 * insert chapters, update them by key, count them and mark one chapter read. The list queries tie
 * a chapter to its manga by matching chapter_manga_id and chapter_manga_url together.
 */
package com.velvero.mangasuki.data;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.velvero.mangasuki.model.MangaChapter;

import java.util.List;

@Dao
public interface ChaptersDao {

    /**
     * The LiveData form runs the query again and emits whenever manga_chapters changes. A null id
     * or URL never satisfies = in SQL, so the result is then an empty list.
     */
    @Query("SELECT * FROM manga_chapters WHERE chapter_manga_id = :manga_id AND chapter_manga_url= :manga_url ORDER BY chapter_source_order ASC")
    LiveData<List<MangaChapter>> getChaptersByMangaId(final Long manga_id, final String manga_url);

    /**
     * Blocking form of the same query, returning the list directly instead of observing it.
     */
    @Query("SELECT * FROM manga_chapters WHERE chapter_manga_id = :manga_id AND chapter_manga_url= :manga_url ORDER BY chapter_source_order ASC")
    List<MangaChapter> getAllChaptersByMangaId(final Long manga_id, final String manga_url);

    /**
     * Returns the new row id, which is the chapter_id that AUTOINCREMENT assigns when the
     * chapter's id is null.
     */
    @Insert
    long insertChapter(MangaChapter chapter);

    @Insert
    void insertAllChapters(List<MangaChapter> mangaChapters);

    /**
     * Rows are matched by chapter_id, so a chapter without an id updates nothing.
     */
    @Update
    void updateChapter(MangaChapter chapter);

    @Update
    void updateAllChapters(List<MangaChapter> chapters);

    /**
     * Filters on chapter_manga_url, not chapter_url, so it returns some chapter of that manga, or
     * null when there is none.
     */
    @Query("SELECT * FROM manga_chapters WHERE chapter_manga_url = :manga_url LIMIT 1 ")
    MangaChapter getChapterByUrl(String manga_url);

    /**
     * Counts by id alone, unlike the list queries, which also match the URL.
     */
    @Query("SELECT COUNT(*) FROM manga_chapters WHERE chapter_manga_id = :manga_id")
    int countChaptersInManga(Long manga_id);

    /**
     * Marks as read every row with that chapter_url, including rows filed under other manga.
     */
    @Query("UPDATE manga_chapters SET chapter_has_read = 1 WHERE chapter_url = :chapterUrl")
    void setChapterToRead(String chapterUrl);
}
