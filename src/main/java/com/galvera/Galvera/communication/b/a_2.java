/*
 * Builds request URLs and runs HTTP requests: each request gets a new thread that resolves the url
 * with fullUrl, writes any body, reads and parses the reply, and posts the JSON or the caught
 * exception to mainHandler, where the callback runs. The JSONObject overload only wraps its body
 * in a UTF-8 StringEntity typed application/json.
 */
package com.galvera.Galvera.communication.b;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

// The HTTP client: requests run off the main thread, their callbacks on it
public final class a_2 {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	
	// Joins a base url and a path
	public static String a(String base, String path) {
		if(base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		
		return path.startsWith("/") ? base + path : base + "/" + path;
	}
	
	// Adds one query parameter
	public static String a(String url, String key, String value) {
		try {
			// The first parameter is joined with "?", later ones with "&"; only the value is
			// encoded, so keys are used as given.
			return url + (url.indexOf('?') < 0 ? "?" : "&") + key + "=" + URLEncoder.encode(value, "UTF-8");
		} catch(UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static void a(final e method, final String url, final HttpEntity body, final m callback) {
		new Thread(new Runnable() {
			public void run() {
				Object result;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl(url)).openConnection();
					connection.setRequestMethod(method.name());
					if(body != null) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", body.getContentType().getValue());
						OutputStream output = connection.getOutputStream();
						body.writeTo(output);
						output.close();
					}
					
					int status = connection.getResponseCode();
					// From status 400 up the error stream is read, so the server's reply ends up
					// in the exception message, e.g. "HTTP 404: ...".
					String response = readAll(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
					if(status >= 400) {
						throw new IOException("HTTP " + status + ": " + response);
					}
					
					// A k callback gets a JSONArray, any other a JSONObject; a parse failure is
					// caught like any other exception and reaches a(Exception).
					result = callback instanceof k ? new JSONArray(response) : new JSONObject(response);
				} catch(Exception error) {
					result = error;
				}
				
				final Object response = result;
				mainHandler.post(new Runnable() {
					public void run() {
						if(response instanceof Exception) {
							callback.a((Exception) response);
						} else {
							callback.a(response);
						}
					}
				});
			}
		}).start();
	}
	
	public static void a(e method, String url, JSONObject body, m callback) {
		StringEntity entity = new StringEntity(body.toString(), "UTF-8");
		entity.setContentType("application/json");
		a(method, url, entity, callback);
	}
	
	private static String readAll(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while((count = input.read(buffer)) != -1) {
			output.write(buffer, 0, count);
		}
		
		input.close();
		return output.toString("UTF-8");
	}
	
	// Takes a path under the API url, and adds the logged in account's token
	private static String fullUrl(String url) {
		if(url.startsWith("/")) {
			url = a(com.galvera.Galvera.e.a_2.a("kGalveraAPIURLKey"), url);
		}
		
		com.galvera.Galvera.a.a_2 account = com.galvera.Galvera.a.c.b();
		// The token is added only when an account exists and the url has no access_token yet, so a
		// token already in the url is kept.
		if(account != null && url.indexOf("access_token=") < 0) {
			url = a(url, "access_token", account.b());
		}
		
		return url;
	}
}
