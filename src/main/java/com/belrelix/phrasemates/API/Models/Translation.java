/*
 * Stores a translation in Realm as a pair of phrases keyed by an integer id, with a community
 * rating and a favorited flag. The author and flagged fields are marked @Ignore, so they live only
 * on the in-memory object. AddTranslationActivity builds one from two phrases and posts it to the
 * service.
 */
package com.belrelix.phrasemates.API.Models;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class Translation extends RealmObject {

    @PrimaryKey
    private int id;
    /**
     * These link to Phrase objects, which are Realm objects with their own id primary key.
     */
    private Phrase sourcePhrase;
    private Phrase destinationPhrase;
    private int communityRating;
    private boolean favorited;

    @Ignore
    private int author;
    @Ignore
    private boolean flagged;

    public Translation() {
    }

    /**
     * Only the two phrases are set here; id and rating stay at 0.
     */
    public Translation(Phrase sourcePhrase, Phrase destinationPhrase) {
        this.sourcePhrase = sourcePhrase;
        this.destinationPhrase = destinationPhrase;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAuthor() {
        return author;
    }

    public void setAuthor(int author) {
        this.author = author;
    }

    public int getCommunityRating() {
        return communityRating;
    }

    public void setCommunityRating(int communityRating) {
        this.communityRating = communityRating;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public Phrase getSourcePhrase() {
        return sourcePhrase;
    }

    public void setSourcePhrase(Phrase sourcePhrase) {
        this.sourcePhrase = sourcePhrase;
    }

    public Phrase getDestinationPhrase() {
        return destinationPhrase;
    }

    public void setDestinationPhrase(Phrase destinationPhrase) {
        this.destinationPhrase = destinationPhrase;
    }
}
