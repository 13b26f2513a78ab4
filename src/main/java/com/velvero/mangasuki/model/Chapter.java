package com.velvero.mangasuki.model;

import java.util.List;

/**
 * A chapter as parsed from its source, with its page image URLs and the links to the chapters
 * before and after it. It is not stored. MangaChapter copies the stored part.
 */
public class Chapter {

    private String url;
    private String title;
    private String description;
    private List<String> imagesUrl;
    // The url of the manga the chapter belongs to.
    private String mangaUrl;
    private boolean downloaded = false;
    private boolean hasRead = false;
    private String nextUrl;
    private String previousUrl;

    public Chapter(String url, String title, String description) {
        this.url = url;
        this.title = title;
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getImagesUrl() {
        return imagesUrl;
    }

    public void setImagesUrl(List<String> imagesUrl) {
        this.imagesUrl = imagesUrl;
    }

    public String getMangaUrl() {
        return mangaUrl;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isHasRead() {
        return hasRead;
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
}
