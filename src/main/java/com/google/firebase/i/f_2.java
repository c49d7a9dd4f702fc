package com.google.firebase.i;

import javax.annotation.Nonnull;

/** Stores library version information for each library. */
abstract class f_2 {
  /** Creates a new instance with the given library name and version. */
  static f_2 a(String libraryName, String version) {
    // Both arguments must be non-null; the created instance throws NullPointerException otherwise.
    return new a(libraryName, version);
  }

  /** Gets the value of the library name field. */
  @Nonnull
  public abstract String a();

  /** Gets the value of the version field. */
  @Nonnull
  public abstract String b();
}
