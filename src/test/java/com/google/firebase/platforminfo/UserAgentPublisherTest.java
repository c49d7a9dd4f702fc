/*
 * Checks that the factory from DefaultUserAgentPublisher.component builds a publisher that joins
 * each registered LibraryVersion as name/version, separated by spaces. With no versions
 * registered, the user agent is empty.
 */
package com.google.firebase.platforminfo;

import static org.junit.Assert.assertEquals;

import com.google.firebase.components.ComponentContainer;

import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class UserAgentPublisherTest {

    private static UserAgentPublisher publisherOf(LibraryVersion... versions) {
        ComponentContainer container = new ComponentContainer() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> Set<T> setOf(Class<T> type) {
                // Returns the given versions for any requested type. LinkedHashSet keeps argument
                // order, so the expected string lists fire-core before fire-iid.
                return (Set<T>) new LinkedHashSet<>(Arrays.asList(versions));
            }
        };
        return (UserAgentPublisher) DefaultUserAgentPublisher.component().getFactory().create(container);
    }

    @Test
    public void theFactoryJoinsTheRegisteredVersionsAsNameSlashVersion() {
        assertEquals("fire-core/19.0.0 fire-iid/21.1.0",
                publisherOf(LibraryVersion.create("fire-core", "19.0.0"), LibraryVersion.create("fire-iid", "21.1.0")).getUserAgent());
        assertEquals("", publisherOf().getUserAgent());
    }
}
