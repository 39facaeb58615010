// Stand-in for the Facebook SDK 3 LoginButton: a tap signs in the account given by setAccount
// (opening the active session) and hands it on; a tap while signed in signs out and hands null.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.List;

public class LoginButton extends Button {

    private static GraphUser account;

    private UserInfoChangedCallback userInfoChangedCallback;

    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSignIn();
            }
        });
    }

    /** The Facebook account that a tap signs in. */
    public static void setAccount(GraphUser user) {
        account = user;
        Request.addAccount(user);
    }

    public void setReadPermissions(List<String> permissions) {
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
        userInfoChangedCallback = callback;
    }

    private void toggleSignIn() {
        Session session = Session.getActiveSession();
        if (session == null) {
            session = new Session(getContext());
            Session.setActiveSession(session);
        }
        if (session.isOpened()) {
            session.closeAndClearTokenInformation();
            userInfoChangedCallback.onUserInfoFetched(null);
        } else if (account != null) {
            session.open();
            userInfoChangedCallback.onUserInfoFetched(account);
        }
    }
}
