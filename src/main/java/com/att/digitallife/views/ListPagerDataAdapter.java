package com.att.digitallife.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for paged list data. Subclasses supply the count, the page capacity, and views by absolute
 * index, and call notifyDataSetChanged when the data changes.
 */
public abstract class ListPagerDataAdapter {

    /** list of observers */
    private final List<ListPagerDataSetObserver> dataSetObservers;

    /**
     * Creates an instance of the {@code ListPagerDataAdapter}.
     */
    public ListPagerDataAdapter() {
        dataSetObservers = new ArrayList<ListPagerDataSetObserver>();
    }

    /** Adds an observer to observe changes. */
    public void registerDataSetObserver(final ListPagerDataSetObserver observer) {
        // Registering the same observer twice has no effect, so it is notified once.
        if (!dataSetObservers.contains(observer)) {
            dataSetObservers.add(observer);
        }
    }

    /** Removes an existing observer. */
    public void unregisterDataSetObserver(final ListPagerDataSetObserver observer) {
        dataSetObservers.remove(observer);
    }

    /** Notifies all observers about a change. */
    public void notifyDataSetChanged() {
        // Observers are called in the order they were registered. One that registers or
        // unregisters during this loop makes the ArrayList iteration throw.
        for (final ListPagerDataSetObserver observer : dataSetObservers) {
            observer.onDataChanged();
        }
    }

    /*
     * Abstract methods
     */

    public abstract int getCount();

    public abstract int getCapacityPerPage();

    public abstract Object getItem(int absoluteIndex);

    public abstract View createView(Context context, ViewGroup viewGroup);

    public abstract void bindView(View view, int absoluteIndex);
}
