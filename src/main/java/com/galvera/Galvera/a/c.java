/*
 * Holds one signed-in account in static state and moves the login callbacks in this package toward
 * it. A flow starts either from device verification (a with createIfMissing, f) or from the auth
 * view (c(n)), and ends in a(a_2), which stores the account, notifies login listeners and saves it
 * with g. A listener must be registered before its flow ends, because notifyLoginListeners only
 * reaches those already in the list. d logs out, clears the saved data and cookies, and tells
 * logout listeners.
 */
package com.galvera.Galvera.a;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.ListIterator;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class c {
    /**
     * The signed-in account, or null when logged out; set by a, a(a_2) and UserCallback, cleared
     * by d.
     */
    static a_2 account;
    /**
     * A listener stays registered until one of its callbacks returns true.
     */
    private static ArrayList<n> loginListeners = new ArrayList<n>();
    private static ArrayList<o> logoutListeners = new ArrayList<o>();

    /**
     * Restores the saved account. An empty or missing entry leaves account unchanged, and JSON
     * that fails to parse clears it without telling any listener.
     */
    public static void a() {
        String data = com.galvera.Galvera.e.f.f().getSharedPreferences("EpAccountPrefsFile", Context.MODE_PRIVATE).getString("data", "");

        if(data != null && data.length() != 0) {
            try {
                account = new a_2(new JSONObject(data));
                notifyLoginListeners(null);
            }
            catch(JSONException e) {
                account = null;
            }
        }
    }

    /**
     * Completes a login: sets the account, notifies listeners with it, then saves it so a() can
     * restore it on the next run.
     */
    public static void a(a_2 account) {
        c.account = account;
        notifyLoginListeners(null);
        g();
    }

    public static void a(n listener) {
        loginListeners.add(listener);
    }

    public static void a(o listener) {
        logoutListeners.add(listener);
    }

    static void loginFinished(Exception error) {
        notifyLoginListeners(error);
    }

    // Fetches the user that belongs to the access token
    static void fetchUser(String accessToken) {
        com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.communication.b.e.GET,
                com.galvera.Galvera.communication.b.a_2.a("/me", "access_token", accessToken), (HttpEntity) null,
                new UserCallback(accessToken));
    }

    /**
     * Checks the account's connection to a service. When logged out, it first runs the interactive
     * login with a ConnectionLoginListener that carries the service and listener.
     */
    public static void a(String service, p listener) {
        if(!c()) {
            c(new ConnectionLoginListener(service, listener));
            return;
        }

        com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.communication.b.e.GET, "/me/connections",
                (HttpEntity) null, new ConnectionsCallback(service, listener));
    }

    // Requests an access token with the password grant
    static void requestAccessToken(String username, String password) {
        JSONObject request = new JSONObject();
        // A failed put is ignored, so the request is sent with whatever fields were set.
        try {
            request.put("grant_type", "password");
            request.put("username", username);
            request.put("password", password);
            request.put("client_id", com.galvera.Galvera.e.b.a);
            request.put("client_secret", com.galvera.Galvera.e.b.b);
        } catch(JSONException e) {
        }

        // The endpoint is read from the setting under this key, and AccessTokenCallback handles
        // the reply.
        com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.communication.b.e.POST,
                com.galvera.Galvera.e.a_2.a("kGalveraAccessTokenURLKey"), request, new AccessTokenCallback());
    }

    private static void checkVerified(String identifier, boolean createIfMissing) {
        String url = com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.e.a_2.a("kGalveraAppAPIURLKey"),
                "verified"), "identifier", identifier);
        com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.communication.b.e.GET, url,
                (HttpEntity) null, new VerifiedCallback(createIfMissing, identifier));
    }

    /**
     * When already logged in, the listener is called at once and never registered, so its return
     * value is ignored. Otherwise it waits for the verification chain started with the device
     * identifier.
     */
    public static void a(boolean createIfMissing, n listener) {
        if(account != null) {
            listener.onLogin(account);
        }
        else {
            a(listener);
            checkVerified(com.galvera.Galvera.d.d.b(), createIfMissing);
        }
    }

    public static a_2 b() {
        return account;
    }

    public static void b(n listener) {
        loginListeners.remove(listener);
    }

    public static void b(o listener) {
        logoutListeners.remove(listener);
    }

    /**
     * On error each listener gets onError; otherwise it gets onLogin with the current account,
     * which can be null when verification ended without one. A true return removes the listener
     * through the iterator, so the loop is not disturbed.
     */
    private static void notifyLoginListeners(Exception error) {
        synchronized(loginListeners) {
            ListIterator<n> iterator = loginListeners.listIterator();
            while(iterator.hasNext()) {
                n listener = iterator.next();
                if(error != null) {
                    if(listener.onError(error)) {
                        iterator.remove();
                    }

                    continue;
                }

                if(listener.onLogin(account)) {
                    iterator.remove();
                }
            }
        }
    }

    static void checkVerified(String identifier) {
        checkVerified(identifier, false);
    }

    // Opens the view for adding a connection to the given service
    static void openAddConnectionView(String service, p listener) {
        Intent intent = com.galvera.Galvera.view.g.a(com.galvera.Galvera.view.j.ADD_CONNECTION);
        intent.putExtra("service", service);
        intent.putExtra("redirect_uri", "x-galvera://connection");
        // The result goes to an AddConnectionViewCallback that holds the listener and service.
        com.galvera.Galvera.view.g.a(intent, new AddConnectionViewCallback(listener, service));
    }

    /**
     * Interactive login: with no account, the listener is registered before the auth view opens,
     * so it is already in the list when AuthViewCallback ends the flow.
     */
    public static void c(n listener) {
        if(account != null) {
            listener.onLogin(account);
        }
        else {
            a(listener);
            Intent intent = com.galvera.Galvera.view.g.a(com.galvera.Galvera.view.j.AUTH);
            intent.putExtra("client_secret", com.galvera.Galvera.e.b.b);
            intent.putExtra("client_id", com.galvera.Galvera.e.b.a);
            intent.putExtra("redirect_uri", com.galvera.Galvera.e.b.c);
            com.galvera.Galvera.view.g.a(intent, new AuthViewCallback());
        }
    }

    // Creates a user for the given identifier
    static void createUser(String identifier) {
        JSONObject request = new JSONObject();
        try {
            request.put("identifier", identifier);
        } catch(JSONException e) {
        }

        // CreateUserCallback receives the reply together with the identifier.
        com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.communication.b.e.POST, "/users", request,
                new CreateUserCallback(identifier));
    }

    public static boolean c() {
        return account != null;
    }

    /**
     * Logs out. account is set to null before g runs, so an empty string is saved. WebView cookies
     * are removed, and each logout listener gets the previous account and is dropped if it returns
     * true.
     */
    public static void d() {
        a_2 previous = account;
        account = null;
        g();
        CookieManager.getInstance().removeAllCookie();

        synchronized(logoutListeners) {
            ListIterator<o> iterator = logoutListeners.listIterator();
            while(iterator.hasNext()) {
                if(iterator.next().onLogout(previous)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Asks the server to reset verification for this device's identifier.
     */
    public static void e() {
        String identifier = com.galvera.Galvera.d.d.b();
        String url = com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.e.a_2.a("kGalveraAppAPIURLKey"),
                "connect/verify/reset"), "identifier", identifier);
        com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.communication.b.e.GET, url,
                (HttpEntity) null, new ResetVerificationCallback());
    }

    /**
     * The same check as checkVerified(identifier), but public, and it never creates a user when
     * none is found.
     */
    public static void f() {
        String identifier = com.galvera.Galvera.d.d.b();
        String url = com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.e.a_2.a("kGalveraAppAPIURLKey"),
                "verified"), "identifier", identifier);
        com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.communication.b.e.GET, url,
                (HttpEntity) null, new VerifiedCallback(false, identifier));
    }

    /**
     * Saves the account's JSON, or an empty string when logged out, which a() then treats as no
     * account. commit writes synchronously.
     */
    public static void g() {
        String data = "";
        if(c()) {
            data = account.a().toString();
        }

        SharedPreferences.Editor editor = com.galvera.Galvera.e.f.f().getSharedPreferences("EpAccountPrefsFile", Context.MODE_PRIVATE).edit();
        editor.putString("data", data);
        editor.commit();
    }
}
