package com;

/**
 * Marks classes whose fields are filled from JSON by name, so a shrinker must keep their names.
 */
public interface UnProguard {
}
