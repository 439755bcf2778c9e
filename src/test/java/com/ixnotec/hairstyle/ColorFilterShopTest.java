/*
 * Robolectric tests that outline a generated grey ramp, then drive the colour, filter and shop
 * steps through their buttons and check the pixels and pages that result. colourPage does the
 * shared setup, and shown reads back the bitmap the current page's image view displays.
 */
package com.ixnotec.hairstyle;

import static com.ixnotec.hairstyle.TestApp.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ixnotec.hairstyle.ui.DashboardActivity;
import com.ixnotec.hairstyle.ui.ShopFragment;
import com.ixnotec.hairstyle.util.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The colour, filter and shop pages, reached through crop and outline. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorFilterShopTest {

    /** Outlines the left half of a 200x200 grey photo, dark at the top and light at the bottom. */
    private static DashboardActivity colourPage() throws Exception {
        Bitmap photo = photo(200, 200, 0);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Each row's grey level is 40 plus its row, so row 20 is 60 and row 180 is 220;
                // the colour test uses this to compare shade.
                photo.setPixel(x, y, Color.rgb(40 + y, 40 + y, 40 + y));
            }
        }
        DashboardActivity dashboard = dashboard(photo);
        // Cancel skips cropping, so the colour step works on the full 200x200 photo.
        click(dashboard, R.id.cancel_btn_collage);
        View outline = outline(dashboard);
        ((SeekBar) dashboard.findViewById(R.id.seek1)).setProgress(10);
        int w = outline.getWidth(), h = outline.getHeight();
        // Vertical strokes every 20 pixels, starting 50 pixels in and stopping short of the
        // middle, so the right half stays unmasked.
        for (int x = 0; x < w / 2 - 50; x += 20) {
            stroke(outline, x + 50, 0, x + 50, h);
        }
        click(dashboard, R.id.conform_btn_collage);
        return dashboard;
    }

    private static Bitmap shown(DashboardActivity dashboard) {
        return ((BitmapDrawable) ((ImageView) dashboard.findViewById(R.id.imageView)).getDrawable()).getBitmap();
    }

    @Test
    public void swatchTintsOutlinedHairKeepingShadeAndConfirmMovesToFilter() throws Exception {
        DashboardActivity dashboard = colourPage();
        Bitmap photo = Const.CURRENT_IMG;
        ((ViewGroup) dashboard.findViewById(R.id.swatches)).getChildAt(4).performClick();
        Bitmap coloured = shown(dashboard);
        int dark = coloured.getPixel(50, 20), light = coloured.getPixel(50, 180);
        // Red must clearly dominate green, showing the hue was applied.
        assertTrue(Color.red(dark) > Color.green(dark) + 10);
        // The coloured value follows the original brightness, so the light row must end up redder
        // than the dark one.
        assertTrue(Color.red(dark) < Color.red(light));
        // A pixel on the unmasked right half must come through unchanged.
        assertEquals(photo.getPixel(150, 100), coloured.getPixel(150, 100));
        assertTrue(Const.IS_COLORED);

        click(dashboard, R.id.conform_btn_collage);
        assertEquals(Const.PAGE_FILTER, Const.CURRENT_PAGE);
        // Confirm hands on the very bitmap that was shown, not a copy.
        assertSame(coloured, Const.CURRENT_IMG);
    }

    @Test
    public void confirmBeforeAnyColourGivesToast() throws Exception {
        DashboardActivity dashboard = colourPage();
        click(dashboard, R.id.conform_btn_collage);
        assertEquals(dashboard.getString(R.string.color_error), ShadowToast.getTextOfLatestToast());
        assertEquals(Const.PAGE_COLOR, Const.CURRENT_PAGE);
    }

    @Test
    public void monoFilterGreysTheImageAndConfirmShowsItOnTheShopPage() throws Exception {
        DashboardActivity dashboard = colourPage();
        ((ViewGroup) dashboard.findViewById(R.id.swatches)).getChildAt(4).performClick();
        click(dashboard, R.id.conform_btn_collage);
        int red = Const.CURRENT_IMG.getPixel(50, 100);
        click(dashboard, R.id.filter_mono);
        int grey = shown(dashboard).getPixel(50, 100);
        // A delta of 1 allows for rounding in the desaturation.
        assertEquals(Color.red(grey), Color.green(grey), 1);
        assertEquals(Color.green(grey), Color.blue(grey), 1);
        click(dashboard, R.id.filter_original);
        // Switching back to original redraws from the same source, so the earlier filter leaves no
        // trace.
        assertEquals(red, shown(dashboard).getPixel(50, 100));
        click(dashboard, R.id.filter_mono);

        click(dashboard, R.id.conform_btn_collage);
        assertEquals(Const.PAGE_SHOP, Const.CURRENT_PAGE);
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ShopFragment);
        // The shop page displays the same bitmap object the filter step committed.
        assertSame(Const.CURRENT_IMG, shown(dashboard));
        assertEquals(grey, Const.CURRENT_IMG.getPixel(50, 100));
        for (int tab : new int[]{R.id.outline_btn, R.id.color_btn, R.id.filter_btn}) {
            // Once the shop page is reached, the editing step tabs are all disabled.
            assertFalse(dashboard.findViewById(tab).isEnabled());
        }
    }
}
