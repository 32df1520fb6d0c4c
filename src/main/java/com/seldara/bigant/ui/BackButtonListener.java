/*
 * Finishes the owning activity when the view it is attached to, the title bar's back button, is
 * clicked.
 */
package com.seldara.bigant.ui;

import android.view.View;

class BackButtonListener implements View.OnClickListener {

	final BigAntOaManager activity;

	BackButtonListener(BigAntOaManager activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.finish();
	}
}
