/*
 * Holds one camera stream entry read by Gson: its quality label, url, path and stream format. It
 * offers getters only, so its values come from parsing.
 */
package com.att.app2.core.api.rest.data.Camera;

import com.google.gson.annotations.SerializedName;

public class CameraURL {
    // Example payload: {"quality":"HD-Ready","url":"...","path":"..."}
    @SerializedName("quality")
    private String quality;
    @SerializedName("url")
    private String url;
    @SerializedName("path")
    private String path;
    /**
     * The example payload above has no streamFormat key; when the key is absent this stays null.
     */
    @SerializedName("streamFormat")
    private String streamFormat;

    public String getQuality() {
        return quality;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public String getStreamFormat() {
        return streamFormat;
    }

    /**
     * Prints streamFormat first, though it is declared last, followed by the other fields in
     * declaration order.
     */
    @Override
    public String toString() {
        return "CameraURL{" +
                "streamFormat='" + streamFormat + '\'' +
                ", quality='" + quality + '\'' +
                ", url='" + url + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
