/*
 * Process-wide singleton that asks the configured server for its update descriptor on a background
 * thread. If the server's version is newer than the client's, it offers a confirmation dialog that
 * hands the download off to UpdateManager. init must be called with a context before check,
 * because both the configs and the dialog use that stored context. The APK path parsed on the
 * worker thread is kept in a field and read later by the dialog's confirm button.
 */
package com.seldara.bigant.updater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.seldara.bigant.R;
import com.seldara.bigant.ui.BigAntConfigs;

public class BTUpdateChecker {

	private static BTUpdateChecker mInstance;
	String mApkPath = "";
	
	Context context;
	private BTUpdateChecker(){
		
	}
	
	public static BTUpdateChecker getInstance(){
		if(mInstance==null){
			mInstance = new BTUpdateChecker();
		}
		return mInstance;
	}
	
	public void check(){
		final BigAntConfigs configs = new BigAntConfigs(context);
		new AsyncTask <Void,Void, Integer>(){

			@Override
			protected Integer doInBackground(Void... params) {
				try {
					int version = 0;
					
					
					// An empty string comes back for a non-200 reply; any network or parse error
					// lands in the catch and yields -1.
					String info = GetUpdateInfoFormXml.getVersionFromServer(configs.mServerIP, configs.mServerPort);
					
					if(!"".equals(info)){
						version = GetUpdateInfoFormXml.getVersion(info);
						mApkPath = GetUpdateInfoFormXml.getApkPath(info);
					}
					
					// Returning -1 tells onPostExecute there is nothing to offer. That covers a
					// version that is not newer as well as a failed fetch.
					if(version>configs.mClientVer){
						return version;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return -1;
			}
			
			@Override
			protected void onPostExecute(final Integer version) {
				if(version!=-1){
					
					
					String title = context.getString(R.string.new_release);
					
					// The integer is shown as a dotted version: 1203 becomes "1.2.03", and digits
					// beyond the fourth are left off.
					String ver = version + "";
					String v1 = ver.charAt(0) + "";
					String v2 = ver.charAt(1) + "";
					String v3 = ver.substring(2, 4);
					title += v1 + "." + v2 + "." + v3 ;
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(title);
					builder.setMessage(R.string.is_download_ok)
							.setCancelable(false)
							.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									UpdateManager updateManager = new UpdateManager(context);
									updateManager.checkUpdateInfo(
											configs.mServerIP, 
											configs.mServerPort,
											mApkPath,
											version);
									dialog.cancel();
								}
							})
							.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
					super.onPostExecute(version);
				}
			}
			
		}.execute();
		
	}
	
	public void init(Context context){
		this.context = context;
	}
}
