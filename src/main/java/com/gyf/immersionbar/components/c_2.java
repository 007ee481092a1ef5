package com.gyf.immersionbar.components;

/**
 * Final with a private constructor and no members, so it cannot be instantiated or subclassed.
 */
public final class c_2 {

    private c_2() {
    }
}
