package com.ixnotec.hairstyle;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixnotec.hairstyle.ui.DashboardActivity;
import com.ixnotec.hairstyle.ui.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Starts the app as its launcher does and walks it to the step a test needs. */
public final class TestApp {

    /** Drives the last editing screen that open started, as the system does on a rotation. */
    public static ActivityController<DashboardActivity> dashboardController;

    public static HomeActivity home(boolean granted) {
        Context app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
    }

    public static File write(Bitmap photo, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Picks the photo from the gallery on the home screen and opens the editing screen on it. */
    public static DashboardActivity dashboard(Bitmap photo) throws IOException {
        HomeActivity home = home(true);
        home.findViewById(R.id.upload_btn).performClick();
        Uri picked = Uri.fromFile(write(photo, File.createTempFile("photo", ".png")));
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        return open(home);
    }

    /** Starts the activity that the given one started, as the system would. */
    public static DashboardActivity open(Activity from) {
        dashboardController = Robolectric.buildActivity(DashboardActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        idle();
        return dashboardController.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until work handed to another thread has come back. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The view the outline step paints on: the last child of the masking area. */
    public static View outline(Activity activity) {
        ViewGroup maskingView = (ViewGroup) activity.findViewById(R.id.masking_view);
        return maskingView.getChildAt(maskingView.getChildCount() - 1);
    }

    /** A finger stroke from (x1, y1) to (x2, y2). */
    public static void stroke(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** A bitmap of one colour. */
    public static Bitmap photo(int width, int height, int color) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        return photo;
    }
}
