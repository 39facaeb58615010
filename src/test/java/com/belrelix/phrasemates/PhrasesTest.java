/*
 * Drives the home and phrase details screens end to end against the local API server from
 * AppTestCase, which is seeded with JSON users, translations and favourites. Each test seeds data,
 * may sign in, subscribe or go offline, then starts HomeActivity and polls with waitFor, because
 * API replies arrive on other threads. Checks read the list adapter, the selected state of views,
 * dialogs, toasts, started intents, the offline favourites Realm, and the server's own state
 * fetched over HTTP. The tr and storeLocally helpers give translation n the phrase ids 2n-1 and
 * 2n, so server and local data line up.
 */
package com.belrelix.phrasemates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.belrelix.phrasemates.API.Models.Phrase;
import com.belrelix.phrasemates.API.Models.Translation;
import com.belrelix.phrasemates.API.Models.TranslationFavorite;
import com.belrelix.phrasemates.Activities.HomeActivity;
import com.belrelix.phrasemates.Activities.PhraseDetailsActivity;
import com.belrelix.phrasemates.Activities.RequestTranslationActivity;
import com.belrelix.phrasemates.Premium.Products;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

public class PhrasesTest extends AppTestCase {

    // ---- helpers ----

    static String tr(int id, String src, String srcText, String dst, String dstText, int author) {
        // Phrase ids follow the translation id: translation 3 gets source phrase 5 and destination
        // phrase 6, so no two translations share a phrase id.
        return "{\"id\":" + id + ",\"author\":" + author
                + ",\"sourcePhrase\":{\"id\":" + (2 * id - 1) + ",\"language\":\"" + src + "\",\"text\":\"" + srcText + "\"}"
                + ",\"destinationPhrase\":{\"id\":" + (2 * id) + ",\"language\":\"" + dst + "\",\"text\":\"" + dstText + "\"}}";
    }

    /** Users 1 (Ana) and 2 (Ben); the given translations; favourites as "{\"1\":[..]}" or null. */
    static void seed(ApiServer api, String favorites, String... translations) {
        // The favourites map is keyed by user id as a string and lists translation ids; for
        // example {"1":[2]} means Ana favourited translation 2.
        api.load("{\"users\":[{\"id\":1,\"firstName\":\"Ana\",\"nativeLanguage\":\"spa\",\"learningLanguage\":\"eng\"},"
                + "{\"id\":2,\"firstName\":\"Ben\",\"nativeLanguage\":\"eng\",\"learningLanguage\":\"spa\"}],"
                + "\"translations\":[" + String.join(",", translations) + "]"
                + (favorites == null ? "" : ",\"favorites\":" + favorites) + "}");
    }

    /** n translations "Step i" from English to Spanish. */
    static String[] steps(int n) {
        // steps(3) gives ids 1 to 3 with texts "Step 1" to "Step 3", all English to Spanish and
        // written by user 1.
        String[] ts = new String[n];
        for (int i = 0; i < n; i++) {
            ts[i] = tr(i + 1, "eng", "Step " + (i + 1), "spa", "Paso " + (i + 1), 1);
        }
        return ts;
    }

