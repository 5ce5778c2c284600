/*
 * Gson-filled disk quota figures; byte totals arrive as doubles and the getters turn them into
 * whole longs, either as bytes or shifted down to mebibytes.
 */
package com.att.app2.core.api.rest.data.datamanagement;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class DataUsageDetails {

    @SerializedName("autoPurge")
    private boolean autoPurge;

    @SerializedName("diskQuotaRemainingPercent")
    private int diskQuotaRemainingPercent;

    @SerializedName("totalBytesAllowed")
    private double totalBytesAllowed;

    @SerializedName("totalBytesUsed")
    private double totalBytesUsed;

    public boolean isAutoPurge() {
        return autoPurge;
    }

    public int getDiskQuotaRemainingPercent() {
        return diskQuotaRemainingPercent;
    }

    /**
     * Size in bytes
     */
    public long getTotalBytesAllowed() {
        // new BigDecimal(double) keeps the exact binary value and toPlainString avoids exponent
        // notation, so 1.0E9 becomes 1000000000; a fractional value such as 1.5 leaves a decimal
        // point, and that or a value beyond the long range makes Long.parseLong throw
        // NumberFormatException.
        BigDecimal bigDecimal = new BigDecimal(totalBytesAllowed);
        long simpleLong = Long.parseLong(bigDecimal.toPlainString());
        return simpleLong;
    }

    public long getTotalBytesUsed() {
        BigDecimal bigDecimal = new BigDecimal(totalBytesUsed);
        long simpleLong = Long.parseLong(bigDecimal.toPlainString());
        return simpleLong;
    }

    public long getTotalBytesAllowedInMB() {
        BigDecimal bigDecimal = new BigDecimal(totalBytesAllowed);
        // Shifting right by 20 divides by 1048576 and drops the remainder, so 5242880 bytes gives
        // 5 and 1048575 gives 0.
        long simpleLong = Long.parseLong(bigDecimal.toPlainString()) >> 20;
        return simpleLong;
    }

    /**
     * Same conversion as the allowed total, applied to the used bytes.
     */
    public long getTotalBytesUsedInMb() {
        BigDecimal bigDecimal = new BigDecimal(totalBytesUsed);
        long simpleLong = Long.parseLong(bigDecimal.toPlainString()) >> 20;
        return simpleLong;
    }

    @Override
    public String toString() {
        // Prints the raw doubles, not the converted longs.
        return "DataUsageDetails{" +
                "autoPurge='" + autoPurge + '\'' +
                ", diskQuotaRemainingPercent='" + diskQuotaRemainingPercent + '\'' +
                ", totalBytesAllowed='" + totalBytesAllowed + '\'' +
                ", totalBytesUsed='" + totalBytesUsed + '\'' +
                '}';
    }
}
