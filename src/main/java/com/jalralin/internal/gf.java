package com.jalralin.internal;

/** The insight worker's timing. */
public final class gf {
    /** The delay before the worker's next run, in milliseconds (a day). */
    public static final long b = 24L * 60 * 60 * 1000;

    private gf() {
    }
}
