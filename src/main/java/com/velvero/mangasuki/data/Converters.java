package com.velvero.mangasuki.data;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvero.mangasuki.model.MangaChapter;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Room type converters that store lists as JSON text. A null list is stored as NULL and read back
 * as null.
 */
public class Converters {

    // Gson is thread-safe, so one instance serves every DAO thread.
    private static final Gson gson = new Gson();

    private static final Type STRING_LIST_TYPE = new TypeToken<List<String>>() {}.getType();

    private static final Type CHAPTER_LIST_TYPE = new TypeToken<List<MangaChapter>>() {}.getType();

    @TypeConverter
    public static String fromStringList(List<String> list) {
        if (list == null)
            return null;
        return gson.toJson(list, STRING_LIST_TYPE);
    }

    @TypeConverter
    public static List<String> toStringList(String value) {
        if (value == null)
            return null;
        return gson.fromJson(value, STRING_LIST_TYPE);
    }

    @TypeConverter
    public static String fromChapterList(List<MangaChapter> list) {
        if (list == null)
            return null;
        return gson.toJson(list, CHAPTER_LIST_TYPE);
    }

    @TypeConverter
    public static List<MangaChapter> toChapterList(String value) {
        if (value == null)
            return null;
        return gson.fromJson(value, CHAPTER_LIST_TYPE);
    }
}
