/*
 * Resolves content URIs to file paths, decodes images scaled to about 1024 pixels, and creates,
 * checks, deletes, writes and copies files. Every name-based helper prepends SDPATH, so callers
 * pass names relative to the external storage root. write2SDFromInput builds on createSDFile, and
 * nested names need their directories made first.
 */
package com.android.tiantianhaokan.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private static final  String TAG="FileUtils";
	/**
	 * Computed once when the class loads and ends in a slash, so helpers can concatenate a
	 * relative name directly.
	 */
	public static final String SDPATH = Environment.getExternalStorageDirectory() + "/";

	public static String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		String result=null;

		try {
			cursor = context.getContentResolver().query(contentUri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			// With no cursor, the URI's own path is returned instead, which suits file-scheme
			// URIs.
			if (cursor == null) {
				result = contentUri.getPath();
			} else {
				cursor.moveToFirst();
				int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				result = cursor.getString(idx);
			}
		} catch (Exception e) {
			// Any failure is logged and leaves result null, including an empty cursor whose
			// getString throws. The finally block still closes the cursor.
			Log.e(TAG, "getRealPathFromURI: e :"+e );
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public static Bitmap getresizePhoto(String imagepath){

		if (imagepath!=null){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds=true;
			// The first pass reads only outWidth and outHeight without allocating pixels.
			BitmapFactory.decodeFile(imagepath,options);
			int i=1024;

			// The sample factor is the larger side over 1024, rounded up. A 3000x2000 image gives
			// ceil(2.93) = 3, and anything within 1024 on both sides gives 1 and decodes at full
			// size.
			options.inSampleSize= (int) Math.ceil(Math.max(options.outWidth*1.0/i,options.outHeight*1.0/i ));

			options.inJustDecodeBounds=false;
			Bitmap bitmap =BitmapFactory.decodeFile(imagepath, options);

			return bitmap;
		}else {
			return null;
		}


	}

	public static String getSDPATH() {
		return SDPATH;
	}
	/**
	 * 在SD卡上创建文件
	 * @throws IOException 
	 */
	public static File createSDFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		// createNewFile returns false when the file already exists; that result is ignored, so an
		// existing file is returned as it is.
		file.createNewFile();
		return file;
	}
	/**
	 * 在SD卡上创建目录
	 * @param dirName
	 * @return 文件夹
	 */
	public static File createSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		// mkdir makes one level only, so the parent must already exist.
		dir.mkdir();
		return dir;
	}
	/**
	 * 判断SD卡上的文件是否存在
	 * @param fileName
	 * @return
	 */
	public static boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}
	/**
	 * 删除SD卡上的文件
	 * @param fileName
	 */
	public static void deleteFile(String fileName) {
		File file = new File(SDPATH + fileName);
		file.delete();
	}
	/**
	 * 将输入流写到sd卡中
	 * @param path 路径
	 * @param input
	 * @return  创建的文件
	 */
	public static File write2SDFromInput(String path, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			file = createSDFile(path);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4 * 1024];
			int temp;

			// Copies in 4 KiB chunks until read returns -1. The input stream is left open for the
			// caller to close.
			while ((temp = input.read(buffer)) != -1) {
				output.write(buffer, 0, temp);
			}
			output.flush();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
			
				if (null != output)            	
					output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null if the file could not be created, and a possibly partial file if a later write
		// failed.
		return file;
	}

	/**
	 * 复制单个文件
	 * @param  oldPath  待复制的文件
	 * @param  newPath 目标文件
	 */
	public static void copyFile(File oldPath, File newPath) {
		try {
			// A missing source makes this a silent no-op; bytesum only feeds the running total
			// printed to standard output.
			if(oldPath.exists()){
				InputStream inStream = new FileInputStream(oldPath);
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				int length;
				int bytesum = 0;
				while ((length = inStream.read(buffer)) != -1) {
					bytesum += length;
					System.out.println(bytesum);
					fs.write(buffer, 0, length);
				}
				inStream.close();
				fs.close();
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

}
