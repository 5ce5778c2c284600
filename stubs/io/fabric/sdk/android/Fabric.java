/*
 * Stand-in for the crash-reporting kit loader, an outside library that no package registry serves.
 * It only logs which kits the app starts; the kits themselves log locally.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Crashlytics... kits) {
        Log.i("Fabric", "started " + kits.length + " kit(s), reports are logged only");
    }
}
