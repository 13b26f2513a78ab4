/*
 * Holds one chapter page image: its address, the referer to send with it, and whether it has been
 * saved locally, as a plain mutable holder with no checks on the values.
 */
package com.velvero.mangasuki.model;

public class ChapterImage {

    private String imageUrl="";
    private String referer="";
    private boolean downloaded=false;


    /**
     * Leaves downloaded false; null arguments replace the empty-string defaults.
     */
    public ChapterImage(String imageUrl, String referer) {
        this.imageUrl = imageUrl;
        this.referer = referer;
    }


    public ChapterImage(String imageUrl, String referer,boolean downloaded) {
        this.imageUrl = imageUrl;
        this.referer = referer;
        this.downloaded=downloaded;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
