package com.att.app2.core.api.rest.data.UserProfiles;

import com.google.gson.annotations.SerializedName;

/**
 * Billing state of the account; an amount past due above 0 is warned about.
 */
public class BillingDetails {
    @SerializedName("totalAmountPastDue")
    private double totalAmountPastDue;

    public double getTotalAmountPastDue() {
        return totalAmountPastDue;
    }
}
