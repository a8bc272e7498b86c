/*
 * Shows a WebView over the Unity activity and lets Unity drive it through plain method calls. Each
 * view change is posted to the UI thread, so calls return before it takes effect. create must run
 * first, since the other view methods do nothing while webView is null. The view starts hidden and
 * full-screen until setVisibility and setRect are called. Page JavaScript pushes strings into a
 * queue that Unity drains with pollMessage, and IsLoading reports the redirect-aware load state
 * kept by the WebViewClient.
 */
package com.norlanex.UtilityPlugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.LinkedBlockingQueue;

public class CustomWebView {
	
	/**
	 * Log tag used by JSInterface when queueing fails.
	 */
	private final String tag = "WebView";

	// If this is true on callback of WebViewClient#onPageFinished(), the page is finally loaded.
	// Set to false when loading process starts.
	volatile boolean loadingFinished = true;
	// Set to true in WebViewClient#shouldOverrideUrlLoading() while a page is still loading.
	// Reset to false in WebViewClient#onPageFinished().
	boolean redirect = false;

	private FrameLayout layout = null;
	private WebView webView = null;
	private JSInterface jsInterface;

	String applicationUserAgent = "";
	
	/**
	 * Replaces any earlier value rather than adding to it. It only takes effect if called before
	 * create, since the agent is set once in createWebView.
	 */
	public void addApplicationUserAgent(String additionalUserAgent) {
		applicationUserAgent = " " + additionalUserAgent;
	}
	
	/**
	 * The null check runs on the caller's thread. The FrameLayout is added once and kept across
	 * destroy, so a later create reuses it.
	 */
	public void create() {
		if(webView == null) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(layout == null) {
						layout = new FrameLayout(UnityPlayer.currentActivity);
						UnityPlayer.currentActivity.addContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					}
					createWebView();
				}
			});
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void createWebView() {
		webView = new WebView(UnityPlayer.currentActivity);
		webView.setVisibility(View.GONE);
		webView.setLongClickable(false);
		layout.addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
		
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
				// A URL change while a load is still running counts as a redirect. Returning true
				// after loading the URL here keeps navigation inside this view.
				if (!loadingFinished) {
					redirect = true;
				}
				
				loadingFinished = false;
				view.loadUrl(urlNewString);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingFinished = false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Trace: page A redirects to B. onPageFinished(A) sees redirect set, leaves
				// loadingFinished false and clears redirect. onPageFinished(B) then sets
				// loadingFinished to true.
				if (!redirect) {
					loadingFinished = true;
				}
				
				if (loadingFinished && !redirect) {
					// Page loaded without redirect
				} else {
					redirect = false;
				}
			}
		});
		
		jsInterface = new JSInterface();
		// The JavaScript bridge is added only on API 17 and up, so on older devices pollMessage
		// always returns an empty string.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(jsInterface, "UnityInterface");
		}
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			webSettings.setPluginState(PluginState.ON);
			webSettings.setRenderPriority(RenderPriority.HIGH);
		}
		
		String ua = webSettings.getUserAgentString() + applicationUserAgent;
		webSettings.setUserAgentString(ua);
	}

	/**
	 * Only the WebView is removed; the layout and jsInterface stay, so messages already queued can
	 * still be polled.
	 */
	public void destroy() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(webView != null) {
					layout.removeView(webView);
					webView.destroy();
					webView = null;
				}
			}
		});
	}
	
	public void loadURL(final String url) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(webView != null) {
					webView.loadUrl(url);
				}
			}
		});
	}
	
	@SuppressLint("NewApi")
	public void setRect(final int left, final int top, final int width, final int height) {
		
		// Margins are measured from the display size, read on the caller's thread. On a 1080x1920
		// display, (100, 200, 800, 600) gives left 100, top 200, right 180 and bottom 1120.
		WindowManager wndMgr = (WindowManager)UnityPlayer.currentActivity.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wndMgr.getDefaultDisplay();
		
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
		int disp_w, disp_h;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			disp_w = disp.getWidth();
			disp_h = disp.getHeight();
		} else {
			Point size = new Point();
			disp.getSize(size);
			disp_w = size.x;
			disp_h = size.y;
		}
		params.setMargins(left, top, disp_w - (left + width), disp_h - (top + height));
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(webView != null) {
					webView.setLayoutParams(params);
				}	
			}
		});
	}

	public void setVisibility(final boolean visibility) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(webView != null) {
					if(visibility == true) {
						webView.setVisibility(View.VISIBLE);
						// The page takes focus when shown, so it receives key input.
						webView.requestFocus();
					} else {
						webView.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	
	/**
	 * Non-blocking: returns one queued message per call, or an empty string when the queue is
	 * empty or create has not yet run.
	 */
	public String pollMessage() {
		if (jsInterface != null) {
			String message = jsInterface.messageQueue.poll();
			if(message != null) {
				return message;
			}
		}
		return "";
	}
	
	public boolean IsLoading() {	
		return !loadingFinished;
	}
	
	/**
	 * JavaScript interface for messages to Unity
	 */
	private class JSInterface {
		
		/**
		 * Created without a capacity, so put does not wait in practice. The queue hands strings
		 * from the WebView's JavaScript thread to Unity's polling thread.
		 */
		public LinkedBlockingQueue<String> messageQueue = new LinkedBlockingQueue<String>();
		
		@JavascriptInterface
		public void pushMessage(String message) {
			try {
				messageQueue.put(message);
			} catch (InterruptedException e) {
				Log.d(tag, "Queueing error - " + e.getMessage());
			}
		}
	}
}
