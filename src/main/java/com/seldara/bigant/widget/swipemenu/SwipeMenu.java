package com.seldara.bigant.widget.swipemenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu items of one row.
 */
public class SwipeMenu {
	final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}
}
