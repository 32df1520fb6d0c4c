/*
 * Authenticates by sending a previously obtained twfid value to a fixed login path on the given
 * server address and returning the raw response text to the Authentication base class.
 */
package com.garsadex.ssl.service.auth;

import android.os.Bundle;

import com.garsadex.ssl.service.utils.logger.Log;
import com.garsadex.ssl.service.utils.network.HttpConnect;

import java.util.HashMap;
import java.util.Map;

public class TwfIdAuth extends Authentication {

	private static final String TAG = "TwfidAuth";

	private static final String AUTH_URL = "/por/login_sid.csp";

	public TwfIdAuth() {
		// authentication type id
		super(16);
	}

	@Override
	protected String doRequestAuth(String address, Bundle param) {
		String fullUrl = address + AUTH_URL + getUrlSuffix();
		Log.debug(TAG, "L3VPN TwfidAuth doRequestAuth URL:" + fullUrl);

		Map<String, String> nvps = new HashMap<String, String>();
		String twfid = param.getString("twfid");
		nvps.put("twfid", twfid);

		HttpConnect connect = new HttpConnect();
		// This stays null when the request throws, so a network failure reaches the caller as a
		// null result rather than an exception.
		String authResult = null;
		try {
			authResult = connect.requestStringWithURL(fullUrl, nvps);
		} catch (Exception e) {
			Log.warn(TAG, "Network exception.", e);
		}

		return authResult;
	}
}
