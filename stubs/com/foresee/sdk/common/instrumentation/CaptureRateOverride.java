/*
 * Stand-in for the customer-survey SDK's capture-rate hook, an outside library that no package
 * registry serves. An activity implements it to name its screen capture rate; nothing captures.
 */
package com.foresee.sdk.common.instrumentation;

public interface CaptureRateOverride {

    int getCaptureRate();
}
