/*
 * Stand-in for firebase-components' ComponentContainer (an AAR that can't be had here): where a
 * component's factory finds what it depends on.
 */
package com.google.firebase.components;

import java.util.Set;

public interface ComponentContainer {
    <T> Set<T> setOf(Class<T> type);
}
