package com.att.app2.core.api.rest.data.Dashboard;

import com.google.gson.annotations.SerializedName;

/**
 * Data of a shortcut widget: the screen it opens, under the "navigationShortcut" key that Item
 * looks for.
 */
public class NavigationShortcutData {
    @SerializedName("navigationShortcut")
    private String target;

    public String getTarget() {
        return target;
    }
}
