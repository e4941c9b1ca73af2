package com.soltevel.parenting;

/** String comparisons used by the screens. */
public class StringChecks {

    /** Exact, null-safe equality: two nulls match, a null and a string do not. */
    public static boolean matches(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
