package com.galvera.Galvera.a;

import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.ListIterator;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class c {
    static a_2 c;
    private static ArrayList a = new ArrayList();
    private static ArrayList b_3 = new ArrayList();

    public static void a() {
        String data = com.galvera.Galvera.e.f.f().getSharedPreferences("EpAccountPrefsFile", 0).getString("data", "");

        if(data != null && data.length() != 0) {
            try {
                c = new a_2(new JSONObject(data));
                b((Exception) null);
            }
            catch(JSONException e) {
                c = null;
            }
        }
    }

    public static void a(a_2 account) {
        c = account;
        b((Exception) null);
        g();
    }

    public static void a(n listener) {
        a.add(listener);
    }

    public static void a(o listener) {
        b_3.add(listener);
    }

    static void access$1300(Exception error) {
        b(error);
    }

    // Fetches the user that belongs to the access token
    static void access$1500(String accessToken) {
        com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.communication.b.e.GET,
                com.galvera.Galvera.communication.b.a_2.a("/me", "access_token", accessToken), (HttpEntity) null,
                (com.galvera.Galvera.communication.b.m) new j(accessToken));
    }

    public static void a(String service, p listener) {
        if(!c()) {
            c(new l(service, listener));
            return;
        }

        com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.communication.b.e.GET, "/me/connections",
                (HttpEntity) null, (com.galvera.Galvera.communication.b.m) new m(service, listener));
    }

    // Requests an access token with the password grant
    static void access$2200(String username, String password) {
        JSONObject request = new JSONObject();
        try {
            request.put("grant_type", "password");
            request.put("username", username);
            request.put("password", password);
            request.put("client_id", com.galvera.Galvera.e.b.a);
            request.put("client_secret", com.galvera.Galvera.e.b.b);
        } catch(JSONException e) {
        }

        com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.communication.b.e.POST,
                com.galvera.Galvera.e.a_2.a("kGalveraAccessTokenURLKey"), request, new d());
    }

    private static void a(String identifier, boolean createIfMissing) {
        String url = com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.e.a_2.a("kGalveraAppAPIURLKey"),
                "verified"), "identifier", identifier);
        new StringBuilder("Trying to retreive user: ").append(url);
        com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.communication.b.e.GET, url,
                (HttpEntity) null, (com.galvera.Galvera.communication.b.m) new i(createIfMissing, identifier));
    }

    public static void a(boolean createIfMissing, n listener) {
        if(c != null) {
            listener.onLogin(c);
        }
        else {
            a(listener);
            a(com.galvera.Galvera.d.d.b(), createIfMissing);
        }
    }

    public static a_2 b() {
        return c;
    }

    public static void b(n listener) {
        a.remove(listener);
    }

    public static void b(o listener) {
        b_3.remove(listener);
    }

    private static void b(Exception error) {
        synchronized(a) {
            ListIterator iterator = a.listIterator();
            while(iterator.hasNext()) {
                n listener = (n) iterator.next();
                if(error != null) {
                    if(listener.onError(error)) {
                        iterator.remove();
                    }

                    continue;
                }

                if(listener.onLogin(c)) {
                    iterator.remove();
                }
            }
        }
    }

    static void access$3700(String identifier) {
        a(identifier, false);
    }

    // Opens the view for adding a connection to the given service
    static void access$3800(String service, p listener) {
        Intent intent = com.galvera.Galvera.view.g.a(com.galvera.Galvera.view.j.ADD_CONNECTION);
        intent.putExtra("service", service);
        intent.putExtra("redirect_uri", "x-galvera://connection");
        com.galvera.Galvera.view.g.a(intent, new e(listener, service));
    }

    public static void c(n listener) {
        if(c != null) {
            listener.onLogin(c);
        }
        else {
            a(listener);
            Intent intent = com.galvera.Galvera.view.g.a(com.galvera.Galvera.view.j.AUTH);
            intent.putExtra("client_secret", com.galvera.Galvera.e.b.b);
            intent.putExtra("client_id", com.galvera.Galvera.e.b.a);
            intent.putExtra("redirect_uri", com.galvera.Galvera.e.b.c);
            com.galvera.Galvera.view.g.a(intent, new k());
        }
    }

    // Creates a user for the given identifier
    static void access$3900(String identifier) {
        JSONObject request = new JSONObject();
        try {
            request.put("identifier", identifier);
        } catch(JSONException e) {
        }

        com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.communication.b.e.POST, "/users", request,
                new f(identifier));
    }

    public static boolean c() {
        return c != null;
    }

    public static void d() {
        a_2 previous = c;
        c = null;
        g();
        CookieManager.getInstance().removeAllCookie();

        synchronized(b_3) {
            ListIterator iterator = b_3.listIterator();
            while(iterator.hasNext()) {
                if(((o) iterator.next()).onLogout(previous)) {
                    iterator.remove();
                }
            }
        }
    }

    public static void e() {
        String identifier = com.galvera.Galvera.d.d.b();
        String url = com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.e.a_2.a("kGalveraAppAPIURLKey"),
                "connect/verify/reset"), "identifier", identifier);
        com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.communication.b.e.GET, url,
                (HttpEntity) null, (com.galvera.Galvera.communication.b.m) new g());
    }

    public static void f() {
        String identifier = com.galvera.Galvera.d.d.b();
        String url = com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.e.a_2.a("kGalveraAppAPIURLKey"),
                "verified"), "identifier", identifier);
        new StringBuilder("Trying to retreive user: ").append(url);
        com.galvera.Galvera.communication.b.a_2.a(com.galvera.Galvera.communication.b.e.GET, url,
                (HttpEntity) null, (com.galvera.Galvera.communication.b.m) new i(false, identifier));
    }

    public static void g() {
        String data = "";
        if(c()) {
            data = c.a().toString();
        }

        new StringBuilder("Persisting account data to device: ").append(data);
        SharedPreferences.Editor editor = com.galvera.Galvera.e.f.f().getSharedPreferences("EpAccountPrefsFile", 0).edit();
        editor.putString("data", data);
        editor.commit();
    }
}
