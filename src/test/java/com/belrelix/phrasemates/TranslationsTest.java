/*
 * Robolectric tests for adding, editing and deleting the signed-in user's translations, through
 * the add and edit screens and the profile's translation list. They reuse PhrasesTest's seeding,
 * dialog and launcher helpers, and AppTestCase's sign-in and waits. The helpers here open the
 * profile list and click save, and both block until the app has answered, so each assertion sees
 * the result of the step before it.
 */
package com.belrelix.phrasemates;

import static com.belrelix.phrasemates.PhrasesTest.dialog;
import static com.belrelix.phrasemates.PhrasesTest.seed;
import static com.belrelix.phrasemates.PhrasesTest.startHome;
import static com.belrelix.phrasemates.PhrasesTest.title;
import static com.belrelix.phrasemates.PhrasesTest.tr;
import static com.belrelix.phrasemates.PhrasesTest.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrelix.phrasemates.Activities.AddTranslationActivity;
import com.belrelix.phrasemates.Activities.EditTranslationActivity;
import com.belrelix.phrasemates.Activities.HomeActivity;
import com.belrelix.phrasemates.Activities.ProfileActivity;

import org.junit.Test;

public class TranslationsTest extends AppTestCase {

    /**
     * Clicks save and blocks until a toast with the given string id appears. Every refusal and
     * every success in these tests is detected this way.
     */
    static void saveAndExpectToast(Activity screen, int message) {
        screen.findViewById(R.id.save).performClick();
        waitForToast(message);
    }

    /** The profile's my-translations panel, opened from the launcher's menu. */
    static ProfileActivity myTranslations() {
        // Opens the profile from the launcher's menu, then its phrases panel.
        HomeActivity home = startHome();
        shadowOf(home).clickMenuItem(R.id.action_profile);
        ProfileActivity profile = started(home, ProfileActivity.class).get();
        profile.findViewById(R.id.btn_phrases).performClick();
        // The first wait covers the load; the second waits until every adapter row is laid out as
        // a child, so getChildAt(i) gives a view for each row. This assumes all rows fit on
        // screen.
        waitFor(() -> phrases(profile).getAdapter() != null);
        waitFor(() -> phrases(profile).getChildCount() == phrases(profile).getAdapter().getCount());
        return profile;
    }

    static ListView phrases(ProfileActivity profile) {
        return profile.findViewById(R.id.phrase_list);
    }

    /**
     * i is a child index, which matches the adapter position only while the list is not scrolled.
     */
    static String rowText(ProfileActivity profile, int i, int id) {
        return ((TextView) phrases(profile).getChildAt(i).findViewById(id)).getText().toString();
    }

    /** Add a translation from the menu; same languages, blank and over-long phrases are refused. */
    @Test
    public void addsATranslationAfterItsChecks() {
        seed(api, null);
        signIn(1, "Ana");
        HomeActivity home = startHome();
        shadowOf(home).clickMenuItem(R.id.action_add_translation);
        AddTranslationActivity add = started(home, AddTranslationActivity.class).get();
        EditText src = add.findViewById(R.id.src_text);
        EditText dst = add.findViewById(R.id.dst_text);
        Spinner dstLanguage = add.findViewById(R.id.destination_language);

        src.setText("Good luck");
        dst.setText("Buena suerte");
        // Index 0 is the same language as the source, so save is refused for matching languages.
        dstLanguage.setSelection(0); // English, as the source
        saveAndExpectToast(add, R.string.translation_same_languages_error);
        // A different destination language from here on lets the other checks be reached.
        dstLanguage.setSelection(1);
        // Only spaces counts as blank.
        src.setText("  ");
        saveAndExpectToast(add, R.string.translation_blank_phrases_error);
        // 101 characters is refused as too long.
        src.setText("x".repeat(101));
        saveAndExpectToast(add, R.string.translation_character_count_error);
        // After the refusals the save button is still enabled, so the user can correct the text
        // and try again.
        assertTrue(add.findViewById(R.id.save).isEnabled());

        src.setText("Good luck");
        saveAndExpectToast(add, R.string.add_translation_success);
        assertTrue(add.isFinishing());
        // A new search on home must show the saved phrase as its only row.
        home.findViewById(R.id.search).performClick();
        waitFor(() -> PhrasesTest.rows(home) == 1);
        assertEquals("Good luck", PhrasesTest.srcText(home, 0));
    }

