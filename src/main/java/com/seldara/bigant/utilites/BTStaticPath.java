/*
 * Builds the app's storage folder paths under the external storage root and creates each directory
 * on disk, publishing the paths through static fields. The fields stay null until an instance is
 * constructed, so code elsewhere that reads them, such as the photo lookup and the crash log,
 * depends on this constructor having run first. Every path ends with a slash so that file names
 * can be appended directly.
 */
package com.seldara.bigant.utilites;

import android.content.Context;
import android.os.Environment;

import com.seldara.bigant.R;

import java.io.File;

public class BTStaticPath {
	public static String mCapturePath = null;
	public static String mPhotoPath = null;
	public static String DEFAULT_FOLDER = null;
	public static String DOC_FOLDER = null;
	public static String RECORDER_FOLDER = null;
	public static String PIC_FOLDER = null;
	public static String ATTACH_FOLDER = null;
	public static String PHOTO_FOLDER = null;
	public static String RECORDER_VIDEO_FOLDER = null;
	public static String GROUPDIS_FOLDER = null;
	public static String IMAGE_FOLDER = null;

	private Context mContext = null;

	public BTStaticPath(Context context) {
		mContext = context;

		// Folder names come from string resources, so DEFAULT_FOLDER is <storage>/<app_name>/ and
		// each subfolder is DEFAULT_FOLDER plus its resource name and a slash.
		String path = Environment.getExternalStorageDirectory() + "/";
		DEFAULT_FOLDER = path
				+ mContext.getResources().getString(R.string.app_name) + "/";
		// mkdir creates only one level, so the root folder must exist before the subfolders below
		// it are created.
		createFolder(DEFAULT_FOLDER);

		DOC_FOLDER = DEFAULT_FOLDER
				+ mContext.getResources().getString(R.string.doc_folder) + "/";
		createFolder(DOC_FOLDER);

		RECORDER_FOLDER = DEFAULT_FOLDER
				+ mContext.getResources().getString(R.string.record_folder)
				+ "/";
		createFolder(RECORDER_FOLDER);

		PIC_FOLDER = DEFAULT_FOLDER
				+ mContext.getResources().getString(R.string.pic_folder) + "/";
		createFolder(PIC_FOLDER);

		ATTACH_FOLDER = DEFAULT_FOLDER
				+ mContext.getResources().getString(R.string.attach_folder)
				+ "/";
		createFolder(ATTACH_FOLDER);

		PHOTO_FOLDER = DEFAULT_FOLDER
				+ mContext.getResources().getString(R.string.photo_folder)
				+ "/";
		createFolder(PHOTO_FOLDER);

		RECORDER_VIDEO_FOLDER = DEFAULT_FOLDER + mContext.getResources().getString(R.string.video_folder) + "/";
		createFolder(RECORDER_VIDEO_FOLDER);

		GROUPDIS_FOLDER = DEFAULT_FOLDER + mContext.getResources().getString(R.string.groupdis_folder) + "/";
		createFolder(GROUPDIS_FOLDER);

		IMAGE_FOLDER = DEFAULT_FOLDER + mContext.getResources().getString(R.string.image_folder) + "/";
		createFolder(IMAGE_FOLDER);
	}

	// Creates the directory, replacing a plain file of the same name.
	private void createFolder(String path) {

		File file = new File(path);
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
				file.mkdir();
			}
		} else {
			file.mkdir();
		}
	}
}
