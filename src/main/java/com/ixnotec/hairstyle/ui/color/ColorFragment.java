/*
 * Colour step: builds a row of swatches from the hair_colors resource, and a tapped swatch
 * recolours the masked pixels of Const.CURRENT_IMG into a new bitmap that is only shown.
 * Const.IS_COLORED records that a colour was applied on this visit; confirm then puts the coloured
 * bitmap into Const.CURRENT_IMG and asks DashboardActivity for the filter page, otherwise it shows
 * a toast and stays. Because Const.CURRENT_IMG is untouched until confirm, each swatch colours the
 * same source image and a second swatch replaces the first rather than tinting on top of it.
 */
package com.ixnotec.hairstyle.ui.color;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnotec.hairstyle.R;
import com.ixnotec.hairstyle.ui.DashboardActivity;
import com.ixnotec.hairstyle.util.Const;

/**
 * Colour step. A chosen swatch tints the hair that Const.MASK_IMAGE marks on Const.CURRENT_IMG;
 * confirm hands the coloured image on to the filter step.
 */
public class ColorFragment extends Fragment implements View.OnClickListener {

    ImageView displayImage;
    TextView btn_conform;
    Bitmap coloredImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color, container, false);
        // Reset on every view creation so confirm is refused until a swatch is tapped on this
        // visit.
        Const.IS_COLORED = false;
        displayImage = (ImageView) view.findViewById(R.id.imageView);
        displayImage.setImageBitmap(Const.CURRENT_IMG);
        btn_conform = (TextView) view.findViewById(R.id.conform_btn_collage);
        btn_conform.setOnClickListener(this);
        LinearLayout swatches = (LinearLayout) view.findViewById(R.id.swatches);
        for (int color : getResources().getIntArray(R.array.hair_colors)) {
            View swatch = new View(getActivity());
            swatch.setBackgroundColor(color);
            // The colour int rides on the view's tag; onClick reads it back with an Integer cast.
            swatch.setTag(color);
            swatch.setOnClickListener(this);
            // Width 0 with weight 1 splits the row equally among all swatches.
            swatches.addView(swatch, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == btn_conform) {
            if (Const.IS_COLORED) {
                Const.CURRENT_IMG = coloredImage;
                ((DashboardActivity) getActivity()).moveToFilter();
            } else {
                Toast.makeText(getActivity(), R.string.color_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Any click that is not confirm comes from a swatch, since only swatches and the
            // confirm button register this listener.
            colorHair((Integer) v.getTag());
        }
    }

    /**
     * Each pixel the mask marks takes the colour's hue and saturation at that pixel's own
     * brightness, so light and shade stay; the others keep their value.
     */
    private void colorHair(int color) {
        int width = Const.CURRENT_IMG.getWidth(), height = Const.CURRENT_IMG.getHeight();
        int[] pixels = new int[width * height], mask = new int[width * height];
        Const.CURRENT_IMG.getPixels(pixels, 0, width, 0, 0, width, height);
        // The mask is scaled to the image's size so one index addresses the same pixel in both
        // arrays; no filtering means nearest-neighbour, so no blended edge values appear.
        Bitmap.createScaledBitmap(Const.MASK_IMAGE, width, height, false).getPixels(mask, 0, width, 0, 0, width, height);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        for (int i = 0; i < pixels.length; i++) {
            // Any painted mask pixel counts, whatever its colour; only fully clear ones are
            // skipped.
            if (Color.alpha(mask[i]) != 0) {
                int pixel = pixels[i];
                // Only the brightness slot is replaced per pixel; hue and saturation stay from the
                // chosen colour. Grey 100,100,100 gives 100/255, about 0.39.
                hsv[2] = (0.299f * Color.red(pixel) + 0.587f * Color.green(pixel) + 0.114f * Color.blue(pixel)) / 255f;
                // Keeps the photo pixel's own alpha.
                pixels[i] = Color.HSVToColor(Color.alpha(pixel), hsv);
            }
        }
        coloredImage = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        displayImage.setImageBitmap(coloredImage);
        Const.IS_COLORED = true;
    }
}
