/*
 * Drives the photo-editing flow. Tabs for crop, outline, color and filter swap fragments, and
 * other buttons start over with a new photo, save, share or open a web store. Each tab click goes
 * through checkConditions, which compares the wanted page with Const.CURRENT_PAGE and the
 * IS_MASKED and IS_COLORED flags. A refused click toggles the tab of the page still shown so the
 * selection stays on it. The move methods set CURRENT_PAGE, replace the fragment and enable or
 * disable tabs. The fragments call them back when their step ends.
 */
package com.ixnotec.hairstyle.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnotec.hairstyle.R;
import com.ixnotec.hairstyle.ui.color.ColorFragment;
import com.ixnotec.hairstyle.util.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Hosts the editing steps as fragments in R.id.container and keeps page state in Const.
 * checkConditions takes the clicked tab as one of Const's PAGE_ values.
 */
public class DashboardActivity extends AppCompatActivity implements View.OnClickListener {

    RadioButton outlineBtn, colorBtn, cropBtn, filterBtn;
    ImageView cameraBtn, saveBtn, shareBtn;
    Button shopBtn;
    ImageView displayImage;

    /**
     * Set by the first back press and cleared by a Runnable posted for 2 seconds later.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Set only by the crop dialog's Yes button and cleared by moveToCrop. It lets one crop click
     * through while a mask exists.
     */
    boolean isPermitted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Editing begins from the original bitmap, and later steps replace CURRENT_IMG.
        Const.CURRENT_IMG = Const.ORIGINAL_IMG;
        bindView();
    }

    private void bindView() {
        outlineBtn = (RadioButton) findViewById(R.id.outline_btn);
        colorBtn = (RadioButton) findViewById(R.id.color_btn);
        cropBtn = (RadioButton) findViewById(R.id.crop_btn);
        filterBtn = (RadioButton) findViewById(R.id.filter_btn);
        shopBtn = (Button) findViewById(R.id.shop_btn);
        outlineBtn.setOnClickListener(this);
        colorBtn.setOnClickListener(this);
        cropBtn.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        shopBtn.setOnClickListener(this);
        cameraBtn = (ImageView) findViewById(R.id.change_photo_btn);
        cameraBtn.setOnClickListener(this);
        saveBtn = (ImageView) findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(this);
        shareBtn = (ImageView) findViewById(R.id.share_btn);
        shareBtn.setOnClickListener(this);
        // Every new dashboard opens on the crop page. This call must come after the lookups
        // because moveToCrop uses colorBtn and filterBtn.
        moveToCrop();
    }

    private boolean checkConditions(int page) {
        // moveToCrop clears the mask and flags, so leaving a masked image asks first. The dialog
        // is shown without waiting, and this call still falls through to the switch below, which
        // refuses the click for now.
        if (page == Const.PAGE_CROP && Const.IS_MASKED && !isPermitted) {
            AlertDialog.Builder builder;
            // Lollipop and later get a holo light dialog theme without an action bar. Older
            // versions use the default builder theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            } else {
                builder = new AlertDialog.Builder(this);
            }
            AlertDialog alert = builder.create();
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            builder.setMessage(R.string.crop_image_message)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            isPermitted = true;
                            // Runs onClick again with isPermitted set, so the crop tab's
                            // checkConditions passes and moveToCrop runs. moveToCrop then sets
                            // isPermitted back to false.
                            cropBtn.callOnClick();
                            // Marks the crop tab as checked to match the page that moveToCrop now
                            // shows.
                            cropBtn.toggle();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing No leaves the flag false, so the next crop click asks
                            // again.
                            isPermitted = false;
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

        // Returning false keeps the current page, and true lets onClick call the matching move
        // method. A click on the tab already shown always returns false, so its fragment is not
        // rebuilt.
        switch (page) {
            case Const.PAGE_CROP:
                if (Const.CURRENT_PAGE == Const.PAGE_CROP) {
                    return false;
                } else {
                    // Masked and not yet confirmed: the tab of the page still shown is toggled and
                    // the click refused. The dialog above decides what happens next.
                    if (Const.IS_MASKED && !isPermitted) {
                        if (Const.CURRENT_PAGE == Const.PAGE_MASK) {
                            outlineBtn.toggle();
                        } else if (Const.CURRENT_PAGE == Const.PAGE_COLOR) {
                            colorBtn.toggle();
                        } else if (Const.CURRENT_PAGE == Const.PAGE_FILTER) {
                            filterBtn.toggle();
                        }
                        return false;
                    }
                }
                break;
            case Const.PAGE_MASK:
                if (Const.CURRENT_PAGE == Const.PAGE_MASK) {
                    return false;
                } else {
                    // Once on filter, going back to the outline step is refused.
                    if (Const.CURRENT_PAGE == Const.PAGE_FILTER) {
                        filterBtn.toggle();
                        return false;
                    }
                }
                break;
            case Const.PAGE_COLOR:
                if (Const.CURRENT_PAGE == Const.PAGE_CROP) {
                    cropBtn.toggle();
                    return false;
                } else if (Const.CURRENT_PAGE == Const.PAGE_MASK && !Const.IS_MASKED) {
                    Toast.makeText(DashboardActivity.this, getString(R.string.outline_error), Toast.LENGTH_SHORT).show();
                    outlineBtn.toggle();
                    return false;
                } else if (Const.CURRENT_PAGE == Const.PAGE_COLOR) {
                    return false;
                } else if (Const.CURRENT_PAGE == Const.PAGE_FILTER) {
                    filterBtn.toggle();
                    return false;
                }
                break;
            case Const.PAGE_FILTER:
                if (Const.CURRENT_PAGE == Const.PAGE_CROP) {
                    cropBtn.toggle();
                    return false;
                } else if (Const.CURRENT_PAGE == Const.PAGE_MASK) {
                    Toast.makeText(DashboardActivity.this, getString(R.string.outline_error), Toast.LENGTH_SHORT).show();
                    outlineBtn.toggle();
                    return false;
                } else if (Const.CURRENT_PAGE == Const.PAGE_COLOR && !Const.IS_COLORED) {
                    Toast.makeText(DashboardActivity.this, getString(R.string.color_error), Toast.LENGTH_SHORT).show();
                    colorBtn.toggle();
                    return false;
                } else if (Const.CURRENT_PAGE == Const.PAGE_FILTER) {
                    return false;
                }
                break;
            case Const.PAGE_SHOP:
                if (Const.CURRENT_PAGE == Const.PAGE_CROP) {
                    cropBtn.toggle();
                    return false;
                } else if (Const.CURRENT_PAGE == Const.PAGE_MASK) {
                    Toast.makeText(DashboardActivity.this, getString(R.string.outline_error), Toast.LENGTH_SHORT).show();
                    outlineBtn.toggle();
                    return false;
                } else if (Const.CURRENT_PAGE == Const.PAGE_COLOR) {
                    Toast.makeText(DashboardActivity.this, getString(R.string.color_error), Toast.LENGTH_SHORT).show();
                    colorBtn.toggle();
                    return false;
                } else if (Const.CURRENT_PAGE == Const.PAGE_FILTER) {
                    filterBtn.toggle();
                    return false;
                } else if (Const.CURRENT_PAGE == Const.PAGE_SHOP) {
                    return false;
                }
                break;
        }
        // Reached when the move is allowed, for example color from mask with IS_MASKED true, or
        // filter from color with IS_COLORED true.
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view == cameraBtn) {
            startActivity(new Intent(this, HomeActivity.class));
            // Finishing here means onDestroy takes its isFinishing branch and recycles the shared
            // bitmaps.
            finish();
        } else if (view == saveBtn) {
            // saveImage already shows its own toast on failure, so the dialog appears only when a
            // file was written.
            if (saveImage() != null) {
                showDialog();
            }
        } else if (view == shareBtn) {
            // Sharing writes its own new PNG, so each share leaves another file in Pictures.
            File image = saveImage();
            if (image != null) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/png");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
                startActivity(Intent.createChooser(share, getString(R.string.share_title)));
            }
        } else if (view == cropBtn && checkConditions(Const.PAGE_CROP)) {
            moveToCrop();
        } else if (view == outlineBtn && checkConditions(Const.PAGE_MASK)) {
            moveToMasking();
        } else if (view == colorBtn && checkConditions(Const.PAGE_COLOR)) {
            moveToColor();
        } else if (view == filterBtn && checkConditions(Const.PAGE_FILTER)) {
            moveToFilter();
        } else if (view == shopBtn) {
            // The store opens in a Custom Tab tinted with colorPrimary instead of as a fragment in
            // the container.
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(getResources().getColor(R.color.colorPrimary));
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(this, Uri.parse("https://www.dyestore.example/"));
        }
    }

    /**
     * Writes the current image as a new PNG into the phone's pictures folder. Returns the file,
     * or null after telling the user it could not be written.
     */
    private File saveImage() {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result of mkdirs is not checked, so a folder that cannot be made shows up as the
        // IOException below.
        folder.mkdirs();
        // The millisecond timestamp in the name makes saves at different times land in different
        // files.
        File image = new File(folder, "hairstyle_" + System.currentTimeMillis() + ".png");
        // try-with-resources closes the stream on both the return and the catch path.
        try (FileOutputStream out = new FileOutputStream(image)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            Const.CURRENT_IMG.compress(Bitmap.CompressFormat.PNG, 100, out);
            return image;
        } catch (IOException e) {
            Toast.makeText(this, R.string.save_error, Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    private void showDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so back presses and outside touches leave it open. Only
        // the skip text closes it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_save_layout);
        // The transparent window background lets the custom layout's own shape show through.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView skip = (TextView) dialog.findViewById(R.id.skip_text);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void moveToCrop() {
        // Going to crop resets the whole chain: permission, page, both flags and the mask. Color
        // and filter are disabled until the steps are redone.
        isPermitted = false;
        Const.CURRENT_PAGE = Const.PAGE_CROP;
        Const.IS_MASKED = false;
        Const.IS_COLORED = false;
        Const.MASK_IMAGE = null;
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new CropFragment()).commit();
        colorBtn.setEnabled(false);
        filterBtn.setEnabled(false);
    }

    public void moveToMasking() {
        // IS_MASKED is left as it is. Color and filter are disabled until masking enables them
        // again.
        Const.CURRENT_PAGE = Const.PAGE_MASK;
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new MaskingFragment()).commit();
        colorBtn.setEnabled(false);
        filterBtn.setEnabled(false);
        outlineBtn.setChecked(true);
        outlineBtn.setEnabled(true);
    }

    public void moveToColor() {
        Const.CURRENT_PAGE = Const.PAGE_COLOR;

        getSupportFragmentManager().beginTransaction().replace(R.id.container, new ColorFragment()).commit();

        // The color tab is checked and enabled in code, because fragments can call this method
        // without the tab being clicked.
        colorBtn.setChecked(true);
        colorBtn.setEnabled(true);
        // Filter stays disabled until coloring is done on this page.
        filterBtn.setEnabled(false);
    }

    public void moveToFilter() {
        Const.CURRENT_PAGE = Const.PAGE_FILTER;

        getSupportFragmentManager().beginTransaction().replace(R.id.container, new FilterFragment()).commit();

        filterBtn.setChecked(true);
        filterBtn.setEnabled(true);
        colorBtn.setEnabled(false);
        // From filter, the color and outline tabs are disabled, and crop is the only way back.
        outlineBtn.setEnabled(false);
    }

    public void moveToShop() {
        Const.CURRENT_PAGE = Const.PAGE_SHOP;
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new ShopFragment()).commit();
        // The shop page disables filter, color and outline.
        filterBtn.setEnabled(false);
        colorBtn.setEnabled(false);
        outlineBtn.setEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // A second press within 2 seconds exits. For example, a press at 0 s shows the toast, a
        // press at 1.5 s exits, and a press at 2.5 s would show the toast again.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getString(R.string.press_back_to_exit), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * The bitmaps are static and outlive the activity, so they are freed here once it finishes; a
     * rotation recreates it, and the new one still needs them. Each is set to null so no later
     * code touches a recycled bitmap.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isFinishing())
            return;
        if (Const.MASK_IMAGE != null) {
            Const.MASK_IMAGE.recycle();
            Const.MASK_IMAGE = null;
        }
        if (Const.ORIGINAL_IMG != null) {
            Const.ORIGINAL_IMG.recycle();
            Const.ORIGINAL_IMG = null;
        }
        if (Const.CURRENT_IMG != null) {
            Const.CURRENT_IMG.recycle();
            Const.CURRENT_IMG = null;
        }
    }
}
