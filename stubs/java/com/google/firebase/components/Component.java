/*
 * Stand-in for firebase-components' Component (an AAR that can't be had here): what a type is
 * built from and with what.
 */
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Component<T> {

    private final Class<T> type;
    private final List<Dependency> dependencies;
    private final ComponentFactory factory;

    private Component(Class<T> type, List<Dependency> dependencies, ComponentFactory factory) {
        this.type = type;
        this.dependencies = dependencies;
        this.factory = factory;
    }

    public static <T> Builder<T> builder(Class<T> type) {
        return new Builder<>(type);
    }

    public ComponentFactory getFactory() {
        return factory;
    }

    public static final class Builder<T> {

        private final Class<T> type;
        private final List<Dependency> dependencies = new ArrayList<>();
        private ComponentFactory factory;

        private Builder(Class<T> type) {
            this.type = type;
        }

        /**
         * Nothing here checks that the dependency differs from the type being built, whereas
         * firebase-components rejects a component that depends on what it provides.
         */
        public Builder<T> add(Dependency dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> factory(ComponentFactory factory) {
            this.factory = factory;
            return this;
        }

        public Component<T> build() {
            if (factory == null) {
                throw new IllegalStateException("Missing required property: factory.");
            }
            return new Component<>(type, Collections.unmodifiableList(dependencies), factory);
        }
    }
}
