/*
 * Lists UpdateItem entries, each showing the manga's cover and title, the chapter title, and how
 * many whole days have passed since the item's timestamp. A null entry maps to VIEW_TYPE_LOAD_BTN
 * and inflates load_more_item; other entries use item_update and are the only rows that get bound.
 * Covers load through Glide, using a local file from Tools.localThumbnail when present and the
 * cover URL otherwise. Taps and long presses read the current adapter position and pass that
 * UpdateItem to the click or long-click handler. setUpdateList replaces the list in place and
 * redraws every row.
 */
package com.velvero.mangasuki.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velvero.mangasuki.R;
import com.velvero.mangasuki.model.UpdateItem;
import com.velvero.mangasuki.tools.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class UpdatesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Shared by binding, counting, view-type lookup and the holders' click handlers. Only
     * setUpdateList changes it, by clearing and refilling it in place.
     */
    private List<UpdateItem> updatesList = new ArrayList<>();
    private Context mContext;
    private final MangaOnClickHandler mClickHandler;
    private final MangaOnLongClickHandler mLongClickHandler;
    /**
     * These view-type codes come from getItemViewType and are checked in onCreateViewHolder;
     * anything other than VIEW_TYPE_ITEM inflates the load-more layout.
     */
    public final int VIEW_TYPE_ITEM = 0;
    public final int VIEW_TYPE_LOAD_BTN = 1;
    private int oldSize = 0 ;

    public UpdatesListAdapter(Context context, MangaOnClickHandler clickHandler, MangaOnLongClickHandler longClickHandler) {
        mContext = context;
        mClickHandler = clickHandler;
        mLongClickHandler = longClickHandler;
    }


    public interface LoadMoreClickHandler {
        void onLoadClick();
    }

    /**
     * Handlers receive the UpdateItem itself, which the holder looks up by position at click time.
     */
    public interface MangaOnClickHandler {
        void onClick(UpdateItem updateItem);
    }

    public interface MangaOnLongClickHandler {
        void onLongClick(UpdateItem updateItem);
    }

    /**
     * Row holder for item_update. It finds the four views once and listens for both taps and long
     * presses on the whole row.
     */
    public class MangaListAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ImageView cover;
        final TextView mangaTitle;
        final TextView chapterTitle;
        final TextView updateDate;

        public MangaListAdapterViewHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.update_manga_cover);
            mangaTitle = view.findViewById(R.id.update_manga_title);
            chapterTitle = view.findViewById(R.id.update_chapter_title);
            updateDate = view.findViewById(R.id.update_date);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int adapterPosition = getAdapterPosition();
            // No position is known between a list change and the next layout pass.
            if (adapterPosition == RecyclerView.NO_POSITION) return;
            UpdateItem updateItem = updatesList.get(adapterPosition);
            mClickHandler.onClick(updateItem);
        }

        @Override
        public boolean onLongClick(View view) {
            // Returns true even with no known position, so the long press is always consumed and
            // no tap is delivered after it.
            int adapterPosition = getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) return true;
            UpdateItem updateItem = updatesList.get(adapterPosition);
            mLongClickHandler.onLongClick(updateItem);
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
        // Only VIEW_TYPE_ITEM gets an update row. Every other type code falls through to the
        // load-more layout.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_update, parent, false);
            return new MangaListAdapterViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.load_more_item, parent, false);
            return new LoadMoreViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Check the type of the item
        if (holder instanceof MangaListAdapterViewHolder) {
            final MangaListAdapterViewHolder viewHolder = (MangaListAdapterViewHolder) holder;
            viewHolder.mangaTitle.setText(updatesList.get(position).getMangaTitle());
            viewHolder.chapterTitle.setText(updatesList.get(position).getChapterTitle());
            // The raw timestamp is shown as a relative day label from getDays, not as a calendar
            // date.
            final long timestamp = updatesList.get(position).getTimestamp();
            viewHolder.updateDate.setText(getDays(timestamp));

            final String path = updatesList.get(position).getMangaCover();

            // A local file built from the cover URL takes priority. When that file does not exist,
            // the URL string is loaded instead, with the same options and listener.
            File image = Tools.localThumbnail(mContext,path);
            if (image.exists()) { // Local thumbnail vs online

                Timber.e("Loaded from disk");
                // ALL keeps both the source data and the centre-cropped result in Glide's disk
                // cache. The loading drawable shows while the request runs, and the broken-image
                // drawable replaces it on failure.
                Glide.with(mContext).load(image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .error(R.drawable.ic_baseline_broken_image_24).placeholder(R.drawable.ic_loading_image)
                        .listener(new RequestListener<Drawable>() {
                            // Both listener methods return false, so Glide still sets the loaded
                            // cover or the error drawable itself. Success and failure change no
                            // other view in this row.
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }).into(viewHolder.cover);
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

                                return false;
                            }
                        }).into(viewHolder.cover);

            }


        }
    }

    @Override
    public int getItemCount() {
        return updatesList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the load-more row. For example, two updates and a trailing null give the
        // types 0, 0, 1.
        return updatesList.get(position) == null ? VIEW_TYPE_LOAD_BTN : VIEW_TYPE_ITEM;
    }

    /**
     * Copies the given elements into the internal list, so later changes to the caller's list do
     * not appear here. A null argument throws from addAll. notifyDataSetChanged then rebinds every
     * row.
     */
    public void setUpdateList(List<UpdateItem> list) {
        updatesList.clear();
        updatesList.addAll(list);
        notifyDataSetChanged();
    }

    public void addLoading() {
    }

    /**
     * Formats the timestamp as two-digit day, two-digit month and four-digit year joined by
     * dashes. Calendar.getInstance uses the device's default time zone, so the day shown follows
     * that zone.
     */
    private String getDate(long timestamp) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(timestamp);
        return DateFormat.format("dd-MM-yyyy", calendar).toString();
    }

    /**
     * Counts whole days by integer division of the elapsed milliseconds by one day, which
     * truncates toward zero. Example: 36 hours ago gives 1, so YESTERDAY; 50 hours ago gives 2, so
     * 2 DAYS AGO. Anything under 24 hours, and any future timestamp, gives 0 or less and reads
     * TODAY.
     */
    public String getDays(long timestamp) {

        long diff = System.currentTimeMillis() - timestamp; // This will be in MS
        // 24 * 60 * 60 * 1000 = 86,400,000 fits in an int, so the multiplication does not overflow
        // before the result is widened to long.
        long day = 24 * 60 * 60 * 1000;
        // The cast to int applies to the day count, not to milliseconds, so it stays small for any
        // realistic timestamp.
        int lastRead = (int) (diff / day);
        if (lastRead <= 0) {
            return "TODAY";
        } else if (lastRead == 1) {
            return "YESTERDAY";
        } else {
            return lastRead + " DAYS AGO";
        }
    }
}
