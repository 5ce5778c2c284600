/*
 * Wraps the account's device endpoints of a REST API. Each call fills a parameter list that starts
 * with core.host and the user id, puts it into a {n} URL template, and passes it to the inherited
 * getRestData, postRestData or putRestData. A reply with status "0" is returned, and some calls
 * also keep it. A "403.300" or "403.100" status calls authenticate() and repeats the same call
 * while retryCount is below 3. Any other reply goes through writeError, and a fresh message
 * carrying lastError.status is returned. Successful calls keep session state: the device list with
 * a guid index, the device configuration, and camera URLs keyed by guid.
 */
package com.att.app2.core.api.rest.service;

import com.att.app2.core.DLCoreConst;
import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.ServiceBase;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.ServiceError;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Device.DeviceConfig.DeviceConfig;
import com.att.app2.core.api.rest.data.Push.PushPreference;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.BaseMessageLong;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.ConfigController.MessageDeviceConfig;
import com.att.app2.core.api.rest.message.DeviceController.MessageAllSnapshots;
import com.att.app2.core.api.rest.message.DeviceController.MessageCameraSnapshot;
import com.att.app2.core.api.rest.message.DeviceController.MessageCameraUrls;
import com.att.app2.core.api.rest.message.DeviceController.MessageDeviceController;
import com.att.app2.core.api.rest.message.DeviceController.MessageDeviceCreate;
import com.att.app2.core.api.rest.message.DeviceController.MessageDeviceIdList;
import com.att.app2.core.api.rest.message.DeviceController.MessageLocationObject;
import com.att.app2.core.util.LLog;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;

public class DeviceService extends ServiceBase implements DLCoreConst {
    /**
     * Device configuration keyed by string. It is replaced by each successful
     * getDeviceConfig(userId) or by setDeviceConfig, and is null until one of them runs.
     */
    private HashMap<String, DeviceConfig> deviceConfig;
    /**
     * Index of userDevices by device guid, and also the lock under which the list is replaced. An
     * empty map means getDeviceMap must rebuild the index, so every list replacement clears it.
     */
    private final HashMap<String, Device> hashDevices = new HashMap<>(20);
    /**
     * Devices from the last successful getDevicesAll or setUserDevices. Both store an empty list
     * in place of null, and the field starts as an empty list, so it is never null.
     */
    private ArrayList<Device> userDevices = new ArrayList<>();
    /**
     * Camera URL replies keyed by camera guid, filled by both fetching getCameraUrls overloads. A
     * later reply for the same guid replaces the earlier one.
     */
    private HashMap<String, MessageCameraUrls> cameraUrls = new HashMap<>();

    public DeviceService(ApiCore apiCore) {
        super(apiCore);
    }

    @Override
    public ServiceError getLastError() {
        return lastError;
    }

    /**
     * Get a list of the devices in the account
     **/
    public MessageDeviceController getDevicesAll(String userId) throws RestServicesException {
        LLog.d("DeviceService", "getDevicesAll()");
        ArrayList<String> params = new ArrayList<>();
        params.add(core.host);
        params.add(userId);
        String urlTemplate = "https://{0}/penguin/api/{1}/devices";

        BaseMessage baseMsg = getRestData(MessageDeviceController.class, urlTemplate, params);

        if (baseMsg != null && "0".equals(baseMsg.status)) {
            // The list is swapped and the guid index is cleared under the hashDevices lock, so the
            // next getDeviceMap call rebuilds the index from the new list.
            synchronized (hashDevices) {
                userDevices = ((MessageDeviceController) baseMsg).getContent();

                synchronized (hashDevices) {
                    hashDevices.clear();
                }

                // Null content is stored as an empty list, so callers of getUserDevices and
                // getUserDevice never get null after a successful fetch.
                if (userDevices == null) {
                    userDevices = new ArrayList<Device>();
                }
            }

            return (MessageDeviceController) baseMsg;
        } else if (baseMsg != null && ("403.300".equals(baseMsg.status) || "403.100".equals(baseMsg.status))) {
            // Re-authenticates and repeats the whole request by recursion, which continues only
            // while the inherited retryCount is below 3.
            if (retryCount < 3) {
                authenticate();
                return getDevicesAll(userId);
            }
        }

        // Reached on a null reply, an unrecognized status, or an auth status once retries are used
        // up. The returned message carries only lastError.status, read after writeError(baseMsg).
        writeError(baseMsg);
        MessageDeviceController messageDeviceController = new MessageDeviceController();
        messageDeviceController.status = lastError.status;
        return messageDeviceController;
    }

