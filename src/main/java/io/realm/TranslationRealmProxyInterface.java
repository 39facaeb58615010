/*
 * Declares accessors for a translation record linking a source and a destination Phrase, plus an
 * integer id, a community rating and a favorited flag.
 */
package io.realm;

import com.belrelix.phrasemates.API.Models.Phrase;

public interface TranslationRealmProxyInterface {
    int realmGet$communityRating();
    Phrase realmGet$destinationPhrase();
    boolean realmGet$favorited();
    int realmGet$id();
    Phrase realmGet$sourcePhrase();
    void realmSet$communityRating(int value);
    void realmSet$destinationPhrase(Phrase value);
    void realmSet$favorited(boolean value);
    void realmSet$id(int value);
    void realmSet$sourcePhrase(Phrase value);
}
