/*
 * Shows one picture full screen in a zoomable view. newInstance stores the address under "url".
 * setListeners finds the views, initViews turns the argument into a loadable address, initData
 * hooks up the tap, and loadContent hands the address to the shared ImageLoader, whose callbacks
 * show and hide the spinner. A tap on the picture finishes the hosting activity.
 */
package com.exam.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.UrlUtil;
import com.exam.fragment.base.BaseFragment;
import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

import res.R;

/**
 * One picture of the picture viewer, zoomable, with a spinner while it loads; a tap closes the
 * viewer. The picture is a server address or a file on the device.
 */
public class ImageDetailFragment extends BaseFragment {

    private PhotoView imageView;
    private ProgressBar progressBar;
    private String imageUrl;

    public static ImageDetailFragment newInstance(String imageUrl) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString("url", imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both receiverEnabled and rootView are set before the base onCreateView runs, and its
        // result is what this method returns.
        receiverEnabled = false;
        rootView = inflater.inflate(R.layout.fragment_image_detail, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setListeners() {
        imageView = (PhotoView) rootView.findViewById(R.id.image_detail);
        progressBar = (ProgressBar) rootView.findViewById(R.id.image_detail_loading);
    }

    @Override
    public void initViews() {
        // Without arguments url stays null; the null check below keeps it away from new File.
        String url = getArguments() != null ? getArguments().getString("url") : null;
        if (url != null && new File(url).isFile()) {
            imageUrl = "file://" + url;
        } else {
            imageUrl = UrlUtil.fullUrl(url);
        }
    }

    @Override
    public void initData() {
        imageView.setOnClickListener(this);
    }

    @Override
    protected void loadContent() {
        ImageLoader.getInstance().displayImage(imageUrl, imageView, ImageOptionsUtil.getDefaultOptions(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Failure hides the spinner just as completion does, and also shows a
                        // toast saying the picture failed to load.
                        progressBar.setVisibility(View.GONE);
                        showToast("图片加载失败");
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only taps on the picture close the viewer; getActivity is null once the fragment is
        // detached.
        if (v == imageView && getActivity() != null) {
            getActivity().finish();
        }
    }
}
