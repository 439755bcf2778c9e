/*
 * Robolectric tests of the home screen and its hand-off to the editing screen, driven through
 * TestApp's helpers that launch the activity, click views and idle the main looper. Each test
 * builds a fresh HomeActivity and feeds it results by hand: permission answers, a camera capture
 * written to the file the capture intent names, or a gallery pick served by a stubbed
 * content-resolver cursor. The loaded picture is then read back from the static Const.ORIGINAL_IMG
 * and Const.CURRENT_IMG fields that the activities fill. The last test checks the app font and tab
 * alpha on the editing screen and its dialog.
 */
package com.ixnotec.hairstyle;

import static com.ixnotec.hairstyle.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ixnotec.hairstyle.ui.DashboardActivity;
import com.ixnotec.hairstyle.ui.HomeActivity;
import com.ixnotec.hairstyle.util.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    @Test
    public void deniedPermissionShowsRetryDialogAndGrantedOnesBindTheButtons() {
        // Passing false grants nothing, so the activity asks for its three permissions on start
        // and leaves the buttons without listeners.
        HomeActivity home = home(false);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(3, asked.requestedPermissions.length);
        assertFalse(home.findViewById(R.id.take_btn).hasOnClickListeners());

        // A denied first result makes the activity show a dialog that cannot be cancelled; its
        // positive button must issue a fresh request, which is why the request object is compared
        // by identity after idling.
        home.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(asked, shadowOf(home).getLastRequestedPermission());

        // 0 is PERMISSION_GRANTED, so with all three granted both buttons get their listeners.
        home.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{0, 0, 0});
        assertTrue(home.findViewById(R.id.take_btn).hasOnClickListeners());
        assertTrue(home.findViewById(R.id.upload_btn).hasOnClickListeners());
    }

    @Test
    public void cameraPhotoOpensDashboardTurnedUpright() throws Exception {
        HomeActivity home = home(true);
        click(home, R.id.take_btn);
        Intent capture = shadowOf(home).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.getPath().endsWith("DCIM/temp.png"));
        // the camera writes a 40x20 JPEG, left half red, whose EXIF says it is turned 90 degrees
        Bitmap photo = photo(40, 20, Color.BLUE);
        // This 20-by-20 block covers the left half of the 40-by-20 blue bitmap.
        int[] red = new int[20 * 20];
        Arrays.fill(red, Color.RED);
        photo.setPixels(red, 0, 20, 0, 0, 20, 20);
        File file = new File(output.getPath());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(DashboardActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Worked example: rotating 90 degrees clockwise maps source (x, y) to (19 - y, x), so 40
        // by 20 becomes 20 by 40 and the red left half becomes the top half. That puts (10, 5) in
        // red and (10, 35) in blue. Thresholds are used instead of exact colours because JPEG is
        // lossy.
        assertEquals(20, Const.ORIGINAL_IMG.getWidth());
        assertEquals(40, Const.ORIGINAL_IMG.getHeight());
        assertTrue(Color.red(Const.ORIGINAL_IMG.getPixel(10, 5)) > 200);
        assertTrue(Color.blue(Const.ORIGINAL_IMG.getPixel(10, 35)) > 200);
    }

    @Test
    public void emptyCameraFileGivesToast() throws Exception {
        HomeActivity home = home(true);
        click(home, R.id.take_btn);
        Intent capture = shadowOf(home).getNextStartedActivity();
        File file = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        file.getParentFile().mkdirs();
        // A zero-byte file cannot be decoded, so the activity must toast and start nothing.
        file.createNewFile();
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to load photo"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void galleryPickOpensDashboardOnThePickedFile() throws Exception {
        HomeActivity home = home(true);
        click(home, R.id.upload_btn);
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        final File file = write(photo(30, 10, Color.GREEN), File.createTempFile("pick", ".png"));
        Uri picked = Uri.parse("content://gallery/images/7");
        // The stub answers every column with the temp file's path and has a no-op close. Whatever
        // column the activity asks for on the picked URI, it is therefore led to the PNG.
        shadowOf(home.getContentResolver()).setCursor(picked, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndexOrThrow(String column) { return 0; }
            public String getString(int column) { return file.getPath(); }
            public void close() { }
        });
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        open(home);
        assertEquals(30, Const.CURRENT_IMG.getWidth());
        // Exact equality holds here because PNG is lossless.
        assertEquals(Color.GREEN, Const.ORIGINAL_IMG.getPixel(5, 5));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void tabsAndCheckBoxShowTheAppFontAndDisabledTabsAreGreyed() throws Exception {
        DashboardActivity dashboard = dashboard(photo(30, 20, Color.GRAY));
        TextView cropTab = (TextView) dashboard.findViewById(R.id.crop_btn);
        ShadowTypeface.FontDesc font = shadowOf(cropTab.getTypeface()).getFontDescription();
        assertTrue(font.getFamilyName().contains("poppins_regular.ttf"));
        assertEquals(1f, cropTab.getAlpha(), 0);
        // The crop tab is at full opacity while the colour tab is drawn at half opacity.
        assertEquals(0.5f, dashboard.findViewById(R.id.color_btn).getAlpha(), 0);
        // Cancelling the collage opens a dialog whose "do not show" text must also use the app
        // font.
        click(dashboard, R.id.cancel_btn_collage);
        TextView doNotShow = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.do_not_show_text);
        assertTrue(shadowOf(doNotShow.getTypeface()).getFontDescription().getFamilyName().contains("poppins_regular.ttf"));
    }
}
