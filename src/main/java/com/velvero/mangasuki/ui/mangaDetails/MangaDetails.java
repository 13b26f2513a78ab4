/*
 * Shows one manga's details and chapter list, driven by LiveData from MangaDetailsViewModel.
 * onCreateView starts in a loading state and observes the manga for the "url" argument. A result
 * with a title fills the header, loads the cover image twice, asks for the library status and
 * subscribes to the cached chapters. A null result shows the error panel and asks the view model,
 * only once, to look the manga up in the library. The library button toggles between add and
 * remove, and the status observer sets its label and re-enables it. Chapter order is kept in
 * shared preferences and applied through the layout manager's reverse flags.
 */
package com.velvero.mangasuki.ui.mangaDetails;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.button.MaterialButton;
import com.velvero.mangasuki.MainActivity;
import com.velvero.mangasuki.R;
import com.velvero.mangasuki.adapters.ChapterListAdapter;
import com.velvero.mangasuki.model.Manga;
import com.velvero.mangasuki.model.MangaChapter;
import com.velvero.mangasuki.views.dialogs.DownloadChaptersSelectDialog;
import com.velvero.mangasuki.views.dialogs.MangaCoverView;

import timber.log.Timber;

public class MangaDetails extends Fragment implements ChapterListAdapter.ChapterOnClickHandler, PopupMenu.OnMenuItemClickListener {

    private MangaDetailsViewModel mangaDetailsViewModel;
    private Context mContext;
    private TextView mangaTitle, mangaAuthor, mangaLastUpdate, mangaStatus, mangaDescription, numberOfChapters;
    private ImageView mangaBackdrop;
    private MangaCoverView mangaCoverView;
    private Button moreBtn, lessBtn;
    private ProgressBar mangaDetailsPB;
    private LinearLayout mangaDetailsError;
    private View mangaDetailsContent;
    private RecyclerView mRecyclerView;
    private ChapterListAdapter mChapterListAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private ImageButton chaptersOrder;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor myEdit;
    private MaterialButton addToLibrary;
    /**
     * Set by the one-argument constructor or from the loaded manga, but loading itself always
     * reads the "url" fragment argument, so that argument must be present either way.
     */
    private String mangaUrl = "";
    /**
     * Mirrors the last status value through setInLibrary; the library button's click listener
     * reads it to choose between add and remove.
     */
    private boolean inLibrary = false;
    /**
     * Makes the library lookup for a null result happen at most once for this fragment instance,
     * even if null arrives again.
     */
    private boolean libraryChecked =false;
    /**
     * The latest loaded Manga, null until the first non-null result; the library button and
     * download action read it.
     */
    private Manga manga;


    public MangaDetails() {
    }

    public MangaDetails(String url) {
        this.mangaUrl = url;
    }

