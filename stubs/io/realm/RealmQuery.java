// Stand-in for Realm's RealmQuery, working in memory because Realm can't run on a JVM.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Conditions are AND-ed; or() starts a new AND group, so AND binds tighter than OR. Field names
 * may follow links with dots ("sourcePhrase.language"); a null link on the way never matches.
 */
public class RealmQuery<E extends RealmObject> {

    final Realm realm;
    final Class<E> clazz;
    private final RealmResults<E> parent;
    private final List<List<Predicate<Object>>> groups = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz, RealmResults<E> parent) {
        this.realm = realm;
        this.clazz = clazz;
        this.parent = parent;
        groups.add(new ArrayList<>());
    }

    /**
     * Each condition compares values only while matching, so a value whose type does not fit the
     * field just never matches, whereas Realm throws IllegalArgumentException when the condition
     * is added.
     */
    public RealmQuery<E> equalTo(String fieldName, boolean value) {
        return add(fieldName, v -> Boolean.valueOf(value).equals(v));
    }

    public RealmQuery<E> equalTo(String fieldName, int value) {
        return add(fieldName, v -> v instanceof Number && ((Number) v).longValue() == value);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> beginsWith(String fieldName, String value, Case casing) {
        return add(fieldName, v -> v instanceof String && fold((String) v, casing).startsWith(fold(value, casing)));
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return add(fieldName, v -> v instanceof String && fold((String) v, casing).contains(fold(value, casing)));
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    /**
     * The first match, or null when nothing matches.
     */
    public E findFirst() {
        List<E> matches = evaluate();
        return matches.isEmpty() ? null : matches.get(0);
    }

    List<E> evaluate() {
        Collection<E> base = parent != null ? parent.snapshot() : realm.objects(clazz);
        List<E> matches = new ArrayList<>();
        for (E object : base) {
            if (groups.stream().anyMatch(group -> group.stream().allMatch(c -> c.test(object)))) {
                matches.add(object);
            }
        }
        return matches;
    }

    private RealmQuery<E> add(String fieldPath, Predicate<Object> test) {
        List<Field> chain = new ArrayList<>();
        Class<?> type = clazz;
        for (String name : fieldPath.split("\\.")) {
            Field field = Realm.persistedField(type, name);
            chain.add(field);
            type = field.getType();
        }
        groups.get(groups.size() - 1).add(object -> {
            Object value = object;
            for (Field field : chain) {
                if (value == null) {
                    return false;
                }
                value = Realm.read(field, value);
            }
            return test.test(value);
        });
        return this;
    }

    private static String fold(String s, Case casing) {
        // This lower-cases every Unicode letter, whereas Realm's INSENSITIVE mode folds only
        // Latin-1 characters, so non-Latin text can match here but not in Realm.
        return casing == Case.INSENSITIVE ? s.toLowerCase(Locale.ROOT) : s;
    }
}
