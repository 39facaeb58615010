/*
 * Declares getter and setter pairs for a favorite record that refers to a translation both by
 * integer id and by a linked Translation object.
 */
package io.realm;

import com.belrelix.phrasemates.API.Models.Translation;

public interface TranslationFavoriteRealmProxyInterface {
    public int realmGet$translationId();
    public void realmSet$translationId(int value);
    /**
     * A boolean sync flag is paired with a string sync action.
     */
    public boolean realmGet$syncedToServer();
    public void realmSet$syncedToServer(boolean value);
    public String realmGet$syncAction();
    public void realmSet$syncAction(String value);
    public Translation realmGet$translation();
    public void realmSet$translation(Translation value);
}
