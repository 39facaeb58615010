package com.belrelix.phrasemates;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrelix.phrasemates.API.Models.User;
import com.facebook.Session;
import com.google.gson.Gson;

/**
 * Singleton holding the signed-in user. The user is kept in the preferences file, so the session
 * lasts across screens and restarts.
 */
public class SessionManager {

    private static final String SESSION_USER = "session_user";

    private static SessionManager instance = new SessionManager();

    private User user;

    private SessionManager() {}

    public static SessionManager getInstance() {
        return instance;
    }

    public void createSession(User user) {
        this.user = user;
    }

    public boolean sessionActive() {
        return user != null;
    }

    /**
     * 0 when signed out.
     */
    public int getUserId() {
        return user != null ? user.getId() : 0;
    }

    public void saveSession() {
        SharedPreferences.Editor editor = preferences().edit();
        if (user != null) {
            editor.putString(SESSION_USER, new Gson().toJson(user));
        } else {
            editor.remove(SESSION_USER);
        }
        editor.apply();
    }

    public void createSessionFromPersist() {
        String userJson = preferences().getString(SESSION_USER, null);
        user = userJson != null ? new Gson().fromJson(userJson, User.class) : null;
    }

    /**
     * Ends the app's session only; the Facebook session stays as it is.
     */
    public void clearLocalSession() {
        user = null;
        saveSession();
    }

    /**
     * Ends the app's session and closes the Facebook session.
     */
    public void destroySession() {
        clearLocalSession();
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
    }

    private SharedPreferences preferences() {
        Context context = App.getContext();
        return context.getSharedPreferences(context.getString(R.string.preferences_name), Context.MODE_PRIVATE);
    }
}
