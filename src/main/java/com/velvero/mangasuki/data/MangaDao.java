package com.velvero.mangasuki.data;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.velvero.mangasuki.model.Manga;

import java.util.List;

@Dao
public interface MangaDao {

    /**
     * Returns the new row id. A manga whose id is already stored makes the insert fail.
     */
    @Insert
    long insertManga(Manga manga);

    @Query("SELECT * FROM manga WHERE manga_url = :url LIMIT 1")
    Manga getMangaByUrl(String url);

    @Query("UPDATE manga SET manga_in_favorites = 1 WHERE manga_url = :url")
    void addToLibrary(String url);

    @Query("UPDATE manga SET manga_in_favorites = 0 WHERE manga_url = :url")
    void removeFromLibrary(String url);

    /**
     * The library. This LiveData re-emits when the manga table changes.
     */
    @Query("SELECT * FROM manga WHERE manga_in_favorites = 1")
    LiveData<List<Manga>> getAll();

    /**
     * The library, read once. Blocks, so it must not run on the main thread.
     */
    @Query("SELECT * FROM manga WHERE manga_in_favorites = 1")
    List<Manga> getLibrary();

    /**
     * Writes every column of the row with the same id.
     */
    @Update
    void updateManga(Manga manga);

    @Query("UPDATE manga SET manga_updated = 0 WHERE manga_url = :url")
    void removeFromRecentlyUpdated(String url);
}