    /**
     * Change Device value
     **/
    public BaseMessageLong changeDeviceValue(String userId, String guid, String deviceValKey, String deviceVal) throws RestServicesException {
        LLog.d("DeviceService", "changeDeviceValue()");
        ArrayList<String> params = new ArrayList<>();
        params.add(core.host);
        params.add(userId);
        params.add(guid);
        params.add(deviceValKey);
        params.add(deviceVal);
        String urlTemplate = "https://{0}/penguin/api/{1}/devices/{2}/{3}/{4}";

        // The value travels in the URL path and the POST body is empty. For example, key k and
        // value v post to .../devices/{guid}/k/v.
        BaseMessage baseMsg = postRestData(BaseMessageLong.class, "", urlTemplate, params);

        if (baseMsg != null && "0".equals(baseMsg.status)) {
            return (BaseMessageLong) baseMsg;
        } else if (baseMsg != null && ("403.300".equals(baseMsg.status) || "403.100".equals(baseMsg.status))) {
            if (retryCount < 3) {
                authenticate();
                return changeDeviceValue(userId, guid, deviceValKey, deviceVal);
            }
        }

        writeError(baseMsg);
        BaseMessageLong baseMessageLong = new BaseMessageLong();
        baseMessageLong.status = lastError.status;
        return baseMessageLong;
    }

    public BaseMessageLong changeDeviceValueUsingPut(String userId, String guid, String deviceValKey, String deviceVal) throws RestServicesException {
        LLog.d("DeviceService", "changeDeviceValueUsingPut()");
        ArrayList<String> params = new ArrayList<>();
        params.add(core.host);
        params.add(userId);
        params.add(guid);
        params.add(deviceValKey);
        String urlTemplate = "https://{0}/penguin/api/{1}/devices/{2}/{3}";

        // Unlike changeDeviceValue, the value is sent as the PUT body and the path ends at the
        // key.
        BaseMessage baseMsg = putRestData(BaseMessageLong.class, deviceVal, urlTemplate, params);

        if (baseMsg != null && "0".equals(baseMsg.status)) {
            return (BaseMessageLong) baseMsg;
        } else if (baseMsg != null && ("403.300".equals(baseMsg.status) || "403.100".equals(baseMsg.status))) {
            if (retryCount < 3) {
                authenticate();
                return changeDeviceValueUsingPut(userId, guid, deviceValKey, deviceVal);
            }
        }

        writeError(baseMsg);
        BaseMessageLong baseMessageLong = new BaseMessageLong();
        baseMessageLong.status = lastError.status;
        return baseMessageLong;
    }

   /**
    * Same POST as changeDeviceValue, but the reply is read as a string message, and on failure
    * lastError.content is copied along with the status.
    */
   public BaseMessageString changeDeviceValueReturnResultMessage(String userId, String guid, String deviceValKey, String deviceVal) throws RestServicesException {
        LLog.d("DeviceService", "changeDeviceValue()");
        ArrayList<String> params = new ArrayList<>();
        params.add(core.host);
        params.add(userId);
        params.add(guid);
        params.add(deviceValKey);
        params.add(deviceVal);
        String urlTemplate = "https://{0}/penguin/api/{1}/devices/{2}/{3}/{4}";

        BaseMessage baseMessage = postRestData(BaseMessageString.class, "", urlTemplate, params);

        if (baseMessage != null && "0".equals(baseMessage.status)) {
            return (BaseMessageString) baseMessage;
        } else if (baseMessage != null && ("403.300".equals(baseMessage.status) || "403.100".equals(baseMessage.status))) {
            if (retryCount < 3) {
                authenticate();
                return changeDeviceValueReturnResultMessage(userId, guid, deviceValKey, deviceVal);
            }
        }

        writeError(baseMessage);
        BaseMessageString baseMessageString = new BaseMessageString();
        baseMessageString.status = lastError.status;
        // The other error results carry only the status; this one also copies lastError.content.
        baseMessageString.content = lastError.content;
        return baseMessageString;
    }

