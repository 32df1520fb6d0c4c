package com.seldara.bigant.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seldara.bigant.R;
import com.seldara.bigant.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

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

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.contact_list_item_name)).getText().toString());
		}
		return names;
	}
}
