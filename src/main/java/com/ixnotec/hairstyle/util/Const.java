package com.ixnotec.hairstyle.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.ixnotec.hairstyle.R;
import com.ixnotec.hairstyle.ui.HomeActivity;

import java.io.IOException;

/**
 * State shared by the editing steps, and the helpers they call.
 */
public class Const {

    public static Bitmap ORIGINAL_IMG, CURRENT_IMG, MASK_IMAGE;
    public static boolean IS_MASKED, IS_COLORED;
    public static int CURRENT_PAGE;
    public static final int PAGE_CROP = 0, PAGE_MASK = 1, PAGE_COLOR = 2, PAGE_FILTER = 3, PAGE_SHOP = 4;

    /**
     * The file path of a picked image, from the media store's DATA column. Where the resolver
     * gives no cursor, the Uri's own path.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the bitmap turned upright as the file's EXIF orientation says; an upright photo
     * comes back as it is.
     */
    public static Bitmap modifyOrientation(Bitmap bitmap, String path) throws IOException {
        Matrix matrix = new Matrix();
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.postRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.postRotate(270);
                matrix.postScale(-1, 1);
                break;
            default:
                return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The largest {width, height} with CURRENT_IMG's aspect ratio that fits in the laid-out view.
     */
    public static int[] getSize(View view) {
        float scale = Math.min((float) view.getWidth() / CURRENT_IMG.getWidth(),
                (float) view.getHeight() / CURRENT_IMG.getHeight());
        return new int[]{Math.round(CURRENT_IMG.getWidth() * scale), Math.round(CURRENT_IMG.getHeight() * scale)};
    }

    /**
     * Asks whether to change the image; yes goes back to HomeActivity to take or pick another.
     */
    public static void ChangeImageDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.change_image_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(activity, HomeActivity.class));
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
