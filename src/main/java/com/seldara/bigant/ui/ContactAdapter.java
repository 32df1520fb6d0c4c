/*
 * Feeds the picker's search-result list, showing each user's photo, name and optional note. It
 * marks each user as selected, or hides the marker for excluded users, and reads both states from
 * the activity's contact center. The list is replaced as a whole through setSearchResult, and the
 * caller must notify the data change afterwards.
 */
package com.seldara.bigant.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldara.bigant.R;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.utilites.BTUserPhoto;

import java.util.ArrayList;
import java.util.List;

class ContactAdapter extends BaseAdapter
{

    
    /**
	 * The Activity this adapter belongs to.
	 */
	final BigAntSelectContact activity;

    private LayoutInflater mInflater;

    private List mUserList;

    private Context mContext;
    private boolean isSearchResult = false;
    
    /**
     * Starts with an empty list, so the view shows no rows before the first search.
     */
    public ContactAdapter(BigAntSelectContact pActivity, Context context)
    {
    	activity = pActivity;
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mUserList = new ArrayList();
    }

    @Override
    public int getCount()
    {
        // A null list, which setSearchResult accepts, counts as zero rows.
        return mUserList == null ? 0 : mUserList.size();
    }

    @Override
    public BTUserItem getItem(int position)
    {
        // Every element is assumed to be a BTUserItem; a list holding anything else fails with a
        // ClassCastException here.
        return (BTUserItem) mUserList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Row IDs are not used, and every row reports 0.
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
    	ListHolder holder;
		// A recycled row's holder is taken from its tag; only new rows inflate the layout and look
		// up their views.
		if (convertView == null)
		{
			holder = new ListHolder(this);
			convertView = mInflater.inflate(R.layout.select_contact_list_item, parent, false);
			holder.mContactPhoto = (ImageView) convertView.findViewById(R.id.contact_list_item_icon);
			holder.mContactName = (TextView) convertView.findViewById(R.id.contact_list_item_name);
			holder.mContactNote = (TextView) convertView.findViewById(R.id.expand_list_child_item_note);
			holder.mContactFunction = (ImageView) convertView.findViewById(R.id.select_contact_list_item_view);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ListHolder) convertView.getTag();
		}
        
        BTUserItem data = getItem(position);
        BTUserPhoto.setUserPhoto(holder.mContactPhoto, data, mContext);
        holder.mContactName.setText(data.getName());
        // Excluded users get no selection marker.
        if (activity.mContactCenter.isExclude(data.getLoginName()))
        {
            holder.mContactFunction.setVisibility(View.GONE);
        }
        else {

            holder.mContactFunction.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(data.getNote()))
        {
            holder.mContactNote.setVisibility(View.VISIBLE);
            holder.mContactNote.setText(data.getNote());
        }
        else
        {
            holder.mContactNote.setVisibility(View.GONE);
        }
        // Selection is looked up in the shared selected-user list, so taps made through
        // OnMyClickItemListener show up after the next notify.
        if (activity.mContactCenter.getSelectedUsers().contains(data))
        {
            holder.mContactFunction.setBackgroundResource(R.drawable.b_selectpeople_select_selected);
        }
        else
        {
            holder.mContactFunction.setBackgroundResource(R.drawable.b_selectpeople_select_normal);
        }

        return convertView;
    }

    /**
     * Keeps the given list itself, not a copy, as the adapter's rows.
     */
    public void setSearchResult(List<BTUserItem> pResults)
    {
        mUserList  = pResults;
        isSearchResult = true;
        
    }
    
    
}
