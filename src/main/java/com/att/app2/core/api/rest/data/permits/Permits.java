/*
 * Gson-mapped permit record: each JSON key maps to one field of the same name, and every field has
 * a plain getter and setter with no checks or conversion. Dates, fees, terms and training days
 * stay as the strings the server sends, so any parsing or formatting is left to the caller;
 * installationNumber is the only numeric field and reads as 0 when its key is missing.
 */
package com.att.app2.core.api.rest.data.permits;

import com.google.gson.annotations.SerializedName;

public class Permits {

    /**
     * May be null after parsing if the key is absent, as with every String field here.
     */
    @SerializedName("permitNumber")
    private String permitNumber;

    @SerializedName("startDate")
    private String startDate;

    @SerializedName("expDate")
    private String expDate;

    @SerializedName("gatewayGuid")
    private String gatewayGuid;

    /**
     * A primitive int, so a JSON null or absent key leaves 0 and a non-integer value makes Gson
     * fail to parse.
     */
    @SerializedName("installationNumber")
    private int installationNumber;

    @SerializedName("agencyName")
    private String agencyName;

    /**
     * Kept as text, so amounts are not validated or rounded here.
     */
    @SerializedName("renewalFee")
    private String renewalFee;

    @SerializedName("permitType")
    private String permitType;

    @SerializedName("status")
    private String status;

    @SerializedName("permDiscountType")
    private String permDiscountType;

    @SerializedName("trainingDays")
    private String trainingDays;

    @SerializedName("permitFee")
    private String permitFee;

    @SerializedName("renewalTerm")
    private String renewalTerm;

    @SerializedName("permPm")
    private String permPm;

    @Override
    public String toString() {
        // String fields are quoted in the output while installationNumber, renewalFee and
        // permitFee are not, so a null fee prints as null and a text fee prints unquoted.
        return "Permits{" +
                "permitNumber='" + permitNumber + '\'' +
                ", startDate='" + startDate + '\'' +
                ", expDate='" + expDate + '\'' +
                ", gatewayGuid='" + gatewayGuid + '\'' +
                ", installationNumber=" + installationNumber +
                ", agencyName='" + agencyName + '\'' +
                ", renewalFee=" + renewalFee +
                ", permitType='" + permitType + '\'' +
                ", status='" + status + '\'' +
                ", permDiscountType='" + permDiscountType + '\'' +
                ", trainingDays='" + trainingDays + '\'' +
                ", permitFee=" + permitFee +
                ", renewalTerm='" + renewalTerm + '\'' +
                ", permPm='" + permPm + '\'' +
                '}';
    }

    public String getPermitNumber() {
        return permitNumber;
    }

    /**
     * Setters store the value as given, including null or empty strings.
     */
    public void setPermitNumber(String permitNumber) {
        this.permitNumber = permitNumber;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * Returns the raw string; no date format is applied or checked here.
     */
    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public String getGatewayGuid() {
        return gatewayGuid;
    }

    public void setGatewayGuid(String gatewayGuid) {
        this.gatewayGuid = gatewayGuid;
    }

    /**
     * Returns 0 when the field was never set, which cannot be told apart from a real zero.
     */
    public int getInstallationNumber() {
        return installationNumber;
    }

    public void setInstallationNumber(int installationNumber) {
        this.installationNumber = installationNumber;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }

    /**
     * Returns the fee string unchanged; callers that need a number must parse it themselves.
     */
    public String getRenewalFee() {
        return renewalFee;
    }

    public void setRenewalFee(String renewalFee) {
        this.renewalFee = renewalFee;
    }

    public String getPermitType() {
        return permitType;
    }

    public void setPermitType(String permitType) {
        this.permitType = permitType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPermDiscountType() {
        return permDiscountType;
    }

    public void setPermDiscountType(String permDiscountType) {
        this.permDiscountType = permDiscountType;
    }

    public String getTrainingDays() {
        return trainingDays;
    }

    public void setTrainingDays(String trainingDays) {
        this.trainingDays = trainingDays;
    }

    public String getPermitFee() {
        return permitFee;
    }

    public void setPermitFee(String permitFee) {
        this.permitFee = permitFee;
    }

    public String getRenewalTerm() {
        return renewalTerm;
    }

    public void setRenewalTerm(String renewalTerm) {
        this.renewalTerm = renewalTerm;
    }

    public String getPermPm() {
        return permPm;
    }

    public void setPermPm(String permPm) {
        this.permPm = permPm;
    }
}
