/*
 * Detects a leftward swipe across one row and shows that row's menu in a popup over it.
 * onTouchEvent remembers the row and x at the press. A release over the same row, with a creator
 * set, must be more than a quarter of the list's width to the left. showMenu then builds a fresh
 * SwipeMenu from the creator, turns each item into a clickable TextView and opens the popup. Other
 * touches pass to ListView unchanged.
 */
package com.seldara.bigant.widget.swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A list whose rows show their menu when swiped to the left; the menu closes when an item
 * handler returns false.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mListener;
	private float mDownX;
	private int mDownPosition = INVALID_POSITION;
	private PopupWindow mMenuWindow;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mMenuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			break;
		case MotionEvent.ACTION_UP:
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (mMenuCreator != null && position == mDownPosition && position != INVALID_POSITION
					&& mDownX - ev.getX() > getWidth() / 4) {
				showMenu(position);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void showMenu(final int position) {
		final SwipeMenu menu = new SwipeMenu();
		mMenuCreator.create(menu);
		LinearLayout layout = new LinearLayout(getContext());
		for (int i = 0; i < menu.mItems.size(); i++) {
			SwipeMenuItem item = menu.mItems.get(i);
			TextView title = new TextView(getContext());
			title.setText(item.mTitle);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.mTitleSize);
			title.setTextColor(item.mTitleColor);
			title.setBackgroundDrawable(item.mBackground);
			title.setGravity(Gravity.CENTER);
			final int index = i;
			title.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismisses when no listener is set or the listener returns false; true keeps
					// the popup open.
					if (mListener == null || !mListener.onMenuItemClick(position, menu, index)) {
						mMenuWindow.dismiss();
					}
				}
			});
			// Each view's width comes from its item.
			layout.addView(title, new LinearLayout.LayoutParams(item.mWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// Turns the adapter position into a child index, since only visible rows have child views.
		View row = getChildAt(position - getFirstVisiblePosition());
		// The popup takes the row's height and is focusable.
		mMenuWindow = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, row.getHeight(), true);
		mMenuWindow.setOutsideTouchable(true);
		// Anchored to the row, moved right by the row's width and up by its height so that it sits
		// level with the row and not below it.
		mMenuWindow.showAsDropDown(row, row.getWidth(), -row.getHeight());
	}
}
