/*
 * Covers files and history in a personal chat. A file picked on the device is uploaded to the file
 * server and announced to the other user. An image announced in a BTF body is downloaded to
 * identical bytes. Twenty messages are split into pages in the history screen. setUp connects the
 * other user, collects what that user receives, logs in and calls topActivity for the chat before
 * any chat opens.
 */
package com.seldara.bigant.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.seldara.bigant.R;
import com.seldara.bigant.StandIn;
import com.seldara.bigant.data.CTalkCommand;
import com.seldara.bigant.utilites.BTStaticPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class BigAntChatFilesTest {
	private StandIn standIn;
	private Socket bob;
	private List<CTalkCommand> bobGets;

	@Before
	public void setUp() throws Exception {
		standIn = new StandIn();
		bob = standIn.connect("bob", "bob123");
		bobGets = StandIn.receive(bob);
		standIn.logIn("alice", "alice123", new Intent[1]);
		StandIn.topActivity(BigAntChatActivity.class);
	}

	@After
	public void tearDown() throws Exception {
		standIn.stop();
	}

	private BigAntChatActivity openChat() {
		Intent intent = new Intent().putExtra("LOGIN_NAME", "bob@corp").putExtra("TalkType", 0);
		BigAntChatActivity chat = Robolectric.buildActivity(BigAntChatActivity.class, intent).setup().get();
		StandIn.settle();
		return chat;
	}

	@Test
	public void aFileSentFromTheChatReachesTheFileServerAndTheOtherUser() throws Exception {
		byte[] bytes = "quarterly figures\n1,2,3\n".getBytes(StandardCharsets.UTF_8);
		// The file is written to Robolectric's external storage directory, so the chat can read it
		// through a file Uri.
		File report = new File(Environment.getExternalStorageDirectory(), "report.csv");
		Files.write(report.toPath(), bytes);
		BigAntChatActivity chat = openChat();
		// The picker result is delivered directly; the chat then shows a confirmation dialog, and
		// its OK button starts the send.
		chat.onActivityResult(BigAntChatActivity.SEND_NOMAL_FILE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(report)));
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.ok).performClick();

		assertTrue(StandIn.waitFor(() -> StandIn.received(bobGets, "RCM", "report.csv") != null));
		// The first file listed in the server's files folder must hold exactly the written bytes;
		// this relies on it being the only upload in the test.
		try (Stream<Path> stored = Files.list(standIn.data.resolve("files"))) {
			assertArrayEquals(bytes, Files.readAllBytes(stored.findFirst().get()));
		}
	}

	@Test
	public void anImageSentToTheUserDownloadsToTheSameBytes() throws Exception {
		// A fixed seed gives the same 3000 random bytes on every run, and the bytes are binary
		// rather than text.
		byte[] bytes = new byte[3000];
		new java.util.Random(7).nextBytes(bytes);
		// The bytes are uploaded first, so the GUID named in the message already exists on the
		// file server.
		String guid = standIn.upload("holiday.jpg", bytes);
		// The File element gives the name, size and host, and its text is the name and the GUID
		// joined by a semicolon.
		String btf = "<BTF><File name=\"holiday.jpg\" size=\"" + bytes.length + "\" fshost=\"FileServer_Default\" filetype=\"0\" type=\"1\">holiday.jpg;"
				+ guid + "</File></BTF>";
		StandIn.command(bob, "MSG", new String[] { "alice@corp" }, "Content-Type", "Text/Btf", "Subject", "photo", "msgtype", "0",
				"MsgID", "{" + UUID.randomUUID() + "}", "", btf);
		openChat();
		File[] found = new File[1];
		// Waits until a file whose name starts with holiday exists anywhere under the default
		// folder and has the full length, so a partly written file is never read.
		assertTrue(StandIn.waitFor(() -> (found[0] = find(new File(BTStaticPath.DEFAULT_FOLDER), "holiday")) != null
				&& found[0].length() == bytes.length));
		assertArrayEquals(bytes, Files.readAllBytes(found[0].toPath()));
	}

	/**
	 * Depth-first search for the first file whose name starts with prefix, or null. listFiles
	 * returns null for a missing or unreadable folder, and that branch is skipped.
	 */
	private static File find(File dir, String prefix) {
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files) {
				File hit = f.isDirectory() ? find(f, prefix) : f.getName().startsWith(prefix) ? f : null;
				if (hit != null)
					return hit;
			}
		return null;
	}

	@Test
	public void historyOpensOnTheLastPageAndPagesBack() throws Exception {
		for (int i = 1; i <= 20; i++)
			StandIn.send(bob, "alice", "message " + i);
		// Waiting until message 20 is the latest for this partner lets the history open only after
		// the last message has been stored.
		assertTrue(StandIn.waitFor(() -> {
			try {
				return standIn.binder().getLastestMessage("bob@corp").getContent().equals("message 20");
			} catch (Exception e) {
				return false;
			}
		}));
		Intent intent = new Intent().putExtra("selfLoginName", "alice@corp").putExtra("userLoginName", "bob@corp");
		BigAntMsgHistory history = Robolectric.buildActivity(BigAntMsgHistory.class, intent).setup().get();
		ListView list = (ListView) history.findViewById(R.id.idChatListMsgHis);
		TextView page = (TextView) history.findViewById(R.id.idMsgHisCurPageTV);
		// The assertions expect pages of 15: 20 messages make two pages, the last holds 20 - 15 =
		// 5 rows, and the history opens on it as 2/2.
		assertTrue(StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5));
		assertEquals("2/2", page.getText().toString());
		// Previous shows the full first page with 15 rows at once, with no polling.
		history.findViewById(R.id.idMsgHisBtnPre).performClick();
		assertEquals(15, list.getAdapter().getCount());
		assertEquals("1/2", page.getText().toString());
	}
}
