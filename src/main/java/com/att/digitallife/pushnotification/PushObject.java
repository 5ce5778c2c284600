/*
 * Holds a push notification payload whose fields Gson fills from the JSON keys named in each
 * SerializedName annotation, exposed mostly through getters and setters. getVdbUrl picks one
 * camera URL from the payload's list by stream format, quality and path, and getGuidHash folds
 * dguid into an int.
 */
package com.att.digitallife.pushnotification;

import com.att.app2.core.api.rest.data.Camera.CameraURL;
import com.att.digitallife.utilities.CameraUrlRequest;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PushObject {

    @SerializedName("dguid")
    private String dguid;

    @SerializedName("event")
    private String event;

    @SerializedName("issueId")
    private String issueId;

    @SerializedName("eid")
    private String eid;

    @SerializedName("msg")
    private String msg;

    /**
     * Boxed, so it stays null when the key is absent from the JSON.
     */
    @SerializedName("qTime")
    private Long qTime;

    @SerializedName("ruleId")
    private String ruleId;

    @SerializedName("category")
    private String category;

    @SerializedName("ruleDeviceList")
    private String ruleDevices;

    @SerializedName("cameraUrls")
    private ArrayList<CameraURL> cameraUrls;

    @SerializedName("url")
    private String url;

    @SerializedName("gguid")
    private String gguid;

    @SerializedName("macAddressID")
    private String macAddressID;

    /**
     * Returns the raw value of the ruleDeviceList key unparsed.
     */
    public String getDevices(){ return ruleDevices; }


    public String getDguid() {
        return dguid;
    }

    public void setDguid(String dguid) {
        this.dguid = dguid;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean hasVdbUrls() {
        return cameraUrls != null && cameraUrls.size() > 0;
    }

    /**
     * Returns the first entry in list order that passes all three filters, or null when the list
     * is null or nothing matches; streamFormat must be non-null, and quality too once an entry
     * carries a quality.
     */
    public String getVdbUrl(CameraUrlRequest.StreamFormat streamFormat, CameraUrlRequest.Quality quality, CameraUrlRequest.Path path) {

        if (cameraUrls != null) {

            for (CameraURL cameraUrl : cameraUrls) {
                // A containment test, so a requested format matches any entry whose format string
                // includes it, ignoring case.
                if (cameraUrl.getStreamFormat() != null && cameraUrl.getStreamFormat().toLowerCase().contains(streamFormat.streamFormat.toLowerCase())) {

                    // An entry without a quality accepts any requested quality.
                    if(cameraUrl.getQuality() == null
                            || quality.quality.equalsIgnoreCase(cameraUrl.getQuality())) {

                        // A null path accepts every path; otherwise the path must match ignoring
                        // case.
                        if (path != null && path.path.equalsIgnoreCase(cameraUrl.getPath())
                                || path == null)

                            return cameraUrl.getUrl();
                    }
                }
            }
        }

        return null;
    }

    public Long getQtime() {
        return qTime;
    }

    public String getGguid(){
        return gguid;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getRuleId() {
        return ruleId;
    }

    public String getMacAddressID(){ return macAddressID;}

    /**
     * For "AB" (length 2): 65*31=2015, xor 1 gives 2014; 66*31=2046, xor 0 gives 2046; the hash is
     * 4060. A null dguid gives 0, and long strings may wrap the int sum.
     */
    public int getGuidHash(){
        int hash = 0;
        if ( dguid != null){
            // each char * 31, xor'ed with its distance from the end of the string
            for (int i = 0; i < dguid.length(); i++)
                hash = hash + ((int)dguid.charAt(i) * 31 ^ dguid.length() - i - 1);
        }

        return hash;
    }

}
