// Stand-in for an outside library (the wearable support library) that no registry serves.
// A vertical list (built on ListView here) that shows its adapter's rows, reports row clicks,
// scroll offsets and the central row, with only the members the watch code uses.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Built on ListView in this stub, unlike the library's WearableListView, which extends
 * RecyclerView; the row clicks, scroll reports and central-row tracking are all worked out here
 * from ListView callbacks.
 */
public class WearableListView extends ListView {
    private ClickListener clickListener;
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private int absoluteScroll;
    private int centralPosition = -1;

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setOnItemClickListener((parent, view, position, id) -> {
            if (clickListener != null) {
                clickListener.onClick(((Adapter) getAdapter()).holders.get(view));
            }
        });
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                for (OnScrollListener l : scrollListeners) {
                    l.onScrollStateChanged(scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                onListScrolled();
            }
        });
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    // Called after every layout and scroll step: reports the offset and tells each row
    // whether it is the one nearest the middle of the list.
    private void onListScrolled() {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        View first = getChildAt(0);
        int scroll = getFirstVisiblePosition() * first.getHeight() - (first.getTop() - getPaddingTop());
        if (scroll != absoluteScroll) {
            for (OnScrollListener l : scrollListeners) {
                l.onScroll(scroll - absoluteScroll);
                l.onAbsoluteScrollChange(scroll);
            }
            absoluteScroll = scroll;
        }
        int middle = getHeight() / 2, central = 0, best = Integer.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - middle);
            if (distance < best) {
                best = distance;
                central = i;
            }
        }
        for (int i = 0; i < count; i++) {
            if (getChildAt(i) instanceof OnCenterProximityListener) {
                OnCenterProximityListener row = (OnCenterProximityListener) getChildAt(i);
                if (i == central) {
                    row.onCenterPosition(true);
                } else {
                    row.onNonCenterPosition(true);
                }
            }
        }
        if (getFirstVisiblePosition() + central != centralPosition) {
            centralPosition = getFirstVisiblePosition() + central;
            for (OnScrollListener l : scrollListeners) {
                l.onCentralPositionChanged(centralPosition);
            }
        }
    }

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        /**
         * Never called in this stub; the library calls it when the empty area above the first row
         * is tapped.
         */
        void onTopEmptyRegionClick();
    }

    public interface OnScrollListener {
        void onScroll(int scroll);

        void onAbsoluteScrollChange(int scroll);

        void onScrollStateChanged(int scrollState);

        void onCentralPositionChanged(int centralPosition);
    }

    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);

        void onNonCenterPosition(boolean animate);
    }

    /**
     * Only keeps the row view; the library's ViewHolder extends RecyclerView.ViewHolder.
     */
    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    // Rows are made by onCreateViewHolder, reused as the list scrolls, and filled by onBindViewHolder.
    public abstract static class Adapter extends BaseAdapter {
        private final Map<View, ViewHolder> holders = new HashMap<>();

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public abstract int getItemCount();

        @Override
        public int getCount() {
            return getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = holders.get(convertView);
            if (holder == null) {
                holder = onCreateViewHolder(parent, 0);
                holders.put(holder.itemView, holder);
            }
            onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }
}
