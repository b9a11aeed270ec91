package com.dorvivio.musicapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.TextView;

import com.dorvivio.musicapp.R;
import com.dorvivio.musicapp.Utils;
import com.dorvivio.musicapp.fragment.LibraryFragment;
import com.dorvivio.musicapp.model.MediaLink;

import java.util.ArrayList;

/**
 * Adapter for the songs
 *
 */
public final class SongLibraryAdapter extends ArrayAdapter<MediaLink> implements
		OnMenuItemClickListener {

	/**
	 * This is the same list handed to the ArrayAdapter constructor, so the adapter's clear and
	 * addAll change it and getView reads its current contents.
	 */
	public ArrayList<MediaLink> songs = null;
	
	int itemLayout = R.layout.viban_list_view_library_item;
	LibraryFragment fragment;
	Context context;
	private MediaLink selectedSong;
	private int selectedPosition;

	public SongLibraryAdapter(LibraryFragment fragment, Context context, ArrayList arr) {
		super(context, R.layout.viban_list_view_library_item, arr);
		this.fragment = fragment;
		this.context = context;
		songs = arr;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The context must be an Activity; any other Context type throws ClassCastException
			// here.
			LayoutInflater li = ((Activity) context).getLayoutInflater();
			convertView = li.inflate(itemLayout, parent, false);
		}
		
		// show song title, tagged with the song's path
		final MediaLink song = songs.get(position);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.viban_tvSongName);
		tvTitle.setText(song.title);
		// The file path travels as the title view's tag so the fragment's row click handler can
		// read it back.
		tvTitle.setTag(song.url);

		// show song album
		TextView tvAlbum = (TextView) convertView.findViewById(R.id.viban_tvAlbum);
		tvAlbum.setText(song.tag);

		final LinearLayout llRight = (LinearLayout) convertView.findViewById(R.id.viban_llRight);
		llRight.setOnClickListener(new OnClickListener() {

			@Override
			public final void onClick(View v) {
				// The listener captures this bind's song and position and is replaced on every
				// getView, so a recycled row never acts on its old song.
				showSongMenu(context, llRight, song, position);
			}
		});

		return convertView;
	}

	/**
	 * Creates the overflow menu for the songs
	 * @param context current context
	 * @param anchorView view to anchor menu to
	 * @param song song associated with the menu
	 * @param selectedPosition songs position
	 */
	public final void showSongMenu(Context context, View anchorView, MediaLink song, int selectedPosition) {
		// The target is kept in fields because onMenuItemClick receives only the MenuItem; opening
		// another menu overwrites them.
		this.selectedSong = song;
		this.selectedPosition = selectedPosition;

		// create popup menu
		PopupMenu popup = new PopupMenu(context, anchorView);
		popup.setOnMenuItemClickListener(this);
		popup.inflate(R.menu.viban_library_popup_menu);
		popup.show();

	}

	/**
	 * Selection of menu item in popup menu while in library
	 */
	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		boolean isSuccess = false;

		// set ringtone
		if (item.getItemId() == R.id.viban_mnuSetDefaultAsRingtone) {
			Utils.setAsRingtone(context, selectedSong.title, selectedSong.artist, selectedSong.url);
			isSuccess = true;
		} else if (item.getItemId() == R.id.viban_mnuDelete) {// delete this song from local folder
			Utils.deleteSong(fragment, context, selectedSong.title, selectedSong.url,
					selectedPosition);
			isSuccess = true;
		}
		// Items other than the two handled ones return false, leaving the click unconsumed.
		return isSuccess;
	}

}
