/*
 * Holds one library's name and version as an immutable value. The constructor rejects a null for
 * either field, so equals, hashCode and toString use both fields without null checks. Equality and
 * hashing both cover name and version, so equal values hash alike and can sit together in a
 * HashSet such as the registrar's.
 */
package com.google.firebase.platforminfo;

import javax.annotation.Nonnull;

final class AutoValue_LibraryVersion extends LibraryVersion {

    private final String libraryName;
    private final String version;

    /**
     * Checks libraryName before version, so when both are null the exception names libraryName.
     */
    AutoValue_LibraryVersion(String libraryName, String version) {
        if (libraryName == null) {
            throw new NullPointerException("Null libraryName");
        } else {
            this.libraryName = libraryName;
            if (version == null) {
                throw new NullPointerException("Null version");
            } else {
                this.version = version;
            }
        }
    }

    @Override
    @Nonnull
    public String getLibraryName() {
        return this.libraryName;
    }

    @Override
    @Nonnull
    public String getVersion() {
        return this.version;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares through the LibraryVersion getters, so any LibraryVersion with equal name and
        // version is equal to this one.
        if (o instanceof LibraryVersion) {
            LibraryVersion that = (LibraryVersion) o;
            //noinspection SimplifiableIfStatement
            if (!this.libraryName.equals(that.getLibraryName())
                    || !this.version.equals(that.getVersion())) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Mixes the two hashes in order, ((1 * 1000003) ^ name hash) * 1000003 ^ version hash, so
        // swapping name and version usually changes the result.
        int h = 1;
        h *= 1000003;
        h ^= this.libraryName.hashCode();
        h *= 1000003;
        h ^= this.version.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "LibraryVersion{" + "libraryName=" + libraryName + ", " + "version=" + version + "}";
    }
}
