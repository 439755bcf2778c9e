package com.ixnotec.hairstyle.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

/**
 * The view the user paints the hair mask on, laid over the photo. Strokes are drawn straight into
 * displayBitmap, which MaskingFragment hands on as the mask.
 */
public class OutlineView extends View {

    public Bitmap displayBitmap;
    public boolean isErasing;
    private Canvas maskCanvas;
    private final Paint brush = new Paint();
    private final PorterDuffXfermode paintMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
    private final PorterDuffXfermode eraseMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private float lastX, lastY;

    public OutlineView(Context context) {
        super(context);
        // SRC replaces what is under the brush, so overlapping strokes keep this exact value,
        // the one MaskingFragment.isMaskingDone looks for.
        brush.setColor(0x40FF0000);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStrokeWidth(30);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        displayBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(displayBitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        }
        brush.setXfermode(isErasing ? eraseMode : paintMode);
        maskCanvas.drawLine(lastX, lastY, event.getX(), event.getY(), brush);
        lastX = event.getX();
        lastY = event.getY();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (displayBitmap != null) {
            canvas.drawBitmap(displayBitmap, 0, 0, null);
        }
    }

    public void changeBrushSize(int size) {
        brush.setStrokeWidth(size);
    }

    public void clearCanvas() {
        displayBitmap.eraseColor(Color.TRANSPARENT);
        invalidate();
    }
}
