/*
 * Shop page: shows Const.CURRENT_IMG, the image the filter step last confirmed.
 */
package com.ixnotec.hairstyle.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnotec.hairstyle.R;
import com.ixnotec.hairstyle.util.Const;

/**
 * Last page: the finished image. The dye store opens from DashboardActivity's shop button.
 */
public class ShopFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        ((ImageView) view.findViewById(R.id.imageView)).setImageBitmap(Const.CURRENT_IMG);
        return view;
    }
}
