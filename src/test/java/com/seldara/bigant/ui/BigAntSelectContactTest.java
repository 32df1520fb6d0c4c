package com.seldara.bigant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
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

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class BigAntSelectContactTest {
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

	@Test
	public void searchFindsAUserByPartOfTheName() {
		Intent intent = new Intent().putExtra("isMulti", 1);
		BigAntSelectContact select = Robolectric.buildActivity(BigAntSelectContact.class, intent).setup().get();
		StandIn.settle();
		((EditText) select.findViewById(R.id.common_search_edit)).setText("caro");
		select.findViewById(R.id.search_authorization_search_btn).performClick();
		ListView results = (ListView) select.findViewById(R.id.select_search_list);
		assertTrue(StandIn.waitFor(() -> names(results).contains("Carol Zhang")));
	}

	@Test
	public void filesSharedFromAnotherAppReachTheChosenUser() throws Exception {
		Socket bob = standIn.connect("bob", "bob123");
		List<CTalkCommand> bobGets = StandIn.receive(bob);
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent one = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
		assertEquals(BigAntSelectContact.class.getName(), pm.resolveActivity(one, 0).activityInfo.name);
		File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
		File notes = new File(Environment.getExternalStorageDirectory(), "notes.txt");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3, 4 });
		Files.writeString(notes.toPath(), "meeting notes");
		Intent two = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(List.of(Uri.fromFile(photo), Uri.fromFile(notes))));
		assertEquals(BigAntSelectContact.class.getName(), pm.resolveActivity(two, 0).activityInfo.name);

		BigAntSelectContact select = Robolectric.buildActivity(BigAntSelectContact.class, two).setup().get();
		StandIn.settle();
		((EditText) select.findViewById(R.id.common_search_edit)).setText("bob");
		select.findViewById(R.id.search_authorization_search_btn).performClick();
		ListView results = (ListView) select.findViewById(R.id.select_search_list);
		assertTrue(StandIn.waitFor(() -> names(results).contains("Bob Li")));
		results.performItemClick(null, 0, 0);
		select.findViewById(R.id.onekey_join_button).performClick();
		StandIn.topActivity(BigAntChatActivity.class);
		Robolectric.buildActivity(BigAntChatActivity.class, shadowOf(select).getNextStartedActivity()).setup();
		assertTrue(StandIn.waitFor(() -> StandIn.received(bobGets, "RCM", "photo.jpg") != null && StandIn.received(bobGets, "RCM", "notes.txt") != null));
		Set<String> stored = new HashSet<>();
		try (Stream<Path> files = Files.list(standIn.data.resolve("files"))) {
			for (Path file : (Iterable<Path>) files::iterator)
				stored.add(Files.readString(file, StandardCharsets.ISO_8859_1));
		}
		assertEquals(Set.of("meeting notes", "\u0001\u0002\u0003\u0004"), stored);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.contact_list_item_name)).getText().toString());
		}
		return names;
	}
}
