package com.att.digitallife.interfaces;

/**
 * Gets notified when user clicks cancel during create/clone operation.
 *
 */
public interface IOnCancelDashboardCreationListener {

    /**
     * Fires on cancel of either a create or a clone; no reason passed.
     */
    public void onDashboardCreationCancelled();
}
