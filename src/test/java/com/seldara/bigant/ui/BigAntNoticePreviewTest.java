/*
 * Logs alice in through StandIn before each test and checks notices on two paths. On the first,
 * the service's notice list is polled until both notices and their text exist. The preview and
 * detail activities are then opened, and a second socket asks for the list again to confirm the
 * opened notice comes back with the attributes shown. On the second, an admin socket sends alice a
 * notice-type message, and the notification it raises is checked.
 */
package com.seldara.bigant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seldara.bigant.R;
import com.seldara.bigant.StandIn;
import com.seldara.bigant.data.CTalkCommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BigAntNoticePreviewTest {
	private StandIn standIn;

	@Before
	public void setUp() throws Exception {
		standIn = new StandIn();
		standIn.logIn("alice", "alice123", new Intent[1]);
	}

	@After
	public void tearDown() throws Exception {
		standIn.stop();
	}

	/**
	 * Builds each row with a null convertView and reads its notice_title text.
	 */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.notice_title)).getText().toString());
		return titles;
	}

	/**
	 * Returns "" for a null text or for any exception, so it can be polled inside waitFor before
	 * the notice exists.
	 */
	private String noticeText(String id) {
		try {
			String text = standIn.binder().getNoticeByID(id).getAllContent();
			return text == null ? "" : text;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * A RemoteException is rethrown as AssertionError, because waitFor's lambda cannot throw
	 * checked exceptions.
	 */
	private int noticeCount() {
		try {
			return standIn.binder().getNoticeList().size();
		} catch (android.os.RemoteException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void noticesAreListedAndOpeningOneShowsItAndMarksItRead() throws Exception {
		// the notices and their texts come with the login
		assertTrue(StandIn.waitFor(() -> noticeCount() == 2 && noticeText("2").contains("31 December")));
		BigAntNoticePreview preview = Robolectric.buildActivity(BigAntNoticePreview.class).setup().get();
		ListView list = (ListView) preview.findViewById(R.id.NoticeList);
		assertTrue(StandIn.waitFor(() -> titles(list).containsAll(List.of("Welcome", "Holiday schedule"))));

		int row = titles(list).indexOf("Holiday schedule");
		// A null view is passed; position and id are both the row index.
		list.performItemClick(null, row, row);
		Intent open = shadowOf(preview).getNextStartedActivity();
		BigAntNoticeDetail detail = Robolectric.buildActivity(BigAntNoticeDetail.class, open).setup().get();
		TextView text = (TextView) detail.findViewById(R.id.NoticeText);
		assertTrue(StandIn.waitFor(() -> text.getText().toString().contains("The office closes on 31 December.")));

		// Pending work is settled before the app disconnects, so the open is sent before the
		// socket goes away.
		StandIn.settle();
		standIn.disconnectApp();
		Socket again = standIn.connect("alice", "alice123");
		List<CTalkCommand> frames = StandIn.receive(again);
		// The LBD request names alice as LoginName on the new socket. Its reply must list "Holiday
		// schedule" with r="1", which the test takes as the mark of having been read.
		StandIn.command(again, "LBD", new String[0], "LoginName", "alice");
		assertTrue(StandIn.waitFor(() -> StandIn.received(frames, "LBD", "t=\"Holiday schedule\" tm=\"2026-12-10 09:30:00\" r=\"1\"") != null));
	}

	@Test
	public void aNoticeArrivingWhileLoggedInRaisesItsNotification() throws Exception {
		Socket admin = standIn.connect("admin", "admin123");
		// msgtype 3 makes this message a notice. A fresh braced UUID gives each run its own MsgID.
		StandIn.command(admin, "MSG", new String[] { "alice@corp" }, "Content-Type", "Text/Text", "Subject", "Fire drill", "msgtype", "3",
				"MsgID", "{" + UUID.randomUUID() + "}", "", "Fire drill at noon");
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(StandIn.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1));
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// The ticker names "System notice", not the message's subject.
		assertEquals("New notice: System notice", String.valueOf(notification.tickerText));
		assertEquals(BigAntNoticePreview.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
