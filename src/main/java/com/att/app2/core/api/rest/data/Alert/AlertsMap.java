/*
 * Holds a count and a map from string keys to lists of Alert, both filled by Gson from the keys
 * count and alerts.
 */
package com.att.app2.core.api.rest.data.Alert;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class AlertsMap {
    /**
     * The initializers run through the implicit no-arg constructor, so an absent key leaves 0 or
     * an empty map. An explicit JSON null still stores null. The count is never computed from the
     * map.
     */
    @SerializedName("count")
    private Integer count = 0;

    @SerializedName("alerts")
    private HashMap<String, ArrayList<Alert>> alerts = new HashMap<>();

    public HashMap<String, ArrayList<Alert>> getAlerts() {
        return alerts;
    }

    public Integer getCount() {
        return count;
    }

    @Override
    public String toString() {
        return "AlertsMap{" +
                "count=" + count +
                ", alerts=" + alerts +
                '}';
    }
}
