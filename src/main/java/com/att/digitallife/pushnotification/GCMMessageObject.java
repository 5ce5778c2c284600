/*
 * Holds the fields of one push message and lazily turns its raw custom JSON string into a
 * PushObject with Gson. The two setCustom overloads feed one getter: the PushObject overload
 * stores a parsed value directly, and the String overload stores raw text that getCustom parses on
 * first request and then caches.
 */
package com.att.digitallife.pushnotification;

import com.google.gson.Gson;

public class GCMMessageObject {
    private String msg;
    private String from;
    private String collapse_key;
    private String pn_id;
    private boolean silent;

    private PushObject pushObject;
    private String gguid;


    /**
     * qTime and eid are only read in this class; nothing here assigns them, so they stay null
     * unless set by reflection such as Gson.
     */
    public Long getQtime() {
        return qTime;
    }

    public String getGguid() {
        return gguid;
    }

    public Object getEid() {
        return eid;
    }

    private Object eid;

    private String custom;

    private Long qTime;

    public void setCustom(PushObject pushObject) {
        this.pushObject = pushObject;
    }

    /**
     * Returns the cached object first; otherwise parses custom and stores the result so later
     * calls skip Gson. Null text or a parse exception yields null, and because nothing is cached
     * on failure, the next call parses again.
     */
    public PushObject getCustom() {
        if (pushObject != null) {
            return pushObject;
        } else if (custom == null) {
            return null;
        }
        Gson gson = new Gson();
        try {
            pushObject = gson.fromJson(custom, PushObject.class);
            return pushObject;
        } catch (Exception e) {
            return null;
        }

    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getCollapse_key() {
        return collapse_key;
    }

    public void setCollapse_key(String collapse_key) {
        this.collapse_key = collapse_key;
    }

    public String getPn_id() {
        return pn_id;
    }

    public void setPn_id(String pn_id) {
        this.pn_id = pn_id;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * Defaults to false until setSilent is called.
     */
    public boolean getSilent() { return silent; }

    public void setGguid(String gguid) {
        this.gguid = gguid;
    }
}
