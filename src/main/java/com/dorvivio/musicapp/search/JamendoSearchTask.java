/*
 * Searches the Jamendo Solr index off the UI thread, filtering on license_cc:(-nc), and delivers
 * the tracks to a ResultCallback. doInBackground fetches and parses the XML response with DOM and
 * maps each result document's fields by name. It then builds a Track whose stream URL is derived
 * from the track id, and drops entries whose artist or id is on a built-in blacklist.
 * onPostExecute always calls the listener, with an empty or partial list if anything failed.
 */
package com.dorvivio.musicapp.search;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.dorvivio.musicapp.model.Track;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class JamendoSearchTask extends AsyncTask<Void, Void, Void>
{
	Context context;
	String query;
	List<Track> results;
	ResultCallback listener;
	boolean done = false;

	public JamendoSearchTask(Context c, ResultCallback listener, String q)
	{
		query = q;
		context = c;
		results = new ArrayList<Track>();
		this.listener = listener;
	}

	private static final String decodeBase64(String data)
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
	private static final String k1 = "d29yZCMmc3RhcnQ9MCZmcT1saWNlbnNlX2NjOiUyOC1uYyUyOQ==";
	private static final String k2 = "aHR0cDovL3NvbHIuamFtZW5kby5jb20vc29sci9qYW1jb20/cT0ja2V5";

	private Void searchTracks()
	{

		decodeBase64(k2);

		decodeBase64(k1);
		try
		{
			String URL_PATTERN = "http://solr.jamendo.com/solr/jamcom?q=#keyword#&start=0&fq=license_cc:%28-nc%29";

			// The query is URL-encoded before substitution; for example, jazz piano becomes
			// jazz+piano in the q parameter.
			String url = URL_PATTERN.replace("#keyword#", URLEncoder.encode(this.query, "UTF-8"));
			// parse(String) treats its argument as a URI, so this line performs the blocking HTTP
			// request and the parsing together.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url);

			System.out.println("Root element :" + doc.getDocumentElement().getNodeName());

			Node root = doc.getChildNodes().item(0);
			// The code relies on fixed positions: the document's first child and that node's child
			// at index 2 are taken as the result list, with no name check. A different layout
			// throws and ends the search, keeping the tracks already added.
			Node resultsNode = root.getChildNodes().item(2);

			for (int s = 0; s < resultsNode.getChildNodes().getLength(); s++)
			{
				Node node = resultsNode.getChildNodes().item(s);
				Map<String, String> fields = new HashMap<String, String>();
				for (int ss = 0; ss < node.getChildNodes().getLength(); ss++)
				{
					// Each field element contributes its first attribute's value as the key and
					// its first child's text as the value. A child without attributes, such as a
					// whitespace text node, throws here and stops the whole search.
					String att = node.getChildNodes().item(ss).getAttributes().item(0).getNodeValue();
					String value = node.getChildNodes().item(ss).getFirstChild().getNodeValue();
					fields.put(att, value);
				}

				String artist = fields.get("artist_name");
				String timer = fields.get("duration");
				String id = fields.get("id");
				String licence = fields.get("license_ccurl");
				String name = fields.get("name");

				String stream_base = "http://storage-new.newjamendo.com/?trackid=#id#&format=mp31&u=0";
				// The id fills the #id# slot; for id 12345 the query becomes
				// trackid=12345&format=mp31&u=0.
				String stream_url = stream_base.replace("#id#", id);

				Track t = new Track();
				t.setName(name);
				t.setArtist(artist);
				t.setStream(stream_url);
				// This source supplies no image, so an empty string is set and every track from it
				// is marked downloadable.
				t.setImage("");
				t.setDownloadable(true);
				t.setLicense(licence);
				// The artist name and the track id are both checked against the same list.
				if (!isBlacklisted(artist) && !isBlacklisted(id))
				{
					this.results.add(t);
				}
			}

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Checks for an exact, case-sensitive match against each trimmed, non-blank line of the list.
	 * Lines starting with # are compared like any other entry, and a null value never matches.
	 */
	private static final boolean isBlacklisted(String value)
	{
		try
		{
			String blacklist = "#artist\nJordan Vale\n\n#song id:";

			for (String entry : blacklist.split("\n"))
			{
				entry = entry.trim();
				if (!entry.equals(""))
				{
					if (entry.equals(value))
					{
						return true;
					}
				}
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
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
		// There is no cancellation check here, so the listener is always called.
		done = true;
		listener.onResults(this.results);
		super.onPostExecute(result);
	}
}
