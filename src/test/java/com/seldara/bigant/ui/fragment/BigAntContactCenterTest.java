/*
 * Logs alice in on the contact tab and reads the BigAntContactCenter fragment's two list pages
 * through its mAdapter array. Page 0 holds the department tree and page 1 the personal groupings.
 * The groupings are also read from the fragment's mService, with index 1. One test walks the tree
 * and checks presence labels. The other creates a grouping, adds bob to it from his contact card,
 * and opens it.
 */
package com.seldara.bigant.ui.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seldara.bigant.R;
import com.seldara.bigant.StandIn;
import com.seldara.bigant.data.BTGroupInfo;
import com.seldara.bigant.ui.BigAntContactDetail;
import com.seldara.bigant.ui.BigAntMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BigAntContactCenterTest {
	private StandIn standIn;
	private BigAntMainActivity main;
	private BigAntContactCenter contacts;

	@Before
	public void setUp() throws Exception {
		standIn = new StandIn();
		main = standIn.mainScreen("alice", "alice123", R.id.ib_contact);
		contacts = StandIn.fragment(main, BigAntContactCenter.class);
	}

	@After
	public void tearDown() throws Exception {
		standIn.stop();
	}

	/**
	 * Each row is the name, followed by a space and the note when the note is visible. For
	 * example, "Bob Li" with the note "[Online] " gives "Bob Li [Online] ", trailing space
	 * included.
	 */
	private List<String> rows(int page) {
		ListView list = contacts.mAdapter[page].getListView();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.contact_name);
			TextView note = (TextView) row.findViewById(R.id.contact_Note);
			rows.add(name.getText() + (note.getVisibility() == View.VISIBLE ? " " + note.getText() : ""));
		}
		return rows;
	}

	/**
	 * Asks the service for the groupings under root index 1; a RemoteException becomes an
	 * AssertionError so this can be polled in waitFor.
	 */
	private List<String> groupings() {
		List<String> names = new ArrayList<>();
		try {
			for (Object g : contacts.mService.getRootGroupListByIndex(1))
				names.add(((BTGroupInfo) g).getmGroupName());
		} catch (android.os.RemoteException e) {
			throw new AssertionError(e);
		}
		return names;
	}

	/**
	 * Clicks the first row starting with the name, so "Bob Li" also matches a row with a presence
	 * note. Rows are rebuilt on each pass, and a missing name fails with the current rows.
	 */
	private void open(int page, String name) {
		ListView list = contacts.mAdapter[page].getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (rows(page).get(i).startsWith(name)) {
				list.performItemClick(list.getChildAt(i), i, i);
				return;
			}
		throw new AssertionError(name + " not in " + rows(page));
	}

	@Test
	public void treeShowsDepartmentsAndUsersWithPresence() throws Exception {
		// held to the end: a socket nothing references is closed when collected, and Bob goes offline
		Socket bob = standIn.connect("bob", "bob123");
		assertTrue(StandIn.waitFor(() -> rows(0).containsAll(List.of("Management", "Engineering", "Sales"))));
		open(0, "Engineering");
		assertTrue(StandIn.waitFor(() -> rows(0).contains("Mobile team") && rows(0).toString().contains("Alice Wang")));
		open(0, "Mobile team");
		// Kept in a variable so that a failure prints the rows actually shown.
		boolean shown = StandIn.waitFor(() -> rows(0).contains("Bob Li [Online] ") && rows(0).contains("Dave Chen [Offline] "));
		assertTrue(rows(0).toString(), shown);
		bob.close();
	}

	@Test
	public void aContactAddedToANewGroupingIsListedThere() throws Exception {
		// the personal view and its first grouping are made at the first login; pulling the
		// groupings page down empties the service's groupings at once and lists them again
		assertTrue(StandIn.waitFor(() -> groupings().contains("My contacts")));
		main.findViewById(R.id.contact_private_contact_background).performClick();
		// Calling onRefresh directly stands in for the pull-down gesture.
		contacts.onRefresh();
		assertTrue(StandIn.waitFor(() -> groupings().contains("My contacts") && rows(1).contains("My contacts")));
		contacts.showCreateGroupingDialog();
		// The create-grouping dialog is the latest one shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_content)).setText("Friends");
		dialog.findViewById(R.id.ok).performClick();
		assertTrue(StandIn.waitFor(() -> rows(1).contains("Friends")));

		// The card intent passes bob's login name and display name as the contact detail's extras.
		Intent card = new Intent().putExtra("LOGIN_NAME", "bob@corp").putExtra("NAME", "Bob Li");
		BigAntContactDetail detail = Robolectric.buildActivity(BigAntContactDetail.class, card).setup().get();
		StandIn.settle();
		// The favourite button opens a dialog listing the groupings; each row named "Friends" is
		// clicked.
		detail.findViewById(R.id.contact_detail_top_favourite_imagebtn).performClick();
		ListView groups = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_items);
		for (int i = 0; i < groups.getAdapter().getCount(); i++)
			if (((BTGroupInfo) groups.getAdapter().getItem(i)).getmGroupName().equals("Friends"))
				groups.performItemClick(null, i, i);
		// Settled before page 1 is read so the click's work has run.
		StandIn.settle();

		open(1, "Friends");
		// Bob's row is matched anywhere in the joined list, since the row carries a presence note
		// as well.
		assertTrue(StandIn.waitFor(() -> rows(1).toString().contains("Bob Li")));
	}
}
