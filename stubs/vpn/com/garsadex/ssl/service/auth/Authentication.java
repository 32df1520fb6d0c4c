// Stand-in for the SSL-VPN SDK's authentication base class, which no registry serves: only what
// TwfIdAuth uses. The type id names the method; the URL suffix is empty.
package com.garsadex.ssl.service.auth;

import android.os.Bundle;

public abstract class Authentication {
	private final int mType;

	protected Authentication(int type) {
		mType = type;
	}

	public int getType() {
		return mType;
	}

	protected abstract String doRequestAuth(String address, Bundle param);

	protected String getUrlSuffix() {
		return "";
	}
}
