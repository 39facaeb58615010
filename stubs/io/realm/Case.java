// Stand-in for Realm's Case enum, working in memory because Realm can't run on a JVM.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
