package com.google.firebase.i;

import static org.junit.Assert.assertEquals;

import com.google.firebase.components.ComponentContainer;

import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class UserAgentPublisherTest {

    private static h_2 publisherOf(f_2... versions) {
        ComponentContainer container = new ComponentContainer() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> Set<T> setOf(Class<T> type) {
                return (Set<T>) new LinkedHashSet<>(Arrays.asList(versions));
            }
        };
        return (h_2) c_2.b().getFactory().create(container);
    }

    @Test
    public void theFactoryJoinsTheRegisteredVersionsAsNameSlashVersion() {
        assertEquals("fire-core/19.0.0 fire-iid/21.1.0",
                publisherOf(f_2.a("fire-core", "19.0.0"), f_2.a("fire-iid", "21.1.0")).a());
        assertEquals("", publisherOf().a());
    }
}
