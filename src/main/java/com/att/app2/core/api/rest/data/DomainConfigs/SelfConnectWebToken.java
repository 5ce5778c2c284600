/*
 * Wraps the single "webToken" string from a JSON response; Gson fills it and the getter returns it
 * unchanged.
 */
package com.att.app2.core.api.rest.data.DomainConfigs;

import com.google.gson.annotations.SerializedName;

public class SelfConnectWebToken {
    @SerializedName("webToken")
    private String webToken;

    @Override
    public String toString() {
        return "SelfConnectWebToken{" +
                "webToken='" + webToken + '\'' +
                '}';
    }

    public String getWebToken() {
        return webToken;
    }
}
