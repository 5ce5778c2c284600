/*
 * Builds the view for one device row in a wearable list. It inflates the row layout into itself,
 * looks up its child views once, and hands them out through getters so an adapter can fill them
 * in. As the list scrolls, WearableListView calls the two center-proximity callbacks. For the
 * centered row they make the icon, name, status bar and caret fully opaque and enlarge the icon;
 * for every other row they dim those views.
 */
package com.android.wear.adapter;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.att.digitallife.android.phone22.R;

public class AllDevicesListViewItemRow extends FrameLayout implements WearableListView.OnCenterProximityListener {

    /**
     * The icon and alert views are TextViews, so callers set their content as text rather than as
     * images.
     */
    private TextView ivIcon, ivAlert;
    private TextView tvDeviceName, tvDeviceStatus, tvStatusDivider, tvDeviceStatus2, caretRight;
    private LinearLayout llStatusBar;
    private RelativeLayout rlOverlay;

    /**
     * Inflation must come before the lookups: findViewById searches the children that inflate has
     * just attached to this frame, and every field would be null otherwise.
     */
    public AllDevicesListViewItemRow(Context context) {
        super(context);
        View.inflate(context, R.layout.all_devices_list_view_item, this);
        ivIcon = (TextView) findViewById(R.id.ivIcon);
        ivAlert = (TextView) findViewById(R.id.ivAlert);
        tvDeviceName = (TextView) findViewById(R.id.tvDeviceName);
        tvDeviceStatus = (TextView) findViewById(R.id.tvDeviceStatus);
        tvStatusDivider = (TextView) findViewById(R.id.tvStatusDivider);
        tvDeviceStatus2 = (TextView) findViewById(R.id.tvDeviceStatus2);
        caretRight = (TextView) findViewById(R.id.caretRight);
        llStatusBar= (LinearLayout)findViewById(R.id.llStatusBar);
        rlOverlay=(RelativeLayout) findViewById(R.id.rlOverlay);
    }

    @Override
    public void onCenterPosition(boolean b) {
        // A zero duration applies the change at once instead of animating it. Only the icon grows
        // (scale 1.2); the name, status bar and caret stay at scale 1.0 and only return to full
        // opacity.
        ivIcon.animate().scaleX(1.2f).scaleY(1.2f).alpha(1)
                .setDuration(0);
        tvDeviceName.animate().scaleX(1.0f).scaleY(1.0f).alpha(1)
                .setDuration(0);
        llStatusBar.animate().scaleX(1.0f).scaleY(1.0f).alpha(1)
                .setDuration(0);
        caretRight.animate().scaleX(1.0f).scaleY(1.0f).alpha(1)
                .setDuration(0);
    }

    @Override
    public void onNonCenterPosition(boolean b) {
        // Reverses the centered look: the icon goes back to scale 1.0 and all four views drop to
        // 60% opacity. The alert view, the overlay and the status texts are not touched directly
        // here.
        ivIcon.animate().scaleX(1.0f).scaleY(1.0f).alpha(0.6f)
                .setDuration(0);
        tvDeviceName.animate().scaleX(1.0f).scaleY(1.0f).alpha(0.6f)
                .setDuration(0);
        llStatusBar.animate().scaleX(1.0f).scaleY(1.0f).alpha(0.6f)
                .setDuration(0);
        caretRight.animate().scaleX(1.0f).scaleY(1.0f).alpha(0.6f)
                .setDuration(0);
    }


    public TextView getTvDeviceNameText() {
        return tvDeviceName;
    }

    public TextView getTvDeviceStatus() {
        return tvDeviceStatus;
    }

    public TextView getTvStatusDivider() {
        return tvStatusDivider;
    }

    public TextView getTvDeviceStatus2() {
        return tvDeviceStatus2;
    }

    public TextView getCaretRight(){return caretRight;}

    public TextView getIconText() {
        return ivIcon;
    }

    public LinearLayout getLlStatusBar() {
        return llStatusBar;
    }

    public RelativeLayout getRlOverlay() {
        return rlOverlay;
    }

    public TextView getIvAlert() {
        return ivAlert;
    }
}
