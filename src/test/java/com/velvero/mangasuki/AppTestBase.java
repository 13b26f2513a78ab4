package com.velvero.mangasuki;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.TestPurchases;
import com.bumptech.glide.Glide;
import com.velvero.mangasuki.data.AppDatabase;
import com.velvero.mangasuki.data.Repository;
import com.velvero.mangasuki.tools.AdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/**
 * Shared set-up: the stand-in servers run, the app's static singletons start afresh for each test
 * (Robolectric gives each test new app data), and helpers wait for the app's background threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Context context;
    protected SharedPreferences prefs;

    @Before
    public void setUpApp() throws Exception {
        StandInServer.start();
        StandInServer.reset();
        // Robolectric gives each test a new Application; AndroidX keeps the first one's
        // AndroidViewModel factory and JobScheduler in static fields.
        resetStatic(ViewModelProvider.AndroidViewModelFactory.class, "sInstance");
        resetStatic(Repository.class, "repository");
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        resetStatic(AppDatabase.class, "INSTANCE");
        resetStatic(AdManager.class, "mInterstitialAd");
        resetStatic(AdManager.class, "mRewardedAd");
        TestPurchases.clear();
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
    }

    @After
    public void tearDownApp() {
        Glide.tearDown();
    }

    /** Presets what the first-run dialogs and the review-mode check would otherwise ask. */
    protected void skipFirstRun() {
        prefs.edit().putString("chapters_lang", "gb").putBoolean("disclaimerOk", true)
                .putBoolean("overrideReviewMode", true).commit();
    }

    /** Starts the activity the manifest's launcher intent resolves to. */
    protected ActivityController<MainActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        intent.setClassName(context, found.get(0).activityInfo.name);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, giving background threads time to post. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** Runs a blocking call (Room refuses the main thread) on another thread. */
    protected static <T> T background(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** The showing dialog whose texts include the given one, or null. */
    protected static Dialog dialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text))
                return dialog;
        return null;
    }

    protected static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
