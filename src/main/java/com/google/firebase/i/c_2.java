package com.google.firebase.i;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements h_2 {
    private final String a;
    private final d_2 b_3;

    c_2(Set<f_2> set, d_2 versionRegistry) {
        // The set is joined once here, and the resulting string is kept for every later call.
        this.a = a(set);
        this.b_3 = versionRegistry;
    }

    // Joins the entries as "name/version", separated by spaces.
    private static String a(Set<f_2> libraryVersions) {
        // Entries a/1 and b/2 give "a/1 b/2". An empty set gives no text. The order is the set
        // iterator's order.
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<f_2> it = libraryVersions.iterator();
        while (it.hasNext()) {
            f_2 next = it.next();
            stringBuilder.append(next.a());
            stringBuilder.append('/');
            stringBuilder.append(next.b());
            if (it.hasNext()) {
                stringBuilder.append(' ');
            }
        }
        return stringBuilder.toString();
    }

    public static Component<h_2> b() {
        Component.Builder builder = Component.builder(h_2.class);
        builder.add(Dependency.setOf(f_2.class));
        builder.factory(b.a());
        return builder.build();
    }

    @Override
    public String a() {
        if (this.b_3.a().isEmpty()) {
            return this.a;
        }
        // Entries from b_3 are read again on every call and appended after one space. When b_3 has
        // none, only the stored string is returned.
        return this.a + ' ' + a(this.b_3.a());
    }
}
