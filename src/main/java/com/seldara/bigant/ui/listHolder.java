/*
 * Caches one row's icon, name and size views in the row's tag, so recycled rows skip repeated view
 * lookups.
 */
package com.seldara.bigant.ui;

import android.widget.ImageView;
import android.widget.TextView;

public class listHolder {
	final BigAntFileManager fileManager;
	
	public ImageView FileIcon = null;		//列表Item的文件(夹)图标描述
	public TextView FileName = null;       //列表Item的文件(夹)名描述
	public TextView FileSize = null;	//列表Item的文件大小描述
	
	public listHolder(BigAntFileManager manager){
		fileManager = manager;
	}
}
