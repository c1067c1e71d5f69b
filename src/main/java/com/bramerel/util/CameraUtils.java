/*
 * Prepares a JPEG file on external storage, exposes it through a FileProvider content Uri and, in
 * the two capture methods, launches the system camera to write into it. createFileUri uses the
 * caller's folder and name, while captureImageFile and captureImageUri use AppPaths.photoDir with
 * a timestamp name and differ only in returning the File or the Uri. Each returns null when
 * storage is not mounted or an IOException occurs.
 */
package com.bramerel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 调用系统的相机应用，拍照相关的工具类
 */
public class CameraUtils {
    /**
     * Passed to startActivityForResult, so the calling activity's onActivityResult must check for
     * 1102 to pick out the camera's result.
     */
    public final static int REQUEST_IMAGE_CAPTURE = 1102;

    /**
     * The authority is the package name plus .fileprovider, which must match a provider declared
     * for the app; only IOException is caught, so other exceptions from FileProvider reach the
     * caller.
     */
    public static Uri createFileUri(Context context, String folder, String fileName) {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                //判断文件夹是否存在,如果不存在则创建文件夹
                File file_Dir = new File(folder);
                if (!file_Dir.exists()) {
                    // The mkdirs result is not checked; if the folder cannot be made,
                    // createNewFile below throws IOException and null is returned.
                    file_Dir.mkdirs();
                }

                File photo_File = new File(file_Dir, fileName);
                // An existing file is kept as it is, not emptied.
                if (!photo_File.exists()) {
                    photo_File.createNewFile();
                }

                return   FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider",
                        photo_File);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static File captureImageFile(Activity context) {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                //判断文件夹是否存在,如果不存在则创建文件夹
                File file_Dir = new File(AppPaths.photoDir);
                if (!file_Dir.exists()) {
                    file_Dir.mkdirs();
                }

                //  设置文件名称
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMDDHHmmss");
                // In SimpleDateFormat DD is the day of the year, padded to two digits, so names
                // have 14 or 15 digits before .jpg; they change once a second, so two captures in
                // the same second share one file.
                String date = sDateFormat.format(new Date());
                String nameFile = date + ".jpg";

                File photo_File = new File(file_Dir, nameFile);

                if (!photo_File.exists()) {
                    photo_File.createNewFile();
                }

                //打开摄像头
                Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                Uri uri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider",
                        photo_File);

                // setFlags replaces any earlier flags; these two let the camera app read and write
                // the content Uri.
                intent_photo.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                context.startActivityForResult(intent_photo, REQUEST_IMAGE_CAPTURE);

                // Returned right after launching the camera, so the file stays empty until the
                // capture finishes and comes back through onActivityResult.
                return photo_File;
            } else {
                Toast.makeText(context, "SD卡不存在", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static Uri captureImageUri(Activity context) {
        try {

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                //判断文件夹是否存在,如果不存在则创建文件夹
                File file_Dir = new File(AppPaths.photoDir);
                if (!file_Dir.exists()) {
                    file_Dir.mkdirs();
                }

                //  设置文件名称
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMDDHHmmss");
                String date = sDateFormat.format(new Date());
                String nameFile = date + ".jpg";

                File photo_File = new File(file_Dir, nameFile);

                if (!photo_File.exists()) {
                    photo_File.createNewFile();
                }

                //打开摄像头
                Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                Uri uri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider",
                        photo_File);

                intent_photo.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                context.startActivityForResult(intent_photo, REQUEST_IMAGE_CAPTURE);
                return uri;
            } else {
                Toast.makeText(context, "SD卡不存在", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
