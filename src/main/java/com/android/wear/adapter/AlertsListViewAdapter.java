/*
 * Feeds a WearableListView with one row per alert. Each row shows the alert's device name as its
 * title and a localized description chosen from the alert's type. The list given to the
 * constructor or to refreshUI is held by reference and read again on every bind. getItemCount
 * treats a null list as empty. Rows are AlertsListViewItemRow views built from the stored context,
 * and binding fills their two text views through its getters.
 */
package com.android.wear.adapter;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.ViewGroup;

import com.android.wear.pojo.AlertDataMap;
import com.android.wear.utilities.DLWearAppConstants;
import com.att.digitallife.android.phone22.R;

import java.util.ArrayList;
import java.util.List;

public class AlertsListViewAdapter extends WearableListView.Adapter implements DLWearAppConstants {
    private Context context;
    /**
     * Read directly by getItemCount and onBindViewHolder; it may be null, in which case the list
     * shows no rows.
     */
    private List<AlertDataMap> allAlerts;

    public AlertsListViewAdapter(Context context, List<AlertDataMap> allAlerts) {
        this.context = context;
        this.allAlerts = allAlerts;
    }

    /**
     * Swaps in the new list as a whole and asks the view to rebind every row; passing null empties
     * the list because getItemCount then returns 0.
     */
    public void refreshUI(ArrayList<AlertDataMap> alert){
        allAlerts = alert;
        notifyDataSetChanged();
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType argument is not used, so every row gets the same freshly inflated layout.
        return new WearableListView.ViewHolder(new AlertsListViewItemRow(context));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates AlertsListViewItemRow views.
        AlertsListViewItemRow itemView = (AlertsListViewItemRow) holder.itemView;
        AlertDataMap alert = allAlerts.get(position);
        itemView.getTvAlertTitle().setText(alert.getDeviceName());
        itemView.getTvAlertDescription().setText(getDetailedMessageForAlert(alert.getType()));
    }

    /**
     * Maps a raw alert type to a localized string by testing it case-insensitively against a fixed
     * series of type keys, first match wins; for example "Motion-Detected" matches
     * "motion-detected" and yields the motion text. A type that matches no key is returned
     * unchanged, so the row shows the raw type, and a null type returns null.
     */
    public String getDetailedMessageForAlert(String alertType) {
        String alertMessage = alertType;

        // The constant is the receiver, so a null alertType makes each equalsIgnoreCase return
        // false instead of throwing.
        if ("opened".equalsIgnoreCase(alertType)) {
            alertMessage = context.getResources().getString(R.string.opened);
        } else if ("motion-detected".equalsIgnoreCase(alertType)) {
            alertMessage = context.getResources().getString(R.string.text_detected_motion);
        } else if ("glass-breakage-detected".equalsIgnoreCase(alertType)) {
            alertMessage = context.getResources().getString(R.string.text_detected_glass_break);
        } else if ("TAMPER".equalsIgnoreCase(alertType)) {
            alertMessage = context.getResources().getString(R.string.text_tamper);
        } else if ("co-alarm".equalsIgnoreCase(alertType)) {
            alertMessage = context.getResources().getString(R.string.text_detected_co);
        } else if ("smoke-alarm".equalsIgnoreCase(alertType)) {
            alertMessage = context.getResources().getString(R.string.text_detected_smoke);
        } else if ("police".equalsIgnoreCase(alertType)) {
            alertMessage = context.getResources().getString(R.string.text_police_called);
        } else if ("fire".equalsIgnoreCase(alertType)) {
            alertMessage = context.getResources().getString(R.string.text_fire_called);
        } else if ("medical".equalsIgnoreCase(alertType)) {
            alertMessage = context.getResources().getString(R.string.text_emergency_called);
        } else if ("LOW_BATTERY".equalsIgnoreCase(alertType)) {
            alertMessage = context.getResources().getString(R.string.text_low_battery);
        } else if ("REPLACE_BATTERY".equalsIgnoreCase(alertType)) {
            alertMessage = context.getResources().getString(R.string.text_replace_battery);
        } else if ("BATTERY_DISCONNECTED".equalsIgnoreCase(alertType)) {
            alertMessage = context.getResources().getString(R.string.text_battery_disconnected);
        } else if ("AC_POWER_LOST".equalsIgnoreCase(alertType)) {
            alertMessage = context.getResources().getString(R.string.text_lost_ac_power);
        } else if ("pin-tamper".equalsIgnoreCase(alertType)) {
            alertMessage = context.getResources().getString(R.string.text_pin_tamper);
        } else if ("Low_Storage".equalsIgnoreCase(alertType)) {
            alertMessage = context.getResources().getString(R.string.text_low_storage_10);
        } else if ("OFFLINE".equalsIgnoreCase(alertType)) {
            alertMessage = context.getResources().getString(R.string.text_gone_offline);
        } else if ("LOW_BANDWIDTH".equalsIgnoreCase(alertType)) {
            alertMessage = context.getResources().getString(R.string.cameraLowBandWidthDescription);
        }

        return alertMessage;
    }

    @Override
    public int getItemCount() {
        return allAlerts == null ? 0 : allAlerts.size();
    }
}
