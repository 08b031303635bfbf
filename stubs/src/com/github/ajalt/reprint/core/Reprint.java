// Stand-in for Reprint, the fingerprint device. Without a sensor (the default) authenticate fails
// at once with NO_HARDWARE, which the lock screens ignore. A test's own call to
// setHardwarePresent(true) gives a sensor; then fingerTouched(accepted) reports a finger to the
// waiting listener, unless cancelAuthentication() let it go.
package com.github.ajalt.reprint.core;

import android.content.Context;

public class Reprint {
    private static final int MODULE_TAG = 1;
    private static boolean hardwarePresent;
    private static AuthenticationListener waiting;

    /**
     * Does nothing in this stub, unlike Reprint, which registers its fingerprint modules here.
     */
    public static void initialize(Context context) {
    }

    public static void setHardwarePresent(boolean present) {
        hardwarePresent = present;
    }

    public static void authenticate(AuthenticationListener listener) {
        if (!hardwarePresent) {
            waiting = null;
            listener.onFailure(AuthenticationFailureReason.NO_HARDWARE, true, "No fingerprint sensor", MODULE_TAG, 0);
            return;
        }
        waiting = listener;
    }

    public static void cancelAuthentication() {
        waiting = null;
    }

    public static void fingerTouched(boolean accepted) {
        AuthenticationListener listener = waiting;
        if (listener == null) {
            return;
        }
        if (accepted) {
            waiting = null;
            listener.onSuccess(MODULE_TAG);
        } else {
            listener.onFailure(AuthenticationFailureReason.AUTHENTICATION_FAILED, false, "Not recognized", MODULE_TAG, 0);
        }
    }
}
