/*
 * Holds the four views of one contact row while getView fills them, plus a reference to the
 * adapter that created it.
 */
package com.seldara.bigant.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

	public class ContactListHolder {
		public ImageView mContactPhoto;
		public TextView mContactName;
		public TextView mContactNote;
		public ImageView mContactFunction;
		final ContactListAdapter adapter;

		public ContactListHolder(
				ContactListAdapter contactlistadapter) {
			this.adapter = contactlistadapter;
		}
	}
