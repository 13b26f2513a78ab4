/*
 * Pairs one page of manga results with the last page number, for paging callers.
 */
package com.velvero.mangasuki.model;

import java.util.List;

public class PageData {

    private int lastPage;
    private List<Manga> mangaList;

    public PageData(int lastPage, List<Manga> mangaList) {
        this.lastPage = lastPage;
        this.mangaList = mangaList;
    }

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public List<Manga> getMangaList() {
        return mangaList;
    }

    /**
     * Appends in place, so mangaList must be non-null and modifiable, or addAll throws.
     */
    public void addMangaList(List<Manga> list){
        this.mangaList.addAll(list);
    }

    public void setMangaList(List<Manga> mangaList) {
        this.mangaList = mangaList;
    }

}
