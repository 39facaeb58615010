/*
 * Declares the PhraseMates REST calls as asynchronous Retrofit methods: each returns void and
 * hands its result or error to the callback passed last. The translation, user and
 * translation-request searches, and their favourites variants, take the same four query
 * parameters: source and destination language, term and page. Calls whose reply needs no parsing
 * take a ResponseCallback, which receives only the raw response. Instances come from
 * PhraseMatesServiceUtilities, which adds the signed-in user's id header to every call.
 */
package com.belrelix.phrasemates.API;

import com.belrelix.phrasemates.API.Models.Request.LocalFavoriteTranslationsSyncRequest;
import com.belrelix.phrasemates.API.Models.Translation;
import com.belrelix.phrasemates.API.Models.TranslationRequest;
import com.belrelix.phrasemates.API.Models.User;

import java.util.List;

import retrofit.Callback;
import retrofit.ResponseCallback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The PhraseMates REST API. A null query value is left out of the request; page 0 asks for every
 * result, pages of 25 count from 1.
 */
public interface PhraseMatesService {

    // Translations
    @GET("/translations")
    void getTranslations(@Query("source_language") String sourceLanguage,
                         @Query("destination_language") String destinationLanguage,
                         @Query("term") String term, @Query("page") int page,
                         Callback<List<Translation>> callback);

    /**
     * No parameter names the user, so whose favourites come back rests on the X-User-Id header.
     */
    @GET("/translations/favorites")
    void getFavoriteTranslations(@Query("source_language") String sourceLanguage,
                                 @Query("destination_language") String destinationLanguage,
                                 @Query("term") String term, @Query("page") int page,
                                 Callback<List<Translation>> callback);

    @POST("/translations")
    void createTranslation(@Body Translation translation, Callback<Translation> callback);

    @PUT("/translations/{id}")
    void updateTranslation(@Path("id") int id, @Body Translation translation, Callback<Translation> callback);

    /**
     * The ResponseCallback gets only the HTTP response; no body is turned into a model.
     */
    @DELETE("/translations/{id}")
    void deleteTranslation(@Path("id") int id, ResponseCallback callback);

    /**
     * Favouriting and unfavouriting share one path and differ only by POST versus DELETE; flagging
     * below works the same way.
     */
    @POST("/translations/{id}/favorite")
    void favoriteTranslation(@Path("id") int id, ResponseCallback callback);

    @DELETE("/translations/{id}/favorite")
    void unfavoriteTranslation(@Path("id") int id, ResponseCallback callback);

    @POST("/translations/{id}/flag")
    void flagTranslation(@Path("id") int id, ResponseCallback callback);

    @DELETE("/translations/{id}/flag")
    void unflagTranslation(@Path("id") int id, ResponseCallback callback);

    /**
     * Sends the locally stored favourite changes in one body and receives a list of translations
     * back.
     */
    @POST("/translations/favorites/sync")
    void syncLocalFavoriteTranslations(@Body LocalFavoriteTranslationsSyncRequest request,
                                       Callback<List<Translation>> callback);

    /**
     * The path id names the user whose translations are listed, which need not be the signed-in
     * user in the header.
     */
    @GET("/users/{id}/translations")
    void getUserTranslations(@Path("id") int userId, Callback<List<Translation>> callback);

    // Users
    @GET("/users")
    void getUsers(@Query("source_language") String sourceLanguage,
                  @Query("destination_language") String destinationLanguage,
                  @Query("term") String term, @Query("page") int page, Callback<List<User>> callback);

    @GET("/users/favorites")
    void getFavoriteUsers(@Query("source_language") String sourceLanguage,
                          @Query("destination_language") String destinationLanguage,
                          @Query("term") String term, @Query("page") int page,
                          Callback<List<User>> callback);

    @POST("/users/{id}/favorite")
    void favoriteUser(@Path("id") int id, ResponseCallback callback);

    @DELETE("/users/{id}/favorite")
    void unfavoriteUser(@Path("id") int id, ResponseCallback callback);

    /**
     * The long Facebook id goes into the path, not the query.
     */
    @GET("/users/facebook/{facebook_id}")
    void loginViaFacebook(@Path("facebook_id") long facebookId, Callback<User> callback);

    /**
     * The provider is sent as a query parameter next to the user's JSON body.
     */
    @POST("/users")
    void createUser(@Query("provider") String provider, @Body User user, Callback<User> callback);

    @GET("/users/{id}")
    void showUser(@Path("id") int id, Callback<User> callback);

    @PUT("/users/{id}")
    void updateUser(@Path("id") int id, @Body User user, Callback<User> callback);

    // Translation requests
    @GET("/translation_requests")
    void getTranslationRequests(@Query("source_language") String sourceLanguage,
                                @Query("destination_language") String destinationLanguage,
                                @Query("term") String term, @Query("page") int page,
                                Callback<List<TranslationRequest>> callback);

    @POST("/translation_requests")
    void createTranslationRequest(@Body TranslationRequest translationRequest,
                                  Callback<TranslationRequest> callback);

    /**
     * Answering a request creates a translation, so the callback receives a Translation rather
     * than the request.
     */
    @POST("/translation_requests/{id}/answer")
    void answerTranslationRequest(@Path("id") int id, @Body TranslationRequest translationRequest,
                                  Callback<Translation> callback);

    @GET("/users/{id}/translation_requests")
    void getUserTranslationRequests(@Path("id") int userId, Callback<List<TranslationRequest>> callback);
}
