// Stand-in for Realm's RealmObject, working in memory because Realm can't run on a JVM.
package io.realm;

/**
 * Base of the stored models. A managed object is the stored instance itself, so its setters
 * change the store. The field is transient so Gson leaves it out.
 */
public abstract class RealmObject {

    transient Realm realm;

    /**
     * Removes this managed object from its table. Needs a write transaction.
     */
    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("Object is not managed by a Realm");
        }
        realm.delete(this);
        realm = null;
    }
}
