/*
 * Builds the settings-center tab. It binds to the main background service and shows the signed-in
 * user's name, note and photo from it, and it opens the settings screens, an optional external
 * app, logout and photo change. Views are looked up and wired once in onActivityCreated, but
 * mService arrives later through mConnection, so each service use either follows
 * onServiceConnected or copes with null. User data goes from getUserInfo into mSelfItem, then
 * through mHandler messages into showUserInfo. Changing the photo chains activity results: camera
 * or gallery first, then the system crop screen, then an upload through the service.
 */
package com.seldara.bigant.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldara.bigant.R;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.service.BigAntIMainService;
import com.seldara.bigant.service.BigAntMainService;
import com.seldara.bigant.ui.BigAntAbout;
import com.seldara.bigant.ui.BigAntAttachManager;
import com.seldara.bigant.ui.BigAntEarPhoneSet;
import com.seldara.bigant.ui.BigAntLoginActivity;
import com.seldara.bigant.ui.BigAntModifyNote;
import com.seldara.bigant.ui.BigAntModifyPassword;
import com.seldara.bigant.ui.BigAntModifyUserInfo;
import com.seldara.bigant.ui.BigAntMsgRemindSet;
import com.seldara.bigant.ui.BigAntSettings;
import com.seldara.bigant.utilites.BTImageTools;
import com.seldara.bigant.utilites.BTStaticPath;
import com.seldara.bigant.utilites.BTUserPhoto;
import com.seldara.bigant.utilites.BTUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/**
 * 设置中心主界面
 * 
 */
