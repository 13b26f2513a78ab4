/*
 * Shows a list of MangaChapter items in a RecyclerView, one item_chapter row per chapter, and
 * reports taps to a ChapterOnClickHandler. Callers replace the whole list through setChapterList
 * or addChapterList, and each call redraws every row. When a row is tapped, its holder reads its
 * current adapter position and passes the chapter at that index to the handler, so a tap always
 * reaches the chapter now at that position.
 */
package com.velvero.mangasuki.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvero.mangasuki.R;
import com.velvero.mangasuki.model.MangaChapter;

import java.util.ArrayList;
import java.util.List;

public class ChapterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



    /**
     * Read by binding, by item counting and by the holders' click handlers. It is only cleared and
     * refilled, never reassigned, so the inner-class holders always see the current contents.
     */
    private List<MangaChapter> chapterList = new ArrayList<>();
    private Context mContext;
    private final ChapterOnClickHandler mClickHandler;


    public ChapterListAdapter(Context context, ChapterOnClickHandler clickHandler) {
        mContext = context;
        mClickHandler = clickHandler;
    }



    /**
     * The handler gets the tapped chapter itself rather than its position, so the receiver needs
     * no access to this adapter's list.
     */
    public interface ChapterOnClickHandler {
        void onClick(MangaChapter chapter);
    }


    /**
     * Finds the three row views once for each inflated row and registers itself as that row's
     * click listener.
     */
    public class ChapterListAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView bookmark;
        final TextView title;
        final TextView description;

        public ChapterListAdapterViewHolder(View view) {
            super(view);
            bookmark = view.findViewById(R.id.bookmark_icon);
            title = view.findViewById(R.id.chapter_title);
            description = view.findViewById(R.id.chapter_description);
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            int adapterPosition = getAdapterPosition();
            // No position is known between a list change and the next layout pass.
            if (adapterPosition == RecyclerView.NO_POSITION) return;
            MangaChapter mangaChapter = chapterList.get(adapterPosition);
            mClickHandler.onClick(mangaChapter);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chapter, parent, false);
        return new ChapterListAdapterViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChapterListAdapterViewHolder) {
            ChapterListAdapterViewHolder viewHolder = (ChapterListAdapterViewHolder) holder;
            // Position indexes chapterList directly, because every row has the one default view
            // type and there is no placeholder row to skip.
            viewHolder.title.setText(chapterList.get(position).getTitle());
            viewHolder.description.setText(chapterList.get(position).getDescription());

            // Read state vs unread
            if (chapterList.get(position).isHasRead()) {
                viewHolder.title.setEnabled(false);
            } else {
                // The enabled flag is set in both branches because holders are recycled. A row
                // disabled for a read chapter would otherwise carry that state over to the next
                // chapter bound into it.
                viewHolder.title.setEnabled(true);
            }

            // StatusIcon
            viewHolder.bookmark.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return chapterList.size();
    }










    /**
     * Copies the given elements into the internal list, so later changes to the caller's list are
     * not shown until the list is passed in again. A null argument throws from addAll.
     * notifyDataSetChanged then rebinds every row.
     */
    public void setChapterList(List<MangaChapter> list) {
        chapterList.clear();
        chapterList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents and rebinds every row, the same way setChapterList does.
     */
    public void addChapterList(List<MangaChapter> list, boolean showLoading) {
        chapterList.clear();
        chapterList.addAll(list);
        notifyDataSetChanged();
    }
}
