/*
 * Holds one phrase as a language code plus its text, stored in Realm under the integer id key,
 * while the author field stays in memory only. The activities build instances with the
 * two-argument constructor and nest them inside translations.
 */
package com.belrelix.phrasemates.API.Models;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class Phrase extends RealmObject {

    @PrimaryKey
    private int id;
    private String language;
    private String text;

    @Ignore
    private int author;

    public Phrase() {
    }

    public Phrase(String language, String text) {
        this.language = language;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getAuthor() {
        return author;
    }

    public void setAuthor(int author) {
        this.author = author;
    }
}
