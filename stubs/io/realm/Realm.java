// Stand-in for Realm's Realm class, working in memory because Realm can't run on a JVM.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An in-memory store: one table per model class, keyed by the @PrimaryKey field, kept in insertion
 * order. Fields that are static, transient or @Ignore are not stored. Stores live for the whole
 * process, one per configuration name.
 */
public class Realm {

    /**
     * Each store lives only in this process's memory and one instance serves every thread, unlike
     * Realm, which persists data to a file and confines each instance to the thread that opened
     * it.
     */
    private static final Map<String, Realm> STORES = new HashMap<>();

    private final Map<Class<?>, Map<Object, RealmObject>> tables = new HashMap<>();
    private boolean inTransaction;

    private Realm() {
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        return STORES.computeIfAbsent(configuration.name, name -> new Realm());
    }

    /** Nothing to release: an instance holds no file or native resources here. */
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz, null);
    }

    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
    }

    /**
     * Stores a copy of object, and of the objects it links to, replacing stored objects with the
     * same primary keys. Returns the managed copy. Needs a write transaction.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        return store(object);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkInTransaction();
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(store(object));
        }
        return managed;
    }

    /**
     * Detached deep copies; changing them does not touch the store.
     */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        Map<RealmObject, RealmObject> copies = new IdentityHashMap<>();
        List<E> detached = new ArrayList<>();
        for (E object : realmObjects) {
            detached.add(detach(object, copies));
        }
        return detached;
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> Collection<E> objects(Class<E> clazz) {
        return (Collection<E>) tables.computeIfAbsent(clazz, c -> new LinkedHashMap<>()).values();
    }

    void delete(RealmObject object) {
        checkInTransaction();
        objects(object.getClass()).removeIf(o -> o == object);
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E store(E object) {
        if (object.realm == this) {
            return object;
        }
        Class<E> clazz = (Class<E>) object.getClass();
        Field primaryKey = persistedFields(clazz).stream()
                .filter(f -> f.isAnnotationPresent(PrimaryKey.class)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(clazz.getName() + " has no primary key"));
        Object key = read(primaryKey, object);
        Map<Object, RealmObject> table = tables.computeIfAbsent(clazz, c -> new LinkedHashMap<>());
        E managed = (E) table.get(key);
        if (managed == null) {
            managed = newInstance(clazz);
        }
        for (Field field : persistedFields(clazz)) {
            Object value = read(field, object);
            write(field, managed, value instanceof RealmObject ? store((RealmObject) value) : value);
        }
        // The managed object is a plain instance with no write check, so its setters change the
        // store even outside a transaction, where Realm throws IllegalStateException.
        managed.realm = this;
        table.put(key, managed);
        return managed;
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E detach(E object, Map<RealmObject, RealmObject> copies) {
        if (copies.containsKey(object)) {
            return (E) copies.get(object);
        }
        E copy = newInstance((Class<E>) object.getClass());
        copies.put(object, copy);
        for (Field field : persistedFields(object.getClass())) {
            Object value = read(field, object);
            write(field, copy, value instanceof RealmObject ? detach((RealmObject) value, copies) : value);
        }
        return copy;
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing a Realm needs a write transaction");
        }
    }

    static List<Field> persistedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && !field.isAnnotationPresent(Ignore.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Field persistedField(Class<?> clazz, String name) {
        return persistedFields(clazz).stream().filter(f -> f.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No stored field '" + name + "' in " + clazz.getName()));
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + clazz.getName(), e);
        }
    }
}
