/*
 * Builds one alert list row by inflating the alert item layout into this FrameLayout and keeping
 * references to its title, description and urgent-controls views, which the adapter reads through
 * the getters when it binds a row.
 */
package com.android.wear.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.att.digitallife.android.phone22.R;

public class AlertsListViewItemRow extends FrameLayout{
    private TextView tvAlertTitle;
    private TextView tvAlertDescription;
    private LinearLayout llUrgentAlertControls;


    public AlertsListViewItemRow(Context context) {
        super(context);

        // Inflation must come before the findViewById calls, because the child views exist only
        // once the layout is attached to this frame; an id absent from the layout leaves its field
        // null.
        View.inflate(context, R.layout.alerts_list_view_item, this);
        tvAlertTitle = (TextView) findViewById(R.id.tvAlertTitle);
        tvAlertDescription = (TextView) findViewById(R.id.tvAlertDescription);
        llUrgentAlertControls = (LinearLayout)findViewById(R.id.llUrgentAlertControls);
    }

    public TextView getTvAlertTitle() {
        return tvAlertTitle;
    }

    public TextView getTvAlertDescription() {
        return tvAlertDescription;
    }

    public LinearLayout getLlUrgentAlertControls() {
        return llUrgentAlertControls;
    }

}
