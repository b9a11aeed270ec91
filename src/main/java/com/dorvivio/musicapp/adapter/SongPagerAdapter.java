package com.dorvivio.musicapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Adapter for the main tab with the two fragments in it
 * 
 */
public final class SongPagerAdapter extends FragmentPagerAdapter {
	/**
	 * This must match the number of cases handled in getItem.
	 */
	final int PAGE_COUNT = 2;

	private ArrayList fragments;

	public SongPagerAdapter(FragmentManager fm, ArrayList fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public final Fragment getItem(int position) {
		Fragment f = null;
		// Positions 0 and 1 map to the first two list entries; any other position returns null.
		switch (position) {
		case 0:
			f = (Fragment) fragments.get(0);
			break;

		case 1:
			f = (Fragment) fragments.get(1);
			break;

		default:
			f = null;
			break;
		}
		return f;
	}

	@Override
	public final int getCount() {
		return PAGE_COUNT;
	}
}
