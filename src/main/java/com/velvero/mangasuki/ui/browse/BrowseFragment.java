/*
 * Shows a two-column, paged grid of manga from the current source and drives BrowseViewModel from
 * search, filter, refresh and scroll events. onCreateView reads the stored sort choice, calls
 * setFilters, then observes the LiveData that getMangas returns. onCreateOptionsMenu wires the
 * search box and a preferences listener that reacts to membership and review-mode changes. The
 * swipe-refresh spinner doubles as the loading flag: it is turned on when a page is requested and
 * off in the observer, and scroll-triggered loads are skipped while it shows. Long-pressing an
 * item adds it to the library, and the result arrives through the status LiveData as a snackbar.
 */
package com.velvero.mangasuki.ui.browse;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.velvero.mangasuki.MainActivity;
import com.velvero.mangasuki.R;
import com.velvero.mangasuki.adapters.MangaListAdapter;
import com.velvero.mangasuki.model.Manga;
import com.velvero.mangasuki.model.PageData;
import com.velvero.mangasuki.tools.ParseManga;
import com.velvero.mangasuki.ui.browse.data.FilterListData;
import com.velvero.mangasuki.ui.browse.data.MangaSources;
import com.velvero.mangasuki.ui.browse.dialogs.FiltersDialog;

import timber.log.Timber;

/**
 * The adapter calls back into onClick, onLongClick and onLoadClick, and the filters dialog calls
 * back into onButtonClicked.
 */
public class BrowseFragment extends Fragment implements MangaListAdapter.MangaOnClickHandler, MangaListAdapter.MangaOnLongClickHandler, MangaListAdapter.LoadMoreClickHandler, FiltersDialog.FiltersListener {
    private BrowseViewModel browseViewModel;
    private RecyclerView mRecyclerView;
    private GridLayoutManager layoutManager;
    private ExtendedFloatingActionButton filtersBtn;
    private SwipeRefreshLayout refreshLayout;

    private ConstraintLayout noResultsLayout;
    private Context mContext;
    SharedPreferences.OnSharedPreferenceChangeListener listener;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;

    private MangaListAdapter mMangaListAdapter;

    private MenuItem subscriptionBtn;

    private SearchView searchView;

