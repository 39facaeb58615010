/*
 * Robolectric tests that drive HomeActivity and the screens it opens: onboarding, what's new,
 * login, premium features and about. They check the preferences, menu items, toasts, dialogs and
 * log lines those screens leave behind. The helpers share one pattern: build or rebuild an
 * activity, idle the main looper so posted work runs, then read views or the options menu. The
 * last two tests call App's subscription rules and SessionManager's persistence directly, with no
 * activity at all.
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
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.belrelix.phrasemates.Activities.AboutActivity;
import com.belrelix.phrasemates.Activities.HomeActivity;
import com.belrelix.phrasemates.Activities.LoginActivity;
import com.belrelix.phrasemates.Activities.Onboarding.OnboardActivity;
import com.belrelix.phrasemates.Activities.Onboarding.WhatsNewActivity;
import com.belrelix.phrasemates.Activities.PremiumFeaturesActivity;
import com.belrelix.phrasemates.API.Models.User;
import com.belrelix.phrasemates.Extensions.CountryFlagAdapter;
import com.belrelix.phrasemates.Premium.Products;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Jobs 1-5, 15, 16, 29 and 30: first launch, what's new, account, network bar, ads, premium, about. */
public class StartAndAccountTest extends AppTestCase {

    /**
     * One day in milliseconds, 86,400,000. The L makes it a long, so products such as 400 * DAY
     * (34,560,000,000) are computed as long and do not overflow int arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** The launcher screen, after its first search has answered. */
    private HomeActivity startHome() {
        // setup() runs the activity through create, start, resume and visible. The wait then holds
        // the caller back until the phrase list has an adapter, so later reads of rows or started
        // activities see the finished first search.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.phrase_list);
        waitFor(() -> list.getAdapter() != null);
        return home;
    }

    private static Menu menu(Activity activity) {
        // Invalidating alone does not make the shadow's menu current. Idling the main looper runs
        // any rebuild posted by the invalidation, so the menu read afterwards reflects the session
        // as it is now.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getOptionsMenu();
    }

    /**
     * Sign-in is visible exactly when signed out; sign-out and profile are visible exactly when
     * signed in. Each call rebuilds the menu first through menu().
     */
    private static void assertSignedInMenu(Activity activity, boolean signedIn) {
        Menu menu = menu(activity);
        assertEquals(!signedIn, menu.findItem(R.id.action_sign_in).isVisible());
        assertEquals(signedIn, menu.findItem(R.id.action_sign_out).isVisible());
        assertEquals(signedIn, menu.findItem(R.id.action_profile).isVisible());
    }