public class BigAntSettingCenter extends Fragment {
	/** 调用系统图片剪裁REQUESTCODE */
	public final static int GET_PHOTO_CLIPPING = 1000;
	/** 调用 摄像头REQUESTCODE */
	public final static int GET_PHOTO_CAPTURE = 1001;
	/** 调用系统图库REQUESTCODE */
	public final static int GET_PHOTO_IMAGE = 1002;
	/** TAG */
	public final static String TAG = "BigAntSettingCenter";
	/** 本地业务中心服务接口 */
	BigAntIMainService mService;
	/** 本地用户信息 */
	BTUserItem mSelfItem;
	/**
	 * Logout button, found and wired in onActivityCreated like the rows below.
	 */
	private Button mExitButton;
	/** 个人信息 */
	private RelativeLayout mUserInfo;
	/**
	 * 修改备注RelativeLayout
	 */
	private RelativeLayout mModifyNote;
	/**
	 * 修改密码RelativeLayout
	 */
	private RelativeLayout mModifyPassword;
	/**
	 * 个人信息RelativeLayout
	 */
	private RelativeLayout mModifyUserInfo;
	/**
	 * 消息提醒设置RelativeLayout
	 */
	private RelativeLayout mMsgRemidSet;
	/**
	 * 耳机设置RelativeLayout
	 */
	private RelativeLayout mEarPhoneSet;
	/**
	 * 设置RelativeLayout
	 */
	private RelativeLayout mSettings;
	/** 进入附件管理RelativeLayout */
	private RelativeLayout mAttachManager;
	/**
	 * 关于BigAntIMRelativeLayout
	 */
	private RelativeLayout mAboutBigant;
	/** 打开BigAntOA应用 */
	RelativeLayout mOpenOA;
	/** BigAntOA名称 */
	TextView mAppName;
	/** 用户头像 */
	private ImageView mPhoto;
	/** 用户名 */
	private TextView mUserName;
	/** 个性签名 */
	private TextView mUserNote;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views are found through getActivity().findViewById, so the search covers the whole
		// activity tree, which by now includes the view inflated in onCreateView; these ids must
		// be unique across the activity.
		super.onActivityCreated(savedInstanceState);
		// 修改备注
		mModifyNote = (RelativeLayout) getActivity().findViewById(
				R.id.message_modify_note);
		// 修改密码 mModifyPassword
		mModifyPassword = (RelativeLayout) getActivity().findViewById(
				R.id.message_modify_password);
		// 个人资料
		mModifyUserInfo = (RelativeLayout) getActivity().findViewById(
				R.id.message_modify_userinfo);
		// 消息提醒设置
		mMsgRemidSet = (RelativeLayout) getActivity().findViewById(
				R.id.message_msg_reminds_set);
		// 耳机设置
		mEarPhoneSet = (RelativeLayout) getActivity().findViewById(
				R.id.message_earphone_set);
		// 设置
		mSettings = (RelativeLayout) getActivity().findViewById(
				R.id.message_settings);
		// 附件管理
		mAttachManager = (RelativeLayout) getActivity().findViewById(
				R.id.message_attach_manager);
		// 关于
		mAboutBigant = (RelativeLayout) getActivity().findViewById(
				R.id.message_about_bigant);
		// OA
		mOpenOA = (RelativeLayout) getActivity().findViewById(R.id.open_oa);
		// oa名称
		mAppName = (TextView) getActivity().findViewById(R.id.oa_name);
		// 注销
		mExitButton = (Button) getActivity().findViewById(R.id.exit_button);
		// Container for name, note and photo; showUserInfo sets it to GONE when no usable user is
		// loaded.
		mUserInfo = (RelativeLayout) getActivity().findViewById(R.id.user_info);
		// 用户头像
		mPhoto = (ImageView) getActivity().findViewById(R.id.user_photo);
		// 用户名称
		mUserName = (TextView) getActivity().findViewById(R.id.user_name);
		// 用户备注
		mUserNote = (TextView) getActivity().findViewById(R.id.user_note);
		// 修改备注View.OnClickListener
		OnClickListener modifyNoteListener = new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), BigAntModifyNote.class);
				getActivity().startActivity(intent);
			}
		};
		mModifyNote.setOnClickListener(modifyNoteListener);
		// 修改密码View.OnClickListener
		OnClickListener modifyPasswordListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), BigAntModifyPassword.class);
				getActivity().startActivity(intent);
			}
		};
		mModifyPassword.setOnClickListener(modifyPasswordListener);
		// 修改个人资料View.OnClickListener
		OnClickListener modifyUserInfoListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						BigAntModifyUserInfo.class);
				startActivity(intent);
			}
		};
		mModifyUserInfo.setOnClickListener(modifyUserInfoListener);
		// 消息提醒设置View.OnClickListener
		OnClickListener msgRemindSetListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), BigAntMsgRemindSet.class);
				getActivity().startActivity(intent);
			}
		};
		mMsgRemidSet.setOnClickListener(msgRemindSetListener);
		// 耳机设置View.OnClickListener
		OnClickListener earphoneSetListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), BigAntEarPhoneSet.class);
				getActivity().startActivity(intent);
			}
		};
		mEarPhoneSet.setOnClickListener(earphoneSetListener);
		// 账户设置 View.OnClickListener
		OnClickListener accountSettingsListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BigAntSettings.class);
				getActivity().startActivity(intent);
			}
		};
		mSettings.setOnClickListener(accountSettingsListener);
		// 附件管理
		OnClickListener attchMgrListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						BigAntAttachManager.class);
				getActivity().startActivity(intent);
			}
		};
		mAttachManager.setOnClickListener(attchMgrListener);
		// 关于
		OnClickListener aboutBigAntTWListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), BigAntAbout.class);
				getActivity().startActivity(intent);
			}
		};
		mAboutBigant.setOnClickListener(aboutBigAntTWListener);

		// 打开BigAntOA
		OnClickListener OALisenter = new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// mAppInfo[1] is used as the package to launch. A null mAppInfo or any failure
					// in the launch lands in the catch, so the user gets a toast instead of a
					// crash.
					Intent bigant = getActivity().getPackageManager()
							.getLaunchIntentForPackage(mAppInfo[1]);
					startActivity(bigant);
				} catch (Exception e) {
					Toast.makeText(getActivity(), R.string.open_bigant_failed,
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		};
		mOpenOA.setOnClickListener(OALisenter);
		// 用户注销
		OnClickListener exitClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for the background service to stop through a broadcast whose action is the
				// exact string "stopBackgroundService".
				Intent stopbackService = new Intent();
				stopbackService.setAction("stopBackgroundService");
				getActivity().sendBroadcast(stopbackService);
				Intent intent = new Intent(getActivity(),
						BigAntLoginActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses a login activity already in the task, removes
				// the activities above it and delivers this intent to it, carrying ChangeAccount
				// set to true.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("ChangeAccount", true);
				getActivity().startActivity(intent);
				// Finishing the host activity keeps Back from returning to the logged-out settings
				// screen.
				getActivity().finish();
			}
		};
		mExitButton.setOnClickListener(exitClickListener);
		// 选择头像修改方式
		OnClickListener photo_clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A plain tap opens the context menu filled by the listener below.
				v.showContextMenu();
			}
		};
		mPhoto.setOnClickListener(photo_clickListener);
		// 选择头像修改方式
		OnCreateContextMenuListener photo_onCreateContextMenuListener = new OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenuInfo menuInfo) {
				menu.setHeaderTitle(R.string.modify_photo_title);
				// Item ids 1, 2 and 3 are the cases matched in onContextItemSelected, so a change
				// here must be made there too; the order argument lists take photo, gallery,
				// cancel.
				menu.add(0, 1, 0, R.string.take_photo);
				menu.add(0, 2, 1, R.string.image_select_photo);
				menu.add(0, 3, 2, R.string.cancle_btn);

			}
		};
		mPhoto.setOnCreateContextMenuListener(photo_onCreateContextMenuListener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GET_PHOTO_CAPTURE) {
			// The camera wrote to the file chosen in createCaptureFile, whose path sits in
			// BTStaticPath.mPhotoPath; on cancel that path is cleared.
			if (resultCode == Activity.RESULT_OK) {
				// 照相
				Uri uri = Uri.fromFile(new File(BTStaticPath.mPhotoPath));
				startPhotoZoom(uri);
			} else {
				BTStaticPath.mPhotoPath = null;
			}

		} else if (requestCode == GET_PHOTO_IMAGE) {
			// The gallery returns the picked image's content Uri as the result intent's data.
			if (resultCode == Activity.RESULT_OK) {
				// 系统图库
				startPhotoZoom(data.getData());
			}

		} else if (requestCode == GET_PHOTO_CLIPPING) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// Because startPhotoZoom sets return-data, the cropped bitmap comes back in
					// the "data" extra rather than as a file.
					Bitmap photo = extras.getParcelable("data");
					try {
						// Any failure while saving, sending or displaying, including a null
						// mService after a disconnect, ends in the failure toast. Setting
						// flag_changeImage makes later getUserInfo calls add a re-query 500 ms
						// later.
						mService.sendUPFCmd(BTImageTools.saveImage(photo));
						mPhoto.setImageBitmap(photo);
						flag_changeImage = true;
					} catch (Exception e) {
						Toast.makeText(getActivity(), "头像修改失败",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}

		}
	}

	@Override
	public void onAttach(Activity activity) {
		// Binding is released in onDestroy; BIND_AUTO_CREATE creates the service if needed. The
		// connection is asynchronous, so mService stays null until onServiceConnected runs.
		activity.bindService(new Intent(getActivity(), BigAntMainService.class),
				mConnection, Context.BIND_AUTO_CREATE);
		super.onAttach(activity);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			try {
				// The camera is told to write the full image to a new file under the picture
				// folder; if the file or the camera launch fails, the error is only logged.
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(createCaptureFile()));
				startActivityForResult(intent, GET_PHOTO_CAPTURE);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case 2:
			// ACTION_PICK on the external images collection lets the user choose an existing
			// picture, returned under GET_PHOTO_IMAGE.
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
					GET_PHOTO_IMAGE);
			break;
		case 3:
			// Cancel, like any unknown id, only closes the menu.
			break;
		default:
			break;
		}
		// The item is always passed on, and the superclass result is returned.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.message_set_layout, container, false);
		return v;

	}

	@Override
	public void onDestroy() {
		// Unbinds through the activity, matching the bind made in onAttach.
		getActivity().unbindService(mConnection);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Show and hide transactions do not call onResume, so the user is re-read here when the
		// fragment becomes visible again.
		if (!hidden) {
			getUserInfo();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// Before the binding is ready mService is null and this call does nothing;
		// onServiceConnected repeats it.
		getUserInfo();
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Requests a square crop: aspectX and aspectY of 1 keep width equal to height, and outputX
		// and outputY scale the result, so a 300 by 300 selection comes back as 160 by 160 pixels.
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, GET_PHOTO_CLIPPING);
	}

	private File createCaptureFile() {
		String mPhotoDirPath = BTStaticPath.PIC_FOLDER;
		// HH is a 24-hour field, so shots taken twelve hours apart get different names.
		String mPhotoFileName = DateFormat.format("yyyyMMdd_HHmmss",
				Calendar.getInstance(Locale.getDefault())) + ".jpg";
		File fileDir = new File(mPhotoDirPath);
		fileDir.mkdirs();
		// Folder and name are joined without a separator, so PIC_FOLDER must end with one; two
		// captures within the same second get the same name. The path is stored in
		// BTStaticPath.mPhotoPath for onActivityResult.
		File photo = new File(mPhotoDirPath + mPhotoFileName);
		BTStaticPath.mPhotoPath = mPhotoDirPath + mPhotoFileName;
		return photo;
	}

	/**
	 * With no looper argument, the handler uses the looper of the thread that constructs the
	 * fragment. Message 0 redraws from mSelfItem; message 1 re-reads the user from the service and
	 * then posts 0.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				showUserInfo();
				break;
			case 1:
				try {
					mSelfItem = mService.getUserByLoginName(mService
							.getSelfLoginName());
					mHandler.sendEmptyMessage(0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 查询本地用户信息
	 */
	final synchronized void getUserInfo() {
		// Reads the user into mSelfItem right away, then posts message 0 after 10 ms so the
		// drawing runs from the handler. With flag_changeImage set, message 1 also fires after 500
		// ms, so the user is fetched twice. Without a bound service nothing happens, and errors
		// are only logged.
		try {
			if (mService != null) {
				if (flag_changeImage) {
					mHandler.sendEmptyMessageDelayed(1, 500);
				}
				mSelfItem = mService.getUserByLoginName(mService
						.getSelfLoginName());
				mHandler.sendEmptyMessageDelayed(0, 10);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final synchronized void showUserInfo() {
		// The user block shows only for a loaded user whose name is non-empty. The photo helper
		// also receives the user's status, looked up through the service by login name.
		if (mSelfItem != null && mSelfItem.getName().length() != 0) {
			mUserInfo.setVisibility(View.VISIBLE);
			// 显示用户名称
			mUserName.setText(mSelfItem.getName());
			// 显示用户备注
			mUserNote.setText(mSelfItem.getNote());
			// 显示头像
			BTUserPhoto.setUserPhoto(
					mPhoto,
					mSelfItem,
					getActivity(),
					BTUtils.getUserStatus(mService, mSelfItem.getLoginName()));
		} else {
			mUserInfo.setVisibility(View.GONE);
		}

	}

	/** 本地业务中心服务的连接接口 */
	private ServiceConnection mConnection = new ServiceConnection() {

		// asInterface turns the binder into the AIDL interface, a proxy when the service runs in
		// another process.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// 将服务接口转换成自定义接口
			mService = BigAntIMainService.Stub.asInterface(service);
			try {
				// The OA row is shown only when the service returns exactly two non-empty strings:
				// index 0 is the displayed name and index 1 the package to launch.
				mAppInfo = mService.getAppInfo();
				if (mAppInfo.length == 2 && !TextUtils.isEmpty(mAppInfo[0])
						&& !TextUtils.isEmpty(mAppInfo[1])) {
					mOpenOA.setVisibility(View.VISIBLE);
					mAppName.setText(mAppInfo[0]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Loads the user now, since a call from onResume made before the binding finished
			// found mService null.
			getUserInfo();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// After this, getUserInfo does nothing until a new connection arrives.
			mService = null;
		}
	};
	/**
	 * Set after a successful photo upload. Once true, it stays true for this fragment, so each
	 * later getUserInfo adds the delayed re-query.
	 */
	private boolean flag_changeImage = false;
	/** 系统appinfo */
	String[] mAppInfo;
}
