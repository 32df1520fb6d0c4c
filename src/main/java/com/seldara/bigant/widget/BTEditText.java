/*
 * EditText that reports every cursor or selection change to one optional listener, after the
 * normal EditText handling has run.
 */
package com.seldara.bigant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class BTEditText extends EditText {

	public static final String TAG = "BTEditText";

	protected OnSelectionChangeListener mListener;

	public BTEditText(Context context) {
		super(context);
	} 

	public BTEditText(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public BTEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd)
	{
		super.onSelectionChanged(selStart, selEnd);

		// The field is null until a listener is set; a later set replaces the earlier listener.
		if ( mListener != null )
		{
			mListener.onSelectionChange(selStart, selEnd);
		}
	}

	public void setOnSelectionChangeListener( OnSelectionChangeListener listener )
	{
		mListener = listener;
	}

	public interface OnSelectionChangeListener
	{
		public void onSelectionChange(int selStart, int selEnd);
	}
}
