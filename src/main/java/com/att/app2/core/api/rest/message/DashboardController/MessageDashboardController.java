/*
 * Reads dashboard data from the array content: getContent maps the whole content onto one
 * Dashboard, while getContentArray builds one per element; both return null instead of throwing.
 */
package com.att.app2.core.api.rest.message.DashboardController;

import com.att.app2.core.api.rest.data.Dashboard.Dashboard;
import com.att.app2.core.api.rest.message.BaseMessageArray;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageDashboardController extends BaseMessageArray {

    private final String DASHBOARD = "dashboard";
    private final String NAME = "name";

    public Dashboard getContent() {
        Gson gson = new Gson();
        try {
            return gson.fromJson(content.toJSONString(), Dashboard.class);
        } catch (Exception e) {
        }
        return null;
    }

    public ArrayList<Dashboard> getContentArray() {
        ArrayList<Dashboard> dashboards = new ArrayList<Dashboard>();
        Gson gson = new Gson();
        try {
            JSONArray array = new JSONArray(content.toJSONString());
            for (int i = 0; i < array.length(); i++) {
                // Each element must be an object holding a dashboard object and a name string; a
                // missing key or non-object element throws, and the whole result becomes null.
                JSONObject obj = (JSONObject) array.get(i);
                Dashboard dashboard = gson.fromJson(obj.getJSONObject(DASHBOARD).toString(), Dashboard.class);
                // The name sits beside the dashboard object rather than inside it, so it is set
                // after Gson builds the Dashboard.
                dashboard.setName(obj.getString(NAME));
                dashboards.add(dashboard);
            }
            return dashboards;
        }catch (Exception e){

        }
        return null;
    }
}
