/*
 * Tests the one-to-one chat screen against a live session. It covers sent text reaching the other
 * user, the reply and read receipt appearing in the open chat, a message sent while the user was
 * offline, the @ picker, and a history of exactly one page. openChat builds the chat for a
 * partner's login and settles; find scans the chat list's adapter by content. The other users'
 * sockets send commands directly, and waitFor polls because their effects arrive on other threads.
 */
package com.seldara.bigant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.seldara.bigant.R;
import com.seldara.bigant.StandIn;
import com.seldara.bigant.data.BTGroupInfo;
import com.seldara.bigant.data.BTMessage;
import com.seldara.bigant.data.CTalkCommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.Socket;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BigAntChatActivityTest {
	private StandIn standIn;

	@Before
	public void setUp() throws Exception {
		standIn = new StandIn();
	}

	@After
	public void tearDown() throws Exception {
		standIn.stop();
	}

	private BigAntChatActivity openChat(String with) {
		StandIn.topActivity(BigAntChatActivity.class);
		// The partner is addressed by the full login, for example bob becomes bob@corp.
		Intent intent = new Intent().putExtra("LOGIN_NAME", with + "@corp").putExtra("TalkType", 0);
		BigAntChatActivity chat = Robolectric.buildActivity(BigAntChatActivity.class, intent).setup().get();
		StandIn.settle();
		return chat;
	}

	/**
	 * Returns the first adapter item whose content contains the text, or null. Items with null
	 * content are skipped.
	 */
	private static BTMessage find(ListView list, String content) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			BTMessage m = (BTMessage) list.getAdapter().getItem(i);
			if (m.getContent() != null && m.getContent().contains(content))
				return m;
		}
		return null;
	}

	@Test
	public void textReachesTheOtherUserAndTheReplyAndReadReceiptShowInTheOpenChat() throws Exception {
		Socket bob = standIn.connect("bob", "bob123");
		List<CTalkCommand> bobGets = StandIn.receive(bob);
		standIn.logIn("alice", "alice123", new Intent[1]);
		BigAntChatActivity chat = openChat("bob");

		((EditText) chat.findViewById(R.id.talk_inputInfo)).setText("hello bob");
		chat.findViewById(R.id.talk_sendText).performClick();
		// The message counts as delivered once the server relays it to the other user as RCM.
		assertTrue(StandIn.waitFor(() -> StandIn.received(bobGets, "RCM", "hello bob") != null));

		StandIn.send(bob, "alice", "hi alice");
		ListView list = (ListView) chat.findViewById(R.id.lv_chat_list);
		assertTrue(StandIn.waitFor(() -> find(list, "hi alice") != null));

		// The msgid property of the relayed message is the id the read notice must name.
		String guid = StandIn.received(bobGets, "RCM", "hello bob").GetPropData("msgid");
		// SMR carries that id with Sender alice@corp, after which the sent message's status in the
		// chat list must become 3.
		StandIn.command(bob, "SMR", new String[] { guid }, "Sender", "alice@corp");
		assertTrue(StandIn.waitFor(() -> find(list, "hello bob").getStatus() == 3));
	}

	@Test
	public void aMessageSentWhileOfflineShowsAfterTheNextLogin() throws Exception {
		// The message is sent before carol has logged in at all, so it has to be kept and
		// delivered at her next login.
		standIn.sendMessage("bob", "bob123", "carol", "while you were out");
		standIn.logIn("carol", "carol123", new Intent[1]);
		BigAntChatActivity chat = openChat("bob");
		ListView list = (ListView) chat.findViewById(R.id.lv_chat_list);
		assertTrue(StandIn.waitFor(() -> find(list, "while you were out") != null));
	}

	@Test
	public void theFunctionPagerAfterTheSmileysPicksThePartnerWithAtIntoTheMessage() throws Exception {
		Socket carol = standIn.connect("carol", "carol123");
		List<CTalkCommand> carolGets = StandIn.receive(carol);
		standIn.logIn("alice", "alice123", new Intent[1]);
		// the partner is known as once the contacts tree has opened her department
		BTGroupInfo[] sales = new BTGroupInfo[1];
		// Polls the root groups until one named Sales appears, storing it in the one-element array
		// that the lambda can assign.
		assertTrue(StandIn.waitFor(() -> (sales[0] = (BTGroupInfo) call(() -> standIn.binder().getRootGroupListByIndex(0)).stream()
				.filter(g -> ((BTGroupInfo) g).getmGroupName().equals("Sales")).findFirst().orElse(null)) != null));
		// Requesting the Sales group's members loads carol into the service, and the test waits
		// for that before opening the chat.
		standIn.binder().sendLIMCmd(sales[0].getmGroupID(true), sales[0].getMemberType());
		assertTrue(StandIn.waitFor(() -> call(() -> standIn.binder().getUserByLoginName("carol@corp")) != null));
		BigAntChatActivity chat = openChat("carol");
		// In a personal chat the @ picker must list exactly one user.
		BigAntUserListActivity list = StandIn.atList(chat);
		ListView users = (ListView) list.findViewById(R.id.contactsList);
		assertTrue(StandIn.waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() == 1));
		users.performItemClick(null, 0, 0);
		// The picker's result intent is passed to onActivityResult by hand, as the chat would
		// receive it when the picker returns.
		chat.onActivityResult(BigAntChatActivity.SEND_FUN_AT, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		EditText text = (EditText) chat.findViewById(R.id.talk_inputInfo);
		// Picking inserts the display name followed by a space, so text appended afterwards starts
		// after that space.
		assertEquals("Carol Zhang ", text.getText().toString());
		text.append("see above");
		chat.findViewById(R.id.talk_sendText).performClick();
		// The sent message must reach carol with the inserted name in it.
		assertTrue(StandIn.waitFor(() -> StandIn.received(carolGets, "RCM", "Carol Zhang") != null));
	}

	@Test
	public void aHistoryOfOneFullPageOpensOnThatPage() throws Exception {
		Socket bob = standIn.connect("bob", "bob123");
		standIn.logIn("alice", "alice123", new Intent[1]);
		BigAntChatActivity chat = openChat("bob");
		ListView list = (ListView) chat.findViewById(R.id.lv_chat_list);
		// Fifteen messages are sent, and the history must then open with all 15 rows on its first
		// page.
		for (int i = 0; i < 15; i++)
			StandIn.send(bob, "alice", "note " + i);
		assertTrue(StandIn.waitFor(() -> find(list, "note 14") != null));

		// The history screen is opened with both logins rather than with a chat id.
		Intent intent = new Intent().putExtra("selfLoginName", "alice@corp").putExtra("userLoginName", "bob@corp");
		BigAntMsgHistory history = Robolectric.buildActivity(BigAntMsgHistory.class, intent).setup().get();
		StandIn.settle();
		ListView rows = (ListView) history.findViewById(R.id.idChatListMsgHis);
		assertTrue(StandIn.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 15));
	}

	/**
	 * Turns a checked exception from a binder call into an AssertionError, so binder calls can be
	 * used inside lambdas and streams.
	 */
	private static <T> T call(java.util.concurrent.Callable<T> binderCall) {
		try {
			return binderCall.call();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
