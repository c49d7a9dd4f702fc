/*
 * Stand-in for firebase-components' ComponentFactory (an AAR that can't be had here).
 */
package com.google.firebase.components;

public interface ComponentFactory {
    Object create(ComponentContainer container);
}
