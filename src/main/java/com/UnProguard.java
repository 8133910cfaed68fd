package com;

/**
 * Marker for classes whose names and fields must survive shrinking (serialized or read by
 * reflection / JSON).
 */
public interface UnProguard {
}
