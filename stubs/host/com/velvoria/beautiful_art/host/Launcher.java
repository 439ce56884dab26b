package com.velvoria.beautiful_art.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Stand-in for the Android device, the app's host (not rebuilt): the README's start command runs
 * it under Robolectric. It does the host's part and no more: starts the artwork server stand-in and
 * points the JVM's HTTP at it, reports external storage as mounted,
 * launches the manifest's launcher activity, runs the main looper and the background work, starts
 * each activity the app asks for, then prints what the screen shows and saves it as
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    private int toastsShown;

    @Test
    public void start() throws Exception {
        ArtworkServer server = ArtworkServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller = null;
        while (intent != null) {
            controller = launch(intent, controller);
            // Each activity gets only four seconds of looper time before the next started activity
            // is taken, whereas a device keeps running the shown activity for as long as it is on
            // screen.
            run(Duration.ofSeconds(4));
            intent = shadowOf(controller.get()).getNextStartedActivity();
            // An intent for another package is printed and dropped, whereas a device would open
            // the other app.
            if (intent != null && !app.getPackageName().equals(intent.getComponent().getPackageName())) {
                System.out.println("asked for " + intent);
                intent = null;
            }
        }
        View screen = controller.get().getWindow().getDecorView();
        System.out.println("screen of " + controller.get().getLocalClassName() + ":");
        print(screen, "  ");
        save(screen, "target/screen.png");
        server.stop();
    }

    private ActivityController<? extends Activity> launch(Intent intent,
            ActivityController<? extends Activity> previous) throws Exception {
        System.out.println("starting " + intent.getComponent().getShortClassName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // A previous activity that is not finishing is left resumed here, whereas a device pauses
        // and stops an activity once a new one covers it.
        if (previous != null && previous.get().isFinishing()) {
            previous.pause().stop().destroy();
        }
        return controller;
    }

    /** Runs the main looper beside the background threads, the clock following real time. */
    private void run(Duration duration) throws InterruptedException {
        for (long ms = 0; ms < duration.toMillis(); ms += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (ShadowToast.shownToastCount() > toastsShown) {
                toastsShown = ShadowToast.shownToastCount();
                Toast toast = ShadowToast.getLatestToast();
                System.out.println("toast: " + (toast.getView() != null ? texts(toast.getView()) : ShadowToast.getTextOfLatestToast()));
            }
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** Prints the shown views: their text or description, and the items of lists and grids. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String shows = view instanceof TextView && ((TextView) view).length() > 0 ? "\"" + ((TextView) view).getText() + "\""
                : view instanceof ImageButton ? "[" + view.getContentDescription() + "]"
                : view instanceof AdapterView ? ((AdapterView<?>) view).getCount() + " items"
                : view instanceof ViewGroup && !name.isEmpty() ? ((ViewGroup) view).getChildCount() + " views" : "";
        if (!shows.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + name + " " + shows);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static void save(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + path + " (" + view.getWidth() + "x" + view.getHeight() + ")");
    }
}
