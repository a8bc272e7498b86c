/*
 * Drives the account module end to end against an AccountServer on a local url. setUp points every
 * URL setting at it, sets the client settings and device id dev-1, and calls c.d(); tearDown calls
 * c.d() again and stops the server. Request answers arrive on the main looper, so every wait idles
 * it.
 */
package com.galvera.Galvera.a;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galvera.Galvera.server.AccountServer;
import com.galvera.Galvera.view.GalveraViewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private AccountServer server;
	private Application app;

	// Records what the module reports; returns true so that c drops it once called
	private static class Rec implements n, o, p {
		boolean done;
		a_2 account;
		Exception error;

		public boolean onLogin(a_2 a) { account = a; done = true; return true; }
		public boolean onError(Exception e) { error = e; done = true; return true; }
		public boolean onLogout(a_2 a) { account = a; done = true; return true; }
		public void a() { done = true; }
		public void a(Exception e) { error = e; done = true; }

		/**
		 * await returns only once a callback has set done, or fails after waitFor's five-second
		 * limit.
		 */
		Rec await() throws InterruptedException {
			waitFor(() -> done);
			return this;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = new AccountServer().start();
		app = RuntimeEnvironment.getApplication();
		com.galvera.Galvera.e.f.a(app);
		String u = server.url();
		set("kGalveraAPIURLKey", u);
		set("kGalveraAppAPIURLKey", u + "/app");
		set("kGalveraAccessTokenURLKey", u + "/oauth/token");
		set("kGalveraAuthURLKey", u + "/auth");
		set("kGalveraAddConnectionURLKey", u + "/connect");
		com.galvera.Galvera.e.b.a = "client-1";
		com.galvera.Galvera.e.b.b = "secret-1";
		com.galvera.Galvera.e.b.c = "x-galvera://auth";
		device("dev-1");
		c.d();
	}

	@After
	public void tearDown() {
		c.d();
		server.stop();
	}

	@Test
	public void deviceLoginCreatesTheUserAndSavesIt() throws Exception {
		a_2 account = login();
		assertEquals("dev-1", identifier(account));
		assertEquals(account.a().toString(), saved());

		c.d();
		device("dev-2");
		Rec r = new Rec();
		c.a(false, r); // unknown device, not created
		r.await();
		// Both fields null after await means onLogin was called with null, not onError.
		assertNull(r.account);
		assertNull(r.error);
		assertFalse(c.c());

		set("kGalveraAppAPIURLKey", server.url() + "/missing");
		r = new Rec();
		// With the app API url pointing at a path the server lacks, the test expects the request's
		// error, whose message carries 404 as the HTTP client formats it.
		c.a(true, r);
		r.await();
		assertTrue(String.valueOf(r.error), r.error.getMessage().contains("404"));
	}

	@Test
	public void savedAccountIsRestored() throws Exception {
		String data = login().a().toString();
		c.d();
		saved("{broken");
		// After a corrupt record, c.a() must not throw and c.c() must stay false.
		c.a();
		assertFalse(c.c());

		saved(data); // as an earlier run of the app left it
		Rec r = new Rec();
		// The (n) cast picks the login-listener overload of c.a; Rec implements n, o and p, so an
		// uncast call would be ambiguous.
		c.a((n) r);
		c.a();
		assertTrue(c.c());
		assertEquals(data, c.b().a().toString());
		assertSame(c.b(), r.account);
	}

	@Test
	public void webSignInEndsInAnAccountAndBackCancelsIt() throws Exception {
		Rec r = new Rec();
		c.c(r);
		// The next started activity must be the AUTH view; browsing it follows the server's
		// redirect with a code, which the view exchanges at the token url.
		browse(view("AUTH"));
		r.await();
		assertNull(r.error);
		assertTrue(identifier(r.account).startsWith("web-"));
		assertSame(r.account, c.b());

		c.d();
		Rec back = new Rec();
		c.c(back);
		// A back press without browsing ends the view with code 0; the test expects that to reach
		// the listener as an error reading "Auth canceled".
		view("AUTH").onBackPressed();
		assertEquals("Auth canceled", back.error.getMessage());
		assertFalse(c.c());
	}

	@Test
	public void serviceIsConnectedThroughTheViewOnlyOnce() throws Exception {
		Rec first = new Rec();
		c.a("twitter", first); // logged out: signs in first
		browse(view("AUTH"));
		// The AUTH view finishing does not yet answer first: the test waits for another started
		// activity, expected to be ADD_CONNECTION, and first stays undone until that view is
		// browsed.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertFalse(first.done);
		browse(view("ADD_CONNECTION"));
		assertTrue(first.done);
		assertNull(first.error);

		Rec again = new Rec();
		c.a("twitter", again);
		again.await();
		assertNull(again.error);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void logoutTellsListenersAndClearsTheSavedAccount() throws Exception {
		a_2 account = login();
		Rec r = new Rec();
		c.a((o) r);
		c.d();
		assertSame(account, r.account);
		assertNull(c.b());
		// After c.d() the saved data must be the empty string, not null.
		assertEquals("", saved());
	}

	@Test
	public void verifiedDeviceLogsInOnlyAfterReset() throws Exception {
		login();
		c.d();
		// After server.markVerified, c.f() must answer onLogin with null; after c.e() the test
		// polls /app/verified until it reads false, and only then does c.f() log dev-1 in.
		server.markVerified("dev-1");
		Rec r = new Rec();
		c.a((n) r);
		c.f();
		r.await();
		assertNull(r.account);
		assertNull(r.error);

		c.e();
		waitFor(() -> !verifiedOnServer());
		r = new Rec();
		c.a((n) r);
		c.f();
		r.await();
		assertEquals("dev-1", identifier(c.b()));
	}

	private a_2 login() throws Exception {
		Rec r = new Rec();
		c.a(true, r);
		r.await();
		assertNotNull(String.valueOf(r.error), r.account);
		return r.account;
	}

	// Idles the main looper until the condition holds (requests answer there)
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Five-second deadline; each pass idles the main looper, where request callbacks are
		// posted, then sleeps 10 ms so worker threads can progress.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private GalveraViewActivity view(String name) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(GalveraViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(name, intent.getStringExtra("view"));
		return Robolectric.buildActivity(GalveraViewActivity.class, intent).setup().get();
	}

	// Plays the browser: loads the view's page and hands its redirect to the view
	private static void browse(GalveraViewActivity view) throws Exception {
		WebView web = (WebView) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
		HttpURLConnection http = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the Location header holds the redirect uri with its
		// query, which is handed to shouldOverrideUrlLoading as the WebView would.
		http.setInstanceFollowRedirects(false);
		String location = http.getHeaderField("Location");
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location));
		// The view finishes only after its callback ran, so waiting for isFinishing also covers
		// the AUTH view's token exchange.
		waitFor(() -> view.isFinishing());
	}

	private boolean verifiedOnServer() {
		try (InputStream in = new URL(server.url() + "/app/verified?identifier=dev-1").openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getBoolean("verified");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String identifier(a_2 account) throws Exception {
		return account.a().getJSONObject("user").getString("identifier");
	}

	private void device(String id) {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
	}

	private String saved() {
		return app.getSharedPreferences("EpAccountPrefsFile", 0).getString("data", null);
	}

	private void saved(String data) {
		app.getSharedPreferences("EpAccountPrefsFile", 0).edit().putString("data", data).commit();
	}

	private static void set(String key, String value) {
		com.galvera.Galvera.e.a_2.a(key, value);
	}
}
