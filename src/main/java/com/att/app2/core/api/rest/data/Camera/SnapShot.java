/*
 * Pairs an encoded image string with a timestamp.
 */
package com.att.app2.core.api.rest.data.Camera;

import com.google.gson.annotations.SerializedName;

public class SnapShot {
    @SerializedName("timestamp")
    private Long timestamp;

    @SerializedName("encodedImage")
    private String encodedImage;

    /**
     * The arguments run image first, then timestamp, the reverse of the field order. With no
     * no-arg constructor, Gson builds parsed instances without calling this, so only JSON fills
     * them.
     */
    public SnapShot(String encodedImage,Long timestamp){
        this.timestamp=timestamp;
        this.encodedImage=encodedImage;
    }

    public String getEncodedImage() {
        return encodedImage;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * Prints the full encoded image, so the output can be as long as the image string.
     */
    @Override
    public String toString() {
        return "SnapShot{" +
                "timestamp=" + timestamp +
                ", encodedImage='" + encodedImage + '\'' +
                '}';
    }
}
