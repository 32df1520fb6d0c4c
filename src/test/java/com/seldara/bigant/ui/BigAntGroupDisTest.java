/*
 * Tests group discussions from creation onward. setUp connects two other users and collects their
 * traffic, then logs in. It creates a discussion named Project X with both users picked as members
 * and keeps the talk ID from the chat that opens. The tests wait until the service knows the
 * discussion, then check member announcements, messages and forwards into it, the @ list,
 * renaming, a member leaving and a shared file download. got, discussion, message and members are
 * read-only lookups that waitFor calls repeatedly.
 */
package com.seldara.bigant.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.EditText;

import com.seldara.bigant.R;
import com.seldara.bigant.StandIn;
import com.seldara.bigant.data.BTGroupDisInfo;
import com.seldara.bigant.data.BTMessage;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.data.CTalkCommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BigAntGroupDisTest {
	private StandIn standIn;
	private Socket bob, carol;
	private List<CTalkCommand> bobGets, carolGets;
	private String talkID;

	@Before
	public void setUp() throws Exception {
		standIn = new StandIn();
		bob = standIn.connect("bob", "bob123");
		bobGets = StandIn.receive(bob);
		carol = standIn.connect("carol", "carol123");
		carolGets = StandIn.receive(carol);
		standIn.logIn("alice", "alice123", new Intent[1]);
		StandIn.topActivity(BigAntChatActivity.class);

		// Creation happens in this order: the name is typed, Next is clicked, then the contact
		// pick arrives as an activity result.
		BigantCreateGroupdis create = Robolectric.buildActivity(BigantCreateGroupdis.class).setup().get();
		StandIn.settle();
		((EditText) create.findViewById(R.id.groupdis_report_edit)).setText("Project X");
		create.findViewById(R.id.groupdis_next_btn).performClick();
		// The picked contacts are built by hand with IDs 3 and 4.
		Parcelable[] picked = { user("3", "bob", "Bob Li"), user("4", "carol", "Carol Zhang") };
		create.onActivityResult(BigantCreateGroupdis.MODE_SELECT_CONTACT, Activity.RESULT_OK, new Intent().putExtra("ContactList", picked));
		Intent[] chat = new Intent[1];
		// the new discussion's chat opens once it exists
		assertTrue(StandIn.waitFor(() -> (chat[0] = shadowOf(create).getNextStartedActivity()) != null
				&& chat[0].getComponent().getClassName().equals(BigAntChatActivity.class.getName())));
		// The talk ID is the chat's LOGIN_NAME; later tests take the part after the underscore as
		// the discussion id in commands.
		talkID = chat[0].getStringExtra("LOGIN_NAME");
	}

	@After
	public void tearDown() throws Exception {
		standIn.stop();
	}

	private static BTUserItem user(String id, String login, String name) {
		BTUserItem user = new BTUserItem();
		user.setID(id);
		user.setLoginName(login + "@corp");
		user.setName(name);
		return user;
	}

	/**
	 * Matches a command by name if its first four parameters joined by spaces contain the text, or
	 * if its content, decoded as UTF-8, does. The content is decoded only when its length is
	 * positive.
	 */
	private static boolean got(List<CTalkCommand> frames, String name, String text) {
		return frames.stream().anyMatch(f -> f.GetCmdName().equals(name) && (String.join(" ", f.GetParam(0), f.GetParam(1), f.GetParam(2), f.GetParam(3)).contains(text)
				|| f.GetContentLen() > 0 && new String(f.getByteContent(), 0, f.GetContentLen(), StandardCharsets.UTF_8).contains(text)));
	}

	@Test
	public void aNewDiscussionIsKnownToItsMembersAndAMessageReachesThem() throws Exception {
		// each member added is announced in the discussion
		assertTrue(StandIn.waitFor(() -> got(bobGets, "RCM", "ADD:carol@corp") && got(carolGets, "RCM", "ADD:carol@corp")));
		// LGV with no parameters is sent by each member, and both replies must contain Project X.
		StandIn.command(bob, "LGV", new String[0]);
		StandIn.command(carol, "LGV", new String[0]);
		assertTrue(StandIn.waitFor(() -> got(bobGets, "LGV", "Project X") && got(carolGets, "LGV", "Project X")));

		assertTrue(StandIn.waitFor(() -> discussion() != null));
		BigAntChatActivity chat = Robolectric.buildActivity(BigAntChatActivity.class,
				new Intent().putExtra("LOGIN_NAME", talkID).putExtra("TalkType", 11)).setup().get();
		StandIn.settle();
		((EditText) chat.findViewById(R.id.talk_inputInfo)).setText("kick-off at ten");
		chat.findViewById(R.id.talk_sendText).performClick();
		// One send from the discussion's chat must reach both members.
		assertTrue(StandIn.waitFor(() -> got(bobGets, "RCM", "kick-off at ten") && got(carolGets, "RCM", "kick-off at ten")));
	}

	@Test
	public void aForwardIntoTheDiscussionWaitsForItsMembersAndReachesThem() throws Exception {
		assertTrue(StandIn.waitFor(() -> discussion() != null));
		// message(msgID) later finds the stored message by this exact string.
		String msgID = "{" + UUID.randomUUID().toString().toUpperCase() + "}";
		StandIn.command(bob, "MSG", new String[] { "alice@corp" }, "Content-Type", "Text/Text", "Subject", "agenda", "msgtype", "0",
				"MsgID", msgID, "", "agenda for the kick-off");
		// The message must be stored before it can be passed as transMsg.
		assertTrue(StandIn.waitFor(() -> message(msgID) != null));
		// Opening the discussion's chat with transMsg forwards the stored message into it, and
		// carol must receive it.
		Robolectric.buildActivity(BigAntChatActivity.class, new Intent().putExtra("LOGIN_NAME", talkID).putExtra("TalkType", 11)
				.putExtra("transMsg", message(msgID))).setup();
		assertTrue(StandIn.waitFor(() -> got(carolGets, "RCM", "agenda for the kick-off")));
	}

	@Test
	public void atInTheDiscussionListsItsMembers() throws Exception {
		assertTrue(StandIn.waitFor(() -> discussion() != null));
		BigAntChatActivity chat = Robolectric.buildActivity(BigAntChatActivity.class,
				new Intent().putExtra("LOGIN_NAME", talkID).putExtra("TalkType", 11)).setup().get();
		// Members load asynchronously, so both must be present before the @ list is compared.
		assertTrue(StandIn.waitFor(() -> members().contains("bob@corp") && members().contains("carol@corp")));
		android.widget.ListView users = (android.widget.ListView) StandIn.atList(chat).findViewById(R.id.contactsList);
		// The @ list must show exactly as many users as the discussion has members.
		assertTrue(StandIn.waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() == members().size()));
	}

	@Test
	public void aRenameAndAMemberLeavingAreSeenByTheOthers() throws Exception {
		// the members as the discussion's screens load them
		assertTrue(StandIn.waitFor(() -> discussion() != null));
		// Requests the discussion's members by the id after the underscore, with 4 as the member
		// type argument.
		standIn.binder().sendLIMCmd(talkID.split("_")[1], 4);
		assertTrue(StandIn.waitFor(() -> members().contains("bob@corp") && members().contains("carol@corp")));
		BigAntGroupDisManager manager = Robolectric.buildActivity(BigAntGroupDisManager.class,
				new Intent().putExtra("GroupDisID", talkID)).setup().get();
		StandIn.settle();
		// Rename opens a dialog, and its OK sends the new name, which must reach bob as
		// REG:Project Y.
		manager.findViewById(R.id.rl_groupdis_manager_group_rename).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_content)).setText("Project Y");
		dialog.findViewById(R.id.ok).performClick();
		assertTrue(StandIn.waitFor(() -> got(bobGets, "RCM", "REG:Project Y")));

		String id = talkID.split("_")[1];
		// The leave notice is addressed as Ant_GroupDis: plus the id, carries the talk ID, and has
		// a QUI body followed by the leaving user's id, login and name.
		StandIn.command(bob, "MSG", new String[] { "Ant_GroupDis:" + id }, "Content-Type", "Text/Text", "Subject", "Project Y", "msgtype", "14",
				"talkid", talkID, "MsgID", "{" + UUID.randomUUID() + "}", "", "QUI:3;bob@corp;Bob Li");
		StandIn.command(bob, "REM", new String[] { "3", "4", id });
		// After the notice and the REM command, bob must be gone while carol stays.
		assertTrue(StandIn.waitFor(() -> !members().contains("bob@corp")));
		assertTrue(members().contains("carol@corp"));
	}

	/**
	 * Looks the discussion up by talk ID and returns null until the service knows it. A binder
	 * exception fails the test.
	 */
	private BTGroupDisInfo discussion() {
		try {
			return standIn.binder().getGroupDisByTalkID(talkID);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private BTMessage message(String msgID) {
		try {
			return standIn.binder().getMessageByMsgID(msgID, 0);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Returns an empty list while the discussion is unknown, so predicates can call contains
	 * before it exists.
	 */
	private List members() {
		return discussion() == null ? List.of() : discussion().getUserList();
	}

	@Test
	public void aFileSharedInTheDiscussionIsListedAndDownloads() throws Exception {
		assertTrue(StandIn.waitFor(() -> discussion() != null));
		byte[] bytes = "minutes of the kick-off\n".getBytes(StandardCharsets.UTF_8);
		// The file is uploaded first, and its GUID goes into a BTF File element sent to the
		// discussion together with its talkid.
		String guid = standIn.upload("minutes.txt", bytes);
		String id = talkID.split("_")[1];
		String btf = "<BTF><File name=\"minutes.txt\" size=\"" + bytes.length + "\" fshost=\"FileServer_Default\" filetype=\"0\" type=\"1\">minutes.txt;"
				+ guid + "</File></BTF>";
		StandIn.command(bob, "MSG", new String[] { "Ant_GroupDis:" + id }, "Content-Type", "Text/Btf", "Subject", "Project X", "msgtype", "11",
				"talkid", talkID, "MsgID", "{" + UUID.randomUUID() + "}", "", btf);
		StandIn.settle();

		// The sharing screen gets the discussion as the groupInfo extra and must list the one
		// shared file.
		BigAntGroupDisSharing sharing = Robolectric.buildActivity(BigAntGroupDisSharing.class,
				new Intent().putExtra("groupInfo", discussion())).setup().get();
		android.widget.ListView files = (android.widget.ListView) sharing.findViewById(R.id.groupdis_file_listview);
		assertTrue(StandIn.waitFor(() -> files.getAdapter().getCount() == 1));
		files.performItemClick(null, 0, 0);
		// Clicking the file starts the detail screen, and that intent is used to build it.
		Intent open = shadowOf(sharing).getNextStartedActivity();
		BigAntGroupDisFileDetail detail = Robolectric.buildActivity(BigAntGroupDisFileDetail.class, open).setup().get();
		android.widget.TextView button = (android.widget.TextView) detail.findViewById(R.id.btn_download);
		button.performClick();
		// The download counts as finished once the button text changes to the found_open string.
		assertTrue(StandIn.waitFor(() -> button.getText().toString().equals(detail.getString(R.string.found_open))));
		// The groupDisFile extra gives the path the download was written to, and the file there
		// must equal the uploaded bytes.
		com.seldara.bigant.data.BTGroupDisFile file = open.getParcelableExtra("groupDisFile");
		org.junit.Assert.assertArrayEquals(bytes, java.nio.file.Files.readAllBytes(java.nio.file.Path.of(file.getFilePath())));
	}
}
