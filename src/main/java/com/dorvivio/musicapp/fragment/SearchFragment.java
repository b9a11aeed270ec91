/*
 * Shows search results delivered through ResultCallback in a list and plays a tapped result in a
 * PlayDialog. onCreateView has to run before onResults, because onResults uses the list, empty
 * view, adapter and activity it sets up. Results are kept in a static list, so a recreated view
 * starts from the last results, and item clicks read that list to pick the track at the tapped
 * position.
 */
package com.dorvivio.musicapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dorvivio.musicapp.MainActivity;
import com.dorvivio.musicapp.PlayDialog;
import com.dorvivio.musicapp.R;
import com.dorvivio.musicapp.adapter.SongSearchAdapter;
import com.dorvivio.musicapp.model.Track;
import com.dorvivio.musicapp.search.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Representation of search results in the application.
 * Implements {@link ResultCallback}
 * 
 */
public final class SearchFragment extends SherlockFragment implements ResultCallback {

	ListView resultList;
	TextView emptyView;

	/**
	 * Static, so it outlives fragment and view instances; each onResults call replaces it with a
	 * new list.
	 */
	static ArrayList lastResults;

	public PlayDialog player;
	public MainActivity activity;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.viban_fragment_search_tab, container, false);
		resultList = (ListView) rootView.findViewById(R.id.viban_lvList);
		emptyView = (TextView) rootView.findViewById(R.id.viban_tvNoSongs);
		activity = (MainActivity) getActivity();
		// Reuses the stored list object itself, so the new adapter and lastResults share one list.
		ArrayList songs = (lastResults == null) ? new ArrayList() : lastResults;

		// Load the list by populating songs.
		SongSearchAdapter adapter = new SongSearchAdapter(this, getActivity(), songs);
		resultList.setAdapter(adapter);

		// Clicking on a result plays it
		resultList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Track t = (Track) lastResults.get(position);
				player.playSong(t, position, t.getName(), "", t.getStream(), t.isDownloadable(), true);
			}
		});

		// 0: player opened from the search results
		player = new PlayDialog(activity, 0);
		return rootView;
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}

	@Override
	public final void onResults(List<Track> results) {
		ArrayList songs = new ArrayList();
		if (results == null || results.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			resultList.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			resultList.setVisibility(View.VISIBLE);
		}
		if(results!=null){
			for(Track t : results){
				// Tracks without a stream are dropped, so row positions count only the kept
				// entries and line up with lastResults.
				if(t.getStream()!=null)
					songs.add(t);
			}
		}
		SongSearchAdapter adapter = (SongSearchAdapter) resultList.getAdapter();
		// Copies the kept tracks into the adapter's own list and refreshes it; lastResults then
		// points at the new list, which has the same contents.
		adapter.songs.clear();
		adapter.songs.addAll(songs);
		adapter.notifyDataSetChanged();
		lastResults = songs;
		// Runs for empty results too, so the activity's progress dialog closes and searchState
		// returns to 0 whatever the outcome.
		activity.progressDialog.dismiss();
		activity.searchState=0;
	}

}
