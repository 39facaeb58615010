/*
 * Declares getter and setter pairs for a phrase record's integer id, text and language string.
 */
package io.realm;

public interface PhraseRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$text();
    public void realmSet$text(String value);
    public String realmGet$language();
    public void realmSet$language(String value);
}
