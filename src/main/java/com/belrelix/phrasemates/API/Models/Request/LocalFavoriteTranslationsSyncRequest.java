/*
 * Turns locally stored favorites into three lists of translation ids: every favorite passed in,
 * those marked for creation and those marked for deletion. The constructor fills the lists once,
 * and they are the object's only state.
 */
package com.belrelix.phrasemates.API.Models.Request;

import com.belrelix.phrasemates.API.Models.TranslationFavorite;

import io.realm.RealmResults;

import java.util.ArrayList;

public class LocalFavoriteTranslationsSyncRequest {

    private ArrayList<Integer> alreadySyncedIds;
    private ArrayList<Integer> createIds;
    private ArrayList<Integer> destroyIds;

    /**
     * toSync is split by matching its syncAction string against the two TranslationFavorite
     * constants. A favorite with any other value, or none, lands in neither the create list nor
     * the destroy list. Empty results give empty lists.
     */
    public LocalFavoriteTranslationsSyncRequest(RealmResults<TranslationFavorite> allFavorites,
                                                RealmResults<TranslationFavorite> toSync) {
        // Determine which selected favorites need creation and which need destruction
        RealmResults<TranslationFavorite> toCreate = toSync.where()
                .equalTo("syncAction", TranslationFavorite.ACTION_CREATE).findAll();
        RealmResults<TranslationFavorite> toDelete = toSync.where()
                .equalTo("syncAction", TranslationFavorite.ACTION_DELETE).findAll();

        alreadySyncedIds = new ArrayList<>(allFavorites.size());
        createIds = new ArrayList<>(toCreate.size());
        destroyIds = new ArrayList<>(toDelete.size());

        // Populate arrays
        for (TranslationFavorite fav : allFavorites) {
            alreadySyncedIds.add(fav.getTranslationId());
        }
        for (TranslationFavorite fav : toCreate) {
            createIds.add(fav.getTranslationId());
        }
        for (TranslationFavorite fav : toDelete) {
            destroyIds.add(fav.getTranslationId());
        }
    }
}
