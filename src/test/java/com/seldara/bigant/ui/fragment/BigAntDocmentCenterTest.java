package com.seldara.bigant.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seldara.bigant.R;
import com.seldara.bigant.StandIn;
import com.seldara.bigant.ui.BigAntDocumentDetail;
import com.seldara.bigant.ui.BigAntMainActivity;
import com.seldara.bigant.utilites.BTStaticPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BigAntDocmentCenterTest {
	private StandIn standIn;
	private BigAntMainActivity main;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		standIn = new StandIn();
		main = standIn.mainScreen("alice", "alice123", R.id.ib_document);
		list = (ListView) ((View) StandIn.fragment(main, BigAntDocmentCenter.class).mViewList.get(0)).findViewById(R.id.document_list);
	}

	@After
	public void tearDown() throws Exception {
		standIn.stop();
	}

	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.document_name_tv)).getText().toString());
		}
		return rows;
	}

	private void open(String name) {
		int i = rows().indexOf(name);
		assertTrue(name + " not in " + rows(), i >= 0);
		list.performItemClick(null, i, i);
	}

	@Test
	public void aFolderListsItsFilesAndADownloadKeepsTheBytes() throws Exception {
		assertTrue(StandIn.waitFor(() -> rows().contains("Company")));
		open("Company");
		assertTrue(StandIn.waitFor(() -> rows().contains("Policies")));
		open("Policies");
		assertTrue(StandIn.waitFor(() -> rows().containsAll(List.of("Leave.txt", "Travel.txt"))));

		open("Travel.txt");
		Intent detailIntent = shadowOf(main).getNextStartedActivity();
		BigAntDocumentDetail detail = Robolectric.buildActivity(BigAntDocumentDetail.class, detailIntent).setup().get();
		StandIn.settle();
		TextView button = (TextView) detail.findViewById(R.id.down_load_btn);
		button.performClick();
		assertTrue(StandIn.waitFor(() -> button.getText().toString().equals(detail.getString(R.string.open))));
		File[] saved = new File(BTStaticPath.DOC_FOLDER).listFiles((dir, name) -> name.startsWith("Travel"));
		assertEquals(1, saved.length);
		assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/data/docs/Company/Policies/Travel.txt")), Files.readAllBytes(saved[0].toPath()));
	}
}
