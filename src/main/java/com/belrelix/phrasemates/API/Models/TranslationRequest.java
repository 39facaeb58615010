/*
 * Carries a request for a phrase to be translated into another language, and later the answer to
 * it. Unlike the Realm models, it is a plain object. AnswerTranslationRequestActivity decodes one
 * from JSON in its intent, fills destinationPhrase with the user's text and sends it back by id.
 */
package com.belrelix.phrasemates.API.Models;

public class TranslationRequest {

    private int id;
    private Phrase sourcePhrase;
    private Phrase destinationPhrase;
    /**
     * The requester chooses this target language. The answer activity takes the destination
     * phrase's language from here rather than from its spinner.
     */
    private String destinationLanguage;
    private int requester;
    private int communityRating;
    private boolean favorited;
    private boolean flagged;

    /**
     * Leaves id, requester, rating and destinationPhrase unset. destinationPhrase stays null until
     * an answer is attached.
     */
    public TranslationRequest(Phrase sourcePhrase, String destinationLanguage) {
        this.sourcePhrase = sourcePhrase;
        this.destinationLanguage = destinationLanguage;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDestinationLanguage() {
        return destinationLanguage;
    }

    public void setDestinationLanguage(String destinationLanguage) {
        this.destinationLanguage = destinationLanguage;
    }

    public int getRequester() {
        return requester;
    }

    public void setRequester(int requester) {
        this.requester = requester;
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
