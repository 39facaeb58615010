// Stand-in for Realm's RealmResults, working in memory because Realm can't run on a JVM.
package io.realm;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

/**
 * Live, read-only results: size() and get() rerun the query, so objects that stop matching or are
 * deleted drop out. Iteration walks a snapshot, so deleting inside a for-each loop is safe.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int index) {
        return query.evaluate().get(index);
    }

    @Override
    public int size() {
        return query.evaluate().size();
    }

    @Override
    public Iterator<E> iterator() {
        return List.copyOf(query.evaluate()).iterator();
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(query.realm, query.clazz, this);
    }

    List<E> snapshot() {
        return query.evaluate();
    }
}
