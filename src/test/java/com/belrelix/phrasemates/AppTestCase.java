package com.belrelix.phrasemates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.belrelix.phrasemates.API.Models.Phrase;
import com.belrelix.phrasemates.API.Models.Translation;
import com.belrelix.phrasemates.API.Models.TranslationFavorite;
import com.belrelix.phrasemates.API.Models.User;
import com.facebook.Session;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;

/**
 * Starts the API stand-in at the app's API address once, and gives each test an empty server, no
 * session and an empty offline favourites store.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static ApiServer server;

    protected ApiServer api;
    protected Realm favoritesRealm;

    @Before
    public void setUpApp() {
        if (server == null) {
            server = ApiServer.start(Uri.parse(App.getContext().getString(R.string.api_endpoint)).getPort());
        }
        api = server;
        api.clear();
        SessionManager.getInstance().clearLocalSession();
        Session.setActiveSession(null);
        favoritesRealm = Realm.getInstance(new RealmConfiguration.Builder()
                .name("favorite_translations.realm").schemaVersion(1).build());
        favoritesRealm.beginTransaction();
        for (Class<? extends RealmObject> type : new Class[]{TranslationFavorite.class, Translation.class, Phrase.class}) {
            for (RealmObject object : favoritesRealm.where(type).findAll()) {
                object.deleteFromRealm();
            }
        }
        favoritesRealm.commitTransaction();
    }

    protected static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences(App.getContext().getString(R.string.preferences_name),
                Context.MODE_PRIVATE);
    }

    /** Onboarding done and this version's (versionCode 1) what's new seen: the launcher opens nothing else. */
    protected static void onboarded() {
        prefs().edit().putBoolean("onboarding_complete", true).putInt("whats_new_version", 1).commit();
    }

    /** Signs in as the API's user with that id, as LoginActivity leaves it. */
    protected void signIn(int userId, String firstName) {
        SessionManager.getInstance().createSession(new User(userId, firstName, "", "eng", "spa", ""));
        SessionManager.getInstance().saveSession();
    }

    /** The screen that from started last, built after checking its type. */
    protected static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Waits until the latest toast shows that string. */
    protected static void waitForToast(int stringId) {
        String text = App.getContext().getString(stringId);
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper until the condition holds; the API answers on its own threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