    /**
     * Get Device Configuration data
     **/
    public MessageDeviceConfig getDeviceConfig(String userId) throws RestServicesException {
        LLog.d("DeviceService", "getDeviceConfig()");
        ArrayList<String> params = new ArrayList<>();
        params.add(core.host);
        params.add(userId);
        String urlTemplate = "https://{0}/penguin/api/{1}/config/dynamicDescriptor";

        BaseMessage baseMsg = getRestData(MessageDeviceConfig.class, urlTemplate, params);

        if (baseMsg != null && "0".equals(baseMsg.status)) {
            MessageDeviceConfig messageDeviceConfig = ((MessageDeviceConfig) baseMsg);
            // Keeps the configuration map for later reads through getDeviceConfig().
            deviceConfig = messageDeviceConfig.getContent();
            return messageDeviceConfig;
        } else if (baseMsg != null && ("403.300".equals(baseMsg.status) || "403.100".equals(baseMsg.status))) {
            if (retryCount < 3) {
                authenticate();
                return getDeviceConfig(userId);
            }
        }
        writeError(baseMsg);
        MessageDeviceConfig messageDeviceConfig = new MessageDeviceConfig();
        messageDeviceConfig.status = lastError.status;
        return messageDeviceConfig;
    }

    /**
     * Get the cached Camera Urls given the Camera guid
     **/
    public MessageCameraUrls getCameraUrls(String guid) {

        // Cache-only lookup with no network call. It returns null for a guid that no fetching
        // overload has stored.
        if (cameraUrls != null) {
            return cameraUrls.get(guid);
        }

        return null;
    }

    /**
     * Get Camera Urls given the Camera guid
     **/
    public MessageCameraUrls getCameraUrls(String userId, String guid) throws RestServicesException {
        LLog.d("DeviceService", "getCameraUrls)");

        ArrayList<String> params = new ArrayList<>();
        params.add(core.host);
        params.add(userId);
        params.add(guid);
        String urlTemplate = "https://{0}/penguin/api/{1}/getCameraURLs/{2}";

        BaseMessage baseMsg = getRestData(MessageCameraUrls.class, urlTemplate, params);

        if (baseMsg != null && baseMsg.status != null && baseMsg.status.equals("0")) {
            // Stores the reply under guid so the one-argument getCameraUrls can serve it later.
            cameraUrls.put(guid, ((MessageCameraUrls) baseMsg));
            return (MessageCameraUrls) baseMsg;
        } else if (baseMsg != null && ("403.300".equals(baseMsg.status) || "403.100".equals(baseMsg.status))) {
            if (retryCount < 3) {
                authenticate();
                return getCameraUrls(userId, guid);
            }
        }

        writeError(baseMsg);
        MessageCameraUrls messageCameraUrls = new MessageCameraUrls();
        messageCameraUrls.status = lastError.status;
        return messageCameraUrls;
    }

    /**
     * Start Camera live stream
     **/
    public MessageCameraUrls getCameraUrls(String userId, String guid, String streamFormat, int livestreamInt) throws RestServicesException {
        LLog.d("DeviceService", "getCameraUrls)");
        String includeLink = livestreamInt == 0 ? "false" : "true";
        // livestreamInt is concatenated into the template before substitution. For example, 0
        // gives .../{guid}/{format}/0?includeDirect=false, and 3 gives .../3?includeDirect=true.
        String urlTemplate = "https://{0}/penguin/api/{1}/camera/liveStream/{2}/{3}/" + livestreamInt + "?includeDirect=" + includeLink;

        ArrayList<String> params = new ArrayList<>();
        params.add(core.host);
        params.add(userId);
        params.add(guid);
        params.add(streamFormat);

        BaseMessage baseMsg = getRestData(MessageCameraUrls.class, urlTemplate, params);

        if (baseMsg != null && baseMsg.status != null && baseMsg.status.equals("0")) {
            // Shares the cache with the plain URL overload, so a live-stream reply replaces any
            // earlier entry for this guid.
            cameraUrls.put(guid, ((MessageCameraUrls) baseMsg));
            return (MessageCameraUrls) baseMsg;
        } else if (baseMsg != null && ("403.300".equals(baseMsg.status) || "403.100".equals(baseMsg.status))) {
            if (retryCount < 3) {
                authenticate();
                return getCameraUrls(userId, guid, streamFormat, livestreamInt);
            }
        }

        writeError(baseMsg);
        MessageCameraUrls messageCameraUrls = new MessageCameraUrls();
        messageCameraUrls.status = lastError.status;
        return messageCameraUrls;
    }

