/*
 * Sends one HTTP request to a fixed URI with the Apache HttpClient, adding an API-KEY header each
 * time and a Basic Authorization header when both username and password are set. Each method
 * builds a fresh client with a 10 second connection timeout. Each catches every exception, prints
 * it and returns an empty string or null instead of throwing. get and put return the body text,
 * post and getWithResponce return the raw response, and downloadDbForUrl returns only the entity
 * of a 200 reply.
 */
package com.ixleza.client.utils;

import android.util.Log;

import com.ixleza.client.KeyboardExtenderApplication;
import com.ixleza.client.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class RestUtils {

	private String username;
	private String password;
	private String requestUri;
	private String apiKey;

	public RestUtils(String requestUri) {
		this.requestUri = requestUri;
	}

	public RestUtils(String requestUri, String username, String password) {
		this.requestUri = requestUri;
		this.username = username;
		this.password = password;
		// The key is read from the application's string resources; the one-argument constructor
		// sets neither it nor the credentials.
		this.apiKey = KeyboardExtenderApplication.getAppContext().getString(R.string.api_key);
	}

	public String get() {
		String response = "";
		try {
			HttpClient httpClient = getDefaultClient();
			HttpGet httpget = new HttpGet(requestUri);
			if (username != null && password != null) {
				// With proxy set to false, BasicScheme.authenticate builds an Authorization header
				// holding username:password, encoded as UTF-8 and then Base64.
				httpget.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(username, password), "UTF-8", false));
			}
			httpget.setHeader("API-KEY", apiKey);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			// BasicResponseHandler throws for a status of 300 or above, so an error reply ends in
			// the catch and get returns "".
			response = httpClient.execute(httpget, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	public HttpResponse getWithResponce() {
		HttpResponse responce = null;
		try {
			HttpClient httpClient = getDefaultClient();
			HttpGet httpget = new HttpGet(requestUri);
			if (username != null && password != null) {
				httpget.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(username, password), "UTF-8", false));
			}
			httpget.setHeader("API-KEY", apiKey);
			// Returns the response whatever its status, and the caller reads its entity; the
			// result is null only when building or sending the request failed.
			responce = httpClient.execute(httpget);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return responce;
	}

	public HttpResponse post(JSONObject body) {
		HttpResponse responce = null;
		try {
			HttpClient httpClient = getDefaultClient();
			HttpPost httpPost = new HttpPost(requestUri);
			if (username != null && password != null) {
				httpPost.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(username, password), "UTF-8", false));
			}
			httpPost.setHeader("API-KEY", apiKey);

			// A null body sends a POST with no entity and without the JSON Accept and Content-Type
			// headers.
			if (body != null) {
				StringEntity se = new StringEntity(body.toString(), "UTF-8");
				se.setContentType(new BasicHeader("Content-Type", "application/json"));
				httpPost.setEntity(se);
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-Type", "application/json");
			}

			responce = httpClient.execute(httpPost);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return responce;
	}

	public String put(JSONObject body) {
		HttpClient httpClient = getDefaultClient();
		String response = "";
		try {
			HttpPut httpPut = new HttpPut(requestUri);
			if (username != null && password != null) {
				httpPut.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(username, password), "UTF-8", false));
			}
			httpPut.setHeader("API-KEY", apiKey);
			// body must not be null. Sent in UTF-8, as post() sends its body.
			StringEntity se = new StringEntity(body.toString(), "UTF-8");
			se.setContentType(new BasicHeader("Content-Type", "application/json"));
			httpPut.setEntity(se);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			response = httpClient.execute(httpPut, responseHandler);

			// Logs the body at error level under the tag "response" after each successful put.
			Log.e("response", response);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	public HttpEntity downloadDbForUrl() {
		HttpEntity entity = null;
		try {
			HttpClient httpClient = getDefaultClient();
			HttpGet httpget = new HttpGet(requestUri);
			if (username != null && password != null) {
				httpget.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(username, password), "UTF-8", false));
			}
			httpget.setHeader("API-KEY", apiKey);
			HttpResponse response = httpClient.execute(httpget);
			// Any status other than 200, like any exception, gives null.
			if (response.getStatusLine().getStatusCode() == 200) {
				entity = response.getEntity();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}


	private HttpClient getDefaultClient() {
		HttpClient httpClient = new DefaultHttpClient();
		// Only the connection timeout is set, to 10000 ms; reading the reply uses the client's
		// default socket timeout.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
		return httpClient;
	}
}
