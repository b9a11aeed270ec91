/*
 * Performs a blocking HTTP GET and parses the whole response body as one JSON object. The steps
 * run in a fixed order: request, then read the body into responseText, then parse it into
 * lastJson. Each stage catches its own errors, so a failure shows up only as a null return. The
 * three static fields are reset at the start of every call and are shared by all callers, so they
 * reflect only the most recent call.
 */
package com.dorvivio.musicapp.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHttpClient
{

	static InputStream responseStream = null;
	static JSONObject lastJson = null;
	static String responseText = "";
	final String baseUrl = "";

	public JsonHttpClient()
	{

	}

	public static JSONObject fetchJson(String urlService)
	{
		// Resetting first means a failed call cannot return the previous call's result.
		responseText = "";
		lastJson = null;
		responseStream = null;

		// Making HTTP request
		try
		{
			// Construct the DefaultHttpClient object
			DefaultHttpClient httpClient;
			HttpParams httpParameters = new BasicHttpParams();
			HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");

			// Only the connect timeout is set, at 11 seconds; no read timeout is configured here.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 11000);

			httpClient = new DefaultHttpClient(httpParameters);
			// Prepare a request object
			HttpGet httpGet = new HttpGet(urlService);

			// Execute the request
			HttpResponse httpResponse;

			// Get the response
			httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			responseStream = httpEntity.getContent();

		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		try
		{
			// If the request failed, responseStream is still null and this reader throws. The
			// catch logs the error and responseText stays empty.
			BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null)
			{
				// readLine drops the original line endings, so every line is re-terminated with a
				// single newline.
				sb.append(line + "\n");
			}
			responseStream.close();
			responseText = sb.toString();

		} catch (Exception e)
		{
			Log.e("", "Error converting result " + e.toString());

		}
		// try parse the string to a JSON object
		try
		{
			// An empty responseText also fails to parse, so any earlier failure ends with lastJson
			// null.
			lastJson = new JSONObject(responseText);
		} catch (JSONException e)
		{
			Log.e("", "Error parsing data " + e.toString());
		}

		return lastJson;
	}
}
