/*
 * Builds and holds the app's shared objects: configuration, client controller, file upload and
 * download helpers and the sound helper, all created from one Context. Each construction stores
 * itself in a static field, so getInstance returns the most recently built manager, or null before
 * any.
 */
package com.seldara.bigant.service;

import android.content.Context;

import com.seldara.bigant.client.BControler;
import com.seldara.bigant.file.BTFileDownload;
import com.seldara.bigant.file.BTFileUpload;
import com.seldara.bigant.ui.BigAntConfigs;
import com.seldara.bigant.ui.BigAntSoundHelper;

public class BigAntAppManager {
	
	@SuppressWarnings("unused")
	private final static String TAG = "BigAntAppManager";
	private BigAntConfigs mConfigs;
	private Context mContext;
	private BControler mControler;
	private BigAntSoundHelper mSound;
	/**
	 * An instance field that starts false on every new object, so the constructor's set-up block
	 * runs on each construction.
	 */
	private boolean mInitilized = false;
	private static BigAntAppManager mInstance;
	public BTFileUpload mUploadFile;
    public BTFileDownload mDownloadFile;
	
	public BigAntAppManager(Context context) {
		
		// Publishing before set-up means other code calling getInstance during construction sees
		// this object with null fields.
		mInstance = this;
		mContext = context;
		if(!mInitilized){
			mInitilized = true;
			mConfigs = new BigAntConfigs(context);
			mControler = new BControler(context);
			mUploadFile = new BTFileUpload();
			mDownloadFile = new BTFileDownload();
			// mSound is always null at this point in a fresh object, so the helper is created and
			// initialised here.
			if(mSound == null){
				mSound = new BigAntSoundHelper();
				mSound.doInit(context);
			}
		}
	}
	
	public static BigAntAppManager getInstance(){
		return mInstance;
	}
	
	public BigAntConfigs getConfigs(){
		return mConfigs;
	}
	
	public Context getContext(){
		return mContext;
	}

	public BControler getControler(){
		return mControler;
	}
	
	public BigAntSoundHelper getSound(){
		return mSound;
	}
	
	public void setContext(Context context){
		mContext = context;
	}
	
	/**
	 * Builds fresh configs from the current mContext, which may have been replaced by setContext
	 * since construction.
	 */
	public void resetConfigs(){
		mConfigs = new BigAntConfigs(mContext);
	}
}
