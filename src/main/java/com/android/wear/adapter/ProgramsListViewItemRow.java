/*
 * Provides the row view for the programs list, inflated from its own layout with a label, an icon
 * drawn as text and an overlay container. It reacts to WearableListView's proximity callbacks by
 * animating the label and icon over 200 ms. Centered rows go to scale 1.2 and full opacity; other
 * rows go to scale 1.0 and 60% opacity.
 */
package com.android.wear.adapter;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.att.digitallife.android.phone22.R;

public class ProgramsListViewItemRow extends FrameLayout implements WearableListView.OnCenterProximityListener {

    private TextView text;
    private TextView icon;
    private RelativeLayout rlOverlay;


    public ProgramsListViewItemRow(Context context) {
        super(context);
        // The layout is inflated into this frame first so that the three lookups below find its
        // children.
        View.inflate(context, R.layout.programs_list_view_item, this);
        text = (TextView) findViewById(R.id.text);
        icon = (TextView) findViewById(R.id.ivIcon);
        rlOverlay=(RelativeLayout)findViewById(R.id.rlOverlay);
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

    public TextView getText() {
        return text;
    }

    public TextView getIconText() {
        return icon;
    }

    /**
     * The row never changes the overlay itself; other code reaches it only through this getter.
     */
    public RelativeLayout getRlOverlay() {
        return rlOverlay;
    }

}
