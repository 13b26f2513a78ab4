/*
 * Hands each alarm tick to CheckMangaUpdates as queued work.
 */
package com.velvero.mangasuki.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvero.mangasuki.services.CheckMangaUpdates;

public class MyAlarmReceiver extends BroadcastReceiver {


    /**
     * Shared with BootBroadcastReceiver so both build the same PendingIntent.
     */
    public static final int REQUEST_CODE = 12345;


    @Override
    public void onReceive(Context context, Intent intent) {
        // No background extra is set, so the service reads the default 1 and never shows its
        // failure toast.
        Intent checkForUpdatesI = new Intent(context, CheckMangaUpdates.class);
        CheckMangaUpdates.enqueueWork(context, checkForUpdatesI);

    }
}
