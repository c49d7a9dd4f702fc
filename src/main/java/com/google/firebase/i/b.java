package com.google.firebase.i;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class b implements ComponentFactory {
    private static final b a = new b();

    private b() {
    }

    public static ComponentFactory a() {
        return a;
    }

    @Override
    public Object create(ComponentContainer container) {
        // Builds the c_2 from every f_2 registered in the container, plus the instance from
        // d_2.b().
        return new c_2(container.setOf(f_2.class), d_2.b());
    }
}
