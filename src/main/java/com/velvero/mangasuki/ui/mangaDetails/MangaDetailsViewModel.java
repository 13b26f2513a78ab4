/*
 * Holds the details screen's LiveData and runs repository work off the main thread. Manga results
 * are copied into one MutableLiveData that every getManga call reuses. Chapters from the
 * repository's cached source are forwarded into a second LiveData until onCleared. Library
 * membership is reported as a Long on status: the library id after a check, 1 after an add and 0
 * after a removal.
 */
package com.velvero.mangasuki.ui.mangaDetails;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.velvero.mangasuki.R;
import com.velvero.mangasuki.data.MangaAndChapter;
import com.velvero.mangasuki.data.Repository;
import com.velvero.mangasuki.model.MangaChapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class MangaDetailsViewModel extends AndroidViewModel {

    private MutableLiveData<MangaAndChapter> manga;
    private MutableLiveData<List<MangaChapter>> chapters;
    private LiveData<List<MangaChapter>> cachedChapters;
    /**
     * Kept so onCleared can remove exactly the observer that getChapters registered.
     */
    private Observer<List<MangaChapter>> forwardChapters;
    private Repository repository;
    private SharedPreferences sharedPreferences;
    /**
     * Written only through postValue from background threads by the library methods.
     */
    private MutableLiveData<Long> status;

    public MangaDetailsViewModel(Application application) {
        super(application);
        sharedPreferences = getApplication().getApplicationContext().
                getSharedPreferences(
                        getApplication().getApplicationContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        repository = Repository.getInstance(getApplication().getApplicationContext());
    }

    public LiveData<MangaAndChapter> getManga(String url) {
        // The chapter language comes from preferences and defaults to "gb". Every call's result
        // reaches the same LiveData, so a refresh shows on the observer the screen already has.
        String lang = sharedPreferences.getString("chapters_lang", "gb");
        if (manga == null)
            manga = new MutableLiveData<>();
        // observeForever callbacks run on the main thread, where setValue is allowed.
        repository.getMangaByUrl(url, lang, false).observeForever(manga::setValue);

        return manga;
    }

    /**
     * Created on the first call only. Later calls return the same LiveData and ignore mangaId, and
     * the repository data is forwarded through postValue until the view model is cleared.
     */
    public LiveData<List<MangaChapter>> getChapters(Long mangaId, String mangaUrl) {
        if (chapters == null) {
            chapters = new MutableLiveData<>();
            cachedChapters = repository.getMangaChapters(mangaId,mangaUrl);
            cachedChapters.observeForever(forwardChapters = mangaChapters -> {
                chapters.postValue(mangaChapters);
            });


        }

        return chapters;
    }

    @Override
    protected void onCleared() {
        // The check covers a view model cleared before getChapters was ever called.
        if (cachedChapters != null)
            cachedChapters.removeObserver(forwardChapters);
    }

    public void refresh(){
        // getManga must have been called first, or manga is null.
        manga.postValue(new MangaAndChapter());
    }

    public void cacheChapters(List<MangaChapter> chapterList, Long mangaId) {
        // Uses the same preference key and "gb" default as getManga, so cached chapters carry the
        // language they were fetched in.
        String lang = sharedPreferences.getString("chapters_lang", "gb");
        repository.cacheChapters(chapterList, mangaId,lang);
    }

    public void saveImage(Context context, String imageUrl) {


        // Only the one "thumbnails" folder is created, inside the app's files directory.
        String filepath = context.getFilesDir() + "/thumbnails/";
        Timber.e("Path:" + filepath);
        File dir = new File(filepath);
        if (!dir.exists()) {
            dir.mkdir();
        }

        // The name is everything after the last slash, so a URL ending in "/covers/abc.jpg" gives
        // "abc.jpg". A URL with no slash gives lastIndexOf -1 and keeps the whole string.
        final String fileName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);


        Glide.with(context).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onDestroy() {
            }


            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                Timber.e("Image loading");
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                Timber.e("Image loading failed:" + imageUrl);
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                File file = new File(dir, fileName);
                // A file with the same name is overwritten at JPEG quality 100. The stream is
                // closed by try-with-resources, and any failure is only logged.
                try (OutputStream fOut = new FileOutputStream(file)) {
                    resource.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    Timber.e("Image saved");
                } catch (Exception e) {
                    Timber.e("Error saving the image" + e.getMessage());
                    e.printStackTrace();
                }

            }
        });

    }

    public void addMangaToLibrary(String url) {
        // status is created only by getStatus(), so that must be called before this. Each call
        // starts a new single-thread executor,
        // shut down once its one task is done.
        ExecutorService executors = Executors.newSingleThreadExecutor();
        executors.submit(new Runnable() {
            @Override
            public void run() {
                repository.addToLibraryMangaWithUrl(url);
                //Update the status
                status.postValue(1L);
            }
        });
        executors.shutdown();
    }

    public void checkIfInLibrary(String url){
        ExecutorService executors = Executors.newSingleThreadExecutor();
        executors.submit(new Runnable() {
            @Override
            public void run() {
                // A positive id means the manga is already in the library. Removing it from the
                // recently updated list then runs on its own thread and is not awaited before the
                // status is posted.
                long libId = repository.getLibraryMangaByUrl(url);
                //Update the status
                if(libId>0) {
                    //Remove from recently updated first
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            repository.removeFromRecentlyUpdated(url);
                        }
                    }).start();
                }

                status.postValue(libId);
            }
        });
        executors.shutdown();
    }

    public void removeFromLibrary(String url){
        ExecutorService executors = Executors.newSingleThreadExecutor();
        executors.submit(new Runnable() {
            @Override
            public void run() {
                repository.removeLibraryMangaWithUrl(url);
                //Update the status
                status.postValue(0L);
            }
        });
        executors.shutdown();
    }

    public LiveData<Long> getStatus() {
        if (status == null) {
            status = new MutableLiveData<>();
        }
        return status;
    }

    /**
     * Runs the library lookup on a new thread and does not use its result here.
     */
    public void GetFromLibrary(String url){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Timber.e("Running");
                repository.getMangaFromLibrary(url);

            }
        }).start();
    }

}
