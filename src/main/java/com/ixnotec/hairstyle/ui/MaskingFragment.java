/*
 * Lets the user paint a mask over the current photo. Const.CURRENT_IMG is shown with an
 * OutlineView laid over it in a container resized after the first layout, with brush-size,
 * add/subtract and clear controls. On confirm, the view's displayBitmap becomes Const.MASK_IMAGE,
 * Const.IS_MASKED is set, and the host DashboardActivity is asked to move to colouring.
 * Confirmation is refused until the mask holds at least one pixel of the exact checked colour. A
 * help dialog opens with each created view until the user opts out, a choice kept in private
 * shared preferences.
 */
package com.ixnotec.hairstyle.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnotec.hairstyle.R;
import com.ixnotec.hairstyle.customviews.OutlineView;
import com.ixnotec.hairstyle.util.Const;

import me.relex.circleindicator.CircleIndicator;

public class MaskingFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Root of the inflated layout, kept so onClick can look up the size bar.
     */
    View view;
    OutlineView mDrawingView;
    ImageView displayImage, brushImage, addImage, subtractImage, clearImage, closeBtn;
    ImageView btn_cancel;
    TextView btn_conform;
    SeekBar seek1;
    RelativeLayout maskingView;
    SharedPreferences sharedpreferences;
    private final String MyPREFERENCES = "TRIB4UBI";
    /**
     * Taken once in onCreateView and reused by the help dialog's skip action.
     */
    SharedPreferences.Editor editor;
    RelativeLayout rootView;

    public MaskingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_masking, container, false);
        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        bindView(view);

        // The flag defaults to false, so the help shows on every view creation until it is set.
        if (!sharedpreferences.getBoolean("doNotShow", false)) {
            showDialog();
        }

        return view;
    }

    private void bindView(View view) {
        // The drawing view is built in code rather than from the layout and added as a child of
        // the masking container.
        mDrawingView = new OutlineView(getActivity());
        // Renders this view in software rather than with hardware acceleration.
        mDrawingView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        maskingView = (RelativeLayout) view.findViewById(R.id.masking_view);
        maskingView.addView(mDrawingView);
        displayImage = (ImageView) view.findViewById(R.id.imageView);
        // Whatever the static Const.CURRENT_IMG holds when the view is created is the image shown
        // under the mask.
        displayImage.setImageBitmap(Const.CURRENT_IMG);
        brushImage = (ImageView) view.findViewById(R.id.brush_icon);
        brushImage.setOnClickListener(this);
        addImage = (ImageView) view.findViewById(R.id.add_icon);
        addImage.setOnClickListener(this);
        subtractImage = (ImageView) view.findViewById(R.id.subtract_icon);
        subtractImage.setOnClickListener(this);
        clearImage = (ImageView) view.findViewById(R.id.delete_icon);
        clearImage.setOnClickListener(this);
        closeBtn = (ImageView) view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(this);
        // Alpha marks the active mode: 1 for the selected one of add and subtract, 0.5 for the
        // other. Add starts out highlighted.
        subtractImage.setAlpha(0.5f);
        // The cancel control is an ImageButton held through its ImageView supertype.
        btn_cancel = (ImageButton) view.findViewById(R.id.cancel_btn_collage);
        btn_conform = (TextView) view.findViewById(R.id.conform_btn_collage);
        seek1 = (SeekBar) view.findViewById(R.id.seek1);
        seek1.setOnSeekBarChangeListener(this);
        btn_cancel.setOnClickListener(this);
        btn_conform.setOnClickListener(this);
        rootView = (RelativeLayout) view.findViewById(R.id.root_view);
        ViewTreeObserver vto = rootView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // Const.getSize returns {width, height}, which are copied into the masking
                // container's layout params before a new layout is requested.
                int[] size = Const.getSize(rootView);
                maskingView.getLayoutParams().width = size[0];
                maskingView.getLayoutParams().height = size[1];
                maskingView.requestLayout();
                // The listener removes itself so it runs once. Otherwise each requestLayout would
                // trigger it again. This call needs API 16, hence the @TargetApi.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == brushImage) {
            // The brush icon shows the size bar, and the close icon hides it again.
            view.findViewById(R.id.size_bar_layout).setVisibility(View.VISIBLE);
        } else if (v == closeBtn) {
            view.findViewById(R.id.size_bar_layout).setVisibility(View.GONE);
        } else if (v == btn_cancel) {
            Const.ChangeImageDialog(getActivity());
        } else if (v == btn_conform) {
            // Only a mask with matching pixels is passed on. MASK_IMAGE then refers to the view's
            // bitmap object itself. The cast requires the host activity to be DashboardActivity.
            if (isMaskingDone()) {
                Const.MASK_IMAGE = mDrawingView.displayBitmap;
                Const.IS_MASKED = true;
                ((DashboardActivity) getActivity()).moveToColor();
            } else {
                Toast.makeText(getActivity(), "Please Apply Mask to the image.", Toast.LENGTH_SHORT).show();
            }
        } else if (v == addImage) {
            addImage.setAlpha(1f);
            subtractImage.setAlpha(0.5f);
            mDrawingView.isErasing = false;
        } else if (v == subtractImage) {
            addImage.setAlpha(0.5f);
            subtractImage.setAlpha(1f);
            mDrawingView.isErasing = true;
        } else if (v == clearImage) {
            AlertDialog.Builder builder;
            // From Lollipop on, the dialog uses the platform Holo light no-action-bar theme, and
            // older versions use the default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            } else {
                builder = new AlertDialog.Builder(getActivity());
            }
            builder.create().requestWindowFeature(Window.FEATURE_NO_TITLE);
            builder.setMessage(R.string.clear_masking_message)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The canvas is cleared only after the user confirms with yes. No
                            // leaves the drawing untouched.
                            mDrawingView.clearCanvas();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is scaled by ten, so progress 4 gives brush size 40.
        mDrawingView.changeBrushSize(progress * 10);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Copies every pixel of displayBitmap into one array (width × height entries, e.g. 200,000 for
     * 500×400) and stops at the first one exactly equal to 0x40FF0000. A pixel differing in any
     * channel doesn't count, so a mask without an exact match is treated as not done.
     */
    private boolean isMaskingDone() {
        boolean done = false;
        int[] allpixels = new int[mDrawingView.displayBitmap.getHeight() * mDrawingView.displayBitmap.getWidth()];
        mDrawingView.displayBitmap.getPixels(allpixels, 0, mDrawingView.displayBitmap.getWidth(), 0, 0, mDrawingView.displayBitmap.getWidth(), mDrawingView.displayBitmap.getHeight());
        for (int i = 0; i < allpixels.length; i++) {
            if (allpixels[i] == 0x40FF0000) {
                done = true;
                break;
            }
        }
        return done;
    }

    /**
     * The dialog can't be cancelled by back or an outside touch. It closes only through the close
     * button, the draw button or the skip text. Only skip stores doNotShow, which apply saves
     * asynchronously.
     */
    private void showDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_masking_info_layout);
        // A transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        final ImageView closeBtn = (ImageView) dialog.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void
            onClick(View view) {
                dialog.dismiss();
            }
        });
        final ViewPager viewPager =
                (ViewPager) dialog.findViewById(R.id.view_pager);
        // ImageAdapter supplies the pager's pages, and the CircleIndicator bound to the pager
        // shows which page is current.
        final ImageAdapter adapter = new ImageAdapter(getActivity());
        viewPager.setAdapter(adapter);
        final CircleIndicator indicator = (CircleIndicator) dialog.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        final Button drawBtn = (Button) dialog.findViewById(R.id.draw_btn);

        drawBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView skip = (TextView) dialog.findViewById(R.id.do_not_show_text);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                editor.putBoolean("doNotShow", true);
                editor.apply();
            }
        });
        dialog.show();
    }
}
