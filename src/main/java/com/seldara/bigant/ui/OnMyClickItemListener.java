/*
 * Toggles the tapped search result in the contact center's selected-user list, then redraws the
 * rows and rechecks the OK button.
 */
package com.seldara.bigant.ui;

import android.view.View;
import android.widget.AdapterView;

import com.seldara.bigant.data.BTUserItem;

class OnMyClickItemListener implements AdapterView.OnItemClickListener
{

    
    /**
	 * The Activity this listener belongs to.
	 */
	final BigAntSelectContact activity;
	
	/**
	 * Creates a new instance of this class.
	 *
	 * @param pActivity - the activity this listener belongs to.
	 */
	OnMyClickItemListener(BigAntSelectContact pActivity)
	{
		activity = pActivity;
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    	BTUserItem data = activity.mSearchAdapter.getItem(position);

        if (data instanceof BTUserItem)
        {
            BTUserItem user = (BTUserItem) data;
            if (activity.mContactCenter.getSelectedUsers().contains(user))
            {
                activity.mContactCenter.getSelectedUsers().remove(user);
            }
            else
            {
                // Modes 1, 3 and 4 are single-select: picking B while A is selected clears A
                // first, leaving only B.
                if (activity.mSelectMode == 1 || activity.mSelectMode == 3
    					|| activity.mSelectMode == 4)
                {
                    activity.mContactCenter.getSelectedUsers().clear();
                }
                // Excluded users are never added, though a single-select tap on one still clears
                // the existing selection.
                if (!activity.mContactCenter.isExclude(user.getLoginName()))
                {
                    activity.mContactCenter.getSelectedUsers().add(user);
                }
            }
        }
        // Both refreshes run on every tap, whatever changed.
        activity.mSearchAdapter.notifyDataSetChanged();
        activity.checkOKBtn();
    
    }

}
