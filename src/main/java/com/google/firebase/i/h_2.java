package com.google.firebase.i;

/** Gives the user-agent text that names the app's libraries. */
public interface h_2 {

  /** The libraries as "name/version" entries separated by spaces. */
  String a();
}
