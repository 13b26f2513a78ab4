/*
 * Declares the Room database over three entity tables, with Converters storing list fields as JSON
 * text, and hands out one shared instance from which callers get the three DAOs.
 */
package com.velvero.mangasuki.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.velvero.mangasuki.model.Manga;
import com.velvero.mangasuki.model.MangaChapter;
import com.velvero.mangasuki.model.UpdateItem;

@Database(entities = {Manga.class, MangaChapter.class, UpdateItem.class}, version = 7, exportSchema = false)
@TypeConverters(Converters.class)
public abstract class AppDatabase extends RoomDatabase {

    // Set once under the class lock in getDatabase and kept for the life of the process.
    private static AppDatabase INSTANCE;

    public abstract MangaDao mangaDao();

    public abstract ChaptersDao chaptersDao();

    public abstract UpdateDao updatesDao();

    /**
     * Builds the database on the first call and returns the same instance after that. Room finds
     * AppDatabase_Impl by its name.
     */
    public static synchronized AppDatabase getDatabase(Context context) {
        if (INSTANCE == null) {
            // The application context keeps the database from holding on to an activity.
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                    AppDatabase.class, "manga_database").build();
        }
        return INSTANCE;
    }
}
