/*
 * Activity screen where the logged-in user edits their own profile and submits the changes.
 * onCreate inflates the layout, finds and labels the row widgets, then binds to the main service.
 * Only when that connection arrives does it fetch the user's record, fill the form and attach the
 * click listeners, so no button reacts before then. Sex and birthday live in mSex and mBirthday
 * rather than being read back from widgets; the checkbox handlers and the date picker update them.
 * On confirm, the form becomes a semicolon-separated key=value string sent through the service,
 * the same values are broadcast, and the screen closes.
 */
package com.seldara.bigant.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.seldara.bigant.R;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.data.BTUserItemInformation;
import com.seldara.bigant.service.BigAntIMainService;
import com.seldara.bigant.service.BigAntMainService;
import com.seldara.bigant.utilites.BTDateTimePicker;
import com.seldara.bigant.utilites.BTDateUtil;

public class BigAntModifyUserInfo extends BigAntBaseActivity {
	private ImageButton mBackBtn;
	private TextView mTitleName;
	private TextView mNameKey;
	private TextView mNameValue;
	private TextView mSexKey;
	private CheckBox mSexMale;
	private CheckBox mSexFemale;
	private TextView mBirthKey;
	EditText mBirthValue;
	private TextView mDepartKey;
	private EditText mDepartValue;
	private TextView mJobKey;
	EditText mJobValue;
	private TextView mOPhoneKey;
	EditText mOPhoneValue;
	private TextView mMPhoneKey;
	EditText mMPhoneValue;
	private TextView mEmailKey;
	EditText mEmailValue;
	private Button mOkBtn;
	
//	用户服务，用于获取本人信息并向服务器发送修改指令。
	BigAntIMainService mService;
	/**
	 * True only when bindService succeeded, so onDestroy unbinds just a binding that was actually
	 * made.
	 */
	private boolean mBound;
	
//	界面上的数据
	String mSex = "0";
	/**
	 * Birthday text sent to the server; it stays null until updateInfos or the picker sets it, and
	 * StringBuffer then appends the text null.
	 */
	String mBirthday;
	
//	用户信息封装类，记录着用户的所用信息，在界面的初始化中，需要显示其中的值。
	BTUserItem mSelf;
	
	/**
	 * Every form row is an included layout reusing the ids textview_key and edittext_value, so
	 * each row container is found first and its children are looked up inside it; searching from
	 * the activity would always hit the first row's children.
	 */
	private void findmViewByID(){
		mBackBtn = (ImageButton) findViewById(R.id.button_back);
		mTitleName = (TextView) findViewById(R.id.textview_title);
		
//	    加载姓名控件
		View view_name = (View) findViewById(R.id.mygroup_list_background_setting);
		mNameKey = (TextView) view_name.findViewById(R.id.textview_key);
		mNameValue = (TextView) view_name.findViewById(R.id.edittext_value);
		
		View view_sex = (View) findViewById(R.id.mygroup_list_rlt_sex);
		mSexKey = (TextView) view_sex.findViewById(R.id.textview_key);
		mSexMale = (CheckBox) view_sex.findViewById(R.id.checkbox_sex_male);
		mSexFemale = (CheckBox) view_sex.findViewById(R.id.checkbox_sex_female);
		
//		加载生日控件
		View view_birthday = (View) findViewById(R.id.mygroup_list_background_setting_birth);
		mBirthKey = (TextView) view_birthday.findViewById(R.id.textview_key);
		mBirthValue = (EditText) view_birthday.findViewById(R.id.edittext_value);
		
		View view_apartment = (View) findViewById(R.id.mygroup_list_background_apartment);
		mDepartKey = (TextView) view_apartment.findViewById(R.id.textview_key);
		mDepartValue = (EditText) view_apartment.findViewById(R.id.edittext_value);
		
		View view_jobname = (View) findViewById(R.id.mygroup_list_background_setting_job_title);
		mJobKey = (TextView) view_jobname.findViewById(R.id.textview_key);
		mJobValue = (EditText) view_jobname.findViewById(R.id.edittext_value);
		
		View view_ophone = (View) findViewById(R.id.mygroup_list_background_setting_ophone);
		mOPhoneKey = (TextView) view_ophone.findViewById(R.id.textview_key);
		mOPhoneValue = (EditText) view_ophone.findViewById(R.id.edittext_value);
		
		View view_mphone = (View) findViewById(R.id.mygroup_list_background_setting_mphone);
		mMPhoneKey = (TextView) view_mphone.findViewById(R.id.textview_key);
		mMPhoneValue = (EditText) view_mphone.findViewById(R.id.edittext_value);
		
		View view_email = (View) findViewById(R.id.mygroup_list_background_setting_email);
		mEmailKey = (TextView) view_email.findViewById(R.id.textview_key);
		mEmailValue = (EditText) view_email.findViewById(R.id.edittext_value);
		
		mOkBtn = (Button) findViewById(R.id.buttonSMgr);
	}
	

//	对于CHI指令的字符串的拼装
	final String getCmdInfoStr() {
//		SEX;BIRTHDAY;JOBTITLE;OPHONE;MOBILE;EMAIL
		return new StringBuffer()
		.append("SEX=").append(mSex).append(";")
		.append("BIRTHDAY=").append(mBirthday).append(";")
		.append("JOBTITLE=").append(mJobValue.getText().toString()).append(";")
		.append("OPHONE=").append(mOPhoneValue.getText().toString()).append(";")
		.append("MOBILE=").append(mMPhoneValue.getText().toString()).append(";")
		.append("EMAIL=").append(mEmailValue.getText().toString()).toString();
	}
	
