package com.google.firebase.platforminfo;

import javax.annotation.Nonnull;

/** Stores library version information for each library. */
abstract class LibraryVersion {
  /** Creates a new instance with the given library name and version. */
  static LibraryVersion create(String libraryName, String version) {
    // Both arguments must be non-null; the created instance throws NullPointerException otherwise.
    return new AutoValue_LibraryVersion(libraryName, version);
  }

  /** Gets the value of the library name field. */
  @Nonnull
  public abstract String getLibraryName();

  /** Gets the value of the version field. */
  @Nonnull
  public abstract String getVersion();
}
