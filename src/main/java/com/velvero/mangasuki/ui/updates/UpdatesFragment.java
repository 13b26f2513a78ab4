/*
 * Shows the list of chapter updates and the action-bar menu for the updates screen. onCreateView
 * takes the activity-scoped UpdatesViewModel, builds the RecyclerView and observes the updates
 * LiveData for the view's lifetime, pushing each list into the adapter and toggling the
 * empty-state layout. onCreateOptionsMenu, switched on by setHasOptionsMenu, reads the preferences
 * file to set the subscribe item's visibility and registers listeners that change it when the
 * membership or subscription keys are written. Menu choices and row taps go to the host activity,
 * which must be MainActivity, or to the view model for clearing.
 */
package com.velvero.mangasuki.ui.updates;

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
import com.velvero.mangasuki.adapters.UpdatesListAdapter;
import com.velvero.mangasuki.model.UpdateItem;

import java.util.List;

import timber.log.Timber;

public class UpdatesFragment extends Fragment implements UpdatesListAdapter.MangaOnClickHandler, UpdatesListAdapter.MangaOnLongClickHandler {

    private RecyclerView mRecyclerView;
    private UpdatesListAdapter mUpdatesListAdapter;
    private GridLayoutManager layoutManager;
    private Context mContext;
    private UpdatesViewModel updatesViewModel;
    /**
     * Kept in a field so the anonymous listener below can pass itself to unregister from inside
     * its own callback.
     */
    SharedPreferences.OnSharedPreferenceChangeListener listener;
    private ConstraintLayout emptyMessage;
    private MenuItem subscriptionBtn;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor myEdit;
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.update_options, menu);
        // Preferences are read here rather than in onCreateView because the visibility rules need
        // the subscribe item, which exists only once the menu is inflated.
        sharedPreferences =
                getActivity().getSharedPreferences(
                        getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        myEdit = sharedPreferences.edit();

        subscriptionBtn = menu.findItem(R.id.action_subscribe);
        {
            // With no "lifetime_membership" entry yet, the item starts hidden and a one-shot
            // listener waits for that key to be written, shows the item, then unregisters itself.
            if(!sharedPreferences.contains("lifetime_membership")) {
                subscriptionBtn.setVisible(false);
                SharedPreferences.OnSharedPreferenceChangeListener lifetime = new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                        if(key.equals("lifetime_membership")) {
                            subscriptionBtn.setVisible(true);
                            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
                        }
                    }
                };
                sharedPreferences.registerOnSharedPreferenceChangeListener(lifetime);
            }
        }
        // Applied after the block above, so the item stays hidden when the key named by the string
        // resource is missing or when "subscriptionType" is already stored.
        if(!sharedPreferences.contains(getActivity().getString(R.string.lifetime_membership)) || sharedPreferences.contains("subscriptionType")) {
            subscriptionBtn.setVisible(false);

        }
        // Stays registered after membership appears, so the item can still be hidden later when a
        // subscription is written; writing "lifetime_membership" shows it again only until then.
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                Timber.e("Changed:"+key);
                if(key.equals("lifetime_membership")) {
                    subscriptionBtn.setVisible(true);
                    Timber.e("Show subscription");
                }
                if(key.equals("subscriptionType")) {
                    subscriptionBtn.setVisible(false);
                    Timber.e("Subscribed");

                    // After a subscription is stored, the button is no longer toggled by any later
                    // preference write from this listener.
                    prefs.unregisterOnSharedPreferenceChangeListener(listener);
                }

            }
        };
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener);

        super.onCreateOptionsMenu(menu, inflater);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The three item ids are distinct, so at most one branch runs; every selection still falls
        // through to the superclass result.
        if(item.getItemId() == R.id.action_subscribe) {
            ((MainActivity)getActivity()).showSubscriptionDialog();
        }
        if(item.getItemId() == R.id.action_get_updates) {
            ((MainActivity)getActivity()).getUpdates();
        }
        if(item.getItemId() == R.id.clear_updates) {
            updatesViewModel.clearUpdates();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Scoping to the activity means this fragment shares the same view model instance, and its
        // updates LiveData, with anything else using the activity scope, and it survives the
        // fragment's view being rebuilt.
        updatesViewModel =
                new ViewModelProvider(getActivity()).get(UpdatesViewModel.class);

        View view = inflater.inflate(R.layout.fragment_updates, container, false);

        mContext = getActivity();


        // Without this call onCreateOptionsMenu is never invoked, so no preference listeners would
        // be registered.
        setHasOptionsMenu(true);

        mRecyclerView = view.findViewById(R.id.update_list_view);
        emptyMessage = view.findViewById(R.id.no_updates_layout);

        layoutManager = new GridLayoutManager(mContext, 1);
        layoutManager.setSpanSizeLookup(
                new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The load-more row spans two columns, everything else one
                        return mUpdatesListAdapter.getItemViewType(position) == mUpdatesListAdapter.VIEW_TYPE_LOAD_BTN
                                ? 2 : 1;
                    }
                }
        );
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(false);
        mUpdatesListAdapter = new UpdatesListAdapter(mContext, this, this);
        mRecyclerView.setAdapter(mUpdatesListAdapter);
        Timber.e("Started");
        // Observing with the view lifecycle owner drops this observer when the view is destroyed,
        // so a rebuilt view gets one fresh observer instead of stacking them.
        updatesViewModel.getUpdates().observe(getViewLifecycleOwner(), new Observer<List<UpdateItem>>() {
            @Override
            public void onChanged(@Nullable final List<UpdateItem> updates) {
                if(updates != null) {
                    mUpdatesListAdapter.setUpdateList(updates);
                    // An empty list still reaches the adapter so stale rows are cleared before the
                    // empty-state layout is shown.
                    if (updates.size() > 0) {
                        emptyMessage.setVisibility(View.GONE);
                    } else {
                        emptyMessage.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    Timber.e("IS NULL");
                    // A null value shows the empty state but leaves the adapter's previous list in
                    // place.
                    emptyMessage.setVisibility(View.VISIBLE);
                }

            }
        });
        return view;
    }

    @Override
    public void onClick(UpdateItem update) {
        Timber.e("Clicked");
        if(update != null)
            ((MainActivity)getActivity()).showChapter(update.getChapterUrl());
        else
            Timber.e("Manga is null");
    }
    @Override
    public void onLongClick(UpdateItem update) {
        if(update != null)
            ((MainActivity)getActivity()).showDetails(update.getMangaUrl());
        else
            Timber.e("Manga is null");
    }

}
