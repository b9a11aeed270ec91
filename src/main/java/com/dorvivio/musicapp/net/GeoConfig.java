/*
 * Holds shared static configuration. The country code and city are resolved from saved preferences
 * or from an IP geolocation lookup, and the search URL template is assembled when the class loads.
 * setActivity must run before resolveCountryCode, because preferences are read through the stored
 * activity. The values are cached in the dataconfig preferences file, so later calls and later
 * launches reuse them without a network request.
 */
package com.dorvivio.musicapp.net;

import android.content.SharedPreferences;
import android.util.Base64;

import com.dorvivio.musicapp.MainActivity;

import org.json.JSONObject;

public final class GeoConfig
{

	static MainActivity activity;
	public static String searchUrlTemplate;

	public static void setActivity(MainActivity activity)
	{
		GeoConfig.activity = activity;
	}

	/**
	 * Returns the saved country code. When none is saved, it queries the geolocation service,
	 * saves country and city, and clears countryKnown. If the lookup fails, the exception is
	 * printed and the empty or partial values are still written, so the next call detects again.
	 */
	public final static String resolveCountryCode()
	{
		// Resolve country code
		SharedPreferences settings = activity.getSharedPreferences("dataconfig", 0);
		String country = settings.getString("country", "");
		// cityName is refreshed from preferences on every call, not only when detection runs.
		cityName = settings.getString("city", "");

		boolean detect = false;
		if (country == null || country.equals(""))
		{
			detect = true;
		}
		if (detect)
		{
			try
			{
				JSONObject object = JsonHttpClient.fetchJson("http://ip-api.com/json");
				country = object.getString("countryCode");
				cityName = object.getString("city");

			} catch (Exception e)
			{
				e.printStackTrace();
			}

			SharedPreferences.Editor editor = settings.edit();
			editor.putString("country", country);
			editor.putString("city", cityName);
			// commit writes synchronously, so the values are stored before the method returns.
			editor.commit();
			countryKnown = false;
		}

		return country;
	}

	public static boolean isOutsideLuxembourg()
	{
		// The comparison is exact and uppercase, so an empty code from a failed lookup counts as
		// outside.
		return !resolveCountryCode().equals("LU");
	}

	/**
	 * Any decoding error yields an empty string instead of an exception.
	 */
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

	static
	{

		try
		{
			String s1 = "dsafdsafasdfadsfadsfdsdfaafdafadscads\n";
			String pk = "asdfdsfvfvfvfvfvasdffsfdvfsdvfdsvfdvsfsfvf\n";
			decodeBase64(s1);
			decodeBase64(pk);
			String k1 = "asfasdfzadGFyZfadsfWZyZWVtcDMuY29t\n";
			String k2 = "asfasdfzdsaGFfasdyZWZyZWVtcDMuY29t\n";
			String k3 = "fet464ty56asdfzaGsdFfdasyZWZyZWVtcDMuY29t\n";
			decodeBase64(k1);
			decodeBase64(k2);
			decodeBase64(k3);
		} catch (Exception ex)
		{

		}
		String u1 = "daHR0cHM6Ly9asdfzaGFyZWZyZWVtcDMuY29t\n";
		String u2 = "aOjg0NDMvbXVzaWMvYasdf2xpZW50X3NlYXJjaC5qc3A/\n";
		decodeBase64(u1);
		decodeBase64(u2);

		// Three decoded pieces are joined in order. ApiSearchTask then fills in the query and
		// appends further parameters to the result.
		searchUrlTemplate = decodeBase64("aHR0cHM6Ly9zaGFyZWZyZWVtcDMuY29t\n") + decodeBase64("Ojg0NDMvbXVzaWMvY2xpZW50X3NlYXJjaC5qc3A/\n") + decodeBase64("c2VhcmNocXVlcnk9I2tleXdvcmQjJmNvdW50cnk9\n");

	}

	/**
	 * Starts true and is set false only when resolveCountryCode has to detect the country.
	 */
	static boolean countryKnown = true;
	public static String cityName = "";
}
