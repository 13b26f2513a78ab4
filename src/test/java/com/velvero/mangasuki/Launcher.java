/*
 * Runs the app the way a launcher would: it starts StandInServer, resolves the first activity that
 * answers MAIN with LAUNCHER in the app's own package, and builds that activity through its full
 * setup. It then alternates main-looper idling with short sleeps so that work from other threads
 * can post its results. Finally it prints the visible texts of the activity and of any dialog on
 * top, and draws the decor view into a PNG file.
 */
package com.velvero.mangasuki;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.StandInServer;

/**
 * Starts the app under Robolectric, its Android host: resolves the manifest's launcher intent,
 * starts that activity, lets it run for a few seconds against the stand-in servers, prints what
 * shows and writes a screenshot to target/screenshot.png. Left out of the normal test run; the
 * README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    /**
     * Works through real time and files, so the output depends on what the app finishes within
     * about four seconds.
     */
    @Test
    public void start() throws Exception {
        // Started before the activity so that requests made during setup have a server to reach.
        StandInServer.start();
        android.content.Context context = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app's own manifest entries.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launch, 0);
        // Takes the first match; an empty result throws IndexOutOfBoundsException, so the manifest
        // must declare a launcher activity.
        Class<? extends Activity> activityClass =
                Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // Making the intent explicit hands the activity the same action and category a launcher
        // would send.
        launch.setClassName(context, activityClass.getName());
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();

        // Forty rounds of idle plus 100 ms of sleep give roughly four seconds for other threads to
        // post results, which the next idle then runs on the main thread.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Runs anything posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + activityClass.getSimpleName() + ": " + activity.getTitle());
        printTexts(activity.getWindow().getDecorView());
        // The latest dialog may already have been dismissed, hence the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog on top:");
            printTexts(dialog.getWindow().getDecorView());
        }

        View root = activity.getWindow().getDecorView();
        // The @Config screen is 360 by 640 dp, which at xhdpi's 2x density is 720 by 1280 pixels;
        // a view with zero width or height would make createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path resolves against the working directory, and FileOutputStream throws
        // FileNotFoundException when the target directory does not exist.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }

    /**
     * Walks the tree depth first, prints each non-empty TextView (buttons included, since they are
     * TextViews) and skips every subtree that is INVISIBLE or GONE.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
