/*
 * Schedules the repeating update check whenever this receiver fires: an inexact wake-up alarm that
 * broadcasts to MyAlarmReceiver, first at once and then every alarm_interval milliseconds.
 */
package com.velvero.mangasuki.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvero.mangasuki.R;

public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent myIntent = new Intent(context, MyAlarmReceiver.class);
        // Same target class and request code as earlier runs, so with FLAG_UPDATE_CURRENT the
        // existing PendingIntent is reused and the alarm is replaced, not doubled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, MyAlarmReceiver.REQUEST_CODE,
                myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        long firstMillis = System.currentTimeMillis(); // alarm is set right away

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstMillis, context.getResources().getInteger(R.integer.alarm_interval), pendingIntent);

    }
}
