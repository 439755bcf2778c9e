/*
 * Filter step: shows Const.CURRENT_IMG, redraws it through a colour matrix each time a filter
 * button is checked, and on confirm stores the last drawn result back in Const.CURRENT_IMG before
 * asking DashboardActivity to move to the shop page. Every redraw starts from Const.CURRENT_IMG
 * rather than from the previous result, so filters replace one another instead of stacking.
 */
package com.ixnotec.hairstyle.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixnotec.hairstyle.R;
import com.ixnotec.hairstyle.util.Const;

/**
 * Filter step: a colour matrix over the whole coloured image. Confirm hands the result on to the
 * shop page.
 */
public class FilterFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    ImageView displayImage;
    TextView btn_conform;
    Bitmap filteredImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);
        // Starts as the unfiltered image itself, so confirming without choosing a filter hands
        // Const.CURRENT_IMG on unchanged.
        filteredImage = Const.CURRENT_IMG;
        displayImage = (ImageView) view.findViewById(R.id.imageView);
        displayImage.setImageBitmap(filteredImage);
        ((RadioGroup) view.findViewById(R.id.radioGroup)).setOnCheckedChangeListener(this);
        btn_conform = (TextView) view.findViewById(R.id.conform_btn_collage);
        btn_conform.setOnClickListener(this);
        return view;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A new ColorMatrix is the identity, so any checked id not matched below, such as a plain
        // original button, redraws an exact copy of the image.
        ColorMatrix matrix = new ColorMatrix();
        switch (checkedId) {
            case R.id.filter_mono:
                matrix.setSaturation(0);
                break;
            case R.id.filter_sepia:
                matrix.setSaturation(0);
                // Runs after the desaturation, so it adds fixed offsets to an already grey pixel
                // on the 0 to 255 scale: grey 100 becomes red 140, green 120, blue 80.
                matrix.postConcat(new ColorMatrix(new float[]{
                        1, 0, 0, 0, 40,
                        0, 1, 0, 0, 20,
                        0, 0, 1, 0, -20,
                        0, 0, 0, 1, 0}));
                break;
            case R.id.filter_bright:
                // Scales red, green and blue by 1.3 and leaves alpha alone; channel 200 gives 260,
                // which is clamped to 255.
                matrix.setScale(1.3f, 1.3f, 1.3f, 1);
                break;
        }
        // A fresh bitmap each time, so the source image is never drawn over and can be filtered
        // again with another matrix.
        filteredImage = Bitmap.createBitmap(Const.CURRENT_IMG.getWidth(), Const.CURRENT_IMG.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(filteredImage).drawBitmap(Const.CURRENT_IMG, 0, 0, paint);
        displayImage.setImageBitmap(filteredImage);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_conform) {
            // Commits the shown result; the shop page then reads it from Const.CURRENT_IMG.
            Const.CURRENT_IMG = filteredImage;
            ((DashboardActivity) getActivity()).moveToShop();
        }
    }
}