    /**
     * Stop camera live stream
     **/
    public BaseMessageString closeLiveStream(String userId, String hash) throws RestServicesException {
        LLog.d("DeviceService", "closeLiveStream");
        ArrayList<String> params = new ArrayList<>();
        params.add(core.host);
        params.add(userId);

        String urlTemplate = "https://{0}/penguin/api/{1}/invalidateLiveStream";
        // The stream hash is sent as a text/plain request body, not as a path segment.
        BaseMessage baseMsg = postRestData(BaseMessageString.class, "text/plain", hash, urlTemplate, params);

        if (baseMsg != null && baseMsg.status != null && baseMsg.status.equals("0")) {
            return (BaseMessageString) baseMsg;
        } else if (baseMsg != null && ("403.300".equals(baseMsg.status) || "403.100".equals(baseMsg.status))) {
            if (retryCount < 3) {
                authenticate();
                return closeLiveStream(userId, hash);
            }
        }

        writeError(baseMsg);
        BaseMessageString baseMessageString = new BaseMessageString();
        baseMessageString.status = lastError.status;
        return baseMessageString;
    }

    /**
     * Get a list of Camera Snapshot items
     **/
    public MessageAllSnapshots getAllSnapshots(String userId) throws RestServicesException {
        LLog.d("DeviceService", "getAllSnapshots)");
        ArrayList<String> params = new ArrayList<>();
        params.add(core.host);
        params.add(userId);
        String urlTemplate = "https://{0}/penguin/api/{1}/snapshot";

        BaseMessage baseMsg = getRestData(MessageAllSnapshots.class, urlTemplate, params);

        if (baseMsg != null && "0".equals(baseMsg.status)) {
            return (MessageAllSnapshots) baseMsg;
        } else if (baseMsg != null && ("403.300".equals(baseMsg.status) || "403.100".equals(baseMsg.status))) {
            if (retryCount < 3) {
                authenticate();
                return getAllSnapshots(userId);
            }
        }

        writeError(baseMsg);
        MessageAllSnapshots messageAllSnapshots = new MessageAllSnapshots();
        messageAllSnapshots.status = lastError.status;
        return messageAllSnapshots;
    }

    /**
     * Set the Camera order
     **/
    public BaseMessageLong setCameraOrder(String[] deviceIds, String userId) throws RestServicesException {
        LLog.d("CameraReorder", "devicesIds");
        Gson converter = new Gson();
        // Gson turns the array into a JSON array string such as ["a","b"], which becomes the POST
        // body in array order.
        String list = converter.toJson(deviceIds);
        String urlTemplate = "https://{0}/penguin/api/{1}/cameraOrder";
        ArrayList<String> params = new ArrayList<>();
        params.add(core.host);
        params.add(userId);
        BaseMessage baseMsg = postRestData(BaseMessageLong.class, list, urlTemplate, params);

        if (baseMsg != null && "0".equals(baseMsg.status)) {
            return (BaseMessageLong) baseMsg;
        } else if (baseMsg != null && baseMsg instanceof BaseMessageLong) {
            if ("403.300".equals(baseMsg.status) || "403.100".equals(baseMsg.status)) {
                if (retryCount < 3) {
                    authenticate();
                    return setCameraOrder(deviceIds, userId);
                }
            }
        }

        writeError(baseMsg);
        BaseMessageLong baseMessageLong = new BaseMessageLong();
        baseMessageLong.status = lastError.status;
        return baseMessageLong;
    }

    /**
     * Create a new device
     **/
    public MessageDeviceCreate makeDevice(String userId, Device devices) throws RestServicesException {
        LLog.d("makeDevice", "devices");
        Gson converter = new Gson();
        // The device is serialized to JSON with Gson and posted as the body.
        String list = converter.toJson(devices);

        String urlTemplate = "https://{0}/penguin/api/{1}/device";

        ArrayList<String> params = new ArrayList<>();
        params.add(core.host);
        params.add(userId);

        BaseMessage baseMsg = postRestData(MessageDeviceCreate.class, list, urlTemplate, params);

        if (baseMsg != null && "0".equals(baseMsg.status)) {
            return (MessageDeviceCreate) baseMsg;
        } else if (baseMsg != null && baseMsg instanceof BaseMessageLong) {
            if ("403.300".equals(baseMsg.status) || "403.100".equals(baseMsg.status)) {
                if (retryCount < 3) {
                    authenticate();
                    return makeDevice(userId, devices);
                }
            }
        }

        writeError(baseMsg);
        MessageDeviceCreate messageDeviceCreate = new MessageDeviceCreate();
        messageDeviceCreate.status = lastError.status;
        return messageDeviceCreate;
    }

