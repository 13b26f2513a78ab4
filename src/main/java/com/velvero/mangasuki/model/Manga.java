package com.velvero.mangasuki.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

/**
 * A manga row of the manga table. Listings build it from title, cover and url alone, and the
 * details parsers fill in the rest.
 */
@Entity(tableName = "manga")
public class Manga {

    // 0 means not saved yet. The insert binds 0 as NULL, so SQLite assigns a fresh id.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "manga_id")
    private long id;

    @ColumnInfo(name = "manga_title")
    private String title;

    @ColumnInfo(name = "manga_image_url")
    private String imageURL;

    @ColumnInfo(name = "manga_url")
    private String mangaURL;

    @ColumnInfo(name = "manga_description")
    private String description;

    @ColumnInfo(name = "manga_status")
    private String status;

    @ColumnInfo(name = "manga_authors")
    private String authors;

    // The chapter count seen by the last check, stored as text, for example "250".
    @ColumnInfo(name = "manga_last_update_chapters")
    private String updatedChapters;

    // Stored as one JSON text through Converters.
    @ColumnInfo(name = "manga_chapters")
    private List<MangaChapter> chaptersList;

    // The column default is 1, but every insert binds this value, so a new manga is not a
    // favorite unless set.
    @ColumnInfo(name = "manga_in_favorites", defaultValue = "1")
    private boolean favorite = false;

    @ColumnInfo(name = "manga_updated")
    private boolean updatedRecently;

    @Ignore
    public Manga() {
    }

    @Ignore
    public Manga(String title, String imageURL, String mangaURL) {
        this.title = title;
        this.imageURL = imageURL;
        this.mangaURL = mangaURL;
    }

    public Manga(String title, String imageURL, String mangaURL, String description, String status, String authors, List<MangaChapter> chaptersList) {
        this.title = title;
        this.imageURL = imageURL;
        this.mangaURL = mangaURL;
        this.description = description;
        this.status = status;
        this.authors = authors;
        this.chaptersList = chaptersList;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getMangaURL() {
        return mangaURL;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public String getAuthors() {
        return authors;
    }

    public String getUpdatedChapters() {
        return updatedChapters;
    }

    public void setUpdatedChapters(String updatedChapters) {
        this.updatedChapters = updatedChapters;
    }

    public List<MangaChapter> getChaptersList() {
        return chaptersList;
    }

    public void setChaptersList(List<MangaChapter> chaptersList) {
        this.chaptersList = chaptersList;
    }

    /**
     * The chapter titles in list order. Empty when no chapter list is set.
     */
    public List<String> getChapterNames() {
        List<String> names = new ArrayList<>();
        if (chaptersList != null) {
            for (MangaChapter chapter : chaptersList) {
                names.add(chapter.getTitle());
            }
        }
        return names;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isUpdatedRecently() {
        return updatedRecently;
    }

    public void setUpdatedRecently(boolean updatedRecently) {
        this.updatedRecently = updatedRecently;
    }
}
