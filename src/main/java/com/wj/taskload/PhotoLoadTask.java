/*
 * Builds photo albums from the device media store on the worker thread and passes them, with one
 * summary map per album, to the listener on the UI thread. Images are grouped by parent folder. In
 * mode 1, video groups from VideoMediaHelper are added and two combined albums, images plus videos
 * and all videos, lead the list; otherwise one all-images album leads. Combined albums are sorted
 * by date ascending, then the summary step reverses every album in place, so each list ends newest
 * first and its first item is the cover.
 */
package com.wj.taskload;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.wj.bean.FileTraversal;
import com.wj.bean.PhotoVideoBean;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.ImageUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import media.VideoMediaHelper;

/**
 * 照片异步查询
 */
public class PhotoLoadTask extends BaseLoadTask<Void, Void, Void> {

    private AlbumLoadListener listener;
    private List<FileTraversal> albums;
    private List<PhotoVideoBean> photoList;
    private List<FileTraversal> folderAlbums;
    private ArrayList<HashMap<String,String>> albumSummaries;
    private ArrayList<PhotoVideoBean> videoList;

    /**
     * Milliseconds spent in doInBackground, set just before it returns.
     */
    private long timer;
    /**
     * 1 adds videos; the three-argument constructor leaves it 0, which selects the image-only
     * path.
     */
    private int mode;
    private String sourceTag;

    public PhotoLoadTask(Context context, boolean isShowDialog, AlbumLoadListener callback) {
        super(context, isShowDialog);
        this.listener = callback;
    }

