/*
 * Browses device storage one directory at a time, showing subdirectories first and then files,
 * each group sorted by name ignoring case. getAllFilePath refills two shared lists from
 * mCurrentPath, which must always end with a slash. UpFileListAdapter reads those lists directly,
 * so notifyDataSetChanged must follow every refill. Tapping a directory descends and pushes a list
 * position. Back climbs to the parent, pops that position and closes the activity once rootPath is
 * reached. The launching intent's action decides whether a tapped file is returned as the result
 * or opened. onCreate finds the views first, then prepareData builds the lists and adapter before
 * initUi attaches it.
 */
package com.seldara.bigant.ui;

import com.seldara.bigant.R;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.seldara.bigant.utilites.BTFileUtil;
import com.seldara.bigant.utilites.BTStack;

import java.io.File;
import java.util.ArrayList;

public class BigAntFileManager extends BigAntBaseActivity {
	/* Description: 文件管理器
	 * 
	 */
	public static final String ACTION_GET_FILE_PATH	= "action_get_file_path";
	public static final String ACTION_OPEN_FILE_PATH = "action_open_file_path";
	/**
	 * Root is the external storage directory plus a slash; prepareData replaces it in open-path
	 * mode, and back navigation stops once mCurrentPath equals it ignoring case.
	 */
	private String rootPath = Environment.getExternalStorageDirectory() + "/";
	String mCurrentPath	= rootPath;
	UpFileListAdapter mFileAdapter		= null;
	/**
	 * Directories and files of the current directory are kept apart so the adapter can show
	 * directories first; both hold BTFileInfo and are read directly by UpFileListAdapter.
	 */
	ArrayList 		  mDirectoryInfoList= null;
	ArrayList	      mFileInfoList		= null;
	ListView		  mFileListView		= null;
	String			  mFileMgrMode		= "";	
	/**
	 * Holds one list position per directory descended into; it is pushed on each directory tap and
	 * popped on each back step below root.
	 */
	BTStack			  mPositionStack	= null;
	
	//控件定义
	private ImageButton mBackBtn;
	private ImageButton mOKBtn;
	private ImageButton mCancelBtn;
	TextView		  	mTitleView;
	
	/**
	 * Selection sort in place, ascending and ignoring case: for [b, A, c], pass 0 finds A as the
	 * smallest and swaps it with b, giving [A, b, c].
	 */
	private void sort(String[] infoList){ //排序
		int len = infoList.length;
		for(int i = 0;i < len - 1; i++){
			int flag = i;
			String temp = infoList[i];
			for(int j = i + 1;j < len;j++){
				if(temp.compareToIgnoreCase(infoList[j])>0){
					flag = j;
					temp = infoList[j];
				}
			}
			infoList[flag] = infoList[i];
			infoList[i]	   = temp;
		}
	}
	
	
	/**
	 * Drops one trailing slash, then returns from the last slash onward, so the result keeps its
	 * leading slash: /sdcard/Music/ gives /Music. Paths of zero or one character give null.
	 */
	public String FindFileNameByPath(String path){
		String fileName = null;
		if(path.length() <= 1){
			fileName = null;
		}
		else{
			if(path.lastIndexOf("/")==(path.length()-1)){
				path = path.substring(0, path.length()-1);
			}
			fileName  = path.substring(path.lastIndexOf("/") , path.length());
		}
		return fileName;
	}
	
	/**
	 * Returns the parent with its trailing slash kept, as getAllFilePath needs: /sdcard/Music/
	 * trims to /sdcard/Music, then is cut after the last slash to /sdcard/. A path of zero or one
	 * character falls back to rootPath.
	 */
	public String FindParentDirectory(String path){
		String lastPath = "";
		if(path.length() <= 1){
			lastPath = rootPath;
		}
		else{
			if(path.lastIndexOf("/")==(path.length()-1)){
				path = path.substring(0, path.length()-1);
			}
			lastPath  = path.substring(0 , path.lastIndexOf("/")+1);
		}
		return lastPath;
	}
	
	public void findmViewById(){
		mTitleView	= (TextView)findViewById(R.id.t_showtitle);
		mBackBtn	= (ImageButton)findViewById(R.id.b_mainmenu);
		mOKBtn		= (ImageButton)findViewById(R.id.ib_file_ok);
		mCancelBtn	= (ImageButton)findViewById(R.id.b_callmgr);
		mFileListView = (ListView) findViewById(R.id.l_filemgr);
	}
	
