package com.google.firebase.i;

import javax.annotation.Nonnull;

final class a extends f_2 {

    private final String a;
    private final String b;

    a(String libraryName, String version) {
        if (libraryName == null) {
            throw new NullPointerException("Null libraryName");
        } else {
            this.a = libraryName;
            if (version == null) {
                throw new NullPointerException("Null version");
            } else {
                this.b = version;
            }
        }
    }

    @Override
    @Nonnull
    public String a() {
        return this.a;
    }

    @Override
    @Nonnull
    public String b() {
        return this.b;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares through the f_2 getters, so any f_2 with equal name and version is equal to
        // this one.
        if (o instanceof f_2) {
            f_2 that = (f_2) o;
            //noinspection SimplifiableIfStatement
            if (!this.a.equals(that.a())
                    || !this.b.equals(that.b())) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int h = 1;
        // Each field is mixed in by multiplying by 1000003 and then XOR-ing its hash, so field
        // order changes the result.
        h *= 1000003;
        h ^= this.a.hashCode();
        h *= 1000003;
        h ^= this.b.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "LibraryVersion{" + "libraryName=" + a + ", " + "version=" + b + "}";
    }
}
