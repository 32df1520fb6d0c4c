package com.seldara.bigant.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the child views of one row, stored as that row's tag.
 */
public class ListHolder {
    public ImageView mContactPhoto;
    public TextView mContactName;
    public TextView mContactNote;
    public ImageView mContactFunction;
    
    /**
	 * The Adapter this holder belongs to.
	 */
	final ContactAdapter adapter;
	/**
	 * Creates a new instance of this class.
	 *
	 * @param pAdapter - the Adapter this holder belongs to.
	 */
	public ListHolder(ContactAdapter pAdapter)
	{
		adapter = pAdapter;
	}
}
