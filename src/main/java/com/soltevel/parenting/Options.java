package com.soltevel.parenting;

/** App-wide settings shared by the screens. */
public class Options {

    /** True once the premium version is bought or activated; the screens then show no ads. */
    public static boolean premium = false;
}
