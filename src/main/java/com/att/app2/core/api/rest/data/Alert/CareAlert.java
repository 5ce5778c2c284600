/*
 * Describes one care alert as Gson reads it: type, chain, operator, alert id, message token,
 * datetime, urgency, duration, queue id and count. The fields are package-private, so code in the
 * same package can read them without the accessors. toString prints all ten for logs.
 */
package com.att.app2.core.api.rest.data.Alert;

import com.google.gson.annotations.SerializedName;

public class CareAlert {

    @SerializedName("type")
    String type;

    @SerializedName("chain")
    String chain;

    @SerializedName("operator")
    String operator;

    @SerializedName("alertId")
    String alertId;

    @SerializedName("messageToken")
    String messageToken;

    /**
     * This and the other boxed numbers below (duration, queueId, count) stay null when their key
     * is missing. That lets callers tell an absent value from zero, but unboxing them without a
     * check throws.
     */
    @SerializedName("datetime")
    Long datetime;

    /**
     * The only primitive field: a missing isUrgent key reads as false.
     */
    @SerializedName("isUrgent")
    boolean isUrgent;

    @SerializedName("duration")
    Integer duration;

    @SerializedName("queueId")
    Long queueId;

    @SerializedName("count")
    Integer count;

    /**
     * Prints every field, the message token included, so the whole record appears wherever this
     * text is logged.
     */
    @Override
    public String toString() {
        return "CareAlert{" +
                "type='" + type + '\'' +
                ", chain='" + chain + '\'' +
                ", operator='" + operator + '\'' +
                ", alertId='" + alertId + '\'' +
                ", messageToken='" + messageToken + '\'' +
                ", datetime=" + datetime +
                ", isUrgent=" + isUrgent +
                ", duration=" + duration +
                ", queueId=" + queueId +
                ", count=" + count +
                '}';
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChain() {
        return chain;
    }

    public void setChain(String chain) {
        this.chain = chain;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getAlertId() {
        return alertId;
    }

    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }

    public String getMessageToken() {
        return messageToken;
    }

    public void setMessageToken(String messageToken) {
        this.messageToken = messageToken;
    }

    public Long getDatetime() {
        return datetime;
    }

    public void setDatetime(Long datetime) {
        this.datetime = datetime;
    }

    public boolean isUrgent() {
        return isUrgent;
    }

    /**
     * Named setUrgent to pair with the isUrgent getter.
     */
    public void setUrgent(boolean urgent) {
        isUrgent = urgent;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Long getQueueId() {
        return queueId;
    }

    public void setQueueId(Long queueId) {
        this.queueId = queueId;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
    }
