/*
 * Builds the reader's page holders from a PageHolder.Type and an inflated view. The constructor
 * opens the preference file named by R.string.preference_file_key; build passes that object to
 * each DefaultPageHolder, while LongPanelPageHolder takes the view alone.
 */
package com.velvero.mangasuki.ui.reader.pageHolders;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.velvero.mangasuki.R;

public class PageHolderFactory {

    private final Context context;
    private final SharedPreferences sharedPreferences;

    public PageHolderFactory(Context context) {
        this.context = context;
        // All holders built here share this one preferences object.
        sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE
        );
    }

    public PageHolder build(PageHolder.Type pageHolderType, View view) {

        switch (pageHolderType) {
            case Default:
                return new DefaultPageHolder(view,sharedPreferences);
            case LongPanel:
                return new LongPanelPageHolder(view);
            // Only reached for a Type with no case above; a null type throws NullPointerException
            // at the switch instead.
            default:
                throw new RuntimeException(
                        String.format("PageHolderFactory has no build for %s", pageHolderType)
                );
        }

    }
}
