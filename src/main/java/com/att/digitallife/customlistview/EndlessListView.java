package com.att.digitallife.customlistview;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * List that asks its listener for the next page once its last row scrolls into view. It asks
 * once per row count, so a page that adds no rows is not requested again.
 */
public class EndlessListView extends ListView implements AbsListView.OnScrollListener {

    public interface EndlessListener {
        /**
         * @param lastItem position of the last row shown when the request was made
         */
        void loadData(int lastItem);
    }

    private EndlessListener listener;
    private int requestedAt = -1;

    public EndlessListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public void setListener(EndlessListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (listener != null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && requestedAt != totalItemCount) {
            requestedAt = totalItemCount;
            listener.loadData(totalItemCount - 1);
        }
    }
}
