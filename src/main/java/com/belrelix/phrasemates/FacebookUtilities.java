package com.belrelix.phrasemates;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class FacebookUtilities {

    /**
     * Opens the profile in the Facebook app when it is installed, else its link in a browser.
     */
    public static Intent getFacebookProfileIntent(String link, long facebookId) {
        try {
            App.getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + facebookId));
        } catch (PackageManager.NameNotFoundException e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
    }
}
