/*
 * Lists media folders, each row built from a map holding "filecount", "filename", "imgpath" and
 * optionally "videoId". Rows with a cover path load that file through the image loader; rows with
 * only a video id start a VideoThumbnailTask, whose callback writes the generated path back into
 * the same map so later binds take the direct path. The holder remembers the task it started,
 * which lets a late callback tell whether its row view has since been rebound to another item.
 */
package com.wj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.wj.taskload.VideoThumbnailTask;

import java.util.HashMap;
import java.util.List;

import res.R;

public class ImageFolderListAdapter extends BaseAdapter {

    private Context context;
    private List<HashMap<String, String>> list;
    private LayoutInflater inflater;
    private ImageLoader loader;
    private DisplayImageOptions options;

    public ImageFolderListAdapter(Context context,
                                  List<HashMap<String, String>> list, ImageLoader loader) {
        super();
        this.context = context;
        this.list = list;
        this.loader = loader;
        inflater = LayoutInflater.from(context);
        // Shared by every row: nothing is cached in memory or on disk, the view is cleared before
        // each load so a recycled row never shows the previous folder's image, and images fade in
        // over 200 ms with in-sample integer downscaling.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .displayer(new FadeInBitmapDisplayer(200))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HashMap<String, String> item = list.get(position);
        // "filecount" and "filename" must be present in the map; calling toString on a missing
        // entry throws NullPointerException.
        final String count = item.get("filecount").toString();
        final String name = item.get("filename").toString();
        String imgpath = item.get("imgpath");
        String videoId = item.get("videoId");

        final ImageFolderHolder holder;
        if (convertView == null) {
            holder = new ImageFolderHolder();
            convertView = inflater.inflate(R.layout.ITEM_IMAGE_FOLDER, null);
            holder.setImageView((ImageView) convertView.findViewById(R.id.folder_image));
            holder.setNameView((TextView) convertView.findViewById(R.id.folder_name));
            holder.setCountView((TextView) convertView.findViewById(R.id.folder_count));
            convertView.setTag(holder);
        } else {
            holder = (ImageFolderHolder) convertView.getTag();
        }


        holder.getCountView().setText(count);
        holder.getNameView().setText(name);

        // A non-empty imgpath always wins; a thumbnail is generated only when imgpath is empty and
        // videoId is set. Example: an item with videoId "7" and empty imgpath starts a task, and
        // once its callback stores the path, the next bind of that item loads the file directly.
        if (TextUtils.isEmpty(videoId) || !TextUtils.isEmpty(imgpath)) {
            // Clearing the task reference makes a callback still pending from this row view's
            // previous item fail the identity check below.
            holder.loadTask = null;
            loader.displayImage("file://" + imgpath, holder.getImageView(), options);
        } else {
            // No thumbnail path yet: generate one for the video, then show it
            final VideoThumbnailTask loadTask = new VideoThumbnailTask(context, false, videoId);
            holder.loadTask = loadTask;
            loadTask.setListener(new VideoThumbnailTask.OnThumbnailListener() {
                @Override
                public void onThumbnailReady(String thumbnailPath) {
                    // Stored in the item map even if the row view has moved on, so the thumbnail
                    // is not generated again for this item.
                    item.put("imgpath", thumbnailPath);
                    // The row view may have been recycled for another position while the task ran;
                    // only the task still recorded in the holder may draw into it.
                    if (holder.loadTask == loadTask) {
                        loader.displayImage("file://" + thumbnailPath, holder.getImageView(), options);
                    }
                }
            });
            loadTask.execute();
        }

        return convertView;
    }

    class ImageFolderHolder {
        private ImageView imageView;
        private TextView nameView;
        private TextView countView;
        /**
         * The task last started for this row view, or null when the row shows a stored path.
         */
        private VideoThumbnailTask loadTask;

        ImageView getImageView() {
            return imageView;
        }

        void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        TextView getCountView() {
            return countView;
        }

        void setCountView(TextView countView) {
            this.countView = countView;
        }

        TextView getNameView() {
            return nameView;
        }

        void setNameView(TextView nameView) {
            this.nameView = nameView;
        }

    }

}
