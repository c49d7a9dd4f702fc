/*
 * Stand-in for firebase-components' Dependency (an AAR that can't be had here).
 */
package com.google.firebase.components;

public final class Dependency {

    final Class<?> type;
    final boolean set;

    private Dependency(Class<?> type, boolean set) {
        this.type = type;
        this.set = set;
    }

    /** A dependency on every registered instance of type. */
    public static Dependency setOf(Class<?> type) {
        return new Dependency(type, true);
    }
}
