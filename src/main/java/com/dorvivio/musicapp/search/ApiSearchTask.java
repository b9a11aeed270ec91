/*
 * Runs a track search off the UI thread and hands the parsed list to a ResultCallback.
 * doInBackground builds a request URL from GeoConfig's template, the encoded query, the country
 * code, the app package name and the default locale. It then reads a JSON array and turns each
 * element into a Track. onPostExecute sets finished and, unless cancelled is true, delivers the
 * list on the UI thread. Errors never reach the caller: a failed request yields an empty list, and
 * a bad element is skipped.
 */
package com.dorvivio.musicapp.search;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.dorvivio.musicapp.model.Track;
import com.dorvivio.musicapp.net.GeoConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ApiSearchTask extends AsyncTask<Void, Void, Void>
{
	Context context;
	String query;
	List<Track> results;
	ResultCallback listener;
	/**
	 * Set once onPostExecute runs, whether or not the results are delivered.
	 */
	public boolean finished;
	boolean cancelled = false;

	public ApiSearchTask(Context c, ResultCallback listener, String q)
	{
		query = q;
		context = c;
		results = new ArrayList<Track>();
		this.listener = listener;
	}

	private final static String decodeBase64(String data)
	{
		String result = "";
		try
		{
			byte[] b = Base64.decode(data, Base64.DEFAULT);
			result = new String(b, "UTF-8");
		} catch (Exception e)
		{

		}

		return result;
	}

	private Void searchTracks()
	{
		String baseUrl = GeoConfig.searchUrlTemplate;
		try
		{
			// The query is encoded as UTF-8 form data, so spaces become + and reserved characters
			// are escaped; for example, rock & roll becomes rock+%26+roll.
			String encodedQuery = URLEncoder.encode(query, "UTF-8");
			baseUrl = baseUrl.replace(decodeBase64(""), encodedQuery);
			// On the first search this may perform its own network lookup, which is safe here only
			// because the method runs in the background.
			baseUrl = baseUrl + GeoConfig.resolveCountryCode();
			baseUrl = baseUrl + decodeBase64("");
			baseUrl = baseUrl + context.getPackageName();
			baseUrl = baseUrl + decodeBase64("");
			baseUrl = baseUrl + Locale.getDefault().toString();

			String response = "";
			URL url = new URL(baseUrl);

			URLConnection con = url.openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);

			InputStream stream = con.getInputStream();
			InputStreamReader streamReader = new InputStreamReader(stream, "UTF-8");

			BufferedReader in = new BufferedReader(streamReader);
			String line;
			while ((line = in.readLine()) != null)
			{
				// Lines are joined without separators, which still parses as JSON because
				// whitespace between tokens is optional.
				response = response + line;
			}
			streamReader.close();
			stream.close();

			// The body must be a top-level JSON array. Any other body throws, the outer catch
			// handles it, and results stays empty.
			JSONArray songsArray = new JSONArray(response);
			for (int i = 0; i < songsArray.length(); i++)
			{
				// Errors are caught per element, so a missing name, artist_name, stream, image,
				// licence or flag key drops only that element.
				try
				{
					Track t = new Track();

					JSONObject songObject = songsArray.getJSONObject(i);

					t.setName(songObject.getString("name"));

					t.setArtist(songObject.getString("artist_name"));
					t.setStream(songObject.getString("stream"));
					t.setImage(songObject.getString("image"));
					t.setDownloadable(songObject.getBoolean(decodeBase64("")));
					t.setLicense(songObject.getString("licence"));

					// The offline value is optional. If it is absent or not a boolean, the
					// exception is printed and the track is still added as online.
					try
					{
						boolean offline = songObject.getBoolean(decodeBase64(""));
						if (offline)
						{
							t.markOffline();
						}
					} catch (Exception ex)
					{
						ex.printStackTrace();
					}
					this.results.add(t);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	protected final void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected final Void doInBackground(Void... params)
	{
		return searchTracks();
	}

	protected final void onPostExecute(Void result)
	{
		finished = true;
		// When cancelled is true the results are dropped and the listener is not called; finished
		// is set either way.
		if (!cancelled)
		{
			listener.onResults(this.results);
			super.onPostExecute(result);
		}
	}
}