    /** The view of a view pager's page, by the page number its fragment was made for. */
    private static View pageView(AppCompatActivity activity, int page) {
        // Returns the first fragment whose "page_number" argument equals page. getInt gives 0 for
        // a missing key, so a fragment without that argument matches page 0. Every fragment in the
        // manager must have non-null arguments, and the page's fragment must already exist, which
        // is why callers idle the looper or set the current item first.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("page_number") == page) {
                return f.getView();
            }
        }
        // Failing with the page number makes a page that was never created show up clearly in the
        // test output.
        throw new AssertionError("no page " + page);
    }

    @Test
    public void firstLaunchOnboardsTheLanguagesThenOpensLogin() {
        // Built without startHome: with no onboarding flag in the preferences, this test expects
        // home to start OnboardActivity rather than wait for a phrase list.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        OnboardActivity onboard = started(home, OnboardActivity.class).get();
        // Lets the pager create its page fragments before pageView looks them up.
        shadowOf(Looper.getMainLooper()).idle();

        ((Spinner) pageView(onboard, 0).findViewById(R.id.language_spinner)).setSelection(2); // learning: fra
        shadowOf(Looper.getMainLooper()).idle();
        // Next on the first page must move the pager to page 1; the second page's views are only
        // read after that.
        pageView(onboard, 0).findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) onboard.findViewById(R.id.onboard_pager)).getCurrentItem());
        ((Spinner) pageView(onboard, 1).findViewById(R.id.language_spinner)).setSelection(3); // native: deu
        shadowOf(Looper.getMainLooper()).idle();
        pageView(onboard, 1).findViewById(R.id.next).performClick();

        // The pages map crosswise. Spinner index 2 on the first page becomes dst_lang "fra", and
        // index 3 on the second page becomes src_lang "deu", so the learning language is the
        // destination and the native language is the source.
        assertEquals("deu", prefs().getString("src_lang", null));
        assertEquals("fra", prefs().getString("dst_lang", null));
        assertTrue(prefs().getBoolean("onboarding_complete", false));
        // The last Next both opens login and finishes onboarding, so Back from login does not
        // return to the language pages.
        assertNotNull(started(onboard, LoginActivity.class).get());
        assertTrue(onboard.isFinishing());
    }

    @Test
    public void countryFlagAdapterListsEveryLanguageWithItsLabel() {
        // The adapter must have one row per entry of the language_labels array. A null convertView
        // makes getView inflate a fresh row, whose lang text is checked against the label at the
        // same index.
        CountryFlagAdapter adapter = new CountryFlagAdapter(App.getContext());
        String[] labels = App.getContext().getResources().getStringArray(R.array.language_labels);
        assertEquals(labels.length, adapter.getCount());
        View row = adapter.getView(1, null, new ListView(App.getContext()));
        assertEquals(labels[1], ((TextView) row.findViewById(R.id.lang)).getText().toString());
    }

    @Test
    public void whatsNewShowsOncePerVersionAfterOnboarding() {
        // commit() writes synchronously, so the flag is already stored when home starts. With
        // onboarding marked done, home opens what's new instead of onboarding.
        prefs().edit().putBoolean("onboarding_complete", true).commit();
        HomeActivity home = startHome();
        WhatsNewActivity whatsNew = started(home, WhatsNewActivity.class).get();
        ViewPager pager = whatsNew.findViewById(R.id.whats_new_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Page 2 is the last of three. Its fragment only exists after the pager moves there and
        // the looper is idled.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(whatsNew.getString(R.string.whats_new_title_c),
                ((TextView) pageView(whatsNew, 2).findViewById(R.id.whats_new_title)).getText().toString());
        whatsNew.findViewById(R.id.save).performClick();
        assertTrue(whatsNew.isFinishing());

        // A second launch starts nothing, which shows that saving on what's new was remembered.
        assertNull(shadowOf(startHome()).getNextStartedActivity());
    }

    @Test
    public void facebookSignInFindsOrCreatesTheAccount() {
        // The seeded user has id 1 and Facebook id 1001. A Facebook account with that id is found
        // rather than created.
        api.load("{\"users\":[{\"id\":1,\"facebookId\":1001,\"firstName\":\"Ana\",\"lastName\":\"Lopez\","
                + "\"nativeLanguage\":\"spa\",\"learningLanguage\":\"eng\"}]}");
        onboarded();
        HomeActivity home = startHome();
        shadowOf(home).clickMenuItem(R.id.action_sign_in);
        LoginActivity login = started(home, LoginActivity.class).get();
        // The account reported to the login button carries id 1001, so the lookup by Facebook id
        // matches user 1.
        LoginButton.setAccount(new GraphUser("1001", "Ana", "Lopez", "https://example.org/ana", "ana@example.org"));
        login.findViewById(R.id.facebook_login_button).performClick();
        // Finishing is the sign that the lookup has answered and the session is set, so the
        // asserts below wait for it.
        waitFor(login::isFinishing);
        assertEquals(1, SessionManager.getInstance().getUserId());
        // The greeting uses the account's first name ahead of the success string.
        assertEquals("Hello Ana! " + login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());

        // The next tap signs the Facebook account out; a tap with an account the API does not know
        // creates it.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = again.findViewById(R.id.facebook_login_button);
        button.performClick();
        assertFalse(SessionManager.getInstance().sessionActive());
        // The API has no user with Facebook id 2002, so a new one is made; the seed used id 1, so
        // the new user gets id 2.
        LoginButton.setAccount(new GraphUser("2002", "Bo", "Berg", "https://example.org/bo", "bo@example.org"));
        button.performClick();
        waitFor(again::isFinishing);
        assertEquals(2, SessionManager.getInstance().getUserId());
        assertEquals(again.getString(R.string.account_create_success), ShadowToast.getTextOfLatestToast());

        // Cancel only has to finish the screen; nothing about the session is checked here.
        LoginActivity cancelled = Robolectric.buildActivity(LoginActivity.class).setup().get();
        cancelled.findViewById(R.id.cancel).performClick();
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void signOutFromTheMenuAndTheSessionSurvivesARestart() {
        api.load("{\"users\":[{\"id\":1,\"facebookId\":1001,\"firstName\":\"Ana\"}]}");
        onboarded();
        signIn(1, "Ana");
        // A controller is kept, rather than only its activity, so recreate() can destroy and
        // rebuild the activity the way a restart would.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        assertSignedInMenu(controller.get(), true);
        // The menu is still signed in after recreation, so the session outlives the activity
        // instance.
        controller.recreate();
        assertSignedInMenu(controller.get(), true);

        // Signing out updates the menu at once. After the next recreate the session is still
        // inactive, so sign-out is not undone by a rebuild.
        shadowOf(controller.get()).clickMenuItem(R.id.action_sign_out);
        assertSignedInMenu(controller.get(), false);
        controller.recreate();
        assertFalse(SessionManager.getInstance().sessionActive());
        assertSignedInMenu(controller.get(), false);
    }

    @Test
    public void signedOutAddTranslationAsksToSignIn() {
        onboarded();
        HomeActivity home = startHome();
        // No one is signed in here, so the add-translation item asks through a dialog instead of
        // opening the add screen. Its positive button, labelled login_yes, leads to login.
        shadowOf(home).clickMenuItem(R.id.action_add_translation);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.login_yes), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(started(home, LoginActivity.class).get());
    }

    @Test
    public void networkBarShowsTheConnectionAndOffersPremium() {
        onboarded();
        HomeActivity home = startHome();
        // Robolectric's default connectivity reports an active network, so the bar starts out
        // saying connected.
        TextView bar = home.findViewById(R.id.network_connectivity);
        assertEquals(home.getString(R.string.network_connected), bar.getText().toString());
        // Tapping the bar's fragment shows a dialog whose positive button opens the premium
        // features screen.
        home.findViewById(R.id.network_connectivity_fragment).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(started(home, PremiumFeaturesActivity.class).get());

        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, a freshly built HomeActivity reads the connection at setup
        // and shows the disconnected text.
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity offline = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(home.getString(R.string.network_disconnected),
                ((TextView) offline.findViewById(R.id.network_connectivity)).getText().toString());
    }

    @Test
    public void homeShowsItsLayoutAndTheAdOnlyToNonSubscribers() {
        onboarded();
        HomeActivity home = startHome();
        assertTrue(home.getSupportActionBar().isShowing());
        assertNotNull(home.findViewById(R.id.nav_fragment));
        AdView ad = home.findViewById(R.id.admob_ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // A non-subscriber gets a visible ad that has started loading.
        assertTrue(ad.isLoading());

        // A yearly subscription bought now makes the subscription active, by the rules tested
        // below. The next home screen built then hides the ad completely (GONE, not just
        // invisible).
        App.getBillingClient().recordPurchase(new Purchase(Products.SKU_YEARLY_SUBSCRIPTION,
                BillingClient.SkuType.SUBS, System.currentTimeMillis()));
        assertEquals(View.GONE, startHome().findViewById(R.id.admob_ad).getVisibility());
    }

    @Test
    public void premiumScreenAsksBillingAndShowsAnActiveSubscription() {
        api.load("{\"users\":[{\"id\":1,\"facebookId\":1001,\"firstName\":\"Ana\"}]}");
        onboarded();
        signIn(1, "Ana");
        HomeActivity home = startHome();
        shadowOf(home).clickMenuItem(R.id.action_premium_features);
        PremiumFeaturesActivity premium = started(home, PremiumFeaturesActivity.class).get();
        // The billing client in this test answers BILLING_UNAVAILABLE. The screen's outcome is
        // checked through its log lines under this tag, matched exactly by logged().
        String tag = "PremiumFeaturesActivity";
        assertTrue(logged(tag, "SKU result with code " + BillingClient.BILLING_UNAVAILABLE));

        // A purchase attempt ends with the same unavailable code, leaves no subscription and keeps
        // the "active until" text hidden.
        premium.findViewById(R.id.purchase_yearly_subscription).performClick();
        assertTrue(logged(tag, "Billing flow complete with response code " + BillingClient.BILLING_UNAVAILABLE));
        assertFalse(App.isSubscriptionActive());
        assertEquals(View.GONE, premium.findViewById(R.id.subscription_active).getVisibility());

        // Bought 10 days ago, so the subscription is active. A new screen is built after recording
        // it because the state is read at setup.
        long bought = System.currentTimeMillis() - 10 * DAY;
        App.getBillingClient().recordPurchase(new Purchase(Products.SKU_YEARLY_SUBSCRIPTION,
                BillingClient.SkuType.SUBS, bought));
        PremiumFeaturesActivity active = Robolectric.buildActivity(PremiumFeaturesActivity.class).setup().get();
        assertEquals(active.getString(R.string.premium_features_yearly_subscription_active),
                ((TextView) active.findViewById(R.id.purchase_yearly_subscription)).getText().toString());
        // The expected end date is the purchase time plus one calendar year, about 355 days from
        // now, formatted in FULL style for the default locale. contains() is used because the
        // view's text surrounds the date with other words.
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(bought);
        end.add(Calendar.YEAR, 1);
        String endText = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()).format(end.getTime());
        TextView until = active.findViewById(R.id.subscription_active);
        assertEquals(View.VISIBLE, until.getVisibility());
        assertTrue(until.getText().toString().contains(endText));
    }

    /**
     * True only when some log entry under the tag has exactly this message; a message that merely
     * contains it does not count.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aboutScreenOpensFromTheMenu() {
        onboarded();
        HomeActivity home = startHome();
        shadowOf(home).clickMenuItem(R.id.action_about);
        AboutActivity about = started(home, AboutActivity.class).get();
        // The about text must be the first child of the activity's content root for this lookup to
        // find it.
        TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.getString(R.string.about_text), text.getText().toString());
    }

    // Rules: the subscription runs a year from the latest purchase of the yearly product.
    @Test
    public void subscriptionIsActiveForAYearFromTheLatestYearlyPurchase() {
        BillingClient billing = App.getBillingClient();
        long now = System.currentTimeMillis();
        // With no purchases there is no end date at all, not a past one.
        assertNull(App.getSubscriptionEndDate());
        // A subscription of any other product never counts.
        billing.recordPurchase(new Purchase("some.other.product", BillingClient.SkuType.SUBS, now));
        assertFalse(App.isSubscriptionActive());

        billing.recordPurchase(new Purchase(Products.SKU_YEARLY_SUBSCRIPTION, BillingClient.SkuType.SUBS, now - 366 * DAY));
        assertFalse(App.isSubscriptionActive());

        // The 364-day-old purchase is recorded before a 400-day-old one, yet the subscription is
        // active. The latest purchase time decides, not the order of recording.
        long recent = now - 364 * DAY;
        billing.recordPurchase(new Purchase(Products.SKU_YEARLY_SUBSCRIPTION, BillingClient.SkuType.SUBS, recent));
        billing.recordPurchase(new Purchase(Products.SKU_YEARLY_SUBSCRIPTION, BillingClient.SkuType.SUBS, now - 400 * DAY));
        assertTrue(App.isSubscriptionActive());
        // The end is recent plus one calendar year, which falls one or two days from now depending
        // on leap days in between.
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(recent);
        end.add(Calendar.YEAR, 1);
        assertEquals(end.getTime(), App.getSubscriptionEndDate());
    }

    // Rules: the session is kept in the preferences until it is cleared; only destroySession
    // closes the Facebook session too.
    @Test
    public void sessionPersistsUntilClearedAndDestroyClosesFacebook() {
        SessionManager sessions = SessionManager.getInstance();
        // saveSession writes the session to the preferences; createSession(null) below drops only
        // the in-memory user.
        sessions.createSession(new User(7, "Ana", "Lopez", "spa", "eng", ""));
        sessions.saveSession();
        sessions.createSession(null); // a restart: only the preferences remain
        // Restoring from the preferences brings back user 7 with no other input.
        sessions.createSessionFromPersist();
        assertEquals(7, sessions.getUserId());

        Session facebook = new Session(App.getContext());
        facebook.open();
        Session.setActiveSession(facebook);
        // clearLocalSession removes both the in-memory and the stored session. The user id then
        // reads 0, and the open Facebook session is left alone.
        sessions.clearLocalSession();
        sessions.createSessionFromPersist();
        assertFalse(sessions.sessionActive());
        assertEquals(0, sessions.getUserId());
        assertTrue(facebook.isOpened());

        sessions.createSession(new User(7, "Ana", "Lopez", "spa", "eng", ""));
        sessions.saveSession();
        // destroySession also closes the active Facebook session, and the stored copy is gone too,
        // since a restore gives no session.
        sessions.destroySession();
        assertFalse(facebook.isOpened());
        sessions.createSessionFromPersist();
        assertFalse(sessions.sessionActive());
    }
}
