package com.velvero.mangasuki.ui.updates;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.velvero.mangasuki.data.Repository;
import com.velvero.mangasuki.model.UpdateItem;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdatesViewModel extends AndroidViewModel {

    private Repository mRepository;
    private MutableLiveData<List<UpdateItem>> updates;
    private LiveData<List<UpdateItem>> repositoryUpdates;
    private Observer<List<UpdateItem>> forward;

    public UpdatesViewModel(@NonNull Application application) {
        super(application);
        mRepository = Repository.getInstance(getApplication().getApplicationContext());
    }

    /**
     * Created lazily on the first call. Later calls return the same LiveData without adding
     * another repository observer; that one is removed when the view model is cleared. Values are
     * re-posted, so observers receive them on the main
     * thread.
     */
    public LiveData<List<UpdateItem>> getUpdates() {
        if(updates == null) {
            updates = new MutableLiveData<>();
            repositoryUpdates = mRepository.getUpdates();
            repositoryUpdates.observeForever(forward = new Observer<List<UpdateItem>>() {
                @Override
                public void onChanged(@Nullable final List<UpdateItem> updateList) {
                    updates.postValue(updateList);
                }
            });
        }
        return updates;
    }

    @Override
    protected void onCleared() {
        if (repositoryUpdates != null)
            repositoryUpdates.removeObserver(forward);
    }
    /**
     * Whole days between two millisecond timestamps, truncated toward zero. For example,
     * 129,600,000 ms (36 h) gives 1. The result is negative when oldDate is later.
     */
    public int getDays(long newDate, long oldDate) {
        long diff = (newDate - oldDate);
        return (int) (diff / (24 * 60 * 60 * 1000));
    }
    public void clearUpdates() {
        // Clearing runs off the main thread on a new single-thread executor for each call, shut
        // down once the clearing is done.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                mRepository.clearUpdates();
            }
        });
        executor.shutdown();
    }
}
