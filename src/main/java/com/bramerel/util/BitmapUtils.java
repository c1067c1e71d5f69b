/*
 * Decodes image files into RGB_565 bitmaps, using subsampling based on their size, can rotate and
 * scale them, and re-encodes them as JPEG to streams, byte arrays, bitmaps or files. The
 * file-based paths chain the helpers. getCompressedBytes reads the EXIF rotation, decodeAndRotate
 * samples through decodeSampledFile and then rotates and scales, and compressToByteArray lowers
 * the quality. The quality loops re-encode the whole bitmap into a reset buffer at each step until
 * a size limit is met. decodeScaledFile records the last undecoded width in a shared static field
 * that any caller can read.
 */
package com.bramerel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * @ClassName BitmapUtils
 * @Description 図片压缩處理
 * 
 */
public class BitmapUtils {
	public static InputStream bitmapToStream(Bitmap bitmap)
	{
		InputStream input = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The stream wraps a copy of the full-quality JPEG bytes, so the bitmap and the stream are
		// independent afterwards.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				  
		input = new ByteArrayInputStream(baos.toByteArray());
		return input;
		}
	public static void compressToFile(Bitmap origin, String path,int kb) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		int q=100;
		origin.compress(Bitmap.CompressFormat.JPEG, q, baos);
		// Size is measured in whole KB by integer division, so with kb=50 a 52223-byte result (51
		// KB) is still too big but 52000 bytes (50 KB) passes. Quality steps 100, 95, …, 0 and the
		// loop stops at 0 even if the limit is not met.
		while(baos.toByteArray().length/1024>kb&&q>0)
		{
			// The buffer must be cleared before each attempt, or the new encoding would be
			// appended to the old one.
			baos.reset();
			q-=5;
			origin.compress(Bitmap.CompressFormat.JPEG, q, baos);
		}
		
