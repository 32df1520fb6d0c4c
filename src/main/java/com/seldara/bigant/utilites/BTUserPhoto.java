/*
 * Loads a user's avatar from the local photo folder into an ImageView, scales it to a
 * density-based size, grays it for certain state values and rounds its corners. The stored picture
 * path is cut down to its file name, its braces are percent-escaped, and the file is looked up
 * under BTStaticPath.PHOTO_FOLDER. Any failure along the way falls back to the default photo, with
 * the same graying and rounding.
 */
package com.seldara.bigant.utilites;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.seldara.bigant.R;
import com.seldara.bigant.data.BTUserItem;

import java.io.File;

public class BTUserPhoto {

	/**
	 * Returns the text after the last slash, or the whole string when there is no slash; strings
	 * of length 0 or 1 give null.
	 */
	private static String getFileName(String pathandname) {
		if (pathandname.length() <= 1)
			return null;

		return pathandname.substring(pathandname.lastIndexOf("/") + 1,
				pathandname.length());
	}

	public static boolean isPhotoExist(String name) {
		name = name.replace("\\", "/");
		boolean isExist = false;
		String uriPath = getFileName(name);
		if (uriPath != null) {
			// Example: "x/{ab}.jpg" has become "{ab}.jpg" and is now looked up as "%7Bab%7D.jpg".
			uriPath = uriPath.replace("{", "%7B").replace("}", "%7D");
			String localPath = BTStaticPath.PHOTO_FOLDER + uriPath;
			File photoFile = new File(localPath);
			if (photoFile.exists()) {
				isExist = true;
			}
		}

		return isExist;
	}

	private static Bitmap reDrawBitmap(Bitmap bm, Context context) {
		// The context must be an Activity; otherwise the cast throws, and setUserPhoto catches
		// that and shows the default photo instead.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		float density = displayMetrics.density;

		// Side length is 66 * density / 1.5, so density 1.5 gives a 66 px square and density 3
		// gives 132 px.
		int picWidth = (int) (66f * density / 1.5);
		int picHeigth = (int) (66f * density / 1.5);
		
		bm = Bitmap.createScaledBitmap(bm, picWidth, picHeigth, true);
		return bm;
	}

	public static void setUserPhoto(ImageView img, BTUserItem user,
			Context context) {
		setUserPhoto(img, user, context, 1);
	}

	public static void setUserPhoto(ImageView img, BTUserItem user,
			Context context, int state) {
		if (img != null) {
			
			if (user == null) {
				img.setImageResource(R.drawable.default_photo);
				return;
			}

			if (user.getInformation() != null) {
				String name = user.getInformation().getPIC();
				name = name.replace("\\", "/");
				String uriPath = getFileName(name);
				
				if (uriPath != null) {
					uriPath = uriPath.replace("{", "%7B").replace("}", "%7D");
					String localPath = BTStaticPath.PHOTO_FOLDER + uriPath;
					
					BTLogger.logi("BTUserPhoto", "picPath = " + localPath);

					try {
						// decodeFile returns null for a missing or unreadable file, so the copy
						// call throws and control drops to the default photo below.
						Bitmap bm = BitmapFactory.decodeFile(localPath);
						bm = bm.copy(Bitmap.Config.ARGB_8888, true);
						
						bm = reDrawBitmap(bm, context);

						if (bm != null) {
							// States 0, 1 and 4 render in grayscale; the three-argument overload
							// passes 1.
							if (state == 1 || state == 4 || state == 0) {
								bm = BTImageTools.toGrayscale(bm);
							}
							bm = BTUtils.GetRoundedCornerBitmap(bm);
							img.setImageBitmap(bm);
							return;
						}

					} catch (Exception e) {
					}
				}

			}

				try {
					Bitmap bm = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.default_photo);
					if (state == 1 || state == 4 || state == 0) {
						bm = BTImageTools.toGrayscale(bm);
					}
					bm = BTUtils.GetRoundedCornerBitmap(bm);
					img.setImageBitmap(bm);
				} catch (Exception e) {
				}

		}
	}
}
