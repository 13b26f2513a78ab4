/*
 * Room entity for one chapter of a manga, stored in table MangaChapters, built from a parsed
 * Chapter, from raw fields, or by Room from a row. Rows are unique per (mangaId, url) pair, so one
 * chapter URL may appear under different manga but not twice under one. update refreshes the
 * scraped text fields of an existing object while keeping its id and reading state, and compareTo
 * orders chapters by sourceOrder, highest first.
 */
package com.velvero.mangasuki.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.List;

@Entity(tableName = "MangaChapters",indices = @Index(value = { "mangaId","url" }, unique = true) )
public class MangaChapter implements Comparable<MangaChapter>{


    // nextUrl and previousUrl are not columns; they exist only on the in-memory object and are not
    // restored when a row is loaded.
    @Ignore
    private String nextUrl;

    @Ignore
    private String previousUrl;




    @ColumnInfo(name="downloaded")
    private boolean downloaded =false;

    // Stays "gb" for every constructor except the one that takes lang.
    private String lang="gb";


    private boolean hasRead=false;


    private String mangaUrl;

    // Null until Room assigns a generated key on insert; the Chapter-based and short constructors
    // leave it null.
    @PrimaryKey(autoGenerate = true)
    private Long id;

    private Long mangaId;

    public Long getMangaId() {
        return mangaId;
    }

    public void setMangaId(Long mangaId) {
        this.mangaId = mangaId;
    }

    private String url;

    private String title;

    private String description;

    // Position as given by the source; read by compareTo.
    private int sourceOrder;



    @ColumnInfo(name="images_urls")
    private List<String> imagesUrl;


    // Copies only the scraped fields and flags: id and mangaId stay null, sourceOrder stays 0 and
    // lang stays "gb", so the caller sets mangaId before insert.
    @Ignore
    public MangaChapter(Chapter chapter) {
        this.mangaUrl=chapter.getMangaUrl();
        this.url = chapter.getUrl();
        this.title = chapter.getTitle();
        this.description = chapter.getDescription();
        this.imagesUrl = chapter.getImagesUrl();
        this.downloaded=chapter.isDownloaded();
        this.hasRead=chapter.isHasRead();
    }


    @Ignore
    public MangaChapter(String mangaUrl, Long id, Long mangaId, String url, String title, String description, List<String> imagesUrl, boolean downloaded, boolean hasRead, int sourceOrder) {
        this.mangaUrl = mangaUrl;
        this.id = id;
        this.url = url;
        this.title = title;
        this.description = description;
        this.imagesUrl = imagesUrl;
        this.downloaded = downloaded;
        this.hasRead = hasRead;
        this.mangaId = mangaId;
        this.sourceOrder = sourceOrder;
    }

    // The only constructor without @Ignore, so Room uses it to build objects from rows; its
    // parameter names must match the field names.
    public MangaChapter(String mangaUrl, Long id, Long mangaId, String url, String title, String description, List<String> imagesUrl, boolean downloaded, boolean hasRead, String lang, int sourceOrder) {
        this.mangaUrl = mangaUrl;
        this.id = id;
        this.mangaId = mangaId;
        this.url = url;
        this.title = title;
        this.description = description;
        this.imagesUrl = imagesUrl;
        this.downloaded = downloaded;
        this.hasRead = hasRead;
        this.lang = lang;
        this.sourceOrder = sourceOrder;
    }


    @Ignore
    public MangaChapter(String mangaUrl, String url, String title, String description, List<String> imagesUrl, boolean downloaded, boolean hasRead) {
        this.mangaUrl = mangaUrl;
        this.url = url;
        this.title = title;
        this.description = description;
        this.imagesUrl = imagesUrl;
        this.downloaded = downloaded;
        this.hasRead = hasRead;
    }

    // Overwrites mangaUrl, url, title and description, but replaces imagesUrl only when the new
    // list is non-empty, so a null or empty fresh list keeps the stored image URLs; id, mangaId,
    // flags, lang and sourceOrder are left as they were.
    public void update(Chapter chapter){
        this.mangaUrl=chapter.getMangaUrl();
        this.url = chapter.getUrl();
        this.title = chapter.getTitle();
        this.description = chapter.getDescription();
        if(chapter.getImagesUrl()!=null && chapter.getImagesUrl().size()>0)
        this.imagesUrl = chapter.getImagesUrl();

    }

    public int getSourceOrder() {
        return sourceOrder;
    }

    public void setSourceOrder(int sourceOrder) {
        this.sourceOrder = sourceOrder;
    }

    public String getMangaUrl() {
        return mangaUrl;
    }

    public void setMangaUrl(String mangaUrl) {
        this.mangaUrl = mangaUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public List<String> getImagesUrl() {
        return imagesUrl;
    }

    public void setImagesUrl(List<String> imagesUrl) {
        this.imagesUrl = imagesUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
    }

    public String getPreviousUrl() {
        return previousUrl;
    }

    public void setPreviousUrl(String previousUrl) {
        this.previousUrl = previousUrl;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    // Returns other minus this: with this=3 and other=5 the result is 2, so this sorts after other
    // and a sort yields highest sourceOrder first.
    @Override
    public int compareTo(MangaChapter chapter) {
        return ((MangaChapter)chapter).getSourceOrder()-this.getSourceOrder();
    }
}
