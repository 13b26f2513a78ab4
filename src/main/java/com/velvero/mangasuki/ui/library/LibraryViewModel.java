package com.velvero.mangasuki.ui.library;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.velvero.mangasuki.data.Repository;
import com.velvero.mangasuki.model.Manga;

import java.util.List;

public class LibraryViewModel extends AndroidViewModel {

    public LibraryViewModel(@NonNull Application application) {
        super(application);
    }

    private MutableLiveData<List<Manga>> manga;
    private LiveData<List<Manga>> library;
    private Observer<List<Manga>> forward;
    /**
     * Field initializers run after super(application), so getApplication() is already set here.
     */
    private Repository mRepository = Repository.getInstance(this.getApplication().getApplicationContext());

    public LiveData<List<Manga>> getManga() {
        // Created lazily on first call. observeForever must run on the main thread. The forwarding
        // observer stays attached until the view model is cleared, and postValue lets updates come from any thread, with rapid
        // posts merged into the latest.
        if (manga == null) {
            manga = new MutableLiveData<>();
            library = mRepository.getLibrary();
            library.observeForever(forward = new Observer<List<Manga>>() {
                @Override
                public void onChanged(List<Manga> library) {
                    manga.postValue(library);
                }
            });

        }
        return manga;
    }

    @Override
    protected void onCleared() {
        if (library != null)
            library.removeObserver(forward);
    }
}
