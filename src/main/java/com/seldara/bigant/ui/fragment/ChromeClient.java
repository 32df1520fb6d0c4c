/*
 * Builds the bottom popup for BigAntWebCenter that offers take photo, choose photo, choose file
 * and cancel, and routes the page's file-chooser requests through it. Each chooser entry point
 * stores the WebView callback in the fragment and shows the popup. The three picker buttons start
 * activities with request codes 1003, 1004 and 1005 and mark the coming dismissal as not a cancel,
 * so the callback stays pending for the fragment's result methods. Any other dismissal answers it
 * with null. Page titles are passed to the hosting activity's title bar.
 */
package com.seldara.bigant.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.seldara.bigant.R;
import com.seldara.bigant.ui.BigAntBaseActivity;
import com.seldara.bigant.widget.BABottomPushPopupWindow;

import java.io.File;
import java.io.IOException;

class ChromeClient extends WebChromeClient {
	final BigAntWebCenter webCenter;

	/**
	 * Besides building the client, this assigns the fragment's popupWindow, so each new
	 * ChromeClient replaces the popup the fragment dismisses in onStop.
	 */
	public ChromeClient(final BigAntWebCenter center, Context context) {
		webCenter = center;
		webCenter.popupWindow = new BABottomPushPopupWindow(context);
		View popupView = webCenter.popupWindow.initView(R.layout.push_select_photo);
		TextView takePhoto = (TextView) popupView.findViewById(R.id.tv_take_photo);
		TextView mSelectPhto = (TextView) popupView.findViewById(R.id.tv_select_photo);
		TextView mSelectFile = (TextView) popupView.findViewById(R.id.tv_select_file);
		TextView mCancel = (TextView) popupView.findViewById(R.id.tv_push_view_back);
		takePhoto.setTextColor(center.getResources().getColor(R.color.push_text_color));
		mSelectPhto.setTextColor(center.getResources().getColor(R.color.push_text_color));
		mSelectFile.setTextColor(center.getResources().getColor(R.color.push_text_color));
		mCancel.setTextColor(center.getResources().getColor(R.color.bt_textcolor_red));
		takePhoto.setText(R.string.take_photo_string);
		mSelectPhto.setText(R.string.choose_photo_string);
		mSelectFile.setText(R.string.choose_file_string);
		mCancel.setText(R.string.cancel);
		// isUserCancel is set back to true after every dismissal, so the next dismissal counts as
		// a cancel unless a button clears the flag again first.
		webCenter.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (isUserCancel) {
					if (webCenter.uploadCallbackArray != null) {
						webCenter.uploadCallbackArray.onReceiveValue(null);
						webCenter.uploadCallbackArray = null;
					} else if (webCenter.uploadCallback != null) {
						webCenter.uploadCallback.onReceiveValue(null);
						webCenter.uploadCallback = null;
					}
				}
				isUserCancel = true;
			}
		});
		takePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// never taken; keeps the IOException handler valid
					if (false) {
						throw new IOException();
					}
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File file = webCenter.createCaptureFile();
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					// capturePath is set only after the camera activity starts, and
					// resultUploadPhoto later reads it for the 1003 result.
					webCenter.getActivity().startActivityForResult(intent, 1003);
					webCenter.capturePath = file.getAbsolutePath();
					isUserCancel = false;
					webCenter.popupWindow.dismiss();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		mSelectPhto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Picks from the external image store; the result carries a content Uri that
				// resultUploadImage forwards.
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				webCenter.getActivity().startActivityForResult(intent, 1004);
				isUserCancel = false;
				webCenter.popupWindow.dismiss();
			}
		});
		mSelectFile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				try {
					// If no activity can open the chooser, a toast asks the user to install a file
					// manager.
					webCenter.getActivity().startActivityForResult(Intent.createChooser(intent, webCenter.getString(R.string.select_file)),
							1005);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(webCenter.getActivity(), R.string.install_file_manager, Toast.LENGTH_SHORT).show();
				}
				isUserCancel = false;
				webCenter.popupWindow.dismiss();
			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webCenter.popupWindow.dismiss();
			}
		});
	}

	/**
	 * True means that a dismissal should answer the pending upload callback with null.
	 */
	boolean isUserCancel = true;

	@Override
	public void onCloseWindow(WebView window) {
		super.onCloseWindow(window);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		try {
			// Empty titles are skipped, and a failed cast or call on the activity is caught so
			// that title updates never break page loading.
			if (title != null && !title.isEmpty()) {
				((BigAntBaseActivity) webCenter.getActivity()).updateTitle(title);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onReceivedTitle(view, title);
	}

	/**
	 * Returning true claims the request, so the WebView waits for uploadCallbackArray to be
	 * answered.
	 */
	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		webCenter.uploadCallbackArray = filePathCallback;
		webCenter.popupWindow.show(webCenter.getActivity());
		return true;
	}

	// Hidden file chooser callbacks, not declared in the public WebChromeClient API
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		webCenter.uploadCallback = uploadMsg;
		webCenter.popupWindow.show(webCenter.getActivity());
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		webCenter.uploadCallback = uploadMsg;
		webCenter.popupWindow.show(webCenter.getActivity());
	}

	/**
	 * The three openFileChooser overloads behave the same; acceptType and capture are ignored.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		webCenter.uploadCallback = uploadMsg;
		webCenter.popupWindow.show(webCenter.getActivity());
	}
}
