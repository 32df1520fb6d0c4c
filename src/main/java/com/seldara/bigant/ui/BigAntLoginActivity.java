/*
 * Runs the login screen. It fills the fields from the base class's `config`, then starts a login
 * when the button is pressed, or from onCreate when auto-login applies and the main service is not
 * running. doLogin checks the name, the network and the server address, shows a connecting dialog,
 * saves the fields to config, and starts BigAntMainService with a JSON "params" extra. The service
 * answers with broadcasts that LoginBroadcastReciever routes to onConnected, OnConnectFailed,
 * onLoginError and onLoginOK. Those callbacks swap the two progress dialogs and finally open the
 * main activity, or return a result to a share caller. If the service is already running and
 * logged in, the bind made in onResume skips straight to the main activity.
 */
package com.seldara.bigant.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldara.bigant.R;
import com.seldara.bigant.data.ServerInfo;
import com.seldara.bigant.service.BigAntIMainService;
import com.seldara.bigant.service.BigAntMainService;
import com.seldara.bigant.updater.BTUpdateChecker;
import com.seldara.bigant.utilites.BTErrorCode;
import com.seldara.bigant.utilites.BTFunctionSwitch;
import com.seldara.bigant.utilites.BTLogger;
import com.seldara.bigant.utilites.BTUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class BigAntLoginActivity extends BigAntBaseActivity {

    private final String               TAG             = BigAntLoginActivity.class.getSimpleName();
    /**
     * Message codes for mHandler: MSG_EXIT broadcasts the stop request and finishes, and
     * MSG_LOGINBTN_ENABLE makes the login button clickable again.
     */
    private final static int           MSG_EXIT        = 0;

    private final static int           MSG_LOGINBTN_ENABLE = 1;

    /**
     * Held by doSave and init while the checkbox and field state is copied to or from config.
     */
    private final Object               mLock           = new Object();

    private EditText                   mEditTextLoginName;
    private EditText                   mEditTextPassword;
    private TextView                   mTextVersion;
    /**
     * Made unclickable on each click and re-enabled 500 ms later through MSG_LOGINBTN_ENABLE.
     */
    Button                             mButtonLogin;

    private Button                     mTextVieSettings;

    /**
     * The two checkbox listeners keep auto-login from being on without remember: unchecking
     * remember unchecks auto, and checking auto checks remember.
     */
    CheckBox                           mCheckBoxRemember;
    CheckBox                           mCheckBoxAutoSign;

    /**
     * Set when the bind succeeds and cleared on disconnect; only onServiceConnected queries it.
     */
    BigAntIMainService                 mService;

    /**
     * Created lazily by connectSuccess once the connection stage is over, replacing the connecting
     * prompt.
     */
    private BigAntCustomProgressSmallDialog mValidatingDialog; // 登录验证对话框

    /* 设置是否分享页面过来的登录 */
    private boolean                    mIsShare        = false;

    private View                       mLoginView;

    /* 初始密码 */
    String                             mDefaultPwd     = "";

    /**
     * Created once in onCreate, registered in every onResume and unregistered in every onStop, so
     * broadcasts are handled only between those calls.
     */
    private LoginBroadcastReciever     mReceiver;

    /**
     * Counts automatic resends after error 929. doLogin, a final error and a success all reset it.
     * Trace: first 929 gives 0<2, so it becomes 1 and resends; the second gives 2 and resends; the
     * third fails 2<2, so it resets to 0 and the error is shown, giving at most three commands per
     * attempt.
     */
    int                                mOutTimeCount   = 0;

    /* 开始登录后提示对话框 */
    BigAntCustomProgressSmallDialog    mConnectingPromptDialog        = null;

    /**
     * Bound only from onResume, and only when the service is already running and no account change
     * was requested.
     */
    private ServiceConnection          mConnection     = new ServiceConnection() {

                                                           @Override
                                                           public void onServiceDisconnected( ComponentName name )
                                                           {
                                                               mService = null;
                                                           }

                                                           @Override
                                                           public void onServiceConnected( ComponentName name,
                                                                   IBinder binder )
                                                           {
                                                               // Wraps the binder in the AIDL proxy so login status
                                                               // can be asked across processes.
                                                               mService = BigAntIMainService.Stub.asInterface( binder );
                                                               try
                                                               {
                                                                   // "ChangeAccount" means the user came here to log in
                                                                   // as someone else, so an existing session must not
                                                                   // skip this screen.
                                                                   boolean changeAccount = getIntent().getBooleanExtra( "ChangeAccount",
                                                                           false );
                                                                   if ( changeAccount == false
                                                                           && mService.getLoginStatus() )
                                                                   {
                                                                       startMain();
                                                                   }
                                                               }
                                                               catch ( RemoteException e )
                                                               {
                                                                   // If the status query fails, the login screen simply
                                                                   // stays shown.
                                                                   e.printStackTrace();
                                                               }
                                                           }
                                                       };

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_bigantlogin );
        // With the switch on, the default background is set first, then replaced by the image at
        // the path saved from an earlier onLoginOK, but only if that file exists.
        if ( BTFunctionSwitch.mAutoLoginBg )
        {
            mLoginView = findViewById( R.id.login );
            mLoginView.setBackgroundResource( R.drawable.background );
            String mLoginBg = config.mLoginBg;
            if ( !TextUtils.isEmpty( mLoginBg ) && new File( mLoginBg ).exists() )
            {
                BitmapDrawable d = new BitmapDrawable( getResources(), mLoginBg );
                mLoginView.setBackgroundDrawable( d );
            }
        }

        try
        {
            // The package lookup at the top of init can throw; if it does, the listeners and saved
            // values set later in init are not applied.
            init();
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            e.printStackTrace();
        }

        mReceiver = new LoginBroadcastReciever();
        // Decides in onLoginOK whether to return a result to the caller instead of opening the
        // main screen.
        mIsShare = isShareTurn( getIntent() );

        // 有新版本时提示下载，下载出错由 bigant_update_error 告知
        if ( BTFunctionSwitch.mUpdateCheck )
        {
            BTUpdateChecker.getInstance().init( this );
            BTUpdateChecker.getInstance().check();
        }

        // On the first run only the flag is cleared, so no automatic login happens.
        if ( config.mFirstRun )
        {
            config.setFirstRun( false );
        }
        else
        {
            // Auto-login happens when the saved flag is on or the login state is 1, no account
            // change was asked for, and the service is not running. The running case is handled by
            // the bind in onResume.
            if ( ( config.mAutoLogin || config.getLoginState() == 1 )
                    && !getIntent().getBooleanExtra( "ChangeAccount", false ) && !isServiceRunning() )
            {
                doLogin();
            }
        }

    }

    /**
     * Created during field initialisation on the UI thread, so the no-argument Handler posts to
     * the main looper.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler()
                     {
                         @Override
                         public void handleMessage( Message msg )
                         {
                             switch ( msg.what )
                             {
                                 case MSG_LOGINBTN_ENABLE:
                                     mButtonLogin.setClickable( true );
                                     break;

                                 case MSG_EXIT:
                                     Intent intent = new Intent();
                                     // The same action is broadcast when either progress dialog is
                                     // cancelled.
                                     intent.setAction( "stopBackgroundService" );
                                     sendBroadcast( intent );
                                     finish();
                                     break;
                                 default:
                                     break;
                             }
                         }

                     };

    /**
     * 判断是否从分享页面跳转过来的登录，如果是为true
     * 
     * @return 是否需要登录后返回分享页
     */
    public boolean isShareTurn( Intent intent )
    {
        // False when the extra is absent.
        return intent.getBooleanExtra( "isShare", false );
    }

    /**
     * 
     * @Title: doLogin
     * @Description: 发起登陆请求
     */
    final void doLogin()
    {
        // 登录参数获取
        String username = mEditTextLoginName.getText().toString();
        // Resetting here gives every user-started attempt its own two 929 retries.
        mOutTimeCount = 0;
        // 判断用户名是否为空
        if ( username.length() == 0 )
        {
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText( this, R.string.login_accountprompt, 0 ).show();
        }
        else
        {
            // 判断网络是否可用
            if ( !BTUtils.isNetworkAvailable( getApplicationContext() ) )
            {
                // Returns before anything is saved or sent; the dialog offers system settings or
                // closes this screen.
                doNetworkSetting();
                return;
            }
            // 判断服务器地址是否正确
            if ( !TextUtils.isEmpty( config.mServerIP ) && config.mServerPort >= 0 )
            {
                ServerInfo serverInfo = new ServerInfo();

                serverInfo.m_serverName = config.mServerIP;
                serverInfo.m_serverPort = config.mServerPort;
                // The prompt appears and the entered values are saved to config before the command
                // is sent to the service.
                showConnectingPrompt();
                doSave();
                signinIsOK();
            }
            else
            {
                startActivity( new Intent( this, BigAntLoginSettings.class ) );
                return;
            }
        }
        return;
    }

    /**
     * 网络不可用时提示打开系统设置
     */
    private void doNetworkSetting()
    {
        final BigantCustomDialog dialog = new BigantCustomDialog( this, true );
        dialog.getTitle().setText( getString( R.string.gen_network_unaviable ) );
        dialog.getContent().setText( getString( R.string.gen_network_config ) );
        dialog.getOkBtn().setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                dialog.cancelDialog();
                // This action string opens the top-level system settings screen.
                startActivity( new Intent( "android.settings.SETTINGS" ) );
            }
        } );
        dialog.getCancelBtn().setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                dialog.cancelDialog();
                finish();
            }
        } );
        dialog.showDialog();
    }

    private void doSave()
    {
        // Called from doLogin and from onStop, so entered text is saved even when no login
        // follows. The password is stored whatever the checkboxes say; init shows it again only
        // when auto-login is set.
        synchronized ( mLock )
        {
            config.mUserName = mEditTextLoginName.getText().toString();
            config.mRemember = mCheckBoxRemember.isChecked();
            config.mAutoLogin = mCheckBoxAutoSign.isChecked();
            config.mPassword = mEditTextPassword.getText().toString();
            config.mPwdType = "ATEN"; // 加密类型为ATEN
            config.saveConfigs();
        }
    }

    /**
     * 判断服务是否开启
     * 
     * @return true 表示正在运行，false 表示没有运行
     */
    private boolean isServiceRunning()
    {
        // Compares each running service's class name with BigAntMainService; on newer Android
        // versions the list holds only this app's own services.
        ActivityManager manager = (ActivityManager) getSystemService( ACTIVITY_SERVICE );
        for ( ActivityManager.RunningServiceInfo service : manager.getRunningServices( Integer.MAX_VALUE ) )
        {
            if ( BigAntMainService.class.getName().equals( service.service.getClassName() ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The action strings here must match the ones compared in LoginBroadcastReciever.onReceive.
     */
    private void registerBroadcast()
    {
        // 注册广播接收机
        IntentFilter filter = new IntentFilter();
        filter.addAction( "onConnected" );
        filter.addAction( "OnConnectFailed" );
        filter.addAction( "OnDisconnected" );
        filter.addAction( "onLoginError" );
        filter.addAction( "onLoginOK" );
        filter.addAction( "bigant_update_error" );
        filter.addAction( "bigant_vpn_status_answer" );
        registerAppReceiver( mReceiver, filter );

    }

    /**
     * Sends {"loginflag":false} as the "params" string extra; startService starts the service if
     * needed and delivers the intent to it. Error-929 retries call this again directly.
     */
    final void sendLoginCommand()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put( "loginflag", false );
        }
        catch ( JSONException e )
        {
            e.printStackTrace();
        }
        Intent service = new Intent( this, BigAntMainService.class );
        service.putExtra( "params", json.toString() );
        startService( service );
    }

    /**
     * 初始密码提示对话框
     */
    private void showAlertDialog()
    {
        // The cancel button is hidden, so the only way out is OK, which opens BigAntModifyPassword
        // with "forceModify" and finishes this screen.
        final BigantCustomDialog dialog = new BigantCustomDialog( this, false );
        dialog.getTitle().setText( R.string.init_passwd_title );
        dialog.getContent().setText( R.string.init_passwd_content );
        dialog.getOkBtn().setText( R.string.init_passwd_mark );
        dialog.getOkBtn().setTextColor( 0xff169bde );
        // A fully transparent ARGB value, so only the button group's background shows.
        dialog.getOkBtn().setBackgroundColor( 0x00000000 );
        dialog.getOkBtn().setTextSize( 14 );
        dialog.getBtnGroupView().setBackgroundResource( R.drawable.custom_dialog_bg_swhole );
        dialog.setCancelBtnGone();
        dialog.getOkBtn().setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                Intent intent = new Intent( BigAntLoginActivity.this, BigAntModifyPassword.class );
                intent.putExtra( "forceModify", true );
                startActivity( intent );
                dialog.cancelDialog();
                finish();
            }
        } );
        dialog.showDialog();
    }

    /**
     * One dialog is reused across attempts; it is dismissed before being set up and shown again,
     * so repeated logins do not stack prompts.
     */
    private void showConnectingPrompt()
    {
        String prompt = getString( R.string.wait_a_moment );
        if ( mConnectingPromptDialog == null )
        {
            mConnectingPromptDialog = BigAntCustomProgressSmallDialog.createDialog( this );
        }
        mConnectingPromptDialog.dismiss();
        mConnectingPromptDialog.setCancelable( false );
        mConnectingPromptDialog.setMessage( prompt );
        mConnectingPromptDialog.setTitle( R.string.connecting_title );
        // The back key cannot cancel it, but touching outside does, and that runs the listener
        // below.
        mConnectingPromptDialog.setCanceledOnTouchOutside( true );// 设置点击外部对话框是否关闭
        mConnectingPromptDialog.setOnCancelListener( new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel( DialogInterface dialog )
            {
                // Cancelling during the connection stage broadcasts the stop request and closes
                // the prompt.
                Intent intent = new Intent();
                intent.setAction( "stopBackgroundService" );
                BigAntLoginActivity.this.sendBroadcast( intent );
                mConnectingPromptDialog.dismiss();
            }

        } );
        mConnectingPromptDialog.show();
    }

    private void unregisterBroadcast()
    {
        unregisterReceiver( mReceiver );
    }

    /**
     * The code extra is not used; the prompt is closed and a short failure toast is shown. The
     * receiver ignores the return value.
     */
    public boolean OnConnectFailed( int timeOut )
    {
        if ( mConnectingPromptDialog != null )
        {
            mConnectingPromptDialog.dismiss();
        }

        Toast.makeText( this, getString( R.string.connect_failed ), 0 ).show();
        return true;
    }

    /**
     * Returns false and does nothing else.
     */
    public boolean OnDisconnected( int code )
    {
        return false;
    }

    public boolean OnLogout()
    {
        return false;
    }

    /**
     * Called on "onConnected": the connecting prompt gives way to the validating dialog. That
     * dialog cannot be dismissed by an outside touch, and a back-key cancel broadcasts the stop
     * request.
     */
    public void connectSuccess()
    {
        if ( mConnectingPromptDialog != null )
        {
            mConnectingPromptDialog.dismiss();
        }
        if ( mValidatingDialog == null )
        {
            mValidatingDialog = BigAntCustomProgressSmallDialog.createDialog( this );
        }
        mValidatingDialog.setMessage( getString( R.string.logining ) );
        mValidatingDialog.setOnCancelListener( new DialogInterface.OnCancelListener()
        {

            @Override
            public void onCancel( DialogInterface dialog )
            {
                Intent intent = new Intent();
                intent.setAction( "stopBackgroundService" );
                BigAntLoginActivity.this.sendBroadcast( intent );
            }
        } );
        mValidatingDialog.setCanceledOnTouchOutside( false );
        mValidatingDialog.show();
    }

    /**
     * 
     * @Title: init
     * @Description: 数据初始化
     */
    public void init() throws PackageManager.NameNotFoundException
    {
        // Views must be looked up before setEvent and before the saved values below are applied.
        mButtonLogin = (Button) findViewById( R.id.nextButton );
        mTextVieSettings = (Button) findViewById( R.id.settingsButton );
        mEditTextLoginName = (EditText) findViewById( R.id.userName );
        mEditTextPassword = (EditText) findViewById( R.id.password );
        mCheckBoxRemember = (CheckBox) findViewById( R.id.isRemember );
        mCheckBoxAutoSign = (CheckBox) findViewById( R.id.isAutoLogin );// 是否自动登录
        mTextVersion = (TextView) findViewById( R.id.appVersion );

        // Shown as "V " followed by the package's versionName.
        String versionName = getPackageManager().getPackageInfo( getPackageName(), 0 ).versionName;
        mTextVersion.setText( "V " + versionName );

        setEvent();
        // 是记住用户
        if ( config.mRemember )
        {
            mEditTextLoginName.setText( config.mUserName );
        }
        // 是否自动登录
        if ( config.mAutoLogin )
        {
            mEditTextPassword.setText( config.mPassword );
        }
        // 设置控件的状态
        synchronized ( mLock )
        {
            mCheckBoxRemember.setChecked( config.mRemember );
            mCheckBoxAutoSign.setChecked( config.mAutoLogin );
        }

    }

    /**
     * 返回后退出程序
     */
    @Override
    public void onBackPressed()
    {
        // The message is handled after super.onBackPressed returns, so the stop broadcast is sent
        // as the screen closes.
        mHandler.sendEmptyMessage( MSG_EXIT );
        super.onBackPressed();
    }

    /**
     * The type extra is not used; the dialogs move to the validating stage.
     */
    public boolean onConnected( int type )
    {
        connectSuccess();
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    public boolean onLoginError( int errorCode )
    {
        // The numeric code is turned into display text by BTErrorCode before being shown.
        signinError( BTErrorCode.getErrorInfo( this, errorCode ) );
        return true;
    }

    public boolean onLoginOK()
    {
        if ( mConnectingPromptDialog != null )
        {
            mConnectingPromptDialog.dismiss();
        }
        if ( mValidatingDialog != null )
        {
            mValidatingDialog.dismiss();
        }
        // A share caller gets RESULT_OK and is returned to, instead of the main screen being
        // opened.
        if ( !mIsShare )
        {
            startMain();
        }
        else
        {
            setResult( RESULT_OK, new Intent() );
            finish();
        }
        return true;
    }

    @Override
    protected void onResume()
    {
        BTLogger.loge( "BigAntLoginActivity", "onResume" );
        super.onResume();
        // BIND_AUTO_CREATE is used only when the service is already running, so this bind does not
        // start a new login.
        if ( isServiceRunning()
                && !getIntent().getBooleanExtra( "ChangeAccount", false ) )
        {

            Intent service = new Intent( this, BigAntMainService.class );
            bindService( service, mConnection, Context.BIND_AUTO_CREATE );

        }
        registerBroadcast();
    }

    @Override
    protected void onStop()
    {
        // Runs in this order: stop receiving broadcasts, persist the fields, then unbind.
        // unbindService throws when nothing was bound, which happens whenever onResume skipped the
        // bind, so that exception is swallowed.
        unregisterBroadcast();
        doSave();
        try
        {
            unbindService( mConnection );
        }
        catch ( Exception e )
        {
        }
        super.onStop();
    }

    /**
     * 
     * @Title: setEvent
     * @Description: 事件监听设置
     */
    public void setEvent()
    {
        // 登陆事件监听
        mButtonLogin.setOnClickListener( new Button.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                mButtonLogin.setClickable( false );// 防止登陆界面短时间连续触发登陆，打开两次主界面
                doLogin();
                mHandler.sendEmptyMessageDelayed( MSG_LOGINBTN_ENABLE, 500 );
            }
        } );

        // 设置页面跳转
        mTextVieSettings.setOnClickListener( new TextView.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                Intent intent = new Intent( BigAntLoginActivity.this, BigAntLoginSettings.class );
                startActivity( intent );
            }
        } );

        // 是否记住用户的监听
        mCheckBoxRemember.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
            {
                // The listener writes config directly, so the choice is kept even before doSave
                // runs.
                config.mRemember = isChecked;
                if ( !isChecked )
                {
                    mCheckBoxAutoSign.setChecked( isChecked );
                }
            }
        } );

        // 是否自动登录事件监听
        mCheckBoxAutoSign.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
            {
                config.mAutoLogin = isChecked;
                if ( isChecked )
                {
                    mCheckBoxRemember.setChecked( isChecked );
                }
            }
        } );
    }

    public void showNetworkExc()
    {
        // Called by the receiver for "bigant_update_error".
        Toast.makeText( this, R.string.file_update_info, 0 ).show();
    }

    public void signinError( String error )
    {
        // Both progress dialogs are closed before the error toast, whichever stage the failure
        // came from.
        if ( mConnectingPromptDialog != null )
        {
            mConnectingPromptDialog.dismiss();
        }
        if ( mValidatingDialog != null )
        {
            mValidatingDialog.dismiss();
        }

        Toast.makeText( this, error, 0 ).show();
    }

    public void signinIsOK()
    {
        // Login success at this point only means the command was sent; the real result arrives
        // later as a broadcast.
        sendLoginCommand();
    }

    public void startMain()
    {
        if ( mConnectingPromptDialog != null )
        {
            mConnectingPromptDialog.dismiss();
        }
        if ( mValidatingDialog != null )
        {
            mValidatingDialog.dismiss();
        }

        // A forced password change needs the switch, a non-empty default password from the last
        // onLoginOK broadcast, and a typed password equal to it. For example, if the broadcast
        // carried the same text the user typed, the alert opens instead of the main screen.
        if ( BTFunctionSwitch.mOnceModifyPWD && !TextUtils.isEmpty( mDefaultPwd )
                && mEditTextPassword.getText().toString().equals( mDefaultPwd ) )
        {
            showAlertDialog();
        }
        else
        {
            Intent intent = new Intent();
            intent.setClass( this, BigAntMainActivity.class );
            // NEW_TASK with CLEAR_TOP, followed by finish, leaves the login screen off the back
            // stack.
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
            startActivity( intent );
            finish();
        }
    }

    /**
     * Dispatches on the action string. The three connection actions share the "type" extra, which
     * defaults to -1.
     */
    class LoginBroadcastReciever extends BroadcastReceiver
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            if ( intent.getAction().equals( "onConnected" ) )
            {
                int type = intent.getIntExtra( "type", -1 );
                onConnected( type );
            }
            else if ( intent.getAction().equals( "OnConnectFailed" ) )
            {
                int timeOut = intent.getIntExtra( "type", -1 );
                OnConnectFailed( timeOut );
            }
            else if ( intent.getAction().equals( "OnDisconnected" ) )
            {
                int code = intent.getIntExtra( "type", -1 );
                OnDisconnected( code );
            }
            else if ( intent.getAction().equals( "onLoginError" ) )
            {
                // 错误码929时最多重试两次登录
                int errorCode = intent.getIntExtra( "errorcode", 0 );
                // Error 929 is resent silently while fewer than two retries have been made; any
                // other code, or a third 929, is shown.
                if ( ( errorCode == 929 ) && ( mOutTimeCount < 2 ) )
                {
                    mOutTimeCount++;
                    sendLoginCommand();
                }
                else
                {
                    mOutTimeCount = 0;
                    onLoginError( errorCode );
                }

            }
            else if ( intent.getAction().equals( "onLoginOK" ) )
            {
                // The domain, database name and background path are persisted; the background path
                // is read by onCreate the next time this screen opens.
                String domainName = intent.getStringExtra( "domainName" );
                String database = intent.getStringExtra( "dbName" );
                String loginBg = intent.getStringExtra( "loginBg" );
                mDefaultPwd = intent.getStringExtra( "defaultPwd" );
                config.mDomainName = domainName;
                config.mDBName = database;
                config.mLoginBg = loginBg;
                config.saveConfigs();
                mOutTimeCount = 0;
                onLoginOK();
            }
            else if ( intent.getAction().equals( "bigant_update_error" ) )
            {
                showNetworkExc();
            }
        }
    }

}
