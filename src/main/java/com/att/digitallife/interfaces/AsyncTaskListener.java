package com.att.digitallife.interfaces;

/**
 * Class Notes: This should be implemented by any class which wants to be notified of events of
 * AsyncTask
 */
public interface AsyncTaskListener {
    /**
     * This event occurs before the Asynctask starts execution.
     *
     */
    public void onPreExecute();

    /**
     * Triggered when a progress update takes place.
     *
     * @param percentCompleted A value depicting how much progress is completed so far
     */
    public void onProgressUpdate(int percentCompleted);

    /**
     * Triggered when the asynctask completes its execution.
     *
     * @param params An object of the result sent after completion of required method
     *        i.e.doInBackground.
     */
    public void onPostExecute(Object params);

    /**
     * Triggered when the asynctask is canceled.
     */
    public void onCancelled();

}
