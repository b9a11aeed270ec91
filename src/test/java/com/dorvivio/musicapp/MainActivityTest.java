/*
 * Checks that a started MainActivity has the Search and Library tabs, the search bar and a list on
 * each of its two pages.
 */
package com.dorvivio.musicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithTabsSearchBarAndBothLists() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals(2, activity.getSupportActionBar().getTabCount());
		assertEquals("Search", activity.getSupportActionBar().getTabAt(0).getText());
		assertEquals("Library", activity.getSupportActionBar().getTabAt(1).getText());
		assertTrue(activity.findViewById(R.id.viban_etSearch) instanceof EditText);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viban_vpPager);
		// Both page views exist right after start, not only the visible one.
		assertEquals(2, pager.getChildCount());
		for (int i = 0; i < 2; i++) {
			// Each page holds its own list under the same id, viban_lvList.
			assertTrue(pager.getChildAt(i).findViewById(R.id.viban_lvList) instanceof ListView);
		}
	}
}
