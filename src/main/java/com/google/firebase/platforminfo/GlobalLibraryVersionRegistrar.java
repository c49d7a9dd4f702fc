package com.google.firebase.platforminfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The one app-wide registry of library versions, read again on each DefaultUserAgentPublisher
 * call.
 */
public class GlobalLibraryVersionRegistrar {
  private static final GlobalLibraryVersionRegistrar INSTANCE = new GlobalLibraryVersionRegistrar();

  private final Set<LibraryVersion> versions = new HashSet<>();

  GlobalLibraryVersionRegistrar() {
  }

  /** The app-wide instance. */
  public static GlobalLibraryVersionRegistrar getInstance() {
    return INSTANCE;
  }

  /** A copy of the versions registered so far. */
  Set<LibraryVersion> getRegisteredVersions() {
    synchronized (versions) {
      return Collections.unmodifiableSet(new HashSet<>(versions));
    }
  }
}
