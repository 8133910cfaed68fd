package com;

/**
 * Marker for classes that are read or written by reflection (Gson); shrinkers keep their members.
 */
public interface UnProguard {
}
