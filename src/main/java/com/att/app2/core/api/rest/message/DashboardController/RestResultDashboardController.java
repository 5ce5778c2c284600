/*
 * REST result wrapper that binds responseMessage as MessageDashboardController and returns it
 * through getBaseMessage.
 */
package com.att.app2.core.api.rest.message.DashboardController;

import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.BaseRestResult;
import com.google.gson.annotations.SerializedName;

public class RestResultDashboardController extends BaseRestResult {

    @SerializedName("responseMessage")
    public MessageDashboardController responseMessage;


    @Override
    public BaseMessage getBaseMessage() {

        return responseMessage;
    }
}
