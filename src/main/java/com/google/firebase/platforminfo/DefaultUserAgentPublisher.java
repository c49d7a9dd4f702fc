/*
 * Builds user-agent text from two sources: the library versions given at construction, joined once
 * into a stored string, and whatever the registrar holds at each call. component() declares a
 * dependency on the set of all LibraryVersion components and names UserAgentPublisherFactory's
 * instance as the factory.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class DefaultUserAgentPublisher implements UserAgentPublisher {
    private final String userAgent;
    private final GlobalLibraryVersionRegistrar versionRegistrar;

    DefaultUserAgentPublisher(Set<LibraryVersion> set,
                              GlobalLibraryVersionRegistrar versionRegistrar) {
        // The set is joined only here, so later changes to it never reach getUserAgent.
        this.userAgent = toUserAgent(set);
        this.versionRegistrar = versionRegistrar;
    }

    // Joins the entries as "name/version", separated by spaces.
    private static String toUserAgent(Set<LibraryVersion> libraryVersions) {
        // For the entries a/1 and b/2 the result is "a/1 b/2", in the set's iteration order; an
        // empty set gives "".
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<LibraryVersion> it = libraryVersions.iterator();
        while (it.hasNext()) {
            LibraryVersion next = it.next();
            stringBuilder.append(next.getLibraryName());
            stringBuilder.append('/');
            stringBuilder.append(next.getVersion());
            if (it.hasNext()) {
                stringBuilder.append(' ');
            }
        }
        return stringBuilder.toString();
    }

    public static Component<UserAgentPublisher> component() {
        Component.Builder builder = Component.builder(UserAgentPublisher.class);
        builder.add(Dependency.setOf(LibraryVersion.class));
        builder.factory(UserAgentPublisherFactory.getInstance());
        return builder.build();
    }

    @Override
    public String getUserAgent() {
        // An empty starting set with a non-empty registrar gives a leading space, as in " c/3".
        if (this.versionRegistrar.getRegisteredVersions().isEmpty()) {
            return this.userAgent;
        }
        // Entries from versionRegistrar are read again on every call and appended after one space.
        // When versionRegistrar has none, only the stored string is returned.
        return this.userAgent + ' ' + toUserAgent(this.versionRegistrar.getRegisteredVersions());
    }
}
