package com.att.digitallife.customlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * List whose rows can be dragged to a new place. The list given to setDeviceList must be the one
 * the adapter shows: dragDropList picks up a row (from a long press), the row then follows the
 * finger, moving in that list as it crosses other rows, until the finger is lifted.
 */
public class RearrangeListView extends ListView {

    private List<Object> items;
    private int dragPosition = INVALID_POSITION;

    public RearrangeListView(Context context) {
        super(context);
    }

    public RearrangeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RearrangeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressWarnings("unchecked")
    public void setDeviceList(ArrayList<?> list) {
        items = (List<Object>) list;
    }

    /**
     * @return the items in their current order, or null before a list was set
     */
    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> modifyCameraOrder() {
        return items == null ? null : new ArrayList<T>((List<T>) (List<?>) items);
    }

    public void dragDropList(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            dragPosition = position;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition(getWidth() / 2, (int) event.getY());
                if (target != INVALID_POSITION && target != dragPosition && target < items.size()) {
                    items.add(target, items.remove(dragPosition));
                    dragPosition = target;
                    ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                break;
        }
        return super.onTouchEvent(event);
    }
}
