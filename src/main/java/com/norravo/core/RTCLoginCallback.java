/*
 * Receives connection and registration results; a failure carries an error code such as
 * CAN_NOT_CONN_SVR.
 */
package com.norravo.core;

public interface RTCLoginCallback {
	void onConnectSuccess();
	
	void onLoginSuccess();

	void onLoginFailture(int errCode);
}
