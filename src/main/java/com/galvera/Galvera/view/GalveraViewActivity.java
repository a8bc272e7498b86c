/*
 * Loads the page of the view named in the intent and watches navigation for the redirect uri. The
 * page url gets client_id and redirect_uri, plus service and the account token for ADD_CONNECTION.
 * At the redirect, an error parameter ends with 1; an AUTH view posts the code to the token url
 * and ends with 2 and the reply, or 1 if the request fails; other views end with 2.
 */
package com.galvera.Galvera.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import com.galvera.Galvera.communication.av;
import com.galvera.Galvera.communication.b.a_2;
import com.galvera.Galvera.communication.b.e;

/**
 * Shows a view's page; it ends with 2 when the page goes to the redirect uri, 1 on an error and
 * 0 on back.
 */
public class GalveraViewActivity extends Activity {
	private av callback;
	private j viewType;
	private String redirectUri;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// g.callback holds whatever g.a stored last, so this picks up the callback of the most
		// recent start.
		this.callback = g.callback;
		this.viewType = j.valueOf(getIntent().getStringExtra("view"));
		this.redirectUri = getIntent().getStringExtra("redirect_uri");
		
		String url = a_2.a(com.galvera.Galvera.e.a_2.a(this.viewType.settingKey), "client_id", com.galvera.Galvera.e.b.a);
		url = a_2.a(url, "redirect_uri", this.redirectUri);
		if(this.viewType == j.ADD_CONNECTION) {
			url = a_2.a(url, "service", getIntent().getStringExtra("service"));
			url = a_2.a(url, "access_token", com.galvera.Galvera.a.c.b().b());
		}
		
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load every page that is not the redirect;
				// returning true below keeps the redirect itself from loading.
				if(!url.startsWith(redirectUri)) {
					return false;
				}
				
				Uri uri = Uri.parse(url);
				if(uri.getQueryParameter("error") != null) {
					finishWithResult(1, null);
				} else if(viewType == j.AUTH) {
					exchangeCode(uri.getQueryParameter("code"));
				} else {
					finishWithResult(2, null);
				}
				return true;
			}
		});
		setContentView(webView);
		webView.loadUrl(url);
	}
	
	// Exchanges the sign-in's code for a token
	private void exchangeCode(String code) {
		JSONObject request = new JSONObject();
		try {
			request.put("grant_type", "authorization_code");
			request.put("code", code);
			request.put("client_id", getIntent().getStringExtra("client_id"));
			request.put("client_secret", getIntent().getStringExtra("client_secret"));
			request.put("redirect_uri", this.redirectUri);
		} catch(JSONException e) {
		}
		
		a_2.a(e.POST, com.galvera.Galvera.e.a_2.a("kGalveraAccessTokenURLKey"), request, new com.galvera.Galvera.communication.b.l() {
			public void a(long progress) {
			}
			
			public void a(Exception error) {
				GalveraViewActivity.this.finishWithResult(1, null);
			}
			
			public void a(Object result) {
				Bundle extras = new Bundle();
				// The token reply is passed on as its JSON text under "data".
				extras.putString("data", result.toString());
				GalveraViewActivity.this.finishWithResult(2, extras);
			}
		});
	}
	
	private void finishWithResult(int resultCode, Bundle extras) {
		if(this.callback != null) {
			av callback = this.callback;
			// Clearing the field before the call lets the callback run at most once, even if a
			// back press and a redirect both end the activity.
			this.callback = null;
			callback.a(resultCode, getIntent(), extras);
		}
		finish();
	}
	
	@Override
	public void onBackPressed() {
		finishWithResult(0, null);
	}
}
