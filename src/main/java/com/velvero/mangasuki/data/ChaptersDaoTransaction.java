/*
 * Saves a batch of chapters inside one Room transaction. cacheChapters inserts the new chapters
 * first and then updates existing ones by primary key. A failure in any call rolls back the whole
 * batch.
 */
package com.velvero.mangasuki.data;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Transaction;
import androidx.room.Update;

import com.velvero.mangasuki.model.MangaChapter;

import java.util.List;

@Dao
public abstract class ChaptersDaoTransaction {

    @Insert
    public abstract void insert(MangaChapter mangaChapter);

    @Update
    public abstract void update(MangaChapter mangaChapter);

    /**
     * Both lists must be non-null. An insert whose chapter_id already exists throws and undoes
     * every earlier write made in this call.
     */
    @Transaction
    public void cacheChapters(List<MangaChapter> mangaChaptersInsert, List<MangaChapter> mangaChaptersUpdate) {

        for (int i = 0; i < mangaChaptersInsert.size(); i ++) {
            this.insert(mangaChaptersInsert.get(i));
        }

        for (int i = 0; i < mangaChaptersUpdate.size(); i ++) {
            this.update(mangaChaptersUpdate.get(i));
        }

    }
}
