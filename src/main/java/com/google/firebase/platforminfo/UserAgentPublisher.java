package com.google.firebase.platforminfo;

/** Gives the user-agent text that names the app's libraries. */
public interface UserAgentPublisher {

  /** The libraries as "name/version" entries separated by spaces. */
  String getUserAgent();
}
