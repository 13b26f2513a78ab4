package com.velvero.mangasuki.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * One row of the updates table: a new chapter found for a library manga.
 */
@Entity(tableName = "updates")
public class UpdateItem {

    // 0 means not saved yet. The insert binds 0 as NULL, so SQLite assigns a fresh id.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "update_id")
    private long id;

    @ColumnInfo(name = "manga_id")
    private long mangaID;

    @ColumnInfo(name = "manga_url")
    private String mangaUrl;

    @ColumnInfo(name = "manga_title")
    private String mangaTitle;

    @ColumnInfo(name = "manga_image_url")
    private String mangaCover;

    @ColumnInfo(name = "chapter_title")
    private String chapterTitle;

    @ColumnInfo(name = "chapter_url")
    private String chapterUrl;

    @ColumnInfo(name = "update_seen")
    private boolean seen;

    // Milliseconds since the epoch.
    @ColumnInfo(name = "update_date")
    private long timestamp;

    public UpdateItem(long id, long mangaID, String mangaUrl, String mangaTitle, String mangaCover, String chapterTitle, String chapterUrl, boolean seen, long timestamp) {
        this.id = id;
        this.mangaID = mangaID;
        this.mangaUrl = mangaUrl;
        this.mangaTitle = mangaTitle;
        this.mangaCover = mangaCover;
        this.chapterTitle = chapterTitle;
        this.chapterUrl = chapterUrl;
        this.seen = seen;
        this.timestamp = timestamp;
    }

    @Ignore
    public UpdateItem(long mangaID, String mangaUrl, String mangaTitle, String mangaCover, String chapterTitle, String chapterUrl, boolean seen, long timestamp) {
        this(0, mangaID, mangaUrl, mangaTitle, mangaCover, chapterTitle, chapterUrl, seen, timestamp);
    }

    public long getId() {
        return id;
    }

    public long getMangaID() {
        return mangaID;
    }

    public String getMangaUrl() {
        return mangaUrl;
    }

    public String getMangaTitle() {
        return mangaTitle;
    }

    public String getMangaCover() {
        return mangaCover;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public boolean isSeen() {
        return seen;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