    /** Edit one of my translations from the profile; only the source's author may change the source. */
    @Test
    public void editsMyTranslationFromTheProfile() {
        // The replace puts "author":2 into the phrase whose text is Thanks, its source phrase. The
        // seed keeps a phrase author that is already set, so translation 2 belongs to user 1 while
        // its source phrase belongs to user 2.
        seed(api, null, tr(1, "eng", "Hello", "spa", "Hola", 1),
                tr(2, "eng", "Thanks", "spa", "Gracias", 1).replace("\"text\":\"Thanks\"", "\"text\":\"Thanks\",\"author\":2"));
        signIn(1, "Ana");
        ProfileActivity profile = myTranslations();

        // Rows come in id order, so row 1 is translation 2, whose source user 1 did not write. Its
        // source text and language are therefore locked.
        phrases(profile).getChildAt(1).findViewById(R.id.edit).performClick();
        EditTranslationActivity other = started(profile, EditTranslationActivity.class).get();
        assertFalse(other.findViewById(R.id.src_text).isEnabled());
        assertFalse(other.findViewById(R.id.source_language).isEnabled());

        phrases(profile).getChildAt(0).findViewById(R.id.edit).performClick();
        // The intent is peeked before started() and kept, because receiveResult below needs the
        // same intent to match the request.
        Intent editIntent = shadowOf(profile).peekNextStartedActivityForResult().intent;
        EditTranslationActivity edit = started(profile, EditTranslationActivity.class).get();
        EditText src = edit.findViewById(R.id.src_text);
        assertTrue(src.isEnabled());
        src.setText("Hello there");
        ((EditText) edit.findViewById(R.id.dst_text)).setText("Hola a todos");
        saveAndExpectToast(edit, R.string.edit_translation_success);
        assertTrue(edit.isFinishing());

        // Robolectric does not hand the edit screen's result back by itself. Passing it to the
        // profile makes the list refresh, which the wait below observes.
        shadowOf(profile).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor(() -> rowText(profile, 0, R.id.src_text).equals("Hello there"));
        assertEquals("Hola a todos", rowText(profile, 0, R.id.dst_text));
    }

    /** Delete one of my translations: refused when rated above 0, else done after confirming. */
    @Test
    public void deletesMyUnratedTranslationAfterConfirming() throws Exception {
        // User 2 favourites translation 1, so its rating is 1 and deleting it is refused.
        // Translation 2 has rating 0 and can be deleted.
        seed(api, "{\"2\":[1]}", tr(1, "eng", "Hello", "spa", "Hola", 1), tr(2, "eng", "Thanks", "spa", "Gracias", 1));
        signIn(1, "Ana");
        ProfileActivity profile = myTranslations();

        phrases(profile).getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals(profile.getString(R.string.delete_translation_title_error), title(dialog()));

        phrases(profile).getChildAt(1).findViewById(R.id.delete).performClick();
        assertEquals(profile.getString(R.string.delete_translation_title), title(dialog()));
        // Confirms the dialog; the list then shrinks to the one remaining row.
        yes();
        waitFor(() -> phrases(profile).getAdapter().getCount() == 1);
        assertEquals("Hello", rowText(profile, 0, R.id.src_text));
        // The check also asks the API, so the row is gone on the server as well as in the list.
        assertFalse(PhrasesTest.get("/users/1/translations", 1).contains("Thanks"));
    }
}
