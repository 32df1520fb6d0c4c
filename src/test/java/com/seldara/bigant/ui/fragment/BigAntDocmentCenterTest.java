/*
 * Logs alice in on the document tab and works through the folder list taken from the first view in
 * BigAntDocmentCenter's mViewList. It opens Company, then Policies, then a file, and uses the
 * intent that click starts to build BigAntDocumentDetail. One test downloads a file and compares
 * its bytes with the source under stubs/server. The other clicks before the service is bound,
 * clicks again once resumed, and stops the activity during the download. It then checks that the
 * file arrives and that the button shows the open label after a restart.
 */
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
import org.robolectric.android.controller.ActivityController;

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
		// The fragment's first page is the view that holds the document list.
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

	/**
	 * Fails with the current rows when the name is missing; otherwise clicks its row with a null
	 * view.
	 */
	private void open(String name) {
		int i = rows().indexOf(name);
		assertTrue(name + " not in " + rows(), i >= 0);
		list.performItemClick(null, i, i);
	}

	/** Opens Company/Policies and there the document's detail. */
	private Intent detail(String name) {
		// Each level is waited for before it is clicked, because open fails at once on a row that
		// is not listed yet.
		assertTrue(StandIn.waitFor(() -> rows().contains("Company")));
		open("Company");
		assertTrue(StandIn.waitFor(() -> rows().contains("Policies")));
		open("Policies");
		assertTrue(StandIn.waitFor(() -> rows().containsAll(List.of("Leave.txt", "Travel.txt"))));
		open(name);
		// The fragment starts the detail from the main activity, so the intent is read from main's
		// shadow.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void aFolderListsItsFilesAndADownloadKeepsTheBytes() throws Exception {
		Intent detailIntent = detail("Travel.txt");
		BigAntDocumentDetail detail = Robolectric.buildActivity(BigAntDocumentDetail.class, detailIntent).setup().get();
		StandIn.settle();
		TextView button = (TextView) detail.findViewById(R.id.down_load_btn);
		button.performClick();
		// The button's text changes to the open string once the download is done.
		assertTrue(StandIn.waitFor(() -> button.getText().toString().equals(detail.getString(R.string.open))));
		// Only one saved file may start with "Travel".
		File[] saved = new File(BTStaticPath.DOC_FOLDER).listFiles((dir, name) -> name.startsWith("Travel"));
		assertEquals(1, saved.length);
		assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/data/docs/Company/Policies/Travel.txt")), Files.readAllBytes(saved[0].toPath()));
	}

	@Test
	public void theButtonWaitsForTheServiceAndShowsADownloadThatEndedWhileAway() throws Exception {
		// Only create() runs here; start and resume come after the first click.
		ActivityController<BigAntDocumentDetail> controller = Robolectric.buildActivity(BigAntDocumentDetail.class, detail("Leave.txt")).create();
		TextView button = (TextView) controller.get().findViewById(R.id.down_load_btn);
		// a click before the service is bound
		button.performClick();
		controller.start().resume().visible();
		StandIn.settle();
		button.performClick();
		// The activity is paused and stopped while the download is still running.
		controller.pause().stop();
		long size = new File("stubs/server/data/docs/Company/Policies/Leave.txt").length();
		// The file counts as done only when its length matches the source file, so a partial write
		// does not pass.
		assertTrue(StandIn.waitFor(() -> new File(BTStaticPath.DOC_FOLDER).listFiles((dir, name) -> name.startsWith("Leave") && new File(dir, name).length() == size).length == 1));
		StandIn.settle();
		// After the restart and resume, the button must show the open state for the download that
		// finished while the activity was stopped.
		controller.restart().resume();
		assertTrue(StandIn.waitFor(() -> button.getText().toString().equals(controller.get().getString(R.string.open))));
	}
}
