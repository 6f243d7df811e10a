/*
 * newInstance stores the url in the arguments under "image", which the system keeps when it
 * recreates the fragment; onCreateView reads it back and has Glide load it into a plain ImageView.
 */
package com.android.tiantianhaokan.customview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

/**
 * Shows one image, given by its url.
 */
public class ImageFragment extends Fragment {

    public static ImageFragment newInstance(String imageUrl) {
        ImageFragment fragment = new ImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("image", imageUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getContext());
        // Glide.with(this) ties the request to this fragment's lifecycle, so loading stops along
        // with the fragment.
        Glide.with(this).load(getArguments().getString("image")).into(imageView);
        return imageView;
    }
}
