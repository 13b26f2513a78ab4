package com.velvero.mangasuki.ui.browse.data;

import android.content.SharedPreferences;

/**
 * The manga sources the app can browse, and the one picked in settings.
 */
public class MangaSources {

    public enum MangaSource {
        comickfun, mangakakalot
    }

    /**
     * Reads the "sourceOption" preference: 1 is mangakakalot, anything else (and the unset
     * default 0) is comickfun.
     */
    public static MangaSource getMangaSource(SharedPreferences sharedPreferences) {
        int option = sharedPreferences.getInt("sourceOption", 0);
        return option == 1 ? MangaSource.mangakakalot : MangaSource.comickfun;
    }
}
