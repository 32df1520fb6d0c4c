/*
 * Static helpers for files on local storage: hashing a file's contents, picking a free name beside
 * an existing file, formatting byte counts, choosing an icon by extension, opening a file in
 * another app and reading a file whole. The methods share no state. getExtension feeds the image
 * check, the icon choice and the MIME lookup in openFile, so all three treat extensions without
 * regard to case.
 */
package com.seldara.bigant.utilites;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import com.seldara.bigant.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

public class BTFileUtil {

	/**
	 * 文件内容的 MD5（小写十六进制）
	 */
	public static String md5sum(String path) throws IOException {
		try (InputStream in = new FileInputStream(path)) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			int n;
			// Reads 8 KB at a time and stops at end of stream, where read returns -1.
			while ((n = in.read(buf)) > 0)
				md.update(buf, 0, n);
			StringBuilder sb = new StringBuilder();
			// Each digest byte becomes two hex digits, so the result is always 32 characters.
			for (byte b : md.digest())
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	/**
	 * 文件已存在时取一个不存在的名字：name(1).ext、name(2).ext……
	 */
	public static String autoRename(String path) {
		File file = new File(path);
		if (!file.exists())
			return path;
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// Because the test is dot > 0, a leading dot stays in the base: ".nomedia" becomes
		// ".nomedia(1)", while "a.txt" becomes "a(1).txt".
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		// Tries (1), (2) and so on in order and returns the first name that does not exist; there
		// is no upper bound.
		for (int i = 1;; i++) {
			File f = new File(file.getParentFile(), base + "(" + i + ")" + ext);
			if (!f.exists())
				return f.getPath();
		}
	}

	public static String changFileSizeToString(long size) {
		if (size < 1024)
			return size + "B";
		// Each larger unit keeps one decimal: 1536 gives "1.5KB" and 1048576 gives "1.0MB".
		// Locale.US keeps the decimal separator a dot.
		if (size < 1024 * 1024)
			return String.format(Locale.US, "%.1fKB", size / 1024.0);
		if (size < 1024L * 1024 * 1024)
			return String.format(Locale.US, "%.1fMB", size / 1024.0 / 1024);
		return String.format(Locale.US, "%.1fGB", size / 1024.0 / 1024 / 1024);
	}

	public static String changFileSizeToString(String size) {
		try {
			// Surrounding blanks are ignored; null, non-numeric or out-of-range text falls back to
			// "0B".
			return changFileSizeToString(Long.parseLong(size.trim()));
		} catch (Exception e) {
			return "0B";
		}
	}

	private static boolean isImage(String fileName) {
		String ext = getExtension(fileName);
		return ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif") || ext.equals("bmp");
	}

	private static String getExtension(String fileName) {
		if (fileName == null)
			return "";
		int dot = fileName.lastIndexOf('.');
		// Gives the text after the last dot in lower case, or "" when there is no dot; "A.JPG"
		// gives "jpg".
		return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.US);
	}

	public static int getFileIcon64Res(String fileName) {
		return isImage(fileName) ? R.drawable.image_default : R.drawable.file_icon;
	}

	public static int getFileIcon256Res(String fileName) {
		// The 256 variant and setFileIcon128 both reuse the 64 lookup, so every size gets the same
		// two drawables.
		return getFileIcon64Res(fileName);
	}

	public static void setFileIcon64(ImageView img, String fileName) {
		img.setImageResource(getFileIcon64Res(fileName));
	}

	public static void setFileIcon128(ImageView img, String fileName) {
		img.setImageResource(getFileIcon64Res(fileName));
	}

	public static void openFile(File file, Context context) {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(file.getName()));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// When no app can view the file, only the file's name is shown in a toast.
			Toast.makeText(context, file.getName(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 读出整个文件，出错时返回 null
	 */
	public static byte[] getBytesFromFile(File file) {
		try (InputStream in = new FileInputStream(file)) {
			// The buffer is sized from the length at open time, and the loop keeps reading because
			// one read may return fewer bytes than asked.
			byte[] data = new byte[(int) file.length()];
			int off = 0, n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0)
				off += n;
			return data;
		} catch (IOException e) {
			return null;
		}
	}
}