    static HomeActivity startHome() {
        // Marks onboarding as done first, so the launcher opens home and no other screen.
        onboarded();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    static ListView list(HomeActivity home) {
        return home.findViewById(R.id.phrase_list);
    }

    static int rows(HomeActivity home) {
        // -1 separates "no adapter yet" from an empty result, so waiting for 0 rows waits for a
        // finished search.
        return list(home).getAdapter() == null ? -1 : list(home).getAdapter().getCount();
    }

    static String srcText(HomeActivity home, int row) {
        return ((Translation) list(home).getAdapter().getItem(row))
                .getSourcePhrase().getText();
    }

    static View row(HomeActivity home, int i) {
        // A child view exists only once its row has been laid out, which happens after the data
        // arrives.
        waitFor(() -> list(home).getChildCount() > i);
        return list(home).getChildAt(i);
    }

    /** Scrolls the list by less than a row unless the condition already holds. */
    static boolean scrollUntil(ListView list, BooleanSupplier condition) {
        // Meant to be polled by waitFor: each poll either reports success or scrolls 40 pixels,
        // and the looper then runs, so the list creeps forward until the condition holds or time
        // runs out.
        if (condition.getAsBoolean()) {
            return true;
        }
        list.scrollListBy(40);
        return false;
    }

    static void subscribe() {
        // A purchase time of now gives an end date a year ahead, which makes
        // App.isSubscriptionActive true.
        App.getBillingClient().recordPurchase(new Purchase(Products.SKU_YEARLY_SUBSCRIPTION,
                BillingClient.SkuType.SUBS, System.currentTimeMillis()));
    }

    static void offline() {
        // With no active network, App.isInternetConnectionAvailable returns false.
        shadowOf((ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses the latest dialog's positive button; its listener runs on the main looper. */
    static void yes() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With a condition that is already true, waitFor just idles the main looper once.
        waitFor(() -> true);
    }

    static String title(AlertDialog d) {
        return shadowOf(d).getTitle().toString();
    }

    /** GET on the API stand-in as that user, the body as text. */
    static String get(String path, int userId) throws Exception {
        String endpoint = App.getContext().getString(R.string.api_endpoint);
        HttpURLConnection c = (HttpURLConnection) new URL(endpoint + path).openConnection();
        // Goes to the server directly, not through the app, and sends the same header the app's
        // interceptor would.
        c.setRequestProperty("X-User-Id", String.valueOf(userId));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---- jobs ----

    /** Languages, term by button and by enter key, clear, same-language warning. */
    @Test
    public void searchesByLanguagePairAndTerm() {
        // Only the two English-to-Spanish translations match the default language pair, which
        // gives 2 rows.
        seed(api, null, tr(1, "eng", "Good morning", "spa", "Buenos días", 1),
                tr(2, "eng", "Thank you", "spa", "Gracias", 1),
                tr(3, "eng", "Good night", "fra", "Bonne nuit", 1));
        HomeActivity home = startHome();
        waitFor(() -> rows(home) == 2);

        EditText term = home.findViewById(R.id.search_term);
        term.setText("good");
        term.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> rows(home) == 1);
        assertEquals("Good morning", srcText(home, 0));

        // Picking a language by touch searches at once
        Spinner dst = home.findViewById(R.id.destination_language);
        // Only ACTION_DOWN is dispatched; it marks the next selection as the user's own.
        dst.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        dst.setSelection(3); // fra
        // The term "good" still applies, so only Good night (English to French) is left.
        waitFor(() -> rows(home) == 1 && srcText(home, 0).equals("Good night"));

        home.findViewById(R.id.clear_search).performClick();
        assertEquals("", term.getText().toString());

        // With source and destination both English, the search shows the warning dialog instead of
        // running.
        dst.setSelection(1); // eng, as the source
        home.findViewById(R.id.search).performClick();
        assertEquals(home.getString(R.string.navigation_same_languages_title), title(dialog()));
    }

    /** A search with no results offers to request a translation. */
    @Test
    public void noResultsOffersATranslationRequest() {
        HomeActivity home = startHome();
        // Nothing is seeded, so the first search is empty and the dialog follows it.
        waitFor(() -> rows(home) == 0 && dialog() != null);
        assertEquals(home.getString(R.string.no_results_phrases_title), title(dialog()));
        yes();
        // The activity is read from the application rather than from home, since the dialog's
        // listener starts it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RequestTranslationActivity.class.getName(), started.getComponent().getClassName());
    }

    /** Signed in, the favourites filter lists only the user's favourites. */
    @Test
    public void favoritesFilterListsOnlyMyFavorites() {
        // User 1 favourites translation 2 and user 2 favourites translation 1, so Ana should see
        // only Thank you.
        seed(api, "{\"1\":[2],\"2\":[1]}", tr(1, "eng", "Hello", "spa", "Hola", 2),
                tr(2, "eng", "Thank you", "spa", "Gracias", 2));
        signIn(1, "Ana");
        HomeActivity home = startHome();
        waitFor(() -> rows(home) == 2);
        home.findViewById(R.id.filter_favorites).performClick();
        waitFor(() -> rows(home) == 1);
        assertEquals("Thank you", srcText(home, 0));
        assertTrue(home.findViewById(R.id.filter_favorites).isSelected());
    }

    /** Error path: a failed search shows the network error and gives the search button back. */
    @Test
    public void failedSearchShowsNetworkError() {
        signIn(7, "Gone"); // an account the server does not know: it answers 401
        HomeActivity home = startHome();
        waitFor(() -> rows(home) == 0);
        // The favourites filter sends a request for the unknown account, and the server refuses
        // it.
        home.findViewById(R.id.filter_favorites).performClick();
        waitForToast(R.string.error_network);
        assertEquals(View.VISIBLE, home.findViewById(R.id.search).getVisibility());
    }

    /** Paging: a full page loads the next one when row 20, then row 45, shows; a short page ends it; a new search starts at page 1. */
    @Test
    public void scrollingLoadsPagesOf25() throws Exception {
        // 55 translations make pages of 25, 25 and 5.
        seed(api, null, steps(55));
        HomeActivity home = startHome();
        waitFor(() -> rows(home) == 25);
        ListView list = list(home);
        waitFor(() -> list.getChildCount() > 0);
        // Scrolling through page 1 loads page 2, for 50 rows.
        waitFor(() -> scrollUntil(list, () -> rows(home) == 50));
        // Stops with index 44 as the last visible row, just short of the row that loads page 3.
        waitFor(() -> scrollUntil(list, () -> list.getLastVisiblePosition() == 44));
        // The pause lets any request already sent come back before the looper runs, so a page
        // loaded too early would show up in the count.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(50, rows(home)); // the third page waits for row 45
        // Page 3 holds only 5 rows; being a short page, it makes 55 the final count.
        waitFor(() -> scrollUntil(list, () -> rows(home) == 55));
        assertEquals("Step 55", srcText(home, 54));

        // A new search resets paging: 25 rows again, starting at Step 1.
        home.findViewById(R.id.search).performClick();
        waitFor(() -> rows(home) == 25);
        assertEquals("Step 1", srcText(home, 0));
    }

    static TranslationFavorite stored(int translationId) {
        // findFirst returns null when no favourite for that translation id is stored.
        return realm().where(TranslationFavorite.class).equalTo("translationId", translationId).findFirst();
    }

    static Realm realm() {
        // Same file name and schema version as AppTestCase's favoritesRealm, so it reads the same
        // store.
        return Realm.getInstance(new RealmConfiguration.Builder().name("favorite_translations.realm").schemaVersion(1).build());
    }

    /** Puts a favourite into the offline store as an earlier session left it. */
    void storeLocally(int id, String src, String srcText, String dstText, boolean synced, String action) {
        // Ids follow tr's scheme, so local favourite 2 matches server translation 2 with phrases 3
        // and 4.
        Phrase s = new Phrase(src, srcText);
        s.setId(2 * id - 1);
        Phrase d = new Phrase("spa", dstText);
        d.setId(2 * id);
        Translation t = new Translation(s, d);
        t.setId(id);
        // favorited mirrors the pending action: a create means favourited, a delete means not.
        t.setFavorited(action.equals(TranslationFavorite.ACTION_CREATE));
        favoritesRealm.beginTransaction();
        favoritesRealm.copyToRealmOrUpdate(new TranslationFavorite(t, synced, action));
        favoritesRealm.commitTransaction();
    }

    /** A subscriber favourites and unfavourites from a row; server and offline store follow. */
    @Test
    public void favoritesAndUnfavoritesFromARow() throws Exception {
        seed(api, null, tr(1, "eng", "Hello", "spa", "Hola", 2));
        signIn(1, "Ana");
        subscribe();
        HomeActivity home = startHome();
        waitFor(() -> rows(home) == 1);

        row(home, 0).findViewById(R.id.favorite).performClick();
        waitFor(() -> stored(1) != null);
        assertTrue(stored(1).isSyncedToServer());
        assertTrue(row(home, 0).findViewById(R.id.favorite).isSelected());
        assertTrue(get("/translations/favorites", 1).contains("\"id\":1"));

        row(home, 0).findViewById(R.id.favorite).performClick();
        // Unfavouriting a synced favourite removes its entry from the store rather than marking
        // it.
        waitFor(() -> stored(1) == null);
        assertFalse(row(home, 0).findViewById(R.id.favorite).isSelected());
        // The server lists user 1's favourites as an empty JSON array.
        assertEquals("[]", get("/translations/favorites", 1));
    }

    /** Failure path: a refused favourite only toasts for others; for a subscriber it is explained once, then kept unsynced. */
    @Test
    public void refusedFavoriteIsExplainedThenStoredUnsynced() {
        seed(api, null, tr(1, "eng", "Hello", "spa", "Hola", 2));
        signIn(7, "Gone"); // the server answers 401 to this account
        HomeActivity home = startHome();
        waitFor(() -> rows(home) == 1);

        // Not a subscriber: only the toast, nothing kept
        row(home, 0).findViewById(R.id.favorite).performClick();
        // The refusal appears as the disconnection toast, not as a server error.
        waitForToast(R.string.error_network_disconnected);
        assertFalse(row(home, 0).findViewById(R.id.favorite).isSelected());

        subscribe();
        row(home, 0).findViewById(R.id.favorite).performClick();
        waitFor(() -> dialog() != null);
        // The first refused favourite from a subscriber only opens the explanation; nothing is
        // stored yet.
        assertEquals(home.getString(R.string.premium_features_favoriting_offline_title), title(dialog()));
        assertNull(stored(1));
        yes();

        // Once the explanation is accepted, the next tap stores the favourite as an unsynced
        // pending create.
        row(home, 0).findViewById(R.id.favorite).performClick();
        waitFor(() -> stored(1) != null);
        assertFalse(stored(1).isSyncedToServer());
        assertEquals(TranslationFavorite.ACTION_CREATE, stored(1).getSyncAction());

        row(home, 0).findViewById(R.id.favorite).performClick(); // and unfavourite, also refused
        // Unfavouriting a pending entry changes its action to delete instead of removing it.
        waitFor(() -> TranslationFavorite.ACTION_DELETE.equals(stored(1).getSyncAction()));
        assertFalse(stored(1).isSyncedToServer());
    }

    /** Flag and unflag from a row after the one-time explanation. */
    @Test
    public void flagsAndUnflagsFromARow() throws Exception {
        seed(api, null, tr(1, "eng", "Hello", "spa", "Hola", 2));
        signIn(1, "Ana");
        HomeActivity home = startHome();
        waitFor(() -> rows(home) == 1);

        row(home, 0).findViewById(R.id.flag).performClick();
        // The first tap only explains; after accepting it, the server still reports the
        // translation as not flagged.
        assertEquals(home.getString(R.string.flag_translation_title), title(dialog()));
        yes();
        assertTrue(get("/translations", 1).contains("\"flagged\":false"));

        row(home, 0).findViewById(R.id.flag).performClick();
        // The second tap flags it, and the button's selected state follows the server.
        waitFor(() -> row(home, 0).findViewById(R.id.flag).isSelected());
        assertTrue(get("/translations", 1).contains("\"flagged\":true"));

        row(home, 0).findViewById(R.id.flag).performClick();
        waitFor(() -> !row(home, 0).findViewById(R.id.flag).isSelected());
        assertTrue(get("/translations", 1).contains("\"flagged\":false"));
    }

    /** Share from a row opens an e-mail chooser with both phrases. */
    @Test
    public void sharesFromARow() {
        seed(api, null, tr(1, "eng", "Hello", "spa", "Hola", 2));
        HomeActivity home = startHome();
        waitFor(() -> rows(home) == 1);
        row(home, 0).findViewById(R.id.share).performClick();
        // Share starts a chooser that wraps the e-mail intent built by Utilities.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Hello\nHola", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The menu's sync sends pending creates and deletes; the store ends synced; a toast confirms. */
    @Test
    public void syncsOfflineFavoritesFromTheMenu() throws Exception {
        // The server already has user 1 favouriting 1; the store holds a pending delete of 1 and a
        // pending create of 2.
        seed(api, "{\"1\":[1]}", tr(1, "eng", "Hello", "spa", "Hola", 2), tr(2, "eng", "Thank you", "spa", "Gracias", 2));
        storeLocally(1, "eng", "Hello", "Hola", false, TranslationFavorite.ACTION_DELETE);
        storeLocally(2, "eng", "Thank you", "Gracias", false, TranslationFavorite.ACTION_CREATE);
        signIn(1, "Ana");
        subscribe();
        HomeActivity home = startHome();
        waitFor(() -> rows(home) == 2);

        assertTrue(shadowOf(home).getOptionsMenu().findItem(R.id.action_sync_favorites).isVisible());
        shadowOf(home).clickMenuItem(R.id.action_sync_favorites);
        waitForToast(R.string.favorites_sync_success);
        // After the sync the delete entry is gone and the create is kept as synced, which leaves
        // exactly one entry.
        assertNull(stored(1));
        assertTrue(stored(2).isSyncedToServer());
        assertEquals(1, realm().where(TranslationFavorite.class).findAll().size());
        String favorites = get("/translations/favorites", 1);
        // The trailing comma limits the check to an id of exactly 1, not one that only starts with
        // 1.
        assertTrue(favorites.contains("\"id\":2") && !favorites.contains("\"id\":1,"));
    }

    /** Sync, refused paths: without a subscription nothing is sent; a sync the server refuses leaves the store unsynced. */
    @Test
    public void refusedSyncKeepsPendingFavorites() {
        storeLocally(1, "eng", "Hello", "Hola", false, TranslationFavorite.ACTION_CREATE);
        signIn(7, "Gone"); // the server answers 401 to this account
        HomeActivity home = startHome();
        waitFor(() -> rows(home) == 0);

        shadowOf(home).clickMenuItem(R.id.action_sync_favorites);
        // Without a subscription the check toasts at once and makes no server call, so no waiting
        // is needed.
        assertEquals(home.getString(R.string.premium_features_subscription_required), ShadowToast.getTextOfLatestToast());

        subscribe();
        shadowOf(home).clickMenuItem(R.id.action_sync_favorites);
        // A subscriber's sync reaches the server, is refused, and the entry stays pending.
        waitForToast(R.string.error_network_disconnected);
        assertFalse(stored(1).isSyncedToServer());
    }

    /** A subscriber without connection searches the stored favourites; keywords match at word starts; flags are hidden. */
    @Test
    public void searchesStoredFavoritesOffline() {
        // Of the four entries, only the two English-to-Spanish creates count: entry 3 is a pending
        // delete and entry 4 is French.
        storeLocally(1, "eng", "Good morning", "Buenos días", true, TranslationFavorite.ACTION_CREATE);
        storeLocally(2, "eng", "See you in the morning", "Hasta mañana", true, TranslationFavorite.ACTION_CREATE);
        storeLocally(3, "eng", "Good evening", "Buenas tardes", false, TranslationFavorite.ACTION_DELETE);
        storeLocally(4, "fra", "Bonjour", "Buenos días", true, TranslationFavorite.ACTION_CREATE);
        signIn(1, "Ana");
        subscribe();
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later in the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        offline();
        HomeActivity home = startHome();
        waitFor(() -> rows(home) == 2);
        // Offline, the favourites filter is switched on by itself.
        assertTrue(home.findViewById(R.id.filter_favorites).isSelected());
        assertEquals(View.GONE, row(home, 0).findViewById(R.id.flag).getVisibility());
        // Back online, a reused row shows the flag button again
        shadowOf(cm).setActiveNetworkInfo(online);
        // Passing row 0's view as the convertView reuses it for position 1; with the network back,
        // the flag must show again.
        assertEquals(View.VISIBLE, list(home).getAdapter().getView(1, row(home, 0), list(home))
                .findViewById(R.id.flag).getVisibility());
        offline();

        EditText term = home.findViewById(R.id.search_term);
        // Each keyword must begin a word, so "good" and "morn" together match only Good morning.
        term.setText("good morn");
        term.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> rows(home) == 1);
        assertEquals("Good morning", srcText(home, 0));

        // "morning" begins a word in both Good morning and See you in the morning.
        term.setText("morning");
        term.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> rows(home) == 2);

        // "orning" occurs only inside words, so nothing matches.
        term.setText("orning");
        term.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> rows(home) == 0);
    }

    /** The feedback prompt comes with the tenth search, once; yes leads to rating the app. */
    @Test
    public void asksForFeedbackOnceAfterEnoughSearches() {
        seed(api, null, steps(10));
        HomeActivity home = startHome();
        // The search made on start plus nine presses gives ten searches; no dialog may appear
        // before the tenth.
        for (int i = 1; i < 10; i++) {
            waitFor(() -> rows(home) == 10);
            assertNull(dialog());
            home.findViewById(R.id.search).performClick();
        }
        waitFor(() -> dialog() != null);
        AlertDialog prompt = dialog();
        assertEquals(home.getString(R.string.feedback_prompt_title), title(prompt));
        // Accepting the prompt opens a second dialog, and accepting that one starts the store's
        // view intent.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialog() != prompt);
        yes();
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());

        // An eleventh search must not bring a new dialog: the latest dialog is still the same
        // object.
        AlertDialog last = dialog();
        home.findViewById(R.id.search).performClick();
        waitFor(() -> rows(home) == 10);
        assertEquals(last, dialog());
    }

