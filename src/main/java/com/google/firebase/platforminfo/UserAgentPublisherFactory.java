/*
 * Supplies one shared, stateless ComponentFactory. When the component container asks it for a
 * publisher, it builds a DefaultUserAgentPublisher from the container's set of LibraryVersion
 * entries and the app-wide GlobalLibraryVersionRegistrar.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class UserAgentPublisherFactory implements ComponentFactory {
    private static final UserAgentPublisherFactory INSTANCE = new UserAgentPublisherFactory();

    /**
     * Private, so getInstance always hands out the single INSTANCE.
     */
    private UserAgentPublisherFactory() {
    }

    public static ComponentFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object create(ComponentContainer container) {
        // Builds the DefaultUserAgentPublisher from every LibraryVersion registered in the
        // container, plus the instance from GlobalLibraryVersionRegistrar.getInstance().
        return new DefaultUserAgentPublisher(container.setOf(LibraryVersion.class),
                GlobalLibraryVersionRegistrar.getInstance());
    }
}