	/**
	 * filePath must end with a slash, since child paths are built by plain concatenation. Both
	 * lists are cleared first, so a directory that File.list cannot read (null) leaves the view
	 * empty. Names are sorted before they are split, so each group stays in name order.
	 */
	public void getAllFilePath(String filePath){//path is the path of a directory.
		File envFile = new File(filePath);
		String names[] = envFile.list();
		
		mFileInfoList.clear();
		mDirectoryInfoList.clear();
		if(names != null){
			sort(names);
		}
		else return; //directory cannot be listed.
		for(int i = 0;i < names.length; i++){
			BTFileInfo fileInfo = new BTFileInfo(this);
			
			envFile	= new File(filePath + names[i]);
			fileInfo.mFileName	= names[i];
			fileInfo.mFilePath	= filePath + names[i];
			// Computed for directories too, but the adapter hides the size for them.
			fileInfo.mFileSize	= BTFileUtil.changFileSizeToString(envFile.length());
			
			if(envFile.isDirectory()){ //是文件夹
				fileInfo.isFile = false;
				fileInfo.mFileIconResId = R.drawable.floder;
				mDirectoryInfoList.add(fileInfo);
			}
			else{//是文件
				fileInfo.isFile = true;
				fileInfo.mFileIconResId = BTFileUtil.getFileIcon64Res(fileInfo.mFileName);
				mFileInfoList.add(fileInfo);
			}
		}
	}
	
	public void initUi(){
		mBackBtn.setVisibility(View.VISIBLE);
		mTitleView.setText(R.string.found_mgr);
		mFileListView.setAdapter(mFileAdapter);
		
		mOKBtn.setVisibility(View.INVISIBLE);
		mCancelBtn.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onBackPressed() {
		// At root the activity closes as usual; otherwise the parent is loaded and the position
		// saved on entry is popped.
		if(mCurrentPath.equalsIgnoreCase(rootPath)){
			super.onBackPressed();
		}
		else{
			// Only carries the parent's name for the title; it is never added to a list.
			BTFileInfo fileInfo = new BTFileInfo(this);
			mCurrentPath = FindParentDirectory(mCurrentPath);
			fileInfo.isFile			= false;
			fileInfo.mFileIconResId = R.drawable.floder;
			fileInfo.mFileName		= FindFileNameByPath(mCurrentPath);
			getAllFilePath(mCurrentPath);
			//设置页面头部信息
			if(mCurrentPath.equalsIgnoreCase(rootPath)){
				mTitleView.setText(R.string.found_mgr);
			}
			else{
				mTitleView.setText(fileInfo.mFileName);
			}
			mFileAdapter.notifyDataSetChanged();
			// Popped after notifyDataSetChanged, whose override scrolls to the top, so this
			// restore takes effect; it is skipped when the popped index lies past the end of the
			// new list.
			int prePosition = (Integer)mPositionStack.pop();
			if(mFileAdapter.getCount() > prePosition){
				mFileListView.setSelection(prePosition);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.file_manager);
		
		findmViewById();
		prepareData();
		initUi();
		setListeners();
	}

	public void prepareData(){
		mPositionStack = new BTStack();
		
		// The lists must exist before getAllFilePath clears them and before the adapter counts
		// them.
		mFileInfoList	  = new ArrayList();
		mDirectoryInfoList= new ArrayList();

		mFileAdapter = new UpFileListAdapter(this,this.getApplicationContext());
		
		Intent intent = getIntent();
		mFileMgrMode = intent.getAction();
		// In open-path mode the Path extra becomes both the start and the root, so back cannot go
		// above it; like every path here it must end with a slash.
		if(mFileMgrMode.equalsIgnoreCase(ACTION_OPEN_FILE_PATH)){
			mCurrentPath = intent.getStringExtra("Path");
			rootPath = mCurrentPath;
		}
		getAllFilePath(mCurrentPath);
	}
	
	public void setListeners(){
		//退出按钮
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BigAntFileManager.this.onBackPressed();
			}
		});
		//文件(夹)列表点击事件
		mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BTFileInfo fileInfo = null;
				// Positions below the directory count are directories; the rest index the file
				// list after subtracting that count, matching the adapter's layout.
				if(position < mDirectoryInfoList.size()){
					fileInfo = (BTFileInfo) mDirectoryInfoList.get(position);
					// Appending the name plus a slash keeps the trailing-slash rule for the next
					// getAllFilePath and FindParentDirectory calls.
					mCurrentPath = mCurrentPath + fileInfo.mFileName + "/";
				}
				else {
					fileInfo = (BTFileInfo) mFileInfoList.get(position - mDirectoryInfoList.size());
				}
				
				if(fileInfo.isFile){  //文件
					// Pick mode returns a file URI as the result and closes; any other mode hands
					// the file to BTFileUtil.openFile.
					if(mFileMgrMode.equals(ACTION_GET_FILE_PATH)){
						Intent intent = new Intent();
				        intent.setData(Uri.fromFile(new File(fileInfo.mFilePath)));
				        BigAntFileManager.this.setResult(RESULT_OK, intent);
				        BigAntFileManager.this.finish();
					}
					else{
						final File file = new File(fileInfo.mFilePath);
						BTFileUtil.openFile(file, BigAntFileManager.this);
					}
				}
				else{//目录
					getAllFilePath(mCurrentPath);//获取目录下的文件(夹)信息
					mFileAdapter.notifyDataSetChanged();
					if(mFileAdapter.getCount()>0){//设置ListView焦点
						mFileListView.setSelection(0);
					}
					// Read right after the new directory is loaded and selected; onBackPressed
					// pops it when going back up.
					mPositionStack.push(mFileListView.getFirstVisiblePosition());//保留当前页面状态信息
					mTitleView.setText(fileInfo.mFileName);
				}
			}
		});
		
	}
}
