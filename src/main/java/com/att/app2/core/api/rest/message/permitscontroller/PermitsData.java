/*
 * Turns an array-shaped message into a list of Permits by writing the inherited array content out
 * as JSON text and parsing it with Gson.
 */
package com.att.app2.core.api.rest.message.permitscontroller;

import com.att.app2.core.api.rest.data.permits.Permits;
import com.att.app2.core.api.rest.message.BaseMessageArray;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PermitsData extends BaseMessageArray
{

    public PermitsData() {super();}

    public ArrayList<Permits> getContent()
    {
        try {
            Gson gson = new Gson();
            // The TypeToken keeps the Permits element type through erasure, so each list entry is
            // a Permits object rather than a generic map.
            Type listType = new TypeToken<ArrayList<Permits>>() {}.getType();
            ArrayList<Permits> permits = gson.fromJson(content.toJSONString(), listType);
            return permits;
        }
        catch (Exception e) {
            // Returns null, not an empty list, when content is null or cannot be parsed.
            return null;
        }
    }

}
