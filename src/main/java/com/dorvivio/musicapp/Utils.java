/*
 * Static helpers for the library and player screens: a confirm dialog that registers a local file
 * as a ringtone, a confirm dialog that deletes a file and its list row, a formatter from
 * milliseconds to m:ss, and a lookup of the download folder in the default preferences.
 */
package com.dorvivio.musicapp;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Window;
import android.widget.Toast;

import com.dorvivio.musicapp.adapter.SongLibraryAdapter;
import com.dorvivio.musicapp.fragment.LibraryFragment;

import java.io.File;

public final class Utils {
	
	// User can set any local song as ringtone on the phone, using
	// this function
	public static void setAsRingtone(final Context context , final String name , final String artist , final String path) {
    		if (path.startsWith("http://")) {
    			Toast.makeText(
    					context, 
    					R.string.viban_cannot_do_ms_online, 
    					Toast.LENGTH_SHORT).show();
    		} else if (!path.equals("")) {

    			AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

	    				public void onClick(DialogInterface dialog, int which) {
							// The row marks the file as ringtone, notification, alarm and music
							// all at once.
							ContentValues values = new ContentValues();
							values.put(MediaStore.MediaColumns.DATA, path);
							values.put(MediaStore.MediaColumns.TITLE, name);
							values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
							values.put(MediaStore.Audio.Media.ARTIST, artist);
							values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
							values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
							values.put(MediaStore.Audio.Media.IS_ALARM, true);
							values.put(MediaStore.Audio.Media.IS_MUSIC, true);


							// Picks the audio table of the storage volume that holds the path.
							Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
							// Insert it into the database
							context.getContentResolver().insert(uri, values);
    						                    try{ 
    						                        context.startActivity(new Intent(
    						                            android.provider.Settings.ACTION_SOUND_SETTINGS
    						                        	));
    						                        Toast.makeText(
    						                                context, 
    						                                R.string.viban_ringtone_set, 
    						                                Toast.LENGTH_LONG).show();
    						                    }catch(Throwable e){ 

    						                    	Toast.makeText(
    						                                context, 
    						                                R.string.viban_set_ringtone_error, 
    						                                Toast.LENGTH_LONG).show();
    						                    }
    						                
						}
    					});
				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener()  {
    						
    						public void onClick(DialogInterface dialog, int which) {
    							dialog.dismiss();	
    						}
    					});
    			
    			AlertDialog dialog = builder.create();
    			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setMessage("Set " + name + " as ringtone ?");
				dialog.setIcon(R.drawable.ic_launcher);
				dialog.show();
    		} else {
				Toast.makeText(context, R.string.viban_select_song_first,
						Toast.LENGTH_LONG).show();
    		}
    	}
 
	// User can delete any downloaded song and
	// remove it from the list using this function
	public static void deleteSong(
			final LibraryFragment fragment, 
			final Context context, 
			final String name, 
			final String filePath, 
			final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.viban_delete_song);
		builder.setMessage(context.getResources()
								.getString(R.string.viban_answer_delete_file) 
								+ " " 
								+ name);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// remove file from phone
						new File(filePath).delete();
						// remove from the list view as well
						SongLibraryAdapter adapter = (SongLibraryAdapter) fragment.songList.getAdapter();
						// position must still index the adapter's list; the row is removed by
						// index, not by name.
						adapter.songs.remove(position);
						// Without this call the list view would keep showing the removed row.
						adapter.notifyDataSetChanged();
					}
				});

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();	
					}
				});

    	AlertDialog dialog = builder.create();
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}
	
	// Formats a time given in milliseconds as m:ss
	public static String formatTime(int milliseconds) {
		String minuteStr = "";
		int miliSecond = milliseconds;
		int minute = miliSecond / 60 / 1000;
		minuteStr += minute;
		miliSecond -= minute * 60 * 1000;
		String secondStr = "";
		miliSecond /= 1000;
		secondStr += miliSecond;
		// Single-digit seconds get a leading zero, so 5 becomes "05".
		if (secondStr.length() == 1) {
			secondStr = "0" + secondStr;
		}
		return minuteStr + ":" + secondStr;
	}

    public static String getDownloadFolder(Context context) {
    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // If the user never set a folder, the default comes from a string resource.
        String downloadFolder = sharedPrefs.getString(
        		"prefPathDownloadFolder", 
        		context.getResources().getString(R.string.viban_download_folder)
        		);
        // Removing "/mnt/sdcard/" leaves a path relative to external storage, the form PlayDialog
        // passes as the directory to setDestinationInExternalPublicDir.
        downloadFolder = downloadFolder.replaceAll("/mnt/sdcard/", "");
        return downloadFolder;	  	
    }
}
