package com.att.app2.core.callback;

/**
 * Callback
 * <P>
 *
 * Generic callback. The <code>update</code> method is called to execute the
 * callback.
 */
public interface Callback<T> {
    /**
     * Executes the callback.
     */
    void update();
}
