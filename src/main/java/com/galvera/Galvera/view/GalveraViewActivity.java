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
	private av a;
	private j b;
	private String c;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.a = g.a;
		this.b = j.valueOf(getIntent().getStringExtra("view"));
		this.c = getIntent().getStringExtra("redirect_uri");
		
		String url = a_2.a(com.galvera.Galvera.e.a_2.a(this.b.a), "client_id", com.galvera.Galvera.e.b.a);
		url = a_2.a(url, "redirect_uri", this.c);
		if(this.b == j.ADD_CONNECTION) {
			url = a_2.a(url, "service", getIntent().getStringExtra("service"));
			url = a_2.a(url, "access_token", com.galvera.Galvera.a.c.b().b());
		}
		
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(!url.startsWith(c)) {
					return false;
				}
				
				Uri uri = Uri.parse(url);
				if(uri.getQueryParameter("error") != null) {
					a(1, null);
				} else if(b == j.AUTH) {
					a(uri.getQueryParameter("code"));
				} else {
					a(2, null);
				}
				return true;
			}
		});
		setContentView(webView);
		webView.loadUrl(url);
	}
	
	// Exchanges the sign-in's code for a token
	private void a(String code) {
		JSONObject request = new JSONObject();
		try {
			request.put("grant_type", "authorization_code");
			request.put("code", code);
			request.put("client_id", getIntent().getStringExtra("client_id"));
			request.put("client_secret", getIntent().getStringExtra("client_secret"));
			request.put("redirect_uri", this.c);
		} catch(JSONException e) {
		}
		
		a_2.a(e.POST, com.galvera.Galvera.e.a_2.a("kGalveraAccessTokenURLKey"), request, new com.galvera.Galvera.communication.b.l() {
			public void a(long progress) {
			}
			
			public void a(Exception error) {
				GalveraViewActivity.this.a(1, null);
			}
			
			public void a(Object result) {
				Bundle extras = new Bundle();
				extras.putString("data", result.toString());
				GalveraViewActivity.this.a(2, extras);
			}
		});
	}
	
	private void a(int resultCode, Bundle extras) {
		if(this.a != null) {
			av callback = this.a;
			this.a = null;
			callback.a(resultCode, getIntent(), extras);
		}
		finish();
	}
	
	@Override
	public void onBackPressed() {
		a(0, null);
	}
}
