/*
 * Streams one track at a time through the shared static MainActivity.mediaPlayer inside a
 * non-cancelable dialog, with play/pause, a seek bar, position and duration text, a pop-up volume
 * slider and a download button. playSong resets the panel for a track and, when playMode is
 * nonzero, calls startPlayback, which releases the previous player, prepares a new one
 * asynchronously and starts it in onPrepared. Afterwards the play button pauses or resumes that
 * player, while progressUpdater polls it on a Handler to move the bar and the seek bar maps a
 * percentage back to milliseconds. Notification id 1 is shown when playback starts and cancelled
 * on pause, completion and close.
 */
package com.dorvivio.musicapp;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivio.musicapp.model.Track;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;

public final class PlayDialog implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Set in the constructor and used only for the music stream: to read the starting volume and
	 * to apply slider changes.
	 */
	private AudioManager audioManager = null;
	public ImageView albumArt;
    /**
     * Kept GONE from construction until playSong shows it, and hidden again when a track fails to
     * load.
     */
    public RelativeLayout playerLayout;
    private Button downloadButton;
	private ImageButton volumeButton, closeButton;

    private TextView titleView, durationText, positionText;
    private VerticalSeekBar volumeBar;
    private SeekBar progressBar;

	/**
	 * loading becomes true once startPlayback has given the player a source. From then on the play
	 * button resumes that player instead of building another, once onPrepared has set prepared.
	 */
	private boolean loading = false, muted = false, notifyLoading=false, prepared = false;
	
    private AlertDialog dialog;
	private MainActivity activity;
	ImageButton playButton;
	private RelativeLayout volumeLayout;
	/**
	 * Both Handlers bind to the Looper of the thread running the constructor, so the dialog must
	 * be built on the UI thread; hideVolumeHandler runs the delayed slider hide and
	 * progressHandler runs progressUpdater.
	 */
	private Handler hideVolumeHandler = new Handler(), progressHandler = new Handler();
	private Runnable hideVolumeTask, progressUpdater;

	/**
	 * -1 means no track has been assigned; the play button ignores presses until playSong stores
	 * another index.
	 */
	public int songIndex=-1;
	/**
	 * With 0, playSong only shows the panel and the first play press calls startPlayback; any
	 * other value starts playback as soon as playSong runs.
	 */
	private int playMode;
	private Track song;
	/**
	 * playSong copies the track name into both title and songTitle; title feeds the notification
	 * on resume, songTitle the one from onPrepared, and songUrl is the data source given to the
	 * player.
	 */
	String title = "", songUrl = "", artist = "", subtitle = "", trackInfo = "", songTitle;


    /**
     * Wires all listeners and builds the dialog, but shows nothing; playSong must be called before
     * anything plays.
     */
    public PlayDialog(MainActivity activity, int playMode) {
        this.activity = activity;
        this.playMode = playMode;


        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        LayoutInflater inflater = this.activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.viban_play_dialog, null);

        playerLayout = (RelativeLayout) layout.findViewById(R.id.viban_rlPlayer);
        playerLayout.setVisibility(RelativeLayout.GONE);

        playerLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Swallow clicks on the player panel
			}
		});

		titleView = (TextView) layout.findViewById(R.id.viban_tvDialogTitle);
		closeButton = (ImageButton) layout.findViewById(R.id.viban_btnClose);
		downloadButton = (Button) layout.findViewById(R.id.viban_btnDownload);
		playButton = (ImageButton) layout.findViewById(R.id.viban_ibPlay);
		positionText = (TextView) layout.findViewById(R.id.viban_tvTrackPosition);
		progressBar = (SeekBar) layout.findViewById(R.id.viban_sbTrackProgress);
		// Stays disabled until onPrepared or a resume turns it on, so a seek cannot reach a player
		// that has no duration yet.
		progressBar.setEnabled(false);
		durationText = (TextView) layout.findViewById(R.id.viban_tvTrackDuration);
		
    	albumArt = (ImageView) layout.findViewById(R.id.viban_ivAlbumArt);
		volumeLayout = (RelativeLayout) layout.findViewById(R.id.viban_rlVolume);
		volumeButton = (ImageButton) layout.findViewById(R.id.viban_ibVolume);

		volumeBar = (VerticalSeekBar) layout.findViewById(R.id.viban_vsVolumeBar);

		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Three cases: a playing player is paused; otherwise a prepared or never-started
				// track is resumed or started; a press between startPlayback and onPrepared
				// (loading true, prepared false) does nothing.
				if (MainActivity.mediaPlayer != null && MainActivity.mediaPlayer.isPlaying()) {
					// If we're playing to a song, first pause it
					playButton.setBackgroundResource(R.drawable.viban_play_button);
					// Polling stops while paused, so the bar and position text freeze at the pause
					// point.
					progressBar.setEnabled(false);
					MainActivity.mediaPlayer.pause();
					progressHandler.removeCallbacks(progressUpdater);
				    cancelNotification();
				} else if (songIndex != -1 && (prepared || !loading)) {
					// If we're playing nothing, check if there's a song/stream
					// associated with the dialog, and let's play it
					if (playMode != 0 || loading) {
						// Resume path, taken when playMode is nonzero or a source was already
						// given. With playMode 0 the first press finds loading false and falls to
						// startPlayback; later presses find loading true and come here.
						playButton.setBackgroundResource(R.drawable.viban_pause_button);
						try {
							// When the song is finished, change the
							// drawable icon to Play
							MainActivity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											playButton.setBackgroundResource(R.drawable.viban_play_button);
											cancelNotification();
										}
									});

							MainActivity.mediaPlayer.start();
							// Restarts the polling that the pause branch removed.
							startProgressUpdates();
						    showNotification(title);
							progressBar.setEnabled(true);
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("PanelMedia", e.toString());
						}

					} else {
						// Nothing prepared yet, start playing the song
						startPlayback();
					}
				}
			}
		});

		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Read on the UI thread before the worker starts; it names the download and
			    // becomes the saved file name with ".mp3" added.
			    String filename = song.getName();
                // Stays disabled until the next playSong call re-enables it, so a track is queued
                // once per showing; a download that cannot be queued enables it again.
                downloadButton.setEnabled(false);
			    // The redirects are followed and the download queued off the UI thread.
			    new Thread(new Runnable() {
			    @Override
			    public void run() {
			        String url = song.getStream();
			        // Only offline tracks go through redirect resolution; for others the stream
			        // address is queued as it is.
			        if(song.isOffline()){
			            // Follow up to 5 redirects to find the final download address
			            for(int i = 0; i < 5;i++){
			                try
			                {
			                    // Only spaces are escaped, since a raw space makes the URI given
			                    // to HttpGet fail to parse.
			                    String encodedUrl = url.replace(" ", "%20");
			                    HttpParams httpParameters = new BasicHttpParams();
			                    // Automatic redirects are off so each hop's Location header is
			                    // read by hand, at most 5 hops.
			                    HttpClientParams.setRedirecting(httpParameters, false);
			                    HttpClient client = new DefaultHttpClient(httpParameters);
			                    HttpResponse response = client.execute(new HttpGet(encodedUrl), new BasicHttpContext());
			                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY
			                            || response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_PERMANENTLY) {
			                        Header[] headers = response.getHeaders("Location");
			                        // The last Location header becomes the next address; with
			                        // none, url becomes null and the next pass fails and ends the
			                        // loop.
			                        url = headers.length > 0 ? headers[headers.length - 1].getValue() : null;
			                    } else {
			                        // Any other status, success included, ends the loop by the
			                        // exception below, leaving url at the last address reached;
			                        // for example, a first reply of 200 keeps the original stream
			                        // address.
			                        throw new IOException(response.getStatusLine().toString());
			                    }
			                } catch (Exception e) {
			                    e.printStackTrace();
			                    break;
			                }
			            }
			        }
			        try
			        {

			            // DownloadManager exists only from API 11. On older devices nothing is
			            // queued and no toast shows.
			            if (Build.VERSION.SDK_INT >= 11) {
			                MainActivity.prepareDownload();
			                DownloadManager mgr = (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
			                DownloadManager.Request request = new DownloadManager.Request(
			                        Uri.parse(url)
			                        );
			                // Wi-Fi or mobile data may be used, but not while roaming.
			                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
			                        DownloadManager.Request.NETWORK_MOBILE)
			                .setAllowedOverRoaming(false).setTitle(filename)
			                .setDescription(filename)
			                .setDestinationInExternalPublicDir(Utils.getDownloadFolder(activity), filename + ".mp3");
			                mgr.enqueue(request);
			                // This code runs on the worker thread, so the toasts are posted to the
			                // UI thread.
			                activity.runOnUiThread(new Runnable() {
			                @Override
			                public void run() {
			                Toast.makeText(activity, "Downloading Song to SDcard"+ activity.getResources().getText(R.string.viban_download_folder), Toast.LENGTH_SHORT).show();
				// The second toast swaps the "music_name" placeholder in the string resource for
				// the track name.
				Toast.makeText(
						activity,
						activity.getResources()
								.getString(R.string.viban_downloading)
								.replace("music_name", filename),
						Toast.LENGTH_LONG).show();
			                }
			                });
			            }
			        } catch (Exception e) {
			            e.printStackTrace();
			            Log.e("Utils.downloadMusic", e.toString());
			            // Re-enabled on the UI thread so the user can try again after a failed
			            // queue.
			            activity.runOnUiThread(new Runnable() {
			                @Override
			                public void run() {
			                    downloadButton.setEnabled(true);
			                }
			            });
			        }
			    }
			    }).start();
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// stop() applies only to a started player. release() follows either way, and the
				// static is nulled so other code sees no player. Progress polling and the
				// notification end with it.
				if (MainActivity.mediaPlayer != null && MainActivity.mediaPlayer.isPlaying()) {
					MainActivity.mediaPlayer.stop();
				}
				if (MainActivity.mediaPlayer != null) {
					MainActivity.mediaPlayer.release();
					MainActivity.mediaPlayer = null;
				}
				progressHandler.removeCallbacks(progressUpdater);
				cancelNotification();

				// cancel() still closes the dialog from code; setCancelable(false) only blocks the
				// back key.
				dialog.cancel();
			}
		});
		volumeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// toggle volume bar and update the volume button drawable
				if (volumeLayout.getVisibility() == RelativeLayout.GONE) {
					volumeLayout.setVisibility(RelativeLayout.VISIBLE);
					if (muted) {
						volumeButton
						.setBackgroundResource(R.drawable.viban_volume_button_muted_pressed);
					} else {
						volumeButton
						.setBackgroundResource(R.drawable.viban_volume_button_pressed);
					}
				} else {
					if (muted) {
						volumeButton
						.setBackgroundResource(R.drawable.viban_volume_muted_background);
					} else {
						volumeButton	.setBackgroundResource(R.drawable.viban_volume_background);
					}
					volumeLayout.setVisibility(RelativeLayout.GONE);
				}
			}
		});

        builder.setView(layout);
        // Back cannot dismiss the dialog, so the close button, which releases the player, is the
        // way out.
        builder.setCancelable(false);
        dialog = builder.create();
        // Reposts itself every 150 ms until removed, but updates the views only while the player
        // is playing.
        progressUpdater = new Runnable() {

			@Override
			public void run() {
				if (MainActivity.mediaPlayer != null) {
					try {
						if (MainActivity.mediaPlayer.isPlaying()) {
							long milliseconds = MainActivity.mediaPlayer.getDuration();
							int seconds = (int) (milliseconds / 1000);
							int mseconds = MainActivity.mediaPlayer.getCurrentPosition() / 1000;
							// Percent of whole seconds: a 200000 ms track at position 50000 ms
							// gives 50 / 200 * 100 = 25.
							int percentage = (int) ((double) mseconds
									/ (double) seconds * 100);
							progressBar.setProgress(percentage);
							positionText.setText(Utils
									.formatTime(MainActivity.mediaPlayer.getCurrentPosition()));
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("PanelMedia.initUpdateTimeTask", e.toString());
					}
				}
				// Each run schedules the next, so the loop ends only through removeCallbacks.
				progressHandler.postDelayed(this, 150);
			}
		};
		// Hides the slider, returns the button to its unpressed drawable, and drops any other
		// pending hide.
		hideVolumeTask = new Runnable() {

			@Override
			public void run() {
				volumeLayout.setVisibility(RelativeLayout.GONE);
				if (muted) {
					volumeButton
					.setBackgroundResource(R.drawable.viban_volume_muted_background);
				} else {
					volumeButton.setBackgroundResource(R.drawable.viban_volume_background);
				}
				hideVolumeHandler.removeCallbacks(hideVolumeTask);
			}
		};
		// Get the max and current volume.
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

		// The starting muted state comes from the current stream volume, not from this slider.
		if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
			volumeButton.setBackgroundResource(R.drawable.viban_volume_background);
			muted = false;
		} else {
			volumeButton.setBackgroundResource(R.drawable.viban_volume_muted_background);
			muted = true;
		}
		// Initialise volume level
		volumeBar
		.setMax(audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		// Set before the listener is registered, so the starting value is not written back to the
		// AudioManager.
		volumeBar.setProgress(audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Register volume change handler
		volumeBar
		.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The slider hides 2 seconds after a drag ends; starting a new drag cancels a
				// pending hide.
				hideVolumeHandler.postDelayed(hideVolumeTask, 2000);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				hideVolumeHandler.removeCallbacks(hideVolumeTask);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Flags 0 change the volume without showing the system volume UI.
				audioManager.setStreamVolume(
						AudioManager.STREAM_MUSIC, progress, 0);
				// The volume is read back from the AudioManager rather than taken from progress to
				// decide the muted state.
				if (audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
					volumeButton
					.setBackgroundResource(R.drawable.viban_volume_button_pressed);
					muted = false;
				} else {
					volumeButton
					.setBackgroundResource(R.drawable.viban_volume_button_muted_pressed);
					muted = true;
				}
			}
		});
		// Register handler to seek bar
		progressBar
		.setOnSeekBarChangeListener(PlayDialog.this);
    }
    
    // Show a notification for the song being played.
    private void showNotification(String title) {    	
        // The notification opens MainActivity when tapped and uses id 1, the same id that
        // cancelNotification removes.
        NotificationManager mNM = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Set the icon, scrolling text and timestamp
        CharSequence text = "Playing " + title;
        Notification notification = new Notification(R.drawable.ic_launcher, text,
                System.currentTimeMillis());
        
        // The PendingIntent to launch our activity if the user selects this notification
        Intent mIntent = new Intent(activity,
                MainActivity.class);
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        
        // Ongoing and no-clear keep it from being swiped away; auto-cancel removes it when it is
        // tapped.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        
        // These flags bring an existing MainActivity to the front instead of starting another
        // copy.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this
        // intent.
        PendingIntent contentIntent = PendingIntent.getActivity(activity, 0,
        		mIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The notification is wrapped in a Builder so its title, text and tap intent can be added.
        notification = Notification.Builder.recoverBuilder(activity, notification).setContentTitle("Music Downloader")
                .setContentText(text).setContentIntent(contentIntent).build();
        
        // Reusing id 1 means each call replaces the notification already shown.
        mNM.notify(1, notification);
    }
    
    // Cancel Notification
    public void cancelNotification() {
    	NotificationManager nMgr = (NotificationManager) this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
    	int nNotificationID = 1;
    	// Removes notification id 1, the one that showNotification posts.
    	nMgr.cancel( nNotificationID );
    }

    private void startProgressUpdates() {
		// The first tick comes after 100 ms; progressUpdater then repeats every 150 ms.
		progressHandler.postDelayed(progressUpdater, 100);
	}
    
    /**
     * Resets the panel for a new track and shows the dialog; with playMode 0 it waits for a play
     * press.
     */
    public void playSong(Track track, int index, String songName, String artist, String url, boolean allowDownload, boolean notifyIfLoading) {
	    // Enables the button again after a download click on an earlier track disabled it.
	    downloadButton.setEnabled(true);


		// With loading false, a play press in playMode 0 goes to startPlayback for this track
		// instead of resuming the old player.
		loading = false;
		notifyLoading = notifyIfLoading;
		song = track;
		titleView.setText(songName);
		songTitle = songName;
		songUrl = url;
		// Left blank until onPrepared can read the new duration.
		durationText.setText("");

		this.songIndex = index;
		this.title = songName;
		this.artist = artist;

		this.trackInfo = "";

		// Display the fake player
		if (playerLayout.getVisibility() == RelativeLayout.GONE) {
			playerLayout.setVisibility(RelativeLayout.VISIBLE);
		}
		// Player panel initialise
		positionText.setText("0:00");
		progressBar.setProgress(0);
		progressBar.setEnabled(false);
	    
		// Set the drawable for Play button to be Play
		playButton
				.setBackgroundResource(R.drawable.viban_play_button);
		
		// Show the Download button only when downloading is allowed
		if (allowDownload) {
			downloadButton.setVisibility(RelativeLayout.VISIBLE);
		} else {
			// INVISIBLE hides the button but keeps its space in the layout, so the panel does not
			// shift.
			downloadButton.setVisibility(RelativeLayout.INVISIBLE);
		}
		// Once the player panel initialised, we show the AlertDialog
		try {
			// Stop any previously playing media
			if (MainActivity.mediaPlayer != null && MainActivity.mediaPlayer.isPlaying()) {
				// Only stopped here; startPlayback releases it and assigns a fresh player to the static.
				MainActivity.mediaPlayer.stop();
			}

			dialog.show();
			// In playMode 0 nothing more happens until the play button is pressed.
			if (playMode != 0) {
				startPlayback();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("PlayDialog.playSong", e.toString());
			// On any failure the panel is hidden and a toast reports the error.
			playerLayout.setVisibility(RelativeLayout.GONE);
			// In case of error, to let the user notices that there's something
			// happened
			Toast.makeText(activity, R.string.viban_file_error, Toast.LENGTH_SHORT).show();
		}
    }
    /**
     * Replaces the shared player with a fresh one for songUrl, prepares it in the background and
     * starts it in onPrepared.
     */
    private void startPlayback() {
		try {
			playButton
					.setBackgroundResource(R.drawable.viban_pause_button);
			if (MainActivity.mediaPlayer != null) {
				// Releases whatever player is stored, including one that playSong only stopped,
				// before the static is reassigned.
				MainActivity.mediaPlayer.release();
			}
			// Reset so play presses are ignored until the new player reports it is prepared.
			prepared = false;
			MainActivity.mediaPlayer = new MediaPlayer();
			// Set what happen once the song is completed
			MainActivity.mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							playButton
									.setBackgroundResource(R.drawable.viban_play_button);
						    cancelNotification();

                        }
					});
			// Initialise the progress bar as zero for starter
			progressBar.setProgress(0);
			// The bar works in percent, 0 to 100, for both playback and buffering.
			progressBar.setMax(100);
			// Then update it according to the progress when playing the song
			startProgressUpdates();
			// The stream type is set before the data source and preparation.
			MainActivity.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			Uri uri = Uri.parse(songUrl);

			if (notifyLoading) {
				Toast.makeText(
						activity,
						activity.getResources().getString(
								R.string.viban_song_loading), Toast.LENGTH_SHORT)
						.show();
			}

			MainActivity.mediaPlayer.setDataSource(activity, uri);
			// prepareAsync returns at once; playback begins only in onPrepared.
			MainActivity.mediaPlayer.prepareAsync();

			// Set only after setDataSource and prepareAsync succeed; if either throws, loading
			// stays false.
			loading = true;
			// Once the song is ready to play, play it.
			// Also show the song duration at the duration TextView
			MainActivity.mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							// From here the play button's resume path can act on this player.
							prepared = true;
							MainActivity.mediaPlayer.start();
							durationText.setText(Utils
									.formatTime(MainActivity.mediaPlayer.getDuration()));
							progressBar.setEnabled(true);
						    // songTitle holds the same track name as title.
						    showNotification(songTitle);

                        }
					});
			// Set what happen once the song is still being buffered
			MainActivity.mediaPlayer
					.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
						@Override
						public void onBufferingUpdate(MediaPlayer mp,
								int percent) {
							// The buffered percent shows as secondary progress on the same 0 to
							// 100 scale.
							progressBar.setSecondaryProgress(percent);
						}
					});

					dialog.show();

		} catch (IOException e) {
			e.printStackTrace();
			Log.e("PlayDialog.playSong", e.toString());
			playerLayout.setVisibility(RelativeLayout.GONE);
			Toast.makeText(activity, R.string.viban_file_error, Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Left empty; the new position is applied when the drag ends.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Polling stops during a drag so the updater does not move the thumb under the finger.
		progressHandler.removeCallbacks(progressUpdater);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The bar is enabled only in onPrepared and on resume, where a player is present.
		progressHandler.removeCallbacks(progressUpdater);
		int totalDuration = MainActivity.mediaPlayer.getDuration();
		int seconds = totalDuration / 1000;
		int newProgression = seekBar.getProgress();
		// A 200000 ms track dragged to 25 gives 200 * 0.25 = 50 s, so 50000 ms; the result is cut
		// to whole seconds.
		int msec = (int)(seconds * (newProgression/100.0)) * 1000;
		
		MainActivity.mediaPlayer.seekTo(msec);
		// After the seek completes the player is started again, so dropping the thumb also
		// continues playback.
		MainActivity.mediaPlayer
				.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
					@Override
					public void onSeekComplete(MediaPlayer mp) {
						MainActivity.mediaPlayer.start();
					}
				});
		// The position text shows the target at once, before the next poll.
		positionText.setText(Utils
				.formatTime(msec));
		startProgressUpdates();
	}
}
