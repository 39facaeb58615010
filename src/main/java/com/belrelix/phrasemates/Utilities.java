/*
 * Static helpers for building intents and loading flag drawables. The validate methods return
 * false after telling the user why, so callers can stop there.
 */
package com.belrelix.phrasemates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.belrelix.phrasemates.API.Models.Translation;
import com.belrelix.phrasemates.Activities.LoginDialog;

/**
 * Flags, intents and the checks that tell the user why an action can't run.
 */
public class Utilities {

    /**
     * The drawable flag_<language>, or null for a language that has none.
     */
    public static Drawable getCountryFlag(String language) {
        Context context = App.getContext();
        // For "eng" this looks up drawable flag_eng; getIdentifier returns 0 when there is no
        // resource of that name.
        int flagId = context.getResources().getIdentifier("flag_" + language, "drawable", context.getPackageName());
        return flagId != 0 ? context.getResources().getDrawable(flagId) : null;
    }

    public static Intent getGooglePlayRateIntent() {
        // The market scheme asks the store app to open this package's own listing.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + App.getContext().getPackageName()));
    }

    public static Intent getEmailFeedbackIntent() {
        Context context = App.getContext();
        // SENDTO with a mailto URI limits the choice to e-mail apps and fills in the recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedback_email_address)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_email_subject));
        return intent;
    }

    public static Intent getShareTranslationIntentEmail(Translation translation) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to e-mail clients.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, App.getContext().getString(R.string.share_translation_subject));
        // Source text, a newline, then the destination text, for example "Hello\nHola".
        intent.putExtra(Intent.EXTRA_TEXT, translation.getSourcePhrase().getText() + "\n"
                + translation.getDestinationPhrase().getText());
        return intent;
    }

    public static boolean validateInternetConnectionActive() {
        if (!App.isInternetConnectionAvailable()) {
            displayNetworkDisconnectedToast();
            return false;
        }
        return true;
    }

    public static boolean validateSubscriptionActive() {
        if (!App.isSubscriptionActive()) {
            showToast(R.string.premium_features_subscription_required);
            return false;
        }
        return true;
    }

    /**
     * Shows the login dialog when signed out.
     */
    public static boolean validateSessionActive(Activity activity) {
        if (!SessionManager.getInstance().sessionActive()) {
            // The dialog needs an activity to show on, which is why only this check takes one.
            new LoginDialog(activity).createDialog();
            return false;
        }
        return true;
    }

    public static void displayNetworkDisconnectedToast() {
        showToast(R.string.error_network_disconnected);
    }

    private static void showToast(int message) {
        Toast toast = Toast.makeText(App.getContext(), App.getContext().getString(message), Toast.LENGTH_SHORT);
        // Centres the toast instead of using the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
