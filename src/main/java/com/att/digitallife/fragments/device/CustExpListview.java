package com.att.digitallife.fragments.device;

import android.content.Context;
import android.widget.ExpandableListView;

/**
 * Expandable list nested as the child of an outer list: it measures at the full height of its
 * rows, so the outer list scrolls it instead of clipping it.
 */
public class CustExpListview extends ExpandableListView {

    public CustExpListview(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
