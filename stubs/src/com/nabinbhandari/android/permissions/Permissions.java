// Stand-in for the permissions helper: checks through the platform. All held: onGranted; else
// onDenied with the missing ones (its one caller passes the after-call view's context, which is
// not an activity, so there is no screen to ask from).
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public final class Permissions {
    private Permissions() {
    }

    /**
     * Never asks the user and ignores rationale and options; the helper itself prompts for missing
     * permissions first.
     */
    public static void check(Context context, String[] permissions, String rationale, Object options,
            PermissionHandler handler) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            handler.onGranted();
        } else {
            handler.onDenied(context, missing);
        }
    }
}
