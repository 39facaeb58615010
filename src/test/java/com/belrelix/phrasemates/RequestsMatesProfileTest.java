/*
 * Drives the translation request, mates and profile screens through Robolectric the way a user
 * reaches them. Each test loads JSON into the shared api fixture and may sign in. It then launches
 * HomeActivity and opens further screens by clicking menu items. The helpers wait on the
 * searchProgress view after every action that can start a search, and read lists back through
 * their adapters. Results are checked through toasts, the latest alert dialog's title and the
 * intents a screen starts.
 */
package com.belrelix.phrasemates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrelix.phrasemates.API.Models.Translation;
import com.belrelix.phrasemates.API.Models.TranslationRequest;
import com.belrelix.phrasemates.API.Models.User;
import com.belrelix.phrasemates.Activities.AnswerTranslationRequestActivity;
import com.belrelix.phrasemates.Activities.HomeActivity;
import com.belrelix.phrasemates.Activities.MatesActivity;
import com.belrelix.phrasemates.Activities.ProfileActivity;
import com.belrelix.phrasemates.Activities.RequestTranslationActivity;
import com.belrelix.phrasemates.Activities.TranslationRequestsActivity;
import com.belrelix.phrasemates.Fragments.MyTranslationRequestsItemFragment;
import com.facebook.Request;
import com.facebook.model.GraphUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 21-28: translation requests, mates and the profile, reached from the list screens' menus. */
public class RequestsMatesProfileTest extends AppTestCase {

    /**
     * Three open requests, all from user 2: two into Spanish and one into French. The listing test
     * expects only the two Spanish ones until French is picked in the nav bar.
     */
    private static final String REQUESTS = "{\"translationRequests\":["
            + "{\"id\":1,\"sourcePhrase\":{\"language\":\"eng\",\"text\":\"good morning\"},\"destinationLanguage\":\"spa\",\"requester\":2},"
            + "{\"id\":2,\"sourcePhrase\":{\"language\":\"eng\",\"text\":\"good night\"},\"destinationLanguage\":\"spa\",\"requester\":2},"
            + "{\"id\":3,\"sourcePhrase\":{\"language\":\"eng\",\"text\":\"good evening\"},\"destinationLanguage\":\"fra\",\"requester\":2}]}";

    // --- how a user gets there ---

    private HomeActivity launch() {
        onboarded();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home screen can start a search as it comes up, so the caller gets it only after that
        // search has ended.
        settle(home);
        return home;
    }

    /** Picks the menu item and starts the screen it opens. */
    private <T extends Activity> ActivityController<T> open(Activity from, int menuId, Class<T> type) {
        // The controller is returned rather than the activity so tests can take the opened screen
        // through pause and resume later.
        shadowOf(from).clickMenuItem(menuId);
        ActivityController<T> controller = started(from, type);
        settle(controller.get());
        return controller;
    }

    /** Waits for the nav bar's search to end, and a little more for a second search sent with it. */
    private static void settle(Activity activity) {
        // A screen without a searchProgress view counts as already settled.
        View progress = activity.findViewById(R.id.searchProgress);
        waitFor(() -> progress == null || progress.getVisibility() == View.GONE);
        try {
            // A second search started just as the first ends would show the progress view again.
            // The pause gives it time to appear, and the second wait then covers it. An interrupt
            // fails the test.
            Thread.sleep(150);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        waitFor(() -> progress == null || progress.getVisibility() == View.GONE);
    }

    private static void search(Activity activity, String term) {
        ((EditText) activity.findViewById(R.id.search_term)).setText(term);
        // Setting the text alone starts nothing; the click on the search button does.
        activity.findViewById(R.id.search).performClick();
        settle(activity);
    }

    /**
     * Unlike pick, this sends no touch and does not settle. Tests use it to set languages before
     * an explicit search or save.
     */
    private static void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
    }

