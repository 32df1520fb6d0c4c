/*
 * Handles grid taps by starting an ACTION_VIEW intent for a fixed web address from the owning
 * activity, ignoring which position was tapped.
 */
package com.seldara.bigant.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;

class GridItemClickListener implements AdapterView.OnItemClickListener {

	final BigAntOaManager activity;

	GridItemClickListener(final BigAntOaManager activity) {
		this.activity = activity;
	}

	// Every grid item opens the same page in the browser
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// No intent is started if the address fails the URL check.
		if (URLUtil.isValidUrl("http://www.baidu.com")) {
			final Uri uri = Uri.parse("http://www.baidu.com");
			final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
		}
	}
}
