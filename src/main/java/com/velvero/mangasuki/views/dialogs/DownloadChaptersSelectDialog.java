/*
 * Dialog that lists a manga's chapters as checkable rows, topped by a toolbar with a close icon
 * and a check-all menu item. The constructor builds the view, toolbar and AlertDialog once;
 * showSave then fills the title, a chapter-count subtitle and the list, and shows the dialog, so
 * one instance can be shown again for another manga.
 */
package com.velvero.mangasuki.views.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.velvero.mangasuki.R;
import com.velvero.mangasuki.model.Manga;

public class DownloadChaptersSelectDialog implements Toolbar.OnMenuItemClickListener, View.OnClickListener {

    private final View mContentView;
    private final AlertDialog mDialog;
    private final ListView mListView;
    private final Toolbar mToolbar;

    public DownloadChaptersSelectDialog(Context context) {
        // No parent is passed because the AlertDialog attaches this view itself through setView.
        mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_chapters, null, false);
        mListView = mContentView.findViewById(R.id.listView);
        mToolbar = mContentView.findViewById(R.id.toolbar);

        mToolbar.setNavigationIcon(R.drawable.ic_baseline_close_24);
        mToolbar.inflateMenu(R.menu.chapters_list);
        mToolbar.setNavigationOnClickListener(this);
        mToolbar.setOnMenuItemClickListener(this);

        // A cancel button with a null listener still closes the dialog, since AlertDialog buttons
        // dismiss by default.
        mDialog = new AlertDialog.Builder(context)
                .setView(mContentView)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void showSave(Manga manga) {
        mToolbar.setTitle(manga.getTitle());
        mToolbar.setSubtitle(mContentView.getContext().getString(
                R.string.chapters_total, manga.getChaptersList().size()));
        mListView.setAdapter(new ArrayAdapter<>(
                mContentView.getContext(), R.layout.item_checkable, manga.getChapterNames()));
        mDialog.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_checkall) {
            // Each row's state is inverted rather than set, so with rows 0 and 2 of three checked,
            // one tap leaves only row 1 checked.
            for (int i = mListView.getCount() - 1; i >= 0; i--) {
                mListView.setItemChecked(i, !mListView.isItemChecked(i));
            }
            return true;
        }
        // Any other toolbar item is reported as handled without doing anything.
        return true;
    }

    @Override
    public void onClick(View v) {
        mDialog.dismiss();
    }
}
