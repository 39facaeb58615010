/*
 * Shows a modal prompt telling the user a login is required. The positive button starts
 * LoginActivity from the given activity. The negative button has no listener, so it only dismisses
 * the dialog. EditTranslationActivity shows this dialog when save is called without an active
 * session. The stored activity supplies the context for both the dialog and the login intent.
 */
package com.belrelix.phrasemates.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.belrelix.phrasemates.R;

public class LoginDialog {

    private Activity activity = null;

    public LoginDialog(Activity act) {
        this.activity = act;
    }

    public void createDialog() {
        // A new dialog is built and shown on every call, so repeated calls stack dialogs.
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(activity.getString(R.string.login_title))
                .setMessage(activity.getString(R.string.login_warning))
                .setPositiveButton(activity.getString(R.string.login_yes),
                                   new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           // Create a new intent to start LoginActivity
                                           Intent loginIntent = new Intent(activity,
                                                                       LoginActivity.class);
                                           activity.startActivity(loginIntent);
                                       }
                                   }
                )
                .setNegativeButton(activity.getString(R.string.login_no),
                                   null)
                .show();
    }
}
