/*
 * Base RecyclerView holder for reader pages, which owns the Glide target for the page being
 * loaded. glideTarget asks the subclass for a fresh target, stores it and clears the loadCut flag.
 * clearTarget later cancels that target through Glide and records whether its request was still
 * running.
 */
package com.velvero.mangasuki.ui.reader.pageHolders;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;

public abstract class PageHolder extends RecyclerView.ViewHolder {

    protected Target<File> glideTarget;

    /**
     * True when clearTarget cut off a load that was still running; glideTarget() resets it.
     */
    protected boolean loadCut;

    public enum Type {
        Default,
        LongPanel
    }

    public PageHolder(View itemView) {
        super(itemView);
    }

    /**
     * Hook run before a load starts; it does nothing unless a subclass overrides it.
     */
    public void setupBeforeLoading() {
    }

    public Target<File> glideTarget(Context context) {
        loadCut = false;
        glideTarget = makeGlideTarget(context);
        return glideTarget;
    }

    protected abstract Target<File> makeGlideTarget(Context context);

    public void clearTarget(Context context){
        // This must be read before the clear below, which stops the target's request and drops it.
        loadCut = glideTarget != null && glideTarget.getRequest() != null && glideTarget.getRequest().isRunning();
        Glide.with(context).clear(glideTarget);
    }

    public boolean isLoadCut() {
        return loadCut;
    }
}
