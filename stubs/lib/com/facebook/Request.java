// Stand-in for the Facebook SDK 3.x Graph API request, for /me only and without network: the user
// is read from the JSON file that the system property "facebook.me" names (e.g.
// -Dfacebook.me=stubs/facebook/me.json). Without an open session or a readable file the callback
// gets a null user and a Response carrying the error. "email" is left out unless it was granted.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Request {
    private final Session session;
    private final GraphUserCallback callback;

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /** Reads the user now; the callback runs later on the main thread. */
    public void executeAsync() {
        GraphUser user = null;
        Response response;
        try {
            if (session == null || !session.isOpened()) throw new IllegalStateException("session is not open");
            String path = System.getProperty("facebook.me");
            if (path == null) throw new IllegalStateException("system property facebook.me is not set");
            JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            if (!session.getPermissions().contains("email")) json.remove("email");
            user = new GraphUser(json);
            response = new Response(null);
        } catch (Exception e) {
            response = new Response(e);
        }
        final GraphUser u = user;
        final Response r = response;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onCompleted(u, r);
            }
        });
    }
}
