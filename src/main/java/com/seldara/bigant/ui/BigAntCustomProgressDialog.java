/*
 * Builds a themed, centred loading dialog whose layout shows an animated image, a message and a
 * percentage. createDialog stores each new dialog in a static field shared by all instances.
 * setMessage, setPercent and setTitile act on and return that stored dialog rather than this, and
 * the focus handler starts its animation. Calling createDialog again replaces the stored dialog,
 * so later setter calls reach the newest one.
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
* 文件名：BigAntCustomProgressDialog.java
* 描  述：自定义progressdialog
*/

public class BigAntCustomProgressDialog extends Dialog {

	// 定义Dialog的对象
	private static BigAntCustomProgressDialog customProgressDialog = null;

	/**
	 * 构造方法，这里注意一定要带参数，一个是Context，一个是你自定义的主题
	 */
	public BigAntCustomProgressDialog(Context context) {
		super(context);
	}

	public BigAntCustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	* 创建Dialog的封装方法，得到CustomProgressDialog的对象
	* @param context
	* @return
	*/
	public static BigAntCustomProgressDialog createDialog(Context context) {
		// Only this factory applies the CustomProgressDialog style and the loading layout; the
		// constructors alone give a dialog without them.
		customProgressDialog = new BigAntCustomProgressDialog(context, R.style.CustomProgressDialog);
		customProgressDialog.setContentView(R.layout.bigant_progress_custom_loading_page);
		// Gravity is set on the window attributes before showing, which places the dialog at the
		// screen centre.
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog;
	}

	/**
	* window焦点变化执行开始动画
	*/
	public void onWindowFocusChanged(boolean hasFocus) {
		// Starts the frame animation on the stored dialog on both focus gain and loss; the loading
		// image's background must be an AnimationDrawable or the cast fails.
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
	public BigAntCustomProgressDialog setMessage(String strMessage) {
		// Looks up the view in the stored dialog; if it is missing, the text stays unchanged and
		// the dialog is still returned for chaining.
		TextView tvMsg = (TextView) customProgressDialog.findViewById(R.id.tv_load);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		return customProgressDialog;
	}
	
	/**
	*
	* [Summary]
	*       setPercent 百分比内容
	* @param strPercent
	* @return
	*
	*/
	public BigAntCustomProgressDialog setPercent(String strPercent) {
		// Same lookup as setMessage, applied to the percentage text.
		TextView tvPercent = (TextView) customProgressDialog.findViewById(R.id.tv_percent);
		if (tvPercent != null) {
			tvPercent.setText(strPercent);
		}
		return customProgressDialog;
	}
	
	
	public BigAntCustomProgressDialog setTitile(String strTitile){
		// Returns the stored dialog; the title argument is not used.
		return customProgressDialog;
	}

}