    /**
     * Create a new location object
     **/
    public MessageLocationObject createLocatableObject(String userId, PushPreference pushPreference) throws RestServicesException {
        LLog.d("MakePerson Post", "devicesIds");
        Gson converter = new Gson();
        // The preference object becomes the JSON body posted to locationToken.
        String list = converter.toJson(pushPreference);

        String urlTemplate = "https://{0}/penguin/api/{1}/locationToken";

        ArrayList<String> params = new ArrayList<>();
        params.add(core.host);
        params.add(userId);

        BaseMessage baseMsg = postRestData(MessageLocationObject.class, list, urlTemplate, params);

        if (baseMsg != null && "0".equals(baseMsg.status)) {
            return (MessageLocationObject) baseMsg;
        } else if (baseMsg != null && baseMsg instanceof BaseMessageLong) {
            if ("403.300".equals(baseMsg.status) || "403.100".equals(baseMsg.status)) {
                if (retryCount < 3) {
                    authenticate();
                    return createLocatableObject(userId, pushPreference);
                }
            }
        }

        writeError(baseMsg);
        MessageLocationObject messageLocationObject = new MessageLocationObject();
        messageLocationObject.status = lastError.status;
        return messageLocationObject;
    }

    /**
     * Can edit a location object (like editing a person)
     **/
    public MessageLocationObject editLocatableObject(String userId, PushPreference pushPreference) throws RestServicesException {
        LLog.d("MakePerson", "devicesIds");
        Gson converter = new Gson();
        String list = converter.toJson(pushPreference);

        String urlTemplate = "https://{0}/penguin/api/{1}/locationToken";

        ArrayList<String> params = new ArrayList<>();
        params.add(core.host);
        params.add(userId);

        // Same URL and JSON body as createLocatableObject, but sent with PUT.
        BaseMessage baseMsg = putRestData(MessageLocationObject.class, list, urlTemplate, params);

        if (baseMsg != null && "0".equals(baseMsg.status)) {
            return (MessageLocationObject) baseMsg;
        } else if (baseMsg != null && baseMsg instanceof BaseMessageLong) {
            if ("403.300".equals(baseMsg.status) || "403.100".equals(baseMsg.status)) {
                if (retryCount < 3) {
                    authenticate();
                    return editLocatableObject(userId, pushPreference);
                }
            }
        }

        writeError(baseMsg);
        MessageLocationObject messageLocationObject = new MessageLocationObject();
        messageLocationObject.status = lastError.status;
        return messageLocationObject;
    }

    /**
     * Gets the Camera order
     **/
    public MessageDeviceIdList getCameraOrder(String userId) throws RestServicesException {
        LLog.d("DeviceService", "getCameraOrder)");
        ArrayList<String> params = new ArrayList<>();
        params.add(core.host);
        params.add(userId);
        String urlTemplate = "https://{0}/penguin/api/{1}/cameraOrder";

        // Reads with GET the same cameraOrder path that setCameraOrder posts to.
        BaseMessage baseMsg = getRestData(MessageDeviceIdList.class, urlTemplate, params);

        if (baseMsg != null && "0".equals(baseMsg.status)) {
            return (MessageDeviceIdList) baseMsg;
        } else if (baseMsg != null && ("403.300".equals(baseMsg.status) || "403.100".equals(baseMsg.status))) {
            if (retryCount < 3) {
                authenticate();
                return getCameraOrder(userId);
            }
        }

        writeError(baseMsg);
        MessageDeviceIdList messageDeviceIdList = new MessageDeviceIdList();
        messageDeviceIdList.status = lastError.status;
        return messageDeviceIdList;
    }

