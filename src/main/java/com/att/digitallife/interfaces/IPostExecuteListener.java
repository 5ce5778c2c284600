package com.att.digitallife.interfaces;

/**
 * Capitalised OnPostExecute cannot collide with AsyncTask's own onPostExecute in an implementer.
 */
public interface IPostExecuteListener {

    /**
     * Called by AsyncTask's onPostExecute method with the code returned by the backend call.
     *
     * @param okCode
     *            the backend code that comes from the save operation
     *
     */
    public void OnPostExecute(String okCode);
}
