package com.seldara.bigant.widget.swipemenu;

/**
 * Fills the menu of a row.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
