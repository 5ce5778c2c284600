/*
 * One dashboard tile: an identifier, a Layout, and a raw data payload whose concrete type is
 * worked out on first read. Gson leaves the payload as generic maps or lists. getData
 * re-serializes it to JSON, looks for marker keys, parses it into an Inbox list, AlarmData,
 * WeatherData, CareActivity, DeviceData, GoalData, CareData, NavigationShortcutData, ProgramId or
 * Data, and caches the result. copy gives a tile with its own Layout but the same raw payload,
 * which is converted again on that tile's first getData.
 */
package com.att.app2.core.api.rest.data.Dashboard;

import com.att.app2.core.api.rest.data.Inbox.Inbox;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Item {
    @SerializedName("identifier")
    private String identifier;
    @SerializedName("data")
    private Object data;
    @SerializedName("layout")
    private Layout layout;

    /**
     * Holds the converted payload. It is transient, so Gson neither writes nor reads it.
     */
    private transient Object dataCache;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Converts on the first call and then returns the same object. When the conversion yields
     * null, as for a null payload serialized to "null", the cache stays empty and the next call
     * converts again.
     */
    public Object getData() {
        if (dataCache == null) {
            dataCache = getRealData();
        }
        return dataCache;
    }

    public void setData(Object objectData) {
        this.data = objectData;
    }

    private Object getRealData() {
        Object rc;
        Gson gson = new Gson();

        // A JSON array payload becomes a list in which every element is round-tripped through JSON
        // into an Inbox, whatever keys that element holds.
        if (this.data instanceof ArrayList) {
            ArrayList<Inbox> object = new ArrayList<>();
            for (int i = 0; i < ((ArrayList) this.data).size(); i++) {
                String gsonItem = gson.toJson(((ArrayList) this.data).get(i));
                Inbox inbox = gson.fromJson(gsonItem, Inbox.class);
                object.add(inbox);
            }
            rc = object;
        } else {
            // The tests below are substring matches on the whole JSON text, so a nested key also
            // counts, and the first match wins. For example, {"type":"cam","percent":5} becomes
            // DeviceData because type is tested before percent.
            String gsonData = gson.toJson(data);
            if (gsonData.contains("\"status\":")) {
                rc = gson.fromJson(gsonData, AlarmData.class);
            } else if (gsonData.contains("\"temperature\":")) {
                rc = gson.fromJson(gsonData, WeatherData.class);
            } else if (gsonData.contains("\"yesterdayPercentComplete\":")) {
                rc = gson.fromJson(gsonData, CareActivity.class);
            } else if (gsonData.contains("\"type\":")) {
                rc = gson.fromJson(gsonData, DeviceData.class);
            } else if (gsonData.contains("\"percent\":")) {
                rc = gson.fromJson(gsonData, GoalData.class);
            } else if (gsonData.contains("\"nonUrgent\":")) {
                rc = gson.fromJson(gsonData, CareData.class);
            } else if (gsonData.contains("\"navigationShortcut\":")) {
                rc = gson.fromJson(gsonData, NavigationShortcutData.class);
            } else if (gsonData.contains(programIdJson)) {
                rc = gson.fromJson(gsonData, ProgramId.class);
            } else {
                String gsonD = gson.toJson(this.data);
                rc = gson.fromJson(gsonD, Data.class);
            }
        }
        return rc;
    }


    private static final String programIdJson = "\"programId\":";

    public Layout getLayout() {
        return layout;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
    }

    public Item copy() {
        Item item = new Item();
        item.setData(this.data);
        item.setLayout(this.layout.copy());
        item.setIdentifier(this.identifier);
        return item;
    }

    @Override
    public String toString() {
        return "Item{" +
                "identifier='" + identifier + '\'' +
                ", data=" + getData() +
                ", layout=" + layout +
                '}';
    }
}
