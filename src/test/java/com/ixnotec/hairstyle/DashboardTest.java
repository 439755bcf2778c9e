/*
 * Robolectric tests of the editing screen's top-bar actions, step tabs and back key, each starting
 * from a 60x40 magenta photo. They check saved and shared files by decoding them, started intents
 * through the activity's shadow, dialogs and toasts through Robolectric's shadows, and page state
 * through Const.
 */
package com.ixnotec.hairstyle;

import static com.ixnotec.hairstyle.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.RadioButton;

import com.ixnotec.hairstyle.ui.DashboardActivity;
import com.ixnotec.hairstyle.ui.HomeActivity;
import com.ixnotec.hairstyle.util.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The editing screen's bar buttons, step tabs and back key. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest {

    private static DashboardActivity dashboard() throws Exception {
        return TestApp.dashboard(photo(60, 40, Color.MAGENTA));
    }

    @Test
    public void saveWritesANewPngToPicturesThenShowsTheDialog() throws Exception {
        DashboardActivity dashboard = dashboard();
        click(dashboard, R.id.save_btn);
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file is expected, so the pictures directory must hold nothing from earlier
        // runs.
        assertEquals(1, saved.length);
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(60, image.getWidth());
        // The saved file keeps the photo's own size and colour, not a scaled view.
        assertEquals(Color.MAGENTA, image.getPixel(5, 5));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's skip text must dismiss it.
        dialog.findViewById(R.id.skip_text).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareOffersTheImageThroughAChooser() throws Exception {
        DashboardActivity dashboard = dashboard();
        click(dashboard, R.id.share_btn);
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, which carries the image as a PNG stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Decoding the shared file back to height 40 shows the full-size image was written.
        assertEquals(40, BitmapFactory.decodeFile(image.getPath()).getHeight());
    }

    @Test
    public void changePhotoGoesBackToHome() throws Exception {
        DashboardActivity dashboard = dashboard();
        click(dashboard, R.id.change_photo_btn);
        assertEquals(HomeActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        // Besides starting HomeActivity, the dashboard finishes itself.
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void shopButtonOpensTheStoreInACustomTab() throws Exception {
        DashboardActivity dashboard = dashboard();
        click(dashboard, R.id.shop_btn);
        Intent tab = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://www.dyestore.example/", tab.getDataString());
        // The custom-tabs session extra marks this view intent as a custom tab rather than a plain
        // browser launch.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void rotationKeepsThePhotoForTheRecreatedScreen() throws Exception {
        dashboard();
        RuntimeEnvironment.setQualifiers("+land");
        // configurationChange recreates the activity; the Const statics outlive it, which is what
        // the assertions below check.
        DashboardActivity rotated = dashboardController.configurationChange().visible().get();
        idle();
        assertEquals(Const.PAGE_CROP, Const.CURRENT_PAGE);
        assertEquals(Color.MAGENTA, Const.CURRENT_IMG.getPixel(5, 5));
        // Buttons on the recreated instance still work, so its listeners are wired afresh.
        click(rotated, R.id.cancel_btn_collage);
        assertEquals(Const.PAGE_MASK, Const.CURRENT_PAGE);
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        DashboardActivity dashboard = dashboard();
        dashboard.onBackPressed();
        // The first back press only warns.
        assertEquals(dashboard.getString(R.string.press_back_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(dashboard.isFinishing());
        // Waiting 2100 ms lets the two-second window lapse, so the next press counts as a first
        // press again.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        dashboard.onBackPressed();
        assertFalse(dashboard.isFinishing());
        dashboard.onBackPressed();
        // A second press right after the first one leaves.
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void refusedTabsKeepTheCurrentTabChecked() throws Exception {
        DashboardActivity dashboard = dashboard();
        RadioButton crop = (RadioButton) dashboard.findViewById(R.id.crop_btn);
        RadioButton outline = (RadioButton) dashboard.findViewById(R.id.outline_btn);
        RadioButton color = (RadioButton) dashboard.findViewById(R.id.color_btn);
        // Tabs start disabled; enabling one by hand lets the test check that the dashboard itself
        // still refuses the jump.
        color.setEnabled(true);
        click(dashboard, R.id.color_btn);
        // From crop the jump to colour is refused and crop stays checked.
        assertTrue(crop.isChecked());
        assertFalse(color.isChecked());
        assertEquals(Const.PAGE_CROP, Const.CURRENT_PAGE);

        click(dashboard, R.id.outline_btn);
        color.setEnabled(true);
        click(dashboard, R.id.color_btn);
        // From the outline step without a mask the refusal shows the outline error toast.
        assertEquals(dashboard.getString(R.string.outline_error), ShadowToast.getTextOfLatestToast());
        assertTrue(outline.isChecked());
        assertEquals(Const.PAGE_MASK, Const.CURRENT_PAGE);
    }

    @Test
    public void cropFromAMaskedImageAsksFirstThenStartsOver() throws Exception {
        DashboardActivity dashboard = dashboard();
        click(dashboard, R.id.cancel_btn_collage);
        stroke(outline(dashboard), 10, 10, 40, 40);
        click(dashboard, R.id.conform_btn_collage);
        click(dashboard, R.id.crop_btn);
        // Tapping crop from the colour step does not leave at once; it asks first and keeps colour
        // checked.
        assertEquals(Const.PAGE_COLOR, Const.CURRENT_PAGE);
        assertTrue(((RadioButton) dashboard.findViewById(R.id.color_btn)).isChecked());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Const.PAGE_CROP, Const.CURRENT_PAGE);
        // Agreeing to start over drops the mask flag and the mask bitmap as well as returning to
        // crop.
        assertFalse(Const.IS_MASKED);
        assertNull(Const.MASK_IMAGE);
        assertTrue(((RadioButton) dashboard.findViewById(R.id.crop_btn)).isChecked());
    }
}
