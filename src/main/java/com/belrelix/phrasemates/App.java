/*
 * Keeps process-wide objects in static fields that onCreate sets, so the static getters return
 * null before the application has been created. Subscription state is worked out from the billing
 * client's purchases on each call rather than stored. Feedback state lives in the preferences file
 * named by a string resource. playTts turns a request's language into a locale through the
 * driver's map and chooses local or online speech.
 */
package com.belrelix.phrasemates;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.belrelix.phrasemates.Premium.Products;
import com.belrelix.phrasemates.TTS.ITextToSpeechDriver;
import com.belrelix.phrasemates.TTS.TextToSpeechDriver;
import com.belrelix.phrasemates.TTS.TextToSpeechRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The application: app-wide context, connectivity, subscription state, feedback counters and
 * text-to-speech.
 */
public class App extends Application {

    /**
     * Phrase searches after which the feedback prompt may be shown.
     */
    private static final int FEEDBACK_SEARCH_THRESHOLD = 10;

    private static App instance;
    private static BillingClient billingClient;
    private static TextToSpeechDriver ttsDriver;
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because getContext and every static helper that reads preferences or
        // system services go through instance.
        instance = this;
        billingClient = new BillingClient(this);
        ttsDriver = new TextToSpeechDriver(this, Locale.getDefault());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getContext() {
        return instance;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static boolean isInternetConnectionAvailable() {
        ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A missing active network counts as offline, as does one that exists but is not
        // connected.
        return network != null && network.isConnected();
    }

    public static BillingClient getBillingClient() {
        return billingClient;
    }

    public static boolean isSubscriptionActive() {
        Date endDate = getSubscriptionEndDate();
        // after is strict, so an end time equal to now already counts as expired.
        return endDate != null && endDate.after(new Date());
    }

    /**
     * A year after the latest purchase of the yearly subscription, or null when there is none.
     */
    public static Date getSubscriptionEndDate() {
        Date endDate = null;
        // With yearly purchases at times t1 < t2, the end dates are t1 plus a year and t2 plus a
        // year; the later one wins, so a renewal moves the end forward.
        for (Purchase purchase : billingClient.queryPurchases(BillingClient.SkuType.SUBS)) {
            // Purchases of any other product are skipped.
            if (purchase.getSku().equals(Products.SKU_YEARLY_SUBSCRIPTION)) {
                Calendar end = Calendar.getInstance();
                end.setTimeInMillis(purchase.getPurchaseTime());
                end.add(Calendar.YEAR, 1);
                if (endDate == null || end.getTime().after(endDate)) {
                    endDate = end.getTime();
                }
            }
        }
        return endDate;
    }

    private static SharedPreferences preferences() {
        return instance.getSharedPreferences(instance.getString(R.string.preferences_name), Context.MODE_PRIVATE);
    }

    public static void recordPhraseSearch() {
        SharedPreferences sharedPref = preferences();
        // A missing count reads as 0, so the first search stores 1.
        sharedPref.edit().putInt("phrase_search_count", sharedPref.getInt("phrase_search_count", 0) + 1).apply();
    }

    public static boolean feedbackThresholdMet() {
        // With a threshold of 10, the tenth recorded search makes this true.
        return preferences().getInt("phrase_search_count", 0) >= FEEDBACK_SEARCH_THRESHOLD;
    }

    public static boolean needsFeedback() {
        // Reads true until something stores false.
        return preferences().getBoolean("needs_feedback", true);
    }

    public static void setNeedsFeedback(boolean needsFeedback) {
        preferences().edit().putBoolean("needs_feedback", needsFeedback).apply();
    }

    public static TextToSpeechDriver getTtsDriver() {
        return ttsDriver;
    }

    /**
     * Speaks the text in the IANA locale of its ISO 639-3 language: through the local engine when
     * it is attached and takes that locale, else online.
     */
    public static void playTts(TextToSpeechRequest request) {
        String locale = ttsDriver.getIsoIanaMap().get(request.getLanguage());
        ITextToSpeechDriver.Method method = ITextToSpeechDriver.Method.ONLINE;
        // Because of &&, setLocale runs only when the engine is attached; if it refuses the
        // locale, the online method stays.
        if (ttsDriver.isAttachedToEngine() && ttsDriver.setLocale(Locale.forLanguageTag(locale))) {
            method = ITextToSpeechDriver.Method.LOCAL;
        }
        // The new request carries the mapped IANA locale in place of the ISO code, together with
        // the chosen method.
        ttsDriver.play(new TextToSpeechRequest(locale, request.getText(), method));
    }
}
