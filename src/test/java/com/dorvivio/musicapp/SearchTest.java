/*
 * Robolectric tests of the search flow. start stores a country in the dataconfig preferences, and
 * search types a query, fires the editor action and waits for searchState to return to 0.
 * searchList then picks the Search page's list for the checks.
 */
package com.dorvivio.musicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivio.musicapp.net.GeoConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Searches through MainActivity's search bar, answered by stubs/StandInServer.java.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	static MainActivity start(String country) {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Written after setup, before any search asks GeoConfig for the country.
		activity.getSharedPreferences("dataconfig", 0).edit().putString("country", country).commit();
		return activity;
	}

	static void search(MainActivity activity, String query) throws InterruptedException {
		EditText searchBar = (EditText) activity.findViewById(R.id.viban_etSearch);
		searchBar.setText(query);
		searchBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// searchState turns 1 at once, since the action runs search directly.
		assertEquals(1, activity.searchState);
		// Polls up to 200 times at 50 ms, idling the main looper so the task's result is
		// delivered, until onResults puts searchState back to 0.
		for (int i = 0; i < 200 && activity.searchState != 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, activity.searchState);
		assertFalse(activity.progressDialog.isShowing());
	}

	static ListView searchList(MainActivity activity) {
		// Both pages use viban_lvList, so the list is taken from the parent of the first
		// viban_tvNoSongs.
		return (ListView) ((View) activity.findViewById(R.id.viban_tvNoSongs).getParent()).findViewById(R.id.viban_lvList);
	}

	@Test
	public void luxembourgListsMatchingTracksWithoutBlacklistedArtist() throws Exception {
		MainActivity activity = start("LU");
		search(activity, "rain");
		ListView list = searchList(activity);
		assertEquals(View.VISIBLE, list.getVisibility());
		// rain matches two tracks, listed in this order, and each row shows its licence after a
		// Licence: prefix.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Rain on the Harbour", ((TextView) row.findViewById(R.id.viban_tvSongName)).getText().toString());
		assertEquals("Licence: http://creativecommons.org/licenses/by/3.0/",
				((TextView) row.findViewById(R.id.viban_tvLicence)).getText().toString());
		row = list.getAdapter().getView(1, null, list);
		assertEquals("Morning Rain", ((TextView) row.findViewById(R.id.viban_tvSongName)).getText().toString());
	}

	@Test
	public void queryMatchingNothingShowsNoSongs() throws Exception {
		MainActivity activity = start("LU");
		search(activity, "nothing like this");
		// No match shows the no-songs text and hides the list.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.viban_tvNoSongs).getVisibility());
		assertEquals(View.GONE, searchList(activity).getVisibility());
	}

	@Test
	public void otherCountrySearchesThroughApiAndEndsEmpty() throws Exception {
		MainActivity activity = start("DE");
		search(activity, "rain");
		// Through the API branch the search ends with the no-songs text.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.viban_tvNoSongs).getVisibility());
	}

	@Test
	public void countryIsAskedOnlyWhenNoneIsStored() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		SharedPreferences settings = activity.getSharedPreferences("dataconfig", 0);
		// With no country stored, the lookup gives LU and also stores its city.
		assertEquals("LU", GeoConfig.resolveCountryCode());
		assertEquals("Luxembourg", settings.getString("city", ""));

		// Once a country is stored it is returned as is, and the stored city stays.
		settings.edit().putString("country", "FR").putString("city", "Paris").commit();
		assertEquals("FR", GeoConfig.resolveCountryCode());
		assertEquals("Paris", settings.getString("city", ""));
	}
}
