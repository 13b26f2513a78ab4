/*
 * Shows one reader page per image URL in a RecyclerView, building holders through
 * PageHolderFactory for the currently selected page type. Binding downloads the URL with Glide
 * into the holder's own target and sends the stored referer as a Referer header. Targets are
 * cleared whenever a holder is recycled, is detached or fails to recycle. A holder that is
 * attached again after a cut load is bound again. setImagesList and reload refresh the whole list,
 * while scrollDirectionChanged only picks the type used for holders created afterwards.
 */
package com.velvero.mangasuki.ui.reader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.velvero.mangasuki.R;
import com.velvero.mangasuki.tools.ReaderConfig;
import com.velvero.mangasuki.ui.reader.pageHolders.PageHolder;
import com.velvero.mangasuki.ui.reader.pageHolders.PageHolderFactory;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MangaPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private PageHolder.Type pageType = PageHolder.Type.Default;
    private String referer;
    private List<String> images = new ArrayList<>();
    private final PageHolderFactory pageFactory;

    public MangaPageAdapter(Context context) {
        this.mContext = context;
        pageFactory = new PageHolderFactory(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reader_view, parent, false);
        return pageFactory.build(pageType, view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same view type, the ordinal of the current page type, so
        // holders built for an earlier type are not reused once the type changes.
        return pageType.ordinal();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        Timber.e("Clear Recycled");
        clearTarget(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        Timber.e("Clear Detached");
        clearTarget(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // A page whose load was cut off when it was detached comes back from the cache without a
        // rebind, so its load starts again here.
        if (((PageHolder) holder).isLoadCut() && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
            onBindViewHolder(holder, holder.getAdapterPosition());
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // The target is cleared before the default handling, which returns false, so the holder is
        // discarded instead of pooled.
        clearTarget(holder);
        return super.onFailedToRecycleView(holder);
    }

    protected void clearTarget(RecyclerView.ViewHolder holder) {
        PageHolder pageHolder = (PageHolder) holder;
        pageHolder.clearTarget(mContext);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (!(holder instanceof PageHolder)) return;
        // A null or empty URL leaves the holder untouched: no setup and no download.
        if (images.get(position) == null || images.get(position).length() == 0)
            return;


        if (mContext == null) return;
        PageHolder pageHolder = (PageHolder) holder;
        pageHolder.setupBeforeLoading();


        GlideUrl glideUrl = new GlideUrl(this.images.get(position), new LazyHeaders.Builder()
                .addHeader("Referer", this.referer)
                .build());
        // Loading through the application context ties the request to the application rather than
        // to an activity, and downloadOnly fetches the file itself rather than a decoded image.
        Glide.with(mContext.getApplicationContext())
                .downloadOnly()
                .load(glideUrl)
                .into(pageHolder.glideTarget(mContext));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public void reload() {
        // The entries are copied out first because clearing images would otherwise lose them;
        // putting back the same URLs and notifying makes every visible page bind and load again.
        List<String> currentImages = new ArrayList<>();
        currentImages.addAll(images);

        images.clear();
        images.addAll(currentImages);
        notifyDataSetChanged();
    }

    /**
     * The list's elements are copied into the adapter's own list, so later changes to the caller's
     * list have no effect here.
     */
    public void setImagesList(List<String> list, String referer) {
        this.referer = referer;
        images.clear();
        images.addAll(list);

        for (int i = 0; i < images.size(); i++) {
            Timber.e("Url(" + i + "):" + images.get(i));
        }
        notifyDataSetChanged();
    }

    /**
     * A direction other than the listed constants and VERTICAL_CONTINUES leaves the page type
     * unchanged, and nothing is notified here, so holders already created keep their type.
     */
    public void scrollDirectionChanged(int direction) {
        // Paged directions use the default page, continuous vertical uses the long panel page
        switch (direction) {
            case ReaderConfig.LEFT_TO_RIGHT:
            case ReaderConfig.RIGHT_TO_LEFT:
            case ReaderConfig.VERTICAL:
                pageType = PageHolder.Type.Default;
                break;
            default:
                if (direction == ReaderConfig.VERTICAL_CONTINUES) pageType = PageHolder.Type.LongPanel;
        }
    }
}
