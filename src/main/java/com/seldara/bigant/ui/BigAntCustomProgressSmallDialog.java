/*
 * Builds the small loading dialog, with the same theme and animation as the centred version but
 * pinned to the top of the screen and stretched to the display width. As there, the static field
 * holds the latest dialog from createDialog, and setMessage, setTitile and the focus handler work
 * on that stored dialog rather than on this. It has no percent text.
 */
package com.seldara.bigant.ui;

import com.seldara.bigant.R;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

/*
* 文件名：BigAntCustomProgressSmallDialog.java
* 描  述：自定义progressdialog
*/

public class BigAntCustomProgressSmallDialog extends Dialog {

	// 定义Dialog的对象
	private static BigAntCustomProgressSmallDialog customProgressDialog = null;

	/**
	 * 构造方法，这里注意一定要带参数，一个是Context，一个是你自定义的主题
	 */
	public BigAntCustomProgressSmallDialog(Context context) {
		super(context);
	}

	public BigAntCustomProgressSmallDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	* 创建Dialog的封装方法，得到CustomProgressDialog的对象
	* @param context
	* @return
	*/
	public static BigAntCustomProgressSmallDialog createDialog(Context context) {
		customProgressDialog = new BigAntCustomProgressSmallDialog(context, R.style.CustomProgressDialog);
		customProgressDialog.setContentView(R.layout.bigant_progress_custom_loading_page_small);
		// Top gravity on the window attributes pins the dialog to the upper edge.
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.TOP;
		// The width is the default display's width in pixels, so the dialog spans the screen.
		customProgressDialog.getWindow().getAttributes().width = customProgressDialog.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		return customProgressDialog;
	}

	/**
	* window焦点变化执行开始动画
	*/
	public void onWindowFocusChanged(boolean hasFocus) {
		// Starts the frame animation on the stored dialog on any focus change; the image
		// background must be an AnimationDrawable.
		if (customProgressDialog != null) {
			ImageView imageView = (ImageView) customProgressDialog.findViewById(R.id.loadingImageView);
			// 通过ImageView对象拿到背景显示的AnimationDrawable
			AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
			// 通过start()方法启动
			animationDrawable.start();
		}
	}

	/**
	 *
	 * [Summary]
	 *       setMessage 提示内容
	 * @param strMessage
	 * @return
	 *
	 */
	public BigAntCustomProgressSmallDialog setMessage(String strMessage) {
		// If the message view is missing from the stored dialog, the text is left as is.
		TextView tvMsg = (TextView) customProgressDialog.findViewById(R.id.tv_load);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		return customProgressDialog;
	}
	
	public BigAntCustomProgressSmallDialog setTitile(String strTitile){
		// Returns the stored dialog; the title argument is not used.
		return customProgressDialog;
	}

}
