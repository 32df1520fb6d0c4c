package com.seldara.bigant.widget.swipemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One item of a row's menu: a titled button of the given width and colours.
 */
public class SwipeMenuItem {
	Drawable mBackground;
	int mWidth;
	String mTitle;
	int mTitleSize;
	int mTitleColor;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleSize(int size) {
		mTitleSize = size;
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}
}