    /** Touches the spinner and picks an entry, as a user changing the language does. */
    private static void pick(Activity activity, int spinnerId, int position) {
        Spinner spinner = activity.findViewById(spinnerId);
        // Arguments are down time, event time, action, x, y and meta state, all zero except the
        // action.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        spinner.setSelection(position);
        settle(activity);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Lays the list out and taps the view with that id in the row. */
    private static void tapInRow(ListView list, int row, int id) {
        // Idling lets the ListView lay out its children. getChildAt counts visible children, so
        // row matches the adapter position only while the list is unscrolled.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(row).findViewById(id).performClick();
    }

    private static Intent nextStarted(Activity activity) {
        // The start can follow asynchronous work, so this waits for it with peek, which leaves the
        // intent in place. The get then consumes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown since the last ShadowAlertDialog.reset, which is why
        // tests reset before each dialog they check.
        return dialog == null ? null : shadowOf(dialog).getTitle().toString();
    }

    private static List<String> sources(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter ends the loop at once and yields an empty list. Items other than
        // Translation or TranslationRequest fail the cast.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            out.add(item instanceof Translation ? ((Translation) item).getSourcePhrase().getText()
                    : ((TranslationRequest) item).getSourcePhrase().getText());
        }
        return out;
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.add(((User) adapter.getItem(i)).getFirstName());
        }
        return out;
    }

    /**
     * For example, user(3, "Bea", "spa", "eng", 5) gives facebookId 1003, last name L and
     * description "likes Bea". The profile tests wait on that description text.
     */
    private static String user(int id, String first, String nativeLang, String learning, int rating) {
        return "{\"id\":" + id + ",\"facebookId\":" + (1000 + id) + ",\"firstName\":\"" + first
                + "\",\"lastName\":\"L\",\"nativeLanguage\":\"" + nativeLang + "\",\"learningLanguage\":\""
                + learning + "\",\"description\":\"likes " + first + "\",\"communityRating\":" + rating + "}";
    }

    /** Mate1 to MateN, learning English with Spanish as native language, rated by their number. */
    private void loadNumberedMates(int count) {
        StringBuilder users = new StringBuilder("{\"users\":[");
        for (int i = 1; i <= count; i++) {
            // The comma goes before every entry but the first. For count 3 this gives Mate1 to
            // Mate3 with ids and ratings 1 to 3.
            users.append(i > 1 ? "," : "").append(user(i, "Mate" + i, "spa", "eng", i));
        }
        api.load(users.append("]}").toString());
    }

    private void loadMates() {
        // Ratings are Me 0, Ana 1, Bea 5 and Carl 3, so ordering by rating gives Bea, Carl, Ana,
        // Me. Carl alone has French as native language.
        api.load("{\"users\":[" + user(1, "Me", "eng", "spa", 0) + "," + user(2, "Ana", "spa", "eng", 1)
                + "," + user(3, "Bea", "spa", "eng", 5) + "," + user(4, "Carl", "fra", "eng", 3) + "]}");
    }

    // --- jobs ---

    @Test
    public void listsAndSearchesOpenRequests() {
        api.load(REQUESTS);
        TranslationRequestsActivity a = open(launch(), R.id.action_translation_requests,
                TranslationRequestsActivity.class).get();
        ListView list = a.findViewById(R.id.translation_request_list);
        assertEquals(Arrays.asList("good morning", "good night"), sources(list));
        // Row views exist only after layout, so the looper is idled before row 0's text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("good morning", ((TextView) list.getChildAt(0).findViewById(R.id.src_text)).getText().toString());

        search(a, "night");
        assertEquals(Arrays.asList("good night"), sources(list));

        // Clearing the term first keeps "night" from filtering the French search.
        a.findViewById(R.id.clear_search).performClick();
        pick(a, R.id.destination_language, 3); // French: the nav bar searches again
        assertEquals(Arrays.asList("good evening"), sources(list));
    }

    @Test
    public void requestsATranslation() {
        loadMates();
        signIn(1, "Me");
        ActivityController<TranslationRequestsActivity> requests = open(launch(),
                R.id.action_translation_requests, TranslationRequestsActivity.class);
        RequestTranslationActivity r = open(requests.get(), R.id.action_request_translation,
                RequestTranslationActivity.class).get();
        // The padded text is expected back trimmed in the list below.
        type(r, R.id.src_text, "  where is the station ");
        r.findViewById(R.id.save).performClick();
        waitForToast(R.string.translation_request_success);
        assertTrue(r.isFinishing());

        // The requests list shows the new request after the screen is paused, resumed and settled.
        requests.pause().resume();
        settle(requests.get());
        assertEquals(Arrays.asList("where is the station"),
                sources(requests.get().findViewById(R.id.translation_request_list)));
    }

    @Test
    public void checksBeforeSending() {
        loadMates();
        signIn(1, "Me");
        RequestTranslationActivity r = open(open(launch(), R.id.action_translation_requests,
                TranslationRequestsActivity.class).get(), R.id.action_request_translation,
                RequestTranslationActivity.class).get();
        View save = r.findViewById(R.id.save);
        // A char array starts filled with '\0', so the replace yields 101 'a's, one past the
        // 100-character limit.
        String longText = new String(new char[101]).replace('\0', 'a');
        Object[][] cases = {
                {0, "hello", R.string.translation_same_languages_error},
                {1, "   ", R.string.translation_blank_phrases_error},
                {1, longText, R.string.translation_character_count_error}};
        for (Object[] c : cases) {
            select(r, R.id.destination_language, (Integer) c[0]);
            type(r, R.id.src_text, (String) c[1]);
            // Resetting before each click keeps waitForToast from matching the previous case's
            // toast.
            ShadowToast.reset();
            save.performClick();
            waitForToast((Integer) c[2]);
            // After each rejection the save button must still be enabled and the screen must stay
            // open.
            assertTrue(save.isEnabled());
            assertFalse(r.isFinishing());
        }
    }

    @Test
    public void answersARequestFromItsRow() {
        api.load(REQUESTS);
        loadMates();
        signIn(1, "Me");
        ActivityController<TranslationRequestsActivity> requests = open(launch(),
                R.id.action_translation_requests, TranslationRequestsActivity.class);
        ListView list = requests.get().findViewById(R.id.translation_request_list);
        // Row 1 is "good night", the second of the two Spanish requests.
        tapInRow(list, 1, R.id.translate);
        AnswerTranslationRequestActivity answer = Robolectric.buildActivity(
                AnswerTranslationRequestActivity.class, nextStarted(requests.get())).setup().get();
        assertEquals("good night", ((EditText) answer.findViewById(R.id.src_text)).getText().toString());
        type(answer, R.id.dst_text, "buenas noches");
        answer.findViewById(R.id.save).performClick();
        waitForToast(R.string.answer_translation_request_success);
        assertTrue(answer.isFinishing());

        requests.pause().resume();
        settle(requests.get());
        // The answered request drops out of the open list, leaving only "good morning".
        assertEquals(Arrays.asList("good morning"), sources(list));

        HomeActivity home = open(requests.get(), R.id.action_phrases, HomeActivity.class).get();
        ListView phrases = home.findViewById(R.id.phrase_list);
        assertEquals(Arrays.asList("good night"), sources(phrases));
        assertEquals("buenas noches",
                ((Translation) phrases.getAdapter().getItem(0)).getDestinationPhrase().getText());
    }

    @Test
    public void answerMustBeOneTo100Characters() {
        api.load(REQUESTS);
        loadMates();
        signIn(1, "Me");
        TranslationRequestsActivity requests = open(launch(), R.id.action_translation_requests,
                TranslationRequestsActivity.class).get();
        tapInRow(requests.findViewById(R.id.translation_request_list), 0, R.id.translate);
        AnswerTranslationRequestActivity answer = Robolectric.buildActivity(
                AnswerTranslationRequestActivity.class, nextStarted(requests)).setup().get();
        // Two spaces and 101 'b's must both give the character count toast, so a blank answer
        // counts as a length failure.
        for (String text : new String[]{"  ", new String(new char[101]).replace('\0', 'b')}) {
            type(answer, R.id.dst_text, text);
            ShadowToast.reset();
            answer.findViewById(R.id.save).performClick();
            waitForToast(R.string.translation_character_count_error);
            assertFalse(answer.isFinishing());
        }
    }

    @Test
    public void bestMatesFirstThenSearchAndNoResults() {
        loadMates();
        HomeActivity home = launch();
        // Position 0 on both spinners, with the empty search below, lets mates of every language
        // show, ordered by rating.
        select(home, R.id.source_language, 0); // any language, so no pair is kept
        select(home, R.id.destination_language, 0);
        search(home, "");
        MatesActivity m = open(home, R.id.action_mates, MatesActivity.class).get();
        ListView list = m.findViewById(R.id.mate_list);
        assertEquals(Arrays.asList("Bea", "Carl", "Ana", "Me"), names(list));

        select(m, R.id.source_language, 1); // learning English
        select(m, R.id.destination_language, 2); // native Spanish
        search(m, "ana");
        assertEquals(Arrays.asList("Ana"), names(list));

        search(m, "nobody");
        assertEquals(m.getString(R.string.no_results_mates_title), dialogTitle());
        // Confirming the no-results dialog is expected to start HomeActivity, whose intent is read
        // from the application's shadow.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent phrases = shadowOf(m.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), phrases.getComponent().getClassName());
    }

    @Test
    public void scrollingLoadsTheNextPageAndANewSearchStartsOver() {
        // With 30 mates the first page holds 25.
        loadNumberedMates(30);
        MatesActivity m = open(launch(), R.id.action_mates, MatesActivity.class).get();
        ListView list = m.findViewById(R.id.mate_list);
        assertEquals(25, list.getAdapter().getCount());

        // Scrolling one row at a time, with a settle after each step, until the count grows past
        // 25. It stops after at most 25 steps.
        for (int i = 0; i < 25 && list.getAdapter().getCount() == 25; i++) {
            list.setSelection(i); // scrolls row by row, as a user would
            settle(m);
        }
        assertEquals(30, list.getAdapter().getCount());
        assertEquals("Mate30", names(list).get(29));

        // An empty search starts over from the first page of 25.
        search(m, "");
        assertEquals(25, list.getAdapter().getCount());
    }

    @Test
    public void exactlyTwentyFiveBestMatesAreTheWholeList() {
        loadNumberedMates(25);
        HomeActivity home = launch();
        select(home, R.id.source_language, 0); // any language, so best mates come first
        select(home, R.id.destination_language, 0);
        search(home, "");
        MatesActivity m = open(home, R.id.action_mates, MatesActivity.class).get();
        ListView list = m.findViewById(R.id.mate_list);
        // Mate25 has the highest rating, so it comes first.
        assertEquals("Mate25", names(list).get(0));

        // Every row is scrolled through. Afterwards the list must still hold 25 and the PAGE log
        // tag must never record "2".
        for (int i = 0; i < 25; i++) {
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle(m);
        assertEquals(25, list.getAdapter().getCount());
        assertFalse(ShadowLog.getLogsForTag("PAGE").stream().anyMatch(log -> log.msg.equals("2")));
    }

    @Test
    public void aReusedRowShowsNoPictureOfTheMateBefore() {
        // Dan has no facebookId, rating or description. Ana's row view is passed back as the
        // convert view for Dan, and it must then show the default profile icon rather than Ana's
        // picture.
        api.load("{\"users\":[" + user(2, "Ana", "spa", "eng", 1) + ",{\"id\":5,\"firstName\":\"Dan\","
                + "\"nativeLanguage\":\"spa\",\"learningLanguage\":\"eng\"}]}");
        MatesActivity m = open(launch(), R.id.action_mates, MatesActivity.class).get();
        ListView list = m.findViewById(R.id.mate_list);
        assertEquals(Arrays.asList("Ana", "Dan"), names(list));
        View row = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, row, list);
        assertEquals(R.drawable.com_facebook_profile_default_icon,
                shadowOf(((ImageView) row.findViewById(R.id.profile_pic)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void favouritesAMateAndFiltersFavourites() {
        loadMates();
        signIn(1, "Me");
        MatesActivity m = open(launch(), R.id.action_mates, MatesActivity.class).get();
        ListView list = m.findViewById(R.id.mate_list);
        // Only Ana and Bea appear for the signed-in user here.
        assertEquals(Arrays.asList("Ana", "Bea"), names(list));

        tapInRow(list, 1, R.id.favorite);
        // The favourite flag is set asynchronously. The looper is idled once it is set so that the
        // row rebinds and its star shows as selected.
        waitFor(() -> ((User) list.getAdapter().getItem(1)).getFavorited());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getChildAt(1).findViewById(R.id.favorite).isSelected());

        m.findViewById(R.id.filter_favorites).performClick();
        settle(m);
        assertEquals(Arrays.asList("Bea"), names(list));

        // In the filtered list Bea is row 0. Unfavouriting her and turning the filter off must
        // bring back both mates, with Bea no longer favourited.
        tapInRow(list, 0, R.id.favorite);
        waitFor(() -> !((User) list.getAdapter().getItem(0)).getFavorited());
        m.findViewById(R.id.filter_favorites).performClick();
        settle(m);
        assertEquals(Arrays.asList("Ana", "Bea"), names(list));
        assertFalse(((User) list.getAdapter().getItem(1)).getFavorited());
    }

    @Test
    public void opensAMatesFacebookProfile() {
        loadMates();
        signIn(1, "Me");
        // The GraphUser id 1003 matches Bea's facebookId from user(3, ...), and Bea is row 1 in
        // the list.
        Request.addAccount(new GraphUser("1003", "Bea", "L", "https://www.facebook.com/bea.l", null));
        MatesActivity m = open(launch(), R.id.action_mates, MatesActivity.class).get();
        tapInRow(m.findViewById(R.id.mate_list), 1, R.id.profile_pic);
        Intent intent = nextStarted(m);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.facebook.com/bea.l", intent.getDataString());
    }

    @Test
    public void unknownFacebookAccountIsReported() {
        loadMates();
        signIn(1, "Me");
        MatesActivity m = open(launch(), R.id.action_mates, MatesActivity.class).get();
        // Row 0 is Ana, with facebookId 1002, for whom no account was added. The tap must show the
        // error toast and start nothing.
        tapInRow(m.findViewById(R.id.mate_list), 0, R.id.profile_pic);
        waitForToast(R.string.error_graph_user_null);
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    @Test
    public void loadsAndSavesMyProfile() {
        loadMates();
        signIn(1, "Me");
        HomeActivity home = launch();
        ProfileActivity p = open(home, R.id.action_profile, ProfileActivity.class).get();
        waitFor(() -> "likes Me".equals(((EditText) p.findViewById(R.id.description)).getText().toString()));
        // Me is stored with native English and learning Spanish, and these come back as spinner
        // positions 0 and 1.
        assertEquals(0, ((Spinner) p.findViewById(R.id.native_language)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) p.findViewById(R.id.learning_language)).getSelectedItemPosition());

        type(p, R.id.last_name, "Moreau");
        type(p, R.id.description, "learning French now");
        select(p, R.id.learning_language, 2);
        p.findViewById(R.id.save_profile).performClick();
        waitForToast(R.string.account_save_success);

        // A fresh ProfileActivity opened from the same home screen must show the saved last name,
        // description and learning language.
        ProfileActivity again = open(home, R.id.action_profile, ProfileActivity.class).get();
        waitFor(() -> "learning French now".equals(((EditText) again.findViewById(R.id.description)).getText().toString()));
        assertEquals("Moreau", ((EditText) again.findViewById(R.id.last_name)).getText().toString());
        assertEquals(2, ((Spinner) again.findViewById(R.id.learning_language)).getSelectedItemPosition());
    }

    @Test
    public void sameLanguagesAreNotSaved() {
        loadMates();
        signIn(1, "Me");
        ProfileActivity p = open(launch(), R.id.action_profile, ProfileActivity.class).get();
        waitFor(() -> "likes Me".equals(((EditText) p.findViewById(R.id.description)).getText().toString()));
        type(p, R.id.description, "changed");
        // Position 0 makes the learning language equal the native one, English, so the save shows
        // a dialog instead of saving.
        select(p, R.id.learning_language, 0);
        p.findViewById(R.id.save_profile).performClick();
        assertEquals(p.getString(R.string.account_same_languages_title), dialogTitle());

        ProfileActivity again = open(launch(), R.id.action_profile, ProfileActivity.class).get();
        // The description still reads "likes Me" on reopening, so the changed text was not saved.
        waitFor(() -> "likes Me".equals(((EditText) again.findViewById(R.id.description)).getText().toString()));
    }

    @Test
    public void myTranslationsAndMyRequestsPanels() {
        // Each user authored one translation and made one request. The panels below are expected
        // to list only Me's: "thank you" and "see you".
        api.load("{\"users\":[" + user(1, "Me", "eng", "spa", 0) + "," + user(2, "Ana", "spa", "eng", 0) + "],"
                + "\"translations\":["
                + "{\"id\":1,\"sourcePhrase\":{\"language\":\"eng\",\"text\":\"thank you\"},\"destinationPhrase\":{\"language\":\"spa\",\"text\":\"gracias\"},\"author\":1},"
                + "{\"id\":2,\"sourcePhrase\":{\"language\":\"eng\",\"text\":\"yes\"},\"destinationPhrase\":{\"language\":\"spa\",\"text\":\"si\"},\"author\":2}],"
                + "\"translationRequests\":["
                + "{\"id\":1,\"sourcePhrase\":{\"language\":\"eng\",\"text\":\"see you\"},\"destinationLanguage\":\"spa\",\"requester\":1},"
                + "{\"id\":2,\"sourcePhrase\":{\"language\":\"eng\",\"text\":\"no\"},\"destinationLanguage\":\"spa\",\"requester\":2}]}");
        signIn(1, "Me");
        ProfileActivity p = open(launch(), R.id.action_profile, ProfileActivity.class).get();

        p.findViewById(R.id.btn_phrases).performClick();
        ListView phrases = p.findViewById(R.id.phrase_list);
        waitFor(() -> phrases.getAdapter() != null);
        assertEquals(View.VISIBLE, p.findViewById(R.id.panel_phrases).getVisibility());
        assertEquals(Arrays.asList("thank you"), sources(phrases));

        p.findViewById(R.id.btn_requests).performClick();
        ListView requests = p.findViewById(R.id.request_list);
        waitFor(() -> requests.getAdapter() != null);
        // Opening the requests panel hides the phrases panel.
        assertEquals(View.GONE, p.findViewById(R.id.panel_phrases).getVisibility());
        assertEquals(Arrays.asList("see you"), sources(requests));
    }

    @Test
    public void myRequestItemFragmentShowsARequestRow() {
        // The fragment view is built directly with a null container and saved state, outside any
        // activity.
        View item = new MyTranslationRequestsItemFragment().onCreateView(LayoutInflater.from(App.getContext()), null, null);
        assertNotNull(item.findViewById(R.id.src_text));
    }

    // --- rules the jobs rest on ---

    @Test
    public void rowAndMenuActionsAskSignedOutUsersToSignIn() {
        api.load(REQUESTS);
        loadMates();
        TranslationRequestsActivity requests = open(launch(), R.id.action_translation_requests,
                TranslationRequestsActivity.class).get();
        // No one is signed in in this test. Tapping translate shows the login dialog, and the
        // request translation menu item starts nothing.
        tapInRow(requests.findViewById(R.id.translation_request_list), 0, R.id.translate);
        assertEquals(requests.getString(R.string.login_title), dialogTitle());
        shadowOf(requests).clickMenuItem(R.id.action_request_translation);
        assertNull(shadowOf(requests).getNextStartedActivity());

        MatesActivity m = open(requests, R.id.action_mates, MatesActivity.class).get();
        // Each reset clears the earlier dialog, so each title read below comes from the action
        // just before it.
        ShadowAlertDialog.reset();
        tapInRow(m.findViewById(R.id.mate_list), 0, R.id.favorite);
        assertEquals(m.getString(R.string.login_title), dialogTitle());
        ShadowAlertDialog.reset();
        m.findViewById(R.id.filter_favorites).performClick();
        assertEquals(m.getString(R.string.login_title), dialogTitle());
        // When the user is asked to sign in, the favourites filter stays unselected.
        assertFalse(m.findViewById(R.id.filter_favorites).isSelected());
    }

    @Test
    public void sameLanguagesInTheNavBarShowADialogAndDoNotSearch() {
        api.load(REQUESTS);
        TranslationRequestsActivity a = open(launch(), R.id.action_translation_requests,
                TranslationRequestsActivity.class).get();
        // Destination position 1 is English, the same as the source, so the search is refused with
        // a dialog and the list keeps its first two requests.
        select(a, R.id.destination_language, 1); // English to English
        search(a, "night");
        assertEquals(a.getString(R.string.navigation_same_languages_title), dialogTitle());
        assertEquals(Arrays.asList("good morning", "good night"),
                sources(a.findViewById(R.id.translation_request_list)));
    }
}