	/**
	 * Name and department are shown but disabled, and neither appears in the command string or the
	 * broadcast, so they cannot be changed from here.
	 */
	private void initView() {
		mBackBtn.setVisibility(View.VISIBLE);
		mTitleName.setText(R.string.my_modify_information);
		
//		设定姓名不可更改
		mNameValue.setFocusable(false);
		mNameValue.setEnabled(false);
		
		mNameKey.setText(R.string.register_name);
		mSexKey.setText(R.string.register_sex);
		mBirthKey.setText(R.string.register_birth);
		// TYPE_NULL keeps the soft keyboard away, so the birthday changes only through the picker
		// opened by the click listener.
		mBirthValue.setInputType(InputType.TYPE_NULL);//不可编辑
		mBirthValue.setMaxWidth(10);
		mDepartKey.setText(R.string.register_depart);
		
//		设置部门不可修改
		mDepartValue.setFocusable(false);
		mDepartValue.setEnabled(false);
		
		mJobKey.setText(R.string.register_jobname);
		mOPhoneKey.setText(R.string.register_ophone);
		mOPhoneValue.setInputType(InputType.TYPE_CLASS_PHONE);
		mMPhoneKey.setText(R.string.register_mphone);
		mMPhoneValue.setInputType(InputType.TYPE_CLASS_PHONE);
		mEmailKey.setText(R.string.register_email);
		mEmailValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
	}
	
	/**
	 * Runs from onServiceConnected after mSelf is loaded, so mService is already set when the
	 * confirm handler uses it.
	 */
	final void setListeners(){
		mBackBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
//		生日值点击的时候
		mBirthValue.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPickDate();
			}
		});
		
//		确定按钮点击的时候
		mOkBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
