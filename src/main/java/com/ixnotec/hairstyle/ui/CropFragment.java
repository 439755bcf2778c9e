/*
 * Lets the user crop the shared image before outlining. Setup resets Const.CURRENT_IMG to the
 * original and waits for the first layout pass. It then sizes the crop view to fit and loads a
 * scaled copy of the image. A radio group switches between a free crop and fixed aspect ratios.
 * Confirm crops asynchronously, and the callback stores the result in Const.CURRENT_IMG before
 * asking the hosting DashboardActivity to show masking. Cancel goes straight to masking.
 */
package com.ixnotec.hairstyle.ui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnotec.hairstyle.R;
import com.ixnotec.hairstyle.util.Const;
import com.theartofdev.edmodo.cropper.CropImageView;

public class CropFragment extends Fragment implements View.OnClickListener, CropImageView.OnGetCroppedImageCompleteListener {

    ImageView btn_cancel;
    TextView btn_conform;
    CropImageView imgCropImage;
    FrameLayout frameLayout;
    RelativeLayout addTextLay;
    private Toolbar toolbar;
    private RadioGroup radioGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment takes part in the activity's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_crop, container, false);
        initialization(view);
        return view;
    }

    public void initialization(View view) {
        // Each time this view is built, cropping starts again from the original image, so any
        // earlier crop is dropped.
        Const.CURRENT_IMG = Const.ORIGINAL_IMG;
        imgCropImage = (CropImageView) view.findViewById(R.id.imgCropImage);
        imgCropImage.setGuidelines(CropImageView.Guidelines.ON);
        // Starts as a free crop, matching the btn_ratio_free choice.
        imgCropImage.setFixedAspectRatio(false);
        // Crop results arrive in onGetCroppedImageComplete, not as a return value.
        imgCropImage.setOnGetCroppedImageCompleteListener(this);

        frameLayout = (FrameLayout) view.findViewById(R.id.text_frame_layout);
        addTextLay = (RelativeLayout) view.findViewById(R.id.display_img_view);
        // The area's size is only known after layout, so scaling waits for the first global layout
        // pass.
        ViewTreeObserver vto = addTextLay.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                int[] size = Const.getSize(addTextLay);
                // The frame is resized to the same width and height as the scaled bitmap, so the
                // image and its frame line up.
                frameLayout.getLayoutParams().width = size[0];
                frameLayout.getLayoutParams().height = size[1];
                // getSize keeps the image's own aspect ratio, so a 1000x1000 image in a 720x960
                // area is shown at 720x720.
                imgCropImage.setImageBitmap(Bitmap.createScaledBitmap(Const.CURRENT_IMG, size[0], size[1], false));
                // Removing the listener makes the scale-and-load run once. Without it, every later
                // layout pass would rescale the original and reset the crop view.
                addTextLay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // The view is found as an ImageButton but held in an ImageView field. onClick only
        // compares it by identity.
        btn_cancel = (ImageButton) view.findViewById(R.id.cancel_btn_collage);
        btn_conform = (TextView) view.findViewById(R.id.conform_btn_collage);

        btn_cancel.setOnClickListener(this);
        btn_conform.setOnClickListener(this);

        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // Each fixed choice passes width then height, so 9, 16 gives a tall 9:16 crop box.
                // An id not listed here changes nothing.
                switch (i) {
                    case R.id.btn_ratio_free:
                        imgCropImage.setFixedAspectRatio(false);
                        break;
                    case R.id.btn_ratio_9_16:
                        imgCropImage.setFixedAspectRatio(true);
                        imgCropImage.setAspectRatio(9, 16);
                        break;
                    case R.id.btn_ratio_3_4:
                        imgCropImage.setFixedAspectRatio(true);
                        imgCropImage.setAspectRatio(3, 4);
                        break;
                    case R.id.btn_ratio_1_1:
                        imgCropImage.setFixedAspectRatio(true);
                        imgCropImage.setAspectRatio(1, 1);
                        break;
                    case R.id.btn_ratio_4_3:
                        imgCropImage.setFixedAspectRatio(true);
                        imgCropImage.setAspectRatio(4, 3);
                        break;
                    case R.id.btn_ratio_16_9:
                        imgCropImage.setFixedAspectRatio(true);
                        imgCropImage.setAspectRatio(16, 9);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing the view with the stored buttons.
        if (v == btn_cancel) {
            ((DashboardActivity) getActivity()).moveToMasking();
        } else if (v == btn_conform) {
            // The crop runs in the background, and the bitmap is delivered to
            // onGetCroppedImageComplete.
            imgCropImage.getCroppedImageAsync(CropImageView.CropShape.RECTANGLE, 0, 0);
        }
    }

    @Override
    public void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error) {
        // If the crop failed, nothing changes and the user stays on the crop page.
        if (error == null) {
            // The cropped bitmap becomes the image that the masking and later steps work on.
            Const.CURRENT_IMG = bitmap;
            ((DashboardActivity) getActivity()).moveToMasking();
        }
    }

}
