/*
 * Receives search results; both search tasks call it from onPostExecute.
 */
package com.dorvivio.musicapp.search;

import com.dorvivio.musicapp.model.Track;

import java.util.List;

public interface ResultCallback
{
	public void onResults(List<Track> results);
}
