/*
 * Shows Manga entries as cover-and-title cards in a RecyclerView, where a null entry in the list
 * stands for a load-more row. getItemViewType maps null to VIEW_TYPE_LOAD_BTN and any other entry
 * to VIEW_TYPE_ITEM, and onCreateViewHolder inflates load_more_item or manga_list_item to match;
 * only item rows are bound. Binding loads the cover with Glide, using a file from
 * Tools.localThumbnail when it exists and the remote URL otherwise, and reveals the title only
 * once an image is ready. Taps and long presses read the current adapter position and pass that
 * Manga to the matching handler. setMangaList, addMangaList and addLoading change the one list in
 * place and redraw every row.
 */
package com.velvero.mangasuki.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velvero.mangasuki.R;
import com.velvero.mangasuki.model.Manga;
import com.velvero.mangasuki.tools.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MangaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



    /**
     * Non-null entries are manga cards and a null entry is drawn as the load-more row.
     * addMangaList and addLoading only ever append a null at the end.
     */
    private List<Manga> mangaList = new ArrayList<>();
    private Context mContext;
    private final MangaOnClickHandler mClickHandler;
    private final MangaOnLongClickHandler mLongClickHandler;
    private final LoadMoreClickHandler mLoadHandler;
    /**
     * These view-type codes are returned by getItemViewType and checked in onCreateViewHolder; any
     * code other than VIEW_TYPE_ITEM inflates the load-more layout.
     */
    public final int VIEW_TYPE_ITEM = 0;
    public final int VIEW_TYPE_LOAD_BTN = 1;
    private int oldSize = 0 ;

    public MangaListAdapter(Context context, MangaOnClickHandler clickHandler, MangaOnLongClickHandler longClickHandler,
                            LoadMoreClickHandler loadHandler) {
        mContext = context;
        mClickHandler = clickHandler;
        mLongClickHandler = longClickHandler;
        mLoadHandler = loadHandler;
    }


    public interface LoadMoreClickHandler {
        void onLoadClick();
    }

    public interface MangaOnClickHandler {
        void onClick(Manga manga);
    }

    public interface MangaOnLongClickHandler {
        void onLongClick(Manga manga);
    }

    public class MangaListAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ImageView thumbnail;
        final TextView title;
        final ConstraintLayout titleLayout; // Used to know if the LoadCompleted was successful or not
        final ConstraintLayout updatedLayout; // Used to Show if the manga was Updated recently or not

        public MangaListAdapterViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.manga_cover);
            title = view.findViewById(R.id.manga_title);
            titleLayout = view.findViewById(R.id.title_layout);
            updatedLayout = view.findViewById(R.id.updated_icon);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int adapterPosition = getAdapterPosition();
            // No position is known between a list change and the next layout pass.
            if (adapterPosition == RecyclerView.NO_POSITION) return;
            Manga manga = mangaList.get(adapterPosition);
            mClickHandler.onClick(manga);
        }

        /**
         * Returns true even when no position is known, so the long press is always consumed and no
         * ordinary click follows it.
         */
        @Override
        public boolean onLongClick(View view) {
            int adapterPosition = getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) return true;
            Manga manga = mangaList.get(adapterPosition);
            mLongClickHandler.onLongClick(manga);
            return true;
        }
    }

    /**
     * Wraps the inflated load_more_item view; onBindViewHolder binds nothing for this holder type.
     */
    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public Button loadMoreBtn;

        public LoadMoreViewHolder(View view) {
            super(view);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Only VIEW_TYPE_ITEM gets a manga card. Every other type code falls through to the
        // load-more layout.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.manga_list_item, parent, false);
            return new MangaListAdapter.MangaListAdapterViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.load_more_item, parent, false);
            return new MangaListAdapter.LoadMoreViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Check the type of the item
        if (holder instanceof MangaListAdapterViewHolder) {
            final MangaListAdapterViewHolder viewHolder = (MangaListAdapterViewHolder) holder;
            viewHolder.title.setText(mangaList.get(position).getTitle());

            // If the load was successful then show title , if not then don't show it
            viewHolder.titleLayout.setVisibility(View.GONE);
            // The title is hidden first because holders are recycled. A card reused from an
            // already loaded cover would otherwise show its title before this item's image
            // arrives, and onResourceReady shows it again.
            final String path = mangaList.get(position).getImageURL();
            if(mangaList.get(position).isUpdatedRecently()) { // If manga Updated recently then show Updated overlay icon
                viewHolder.updatedLayout.setVisibility(View.VISIBLE);
            }else{ // Not recently updated then don't show
                viewHolder.updatedLayout.setVisibility(View.GONE);
            }
            // A local file for this URL takes priority. When that file is missing, the URL string
            // itself goes to Glide. Both branches use the same options and the same kind of
            // listener, so only the source differs.
            File image = Tools.localThumbnail(mContext,path);
            if (image.exists()) { // Local thumbnail vs online

                // Logged at error level on every bind that finds a local file.
                Timber.e("Loaded from disk");
                // ALL keeps both the source data and the centre-cropped result in Glide's disk
                // cache. The loading drawable shows while the request runs, and the broken-image
                // drawable replaces it on failure.
                Glide.with(mContext).load(image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .error(R.drawable.ic_baseline_broken_image_24).placeholder(R.drawable.ic_loading_image)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning false leaves failure handling to Glide, which then
                                // shows the error drawable. The title stays hidden, because only
                                // onResourceReady reveals it.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Runs whenever a cover is ready, whether from disk, cache or
                                // network. Returning false below lets Glide still put the drawable
                                // into the thumbnail view.
                                viewHolder.titleLayout.setVisibility(View.VISIBLE);
                                return false;
                            }
                        }).into(viewHolder.thumbnail);
            } else {
                // Same request as the local branch, but it loads from the URL string, so Glide
                // fetches it or serves it from its cache.
                Glide.with(mContext).load(path)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .error(R.drawable.ic_baseline_broken_image_24).placeholder(R.drawable.ic_loading_image)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                viewHolder.titleLayout.setVisibility(View.VISIBLE);
                                return false;
                            }
                        }).into(viewHolder.thumbnail);

            }


        }
    }

    @Override
    public int getItemCount() {
        return mangaList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the load-more row. For example, three manga followed by a trailing
        // null give the types 0, 0, 0, 1 and an item count of four.
        return mangaList.get(position) == null ? VIEW_TYPE_LOAD_BTN : VIEW_TYPE_ITEM;
    }

    /**
     * Copies the given elements into the internal list and rebinds every row. Any null in the
     * given list becomes a load-more row.
     */
    public void setMangaList(List<Manga> list) {
        mangaList.clear();
        mangaList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends one null placeholder only when the list is non-empty and does not already end in
     * null. Repeated calls therefore add at most one placeholder, and an empty list gets none.
     * Example: size 5 with a manga last grows to 6, and a second call leaves it at 6.
     */
    public void addLoading() {
        if(mangaList.size() > 0) {
            final int lastIndex = mangaList.size() - 1;
            if(mangaList.get(lastIndex) != null) {
                mangaList.add(null);
                notifyDataSetChanged();
            }
        }
    }


    /**
     * Replaces the contents as setMangaList does. When showLoading is true, it then appends one
     * null so the last row becomes the load-more button; for example, 20 manga with showLoading
     * give 21 rows.
     */
    public void addMangaList(List<Manga> list, boolean showLoading) {
        mangaList.clear();
        mangaList.addAll(list);
        // Logs the incoming count, which does not include the placeholder appended below.
        Timber.e("Adapter-adding:"+list.size());
        if (showLoading)
            mangaList.add(null); // Position of the load_more button
        notifyDataSetChanged();
    }


}