//				向服务器发送指令，修改自己的信息。
				String cmdStr = getCmdInfoStr();
				try {
					// A failed remote call only prints the trace; the broadcast, toast and finish
					// still run, so the screen closes either way.
					mService.sendCHICommand(cmdStr);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
//				发送广播，通知本人信息已修改。
				BTUserItemInformation userinfo = new BTUserItemInformation();
				userinfo.setSex(mSex);
				userinfo.setBirth(mBirthday);
				userinfo.setJobTitel(mJobValue.getText().toString());
				userinfo.setOPhone(mOPhoneValue.getText().toString());
				userinfo.setMobile(mMPhoneValue.getText().toString());
				userinfo.setEmail(mEmailValue.getText().toString());
				// Receivers must register this exact action string and read the info object from
				// the extra named infos; only the six editable fields are filled.
				Intent updateSelfInfoIntent = new Intent("bigant_modify_user_info");
				updateSelfInfoIntent.putExtra("infos", userinfo);
				sendBroadcast(updateSelfInfoIntent);
				
				Toast.makeText(BigAntModifyUserInfo.this, R.string.info_applytoserver, Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		
		mSexMale.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// CheckBox toggles itself before the listener runs, so updateSexView restores a
				// consistent state: male checked and female cleared, even when male was clicked
				// while already checked.
				mSex = "1";
				updateSexView(mSex);
			}
		});
		
		mSexFemale.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSex = "2";
				updateSexView(mSex);
			}
		});
	}
	
	/**
	 * The stored birthday is converted to the picker's format, e.g. 1990-05-17 becomes 19900517;
	 * with no birthday, defdata stays null.
	 */
	final void showPickDate(){
//		把生日转换成日期选择器需要的格式
		String defdata = null;
		if (!TextUtils.isEmpty(mBirthday)) {
			defdata = BTDateUtil.dataStrTodataStr(mBirthday,
					"yyyy-MM-dd", "yyyyMMdd");
		}
//		1: 只选择日期
		BTDateTimePicker picker = new BTDateTimePicker(this,defdata,1);
		// The output format matches the stored format, so the picked value can be kept and sent
		// without conversion.
		picker.setOutFormat("yyyy-MM-dd");
		picker.setListener(new BTDateTimePicker.BIDateTimePickListener() {
			
			@Override
			public void onDateTimePickListener(String date) {
				mBirthday = date;
				mBirthValue.setText(date);
			}
		});
		picker.showDialog();
	}

	/**
	 * Does nothing when mSelf or its information is null, leaving the fields empty and mSex at its
	 * initial 0.
	 */
	final void updateInfos() {
		if (mSelf != null) {
			mNameValue.setText(mSelf.getName());
//			以下，如果数据都不为空的话，那么就填充进输入框中。
			if (mSelf.getInformation() != null) {
				String birth = mSelf.getInformation().getBirth();
				if (!TextUtils.isEmpty(birth)) {
					// Only the display is trimmed to the first 10 characters, e.g. 1990-05-17
					// 00:00:00 shows as 1990-05-17.
					if (birth.length() > 10) {
						birth = birth.substring(0, 10);
					}
				}
				
				mBirthValue.setText(birth);
				mDepartValue.setText(mSelf.getInformation().getDeptInfo());
				mJobValue.setText(mSelf.getInformation().getJobTitel());
				mOPhoneValue.setText(mSelf.getInformation().getOPhone());
				mMPhoneValue.setText(mSelf.getInformation().getMobile());
				mEmailValue.setText(mSelf.getInformation().getEmail());
				
//				把原值记录起来，修改后再去进行网络传送。
				mSex = mSelf.getInformation().getSex();
				// The untrimmed birth value goes into mBirthday, so that is what gets sent unless
				// the picker replaces it.
				mBirthday = mSelf.getInformation().getBirth();
				
//				对界面进行填充。
				updateSexView(mSex);
			}
		}
	}

	/**
	 * 1 checks male and 2 checks female; anything else, including null or the initial 0, clears
	 * both boxes.
	 */
	final void updateSexView(String sex) {
		if ("1".equalsIgnoreCase(sex)) {//该用户为男
			mSexMale.setChecked(true);
			mSexFemale.setChecked(false);
		}else{
			if ("2".equalsIgnoreCase(sex)) {//该用户为女
				mSexMale.setChecked(false);
				mSexFemale.setChecked(true);
			}else{//默认状态
				mSexMale.setChecked(false);
				mSexFemale.setChecked(false);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_userinfo);
		findmViewByID();
		initView();
		Intent bindServiceIntent = new Intent(this, BigAntMainService.class);
		// BIND_AUTO_CREATE starts the service if it isn't running; the form stays empty until
		// onServiceConnected runs.
		mBound = bindService(bindServiceIntent, mConnect, Context.BIND_AUTO_CREATE);
		
	}
	
	@Override
	protected void onDestroy() {
		// Unbinding follows a successful bindService, even if the connection never came up.
		if (mBound) {
			unbindService(mConnect);
			mBound = false;
		}
		// Drops the remote interface so nothing on this screen keeps using it after the activity
		// is gone.
		mService = null;
		super.onDestroy();
	}
	
	private ServiceConnection mConnect = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface turns the raw binder into the AIDL interface used for every later call.
			mService = BigAntIMainService.Stub.asInterface(service);
			try {
				String name_str = mService.getSelfLoginName();
				// The user's own record is found by looking up the login name the service reports
				// for the current session.
				mSelf = mService.getUserByLoginName(name_str);
				updateInfos();
				// Listeners are attached only here, so if either remote call throws, no button,
				// the back button included, responds.
				setListeners();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
		}
	};
	
	
}
