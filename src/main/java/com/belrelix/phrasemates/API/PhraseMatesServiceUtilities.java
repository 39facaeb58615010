/*
 * Builds a Retrofit service aimed at the api_endpoint string resource. Its interceptor reads the
 * session on every request rather than once when the service is built, so a sign-in or sign-out
 * after that shows up in later calls.
 */
package com.belrelix.phrasemates.API;

import com.belrelix.phrasemates.App;
import com.belrelix.phrasemates.R;
import com.belrelix.phrasemates.SessionManager;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class PhraseMatesServiceUtilities {

    /**
     * A service at the API address setting, sending the signed-in user's id with each request.
     */
    public static PhraseMatesService getDefaultPhraseMatesService() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(App.getContext().getString(R.string.api_endpoint))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        SessionManager sessionManager = SessionManager.getInstance();
                        // Signed out, the header is left off entirely rather than sent as 0.
                        if (sessionManager.sessionActive()) {
                            request.addHeader("X-User-Id", String.valueOf(sessionManager.getUserId()));
                        }
                    }
                })
                .build();
        return restAdapter.create(PhraseMatesService.class);
    }
}
