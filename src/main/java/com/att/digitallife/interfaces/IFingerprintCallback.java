/*
 * Fingerprint outcomes: success, error, one failure with a block-mode flag, and three failures.
 */
package com.att.digitallife.interfaces;

public interface IFingerprintCallback {
    void onAuthenticated();
    void onError();
    void onFailedOnce(boolean activateBlockMode);
    void onFailedThrice();
}
