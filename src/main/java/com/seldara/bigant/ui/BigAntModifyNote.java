/*
 * Lets the user edit their personal note. The activity binds to BigAntMainService and fills the
 * EditText with the note the service returns. An edited note goes back through modifyNote and then
 * updateSelfNote, either from the OK button or from the OK choice of the dialog that back raises
 * when the text differs from the loaded note. mService and mBound are shared by the connection
 * callbacks and every exit path, and each path that unbinds clears both. A counter under the field
 * shows 100 minus the current text length.
 */
package com.seldara.bigant.ui;

import com.seldara.bigant.R;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.seldara.bigant.service.BigAntIMainService;
import com.seldara.bigant.service.BigAntMainService;

public class BigAntModifyNote extends BigAntBaseActivity{
	EditText mEditText;
	TextView mWordLeft;
	String mOldNote;
	BigAntIMainService mService;
	/**
	 * Holds bindService's return value, and it decides whether an exit path calls unbindService.
	 */
	boolean mBound;
    private ImageButton mBackBtn;
    private TextView mTitleName;
    private Button mOkBtn;
    ServiceConnection mConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = BigAntIMainService.Stub.asInterface(service);
			
			try {
				// mOldNote stays null until the service connects. Until then onBackPressed treats
				// any text as changed, because equals(null) returns false.
				mOldNote = mService.getSelfNote();
				if(mEditText != null)
					mEditText.setText(mOldNote);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	
	public void onBackPressed() {
		// The comparison is case-sensitive, so an edit that only changes letter case still
		// asks.
		if(!mEditText.getText().toString().equals(mOldNote)){
			new AlertDialog.Builder(this)
			.setTitle(R.string.TOAST_NOTE_ASK)
			.setPositiveButton(R.string.OK,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							try {
								String s = mEditText.getText().toString().replace("\n", " ");
								// If the service never connected, this OK choice still unbinds and
								// closes without saving anything.
								if(mService != null){
									// modifyNote runs before updateSelfNote with the same string.
									// A RemoteException from either one skips the unbind and
									// finish, so the screen stays open.
									mService.modifyNote(s);
									mService.updateSelfNote(s);
								}
								if(mBound){
									// Unbinding and clearing mBound here keeps onDestroy from
									// unbinding the same connection a second time.
									unbindService(mConnection);
									mService = null;
									mBound = false;
								}
								finish();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
								
						}
					})
			.setNegativeButton(R.string.CANCEL,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if(mBound){
								unbindService(mConnection);
								mService = null;
								mBound = false;
							}
							finish();
						}
					})
			.show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bigant_modify_note);
		
		Intent service = new Intent(this,BigAntMainService.class);
		mBound = bindService(service, mConnection,Context.BIND_AUTO_CREATE);
		
		mBackBtn = (ImageButton) findViewById(R.id.BackBtn);
        mTitleName = (TextView) findViewById(R.id.TitleName);
        mOkBtn = (Button) findViewById(R.id.OkBtn);
        mEditText = (EditText) findViewById(R.id.text);
        mWordLeft = (TextView) findViewById(R.id.word_left);
        
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        mTitleName.setText(R.string.MODIFINOTE);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no connected service the click does nothing: nothing is saved and the
				// screen stays open.
				if(mService != null){
					try {
						// Newlines become spaces on this path and on the back-dialog path.
						String s = mEditText.getText().toString().replace("\n", " ");
						mService.modifyNote(s);
						mService.updateSelfNote(s);
						if(mBound){
							unbindService(mConnection);
							mService = null;
							mBound = false;
						}
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
        
       // Before any typing the counter shows the full 100.
       mWordLeft.setText(String.format(getString(R.string.LEFT_WORD), 100));
       mEditText.addTextChangedListener(new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// The value is not clamped: a 30-character note shows 70, and 105 characters would
			// show -5.
			int len = 100 - s.toString().length();
			
			String a = String.format(getString(R.string.LEFT_WORD), len);
			mWordLeft.setText(a);
		}
	});
	}
	
	@Override
	protected void onDestroy() {
		// This runs only if no save or cancel path has already unbound.
		if(mBound){
			unbindService(mConnection);
			mService = null;
			mBound = false;
		}
		super.onDestroy();
	}
	
}
