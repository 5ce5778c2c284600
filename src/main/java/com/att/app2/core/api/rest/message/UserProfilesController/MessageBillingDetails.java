/*
 * Turns this message's object content into a BillingDetails by writing the inherited content out
 * as JSON text and parsing it with Gson.
 */
package com.att.app2.core.api.rest.message.UserProfilesController;

import com.att.app2.core.api.rest.data.UserProfiles.BillingDetails;
import com.att.app2.core.api.rest.message.BaseMessageObject;
import com.google.gson.Gson;

public class MessageBillingDetails extends BaseMessageObject
{
    // ---------- Constructors -----------
    public MessageBillingDetails()  { super(); }

    // ---------- Utility Methods ---------
    public BillingDetails getContent()
    {
        try {
            Gson gson = new Gson();
            String json = content.toJSONString();
            BillingDetails billingDetails = gson.fromJson(json, BillingDetails.class);
            return billingDetails;
        }
        catch (Exception e) {
            // Null is the only failure signal. A null content field or a parse error both end up
            // here, so callers must check the result before using it.
            return null;
        }
    }
}
