/*
 * Marks a translation as a local favorite in Realm, keyed by the translation's id. A flag and a
 * syncAction string record what still has to be sent to the server.
 * LocalFavoriteTranslationsSyncRequest queries on that string to split pending creates from
 * pending deletes.
 */
package com.belrelix.phrasemates.API.Models;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class TranslationFavorite extends RealmObject {

    @PrimaryKey
    private int translationId;
    private Translation translation;
    private boolean syncedToServer;
    private String syncAction;

    /**
     * Equality queries compare syncAction against these values, so changing either string changes
     * which stored rows those queries match.
     */
    @Ignore
    public static String ACTION_CREATE = "create";
    @Ignore
    public static String ACTION_DELETE = "destroy";

    public TranslationFavorite() {
    }

    public TranslationFavorite(Translation translation, boolean syncedToServer, String syncAction) {
        // The id is read from translation, so a null translation throws here.
        this.translationId = translation.getId();
        this.translation = translation;
        this.syncedToServer = syncedToServer;
        this.syncAction = syncAction;
    }

    public int getTranslationId() {
        return translationId;
    }

    public void setTranslationId(int translationId) {
        this.translationId = translationId;
    }

    public Translation getTranslation() {
        return translation;
    }

    public void setTranslation(Translation translation) {
        this.translation = translation;
    }

    public boolean isSyncedToServer() {
        return syncedToServer;
    }

    public void setSyncedToServer(boolean syncedToServer) {
        this.syncedToServer = syncedToServer;
    }

    public String getSyncAction() {
        return syncAction;
    }

    public void setSyncAction(String syncAction) {
        this.syncAction = syncAction;
    }
}
