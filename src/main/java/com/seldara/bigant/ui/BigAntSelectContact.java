/*
 * Runs a contact picker that a share intent or another screen can open, and then returns or
 * forwards the chosen users or group. onCreate reads the intent into a select mode, share file
 * paths or vCard text, and exclusions. It builds the contact fragment from them and binds the main
 * service. The UI is set up once the service connects and reports a logged-in state, or else after
 * the login screen returns RESULT_OK. Typing in the search box posts a delayed search to the
 * service, and its results come back through a broadcast that refreshes the search list. The OK
 * button either opens a chat with the share payload or sets a result and finishes.
 */
package com.seldara.bigant.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldara.bigant.R;
import com.seldara.bigant.data.BTGroupDisInfo;
import com.seldara.bigant.data.BTMessage;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.service.BigAntIMainService;
import com.seldara.bigant.service.BigAntMainService;
import com.seldara.bigant.ui.fragment.BigAntContactCenter;
import com.seldara.bigant.utilites.BTTextUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BigAntSelectContact extends BigAntBaseActivity
{
    public static final String TAG = "BigAntSelectContact";
    private LinearLayout mFragmentLayout;
    private EditText mSearchEdit;
    private ListView mSearchListView;
    private ImageButton mBackButton;
    /**
     * Adapter for the search result list; it is package-visible because the broadcast receiver and
     * the item listener update it directly.
     */
    ContactAdapter mSearchAdapter;
    /**
     * Fragment that owns the contact list and the selected-user list, which the adapter and item
     * listener share; it is built in onCreate before any view setup.
     */
    BigAntContactCenter mContactCenter;
    /**
     * Latest search results, assigned by the broadcast receiver from the service and handed to the
     * search adapter; null until a result broadcast arrives.
     */
    List mResultList;
    private TextView mTitle;
    private Button mSelectOkBtn;
    private Button mSelectCancelBtn;
    /**
     * Selection mode: 4 is set for share intents, otherwise the value comes from the isMulti extra
     * (default 0); modes 1, 3 and 4 make search-list taps single-select.
     */
    int mSelectMode;
    /**
     * What-codes for mUiHandler: RESUME_FUCTION_BTN restores the select-all icon, and DO_SEARCH
     * runs a search for the string in msg.obj.
     */
    private final int RESUME_FUCTION_BTN = 1;
    private final int DO_SEARCH = 2;
    ProgressBar mSearchProgressbar;
    /**
     * Created in onCreate but registered only in registerBroadcast, which records that in
     * mIsRegisted.
     */
    private ContactBroadcastReceiver mReceiver;
    private Button mSearchBtn;
    /**
     * Login names split from the semicolon-separated exclude extra; stays null when the extra is
     * absent or empty.
     */
    private List mExcludeItems;
    ImageButton mTitleFunctionBtn;
    /**
     * Set on connect and cleared on disconnect or destroy; initUI and registerBroadcast do nothing
     * while it is null.
     */
    BigAntIMainService mService;
    /**
     * Holds the bindService return value, so onDestroy unbinds only after a successful bind.
     */
    private boolean mIsBound = false;
    /**
     * Paths, or a shared URL, collected from a share intent; sent to the chat screen as filePaths
     * when non-empty.
     */
    ArrayList<String> mShareFilePaths = new ArrayList<String>();
    /**
     * Sent as the flag extra in share mode: 1 by default, 2 when the share carried a url extra
     * instead of a stream.
     */
    int mShareFlag = 1;
    /**
     * Message read from the transMsg extra only in mode 3, and returned together with the chosen
     * receiver.
     */
    BTMessage mTransMsg;
    /**
     * Echoed back as CallBackFunction when a user list is returned outside mode 3.
     */
    String mCallBackFun;
    private final int REQUEST_LOGIN = 101;
    boolean isRefreshedDone = false;
    boolean isFirstClickRefresh = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact);

        Intent intent = getIntent();
        String action = intent.getAction();

        // Share intents are matched by substring first and then split into single and multiple
        // sends; any other or missing action takes the picker path below.
        if (action != null && action.contains("action.SEND"))
        {
            if (Intent.ACTION_SEND.equals(action))
            {
                // Mode 4 marks a share; the file list is cleared before filling so that only this
                // intent's items are forwarded.
                mSelectMode = 4;
                clearFileList(mShareFilePaths);
                Bundle bundle = intent.getExtras();
                Uri uri = bundle.getParcelable(Intent.EXTRA_STREAM);
                // A vCard share is parsed into mContactInfo text instead of being passed as a
                // path; a parse failure is printed and leaves that text empty.
                if (intent.getType().equals("text/x-vcard"))
                {
                    try
                    {
                        parseContact(uri);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    
                    
                    
                }
                else
                {
                    
                    // Without a stream URI the share may carry text under the url extra; a
                    // non-empty value is forwarded as a path entry with share flag 2.
                    if (uri == null)
                    {
                        String url = bundle.getString("url");
                        if (!TextUtils.isEmpty(url))
                        {
                            mShareFilePaths.add(url);
                            mShareFlag = 2;
                        }
                        
                    }
                    else
                    {
                        
                        // convertPath returns an empty string for unresolved paths and for paths
                        // inside this app's data directory, and those are not added.
                        String filePath = convertPath(uri);
                        
                        if (!TextUtils.isEmpty(filePath)) mShareFilePaths.add(filePath);
                    }
                }
                
               
            }
            else if (Intent.ACTION_SEND_MULTIPLE.equals(action))
            {
                mSelectMode = 4;
                clearFileList(mShareFilePaths);
                // Each stream URI is converted the same way and empty results are dropped, so the
                // list can end up shorter than the URI list, or empty.
                ArrayList<?> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                for (Object object : uris)
                {
                    String filePath = convertPath((Uri) object);
                    if (!TextUtils.isEmpty(filePath)) mShareFilePaths.add(filePath);
                }
            }
        }
        else
        {
            // Picker path: the isMulti extra gives the mode, or 0 when it is absent.
            mSelectMode = getIntent().getIntExtra("isMulti", 0);
            String  excludes = getIntent().getStringExtra("exclude");
            
            if (!TextUtils.isEmpty(excludes))
            {
                // For example, an exclude extra of "u1;u2" becomes the list [u1, u2], which is
                // passed to the contact center below.
                mExcludeItems = Arrays.asList(excludes.split(";"));
            }
        }
        mCallBackFun = getIntent().getStringExtra("CallBackFunction");
        // Only mode 3 carries a message to hand back with the chosen receiver.
        if (mSelectMode == 3)
        {
            mTransMsg = getIntent().getParcelableExtra("transMsg");
        }
        
        // The fragment gets the mode and exclusions here, before addFragment attaches it in
        // initUI.
        mContactCenter = new BigAntContactCenter(mSelectMode);
        mContactCenter.setExcludes(mExcludeItems);
        

        // BIND_AUTO_CREATE starts the service if needed; the UI is set up only from
        // onServiceConnected onward.
        mIsBound = bindService(new Intent(this, BigAntMainService.class), mConnection, BIND_AUTO_CREATE);
        
        // Views are looked up now so that initUI and the listeners can use them once the service
        // connects.
        findmViewByID();

        mReceiver = new ContactBroadcastReceiver(this);

    }

    private String convertPath(Uri pUri)
    {
        String uri = pUri.toString();
        String filePath = "";
        try
        {
            if (uri.contains("content://"))
            {
                String[] filePathColumn =
                { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(pUri, null, null, null, null);
                if (cursor != null)
                {
                    try
                    {
                        // A missing DATA column throws here; the exception is caught below and
                        // leaves the path empty.
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                        filePath = cursor.getString(columnIndex);
                    }
                    finally
                    {
                        cursor.close();
                    }
                }
            }
            else if (uri.contains("file://"))
            {
                int position = "file://".length();
                filePath = Uri.decode(uri.substring(position));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Paths that resolve into the app's own data directory are refused and returned as empty.
        if (!TextUtils.isEmpty(filePath) && isInsideDataDir(filePath))
        {
            return "";
        }
        return filePath;
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links, with a trailing
     * separator appended to both. So /d/app/x/ matches the base /d/app/ while /d/app2/x/ does not,
     * and the base directory itself also matches. If either path cannot be resolved the method
     * answers true, so convertPath drops that path.
     */
    private boolean isInsideDataDir(String pPath)
    {
        try
        {
            String base = new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
            String target = new File(pPath).getCanonicalPath() + File.separator;
            return target.startsWith(base);
        }
        catch (IOException e)
        {
            return true;
        }
    }

    private void clearFileList(ArrayList<String> pList)
    {
        if (pList != null)
        {
            pList.clear();
        }
    }

    /**
     * Attaches the contact fragment to the select_contact_fragment container; it is called only
     * from initUI, whose isUIinited flag keeps it to one run.
     */
    private void addFragment()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.select_contact_fragment, mContactCenter);
        transaction.show(mContactCenter);
        transaction.commit();
    }

    /**
     * Completes setup when the bound service connects.
     */
    private ServiceConnection mConnection = new ServiceConnection()
    {


        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            mService = null;

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {

            mService = BigAntIMainService.Stub.asInterface(service);
            try
            {
                // A logged-in session sets up the UI at once; otherwise the login screen starts
                // for a result, and initUI runs from onActivityResult on RESULT_OK.
                if (mService.getLoginStatus())
                {
                    initUI();
                }
                else
                {
                    // SINGLE_TOP reuses a login screen that is already on top of the stack.
                    Intent intent = new Intent(BigAntSelectContact.this, BigAntLoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("isShare", true);
                    startActivityForResult(intent, REQUEST_LOGIN);
                }
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            }

        }
    };
    /**
     * Keeps setup to one run, even though onResume, onServiceConnected and onActivityResult all
     * call initUI.
     */
    private boolean isUIinited = false;
    
    /**
     * Returns early until the service is bound. The steps after that need the views from
     * findmViewByID, a non-null mService, and the contact center created in onCreate.
     */
    final void initUI()
    {
        if (mService == null || isUIinited) return;
        mTitle.setText(R.string.FRIEND_SELECT_CONTACT);
        mSearchAdapter = new ContactAdapter(this, this);
        mSearchListView.setAdapter(mSearchAdapter);
        addFragment();
        setmListenerEvent();
        // Registration depends on mService, which the early return above already guarantees.
        registerBroadcast();
        checkOKBtn();
        isUIinited = true;
    }
    

    /**
     * Runs searches on the main thread. The text watcher posts DO_SEARCH with a 500 ms delay and
     * cancels any pending one first, so typing a, ab, abc quickly sends a single search for abc.
     */
    @SuppressLint("HandlerLeak")
    Handler mUiHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {

            if (msg.what == RESUME_FUCTION_BTN)
            {
                mTitleFunctionBtn.setBackgroundResource(R.drawable.ic_action_select_all);
            }
            else if (msg.what == DO_SEARCH)
            {
                try
                {
                    // msg.obj holds the query captured when the message was posted.
                    doSearch((String) msg.obj);
                }
                catch (RemoteException e)
                {
					e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Set by registerBroadcast, so onDestroy unregisters only a receiver that was registered.
     */
    private boolean mIsRegisted = false;

    /**
     * Sends non-empty queries to the service; results come back as the bigant_search_contact
     * broadcast, which ContactBroadcastReceiver handles.
     */
    final void doSearch(String pText) throws RemoteException
    {
        if (!TextUtils.isEmpty(pText))
        {
            mService.sendSHOCmd(pText);
        }
    }

    /**
     * Wires all listeners; it is called once, from initUI.
     */
    private void setmListenerEvent()
    {
        mSearchEdit.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void afterTextChanged(Editable s)
            {
                // Cleared text returns to the contact fragment, hides the search widgets and
                // refreshes the fragment list.
                if (s.toString().length() == 0)
                {
                    mFragmentLayout.setVisibility(View.VISIBLE);
                    mSearchListView.setVisibility(View.GONE);
                    mSearchBtn.setVisibility(View.GONE);
                    mSearchProgressbar.setVisibility(View.GONE);
                    mContactCenter.updateList();
                }
                else if (s.toString().length() != 0)
                {
                    // Non-empty text switches to the search list and restarts the 500 ms search
                    // delay; until a result broadcast arrives, the list shows the current
                    // mResultList.
                    mFragmentLayout.setVisibility(View.GONE);
                    mSearchListView.setVisibility(View.VISIBLE);
                    mSearchBtn.setVisibility(View.VISIBLE);
                    mUiHandler.removeMessages(DO_SEARCH);
                    Message msg = mUiHandler.obtainMessage(DO_SEARCH);
                    msg.obj = mSearchEdit.getText().toString();
                    mUiHandler.sendMessageDelayed(msg, 500);
                    mSearchProgressbar.setVisibility(View.VISIBLE);
                    mSearchAdapter.setSearchResult(mResultList);
                    mSearchAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                try
                {
                    // The service's stored search result is reset before every edit.
                    mService.resetSearchResult();
                }
                catch (RemoteException e)
                {
					e.printStackTrace();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The select-all button is hidden while there is search text.
                if (s.length() > 0)
                {
                    mTitleFunctionBtn.setVisibility(View.GONE);
                }
                else
                {
                    mTitleFunctionBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        mTitleFunctionBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Select-all is handled by the fragment.
                mContactCenter.onSelectAll();

            }
        });
        mSearchBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The search button skips the delay: any pending search is cancelled and the
                // current text is searched at once.
                mUiHandler.removeMessages(DO_SEARCH);
                Message msg = mUiHandler.obtainMessage(DO_SEARCH);
                msg.obj = mSearchEdit.getText().toString();
                mUiHandler.sendMessage(msg);
                mSearchProgressbar.setVisibility(View.VISIBLE);

            }
        });
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        mSelectOkBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // A null selection result leaves the screen open.
                Object result = mContactCenter.getSelectResult();
                if (result == null) return;
                // Share mode opens the chat screen as a new task, clearing the existing one, and
                // then finishes this picker.
                if (mSelectMode == 4)
                {
                    Intent intent = new Intent();
                    intent.setClass(BigAntSelectContact.this, BigAntChatActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    // For a user list, only the first selected user becomes the chat partner, with
                    // talk type 1; a group uses talk type 11 and passes its talk ID as the login
                    // name.
                    if (result instanceof List<?>)
                    {
                        if (mContactCenter.getSelectedUsers().size() > 0)
                        {
                            BTUserItem user = (BTUserItem) mContactCenter.getSelectedUsers().get(0);
                            if (user !=  null)
                            {
                                intent.putExtra("NAME", user.getName());
                                intent.putExtra("TalkType", 1);
                                intent.putExtra("LOGIN_NAME", user.getLoginName());
                            }
                        }
                        

                    }
                    else if (result instanceof BTGroupDisInfo)
                    {
                        BTGroupDisInfo temp = (BTGroupDisInfo) result;
                        intent.putExtra("TalkType", 11);
                        intent.putExtra("LOGIN_NAME", temp.getTalkID());

                    }
                    intent.putExtra("flag", mShareFlag);
                    // File paths take priority; the vCard text is sent only when no paths were
                    // collected.
                    if (mShareFilePaths.size() > 0)
                    {
                        intent.putExtra("filePaths", mShareFilePaths);
                    }
                    else if (!TextUtils.isEmpty(mContactInfo))
                    {
                        intent.putExtra("contactInfo", mContactInfo);
                    }
                    startActivity(intent);
                    finish();

                }
                else {

                    // Outside share mode a group result is returned with mTransMsg, which is null
                    // unless the mode is 3.
                    if (result instanceof BTGroupDisInfo)
                    {
                        Intent intent = new Intent();
                        BTGroupDisInfo temp = (BTGroupDisInfo) result;
                        intent.putExtra("transMsg", mTransMsg);
                        intent.putExtra("reciever", temp);
                        BigAntSelectContact.this.setResult(Activity.RESULT_OK, intent);
                        BigAntSelectContact.this.finish();
                        return;
                    }
                    
                    List<BTUserItem> users = mContactCenter.getSelectedUsers();
                    // With no users selected, the picker is closed through finishActivity as
                    // cancelled.
                    if (users.size() == 0)
                    {
                        finishActivity();
                    }
                    else
                    {

                        Intent intent = new Intent();
                        Parcelable[] extras = new Parcelable[users.size()];
                        for (int i = 0; i < users.size(); i++)
                        {
                            extras[i] = users.get(i);
                        }
                        // Mode 3 returns the message, and adds a receiver only when exactly one
                        // user is chosen; other modes return every selected user as a Parcelable
                        // array, together with the callback name.
                        if (mSelectMode == 3)
                        {
                            intent.putExtra("transMsg", mTransMsg);
                            if(users.size() == 1)
                            {                                
                                intent.putExtra("reciever", users.get(0));
                            }
                        }
                        else
                        {
                            intent.putExtra("ContactList", extras);
                            intent.putExtra("CallBackFunction", mCallBackFun);
                        }
                        BigAntSelectContact.this.setResult(Activity.RESULT_OK, intent);
                        BigAntSelectContact.this.finish();

                    }
                }
            }
        });
        mSelectCancelBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                // Cancel returns RESULT_CANCELED with an empty intent.
                BigAntSelectContact.this.setResult(Activity.RESULT_CANCELED, intent);
                BigAntSelectContact.this.finish();
            }
        });
        // Taps on search results toggle the selection through OnMyClickItemListener.
        mSearchListView.setOnItemClickListener(new OnMyClickItemListener(this));
    }

    @Override
    protected void onStop()
    {

        super.onStop();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }


    /**
     * Must run before initUI; the select-all button is made visible here, before the service
     * connects.
     */
    private void findmViewByID()
    {
        mSearchEdit = (EditText) findViewById(R.id.common_search_edit);
        mSearchListView = (ListView) findViewById(R.id.select_search_list);
        mBackButton = (ImageButton) findViewById(R.id.title_back_imgBtn);
        mTitle = (TextView) findViewById(R.id.title_title);
        mSelectOkBtn = (Button) findViewById(R.id.onekey_join_button);
        mSelectCancelBtn = (Button) findViewById(R.id.onekey_cancel_button);
        mSearchProgressbar = (ProgressBar) findViewById(R.id.select_search_progress);
        mSearchBtn = (Button) findViewById(R.id.search_authorization_search_btn);
        mTitleFunctionBtn = (ImageButton) findViewById(R.id.title_function_imgBtn);
        mTitleFunctionBtn.setBackgroundResource(R.drawable.ic_action_select_all);
        mTitleFunctionBtn.setVisibility(View.VISIBLE);
        mFragmentLayout = (LinearLayout) findViewById(R.id.select_contact_fragment);

    }

    

    /**
     * Registers for the bigant_search_contact action at most once, and does nothing while the
     * service is unbound.
     */
    private void registerBroadcast()
    {
        if (mService != null && !mIsRegisted)
        {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("bigant_search_contact");
            registerReceiver(mReceiver, intentFilter);
            mIsRegisted = true;
        }
    }

    /**
     * unregisterReceiver throws for a receiver that is not registered, so callers check
     * mIsRegisted first, as onDestroy does.
     */
    private void unRegistBroadcast()
    {

        unregisterReceiver(mReceiver);
    }

    /**
     * Retries setup on every resume; initUI returns early until the service is connected, and
     * again after its first successful run.
     */
    @Override
    protected void onResume()
    {

        try
        {
            initUI();
        }
        catch (Exception e)
        {
			e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Disables the OK button only when the result is a user list with no users selected; any other
     * result, null included, leaves it clickable. It runs after setup and after each search-list
     * tap.
     */
    public void checkOKBtn()
    {
        Object object = mContactCenter.getSelectResult();
        if (object instanceof List<?>)
        {
            if (mContactCenter.getSelectedUsers().size() == 0)
            {
                mSelectOkBtn.setClickable(false);
            }
            else
            {
                mSelectOkBtn.setClickable(true);
            }

        }
        else
        {
            mSelectOkBtn.setClickable(true);
        }
    }

    /**
     * Unbinding and unregistering depend on state. Binding is recorded from the bindService
     * result, and the receiver is only registered by initUI.
     */
    @Override
    protected void onDestroy()
    {
        if (mIsBound)
        {
            unbindService(mConnection);
            mIsBound = false;
        }
        mService = null;
        if (mIsRegisted)
        {
            unRegistBroadcast();
        }

        super.onDestroy();

    }


    /**
     * Records a cancelled result with an empty intent before delegating to the base class
     * implementation.
     */
    @Override
    public void finishActivity()
    {
        setResult(Activity.RESULT_CANCELED, new Intent());
        super.finishActivity();
    }

    /**
     * vCard text built by parseContact; it stays empty unless a vCard share was parsed, and it is
     * forwarded only when there are no file paths.
     */
    String mContactInfo = "";

    // Collects the name, phone numbers and e-mail addresses of a shared vCard
    private void parseContact(Uri uri)
    {
        ContentResolver cr = getContentResolver();
        InputStream is = null;
        InputStreamReader in = null;
        BufferedReader buffer = null;
        try
        {
            is = cr.openInputStream(uri);
            in = new InputStreamReader(is);
            buffer = new BufferedReader(in);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        String line = "";
        StringBuffer sb = new StringBuffer("");
        try
        {
            // Each FN line adds its value and a colon, and each TEL or EMAIL line adds its value
            // and a newline. For example, FN:Sam followed by TEL;TYPE=CELL:12345 gives Sam:12345
            // and a newline. Lines whose colon split does not give exactly two parts are skipped.
            while ((line = buffer.readLine()) != null)
            {
                if (line.startsWith("FN"))
                {
                    String[] strings = line.split(":");
                    if (strings.length == 2)
                    {
                        // Values tagged CHARSET=UTF-8 go through BTTextUtil.utf8ToString first.
                        if (line.contains("CHARSET=UTF-8"))
                        {
                            sb.append(BTTextUtil.utf8ToString(strings[1]));
                        }
                        else
                        {
                            sb.append(strings[1]);
                        }
                        sb.append(":");
                    }
                    // FN lines are never also checked for TEL or EMAIL.
                    continue;
                }
                if (line.startsWith("TEL") || line.startsWith("EMAIL"))
                {
                    String[] strings = line.split(":");
                    if (strings.length == 2)
                    {
                        sb.append(strings[1]);
                        sb.append("\n");
                    }
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The readers are closed from the outermost wrapper inward; each null check skips a
            // stream that was never opened.
            try
            {
                if (buffer != null)
                {
                    buffer.close();
                }
                if (in != null)
                {
                    in.close();
                }
                if (is != null)
                {
                    is.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // Assigned even when reading stopped partway, so it keeps whatever lines were read.
        mContactInfo = new String(sb);
    }


    /**
     * Exposes the title-bar select-all button through the base activity's method.
     */
    @Override
    public ImageButton getTitleBarFunctionBtn()
    {
        return mTitleFunctionBtn;
    }

	@Override
	public void updateTitle(String pTitle)
	{
		// Null or empty titles are ignored, which keeps the current title.
		if (pTitle != null && !pTitle.equalsIgnoreCase(""))
        {
            mTitle.setText(pTitle);
        }
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a successful login triggers setup; a cancelled login leaves the picker without its
		// list.
		if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK)
		{
			try
			{
				initUI();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	public void onBackPressed()
	{
		// When there is search text, back clears it instead of leaving; this also fires the text
		// watcher's empty branch, and the keyboard is hidden.
		if (!mSearchEdit.getText().toString().equals(""))
        {
            mFragmentLayout.setVisibility(View.VISIBLE);
            mSearchListView.setVisibility(View.GONE);
            mSearchEdit.setText("");
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    		manager.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
        }
        else
        {
            // Otherwise the fragment handles back first; only when it returns false is the picker
            // cancelled and closed.
            if(!mContactCenter.OnBackClicked())
            {
                setResult(Activity.RESULT_CANCELED, new Intent());
                finish();
            }
        }
		
	}
   
   

}
