/*
 * Builds the main screen: a two-page ViewPager with SearchFragment at 0 and LibraryFragment at 1,
 * kept in step with two action-bar tabs, under one search bar whose effect depends on the page. On
 * page 0 the keyboard action runs search, which sets searchState, shows progressDialog and starts
 * ApiSearchTask or JamendoSearchTask according to GeoConfig. searchFragment receives the results.
 * On page 1 each text change filters libraryFragment's list, and selecting that tab rescans it.
 * Other classes reach the static instance and mediaPlayer, so onCreate has to run before
 * prepareDownload.
 */
package com.dorvivio.musicapp;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dorvivio.musicapp.adapter.SongPagerAdapter;
import com.dorvivio.musicapp.fragment.LibraryFragment;
import com.dorvivio.musicapp.fragment.SearchFragment;
import com.dorvivio.musicapp.net.GeoConfig;
import com.dorvivio.musicapp.search.ApiSearchTask;
import com.dorvivio.musicapp.search.JamendoSearchTask;

import java.io.File;
import java.util.ArrayList;

/**
 * The start: a search bar above the Search and Library tabs. The search bar searches online on
 * the Search tab and filters the downloaded songs on the Library tab.
 */
public final class MainActivity extends SherlockFragmentActivity implements ActionBar.TabListener {

	/**
	 * The one player that every PlayDialog shares.
	 */
	public static MediaPlayer mediaPlayer;
	/**
	 * Set by onCreate and read only by prepareDownload; it stays null until an activity has been
	 * created.
	 */
	private static MainActivity instance;

	public ProgressDialog progressDialog;
	/**
	 * 0 when idle, 1 while a search runs; SearchFragment.onResults sets it back to 0.
	 */
	public int searchState = 0;

	private ViewPager pager;
	private SearchFragment searchFragment;
	private LibraryFragment libraryFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viban_activity_main);
		// Stored before any fragment or search can reach prepareDownload or GeoConfig through this
		// activity.
		instance = this;
		GeoConfig.setActivity(this);
		progressDialog = new ProgressDialog(this);

		searchFragment = new SearchFragment();
		libraryFragment = new LibraryFragment();
		// List order is page order: 0 is search and 1 is library, matching the tab order below and
		// the getCurrentItem checks in the search bar listeners.
		ArrayList fragments = new ArrayList();
		fragments.add(searchFragment);
		fragments.add(libraryFragment);
		pager = (ViewPager) findViewById(R.id.viban_vpPager);
		pager.setAdapter(new SongPagerAdapter(getSupportFragmentManager(), fragments));
		// A swipe selects the matching tab, and onTabSelected does the reverse, so tabs and pages
		// stay in step either way.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				getSupportActionBar().setSelectedNavigationItem(position);
			}
		});

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.addTab(actionBar.newTab().setText(R.string.viban_tab_search).setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(R.string.viban_tab_library).setTabListener(this));

		EditText searchBar = (EditText) findViewById(R.id.viban_etSearch);
		searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A search starts only on the Search page and only while none runs, so a second
				// key press during a search is dropped; true is returned either way, consuming the
				// action.
				if (pager.getCurrentItem() == 0 && searchState == 0) {
					search(v.getText().toString());
				}
				return true;
			}
		});
		searchBar.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (pager.getCurrentItem() == 1) {
					libraryFragment.filterSongs(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	private void search(String query) {
		searchState = 1;
		progressDialog.show();
		// A stored country of LU takes the Jamendo branch; any other, such as DE, takes the API
		// branch, as SearchTest shows.
		if (GeoConfig.isOutsideLuxembourg()) {
			new ApiSearchTask(this, searchFragment, query).execute();
		} else {
			new JamendoSearchTask(this, searchFragment, query).execute();
		}
	}

	/**
	 * Makes the download folder, so that DownloadManager can write into it.
	 */
	public static void prepareDownload() {
		new File(Environment.getExternalStorageDirectory(), Utils.getDownloadFolder(instance)).mkdirs();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		pager.setCurrentItem(tab.getPosition());
		// Downloads that finished since the last look show up.
		if (tab.getPosition() == 1) {
			libraryFragment.refreshSongs();
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
