package com.dorvivio.musicapp.fragment;

import android.os.Bundle;
import android.os.Environment;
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
import com.dorvivio.musicapp.Utils;
import com.dorvivio.musicapp.adapter.SongLibraryAdapter;
import com.dorvivio.musicapp.model.MediaLink;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Representation of the downloads library in the application.
 * 
 * @args MainActivity- activity which fragment is added to.
 */
public final class LibraryFragment extends SherlockFragment {

	public MainActivity activity;

	public ListView songList;
	/**
	 * This is an unfiltered snapshot of the last scan; filterSongs always rebuilds the adapter
	 * contents from it.
	 */
	private ArrayList allSongs;

	public PlayDialog player;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.viban_fragment_library_tab, container, false);
		songList = (ListView) rootView.findViewById(R.id.viban_lvList);
		activity = (MainActivity) getActivity();

		// Read MP3 and WAV files from the library folder and populate the list.
		String dir = Environment.getExternalStorageDirectory().toString() + "/"
				+ Utils.getDownloadFolder(activity);
		ArrayList songs = scanMusicFiles(dir);
		// A shallow copy is needed because songs becomes the adapter's list and is cleared when
		// filtering, which would otherwise empty allSongs too.
		allSongs = (ArrayList) songs.clone();

		// attach the songs adapter
		SongLibraryAdapter songsAdapter = new SongLibraryAdapter(this, getActivity(), songs);
		songList.setAdapter(songsAdapter);
		// Clicking on a sound file will play it
		songList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				TextView songName = (TextView) view.findViewById(R.id.viban_tvSongName);

				String title = songName.getText().toString();
				// The path comes from the tag set in SongLibraryAdapter.getView.
				String url = songName.getTag().toString();

				// player is assigned further down in this method, before the view is returned, so
				// it is set before any click can arrive.
				player.playSong(null,position, title, "<unknown>", url, false, false);
			}
		});

		// 1: player opened from the library
		player = new PlayDialog(activity, 1);

		return rootView;
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}

	// filter and load the mp3 and wav files from the specified folder
	private ArrayList scanMusicFiles(String dirPath) {
		ArrayList libMusic = new ArrayList();

		final File dir = new File(dirPath);
		/* Create folder if not existing already. */
		if (!dir.exists()) {
			// mkdir creates only the last folder, so if a parent is missing it fails and listFiles
			// below returns null.
			dir.mkdir();
		}

		File[] filesArr = dir.listFiles();
		// folder could not be read or created
		if (filesArr == null) {
			return libMusic;
		}

		// Sort files by recently modified date
		Arrays.sort(filesArr, new Comparator() {
			@Override
			public final int compare(Object o1, Object o2) {

				long l1 = ((File) o1).lastModified();
				long l2 = ((File) o2).lastModified();

				// The arguments are reversed so the newest file comes first; for times 200 and
				// 100, 200 sorts first.
				return Long.valueOf(l2).compareTo(l1);
			}
		});

		// Filter and load files for mp3 and wav content only.
		for (int i = 0; i < filesArr.length; i++) {
			if (filesArr[i].isFile()) {
				// Lower-casing is only for the extension test; the title keeps its original case.
				String fileName = filesArr[i].getName().toLowerCase();
				if (fileName.endsWith(".mp3") || fileName.endsWith(".wav")) {
					String title = filesArr[i].getName();
					String url = filesArr[i].getPath();
					// The album is always "<unknown>" for library files.
					libMusic.add(new MediaLink(title, "<unknown>", url));
				}
			}
		}
		return libMusic;
	}

	/**
	 * Filtering songs based on search keyword
	 * 
	 * @param keyword-string entered in search bar.
	 */
	public final void filterSongs(String keyword) {
		// Calls made before onCreateView are ignored.
		if (songList == null)
			return;
		ArrayList tmp = new ArrayList();
		// keyword must be non-null; an empty or whitespace-only keyword restores the full list.
		if (keyword.trim().equals("")) {// search bar is empty- clear result
			SongLibraryAdapter adapter = ((SongLibraryAdapter) songList.getAdapter());
			// A copy is added so the adapter never holds allSongs itself.
			tmp = ((ArrayList) allSongs.clone());
			adapter.clear();
			adapter.addAll(tmp);
			adapter.notifyDataSetChanged();
		} else {/* Filtering based on keyword. */
			SongLibraryAdapter adapter = ((SongLibraryAdapter) songList.getAdapter());
			for (int j = 0; j < allSongs.size(); j++) {
				MediaLink song = (MediaLink) allSongs.get(j);
				// The match is a case-insensitive substring test on the title only.
				if (song.title.toLowerCase().contains(keyword.toLowerCase())) {
					tmp.add(song);
				}
			}
			adapter.clear();
			adapter.addAll(tmp);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rescans the library folder and refreshes the list.
	 */
	public final void refreshSongs() {

		String dir = Environment.getExternalStorageDirectory().toString() + "/"
				+ Utils.getDownloadFolder(activity);
		ArrayList songs = scanMusicFiles(dir);
		allSongs = (ArrayList) songs.clone();

		// reload the songs into the adapter
		SongLibraryAdapter adapter = ((SongLibraryAdapter) songList.getAdapter());
		adapter.clear();
		// addAll copies the items into the adapter's existing list, so allSongs stays a separate
		// list.
		adapter.addAll(songs);
		adapter.notifyDataSetChanged();

	}
}
