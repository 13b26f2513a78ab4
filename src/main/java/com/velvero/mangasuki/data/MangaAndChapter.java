package com.velvero.mangasuki.data;

import com.velvero.mangasuki.model.Manga;
import com.velvero.mangasuki.model.MangaChapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A manga together with its chapters, as parsed from the source or read from the database.
 */
public class MangaAndChapter {

    public Manga manga;
    public List<MangaChapter> chapters;

    /**
     * An empty value: a manga with a null title and no chapters. Observers treat a null title as
     * "nothing loaded yet".
     */
    public MangaAndChapter() {
        this(new Manga(), new ArrayList<>());
    }

    /**
     * The chapter list is also handed to the manga, so the manga alone can list its chapters.
     */
    public MangaAndChapter(Manga manga, List<MangaChapter> chapters) {
        this.manga = manga;
        this.chapters = chapters;
        if (manga != null)
            manga.setChaptersList(chapters);
    }

    /**
     * A sorted copy, highest source order first. The chapters field itself keeps its order.
     */
    public List<MangaChapter> getSortedChapters() {
        List<MangaChapter> sorted = new ArrayList<>();
        if (chapters != null)
            sorted.addAll(chapters);
        Collections.sort(sorted);
        return sorted;
    }
}
