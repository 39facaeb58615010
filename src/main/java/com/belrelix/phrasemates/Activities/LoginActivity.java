/*
 * Logs the user in through a Facebook LoginButton and then into the PhraseMates backend. When
 * Facebook delivers the user's profile, the activity stores it in pmFacebookUser and requests a
 * backend login by the numeric Facebook id. A successful 200 login stores the user in
 * SessionManager and finishes. A 404 failure is taken to mean no account exists, so one is created
 * from the profile and the stored language preferences; that callback stores the session and
 * finishes on success. Every lifecycle callback is forwarded to UiLifecycleHelper, and onPause
 * saves the session.
 */
package com.belrelix.phrasemates.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.belrelix.phrasemates.API.Models.User;
import com.belrelix.phrasemates.API.PhraseMatesService;
import com.belrelix.phrasemates.API.PhraseMatesServiceUtilities;
import com.belrelix.phrasemates.App;
import com.belrelix.phrasemates.R;
import com.belrelix.phrasemates.SessionManager;

import java.util.Arrays;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles authentication/authorization by using the Facebook API.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * The email permission is requested because the account-creation path reads the "email"
     * property from the profile.
     */
    private static final List<String> FACEBOOK_PERMISSIONS = Arrays.asList("public_profile", "email");

    private LoginButton loginBtn;
    /**
     * Set before the backend login request is sent. Both login callbacks read the name and id from
     * it.
     */
    GraphUser pmFacebookUser;

    private final PhraseMatesService phrasemates = PhraseMatesServiceUtilities
            .getDefaultPhraseMatesService();

    // Will be used to either instantiate a new session (in the UI) or to keep track of what the
    // backend returns after an authentication/authorization request
    User pmUser = null;
    /**
     * Used only from loginCallback's 404 branch. Success stores the session without checking the
     * status code. Failure clears any local session.
     */
    retrofit.Callback<User> accountCreateCallback = new retrofit.Callback<User>() {
        @Override
        public void success(User mate, Response response) {
            // Store the user for the UI thread
            SessionManager.getInstance().createSession(mate);
            Toast toast = Toast.makeText(App.getContext(), getString(R.string
                    .account_create_success), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,
                             0, 0);
            toast.show();
            finish();
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            Toast toast = Toast.makeText(App.getContext(), getString(R.string
                                                                             .error_network),
                                         Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            SessionManager.getInstance().clearLocalSession();
            retrofitError.printStackTrace();
        }
    };

    retrofit.Callback<User> loginCallback = new retrofit.Callback<User>() {
        @Override
        public void success(User mate, Response response) {
            // Stored even when the status is not 200, although only the 200 branch uses it.
            pmUser = mate;
            if (response.getStatus() == 200) {
                // Store the user for the UI thread
                SessionManager.getInstance().createSession(pmUser);

                String name = pmFacebookUser.getFirstName();

                String loginMessage = getString(R.string.login_success);
                String welcomeMessage = String.format("Hello %s! %s", name, loginMessage);

                Toast toast = Toast.makeText(App.getContext(), welcomeMessage,
                                             Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                finish();
            } else {
                SessionManager.getInstance().clearLocalSession();
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            // No account for this Facebook user yet: create one
            if (retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == 404) {
                SharedPreferences sharedPreferences = getSharedPreferences(getString(R
                                                                                             .string.preferences_name),
                                                                           MODE_PRIVATE);
                // The Facebook id string is parsed as a long for the user id. Languages come from
                // the app preferences and default to "eng" and "spa" when unset.
                User user = new User(
                        Long.parseLong(pmFacebookUser.getId()),
                        pmFacebookUser.getFirstName(),
                        pmFacebookUser.getLastName(),
                        sharedPreferences.getString("src_lang", "eng"),
                        sharedPreferences.getString("dst_lang", "spa"),
                        (String) pmFacebookUser.getProperty("email"));
                // "facebook" is passed to the service together with the new user.
                phrasemates.createUser("facebook", user, accountCreateCallback);
            } else {
                Toast toast = Toast.makeText(App.getContext(), getString(R.string
                        .error_network),
                                             Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                retrofitError.printStackTrace();
            }
        }
    };

    private UiLifecycleHelper uiHelper;
    /**
     * Only logs state changes. The backend login is driven by the LoginButton's user-info callback
     * instead.
     */
    private Session.StatusCallback statusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (state.isOpened()) {
                Log.d("LoginActivity", "Facebook session open");
            } else if (state.isClosed()) {
                Log.d("LoginActivity", "Facebook session closed");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before setContentView and given savedInstanceState so the Facebook session can
        // be restored with the activity.
        uiHelper = new UiLifecycleHelper(this, statusCallback);
        uiHelper.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);


        TextView loginMessageTextView = (TextView)findViewById(R.id.login_text);
        // Lets the login text scroll inside its TextView when it is longer than the view.
        loginMessageTextView.setMovementMethod(new ScrollingMovementMethod());

        final ActionBar actionBar = getSupportActionBar();

        actionBar.setLogo(R.drawable.action_bar_logo);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME |
                                            ActionBar.DISPLAY_USE_LOGO |
                                            ActionBar.DISPLAY_SHOW_TITLE);


        // Request the permissions we want to use
        loginBtn = (LoginButton)findViewById(R.id.facebook_login_button);
        loginBtn.setReadPermissions(FACEBOOK_PERMISSIONS);
        // Called with the fetched profile after a Facebook login, and with null after a Facebook
        // logout.
        loginBtn.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
            // callback after Facebook Login
            @Override
            public void onUserInfoFetched(GraphUser user) {
                if (user != null) {
                    pmFacebookUser = user;
                    phrasemates.loginViaFacebook(Long.parseLong(user.getId()), loginCallback);
                } else {
                    // If user logs out of Facebook, clear the session in the app
                    SessionManager.getInstance().clearLocalSession();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
        // Persists the session whenever the activity leaves the foreground, including after
        // finish() following a login.
        SessionManager.getInstance().saveSession();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the Facebook login flow started by the button complete.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        uiHelper.onSaveInstanceState(savedState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the screen without touching the session.
     */
    public void cancel(View view) {
        finish();
    }
}
