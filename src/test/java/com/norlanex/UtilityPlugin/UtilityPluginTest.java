/*
 * Exercises three utility plug-ins on a Robolectric activity: copying to the clipboard, the
 * embedded WebView and the key/value store on external storage. The WebView test follows the view
 * through its life in one sequence: creation, loading, layout, visibility, load state, the
 * JavaScript message bridge and removal. The test finds the WebView by walking the window's decor
 * view instead of asking the plug-in. It also imitates an old SDK by overwriting
 * Build.VERSION.SDK_INT and restores the real value in a finally block so later tests see it.
 */
package com.norlanex.UtilityPlugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lantatra.aiming.griffon.Launch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilityPluginTest {
	private Activity activity;

	@Before
	public void launch() throws Exception {
		activity = Launch.app(); // the plug-ins' UI work runs at once on this (main) thread
	}

	/**
	 * Depth-first walk of the view tree that collects every WebView and never descends into a
	 * WebView's own children.
	 */
	private List<WebView> webViews(View v, List<WebView> found) {
		if (v instanceof WebView) found.add((WebView) v);
		else for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			webViews(((ViewGroup) v).getChildAt(i), found);
		return found;
	}

	@Test
	public void copyPutsTextOnThePrimaryClip() {
		new Clipboard().CopyToClipboard("code-123");
		ClipboardManager cm = activity.getSystemService(ClipboardManager.class);
		assertEquals("code-123", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void webViewLifecycle() throws Exception {
		CustomWebView plugin = new CustomWebView();
		plugin.addApplicationUserAgent("Griffon/1.0");
		plugin.create();
		// Exactly one WebView must be in the window after create, and it starts hidden.
		List<WebView> views = webViews(activity.getWindow().getDecorView(), new ArrayList<>());
		assertEquals(1, views.size());
		WebView web = views.get(0);
		assertEquals(View.GONE, web.getVisibility());
		// The added agent is expected at the end of the default user agent string, after a space.
		assertTrue(web.getSettings().getUserAgentString().endsWith(" Griffon/1.0"));

		String url = "https://example.com/a";
		plugin.loadURL(url);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// Arguments are x, y, width and height, turned into margins. On a 480x800 screen the
		// expected margins are left 10, top 20, right 480-310=170 and bottom 800-220=580.
		plugin.setRect(10, 20, 300, 200);
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) web.getLayoutParams();
		assertEquals(new Rect(10, 20, size.x - 310, size.y - 220),
				new Rect(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin));

		plugin.setVisibility(true);
		assertEquals(View.VISIBLE, web.getVisibility());
		plugin.setVisibility(false);
		assertEquals(View.GONE, web.getVisibility());

		// The client's callbacks are called by hand, as the WebView would call them on a load, and
		// IsLoading must follow them.
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertFalse(plugin.IsLoading());
		client.onPageStarted(web, url, null);
		assertTrue(plugin.IsLoading());
		client.onPageFinished(web, url);
		assertFalse(plugin.IsLoading());

		assertEquals("", plugin.pollMessage());
		// The bridge is exposed to the page under this name. pushMessage needs
		// @JavascriptInterface, because WebViews on API 17 and above hide unannotated methods from
		// JavaScript.
		Object js = shadowOf(web).getJavascriptInterface("UnityInterface");
		Method push = js.getClass().getMethod("pushMessage", String.class);
		assertNotNull(push.getAnnotation(JavascriptInterface.class));
		// Lets reflection call the method even if the bridge class is not public.
		push.setAccessible(true);
		// The page's push returns at once, while the game is not polling.
		Thread page = new Thread(() -> { try { push.invoke(js, "hello"); } catch (Exception e) { } });
		page.setDaemon(true);
		page.start();
		// The join waits at most 5 seconds, so a push that blocks fails the test instead of
		// hanging it. The daemon flag keeps a stuck thread from holding the JVM open.
		page.join(5000);
		assertFalse(page.isAlive());
		// The pushed text comes out of pollMessage, which gave an empty string while nothing was
		// queued.
		assertEquals("hello", plugin.pollMessage());

		plugin.destroy();
		// destroy must take the WebView out of the view tree.
		assertTrue(webViews(activity.getWindow().getDecorView(), new ArrayList<>()).isEmpty());

		// Before Android 4.2 every public method of the bridge is open to the page: none is added.
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN);
		try {
			new CustomWebView().create();
			web = webViews(activity.getWindow().getDecorView(), new ArrayList<>()).get(0);
			assertNull(shadowOf(web).getJavascriptInterface("UnityInterface"));
		} finally {
			// SDK_INT is final, so it is written through reflection. The finally block restores
			// the real value even if an assert fails.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void valuesPersistOnlyWhileStorageIsMounted() {
		// ShadowEnvironment sets the storage state that the store sees.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ExternalStorageUtility store = new ExternalStorageUtility();
		assertTrue(store.writeValue("lang", "fr"));
		assertEquals("fr", store.readValue("lang"));
		// A fresh instance reads the value too, so it was written out and not just kept in the
		// object.
		assertEquals("fr", new ExternalStorageUtility().readValue("lang"));
		// A key never written reads as null.
		assertNull(store.readValue("volume"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// With storage unmounted the write must fail and return false.
		assertFalse(new ExternalStorageUtility().writeValue("lang", "de"));
	}
}
