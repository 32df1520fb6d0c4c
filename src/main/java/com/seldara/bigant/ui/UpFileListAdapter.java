/*
 * Presents the file manager's two lists as one scrolling list, with directories first and files
 * after them. It reads the manager's lists live rather than copying them, so the manager must call
 * notifyDataSetChanged after each refill. Rows are recycled, with listHolder stored in each row's
 * tag to keep its child views.
 */
package com.seldara.bigant.ui;

import com.seldara.bigant.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class UpFileListAdapter extends BaseAdapter{
	final  BigAntFileManager fileManager;
	private LayoutInflater   mInflater;
	
	public UpFileListAdapter(BigAntFileManager manager, Context context) {
		super();
		fileManager	= manager;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// Directory count plus file count, read live from the manager, so the total changes as
		// soon as getAllFilePath refills the lists.
		return fileManager.mFileInfoList.size() + fileManager.mDirectoryInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Carries no data; the manager's click handler indexes its own lists instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		listHolder holder = null;
		if (convertView == null) {
			holder = new listHolder(fileManager);
			convertView = mInflater.inflate(R.layout.file_item, parent, false);
			holder.FileIcon = (ImageView) convertView.findViewById(R.id.img_upItem);
			holder.FileName = (TextView)convertView.findViewById(R.id.t_upItemTitle);
			holder.FileSize = (TextView)convertView.findViewById(R.id.t_upItemMasg);
			
			convertView.setTag(holder);
		} else {
			holder = (listHolder) convertView.getTag();
		}
		//为列表Item填充内容
		if(position < fileManager.mDirectoryInfoList.size()){
			holder.FileName.setText(((BTFileInfo)fileManager.mDirectoryInfoList.get(position)).mFileName);
			holder.FileIcon.setImageResource(((BTFileInfo)fileManager.mDirectoryInfoList.get(position)).mFileIconResId);
			holder.FileSize.setText("");
			holder.FileSize.setVisibility(View.GONE);
		}
		else{
			holder.FileName.setText(((BTFileInfo)fileManager.mFileInfoList.get(position - fileManager.mDirectoryInfoList.size())).mFileName);
			holder.FileIcon.setImageResource(((BTFileInfo)fileManager.mFileInfoList.get(position - fileManager.mDirectoryInfoList.size())).mFileIconResId);
			holder.FileSize.setText(((BTFileInfo)fileManager.mFileInfoList.get(position - fileManager.mDirectoryInfoList.size())).mFileSize);
			holder.FileSize.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Every refresh jumps back to the top, so any selection restore must come after this call.
		fileManager.mFileListView.setSelection(0);//设置ListView焦点
	}
	
}