    public static MangaDetails newInstance() {
        return new MangaDetails();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Scoped to this fragment, so the view model and its LiveData outlive a recreated view.
        mangaDetailsViewModel = new ViewModelProvider(this).get(MangaDetailsViewModel.class);
        mContext = getActivity();
        // Same preference file the view model reads "chapters_lang" from.
        sharedPreferences = getActivity().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        myEdit = sharedPreferences.edit();

        View mView = inflater.inflate(R.layout.manga_details_fragment, container, false);
        setHasOptionsMenu(true);

        //Init Layout Properties
        mangaTitle = mView.findViewById(R.id.manga_details_title);
        mangaAuthor = mView.findViewById(R.id.manga_details_author);
        mangaLastUpdate = mView.findViewById(R.id.manga_details_artist);
        mangaStatus = mView.findViewById(R.id.manga_details_status);
        mangaBackdrop = mView.findViewById(R.id.backdrop);
        mangaCoverView = mView.findViewById(R.id.manga_info_cover);
        mangaDescription = mView.findViewById(R.id.manga_details_description);
        moreBtn = mView.findViewById(R.id.manga_info_toggle_more);
        lessBtn = mView.findViewById(R.id.manga_info_toggle_less);
        mangaDetailsPB = mView.findViewById(R.id.manga_details_progress);
        mangaDetailsError = mView.findViewById(R.id.manga_details_error);
        mangaDetailsContent = mView.findViewById(R.id.manga_details_content);
        numberOfChapters = mView.findViewById(R.id.number_of_chapters);
        chaptersOrder = mView.findViewById(R.id.btn_chapters_filter);
        addToLibrary = mView.findViewById(R.id.btn_favorite);

        // Hidden until the first status value arrives, so the button cannot be pressed before
        // inLibrary is known.
        addToLibrary.setVisibility(View.INVISIBLE);
        mangaDetailsPB.setVisibility(View.VISIBLE);
        mangaDetailsError.setVisibility(View.GONE);
        mangaDetailsContent.setVisibility(View.GONE);

        //Init chapter recycle view
        mRecyclerView = mView.findViewById(R.id.manga_details_chapters_list);
        mRecyclerView.setHasFixedSize(false);

        mLinearLayoutManager = new LinearLayoutManager(mContext);
        // With no saved choice the default is true, which gives a reversed layout stacked from the
        // end.
        boolean isReversed = sharedPreferences.getBoolean("chapters_order_reversed", true);
        mLinearLayoutManager.setReverseLayout(isReversed);
        mLinearLayoutManager.setStackFromEnd(isReversed);

        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mChapterListAdapter = new ChapterListAdapter(mContext, this);
        mRecyclerView.setAdapter(mChapterListAdapter);


        //Add the click Listeners
        chaptersOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChaptersOrderPopup(v);
            }
        });

        addToLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until the status observer re-enables it, so a second tap cannot start
                // another add or remove while the background task runs. The button only becomes
                // visible after a status value, and status is first requested after manga is
                // assigned.
                addToLibrary.setEnabled(false);
                if(!inLibrary) {
                    // The cover is saved to app storage along with adding the manga to the
                    // library.
                    mangaDetailsViewModel.saveImage(mContext,manga.getImageURL());
                    mangaDetailsViewModel.addMangaToLibrary(manga.getMangaURL());
                }else{
                    mangaDetailsViewModel.removeFromLibrary(manga.getMangaURL());
                }
            }
        });

        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "more" and "less" buttons swap visibility, so only one is shown; "less"
                // restores the three-line limit that the observer also sets on every load.
                int linecount = mangaDescription.getLineCount();
                mangaDescription.setMaxLines(linecount);
                view.setVisibility(View.GONE);
                lessBtn.setVisibility(View.VISIBLE);
            }
        });

        lessBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mangaDescription.setMaxLines(3);
                view.setVisibility(View.GONE);
                moreBtn.setVisibility(View.VISIBLE);
            }
        });


        //Get Manga From ViewModel based on the arguments
        Timber.e("Manga URL:" + getArguments().getString("url"));
        // Observing with the view's lifecycle owner stops updates when the view is destroyed,
        // while the LiveData itself stays in the view model.
        mangaDetailsViewModel.getManga(getArguments().getString("url")).observe(getViewLifecycleOwner(), manga -> {
            if (manga != null) {
                Timber.e("Changed");
                this.manga = manga.manga;
                // A result without a title only updates the stored Manga and leaves the loading,
                // error and content visibility unchanged.
                if (manga.manga.getTitle() != null) {
                    Timber.e("Result:" + manga.manga.getTitle());
                    //Update the layout
                    mangaTitle.setText(manga.manga.getTitle());
                    mangaAuthor.setText(manga.manga.getAuthors());
                    mangaLastUpdate.setText("");
                    mangaStatus.setText(manga.manga.getStatus());
                    mangaDescription.setText(manga.manga.getDescription());
                    mangaDescription.setMaxLines(3);
                    mangaDetailsPB.setVisibility(View.GONE);
                    mangaDetailsError.setVisibility(View.GONE);
                    mangaDetailsContent.setVisibility(View.VISIBLE);

                    //Update Images
                    Glide.with(mContext).load(manga.manga.getImageURL())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_baseline_local_library_24)
                            .centerCrop()
                            .into(mangaCoverView);
                    Glide.with(mContext).load(manga.manga.getImageURL())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_baseline_local_library_24)
                            .centerCrop()
                            .into(mangaBackdrop);

                    mangaUrl = manga.manga.getMangaURL();
                    // Its result arrives through getStatus and is what first makes the library
                    // button visible.
                    mangaDetailsViewModel.checkIfInLibrary(manga.manga.getMangaURL());

                    //Update list of chapters
                    if (manga.chapters != null && manga.chapters.size() > 0) {
                        Timber.e("Total chapters=" + manga.chapters.size());
                        // The fetched chapters fill the list first; the cached-chapter observer
                        // below replaces them once the repository reports.
                        mChapterListAdapter.addChapterList(manga.getSortedChapters(),true);
                        numberOfChapters.setText(manga.chapters.size() + " chapters");
                    }

                    //Cache chapters
                    mangaDetailsViewModel.cacheChapters(manga.chapters, manga.manga.getId());
                    // Every non-null emission registers another observer here, but the view model
                    // creates the chapter source only on its first call, so later ids do not
                    // change which chapters arrive.
                    mangaDetailsViewModel.getChapters(manga.manga.getId(), manga.manga.getMangaURL()).observe(getViewLifecycleOwner(), mangaChapters -> {
                        Timber.e("Chapters found:" + mangaChapters.size());
                        mChapterListAdapter.setChapterList(mangaChapters);
                        // An empty list shows "0 chapters".
                        if (mangaChapters != null && mangaChapters.size() > 0)
                            numberOfChapters.setText(mangaChapters.size() + " chapters");
                        else
                            numberOfChapters.setText("0 chapters");
                    });

                }
            } else {
                Timber.e("IS NULL");
                //Try find the Manga in Library
                if(!libraryChecked) {
                    mangaDetailsViewModel.GetFromLibrary(getArguments().getString("url"));
                }
                libraryChecked = true;
                mangaDetailsError.setVisibility(View.VISIBLE);
                mangaDetailsPB.setVisibility(View.GONE);
            }
        });

        //Get Favorite Status Observer
        mangaDetailsViewModel.getStatus().observe(getViewLifecycleOwner(),id->{
            Timber.e("Lib id:"+id);
            if(id>0)
                setInLibrary(true);
            else
                setInLibrary(false);

            addToLibrary.setEnabled(true);
            addToLibrary.setVisibility(View.VISIBLE);
        });


        return mView;
    }


    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.details_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh_action) {
            refresh();
        }
        if(item.getItemId() == R.id.download_action){
            DownloadChaptersSelectDialog dialog = new DownloadChaptersSelectDialog(mContext);
            // Hands the currently stored manga to the chapter download dialog.
            dialog.showSave(manga);
        }
        // Returns true for every item, so the menu event counts as handled even for ids not
        // matched above.
        return true;
    }



    /**
     * The host activity is cast to MainActivity to open the chapter by its URL.
     */
    @Override
    public void onClick(MangaChapter mangaChapter) {
        ((MainActivity) getActivity()).showChapter(mangaChapter.getUrl());
    }

    public void showChaptersOrderPopup(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.setOnMenuItemClickListener(this);
        popup.getMenuInflater().inflate(R.menu.chapters_order, popup.getMenu());
        popup.show();
    }

    /**
     * Puts the screen back in its loading state. The view model then posts an empty
     * MangaAndChapter and requests the manga again. Results reach the LiveData already observed in
     * onCreateView, so the returned value is not needed.
     */
    public void refresh(){
        mangaDetailsPB.setVisibility(View.VISIBLE);
        mangaDetailsError.setVisibility(View.GONE);
        mangaDetailsContent.setVisibility(View.GONE);
        mangaDetailsViewModel.refresh();
        mangaDetailsViewModel.getManga(getArguments().getString("url"));
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // "Ascending" sets both reverse flags, the same as the default. "Descending" clears them.
        // The choice is saved with commit before the layout manager is set again so the list lays
        // out anew.
        if (item.getItemId() == R.id.chapters_ascending) {
            mLinearLayoutManager.setReverseLayout(true);
            mLinearLayoutManager.setStackFromEnd(true);
            myEdit.putBoolean("chapters_order_reversed", true);
            myEdit.commit();
            mRecyclerView.setLayoutManager(mLinearLayoutManager);
        }
        if (item.getItemId() == R.id.chapters_descending) {
            mLinearLayoutManager.setReverseLayout(false);
            mLinearLayoutManager.setStackFromEnd(false);
            myEdit.putBoolean("chapters_order_reversed", false);
            myEdit.commit();
            mRecyclerView.setLayoutManager(mLinearLayoutManager);
        }

        return true;
    }

    public void saveManga(){

    }

    /**
     * Sets the label, the icon and the inLibrary flag together, so the next click picks the
     * opposite action.
     */
    public void setInLibrary(boolean isInLibrary){
        if(isInLibrary){
            addToLibrary.setText("REMOVE FROM LIBRARY");
            addToLibrary.setIconResource(R.drawable.ic_baseline_favorite_filled);
            inLibrary =true;
        }else{
            addToLibrary.setText("ADD TO LIBRARY");
            addToLibrary.setIconResource(R.drawable.ic_baseline_favorite_border_24);
            inLibrary =false;
        }
    }

}
