/*
 * Binds a list of image URLs to a RecyclerView, one row per URL, and loads each URL into the row's
 * ImageView with Glide. A null or empty list gives zero rows, so onBindViewHolder is never reached
 * for it. The list is read by reference, so the caller must call a notify method after changing
 * it.
 */
package com.wj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import res.R;

public class ImageStripAdapter extends RecyclerView.Adapter<ImageStripAdapter.ImageViewHolder> {

    Context context;
    LayoutInflater inflater;
    List<String> urls;
    private final ImageLoader loader;

    public ImageStripAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
        inflater = LayoutInflater.from(context);
        loader = ImageLoader.getInstance();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching, so the layout's own params apply
            // inside the RecyclerView.
            View item =  inflater.inflate(R.layout.R4, parent, false);
            ImageViewHolder holder = new ImageViewHolder(item);
            return holder;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        holder.imageView.setVisibility(View.VISIBLE);
        if (urls != null && urls.size() > 0){
            String url = urls.get(position);
            // Null and empty URLs are skipped, so Glide is only handed non-empty strings.
            if (!TextUtils.isEmpty(url)){
                Glide.with(context)
                        .load(url)
                        .into(holder.imageView);
            }
        }
    }

    @Override
    public int getItemCount() {
      // Null and empty both count as zero rows.
      return urls != null && urls.size() > 0 ? urls.size() : 0;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            // The view found here must be an ImageView, or this cast throws ClassCastException.
            imageView = (ImageView) itemView.findViewById(R.id.Xb);
        }
    }
}