    /**
     * Get a single snapshot by guid
     **/
    public MessageCameraSnapshot getSnapshot(String userId, String snapshotGuid) throws RestServicesException {
        LLog.d("DeviceService", "geSnapshot)");
        ArrayList<String> params = new ArrayList<>();
        params.add(core.host);
        params.add(userId);
        params.add(snapshotGuid);
        String urlTemplate = "https://{0}/penguin/api/{1}/snapshot/{2}";

        BaseMessage baseMsg = getRestData(MessageCameraSnapshot.class, urlTemplate, params);

        if (baseMsg != null && "0".equals(baseMsg.status)) {
            return (MessageCameraSnapshot) baseMsg;
        } else if (baseMsg != null && ("403.300".equals(baseMsg.status) || "403.100".equals(baseMsg.status))) {
            if (retryCount < 3) {
                authenticate();
                return getSnapshot(userId, snapshotGuid);
            }
        }

        // Unlike the other calls, failure returns null and this method does not call writeError,
        // so callers must check for null.
        return null;
    }

    /********************* Session Values (maintained after successful rest call) **************************/

    public ArrayList<Device> getUserDevices() {
        // Returns the stored list itself, not a copy.
        return userDevices;
    }

    /**
     * Clears the guid index together with the list replacement so the next getDeviceMap call
     * rebuilds it from the new list. A null list is stored as an empty list.
     */
    public void setUserDevices(ArrayList<Device> devices) {
        synchronized (hashDevices) {
            userDevices = devices;

            if (userDevices == null) {
                userDevices = new ArrayList<Device>();
            }

            hashDevices.clear();
        }
    }

    /**
     * Linear scan that returns the first device whose guid equals the argument. A null guid always
     * gives null.
     */
    public Device getUserDevice(String guid) {
        if (userDevices == null) {
            return null;
        }

        for (Device device : userDevices) {
            if (guid != null && guid.equals(device.getDeviceGuid())) {
                return device;
            }
        }
        return null;
    }

    /**
     * Returns the map stored by getDeviceConfig(userId) or setDeviceConfig, or null before either
     * has run.
     */
    public HashMap<String, DeviceConfig> getDeviceConfig() {
        return deviceConfig;
    }

    public void setDeviceConfig(HashMap<String, DeviceConfig> deviceConfig) {
        this.deviceConfig = deviceConfig;
    }

    /**
     * Builds the guid index from userDevices inside the lock on first use and returns the map
     * itself. If two devices share a guid, the later one in the list wins. An empty device list
     * leaves the map empty, so the rebuild runs again on every call.
     */
    public HashMap<String, Device> getDeviceMap() {
        synchronized (hashDevices) {
            if (hashDevices.size() == 0) {
                if (userDevices == null) {
                	return null;
                }

                for (Device dev : userDevices) {
                    hashDevices.put(dev.getDeviceGuid(), dev);
                }

                return hashDevices;
            }

            return hashDevices;
        }
    }

    /**
     * Fetches the raw response text for a device path segment, without the message wrapper. It
     * returns null when building the URL or reading fails, because those exceptions are only
     * printed.
     */
    public String getDeviceThermostatSchedules(String userId, String deviceGuid, String systemName) {
        HttpURLConnection urlConnection = null;
        String resultStr = null;

        try {
            ArrayList<String> params = new ArrayList<>();
            params.add(core.host);
            params.add(userId);
            params.add(deviceGuid);
            params.add(systemName);
            String urlTemplate = "https://{0}/penguin/api/{1}/devices/{2}/{3}";

            // The connection is built from the same template and parameter scheme by core.
            urlConnection = core.buildGetUrlConnection(urlTemplate, params);

            // Read the result
            resultStr = IOUtils.toString(urlConnection.getInputStream());
            LLog.d("Response:  " + resultStr);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // Auth failure is detected by searching the raw text for either status code, so any body
        // containing one of those strings anywhere triggers re-authentication and a retry.
        if (resultStr != null && (resultStr.contains("403.300") || resultStr.contains("403.100"))) {
            if (retryCount < 3) {
                try {
                    authenticate();
                } catch (Throwable thrown) {
                    // this method declares no checked exceptions, so pass authentication failures on unchanged
                    throw sneakyThrow(thrown);
                }
                // Repeats the call while retryCount is below 3, as the message-based methods do.
                return getDeviceThermostatSchedules(userId, deviceGuid, systemName);
            }
        }

        return resultStr;
    }

    /**
     * Because T is erased, the cast is not checked at run time, and the original throwable is
     * rethrown unchanged whether checked or not. The RuntimeException return type only lets
     * callers write throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
