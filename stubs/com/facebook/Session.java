// Stand-in for the Facebook SDK 3 Session: sign-in is a service that can't be reached here, so a
// session opens when the stand-in LoginButton signs in the account it was given.
package com.facebook;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Session {

    static final String STATE_KEY = "com.facebook.Session.state";

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private final List<StatusCallback> callbacks = new ArrayList<>();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** The session saved by UiLifecycleHelper.onSaveInstanceState, or null when none was. */
    public static Session restoreSession(Context context, Object tokenCachingStrategy,
                                         StatusCallback callback, Bundle bundle) {
        String saved = bundle.getString(STATE_KEY);
        if (saved == null) {
            return null;
        }
        Session session = new Session(context);
        session.state = SessionState.valueOf(saved);
        session.addCallback(callback);
        return session;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    /** The stand-in's sign-in. */
    public void open() {
        setState(SessionState.OPENED);
    }

    public void closeAndClearTokenInformation() {
        setState(SessionState.CLOSED);
    }

    void setState(SessionState newState) {
        state = newState;
        for (StatusCallback callback : new ArrayList<>(callbacks)) {
            callback.call(this, newState, null);
        }
    }

    void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }
}
