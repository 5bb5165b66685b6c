package com.tapsdk.tapad;

/** Loads ExtensionRegistry when optional protobuf dependency is present. */
public final class ExtensionRegistryLoader {

  /**
   * This is null when the protobuf class is absent, and callers must check before using it.
   */
  public static final Class<?> registryClass;

  static {
    // The lookup runs once, at class initialisation.
    Class<?> resolved;
    try {
      resolved = Class.forName("com.tapsdk.tapad.protobuf.ExtensionRegistry");
    } catch (ClassNotFoundException ignored) {
      resolved = null;
    }
    registryClass = resolved;
  }
}
