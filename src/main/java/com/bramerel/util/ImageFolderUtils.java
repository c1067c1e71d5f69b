/*
 * Lists device images through MediaStore, groups their paths by parent folder name, and decodes
 * small thumbnails off the UI thread. decodeSampledUri reads bounds and pixels from two separate
 * streams of the same URI. ThumbnailTask runs that decode in the background and hands the result
 * to a listener on the UI thread. All lookups go through the context given to the constructor.
 */
package com.bramerel.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.wj.adapter.web.WebImagesAdapter;
import com.wj.bean.FileTraversal;
import com.wj.interfac.ImageViewBitmapListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ImageFolderUtils {
	Context context;

	public ImageFolderUtils(Context context) {
		this.context = context;
	}

	public List<FileTraversal> getImageFolders() {
		List<FileTraversal> imageFolders = new ArrayList<FileTraversal>();
		// 拿到所有的文件 ，转换为sd卡下的路径
		List<String> images = getImagePaths();
		List<String> folders = new ArrayList<String>();

		if (images != null) {
			// 拿到文件夹的名字 ，存到folders里面
			Set<String> set = new TreeSet<String>();
			for (int i = 0; i < images.size(); i++) {
				String image = images.get(i);
				folders.add(getFolderName(image));
			}
			for (int i = 0; i < folders.size(); i++) {
				// 去重
				set.add(folders.get(i));
			}
			String[] folder = set.toArray(new String[] {});
			for (int i = 0; i < folder.length; i++) {
				// 文件夹集合
				String folder1 = folder[i];
				FileTraversal filetraversal = new FileTraversal();
				filetraversal.filename = folder1;
				// 存进去
				imageFolders.add(filetraversal);
			}

			for (int i = 0; i < imageFolders.size(); i++) {
				for (int j = 0; j < images.size(); j++) {
					FileTraversal imageFolderBean = imageFolders.get(i);
					if (imageFolderBean.filename
							.equals(getFolderName(images.get(j)))) {

					}
				}
			}
		}
		return imageFolders;

	}

	public Bitmap decodeSampledUri(Uri uri, int reqWidth, int reqHeight)
			throws FileNotFoundException {
		Bitmap result = null;
		int sampleSize = 1;

		// 将option的inJustDecodeBounds设为true，此时decode只读取图片尺寸，不返回bitmap
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream boundsStream = context.getContentResolver()
				.openInputStream(uri);
		try {
			BitmapFactory.decodeStream(boundsStream, null, options);
		} finally {
			closeQuietly(boundsStream);
		}

		// Ratios are rounded up, and subsampling happens only when both exceed 1, using the
		// larger. Example: 400×300 for 90×90 gives 5 and 4, so the sample is 5. For 400×80 the
		// ratios are 5 and 1, so the image decodes at full size.
		int bitmapWidth = (int) Math.ceil(options.outWidth / (float) reqWidth);
		int bitmapHeight = (int) Math
				.ceil(options.outHeight / (float) reqHeight);
		if (bitmapWidth > 1 && bitmapHeight > 1) {
			if (bitmapWidth > bitmapHeight) {
				sampleSize = bitmapWidth;
			} else {
				sampleSize = bitmapHeight;
			}
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		// A second stream is opened because the bounds pass consumed the first.
		InputStream decodeStream = context.getContentResolver()
				.openInputStream(uri);
		try {
			result = BitmapFactory.decodeStream(decodeStream, null, options);
		} finally {
			closeQuietly(decodeStream);
		}
		return result;
	}

	private static void closeQuietly(InputStream in) {
		if (in == null) {
			return;
		}
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 文件的路径
	public String getFolderName(String filepath) {
		// Returns the second-to-last path segment. A path with no slash splits into one segment,
		// so index -1 throws ArrayIndexOutOfBoundsException.
		String[] split = filepath.split("/");
		if (split != null) {
			return split[split.length - 2];
		} else {

			return null;
		}

	}

	/**
	 * 异步加载缩略图
	 */

	public void loadThumbnail(ImageView imageView,
			ImageViewBitmapListener listener, String... paths) {
		new ThumbnailTask(imageView, listener).execute(paths);
	}

	public class ThumbnailTask extends AsyncTask<String, Integer, Bitmap> {

		ImageView imageView;
		ImageViewBitmapListener callback;

		ThumbnailTask(ImageView imageView, ImageViewBitmapListener callback) {
			this.imageView = imageView;
			this.callback = callback;
		}

		@Override
		protected Bitmap doInBackground(String... path) {
			Bitmap bitmap = null;
			if (path != null) {
				// Paths are decoded in turn and only the last result is returned. A path whose
				// decode throws keeps the previous bitmap, while a null decode leaves null. Each
				// decoded bitmap's byte count is added to the static WebImagesAdapter.size.
				for (int i = 0; i < path.length; i++) {
					File file = new File(path[i]);
					try {
						bitmap = decodeSampledUri(Uri.fromFile(file), 90, 90);
						WebImagesAdapter.size += bitmap.getByteCount();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			super.onPostExecute(result);
			// Runs on the UI thread; a null result leaves the ImageView untouched.
			if (result != null) {
				callback.onImageBitmap(imageView, result);

			}

		}

	}

	public ArrayList<String> getImagePaths() {
		// The intent is never launched; it only supplies the external images content URI for the
		// query.
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Uri uri = intent.getData();

		ArrayList<String> images = new ArrayList<String>();
		String[] projection = { MediaStore.Images.Media.DATA };
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(uri, projection, null, null,
				null);
		while (cursor.moveToNext()) {
			// Column 0 is the DATA file path, since the projection holds only that column.
			String imagePath = cursor.getString(0);
			File file = new File(imagePath);
			images.add(file.getAbsolutePath());
		}
		return images;
	}
}
