package com.galvera.Galvera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.galvera.Galvera.a.a_2;
import com.galvera.Galvera.a.c;
import com.galvera.Galvera.a.n;
import com.galvera.Galvera.server.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Logs this device in against the server stand-in and prints the account.
// Run with: mvn -B test -Dtest=AccountExample
@RunWith(RobolectricTestRunner.class)
public class AccountExample {
	@Test
	public void deviceLogin() throws Exception {
		AccountServer server = new AccountServer().start();
		Application app = RuntimeEnvironment.getApplication();
		// This device id becomes the login identifier.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");

		// What the module's caller hands it: context, client and server settings
		com.galvera.Galvera.e.f.a(app);
		com.galvera.Galvera.e.b.a = "client-1";
		com.galvera.Galvera.e.b.b = "secret-1";
		com.galvera.Galvera.e.b.c = "x-galvera://auth";
		com.galvera.Galvera.e.a_2.a("kGalveraAPIURLKey", server.url());
		com.galvera.Galvera.e.a_2.a("kGalveraAppAPIURLKey", server.url() + "/app");
		com.galvera.Galvera.e.a_2.a("kGalveraAccessTokenURLKey", server.url() + "/oauth/token");

		final Object[] answer = new Object[1];
		// true lets the server side create the user when this device is unknown.
		c.a(true, new n() {
			public boolean onLogin(a_2 account) {
				answer[0] = account == null ? "no account" : account.a();
				return true;
			}

			public boolean onError(Exception error) {
				answer[0] = error;
				return true;
			}
		});
		// Answers come on the main looper
		for (int i = 0; i < 500 && answer[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		System.out.println("Account: " + answer[0]);
		server.stop();
	}
}
