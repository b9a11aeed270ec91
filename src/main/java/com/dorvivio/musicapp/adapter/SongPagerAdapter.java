package com.dorvivio.musicapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.d;
import android.support.v4.app.f;

import java.util.ArrayList;

/**
 * Adapter for the main tab with the two fragments in it
 * 
 */
public final class SongPagerAdapter extends f {
	/**
	 * This must match the number of cases handled in a.
	 */
	final int PAGE_COUNT = 2;

	private ArrayList fragments;

	public SongPagerAdapter(d fm, ArrayList fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public final Fragment a(int position) {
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
}
