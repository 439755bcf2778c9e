package com.ixnotec.hairstyle.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

public class MyCheckBox extends AppCompatCheckBox {

    /**
     * Every constructor calls init after super, so the font is applied whether the view is created
     * in code or inflated from XML.
     */
    public MyCheckBox(Context context) {
        super(context);
        init(context, null);
    }

    public MyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MyCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The text style declared in attrs picks the branch. The same asset typeface is loaded in
     * every branch, and only the style passed to setTypeface differs.
     */
    private void init(Context mContext, AttributeSet attrs) {
        TypedArray a = mContext.obtainStyledAttributes(attrs, new int[]{android.R.attr.textStyle});
        int textStyle = a.getInt(0, 0);
        a.recycle();
        // Applies the custom font to the check box text
        switch (textStyle) {
            case Typeface.BOLD:
                this.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "poppins_regular.ttf"), Typeface.BOLD);
                break;
            case Typeface.ITALIC:
                this.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "poppins_regular.ttf"), Typeface.ITALIC);
                break;
            case Typeface.BOLD_ITALIC:
                this.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "poppins_regular.ttf"), Typeface.BOLD_ITALIC);
                break;
            default:
                this.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "poppins_regular.ttf"), Typeface.NORMAL);
                break;
        }
    }
}
