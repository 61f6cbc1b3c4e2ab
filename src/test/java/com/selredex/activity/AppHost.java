/*
 * Walks the app screen by screen for a person to look at rather than testing it. It starts a test
 * server on the app.port property, default 8089, and resolves the launcher activity unless
 * app.start names one. Each activity is built with Robolectric and settled. The run taps any
 * still-pending app.clicks ids that are shown on the activity or its showing dialog, prints the
 * visible texts, saves a PNG, and follows the next intent the application started. It stops after
 * eight screens or when nothing was started, and the server is stopped in a finally block either
 * way.
 */
package com.selredex.activity;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * The start command's host (README): starts the stub server on the port of the app's server setting, then the
 * launcher activity of the manifest (or -Dapp.start=CLASS) under Robolectric, follows the activities each screen
 * opens, and prints what each one shows, saving a PNG of it under target/screens. -Dapp.clicks=ID,ID names views
 * to tap, as a user would, when a screen or its dialog shows them (e.g. the consent's agree button). Not a test: it runs only
 * when named with -Dtest=AppHost. It does Android's part for the manifest's download service
 * (DocTestHost.downloadService).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    /**
     * Counts PNGs across the whole run and gives each one a two-digit prefix, so the files sort in
     * the order they were taken.
     */
    private static int shot;

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("app.port", 8089));
        try {
            // An unset property splits into a single empty string; the lookup below gives it id 0,
            // so it is never clicked and never removed.
            List<String> clicks = new ArrayList<>(Arrays.asList(System.getProperty("app.clicks", "").split(",")));
            // Limiting the intent to this app's package makes resolveActivity find this app's
            // launcher activity and no other.
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            String start = System.getProperty("app.start", "");
            if (start.isEmpty()) {
                ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
                start = info.activityInfo.name;
            }
            // The class name, whether resolved or from app.start, becomes the intent's component,
            // which the loop reads to load the activity class.
            intent.setClassName(RuntimeEnvironment.getApplication(), start);
            // Called once, before the first screen is built.
            DocTestHost.downloadService(RuntimeEnvironment.getApplication());
            // getNextStartedActivity returns null when a screen started nothing, which ends the
            // walk; the count also caps it at eight screens.
            for (int screen = 1; intent != null && screen <= 8; screen++) {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                settle();
                // Loops over a copy because matched ids are removed from clicks inside the loop.
                // Each id is tapped at most once in the whole run, and an id not shown on this
                // screen stays pending for later screens.
                for (String id : new ArrayList<>(clicks)) {
                    // getIdentifier returns 0 for a name that is not an id resource, and an empty
                    // name skips the lookup.
                    int res = id.isEmpty() ? 0 : activity.getResources().getIdentifier(id, "id", activity.getPackageName());
                    View view = res == 0 ? null : activity.getWindow().getDecorView().findViewById(res);
                    // The showing dialog's window is searched only when the activity's own views
                    // lack the id.
                    if (view == null && res != 0 && dialog() != null) {
                        view = dialog().getWindow().getDecorView().findViewById(res);
                    }
                    // Hidden views are never tapped, and the screen is printed before the tap so
                    // its state before the click is kept as well.
                    if (view != null && view.isShown()) {
                        print(screen, activity);
                        view.performClick();
                        clicks.remove(id);
                        settle();
                    }
                }
                print(screen, activity);
                // Reads from the application's shadow, so a start made by any activity is
                // followed; the call also removes the intent it returns.
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the screen's requests come back and its delayed messages run. */
    private static void settle() throws InterruptedException {
        // 40 rounds of 100 ms looper time give 4 s of posted time. Each round's 25 ms real sleep
        // lets answers from background threads reach the main looper, about 1 s of waiting in all.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
    }

    private static void print(int screen, Activity activity) throws Exception {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = dialog();
        if (dialog != null) {
            texts.add("[dialog]");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + screen + " " + activity.getClass().getName());
        System.out.println(String.join(" | ", texts));
        View decor = activity.getWindow().getDecorView();
        for (int pass = 0; pass < 2; pass++) { // rows laid out at this size load their images, then lay out again
            // Exact 1080×1920 specs fix the frame to the bitmap's size, so the drawing fills the
            // PNG with nothing cut off or left blank.
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            if (pass == 0) {
                settle();
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            // AT_MOST lets the dialog take its own size up to 960×1800, and it is then centred: an
            // 800-pixel-wide dialog is shifted right by (1080 − 800) / 2 = 140.
            top.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.AT_MOST));
            top.layout(0, 0, top.getMeasuredWidth(), top.getMeasuredHeight());
            canvas.translate((1080 - top.getMeasuredWidth()) / 2f, (1920 - top.getMeasuredHeight()) / 2f);
            // translate does not change the clip, so drawColor still tints the whole bitmap and
            // dims the activity beneath the dialog.
            canvas.drawColor(0x66000000);
            top.draw(canvas);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // shot is incremented before formatting, so the third picture taken of HomeActivity is
        // named 03-HomeActivity.png.
        File png = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png.getPath());
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog that is still showing counts; a dismissed one gives null, so it
        // is neither printed nor searched for clicks.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Walks the tree depth-first in child order, skipping hidden subtrees and empty texts, and
     * turns newlines into spaces so each screen prints on one line.
     */
    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
