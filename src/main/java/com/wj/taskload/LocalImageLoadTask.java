/*
 * Scans AppPaths.imageDir once and keeps the files whose extension is .jpg, .jpeg or .png in any
 * letter case. Each kept file is decoded into a bitmap sized from a 300 by 300 target. The bitmaps
 * are gathered in a map keyed by file path on the background thread. The map is handed to
 * BitmapMapListener.onBitmapsLoaded in onPostExecute.
 */
package com.wj.taskload;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.wj.interfac.BitmapMapListener;
import com.bramerel.util.BitmapUtil;
import com.bramerel.util.AppPaths;
import com.bramerel.util.ImageSaver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes the images in AppPaths.imageDir into bitmaps keyed by path and delivers the map to the
 * listener on the UI thread.
 */
public   class LocalImageLoadTask extends AsyncTask<String, Void, Map<String, Bitmap>> {



    private BitmapMapListener callback;

    public LocalImageLoadTask(BitmapMapListener cb) {
        this.callback = cb;
    }

    // Paths of the image files found in the directory
    private List<String> imagePaths;
    private Map<String, Bitmap> bitmaps;
    List<Map<String,Bitmap>> results;

    @Override
    protected Map<String, Bitmap> doInBackground(String... drr) {
        results = new ArrayList<Map<String,Bitmap>>();
        imagePaths = new ArrayList<String>();
        File fileAll = new File(AppPaths.imageDir);
        File[] files = fileAll.listFiles();
        bitmaps = new HashMap<String, Bitmap>();

        // Each iteration first decides whether the entry is an image, then decodes it only if that
        // same iteration appended its path.
        for (int i=0;i<files.length;i++) {
            File file = files[i];
            if (file.isFile()) {
                try {
                    String filePath = file.getPath();

                    int extNameIndex = filePath.lastIndexOf(".");

                    // Paths with no dot are skipped, and a dot at index 0 counts as none.
                    if (extNameIndex <= 0){
                        continue;
                    }

                    String extName = filePath.substring(extNameIndex);


                    // The extension is lowercased before comparing, so "IMG.PNG" yields ".PNG",
                    // becomes ".png" and is kept.
                    if (extName.toLowerCase().equals(".jpg") ||
                            extName.toLowerCase().equals(".jpeg") ||
                            extName.toLowerCase().equals(".png")) {

                        imagePaths.add(file.getPath());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Directory entries, non-image files and files whose check threw leave the last list
            // entry unchanged, so comparing it with this file's path skips them.
            if (imagePaths.isEmpty()
                    || !imagePaths.get(imagePaths.size() - 1).equals(file.getPath())) {
                continue;
            }
            byte[] buffer = ImageSaver.readBytes(file.getPath());
            // computeSize works from the raw bytes and the 300 by 300 target, and its result sets
            // how decodeBytes scales the image.
            Bitmap bitmap = BitmapUtil.decodeBytes(
                    buffer, BitmapUtil.computeSize(buffer, 300, 300));

            // "" + files[i] is File.toString, which equals getPath, so the keys match the strings
            // in imagePaths.
            bitmaps.put(""+files[i],bitmap);
            }

        return bitmaps;

    }
    @Override
    protected void onPostExecute(Map<String, Bitmap> map) {
        super.onPostExecute(map);
        callback.onBitmapsLoaded(map);

    }

}
