/*
 * Stand-in for the app-performance monitoring SDK, an outside library that no package registry
 * serves. It records no sessions: ending the current session is logged.
 */
package com.ca.integration;

import android.util.Log;

public final class CaMDOIntegration {

    private CaMDOIntegration() {
    }

    public static void stopCurrentSession() {
        Log.d("CaMDOIntegration", "current session stopped");
    }
}
