/*
 * Shows the user's library in a two-column grid, fed by an activity-scoped LibraryViewModel, and
 * swaps in an empty layout when the list is null or has no items. Tapping a manga opens its
 * details through MainActivity. The options menu's subscribe item is shown or hidden from the
 * preference keys "lifetime_membership" and "subscriptionType", and change listeners update it
 * while the menu exists. Selecting that item opens the subscription dialog.
 */
package com.velvero.mangasuki.ui.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvero.mangasuki.MainActivity;
import com.velvero.mangasuki.R;
import com.velvero.mangasuki.adapters.MangaListAdapter;
import com.velvero.mangasuki.model.Manga;

import java.util.List;

import timber.log.Timber;

/**
 * Acts as all three adapter handlers; in this screen only the plain click does anything.
 */
public class LibraryFragment extends Fragment implements MangaListAdapter.MangaOnClickHandler, MangaListAdapter.MangaOnLongClickHandler, MangaListAdapter.LoadMoreClickHandler {

    private LibraryViewModel libraryViewModel;
    private RecyclerView mRecyclerView;
    private ConstraintLayout emptyMessage;
    private MangaListAdapter mMangaListAdapter;
    private GridLayoutManager layoutManager;

    private Context mContext;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor myEdit;


    private MenuItem subscriptionBtn;

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, so an
     * unreferenced listener could be collected.
     */
    SharedPreferences.OnSharedPreferenceChangeListener listener;


    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Scoping the model to the activity lets the same instance, and its library data, outlive
        // this fragment's view.
        libraryViewModel = new ViewModelProvider(getActivity()).get(LibraryViewModel.class);
        View root = inflater.inflate(R.layout.fragment_library, container, false);

        mContext = getActivity();

        setHasOptionsMenu(true);

        mRecyclerView = root.findViewById(R.id.manga_list_view_library);
        emptyMessage = root.findViewById(R.id.no_library_layout);

        // Two columns; the span lookup below returns 2 so the load-more row fills a whole row.
        layoutManager =new GridLayoutManager(mContext, 2);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The load-more row spans both columns
                return  (mMangaListAdapter.getItemViewType(position) == mMangaListAdapter.VIEW_TYPE_LOAD_BTN ? 2 : 1);
            }
        });


        mRecyclerView.setLayoutManager(layoutManager);

        // The RecyclerView's size may change as the adapter contents change.
        mRecyclerView.setHasFixedSize(false);

        // The fragment is passed three times: as click, long-click and load-more handler.
        mMangaListAdapter = new MangaListAdapter(mContext, this, this, this);
        mRecyclerView.setAdapter(mMangaListAdapter);

        Timber.e("Started");


        // Observing with the view's lifecycle removes the observer when the view is destroyed, so
        // re-creating the view does not stack observers.
        libraryViewModel.getManga().observe(getViewLifecycleOwner(), new Observer<List<Manga>>() {
            @Override
            public void onChanged(@Nullable List<Manga> manga) {

                // A null list and an empty list both show the empty layout; only a non-empty list
                // hides it.
                if(manga != null) {
                    mMangaListAdapter.addMangaList(manga, false);
                    if(manga.size() > 0){
                        emptyMessage.setVisibility(View.GONE);
                    } else  emptyMessage.setVisibility(View.VISIBLE);

                } else {
                    Timber.e("IS NULL");
                    emptyMessage.setVisibility(View.VISIBLE);
                }
            }
        });



        return root;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.library_options, menu);

        sharedPreferences = getActivity().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        myEdit = sharedPreferences.edit();
        subscriptionBtn = menu.findItem(R.id.action_subscribe);

        // When "lifetime_membership" is absent, the item starts hidden and a one-shot listener
        // shows it once that key changes, then unregisters itself.
        if (!sharedPreferences.contains("lifetime_membership")) {
            subscriptionBtn.setVisible(false);
            sharedPreferences.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    if (key.equals("lifetime_membership")) {
                        subscriptionBtn.setVisible(true);
                        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);

                    }
                }
            });

        }

        // This check runs after the block above and can hide the item again: absence of the key
        // named by the lifetime_membership string resource, or presence of "subscriptionType",
        // hides it.
        if(!sharedPreferences.contains(getActivity().getString(R.string.lifetime_membership)) || sharedPreferences.contains("subscriptionType")) {
           subscriptionBtn.setVisible(false);
        }

        // A change to "lifetime_membership" shows the item, and a change to "subscriptionType"
        // hides it and unregisters this listener. If both arrive in that order, the item ends
        // hidden.
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                Timber.e("Changed:"+key);
                if(key.equals("lifetime_membership")){
                    subscriptionBtn.setVisible(true);
                    Timber.e("Show subscription");
                }
                if(key.equals("subscriptionType")){
                    subscriptionBtn.setVisible(false);
                    Timber.e("Subscribed");
                    sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);

                }
            }
        };

        sharedPreferences.registerOnSharedPreferenceChangeListener(listener);





        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the subscribe item is handled here; every item still goes on to the superclass
        // call.
        switch (item.getItemId()) {
            case R.id.action_subscribe:
                ((MainActivity)getActivity()).showSubscriptionDialog();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(Manga manga) {
        Timber.e("Clicked");
        // A null manga is only logged. Otherwise the cast requires the host activity to be a
        // MainActivity, and details open by the manga's URL.
        if(manga != null)
            ((MainActivity)getActivity()).showDetails(manga.getMangaURL());
        else
            Timber.e("Manga is null");

    }

    /**
     * Nothing happens on load-more in the library.
     */
    @Override
    public void onLoadClick() {

    }

    /**
     * Nothing happens on a long click in the library.
     */
    @Override
    public void onLongClick(Manga manga) {

    }
}
