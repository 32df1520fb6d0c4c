/*
 * Downloads a picture that the server refers to by an AntWeb path and caches it in the photo
 * folder. The path is rewritten into an HTTP URL. The request is skipped when a file with the
 * URL's last segment already exists. Otherwise the image is fetched, decoded to a Bitmap and
 * written back as an 80-quality JPEG. The outer catch swallows every failure without logging.
 */
package com.seldara.bigant.utilites;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BTDownloadPhotoes {

	public static void DLPhotoes(String pic, String address, String port) {
		
		try {
			if (pic == null || pic.length() == 0) {
				return;
			}
			String uri = formatUri(address, port, pic);
			if(isPicExist(uri)){
				return;
			}
			URI url = new URI(uri);
			HttpGet request = new HttpGet(url);
			HttpResponse response;
			response = new DefaultHttpClient().execute(request);
			InputStream is = null;
			// 读取图片
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				is = response.getEntity().getContent();
			}
			// 请求失败时不保存，避免留下空文件
			if (is == null) {
				return;
			}
			try {
				saveFile(is, uri);
			} finally {
				is.close();
			}
		} catch (Exception e) {
		}
	}
	
	private static String formatUri(String address, String port, String pic) {
		BTLogger.logi("BTDownloadPhotoes + pic = ", pic);
		String add = "http://" + address + ":" + port;
		String result = pic.replace("AntWeb:/", add);
		result = result.replace("{", "%7B");
		result = result.replace("}", "%7D");
		result = result.replace("\\", "/");
		BTLogger.logi("BTDownloadPhotoes + address = ", result);
		return result;
	}

	private static String getFileName(String pathandname) {
		if (pathandname.length() <= 1) {
			return null;
		}
		int start = pathandname.lastIndexOf("/");
		// The substring starts at the last slash, so "/a.jpg" keeps its leading slash and joins
		// directly onto the folder path.
		String filename = pathandname.substring(start, pathandname.length());
		return filename;
	}
	
	public static boolean isPicExist(String photoSrc){
		String photoName = getFileName(photoSrc);
		String saveFilePath = BTStaticPath.PHOTO_FOLDER + photoName;
		File imgFile = new File(saveFilePath);
		if (imgFile.exists()) {
			return true;
		}
		return false;
	}

	private static void saveFile(InputStream in, String src) throws IOException {
		String photoName = getFileName(src);
		String saveFilePath = BTStaticPath.PHOTO_FOLDER + photoName;

		// The whole stream is decoded first, so a response that is not an image returns here
		// before any file is created.
		Bitmap map = BitmapFactory.decodeStream(in);
		if (map == null) {
			return;
		}
		
		File imgFile = new File(saveFilePath);
		OutputStream out = new BufferedOutputStream(new FileOutputStream(imgFile));
		// The file is re-encoded as JPEG whatever the source format, but it keeps the original
		// name and extension.
		map.compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.flush();
		out.close();

	}
}
