/*
 * Moves the contact pager to its fixed page when a tab is tapped; the fragment's page-change
 * listener then recolours the tabs and sets the title.
 */
package com.seldara.bigant.ui.fragment;

import android.view.View;
import android.view.View.OnClickListener;

public class ContactTabClickListener implements
		OnClickListener {
	private int index;
	final BigAntContactCenter contactCenter;

	public ContactTabClickListener(
			BigAntContactCenter contactcenter, int i) {
		this.contactCenter = contactcenter;
		index = i;
	}

	@Override
	public void onClick(View v) {
		contactCenter.mPager.setCurrentItem(index);
	}

}
