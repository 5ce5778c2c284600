/*
 * Turns this message's object content into a BillingAddress by writing the inherited content back
 * out as JSON text and parsing that text with Gson.
 */
package com.att.app2.core.api.rest.message.UserProfilesController;

import com.att.app2.core.api.rest.data.UserProfiles.BillingAddress;
import com.att.app2.core.api.rest.message.BaseMessageObject;
import com.google.gson.Gson;

public class MessageBillingAddress extends BaseMessageObject
{
    // ---------- Constructors -----------
    public MessageBillingAddress()  { super(); }

    // ---------- Utility Methods ---------
    public BillingAddress getContent()
    {
        try {
            Gson gson = new Gson();
            String json = content.toJSONString();
            BillingAddress billingAddress = gson.fromJson(json, BillingAddress.class);
            return billingAddress;
        }
        catch (Exception e) {
            // Any failure returns null instead of throwing, so callers must check for null. This
            // includes a null content field, which throws inside the try, and JSON that Gson
            // cannot map onto BillingAddress.
            return null;
        }
    }
}
