/*
 * Holds an account's profile as the API sends and receives it. The two constructors fill different
 * subsets: a new Facebook sign-in has no id or description, and an edit of an existing account has
 * no Facebook id or e-mail. Fields a constructor leaves out stay at 0, false or null. After
 * construction only favorited can change.
 */
package com.belrelix.phrasemates.API.Models;

/**
 * A PhraseMates account. favorited is as the signed-in user sees this user.
 */
public class User {

    /**
     * Stays 0 for an account built from a Facebook sign-in, until the server's copy is read back.
     */
    private int id;
    private long facebookId;
    private String firstName;
    private String lastName;
    private String nativeLanguage;
    private String learningLanguage;
    private String description;
    private String email;
    /**
     * No constructor or setter assigns it, so it stays 0 unless it is filled from JSON.
     */
    private int communityRating;
    private boolean favorited;

    /**
     * A new account from a Facebook sign-in; the server gives the id.
     */
    public User(long facebookId, String firstName, String lastName, String nativeLanguage,
                String learningLanguage, String email) {
        this.facebookId = facebookId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.nativeLanguage = nativeLanguage;
        this.learningLanguage = learningLanguage;
        this.email = email;
    }

    /**
     * The editable part of an existing account.
     */
    public User(int id, String firstName, String lastName, String nativeLanguage,
                String learningLanguage, String description) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.nativeLanguage = nativeLanguage;
        this.learningLanguage = learningLanguage;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public long getFacebookId() {
        return facebookId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getNativeLanguage() {
        return nativeLanguage;
    }

    public String getLearningLanguage() {
        return learningLanguage;
    }

    public String getDescription() {
        return description;
    }

    public int getCommunityRating() {
        return communityRating;
    }

    public boolean getFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }
}
