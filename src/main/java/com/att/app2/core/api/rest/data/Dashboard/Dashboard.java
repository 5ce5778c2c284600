package com.att.app2.core.api.rest.data.Dashboard;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A dashboard: its widget items and the service it belongs to. The name travels beside it in the
 * dashboard list, see MessageDashboardController.
 */
public class Dashboard {
    @SerializedName("name")
    private String name;
    @SerializedName("items")
    private ArrayList<Item> items;
    @SerializedName("defaultDashboard")
    private boolean defaultDashboard;
    @SerializedName("care")
    private boolean care;
    @SerializedName("service")
    private String service;

    /**
     * Makes this a new dashboard with the given name and no items.
     */
    public void initializeEmpty(String name) {
        this.name = name;
        this.items = new ArrayList<Item>();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public boolean isDefaultDashboard() {
        return defaultDashboard;
    }

    public void setDefaultDashboard(boolean defaultDashboard) {
        this.defaultDashboard = defaultDashboard;
    }

    public boolean isCare() {
        return care;
    }

    public void setCare(boolean care) {
        this.care = care;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    /**
     * Dashboards of the same service and care flag are the same dashboard, so an edited copy
     * replaces its original in a list.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Dashboard && care == ((Dashboard) o).care
                && (service == null ? ((Dashboard) o).service == null : service.equals(((Dashboard) o).service));
    }

    @Override
    public int hashCode() {
        return (service == null ? 0 : service.hashCode()) + (care ? 1 : 0);
    }
}
