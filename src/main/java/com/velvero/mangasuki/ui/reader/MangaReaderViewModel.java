/*
 * Fetches a chapter through the shared Repository instance and hands its LiveData to the reader
 * activity.
 */
package com.velvero.mangasuki.ui.reader;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.velvero.mangasuki.data.Repository;
import com.velvero.mangasuki.model.Chapter;

public class MangaReaderViewModel extends AndroidViewModel {
    private MutableLiveData<Chapter> chapter;
    private Repository repository;

    public MangaReaderViewModel(Application application) {
        super(application);
        repository = Repository.getInstance(getApplication().getApplicationContext());
    }

    /**
     * Each call replaces the stored LiveData with the one the repository returns for url, which
     * may be null.
     */
    public LiveData<Chapter> getChapter(String url) {
        chapter = repository.getChapter(url);
        return chapter;
    }
}