		FileOutputStream fos = new FileOutputStream(path);
		fos.write(baos.toByteArray());
		fos.flush();
		baos.close();
		fos.close();
	}
	
	public static void compressFile(String sourcePath, String dstPath,int kb,
			boolean delete) throws IOException {
		Bitmap origin = decodeFile(sourcePath);
		compressToFile(origin, dstPath,kb);
		// The source is removed only after compressToFile returned without throwing.
		if (delete) {
			File file = new File(sourcePath);
			if (file.exists())
				file.delete();
		}
	}
	/**
	 * 按质量压缩到指定大小(KB)以内
	 * @param origin
	 * @param kb
	 * @return
	 * @throws IOException
	 */
	public static Bitmap compressToBitmap(Bitmap origin,int kb) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int q=100;
		origin.compress(Bitmap.CompressFormat.JPEG, q, baos);
		// Same whole-KB rule and 5-point quality steps as compressToFile, but the result is
		// decoded back into a Bitmap, so the returned pixels carry the JPEG artifacts of the
		// chosen quality.
		while(baos.toByteArray().length/1024>kb&&q>0)
		{
			baos.reset();
			q-=5;
			origin.compress(Bitmap.CompressFormat.JPEG, q, baos);
		}
		
		
		return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
	}
	public static byte[] getCompressedBytes(String filePath){
		byte[] fileData;
		// Files ending in gif are read byte for byte so they are not re-encoded. Every other file
		// is decoded to at most 740 pixels wide, turned upright using EXIF, and re-encoded under
		// 300 KB. The result is null when decoding fails.
		if (!TextUtils.isEmpty(ImageUtils2.getFileExtension(filePath)) && ImageUtils2.getFileExtension(filePath).equals("gif")) {
			fileData = ImageUtils2.readFileBytes(filePath);
		} else {
			int rotateDegress = readExifRotation(filePath);
			Bitmap bitmap = decodeAndRotate(filePath,740,rotateDegress);
			fileData = bitmap != null ? compressToByteArray(bitmap) : null;
		}
		return fileData;
		
	}
	//直接解码
	public static Bitmap decodeFile(String path)
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = false;
		// Nothing is subsampled here, so a large photo is decoded at full resolution, at two bytes
		// per pixel because of RGB_565.
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inSampleSize = 1;// 不缩放
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(path, opt);
	}
	public static Bitmap  decodeAndRotate(String path,int maxSize, int rotateDegrees){
		Bitmap bitmap = decodeSampledFile(path, maxSize);
		if (bitmap == null)
			return null;
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Rotation is applied before scaling, but the width test below uses the unrotated width.
		// Example: a 3000-wide file is sampled by 4 to 750 px, so the scale is 740/750, about
		// 0.987, giving 740 px.
		if (rotateDegrees > 0)
			matrix.postRotate(rotateDegrees);
		if (width > maxSize) {// 宽度超过上限时等比缩小
			float scaleFactor = (float) maxSize / width;
			matrix.postScale(scaleFactor, scaleFactor);
		}
		// createBitmap applies the matrix to the whole sampled bitmap, so the output size follows
		// from the rotation and scale.
		return Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height,matrix, true);
	}
	// 資訊圖片压缩
	public static  byte[] compressToByteArray(Bitmap origin) {
		try {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int q=100;
			origin.compress(Bitmap.CompressFormat.JPEG, q, baos);

			// Here the limit is exact bytes (307200) rather than whole KB, and quality drops in
			// steps of 10 down to 0. The IOException can only come from close.
			while(baos.toByteArray().length>300*1024&&q>0)
			{
				baos.reset();
				q-=10;
				origin.compress(Bitmap.CompressFormat.JPEG, q, baos);
			}
         
					
            byte[] inBytes = baos.toByteArray();
            baos.close();
            return inBytes;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
	}
	private static int readExifRotation(String filePath) {
		// Stays 0 when the file has no readable EXIF, and for normal, flipped or transposed
		// orientations.
		int rotationAmount = 0;
		ExifInterface exif = null;

		try {
			exif = new ExifInterface(filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (exif != null) {
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotationAmount = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotationAmount = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotationAmount = 270;
					break;
			}
		}

		return rotationAmount;
	}
	
	/**
	 * Written by decodeScaledFile with the file's width before sampling. Being static, it holds
	 * only the most recent call's value.
	 */
	public static int lastOriginalWidth;
	public static int lastOriginalHeight;
	public static Bitmap decodeSampledFile(String path,int maxSize)
	{
		//压缩图片
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// This first pass only fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(path, opt);
		float w = opt.outWidth;
		int sampleSize = 1;
		if (w > maxSize) {
			// Example: width 3000 with maxSize 740 gives round(4.05) = 4. A file that cannot be
			// read leaves outWidth at -1, so the sample size stays 1.
			sampleSize = Math.round(w / maxSize);
		}
		
		opt.inSampleSize = sampleSize > 0 ? sampleSize : 1;
		
		opt.inJustDecodeBounds = false;		
		Bitmap bitmap = BitmapFactory.decodeFile(path, opt);		
		return bitmap;
	}
	/**
	 * 按照指定的宽高对最大邊約束進行等比例压缩
	 * 
	 * @param origin
	 * @param width
	 * @param height
	 * @return
	 */
	
	public static   Bitmap compressBitmapScaled(Bitmap origin,float width, float height) {
		
	
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		origin.compress(Bitmap.CompressFormat.JPEG, 100, baos);			
		
			// Only one fallback exists: above 100 KB the image is re-encoded once at quality 50,
			// with no further check.
			if(baos.toByteArray().length/1024>100)
			{
				baos.reset();			
				origin.compress(Bitmap.CompressFormat.JPEG, 50, baos);			
			}
					
        
		InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		Bitmap bitmap = null;
		if (isBm != null) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			opt.inPreferredConfig = Bitmap.Config.RGB_565;

			 // Reading bounds consumes the stream, which is why a fresh stream over the same bytes
			 // is built before the real decode.
			 BitmapFactory.decodeStream(isBm, null, opt);
			opt.inJustDecodeBounds = false;
			int w = opt.outWidth;
			int h = opt.outHeight;
			int size1 = 1;
			int sampleSize = 1;
			// Only the longer side is tested, and the ratio is truncated. Example: 2000x1000 with
			// width 480 gives 2000/480 = 4.16, so a sample size of 4.
			if (w > h) {
				if (w > width) {
					size1 = (int) (w / width);
					sampleSize = size1;
				}
			} else {
				if (h > height) {
					size1 = (int) (h / height);
					sampleSize = size1;
				}
			}
			opt.inSampleSize = sampleSize > 0 ? sampleSize : 1;
			isBm = new ByteArrayInputStream(baos
					.toByteArray());
			bitmap = BitmapFactory.decodeStream(isBm, null, opt);

		}
		return bitmap;
	}
	public static Bitmap decodeScaledFile(String path, float width, float height)
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
		int w = opt.outWidth;
		lastOriginalWidth=w;
		int sampleSize = 1;
		if (w > width) {
			// Sampling depends on width only. With width 720, a 3000-wide file gives round(4.17) =
			// 4.
			sampleSize = Math.round(w / width);
		}
		opt.inSampleSize = sampleSize > 0 ? sampleSize : 1;
		opt.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(path, opt);
				
				
		return bitmap;
	}
	public static void compressFileToFile(String sourcePath, String dstPath,
			float Requiredwidth, float Requiredhight, boolean delete)
			throws FileNotFoundException {
		Bitmap bitmap = decodeScaledFile(sourcePath, Requiredwidth, Requiredhight);
		// Writes the sampled bitmap at quality 100, with no size limit.
		saveBitmapAsJpeg(bitmap, dstPath);// 创建输出流
		// 如果要删除sdcard的文件
		if (delete) {
			File file = new File(sourcePath);
			if (file.exists())
				file.delete();
		}
}
	public static void saveScaledBitmap(Bitmap bitmap,String path, float width, float height) throws FileNotFoundException 
	{
		// The bitmap is first re-encoded and sampled down by compressBitmapScaled, then written
		// again as full-quality JPEG.
		Bitmap bitmap2 = BitmapUtils.compressBitmapScaled(bitmap,width, height);
		BitmapUtils.saveBitmapAsJpeg(bitmap2, path);
	}
	public static void saveBitmapAsJpeg(Bitmap bitmap, String path) throws FileNotFoundException {

		// A path that cannot be opened reaches the caller; a failed close is only printed.
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	
}
