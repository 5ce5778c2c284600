/*
 * Turns this message's object content into DataUsageDetails by writing the inherited content out
 * as JSON text and parsing it with Gson.
 */
package com.att.app2.core.api.rest.message.datamanagementcontroller;

import com.att.app2.core.api.rest.data.datamanagement.DataUsageDetails;
import com.att.app2.core.api.rest.message.BaseMessageObject;
import com.google.gson.Gson;

public class MessageDataUsageDetails extends BaseMessageObject
{
    // ---------- Constructors -----------
    public MessageDataUsageDetails()  { super(); }

    // ---------- Utility Methods ---------
    public DataUsageDetails getContent()
    {
        Gson gson = new Gson();
        try {
            DataUsageDetails dataUsageDetails = gson.fromJson(content.toJSONString(), DataUsageDetails.class);
            return dataUsageDetails;
        }
        catch (Exception e) {
            // Both a null content field and a mapping failure end here, so callers receive null
            // and cannot tell the two cases apart.
            return null;
        }
    }
}
