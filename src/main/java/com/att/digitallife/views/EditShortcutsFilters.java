/*
 * Inflates the layout whose resource id is passed in, adding it as children of this LinearLayout,
 * and marks the devicesShortcuts view as selected on creation. onClick has an empty body, so
 * clicks routed to it change nothing.
 */
package com.att.digitallife.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.att.digitallife.android.phone22.R;

public class EditShortcutsFilters extends LinearLayout implements View.OnClickListener{
    private View line, line1;
    private Context context;
    private TextView activitiesShortcuts = null, navigationShortcuts = null;
    int layoutResourceID;

    public EditShortcutsFilters(Context context, int layoutResourceID) {
        super(context);
        this.layoutResourceID = layoutResourceID;
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views directly, so devicesShortcuts can
        // be found right after.
        inflater.inflate(layoutResourceID, this);
        findViewById(R.id.devicesShortcuts).setSelected(true);
    }

    @Override
    public void onClick(View currentView) {
    }
}
