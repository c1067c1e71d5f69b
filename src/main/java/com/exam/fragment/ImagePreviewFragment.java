/*
 * Shows one image from local storage and reports its path to an optional listener when the image
 * is tapped. The path comes from the "imageUrl" argument. setListeners gets the shared image
 * loader and the view, then loadContent displays the file.
 */
package com.exam.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.exam.fragment.base.BaseFragment;
import com.bramerel.util.ImageOptionsUtil;
import res.R;

/**
 * 图片预览
 *
 */
public class ImagePreviewFragment extends BaseFragment {

    private OnImageClickListener listener;

    private String imageUrl;

    private ImageView imageView;

    private ImageLoader imageLoader;

    private TranslateAnimation slideAnimation2;

    @Override
    protected void loadContent() {

        // imageUrl is an absolute local path. The "file://" prefix turns it into a URI for the
        // image loader.
        imageLoader.displayImage("file://" + imageUrl, imageView, ImageOptionsUtil.getLocalOptions());
    }

    @Override
    public void initViews() {

        // getArguments() must not be null here, so the fragment has to be created with an
        // "imageUrl" argument.
        imageUrl = getArguments().getString("imageUrl");

    }

    public void setListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void initData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_image_preview, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {

        // On detach, the loader's in-memory cache is cleared and the view reference is dropped.
        imageLoader.clearMemoryCache();
        imageView = null;
        super.onDetach();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setListeners() {

        imageLoader = ImageLoader.getInstance();
        imageView = (ImageView) rootView.findViewById(R.id.preview_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps are ignored until setListener has been given a non-null listener.
                if (listener != null) {
                    listener.onImageClick(imageUrl);
                }
            }
        });
    }

    public interface OnImageClickListener {

        void onImageClick(String url);
    }
}
