/*
 * Slider page showing an image with a caption: createView inflates the text-slider layout, sets
 * the description text, starts the image load, and only then binds the root view for clicks and
 * the loading indicator.
 */
package com.widget.mViewPager.SliderTypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import res.R;

public class TextSliderView extends BaseSliderView {

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_text_slider, null);
        ImageView target = view.findViewById(R.id.daimg);
        TextView description = view.findViewById(R.id.description);
        description.setText(getDescription());
        loadImage(target);

        bindView(view);
        return view;
    }
}
