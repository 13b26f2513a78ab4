/*
 * Holds browse state (sort, genres, page and search query) and asks the repository for the
 * matching page of manga from the source selected in preferences. The holders are created lazily:
 * setFilters or getMangas must run before NextPage, setSearchQuery, applyFilters or refresh, which
 * read page directly. Each load reassigns mangaPage, and hasAnotherPage compares its latest value
 * with the current page.
 */
package com.velvero.mangasuki.ui.browse;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.velvero.mangasuki.R;
import com.velvero.mangasuki.data.Repository;
import com.velvero.mangasuki.model.PageData;
import com.velvero.mangasuki.ui.browse.data.FilterListData;
import com.velvero.mangasuki.ui.browse.data.MangaSources;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class BrowseViewModel extends AndroidViewModel {
    private MutableLiveData<String> sort;
    private MutableLiveData<String> genres;
    private MutableLiveData<Integer> page;
    private MutableLiveData<Integer> lastPage;
    private MutableLiveData<Long> status;
    private MutableLiveData<String> searchQuery;
    private MutableLiveData<PageData> mangaPage;
    private Repository repository;
    private SharedPreferences sharedPreferences;

    public BrowseViewModel(Application app) {
        super(app);
        sharedPreferences=getApplication().getApplicationContext().
                getSharedPreferences(getApplication().getApplicationContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
       repository = Repository.getInstance(getApplication().getApplicationContext());
    }

    /**
     * Replaces the status holder on each call; addMangaToLibrary posts to whichever holder is
     * current.
     */
    public LiveData<Long> getStatus() {
        status= new MutableLiveData<Long>();
        return status;
    }

    /**
     * Advances the page only; the caller then loads it with getMangas.
     */
    public void NextPage(){
        page.setValue(page.getValue()+1);
    }
    /**
     * The page is set to 1 only when first created, so later calls keep the current page; genres
     * always come from the repository's selection, not from an argument.
     */
    public void setFilters(String sortBy){
        if(sort==null){
            sort=new MutableLiveData<String>();
        }

        if(genres==null){
            genres=new MutableLiveData<String>();
        }

        if(page==null){
            page=new MutableLiveData<Integer>();
            page.setValue(1);
        }

        sort.setValue(sortBy);
        genres.setValue(repository.getSelectedGenres());


    }

    public void setSearchQuery(String query){
        if(searchQuery==null){
            searchQuery=new MutableLiveData<String>();
        }
        // A new query restarts paging at page 1; page must already exist.
        page.setValue(1);
        searchQuery.setValue(query);
    }

    public String getSearchQuery(){
        if(searchQuery!=null)
            return searchQuery.getValue();

        // An unset query reads as empty.
        return "";
    }

    public void doSearch(boolean isReviewMode){
        MangaSources.MangaSource currentSource = MangaSources.getMangaSource(sharedPreferences);
        if(page!=null && searchQuery!=null){
            // Unlike getMangas, this passes true as the third repository argument; nothing happens
            // until both page and query exist.
            mangaPage = repository.searchMangas(page.getValue(),searchQuery.getValue(),true,currentSource,isReviewMode);
        }

    }
    public boolean hasAnotherPage(){
        Timber.e("Last page:"+mangaPage.getValue().getLastPage());
        Timber.e("NEW PAGE:" + (page.getValue() < mangaPage.getValue().getLastPage()));
        // True while more pages remain: page 2 with last page 3 gives true, and page 3 gives
        // false. mangaPage must already hold a delivered value.
        return (page.getValue()<mangaPage.getValue().getLastPage());
    }
    public LiveData<PageData> getMangas(boolean isReviewMode) {
        Timber.e("Review Mode:" + isReviewMode);
        MangaSources.MangaSource currentSource = MangaSources.getMangaSource(sharedPreferences);
        Timber.e("CurrentPage:"+(page!=null?page.getValue():null));
        // The first call starts paging at 1.
        if(page==null){
            page=new MutableLiveData<Integer>();
            lastPage=new MutableLiveData<Integer>();
            page.setValue(1);
        }
        Timber.e("CurrentPage:"+page.getValue());
        // A non-empty query takes priority over sort and genres; an empty query falls through to
        // the filter branches.
        if(searchQuery!=null && searchQuery.getValue().length()>0){
            Timber.e("Search:"+searchQuery.getValue());
             mangaPage = repository.searchMangas(page.getValue(),searchQuery.getValue(),false,currentSource,isReviewMode);
        }
        //If we have already a set sort and genres
        else if(sort!=null && genres!=null) {
            Timber.e("Search with sort and genres");
            mangaPage = repository.getMangas(page.getValue(), sort.getValue(), genres.getValue(), false,currentSource,isReviewMode);
        }else{
            Timber.e("Search default");
            // Without setFilters, the source's first sort query is used with no genres.
            mangaPage = repository.getMangas(page.getValue(), FilterListData.getSortByQuery(currentSource).get(0), "",false,currentSource,isReviewMode);

        }
        return mangaPage;
    }
    public void applyFilters(boolean isReviewMode){
        MangaSources.MangaSource currentSource = MangaSources.getMangaSource(sharedPreferences);
        // Filters restart at page 1 and need setFilters to have created sort and genres.
        page.setValue(1);
        mangaPage = repository.getMangas(page.getValue(),sort.getValue(),genres.getValue(),true,currentSource,isReviewMode);
    }

    public void refresh(boolean isReviewMode){
        // getMangas then picks the search or filter branch as usual.
        page.setValue(1);
        getMangas(isReviewMode);
    }
    public void addMangaToLibrary(String url){
        Timber.e("Check and add:"+url);
        // A new single-thread executor per call runs the repository work off the main thread;
        // shutdown still lets the submitted task finish.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if(repository.getLibraryMangaByUrl(url)>0) {
                    // postValue is used because this runs on the executor thread; a positive count
                    // means the URL is already in the library.
                    status.postValue(0L);
                }else {
                    // The chapter language preference defaults to "gb"; the manga is fetched
                    // before it is added by URL.
                    String selectedLang=sharedPreferences.getString("chapters_lang","gb");
                    repository.getMangaByUrl(url, selectedLang,true);

                    repository.addToLibraryMangaWithUrl(url);

                    status.postValue(1L);
                }
            }
        });
        executor.shutdown();

    }
}
