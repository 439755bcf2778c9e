/*
 * Robolectric tests of the crop and outline steps, driven through the editing screen's buttons and
 * touch strokes. stripes makes a 300x200 photo with red, green and blue thirds, so where a crop
 * starts and ends can be read from the colours it keeps; masking opens the outline step on a plain
 * grey photo. Results are read from Const, from the outline view's bitmap and from the latest
 * toast or dialog.
 */
package com.ixnotec.hairstyle;

import static com.ixnotec.hairstyle.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.SeekBar;

import com.ixnotec.hairstyle.customviews.OutlineView;
import com.ixnotec.hairstyle.ui.DashboardActivity;
import com.ixnotec.hairstyle.ui.HomeActivity;
import com.ixnotec.hairstyle.util.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The crop and outline steps, from the editing screen that the home screen opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditStepsTest {

    /** 300x200: left third red, middle green, right third blue. */
    private static Bitmap stripes() {
        Bitmap photo = photo(300, 200, Color.GREEN);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 100; x++) {
                // Columns 0 to 99 turn red and 200 to 299 blue; the middle third keeps the green
                // fill.
                photo.setPixel(x, y, Color.RED);
                photo.setPixel(x + 200, y, Color.BLUE);
            }
        }
        return photo;
    }

    private static Bitmap cropAfter(DashboardActivity dashboard) throws InterruptedException {
        click(dashboard, R.id.conform_btn_collage);
        // The crop result is read only once the page has moved to masking, so the test waits for
        // that rather than reading straight after the click.
        await(() -> Const.CURRENT_PAGE == Const.PAGE_MASK);
        return Const.CURRENT_IMG;
    }

    @Test
    public void cropShowsThePhotoAtItsOwnRatioAsLargeAsFits() throws Exception {
        DashboardActivity dashboard = dashboard(stripes());
        View area = dashboard.findViewById(R.id.display_img_view);
        View frame = dashboard.findViewById(R.id.text_frame_layout);
        assertEquals(area.getWidth(), frame.getWidth());
        // A 3:2 photo fills the area's width and takes two thirds of it in height, so 600 wide
        // gives 400 high; the delta allows for rounding.
        assertEquals(frame.getWidth() * 2 / 3, frame.getHeight(), 1);
    }

    @Test
    public void fixedRatioCropsTheMiddleOfTheShownImage() throws Exception {
        DashboardActivity dashboard = dashboard(stripes());
        int shownHeight = dashboard.findViewById(R.id.text_frame_layout).getHeight();
        click(dashboard, R.id.btn_ratio_1_1);
        Bitmap cropped = cropAfter(dashboard);
        // Cropping works on the shown image, so the square's side is the shown height, not the
        // photo's 200 pixels.
        assertEquals(shownHeight, cropped.getWidth());
        assertEquals(shownHeight, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(2, shownHeight / 2));
        assertEquals(Color.GREEN, cropped.getPixel(shownHeight / 2, shownHeight / 2));
        // With shown height h the shown width is 1.5h and each stripe 0.5h wide; a centred square
        // spans 0.25h to 1.25h, so it starts in red, is green in the middle and ends in blue.
        assertEquals(Color.BLUE, cropped.getPixel(shownHeight - 3, shownHeight / 2));
    }

    @Test
    public void freeRatioKeepsTheWholeShownImage() throws Exception {
        DashboardActivity dashboard = dashboard(stripes());
        View frame = dashboard.findViewById(R.id.text_frame_layout);
        click(dashboard, R.id.btn_ratio_16_9);
        // Choosing 16:9 first checks that free undoes an earlier fixed ratio.
        click(dashboard, R.id.btn_ratio_free);
        Bitmap cropped = cropAfter(dashboard);
        assertEquals(frame.getWidth(), cropped.getWidth());
        // Free keeps the whole shown image, at the frame's size.
        assertEquals(frame.getHeight(), cropped.getHeight());
    }

    @Test
    public void cancelMovesToMaskingWithTheUncroppedImage() throws Exception {
        DashboardActivity dashboard = dashboard(stripes());
        click(dashboard, R.id.cancel_btn_collage);
        assertEquals(Const.PAGE_MASK, Const.CURRENT_PAGE);
        // Cancel hands on the original bitmap object itself.
        assertSame(Const.ORIGINAL_IMG, Const.CURRENT_IMG);
        assertNotNull(dashboard.findViewById(R.id.masking_view));
    }

    private static DashboardActivity masking() throws Exception {
        DashboardActivity dashboard = dashboard(photo(300, 200, Color.GRAY));
        click(dashboard, R.id.cancel_btn_collage);
        return dashboard;
    }

    @Test
    public void paintedOutlineIsStoredAndColourStepOpens() throws Exception {
        DashboardActivity dashboard = masking();
        stroke(outline(dashboard), 20, 20, 120, 60);
        click(dashboard, R.id.conform_btn_collage);
        assertTrue(Const.IS_MASKED);
        // The stroke from 20,20 to 120,60 passes through its midpoint 70,40, which must hold the
        // brush's exact painted value.
        assertEquals(0x40FF0000, Const.MASK_IMAGE.getPixel(70, 40));
        assertEquals(Const.PAGE_COLOR, Const.CURRENT_PAGE);
        assertNotNull(dashboard.findViewById(R.id.swatches));
    }

    @Test
    public void confirmWithoutOutlineGivesToastAndStays() throws Exception {
        DashboardActivity dashboard = masking();
        click(dashboard, R.id.conform_btn_collage);
        // The message is compared as literal text, so changing the string breaks this test.
        assertEquals("Please Apply Mask to the image.", ShadowToast.getTextOfLatestToast());
        assertFalse(Const.IS_MASKED);
        assertEquals(Const.PAGE_MASK, Const.CURRENT_PAGE);
    }

    @Test
    public void eraseWipesPaintAndClearWipesAllAfterAsking() throws Exception {
        DashboardActivity dashboard = masking();
        OutlineView outline = (OutlineView) outline(dashboard);
        stroke(outline, 20, 20, 120, 20);
        stroke(outline, 20, 80, 120, 80);
        // Switches the brush to erasing, so the next stroke clears what lies under it.
        click(dashboard, R.id.subtract_icon);
        stroke(outline, 20, 20, 120, 20);
        assertEquals(0, outline.displayBitmap.getPixel(70, 20));
        // The second line, never erased, keeps its paint.
        assertEquals(0x40FF0000, outline.displayBitmap.getPixel(70, 80));

        click(dashboard, R.id.delete_icon);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, outline.displayBitmap.getPixel(70, 80));
    }

    @Test
    public void brushIconShowsSizeBarWhoseSeekBarSetsTheBrushWidth() throws Exception {
        DashboardActivity dashboard = masking();
        View sizeBar = dashboard.findViewById(R.id.size_bar_layout);
        click(dashboard, R.id.brush_icon);
        assertEquals(View.VISIBLE, sizeBar.getVisibility());
        ((SeekBar) dashboard.findViewById(R.id.seek1)).setProgress(8);
        OutlineView outline = (OutlineView) outline(dashboard);
        stroke(outline, 100, 100, 100, 100);
        // A zero-length stroke with a round cap paints a disc: 37 pixels below its centre is
        // painted and 43 is not, so the width set by progress 8 lies between those bounds doubled.
        assertEquals(0x40FF0000, outline.displayBitmap.getPixel(100, 137));
        assertEquals(0, outline.displayBitmap.getPixel(100, 143));
        click(dashboard, R.id.close_btn);
        assertEquals(View.GONE, sizeBar.getVisibility());
    }

    @Test
    public void cancelAsksThenGoesBackHome() throws Exception {
        DashboardActivity dashboard = masking();
        // The guide dialog shown on entering masking is dismissed first, so the latest dialog
        // after cancel is the confirmation.
        ShadowDialog.getLatestDialog().dismiss();
        click(dashboard, R.id.cancel_btn_collage);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void guideShowsOnFirstOpenAndStaysAwayAfterDoNotShow() throws Exception {
        DashboardActivity dashboard = masking();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        // The guide pager holds the three pages ImageAdapter supplies.
        assertEquals(3, ((ViewPager) guide.findViewById(R.id.view_pager)).getAdapter().getCount());
        guide.findViewById(R.id.do_not_show_text).performClick();
        assertFalse(guide.isShowing());

        click(dashboard, R.id.crop_btn);
        click(dashboard, R.id.cancel_btn_collage);
        assertEquals(Const.PAGE_MASK, Const.CURRENT_PAGE);
        // After do not show, returning to masking opens no new dialog, so the latest one is still
        // the old guide.
        assertSame(guide, ShadowDialog.getLatestDialog());
    }
}
