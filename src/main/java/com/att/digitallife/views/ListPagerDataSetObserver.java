package com.att.digitallife.views;

/**
 * Callback registered with a ListPagerDataAdapter to hear about data changes.
 */
public interface ListPagerDataSetObserver {

    /**
     * This is called when {@link ListPagerDataAdapter#notifyDataSetChanged()} is called.
     */
    void onDataChanged();
}
