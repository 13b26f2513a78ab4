package com.velvero.mangasuki.ui.browse.data;

import com.velvero.mangasuki.tools.ParseManga;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Sort options and genre lists of each source, and the genre part of a browse query.
 */
public class FilterListData {

    /**
     * Spinner labels, in the same order as getSortByQuery.
     */
    public static List<String> getSortByOptions(MangaSources.MangaSource source) {
        if (source == MangaSources.MangaSource.mangakakalot) {
            return Arrays.asList("Newest", "Latest updates", "Top views");
        }
        return Arrays.asList("Most follows", "Most views", "Top rated", "Last uploaded");
    }

    /**
     * Sort values sent to the source, one per label of getSortByOptions.
     */
    public static List<String> getSortByQuery(MangaSources.MangaSource source) {
        List<String> query = new ArrayList<>();
        if (source == MangaSources.MangaSource.mangakakalot) {
            query.add(ParseManga.Type.newest.name());
            query.add(ParseManga.Type.latest.name());
            query.add(ParseManga.Type.topview.name());
        } else {
            query.add(ParseManga.Sort.follow.name());
            query.add(ParseManga.Sort.view.name());
            query.add(ParseManga.Sort.rating.name());
            query.add(ParseManga.Sort.uploaded.name());
        }
        return query;
    }

    /**
     * Genre groups of the source, in display order, each with its genre names.
     */
    public static LinkedHashMap<String, List<String>> getData(MangaSources.MangaSource source) {
        LinkedHashMap<String, List<String>> data = new LinkedHashMap<>();
        data.put("Genres", Arrays.asList("Action", "Adventure", "Comedy", "Drama", "Fantasy", "Romance"));
        if (source == MangaSources.MangaSource.mangakakalot) {
            data.put("Demographics", Arrays.asList("Seinen", "Shoujo", "Shounen"));
        } else {
            data.put("Themes", Arrays.asList("Isekai", "School Life", "Slice of Life", "Sports"));
        }
        return data;
    }

    /**
     * All genre names of getData flattened, group by group. The "selected_genres" flags follow
     * this order.
     */
    public static List<String> getGenres(MangaSources.MangaSource source) {
        List<String> genres = new ArrayList<>();
        for (List<String> group : getData(source).values()) {
            genres.addAll(group);
        }
        return genres;
    }

    /**
     * Builds the genre query from the saved flags, e.g. "genres=action&genres=school-life" for
     * comickfun or "category=action&category=shounen" for mangakakalot; "" when none is selected.
     * Gson fills the list with Boolean values despite its declared type, so elements are read as
     * Object.
     */
    public static String getGenresQuery(ArrayList<String> selectedGenres, MangaSources.MangaSource source) {
        if (selectedGenres == null) {
            return "";
        }
        List<?> flags = selectedGenres;
        List<String> genres = getGenres(source);
        String key = source == MangaSources.MangaSource.mangakakalot ? "category" : "genres";

        StringBuilder query = new StringBuilder();
        for (int i = 0; i < flags.size() && i < genres.size(); i++) {
            Object flag = flags.get(i);
            if (!Boolean.TRUE.equals(flag)) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            String slug = genres.get(i).toLowerCase(Locale.ROOT).replace(' ', '-');
            query.append(key).append('=').append(slug);
        }
        return query.toString();
    }
}
