/*
 * Shows a list of contact groups in an AlertDialog and records the one the user taps. The
 * constructor builds the list view and adapter over the given list, and showDialog then wraps that
 * layout in a new dialog. A tap stores the group, cancels the dialog and calls the listener, after
 * which getSelectGroup returns it; until then it returns the group passed in. setOnSelectListener
 * must be called before the user can tap a row, and cancelDialog only after showDialog.
 */
package com.seldara.bigant.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldara.bigant.R;
import com.seldara.bigant.data.BTGroupInfo;

import java.util.List;

public class BTSelectGroupDialog implements View.OnClickListener
{
    Context mContext;
    
    AlertDialog mDialog;

    private View mLayout;

    private ListView mListView;

    private Button mOkBtn;

    private TextView mTitle;

    ListAdapter mAdapter;
    
    List mGroupList;
    
    BTGroupInfo mSelectedGroup;
    
    public interface OnSelectListener{
        void onSelection();
    }
    
    public OnSelectListener mlistener;
    
    public void cancelDialog(){
        mDialog.cancel();
    }
    
    /**
     * 请注意当前的类，在构造函数里已经给出默认实现
     */
    public BTSelectGroupDialog(Context context,List grouplist,BTGroupInfo selGroup)
    {
        mContext = context;
        mGroupList = grouplist;
        mSelectedGroup = selGroup;
        // A null or empty list only shows a toast; the dialog is still built and shows no rows.
        if(mGroupList == null || mGroupList.size() == 0){
            Toast.makeText(context, "没有联系人分组,请在PC端创建分组后添加好友", Toast.LENGTH_SHORT).show();
        }
        mLayout = LayoutInflater.from(mContext).inflate(R.layout.multiselect_listview, null, false);
        mListView = (ListView) mLayout.findViewById(R.id.list_items);
        mTitle = (TextView) mLayout.findViewById(R.id.title_listview);
        mTitle.setText(R.string.more_apps_select_group);

        mAdapter = new ListAdapter();
      
        mListView.setAdapter(mAdapter);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view,
                    int position, long id) {
                // The listener is called without a null check, and only when the dialog exists,
                // after the dialog is cancelled.
                BTGroupInfo group = mAdapter.getItem(position);
                mSelectedGroup = group;
                if(mDialog!=null){
                    mDialog.cancel();
                    mlistener.onSelection();
                }
            }
        });
    }
    
    public BTGroupInfo getSelectGroup(){
        return mSelectedGroup;
    }


    class ListAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // A null list counts as empty, so the list shows nothing instead of failing.
            return mGroupList == null ? 0 : mGroupList.size();
        }

        @Override
        public BTGroupInfo getItem(int position)
        {
            // The list is untyped; each element must be a BTGroupInfo or this cast throws.
            return (BTGroupInfo)mGroupList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Holder holder = null;
            // Reuses recycled rows: a new row is inflated only when none is given, and its
            // TextView is kept in the tag so reuse skips findViewById.
            if(null == convertView){
                holder = new Holder();
                convertView = View.inflate(mContext, R.layout.multiselect_item, null);
                holder.mName = (TextView)convertView.findViewById(R.id.item_nickname);
                convertView.setTag(holder);
            }else{
                holder = (Holder)convertView.getTag();
            }
    
            bindView(position, holder);
            return convertView;
        }
        
        class Holder{
            public TextView mName;
        }
        
        private void bindView(int position, Holder holder)
        {
            BTGroupInfo info = getItem(position);
            holder.mName.setText(info.getmGroupName());
        }
    }
    
    /**
     * @return the mListView
     */
    public ListView getListView() {
        return mListView;
    }

    /**
     * @return the mOkBtn
     */
    public Button getOkBtn() {
        return mOkBtn;
    }

    public void showDialog()
    {
        // Each call creates a new dialog with zero padding around the layout; the field keeps only
        // the newest one.
        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setView(mLayout, 0, 0, 0, 0);
        mDialog.show();
    }
    
    public void setOnSelectListener(OnSelectListener listener){
        this.mlistener = listener;
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // OK and cancel both close the dialog without recording a selection or calling the
        // listener.
        case R.id.ok_btn:
        case R.id.cancel_btn:
            if (mDialog != null)
            {
                mDialog.cancel();
            }
            break;

        default:
            break;
        }
    }
}
