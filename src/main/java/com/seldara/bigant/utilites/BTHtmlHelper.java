/*
 * Renders HTML into a TextView, with images taken from a file cache in the image folder. Each
 * cache file is named after the hash code of the image src string. When a file is missing, the
 * text is first shown without that image and the file is downloaded in the background. Once it is
 * saved, the whole HTML is rendered again on the UI thread and the image now loads from the cache.
 */
package com.seldara.bigant.utilites;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class BTHtmlHelper {

	interface DownloadListener {
		public void onDownloadOK(String path);

		public void onDownloadError();
	}

	/**
	 * The listener runs on the background thread. A file that already exists is reported as OK
	 * without a download.
	 */
	static void downloadPic(final String url, final String path, final DownloadListener listener) {
		new AsyncTask<Void, Void, Void>() {

			protected Void doInBackground(Void... p) {
				File f = new File(path);
				if (f.exists()) {
					listener.onDownloadOK(path);
				} else {
					Bitmap bitmap = null;
					try {
						bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
					} catch (Exception e) {
						// Only an exception reports an error; a stream that decodes to null
						// returns without any callback.
						listener.onDownloadError();
						return null;
					}

					if (bitmap == null) {
						return null;
					}
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(f);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					// 图片解码失败或文件无法创建时不保存
					if (bitmap == null || fos == null) {
						return null;
					}
					// Images are cached as full-quality PNG.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

					try {
						fos.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					listener.onDownloadOK(path);
				}
				return null;
			}

		}.execute();
	}

	public static void htmlToText(final Activity activity, final TextView view, final String html) {

		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				// The file name is the decimal String.hashCode of the src, which can be negative,
				// such as "-1234".
				String path = BTStaticPath.IMAGE_FOLDER + source.hashCode();
				File f = new File(path);
				if (f.exists()) {
					drawable = Drawable.createFromPath(path);
					if (drawable != null) {
						// Html spans need explicit bounds, so the image's intrinsic size is used.
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					}
				} else {
					downloadPic(source, path, new DownloadListener() {
						public void onDownloadOK(String path) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									// The re-render calls getDrawable again for every image. Each
									// missing image causes its own full re-render once it is
									// saved.
									htmlToText(activity, view, html);
								}
							});
						}

						public void onDownloadError() {
						}
					});

				}
				return drawable;
			}
		};
		view.setText(Html.fromHtml(html, imgGetter, null));
	}
}
