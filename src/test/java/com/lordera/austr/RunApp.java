/*
 * Test helpers and a runnable entry that start activities the way Android would. An intent is
 * resolved to an activity class through the package manager, built with Robolectric and its
 * controller recorded; later screens are reached by following the intent the previous one started.
 * While background threads work, the main looper is pumped until a condition holds. The run test
 * lays the launcher out at 480x800, prints its views and renders it to a PNG with native graphics.
 */
package com.lordera.austr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The start: `mvn -q test -Dtest=RunApp` starts the launcher activity under Robolectric, lets the
 * unpacking finish, prints each view's id name and text, and writes target/MainList.png.
 * Its static methods start screens the way the app does, for the tests too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    /** Starts the activity that the manifest names as MAIN/LAUNCHER and waits for its unpacking. */
    static Activity launch() {
        // setPackage limits resolution to this app, so only its own launcher activity matches.
        Activity main = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // The unpacking thread ends with removeDialog(0), which Robolectric records but does not dismiss.
        await(() -> shadowOf(main).getDialogById(0) == null);
        return main;
    }

    /** The controllers of the activities started so far, first the launcher's. */
    static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** Starts the activity class that intent resolves to through the PackageManager. */
    static Activity start(Intent intent) {
        // resolveActivity gives null when no manifest entry matches; reading activityInfo then
        // throws and fails the test.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        try {
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // setup runs create, start, postCreate, resume and visible, so the activity is on
            // screen when returned.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            // A resolved class that is not on the test classpath fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that from asked for last. */
    static Activity next(Activity from) {
        // The intent returned is removed from the queue, so each call follows a new start; with
        // nothing queued it is null and the test fails.
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Runs the main looper until done holds, while background threads work. */
    static void await(BooleanSupplier done) {
        // At most 500 rounds with a 10 ms sleep, about five seconds plus the looper work, before
        // giving up.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // idle runs the tasks already due on the main looper, such as those a background
            // thread posted, without moving the clock forward.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more so a timeout fails here rather than later in the test.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void run() throws Exception {
        Activity main = launch();
        View screen = main.getWindow().getDecorView();
        // A fixed 480x800 size so the layout matches the bitmap drawn below.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        System.out.println(main.getClass().getSimpleName() + ":");
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Resolved against the working directory; target/ must already exist.
        try (FileOutputStream out = new FileOutputStream("target/" + main.getClass().getSimpleName() + ".png")) {
            // The quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // Only ids above 0x7f000000, the app package's resource range, are printed, so framework
        // ids are skipped.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000)
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId())
                    + (view instanceof TextView ? ": " + ((TextView) view).getText().toString().trim() : ""));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