    static PhraseDetailsActivity openDetails(HomeActivity home) {
        // Tapping a row starts the details screen, which AppTestCase.started checks and builds.
        row(home, 0).performClick();
        return started(home, PhraseDetailsActivity.class).get();
    }

    /** A row opens its details, both phrases and flags; each phrase is spoken, locally or online. */
    @Test
    public void detailsShowAndSpeakBothPhrases() {
        seed(api, null, tr(1, "eng", "Good morning", "spa", "Buenos dias", 2));
        HomeActivity home = startHome();
        waitFor(() -> rows(home) == 1);
        PhraseDetailsActivity details = openDetails(home);
        assertEquals("Good morning", ((TextView) details.findViewById(R.id.src_text)).getText().toString());
        assertEquals("Buenos dias", ((TextView) details.findViewById(R.id.dst_text)).getText().toString());
        assertNotNull(((ImageView) details.findViewById(R.id.src_flag)).getDrawable());
        assertNotNull(((ImageView) details.findViewById(R.id.dst_flag)).getDrawable());

        // The engine attaches and takes English only: the source is spoken by it
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Fires the engine's init callback by hand, so the driver counts as attached.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "GB"));
        assertTrue(App.getTtsDriver().setLocale(new Locale("en", "GB"))); // a country-level match keeps it
        // English maps to an available locale, so App.playTts chooses local speech.
        details.findViewById(R.id.src_tts).performClick();
        assertEquals("Good morning", shadowOf(tts).getLastSpokenText());

        // Spanish goes online, through the media player
        List<DataSource> played = new ArrayList<>();
        // Records each media source instead of playing it; the MediaInfo gives a duration of 1000
        // ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        // Only English was made available, so Spanish goes online: the URL carries the encoded
        // text and es as the language.
        details.findViewById(R.id.dst_tts).performClick();
        assertEquals(List.of(DataSource.toDataSource(
                "http://translate.google.com/translate_tts?q=Buenos%20dias&tl=es&ie=UTF-8&client=t")), played);
    }

    /** Favourite, flag (after the explanation) and share from the details screen. */
    @Test
    public void detailsFavoriteFlagAndShare() throws Exception {
        seed(api, null, tr(1, "eng", "Hello", "spa", "Hola", 2));
        signIn(1, "Ana");
        HomeActivity home = startHome();
        waitFor(() -> rows(home) == 1);
        PhraseDetailsActivity details = openDetails(home);

        details.findViewById(R.id.favorite).performClick();
        waitFor(() -> details.findViewById(R.id.favorite).isSelected());
        assertTrue(get("/translations/favorites", 1).contains("\"id\":1"));

        details.findViewById(R.id.flag).performClick();
        assertEquals(details.getString(R.string.flag_translation_title), title(dialog()));
        // As on the list, the first flag tap only explains, and the second one flags.
        yes();
        details.findViewById(R.id.flag).performClick();
        waitFor(() -> details.findViewById(R.id.flag).isSelected());
        assertTrue(get("/translations", 1).contains("\"flagged\":true"));

        details.findViewById(R.id.share).performClick();
        Intent mail = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hello\nHola", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
