// Stand-in for Realm's RealmConfiguration, working in memory because Realm can't run on a JVM.
package io.realm;

/**
 * Only the name matters: it picks the in-memory store. The schema version is kept but unused.
 */
public class RealmConfiguration {

    final String name;
    final long schemaVersion;

    private RealmConfiguration(String name, long schemaVersion) {
        this.name = name;
        this.schemaVersion = schemaVersion;
    }

    public static class Builder {

        private String name = "default.realm";
        private long schemaVersion;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name, schemaVersion);
        }
    }
}
