/*
 * Provides the row view for the navigation list: it inflates its layout and keeps its label and
 * icon views. On WearableListView's proximity callbacks it animates both views over 200 ms, to
 * scale 1.2 and full opacity when centered and back to scale 1.0 and 60% opacity otherwise.
 */
package com.android.wear.adapter;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.att.digitallife.android.phone22.R;

public class NavigationListViewItemRow extends FrameLayout implements WearableListView.OnCenterProximityListener{
    private TextView text;
    private TextView icon;
    public NavigationListViewItemRow(Context context) {
        super(context);
        // Inflation attaches the layout's children to this frame before the lookups below search
        // them; reversing the order would leave both fields null.
        View.inflate(context,R.layout.navigation_list_view_item,this);
        text=(TextView)findViewById(R.id.text);
        icon=(TextView)findViewById(R.id.ivIcon);

    }
    @Override
    public void onCenterPosition(boolean b) {
        text.animate().scaleX(1.2f).scaleY(1.2f).alpha(1)
                .setDuration(200);
        icon.animate().scaleX(1.2f).scaleY(1.2f).alpha(1)
                .setDuration(200);

    }
    @Override
    public void onNonCenterPosition(boolean b) {
        text.animate().scaleX(1.0f).scaleY(1.0f).alpha(0.6f)
                .setDuration(200);
        icon.animate().scaleX(1.0f).scaleY(1.0f).alpha(0.6f)
                .setDuration(200);
    }
    /**
     * The adapter fills the row only through these two getters.
     */
    public TextView getText(){return text;}
    public TextView getIconText(){return icon;}

}
