/*
 * Position, fixed flag and size of a dashboard tile, read from JSON by Gson. copy makes a separate
 * Layout, so edits to one tile's position or size leave the other tile alone, and Item.copy relies
 * on this.
 */
package com.att.app2.core.api.rest.data.Dashboard;

import com.google.gson.annotations.SerializedName;

public class Layout {
    @SerializedName("position")
    private Integer position;
    @SerializedName("fixed")
    private boolean fixed;
    @SerializedName("size")
    private String size;

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public boolean isFixed() {
        return fixed;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public Layout copy() {
        Layout l = new Layout();
        l.setSize(this.size);
        l.setPosition(this.position);
        // fixed has no setter, so the copy assigns the field directly.
        l.fixed = this.fixed;
        return l;
    }

    @Override
    public String toString() {
        return "Layout{" +
                "position=" + position +
                ", fixed=" + fixed +
                ", size=" + size +
                '}';
    }
}
