/*
 * Holds the settings of one slider page (a caption, one image source, placeholder and error
 * drawables) and loads that image with Picasso once a subclass's createView supplies the views. A
 * subclass inflates its layout, calls loadImage with its ImageView, then bindView with the root;
 * bindView finds the loading indicator that a successful load hides and routes clicks to the click
 * listener. Setters that return this can be chained, and the image source setters accept one kind
 * of source per instance. Every instance shares one lazily built Picasso.
 */
package com.widget.mViewPager.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

import res.R;

public abstract class BaseSliderView {

    private String description;
    private int placeholderResId;
    private int errorResId;
    private boolean fitCenter;
    private File imageFile;
    private String imageUrl;
    private int imageResId;
    protected OnSliderClickListener clickListener;
    protected Context context;
    private OnLoadListener loadListener;
    /**
     * Created once in the constructor; getExtras returns this same instance, so callers store
     * per-slide values by writing into it.
     */
    private final Bundle extras;
    private Object tag;
    /**
     * The loading indicator found by bindView; it stays null until then, and a successful load
     * that completes earlier hides nothing.
     */
    private View imageView = null;

    /**
     * Shared by every slider and built on the first loadImage call from the application context,
     * so it does not hold on to a single Activity.
     */
    private static Picasso picasso;

    protected BaseSliderView(Context context) {
        this.context = context;
        this.extras = new Bundle();
    }

    protected void bindView(View view) {
        // If the inflated layout lacks this id the field stays null and onSuccess skips it.
        imageView = view.findViewById(R.id.loading_bar);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so setClickListener also takes effect after
                // the view is bound.
                if (clickListener != null) {
                    clickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
    }

    public abstract View createView();

    public BaseSliderView setDescription(String description) {
        this.description = description;

        return this;
    }

    public BaseSliderView setPlaceholderResId(int resId) {
        this.placeholderResId = resId;

        return this;
    }

    public BaseSliderView setErrorResId(int resId) {
        this.errorResId = resId;

        return this;
    }

    public BaseSliderView setFitCenter(boolean fit) {
        this.fitCenter = fit;

        return this;
    }

    public Bundle getExtras() {
        return extras;
    }

    public Context getContext() {
        return context;
    }

    public String getDescription() {
        return description;
    }

    public int getPlaceholderResId() {
        return placeholderResId;
    }

    public int getErrorResId() {
        return errorResId;
    }

    /**
     * set a drawable resource as the image that is going to be loaded
     */
    public BaseSliderView setImageResId(int resId) {
        // The three source setters exclude each other: each throws if one of the other two sources
        // is already set, while repeating the same setter just overwrites. A resource id of 0
        // counts as unset, so setImageResId(0) leaves all three free.
        if (imageUrl != null || imageFile != null) {
            throw new IllegalStateException("Call multi image function," +
                    "you only have permission to call it once");
        }

        imageResId = resId;
        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * set a file as the image that is going to be loaded
     */
    public BaseSliderView setImageFile(File file) {
        if (imageUrl != null || imageResId != 0) {
            throw new IllegalStateException("Call multi image function," +
                    "you only have permission to call it once");
        }

        imageFile = file;
        return this;
    }

    /**
     * set a url as the image that is going to be loaded
     */
    public BaseSliderView setImageUrl(String url) {
        if (imageFile != null || imageResId != 0) {
            throw new IllegalStateException("Call multi image function," +
                    "you only have permission to call it once");
        }

        this.imageUrl = url;
        return this;
    }

    public boolean isFitCenter() {
        return fitCenter;
    }

    /**
     * loadListener is called here without a null check, so setLoadListener must come first.
     * onLoadStart fires even when no source is set. One Picasso instance is built and shared.
     */
    protected void loadImage(ImageView v) {
        loadListener.onLoadStart(this);
        if (picasso == null) {
            picasso = new Picasso.Builder(context.getApplicationContext()).build();
        }
        Picasso p = picasso;
        RequestCreator rc;

        // Sources are tried in the order URL, file, resource; with none set, onLoadStart has
        // already fired and the ImageView is left untouched.
        if (imageUrl != null) {
            rc = p.load(imageUrl);
        } else if (imageFile != null) {
            rc = p.load(imageFile);
        } else if (imageResId != 0) {
            rc = p.load(imageResId);
        } else {
            return;
        }

        if (rc == null) {
            return;
        }
        // An id of 0 means no drawable was configured, so placeholder and error are applied only
        // for non-zero ids.
        if (getPlaceholderResId() != 0) {
            rc.placeholder(getPlaceholderResId());
        }

        if (getErrorResId() != 0) {
            rc.error(getErrorResId());
        }
        // fit() makes Picasso resize the image to the ImageView's measured size, deferring the
        // request until the view has been laid out.
        rc.fit();

        final BaseSliderView slider = this;

        // On success only the indicator is hidden and no listener is told; on failure the
        // listener, if set, gets onLoadFinished(false, this).
        rc.into(v, new Callback() {
            @Override
            public void onSuccess() {
                if (imageView != null) imageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(Exception e) {
                if (loadListener != null)
                    loadListener.onLoadFinished(false, slider);
            }
        });
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setLoadListener(OnLoadListener listener) {
        this.loadListener = listener;
    }

    public BaseSliderView setClickListener(OnSliderClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    /**
     * Notified when image loading starts and when it fails
     */
    public interface OnLoadListener {
        void onLoadStart(BaseSliderView target);

        void onLoadFinished(boolean success, BaseSliderView target);
    }

    /**
     * a simple listener that listen the onclick event
     */
    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }
}
