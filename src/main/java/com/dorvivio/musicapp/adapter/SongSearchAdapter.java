/*
 * Shows search results as list rows: each row's title view gets the track name and is tagged with
 * its stream, and a second view shows its licence. The list passed in is held both by the
 * ArrayAdapter superclass and by the public songs field, so SearchFragment can edit it through
 * that field and the adapter's count and rows follow.
 */
package com.dorvivio.musicapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorvivio.musicapp.R;
import com.dorvivio.musicapp.fragment.SearchFragment;
import com.dorvivio.musicapp.model.MediaLink;
import com.dorvivio.musicapp.model.Track;

import java.util.ArrayList;

/**
 * Adapter for the search songs
 * 
 */
public final class SongSearchAdapter extends ArrayAdapter<MediaLink> {

	/**
	 * Same list object the superclass holds, so clearing or adding here changes what the adapter
	 * counts and shows.
	 */
	public ArrayList songs = null;
	 Context context;
	 SearchFragment fragment;
	int itemLayout = R.layout.viban_list_view_search_song_item;

    public SongSearchAdapter(SearchFragment f, Context context, ArrayList arr) {
        super(context, R.layout.viban_list_view_search_song_item, arr);
        this.context = context;
        this.songs = arr;
        this.fragment = f;
    }

    @Override
    public final View getView(final int index, View convertView, ViewGroup parent) {

        // Reuse an existing row view, otherwise inflate a new one
        if (convertView == null) {
            LayoutInflater li = ((Activity) context).getLayoutInflater();
            convertView = li.inflate(itemLayout, parent, false);
        }
       

		try {
			// Items must be Tracks; any exception while binding is caught and ignored, and the row
			// keeps the text it last had.
			Track track = (Track) songs.get(index);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.viban_tvSongName);
			tvTitle.setText(track.getName());
			tvTitle.setTag(track.getStream());

			TextView tvLic = (TextView) convertView.findViewById(R.id.viban_tvLicence);
			String licence = track.getLicense();
			// A null or empty licence shows a placeholder word instead of a blank.
			licence = (licence == null || licence.equals("")) ? "unknow" : licence;
			tvLic.setText("Licence: " + licence);
		} catch (Exception e) {
		}

        return convertView;
    }


}
