/*
 * Static null and range checks; only ensureExists can stop the program, and only with assertions
 * enabled.
 */
package com.sydato.android.util;

/**
 * Small argument checks.
 */
public class Checks {

    private Checks() {
    }

    /**
     * Asserts that the value is there; only checked when assertions are on.
     */
    public static void ensureExists(Object object, String name) {
        assert object != null : name + " must not be null";
    }

    public static boolean exists(Object object) {
        return object != null;
    }

    /**
     * True when 0 <= index < size.
     */
    public static boolean isIndexInBounds(int index, int size) {
        // With size 0 every index fails, and index 3 with size 3 fails too.
        return index >= 0 && index < size;
    }
}