    /**
     * True unless the overrideReviewMode preference is set; each load request passes it to the
     * view model, and the preferences listener recomputes it.
     */
    private boolean reviewMode = true;
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.browse_options, menu);
        searchView = (SearchView) menu.findItem(R.id.app_bar_search).getActionView();
        searchView.setIconifiedByDefault(false);

        subscriptionBtn=menu.findItem(R.id.action_subscribe);



        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Timber.e("Search query:"+query);
                // setSearchQuery also resets the page to 1, so a new search starts from the first
                // page.
                browseViewModel.setSearchQuery(query);
                browseViewModel.doSearch(reviewMode);
                // Returning false leaves SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only clearing the text reloads; typing does not search until submit, and the
                // cleared query makes later getMangas calls take a filter branch.
                if(newText.length()==0){
                    Timber.e("Search:Clear");
                    browseViewModel.setSearchQuery("");
                    browseViewModel.applyFilters(reviewMode);
                }
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                Timber.e("Search:Clear");
                browseViewModel.setSearchQuery("");
                browseViewModel.applyFilters(reviewMode);
                return false;
            }
        });

        // Restores a query kept in the view model, for example after the menu is recreated, by
        // refilling and expanding the search item without resubmitting it.
        if(browseViewModel.getSearchQuery()!=null){
            String query=browseViewModel.getSearchQuery();
            if(query.length()>0){
                searchView.setQuery(query,false);
                searchView.setEnabled(true);
                menu.findItem(R.id.app_bar_search).expandActionView();
            }
        }

        // The subscribe item is hidden when the lifetime membership key is absent or a
        // subscription type is already stored.
        if(!sharedPref.contains(getActivity().getString(R.string.lifetime_membership)) || sharedPref.contains("subscriptionType")){
            subscriptionBtn.setVisible(false);
        }

        // The field is replaced each time the menu is created: the old listener is unregistered and
        // the new one is registered on the same preferences.
        if(listener!=null)
            sharedPref.unregisterOnSharedPreferenceChangeListener(listener);
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                Timber.e("Changed:"+key);
                // getActivity is checked so the menu item is only touched while the fragment is
                // attached.
                if(getActivity()!=null && key.equals("lifetime_membership")){
                    subscriptionBtn.setVisible(true);
                    Timber.e("Show subscription");
                }
                if(getActivity()!=null && key.equals("subscriptionType")){
                    subscriptionBtn.setVisible(false);
                    Timber.e("Subscribed");
                    // Once a subscription type is stored the button stays hidden, so the listener
                    // stops listening.
                    prefs.unregisterOnSharedPreferenceChangeListener(listener);
                }
                if(key.equals("overrideReviewMode")){
                    Timber.e("Refresh");
                    // The preference is inverted into reviewMode (overrideReviewMode true gives
                    // false), and the list reloads from page 1 in the new mode.
                    reviewMode=!sharedPref.getBoolean("overrideReviewMode",false);
                    browseViewModel.refresh(reviewMode);
                }

            }

        };
        sharedPref.registerOnSharedPreferenceChangeListener(listener);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Timber.e("Clicked:"+item.getItemId());
        // The filter item opens the same bottom sheet as the floating button.
        if(item.getItemId()==R.id.filter_menu) {
            FiltersDialog filtersBottomSheet = FiltersDialog.newInstance(BrowseFragment.this);
            filtersBottomSheet.setAllowReturnTransitionOverlap(false);
            filtersBottomSheet.show(getActivity().getSupportFragmentManager(), "bottomSheet");
        }
        if(item.getItemId()==R.id.action_subscribe) {
            ((MainActivity)getActivity()).showSubscriptionDialog();
        }
        // Returns true for every item, so no selection reaches other handlers.
        return true;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Scoped to this fragment, so paging, filter and query state outlive recreation of the
        // view.
        browseViewModel =
                new ViewModelProvider(this).get(BrowseViewModel.class);
        View rootView = inflater.inflate(R.layout.fragment_browse, container, false);
        mContext=getActivity();

        setHasOptionsMenu(true);
        sharedPref =getContext().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        editor=sharedPref.edit();

        reviewMode=!sharedPref.getBoolean("overrideReviewMode",false);

        mRecyclerView = rootView.findViewById(R.id.manga_list_view);
        filtersBtn = rootView.findViewById(R.id.filters_fab);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh);
        // The spinner shows until the first page reaches the observer below, which also blocks
        // scroll-triggered loads in the meantime.
        refreshLayout.setRefreshing(true);
        noResultsLayout=rootView.findViewById(R.id.no_results_layout);

        layoutManager = new GridLayoutManager(mContext, 2);

        // The loading item spans both columns
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A position with the load-button view type takes 2 spans and any other item 1, so
                // items pair up two per row.
                return (mMangaListAdapter.getItemViewType(position) == mMangaListAdapter.VIEW_TYPE_LOAD_BTN ? 2 : 1);
            }
        });
        filtersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FiltersDialog filtersBottomSheet = FiltersDialog.newInstance(BrowseFragment.this );
                filtersBottomSheet.setAllowReturnTransitionOverlap(false);
                filtersBottomSheet.show(getActivity().getSupportFragmentManager(), "bottomSheet");
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refresh resets the page to 1 and reloads with the current query or filters.
                browseViewModel.refresh(reviewMode);
            }
        });

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(false);
        mMangaListAdapter = new MangaListAdapter(mContext,  this, this, this);
        mRecyclerView.setAdapter(mMangaListAdapter);

        //FilterData init

        int sortValPosition=sharedPref.getInt(mContext.getString(R.string.order_by_filter_val),0);
        int status = sharedPref.getInt(mContext.getString(R.string.status_filter_val),0);


        MangaSources.MangaSource currentSource = MangaSources.getMangaSource(sharedPref);

        // The stored position indexes the sort queries of the current source; with nothing stored,
        // position 0 picks the first entry.
        String sortVal=FilterListData.getSortByQuery(currentSource).get(sortValPosition);


        // Must run before getMangas: it creates the sort, genres and page holders, which makes
        // getMangas take the sort-and-genres branch and lets applyFilters and setSearchQuery work.
        browseViewModel.setFilters(sortVal);
        // getStatus replaces the view model's status holder on each call, and addMangaToLibrary
        // posts to whichever holder is current: 0 when the manga is already in the library, 1 once
        // it was added.
        browseViewModel.getStatus().observe(getViewLifecycleOwner(), new Observer<Long>() {
            @Override
            public void onChanged(Long value) {
                Timber.e("Library:"+value);

                if(value==0) {
                    Snackbar.make(mRecyclerView, mContext.getString(R.string.already_in_lib), Snackbar.LENGTH_LONG).show();
                }else{
                    Snackbar.make(mRecyclerView, mContext.getString(R.string.added_to_lib), Snackbar.LENGTH_LONG).show();
                }
            }
        });

        Timber.e("Started");
        // Each delivered page clears the loading state; an empty or null result shows the
        // no-results layout, and the spinner is turned off in both cases.
        browseViewModel.getMangas(reviewMode).observe(getViewLifecycleOwner(), new Observer<PageData>() {
            @Override
            public void onChanged(PageData mangas) {
               Timber.e("Manga changed");
                if (mangas != null) {
                    if(mangas.getMangaList().size()==0){
                        mRecyclerView.setVisibility(View.GONE);
                        noResultsLayout.setVisibility(View.VISIBLE);

                    }else{
                        mRecyclerView.setVisibility(View.VISIBLE);
                        noResultsLayout.setVisibility(View.GONE);

                    }
                    mMangaListAdapter.addMangaList(mangas.getMangaList(), false);
                    refreshLayout.setRefreshing(false);
                }
                else{
                    mRecyclerView.setVisibility(View.GONE);
                    noResultsLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
                    Timber.e("IS NULL");
                }


            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is false once the list cannot move further down, that is,
                // at the bottom.
                if (!recyclerView.canScrollVertically(1)) {
                    // A further page is requested only while the current page is below the last
                    // page of the latest result, and no page is loading (the spinner shows).
                    if(browseViewModel!=null && !refreshLayout.isRefreshing() && browseViewModel.hasAnotherPage()) {
                        // A loading row is appended and scrolled into view before the request, so
                        // the wait is visible.
                        mMangaListAdapter.addLoading();
                        mRecyclerView.scrollToPosition(mMangaListAdapter.getItemCount() - 1);
                        onLoadClick();
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The menu's listener goes with the view; the next onCreateOptionsMenu registers a new one.
        if(listener!=null)
            sharedPref.unregisterOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void onClick(Manga manga){
        Timber.e("Clicked");
        // A null manga is only logged; otherwise the details screen opens for its URL.
        if(manga!=null)
            ((MainActivity) getActivity()).showDetails(manga.getMangaURL());
        else
            Timber.e("Manga is null");
    }
    @Override
    public void onLoadClick() {
        // Turning the spinner on first keeps the scroll listener from requesting another page
        // while this one loads; NextPage then advances the page, e.g. from 2 to 3, and getMangas
        // fetches it with the current query or filters.
        refreshLayout.setRefreshing(true);
        browseViewModel.NextPage();
        browseViewModel.getMangas(reviewMode);
    }
    @Override
    public void onButtonClicked(String query, ParseManga.State state) {
        // Only the sort query is applied; the status choice is logged but not passed on, and
        // applyFilters restarts from page 1 with the repository's selected genres.
        Timber.e("Filters: Type:"+query+" Status:"+state);
        browseViewModel.setFilters(query);
        browseViewModel.applyFilters(reviewMode);
    }

    @Override
    public void onLongClick(Manga m) {
        // The check and insert run in the background; the outcome comes back through the status
        // observer set up in onCreateView.
        browseViewModel.addMangaToLibrary(m.getMangaURL());
    }
}