    @Override
    public String doInBackground(String... strings) {

        long startTime2 = System.currentTimeMillis();
        albums = new ArrayList<FileTraversal>();
        folderAlbums = new ArrayList<>();
        ArrayList<PhotoVideoBean> contents = new ArrayList<>();

        //得到按文件夹分类的图
        Map<String, ArrayList<PhotoVideoBean>> mapData = queryImagesByFolder();
        // Each folder key becomes one album named by its last path segment; its beans are also
        // copied into contents for the combined album.
        for (Map.Entry<String, ArrayList<PhotoVideoBean>> entry : mapData.entrySet()) {
            String folderPath = entry.getKey();
            int i = folderPath.lastIndexOf("/");
            // For "/storage/emulated/0/DCIM/Camera" the index is that of the last slash and the
            // name is "Camera"; a key with no slash gives index -1 and the whole key.
            String folderName = folderPath.substring(i + 1, folderPath.length());
            ArrayList<PhotoVideoBean> value = entry.getValue();
            FileTraversal file = new FileTraversal();
            file.setFilename(folderName);
            file.setFilecontent(value);
            contents.addAll(value);
            folderAlbums.add(file);
        }

        if (mode == 1) {
            videoList = new ArrayList<>();
            // Video beans go into both videoList and contents; the per-group structure is
            // flattened and no per-folder video album is made.
            LinkedHashMap<String, ArrayList<PhotoVideoBean>> videoData = VideoMediaHelper.getVideoGroups(context);
            if (videoData != null && videoData.size() > 0) {
                for (Map.Entry<String, ArrayList<PhotoVideoBean>> entry : videoData.entrySet()) {
                    ArrayList<PhotoVideoBean> value = entry.getValue();
                    videoList.addAll(value);
                    contents.addAll(value);
                }
            }
            if (contents.size() > 0) {
                //所有图片和视频 未分文件夹
                Collections.sort(contents, new Comparator<PhotoVideoBean>() {
                    @Override
                    public int compare(PhotoVideoBean lhs, PhotoVideoBean rhs) {
                        if (lhs.getDateTime() > rhs.getDateTime()) {
                            return 1;
                        } else if (lhs.getDateTime() == rhs.getDateTime()) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                });
                FileTraversal allpic = new FileTraversal();
                // Combined albums are added before the folder albums, so they sit at the front of
                // the list.
                allpic.filename = "图片和视频";
                allpic.setFilecontent(contents);
                albums.add(allpic);
            }
            //all videos 未分文件夹
            if (videoList != null && videoList.size() > 0) {
                Collections.sort(videoList, new Comparator<PhotoVideoBean>() {
                    @Override
                    public int compare(PhotoVideoBean lhs, PhotoVideoBean rhs) {
                        if (lhs.getDateTime() > rhs.getDateTime()) {
                            return 1;
                        } else if (lhs.getDateTime() == rhs.getDateTime()) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                });
                FileTraversal allvideos = new FileTraversal();
                allvideos.filename = "所有视频";
                allvideos.setFilecontent(videoList);
                albums.add(allvideos);
            }
        } else{
            if (contents.size() > 0) {
                Collections.sort(contents, new Comparator<PhotoVideoBean>() {
                    @Override
                    public int compare(PhotoVideoBean lhs, PhotoVideoBean rhs) {
                        if (lhs.getDateTime() > rhs.getDateTime()) {
                            return 1;
                        } else if (lhs.getDateTime() == rhs.getDateTime()) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                });
                FileTraversal allpic = new FileTraversal();
                allpic.filename = "所有图片";
                allpic.setFilecontent(contents);
                albums.add(allpic);
            }
        }
        // Folder albums follow, in the map's insertion order.
        albums.addAll(folderAlbums);

        albumSummaries =  new ArrayList<HashMap<String,String>>();
        // Every album here is non-empty: combined albums are added only when their lists have
        // items, and each folder list starts with one bean, so get(0) below always finds an
        // element.
        if(albums != null){
            for(FileTraversal fileTraversal: albums){
                HashMap<String,String> map = new HashMap<String,String>();
                map.put("filecount", ""+fileTraversal.filecontent.size());
                // Reversing changes the album's own list, which the listener later receives. A
                // sorted 100, 200, 300 becomes 300, 200, 100, and the bean at 300 becomes the
                // cover.
                Collections.reverse(fileTraversal.filecontent);
                // The summary keeps the cover's path and file id; "filecount" is the size as
                // decimal text, for example "3".
                map.put("imgpath", fileTraversal.filecontent.get(0).getPhotoPath() == null ? null:fileTraversal.filecontent.get(0).getPhotoPath());
                map.put("filename", fileTraversal.filename);
                map.put("videoId", fileTraversal.filecontent.get(0).getFileId());

                // 作为相册的封面, 图片顺序倒序
                albumSummaries.add(map);
            }
        }

        timer = (System.currentTimeMillis() - startTime2);
        com.elvishew.xlog.XLog.d("查询时间: " + (System.currentTimeMillis() - startTime2));

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        // The dialog is dismissed first; albums is assigned at the start of doInBackground, so the
        // listener is reached whenever that method ran.
        dismissDialog();

        if(albums != null)
            listener.onAlbumsLoaded(albums, albumSummaries);

    }

    /**
     * Returns the second-to-last "/"-separated segment: "/a/b/c.jpg" splits into "", "a", "b",
     * "c.jpg" and yields "b". The path must contain at least one separator; an empty or null path
     * gives null.
     */
    public String getParentFolderName(String fileAbsolutePath) {
        if (TextUtils.isEmpty(fileAbsolutePath)) return null;
        String resultPath = null;
        String filePaths[] = fileAbsolutePath.split("/");
        if(filePaths!=null){
            resultPath = filePaths[filePaths.length - 2];
        }
        return resultPath;
    }

    /**
     * Matches on the lower-cased extension only, so "IMG.JPG" passes and "clip.mp4" does not. An
     * empty extension is rejected; accepted values are jpeg, jpg, png and gif.
     */
    public boolean isImageFile(String path) {
        String extension = ImageUtils2.getFileExtension(path);
        if (TextUtils.isEmpty(extension)) return false;
        extension = extension.toLowerCase();
        return extension.equals("jpeg") || extension.equals("jpg") || extension.equals("png") || extension.equals("gif");
    }

    public ArrayList<String> queryPickedImagePaths() {
        // The intent is built only to get the external images content URI back from getData; it is
        // never started.
        Intent picker = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Uri data = picker.getData();

        ArrayList<String> paths = new ArrayList<String>();
        String[] proj = {MediaStore.Images.Media.DATA};// 图片的完整路径
        Cursor cursor = context.getContentResolver().query(data, proj, null,
                null, null);
        // A row is kept only when its path is non-empty, has an image extension and exists on
        // disk; the absolute path is what gets added.
        while (cursor.moveToNext()) {
            String fileName = cursor.getString(0);
            if (TextUtils.isEmpty(fileName)) continue;
            if (!isImageFile(fileName)) continue;

            File file = new File(fileName);
            if (!file.exists()) continue;
            paths.add(file.getAbsolutePath());

        }

        return paths;
    }

    public LinkedHashMap<String, ArrayList<PhotoVideoBean>> queryImagesByFolder() {
        LinkedHashMap<String, ArrayList<PhotoVideoBean>> mapPic = new LinkedHashMap<>();

        Intent picker = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Uri data = picker.getData();

        String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};// 图片的完整路径
        // Rows are ordered by date_modified ascending, while the time stored in each bean is
        // DATE_ADDED, in the provider's own units.
        Cursor cursor = context.getContentResolver().query(data, proj, null, null, "date_modified asc ");
        long startTime2 = System.currentTimeMillis();
        while (cursor.moveToNext()) {
            String fileName = cursor.getString(0);
            long time = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
            if (TextUtils.isEmpty(fileName)) continue;
            if (!isImageFile(fileName)) continue;

            File file = new File(fileName);
            String parentFilePath = file.getParentFile().getAbsolutePath();

            PhotoVideoBean photo = new PhotoVideoBean();
            photo.setDateTime(time);
            photo.setPhotoPath(file.getAbsolutePath());
            // File type 0 is the value this class sets for images.
            photo.setFileType(0);

            // LinkedHashMap keeps folders in order of first appearance, so a folder's position
            // follows its earliest modified image; within a folder, beans keep the cursor order.
            if (mapPic.containsKey(parentFilePath)) {
                mapPic.get(parentFilePath).add(photo);
            } else {
                ArrayList<PhotoVideoBean> photoVideoBeen = new ArrayList<>();
                photoVideoBeen.add(photo);
                mapPic.put(parentFilePath, photoVideoBeen);
            }
        }

        cursor.close();
        com.elvishew.xlog.XLog.d("图片查询时间: " + (System.currentTimeMillis() - startTime2));
        return mapPic;
    }

    /**
     * Works like the folder query but returns a flat, unsorted list, and it also drops rows whose
     * file is missing on disk.
     */
    public ArrayList<PhotoVideoBean> queryAllImages() {
        ArrayList<PhotoVideoBean> imgList = new ArrayList<>();

        Intent picker = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Uri data = picker.getData();

        String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};// 图片的完整路径
        Cursor cursor = context.getContentResolver().query(data, proj, null, null, null);
        long startTime2 = System.currentTimeMillis();
        while (cursor.moveToNext()) {
            String fileName = cursor.getString(0);
            long time = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));

            if (TextUtils.isEmpty(fileName)) continue;
            if (!isImageFile(fileName)) continue;

            File file = new File(fileName);
            String parentFolderName = file.getParent();
            PhotoVideoBean videoBean = new PhotoVideoBean();
            if (file.exists()) {
                videoBean.setDateTime(time);
                videoBean.setPhotoPath(file.getAbsolutePath());
                videoBean.setFileType(0);
                imgList.add(videoBean);
            }

        }

        cursor.close();
        com.elvishew.xlog.XLog.d("图片查询时间: " + (System.currentTimeMillis() - startTime2));
        return imgList;
    }

    /**
     * The only constructor that sets mode and sourceTag; the other constructor leaves mode at 0.
     */
    public PhotoLoadTask(Context context, boolean isShowDialog, int mode, String sourceTag, AlbumLoadListener callback) {
        super(context, isShowDialog);
        this.listener = callback;
        this.mode = mode;
        this.sourceTag = sourceTag;
    }

    /**
     * Albums and summaries share indexes: summary i describes album i.
     */
    public interface AlbumLoadListener{
        void onAlbumsLoaded(List<FileTraversal> albumList, ArrayList<HashMap<String,String>> albumSummaries);
    }
}
