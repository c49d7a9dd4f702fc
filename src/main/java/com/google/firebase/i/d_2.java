package com.google.firebase.i;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The one app-wide registry of library versions, read again on each c_2 call. */
public class d_2 {
  private static final d_2 a = new d_2();

  private final Set<f_2> b = new HashSet<>();

  d_2() {
  }

  /** The app-wide instance. */
  public static d_2 b() {
    return a;
  }

  /** A copy of the versions registered so far. */
  Set<f_2> a() {
    synchronized (b) {
      return Collections.unmodifiableSet(new HashSet<>(b));
    }
  }
}
