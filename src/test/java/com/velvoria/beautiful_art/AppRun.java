package com.velvoria.beautiful_art;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.database.ArtworkDatabase;

/** Runs the app as its host does: storage mounted, the main looper beside the background work. */
final class AppRun {

    /**
     * Stops the work a previous test left running and lets its answers reach that test's screen while
     * the image loader can still show them, then forgets the database and the image loader, and mounts
     * the storage.
     */
    static void reset() {
        main_overview.stopRequested = true;
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 500 && (pool.getActiveCount() > 0 || main_overview.getActiveDownloads() > 0); i++) {
            run(20);
        }
        run(100);
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        if (ArtworkDatabase.database != null) {
            ArtworkDatabase.database.close();
        }
        ArtworkDatabase.database = null;
        ArtworkDatabase.instance = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the main looper for ms milliseconds, its clock following real time. */
    static void run(long ms) {
        for (long t = 0; t < ms; t += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            run(20);
        }
    }

    /** Launches the launcher activity, then the main screen it asks for. */
    static main_overview startMain() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<splash> splash = Robolectric.buildActivity(splash.class, launch).setup();
        run(1500);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        main_overview main = Robolectric.buildActivity(main_overview.class, next).setup().get();
        run(1500);
        return main;
    }

    /** Fails unless color is rgb, give or take what JPEG changes. */
    static void assertColor(int rgb, int color) {
        assertTrue(Integer.toHexString(color), Math.abs(Color.red(color) - (rgb >> 16 & 0xFF)) < 8
                && Math.abs(Color.green(color) - (rgb >> 8 & 0xFF)) < 8 && Math.abs(Color.blue(color) - (rgb & 0xFF)) < 8);
    }
}
