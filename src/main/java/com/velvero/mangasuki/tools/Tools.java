/*
 * Maps a remote image URL to a file of the same name under the app's private thumbnails folder.
 */
package com.velvero.mangasuki.tools;

import android.content.Context;

import java.io.File;

public class Tools {
    public enum ScaleMode {
        FIT_SCREEN,
        MEDIUM,
        LOW
    }
    public static File localThumbnail(Context context, String URL){
        String name=getImageName(URL);
        String path=context.getFilesDir()+"/thumbnails/"+name;
        return new File(path);
    }

    public static String getImageName(String imgUrl) {
        // With no slash, lastIndexOf gives -1, so the whole string is returned.
        return imgUrl.substring(imgUrl.lastIndexOf('/') + 1);
    }
}
