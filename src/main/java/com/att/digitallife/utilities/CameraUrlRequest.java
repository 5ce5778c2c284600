/*
 * Fetches the streaming URLs for one camera through the device REST service, then picks one by
 * format, quality and path. request() must run first: it stores the returned list and reports a
 * status string. getUrl() searches that list and returns null until a successful request has
 * filled it.
 */
package com.att.digitallife.utilities;

import android.util.Log;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Camera.CameraURL;
import com.att.app2.core.api.rest.message.DeviceController.MessageCameraUrls;
import com.att.digitallife.application.DLAppData;

import java.util.List;

public class CameraUrlRequest
{
    private static final String TAG = "CameraUrlRequest";
    private static final String SUCCESSFUL = "0";
    private static final String UNKNOWN_ERROR = "-10";

    String deviceGuid;
    String videoFormat;
    int bandwidth;
    /**
     * The gateway id is read once at construction; if it is null, request() returns "-10" without
     * calling the service.
     */
    final String gatewayUID = DLAppData.instance().getGatewayId();

    protected List<CameraURL> cameraUrlList;

    public CameraUrlRequest(String deviceGuid, final StreamFormat streamFormat, int bandwidth)
    {
        super();
        this.deviceGuid = deviceGuid;
        // Uses the constant's name lowercased (MJPEG gives "mjpeg"), not its streamFormat field.
        this.videoFormat = streamFormat.toString().toLowerCase();
        this.bandwidth = bandwidth;
    }

    public String request()
    {
        // Stays "-10" for a null response or a REST exception; a non-success response passes its
        // own status through.
        String ret = UNKNOWN_ERROR;
        if (gatewayUID != null)
        {
            try
            {
                MessageCameraUrls messageCameraUrls = DLAppData.instance().getRestManager().getDeviceService().getCameraUrls(gatewayUID, deviceGuid, videoFormat, bandwidth);

                if (messageCameraUrls != null && SUCCESSFUL.equals(messageCameraUrls.status))
                {
                    cameraUrlList = messageCameraUrls.getContent();
                    ret = SUCCESSFUL;
                }
                else if (messageCameraUrls != null)
                {
                    ret = messageCameraUrls.status;
                }

            }
            catch (RestServicesException e)
            {
                Log.e(TAG, e.toString());
            }
        }
        return ret;
    }

    public String getUrl(final StreamFormat streamFormat, final Quality quality, final Path path)
    {
        if (cameraUrlList != null)
        {
            for (CameraURL cameraUrl : cameraUrlList)
            {
                // Format and quality compare case-insensitively, and a null path matches any path,
                // so the first URL with the right format and quality is returned.
                if (streamFormat.streamFormat.equalsIgnoreCase(cameraUrl.getStreamFormat()) &&
                    quality.quality.equalsIgnoreCase(cameraUrl.getQuality()) &&
                    (path != null && path.path.equalsIgnoreCase(cameraUrl.getPath()) || path == null))
                {
                    return cameraUrl.getUrl();
                }
            }
        }
        return null;
    }

    public enum StreamFormat
    {
        RTSP("rtsp"), MJPEG("mjpeg"), NAUDIO("naudio"), SILLY("sillyImage");

        public final String streamFormat;

        private StreamFormat(String streamFormat)
        {
            this.streamFormat = streamFormat;
        }
    }

    public enum Quality
    {
        LOW("LOW"), HIGH("HIGH");

        public final String quality;

        private Quality(String quality)
        {
            this.quality = quality;
        }
    }

    public enum Path
    {
        DIRECT("Direct"), INDIRECT("Indirect");

        public final String path;

        private Path(String path)
        {
            this.path = path;
        }
    }
}
