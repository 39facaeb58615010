// Stand-in for the Facebook SDK 3 Request: the Graph API can't be reached here, so a request for
// a user id answers from the accounts the stand-in was given (addAccount, LoginButton.setAccount).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

public class Request {

    private static final Map<String, GraphUser> accounts = new HashMap<>();

    private final String graphPath;
    private final Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
                   Callback callback) {
        this.graphPath = graphPath;
        this.callback = callback;
    }

    /** Makes an account known to the stand-in Graph API. */
    public static void addAccount(GraphUser user) {
        accounts.put(user.getId(), user);
    }

    /** Answers on the main thread, as the SDK does. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphUser user = accounts.get(graphPath);
                callback.onCompleted(user != null ? new Response(user, null)
                        : new Response(null, new FacebookRequestError("Unknown path: " + graphPath)));
            }
        });
    }
}
