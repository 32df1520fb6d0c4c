/*
 * Checks the main screen after alice logs in through StandIn. It checks which tab fragment is
 * visible after each tab button is clicked. It also checks that a message sent by bob over the
 * fixture shows up in the recent-conversation list with an unread badge.
 */
package com.seldara.bigant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.seldara.bigant.R;
import com.seldara.bigant.StandIn;
import com.seldara.bigant.ui.fragment.BigAntContactCenter;
import com.seldara.bigant.ui.fragment.BigAntDocmentCenter;
import com.seldara.bigant.ui.fragment.BigAntMessageCenter;
import com.seldara.bigant.ui.fragment.BigAntSettingCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BigAntMainActivityTest {
	private StandIn standIn;
	private BigAntMainActivity main;

	@Before
	public void setUp() throws Exception {
		standIn = new StandIn();
		// The third argument is 0 here, while other tests pass a tab button id; the first check
		// expects the message center.
		main = standIn.mainScreen("alice", "alice123", 0);
	}

	@After
	public void tearDown() throws Exception {
		standIn.stop();
	}

	/**
	 * Returns the first fragment in the manager's order that is not hidden, or null when every
	 * fragment is hidden.
	 */
	private Fragment shown() {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (!f.isHidden())
				return f;
		return null;
	}

	@Test
	public void eachTabShowsItsFragment() {
		assertTrue(shown() instanceof BigAntMessageCenter);
		main.findViewById(R.id.ib_contact).performClick();
		// Settling after each click lets the fragment switch run before it is checked.
		StandIn.settle();
		assertTrue(shown() instanceof BigAntContactCenter);
		main.findViewById(R.id.ib_document).performClick();
		StandIn.settle();
		assertTrue(shown() instanceof BigAntDocmentCenter);
		main.findViewById(R.id.ib_settings).performClick();
		StandIn.settle();
		assertTrue(shown() instanceof BigAntSettingCenter);
	}

	@Test
	public void aReceivedMessageAppearsInRecentConversationsWithItsUnreadCount() throws Exception {
		standIn.sendMessage("bob", "bob123", "alice", "hello alice");
		ListView list = (ListView) main.findViewById(R.id.lv_message_list);
		assertTrue(StandIn.waitFor(() -> list.getAdapter().getCount() == 1));
		TextView badge = (TextView) main.findViewById(R.id.tv_unread_number);
		// One received message gives an unread count of "1".
		assertEquals("1", badge.getText().toString());
		// Passing a null convertView builds a fresh row from the adapter's current data.
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("Bob Li", ((TextView) row.findViewById(R.id.tv_contact_name)).getText().toString());
		assertEquals("hello alice", ((TextView) row.findViewById(R.id.tv_lastest_message)).getText().toString());
	}
}
