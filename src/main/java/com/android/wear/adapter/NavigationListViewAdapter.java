/*
 * Feeds a list of navigation entries to a WearableListView. Each position is bound to a
 * NavigationListViewItemRow whose label and icon text come from the entry at that index.
 */
package com.android.wear.adapter;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.ViewGroup;

import com.android.wear.pojo.NavigationListViewItem;

import java.util.List;

public class NavigationListViewAdapter extends WearableListView.Adapter {
    private Context context;
    private List<NavigationListViewItem> navigationListViewItems;

    public NavigationListViewAdapter(Context context,List<NavigationListViewItem> navigationListViewItems) {
        super();
        this.context = context;
        this.navigationListViewItems=navigationListViewItems;
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new WearableListView.ViewHolder(new NavigationListViewItemRow(context));
    }
    @Override
    public void onBindViewHolder(WearableListView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only creates NavigationListViewItemRow views.
        NavigationListViewItemRow itemRow = (NavigationListViewItemRow) viewHolder.itemView;
        NavigationListViewItem navigationListViewItem=null;
        navigationListViewItem=navigationListViewItems.get(i);
        itemRow.getText().setText(navigationListViewItem.text);
        // The icon is drawn as text, so imageRes is set as a string, not as a resource id.
        itemRow.getIconText().setText(navigationListViewItem.imageRes);
        // Code that later reads this row's tag gets the entry's label rather than its position.
        itemRow.setTag(navigationListViewItem.text);
    }
    @Override
    public int getItemCount() {
        // The list is read directly, so it must be non-null when the adapter is attached.
        return navigationListViewItems.size();
    }
}
