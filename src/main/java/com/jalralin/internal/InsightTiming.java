/*
 * The L on 24 makes the whole product long arithmetic: 86,400,000.
 */
package com.jalralin.internal;

/** The insight worker's timing. */
public final class InsightTiming {
    /** The delay before the worker's next run, in milliseconds (a day). */
    public static final long RUN_INTERVAL_MILLIS = 24L * 60 * 60 * 1000;

    private InsightTiming() {
    }
}
