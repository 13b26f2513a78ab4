/*
 * Decides, each time show is called, whether to ask the user to rate the app, and builds that
 * prompt. Its state lives in the given SharedPreferences under three keys: a launch counter, the
 * time of the last prompt and a disabled flag. Every call counts as one launch; once more than
 * five have been counted and over three days have passed since the last prompt, both are reset and
 * the dialog appears. The rate and never buttons set the disabled flag, which stops counting and
 * prompting from then on.
 */
package com.velvero.mangasuki.views.dialogs;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.velvero.mangasuki.R;

import java.util.Date;

public class RateItDialogFragment {
    private static final String DISABLED = "RATE_DISABLED";
    private static final String LAST_PROMPT = "LAST_PROMPT";
    private static final String LAUNCHES = "RATE_LAUNCHES";
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 5;
    /**
     * Computed in int: three days is 259,200,000 ms, well within range, but about 25 days or more
     * would overflow.
     */
    private static final int MILLIS_UNTIL_PROMPT = 1000 * 60 * 60 * 24 * DAYS_UNTIL_PROMPT;

    public static void show(Context context, SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        long currentTime = System.currentTimeMillis(),
                lastPrompt,
                launches;
        boolean shouldShow = false,
                disabled;
        lastPrompt = prefs.getLong(LAST_PROMPT, 0);
        // Zero means no prompt time was ever stored, so the first call records now and the
        // three-day wait starts from that first launch.
        if (lastPrompt == 0) {
            editor.putLong(LAST_PROMPT, currentTime);
            lastPrompt = currentTime;
        }
        disabled = prefs.getBoolean(DISABLED, false);
        
        if (!disabled) {
            launches = prefs.getInt(LAUNCHES, 0);
            launches++;
            // Worked case: a stored count of 5 becomes 6, which passes the limit, and with the
            // last prompt 3.5 days ago the time test also passes, so the dialog is due.
            shouldShow = (launches > LAUNCHES_UNTIL_PROMPT) && (currentTime > lastPrompt + MILLIS_UNTIL_PROMPT);
            editor.putInt(LAUNCHES, (int)launches);           
        }
        if (shouldShow) {
            // Counter and prompt time are reset and committed before the dialog appears, so
            // remind-later needs no write of its own and the next cycle starts from now.
            editor.putInt(LAUNCHES, 0)
                    .putLong(LAST_PROMPT, (new Date()).getTime())
                    .commit();
            showTheDialog(context, prefs);
        }
        else {
            // Still committed when nothing is shown, to store the new count and any first prompt
            // time.
            editor.commit();
        }
    }
    public static void showTheDialog(Context mContext, SharedPreferences sharedPreferences) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName()));
                        // The flag is written before launching the store, so even when no app can
                        // open the link the prompt never returns.
                        sharedPreferences.edit().putBoolean(DISABLED, true).commit();
                        try {
                            mContext.startActivity(browser);
                        } catch (ActivityNotFoundException e) {
                            // No app on the device handles the market scheme; the prompt closes.
                        }
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(R.string.rate_remind_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only closes; the reset done in show already pushes the next prompt back
                        // by five launches and three days.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing never sets the same flag as rating, so show stops counting
                        // launches entirely.
                        sharedPreferences.edit().putBoolean(DISABLED, true).commit();
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
