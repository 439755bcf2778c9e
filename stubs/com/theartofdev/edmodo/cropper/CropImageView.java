/*
 * Stand-in for the image-cropper library's CropImageView, which no registry here serves. Written
 * from CropFragment's calls alone: an ImageView whose crop window is the whole image while the
 * ratio is free and the largest centred rectangle of the set ratio while it is fixed.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum Guidelines {ON}

    public enum CropShape {RECTANGLE}

    public interface OnGetCroppedImageCompleteListener {
        void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error);
    }

    private final Paint windowPaint = new Paint();
    private boolean showGuidelines, fixedAspectRatio;
    private int aspectRatioX = 1, aspectRatioY = 1;
    private Bitmap bitmap;
    private OnGetCroppedImageCompleteListener listener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        windowPaint.setStyle(Paint.Style.STROKE);
        windowPaint.setColor(Color.WHITE);
        windowPaint.setStrokeWidth(3);
    }

    public void setGuidelines(Guidelines guidelines) {
        showGuidelines = guidelines == Guidelines.ON;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        invalidate();
    }

    public void setAspectRatio(int x, int y) {
        aspectRatioX = x;
        aspectRatioY = y;
        invalidate();
    }

    public void setOnGetCroppedImageCompleteListener(OnGetCroppedImageCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    /** The crop window in the bitmap's own pixels. */
    private Rect cropWindow() {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        if (fixedAspectRatio) {
            if (width * aspectRatioY > height * aspectRatioX) {
                width = height * aspectRatioX / aspectRatioY;
            } else {
                height = width * aspectRatioY / aspectRatioX;
            }
        }
        int left = (bitmap.getWidth() - width) / 2, top = (bitmap.getHeight() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showGuidelines && bitmap != null) {
            RectF window = new RectF(cropWindow());
            getImageMatrix().mapRect(window);
            canvas.drawRect(window, windowPaint);
        }
    }

    /**
     * Cuts the crop window out of the bitmap off the main thread and hands the result, or the
     * exception, to the listener on the main thread. 0, 0 keeps the cut's own size.
     */
    public void getCroppedImageAsync(CropShape cropShape, final int reqWidth, final int reqHeight) {
        final Bitmap source = bitmap;
        final Rect window = cropWindow();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap cropped = null;
                Exception error = null;
                try {
                    cropped = Bitmap.createBitmap(source, window.left, window.top, window.width(), window.height());
                    if (reqWidth > 0 && reqHeight > 0) {
                        cropped = Bitmap.createScaledBitmap(cropped, reqWidth, reqHeight, true);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = cropped;
                final Exception resultError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetCroppedImageComplete(CropImageView.this, result, resultError);
                    }
                });
            }
        }).start();
    }
}
