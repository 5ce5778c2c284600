/*
 * Shows the user's devices in an expandable list, grouped either by device category or by floor
 * and room, and rebuilds that list when device alerts or device events are reported. Every display
 * request goes through displayDeviceList, which waits for the shared snapshot map before
 * loadDevicesList picks a grouping. One of two builders then turns each device into a row carrying
 * its name, online state, alerts, related programs, camera snapshot and icon. Both builders pass
 * their groups to expandListView, which installs a fresh DeviceHeaderAdapter, expands every group
 * and sends help links either to a token task or to an in-page WebView. currentSelectedSort and
 * currentSelectedRoom remember the last request so that alert and event refreshes can repeat it.
 */
package com.att.digitallife.fragments.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Alert.Alert;
import com.att.app2.core.api.rest.data.Camera.SnapShot;
import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Device.DeviceConfig.DeviceConfig;
import com.att.app2.core.api.rest.data.Location.Floor;
import com.att.app2.core.api.rest.data.Location.Room;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.data.Program.Datum.Action;
import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.app2.core.api.rest.message.AlertController.MessageAlertController;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.adapters.DeviceAdapter;
import com.att.digitallife.adapters.DeviceHeaderAdapter;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.asynctasks.SCPWebTokenAsyncTask;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.interfaces.IAllSnapshotResultListener;
import com.att.digitallife.interfaces.IDeviceChangeListener;
import com.att.digitallife.utilities.DeviceBean;
import com.att.digitallife.utilities.RoomSortBean;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Registers itself with the device data controller as an IDeviceChangeListener between onStart and
 * onStop. Of the three callbacks, only onDeviceChanged does any work.
 */
public class DevicesListFragment extends BaseNavigationFragment implements IDeviceChangeListener {

    /**
     * Stopped and pending change requests leave the list as it is; only onDeviceChanged starts a
     * fetch or a redraw.
     */
    @Override
    public void onDeviceChangeRequestStopped(DeviceChangeRequest changeRequest) {

    }

    @Override
    public void onDeviceChangeRequestPending(DeviceChangeRequest changeRequest) {

    }

    /**
     * Holds the one alert fetch in flight. A running task is cancelled before a new one starts,
     * and AsyncTask does not deliver onPostExecute for a cancelled task, so an older result cannot
     * overwrite a newer one.
     */
    private GetDeviceAlerts taskAlerts;
    DeviceAdapter.OnHelpClick helpClickListener;


    /**
     * Fetches the current gateway's alerts on a background thread. On the UI thread it then stores
     * them, redraws the list if device data is marked loaded, and refreshes the alert badges.
     */
    private class GetDeviceAlerts extends AsyncTask<Void, Void, MessageAlertController> {

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p/>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected MessageAlertController doInBackground(Void... params) {
            // A task cancelled before it starts skips the network call and returns null.
            if (isCancelled()) {
                return null;
            }
            MessageAlertController alertController = null;
            try {
                // A RestServicesException is only printed, so the result stays null and
                // onPostExecute changes nothing.
                alertController = DLAppData.instance().getRestManager().getAlertService().getAlerts(DLAppData.instance().getGatewayId());
            } catch (RestServicesException e) {
                e.printStackTrace();
            }
            return alertController;
        }

        @Override
        protected void onPostExecute(MessageAlertController result) {
            // Also covers cancellation that arrives after the background work has finished, so a
            // cancelled fetch never touches the cached alerts.
            if (isCancelled()) {
                return;
            }

            super.onPostExecute(result);

            // Only a status string of exactly "0" counts as success. A null result, a null status
            // or any other code leaves the cached alerts unchanged.
            if (result != null && result.status != null) {
                if (result.status.equals("0")) {
                    // The alerts are cached in both the alert service and DLAppData. The row
                    // builders read DLAppData's copy through getDeviceAlerts.
                    DLAppData.instance().getRestManager().getAlertService().setAlerts(result.getContent());
                    DLAppData.instance().setDeviceAlerts(result.getContent());
                    // The data-loaded flag is cleared before redrawing. Until something sets it
                    // again, later alert and event notifications in onDeviceChanged skip both the
                    // fetch and the redraw.
                    if (DLAppData.instance().getDevicesDataLoadedFlag()) {
                        DLAppData.instance().setDevicesDataLoadedFlag(false);
                        // Repeats the last requested sort and room. The floor argument is null, so
                        // a floor-only view is redrawn as whatever currentSelectedSort selects.
                        displayDeviceList(currentSelectedSort, null, currentSelectedRoom);
                    }
                    //Refresh device alert counts
                    DLAppData.instance().getDeviceDataController().updateDeviceAlertsCountMap();
                    // Goes through the main activity's static reference so the device alert badge
                    // outside this fragment shows the new counts.
                    DigitalLifeMainActivity.mainActivity.updateDeviceAlertCount();
                    // Passes null rather than a device GUID, because the refresh covers every
                    // device.
                    if (onDeviceUpdateListener != null) {
                        onDeviceUpdateListener.onDeviceUpdate(null);
                    }
                }
            }
        }
    }

    /**
     * Floor filter. It is set by setSortValue, or saved by displayDeviceList while snapshots are
     * still loading.
     */
    public Floor m_Floor = null;
    /**
     * Category key to devices for the type-grouped views. loadDevicesList fills it and
     * populateDeviceTypeData reads it.
     */
    public Map<String, ArrayList<Device>> deviceMapType = null;
    /**
     * Sorted keys of deviceMapType. Groups are built in this order before the final sort by title.
     */
    public List<String> listDataHeader;
    /**
     * The two sort keys. DEVICES_SORT_ROOM is also compared against the saved "devicesSortBy"
     * preference in loadDeviceData.
     */
    private static final String DEVICES_SORT_TYPE = "deviceType";
    private static final String DEVICES_SORT_ROOM = "deviceRoom";

    private static final String DEVICES_SHORTCUTS_TYPE = "deviceType";
    private static final String DEVICES_SHORTCUTS_ROOM = "deviceRoom";
    /**
     * A help link whose URL contains "/msupport.html" closes the WebView and shows the list again
     * instead of loading the page.
     */
    private static final String MSUPPORT = "/msupport";
    private static final String SUPPORT = "/support";
    /**
     * Room and sort saved by displayDeviceList when the snapshot map is not ready yet.
     * allSnapshotResultListener replays them once snapshots arrive.
     */
    public RoomSortBean m_RoomSortBean = null;
    public String m_Sort = null;
    /**
     * Sort requested through setSortValue. loadDeviceData treats null and "" alike as "no sort
     * requested".
     */
    private String sortValue = "";
    private RoomSortBean m_Room = null;
    private Map<String, ArrayList<Object>> deviceMapRoom = null;
    /**
     * Floor to room to devices. It is read once when the fragment is constructed, not on each
     * rebuild.
     */
    private Map<Floor, Map<Room, ArrayList<Device>>> roomSortedDevices = DLAppData.instance().getDevicesSortedByRoom();
    /**
     * Device type to icon resource. Types with no entry use the value stored under "NOT_FOUND".
     */
    private Map<String, Integer> iconMap = DLAppData.instance().getDeviceToBlackIconMap();
    private ExpandableListView devicesListView;
    public DeviceHeaderAdapter adapter;

    private ToggleButton btnRoom;

    private List<Floor> roomsNdevices;
    private ToggleButton btnType;
    private boolean singleDeviceSelection = false;
    private boolean singleFloorSelection = false;

    private String currentSelectedDeviceGroup = null;
    /**
     * Last sort and room passed to displayDeviceList, reused by the alert and event refreshes.
     */
    private String currentSelectedSort = null;
    private RoomSortBean currentSelectedRoom = null;

    private boolean finishLoadingData = true;

    /**
     * True while the help page's progress dialog is showing. The WebView can finish several pages,
     * and this flag keeps the dismiss to one.
     */
    private boolean isProgressBarVisible = false;

    /**
     * Device GUID to latest camera snapshot, taken from DLAppData before any rows are built.
     */
    private HashMap<String, SnapShot> snapShotsMap;
    private OnDeviceListChanged mListener;

    private View rootView;

    private OnDeviceUpdateListener onDeviceUpdateListener;
    private WebView webview;


    /**
     * The filter reaches the fragment through setSortValue or the saved preference, not through
     * fragment arguments.
     */
    public static DevicesListFragment newInstance(Bundle args) {
        DevicesListFragment deviceListFragment = new DevicesListFragment();
        return deviceListFragment;

    }

    /**
     * If a help page has hidden the list, the back key brings the list back and hides the WebView,
     * after the base class has handled the key.
     */
    @Override
    public void onBackKeyPressed() {
        super.onBackKeyPressed();
        if (getActivity().findViewById(R.id.expList).getVisibility() == View.GONE) {
            getActivity().findViewById(R.id.expList).setVisibility(View.VISIBLE);
            webview.setVisibility(View.GONE);
        }
    }

    public void setDeviceUpdateListener(OnDeviceUpdateListener listener) {
        onDeviceUpdateListener = listener;
    }

    public interface OnDeviceListChanged {
        public void onDeviceChanged(ArrayList<String> stateList);
    }

    /**
     * Called after each successful alert refresh. The argument is null when the update is not tied
     * to one device.
     */
    public interface OnDeviceUpdateListener {
        public void onDeviceUpdate(String deviceGUID);
    }


    DevicesSortUpdateListener devicesSortUpdateListener;

    public interface DevicesSortUpdateListener {
        void onDevicesSortUpdate(String sort);

        void onRoomSelectionUpdate(RoomSortBean room);

        void onFloorSelectionUpdate(Floor floor);
    }

    public void setDevicesSortUpdateListener(DevicesSortUpdateListener listener) {
        devicesSortUpdateListener = listener;
    }

    /**
     * Ignores changes while a user-initiated action is flagged. A label that matches DEVICE_ALERTS
     * restarts the alert fetch. Only when no alert label matched is the label checked against
     * DEVICE_EVENTS, which redraws the list instead. Both paths do nothing unless device data is
     * marked loaded, and the event path clears that flag first.
     */
    @Override
    public void onDeviceChanged(DeviceChangeRequest changeRequest) {
        boolean userinitiated = DLAppData.instance().isUserInitiatedAction();
        if (!userinitiated) {
            boolean status = false;
            for (int i = 0; i < DLAppConstants.DEVICE_ALERTS.length; i++) {
                // Labels are compared case-insensitively, and a null label matches neither list.
                if (changeRequest.getLabel() != null && DLAppConstants.DEVICE_ALERTS[i].equalsIgnoreCase(changeRequest.getLabel())) {
                    if (DLAppData.instance().getDevicesDataLoadedFlag()) {
                        if (taskAlerts != null && taskAlerts.getStatus() == AsyncTask.Status.RUNNING) {
                            taskAlerts.cancel(true);
                            taskAlerts = null;
                        }
                        taskAlerts = new GetDeviceAlerts();// Call AsyncTask to get alerts
                        taskAlerts.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    // Set even when the loaded flag is false, so an alert label never falls
                    // through to the event redraw.
                    status = true;
                }
            }
            if (status == false) {
                for (int i = 0; i < DLAppConstants.DEVICE_EVENTS.length; i++) {
                    if (changeRequest.getLabel() != null && DLAppConstants.DEVICE_EVENTS[i].equalsIgnoreCase(changeRequest.getLabel())) {
                        if (DLAppData.instance().getDevicesDataLoadedFlag()) {
                            DLAppData.instance().setDevicesDataLoadedFlag(false);
                            // displayDeviceList changes views, so the redraw is posted to the UI
                            // thread. The alert path only starts an AsyncTask.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    displayDeviceList(currentSelectedSort, null, currentSelectedRoom);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the requested view for loadDeviceData. There, a non-empty sort wins over a floor, and
     * a floor wins over a room.
     */
    public void setSortValue(String sort, Floor floor, RoomSortBean room) {
        sortValue = sort;
        m_Floor = floor;
        m_Room = room;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.devices_list_fragment, container, false);
        // The help WebView lives in the same layout and takes the list's place while a help page
        // is open.
        webview = (WebView) rootView.findViewById(R.id.helpContents);
        ForeSee.registerFragmentView(rootView);
        return rootView;
    }

    /**
     * Every resume fetches alerts again, cancelling any fetch still running, so badges and rows
     * reflect alerts raised while the fragment was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();

        //refresh device alerts
        if (taskAlerts != null && taskAlerts.getStatus() == AsyncTask.Status.RUNNING) {
            taskAlerts.cancel(true);
            taskAlerts = null;
        }
        taskAlerts = new GetDeviceAlerts();// Call AsyncTask to get alerts
        taskAlerts.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (taskAlerts != null && taskAlerts.getStatus() == AsyncTask.Status.RUNNING) {
            taskAlerts.cancel(true);
        }
    }

    /**
     * Loads the device configuration once if DLAppData has none cached. It then builds the list,
     * either right away or after the snapshot map has been requested.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Load device config information
        if (DLAppData.instance().getDeviceConfig() == null) {
            final HashMap<String, DeviceConfig> config = DLAppData.instance().getRestManager().getDeviceService().getDeviceConfig();
            DLAppData.instance().setDeviceConfig(config);
        }

        if (DLAppData.instance().getSnapshotsMap() == null) {
            // This overload requests the snapshots. The list is built later in
            // allSnapshotResultListener rather than here.
            DLAppData.instance().getSnapshotsMap(allSnapshotResultListener);
        } else {
            loadDeviceData();
        }
    }

    /**
     * Runs when the snapshot request completes. If a room was saved by displayDeviceList it
     * replays the saved sort, floor and room; otherwise it falls back to loadDeviceData. When
     * isAvailable is false, nothing is drawn.
     */
    private IAllSnapshotResultListener allSnapshotResultListener = new IAllSnapshotResultListener() {
        @Override
        public void onAllSnapshotsAvailable(boolean isAvailable) {
            if (isAvailable) {
                snapShotsMap = DLAppData.instance().getSnapshotsMap();
                if (m_RoomSortBean != null) {
                    loadDevicesList(m_Sort, m_Floor, m_RoomSortBean);
                } else {
                    loadDeviceData();
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // Registration failures are logged rather than thrown, so the fragment still starts, but
        // it will not receive change callbacks.
        try {
            DLAppData.instance().getDeviceDataController().addDataChangeListener(this);
        } catch (RuntimeException ex) {
            LLog.e(ex.getMessage(), ex);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            DLAppData.instance().getDeviceDataController().removeDataChangeListener(this);
        } catch (RuntimeException ex) {
            LLog.e(ex.getMessage(), ex);
        }

    }

    /**
     * Picks the first view that applies: explicit sort, then floor, then room, then the saved
     * "devicesSortBy" preference, and finally the type grouping. For example, with an empty
     * sortValue and m_Floor set, only that floor's rooms are shown.
     */
    private void loadDeviceData() {
        if (sortValue != null && !"".equals(sortValue)) {
            displayDeviceList(sortValue, null, null);
        } else if (m_Floor != null) {
            displayDeviceList(null, m_Floor, null);
        } else if (m_Room != null) {
            displayDeviceList(null, null, m_Room);
        } else if (DEVICES_SORT_ROOM.equalsIgnoreCase(Utilities.getInstance().readPreferences("devicesSortBy", getActivity()))) {
            displayDeviceList(DEVICES_SORT_ROOM, null, null);
        } else {
            displayDeviceList(DEVICES_SORT_TYPE, null, null);
        }
    }


    /**
     * Tells callers whether a help page is currently covering the list.
     */
    public boolean isWebVisible() {
        return (webview.getVisibility() == View.VISIBLE);
    }

    /**
     * Restores the list and hides the help page. Without an attached activity it does nothing.
     */
    public void hideWeb() {

        if (getActivity() != null) {
            rootView.findViewById(R.id.expList).setVisibility(View.VISIBLE);
            webview.setVisibility(View.GONE);
        }
    }

    /**
     * Public entry point for showing the list. It records the sort and room for later refreshes
     * and closes any open help page. If the snapshot map is missing, it saves the arguments and
     * waits for allSnapshotResultListener instead of drawing.
     */
    public void displayDeviceList(String sortType, Floor currentFloor, RoomSortBean currentRoom) {

        //Set current device group
        currentSelectedSort = sortType;

        //Set current selected room
        currentSelectedRoom = currentRoom;

        hideWeb();
        if (DLAppData.instance().getSnapshotsMap() == null) {
            // Kept for allSnapshotResultListener, which replays them once snapshots are available.
            m_RoomSortBean = currentRoom;
            m_Floor = currentFloor;
            m_Sort = sortType;
            DLAppData.instance().getSnapshotsMap(allSnapshotResultListener);
        } else {
            snapShotsMap = DLAppData.instance().getSnapshotsMap();
            loadDevicesList(sortType, currentFloor, currentRoom);
        }
    }


    /**
     * Chooses a grouping. "deviceType", or the localized all-devices label, gives every category.
     * "deviceRoom" gives every room. Otherwise a room or floor filter is applied if one is set.
     * Failing all of these, sortType is used as a single device type key, for example a key that
     * getDevicesOfType recognizes.
     */
    private void loadDevicesList(String sortType, Floor currentFloor, RoomSortBean currentRoom) {

        currentSelectedSort = sortType;
        final Activity activity = getActivity();
        // Without an attached activity there are no string resources and no list view, so nothing
        // is built.
        if (activity == null || activity.getApplicationContext() == null) {
            return;
        }

        // The localized all-devices label is accepted as a sort value too, so a caller can pass
        // the label's text as the sort.
        final String DEVICE = activity.getApplicationContext().getString(R.string.allDevicesTxt);


        if (sortType != null && (sortType.equals(DEVICES_SORT_TYPE) || sortType.equals(DEVICE))) {
            // Each key of the returned map becomes one group header.
            deviceMapType = DLAppData.instance().getDeviceDataController().getDevicesWithCamera(false);
            listDataHeader = new ArrayList<>(deviceMapType.keySet());
            // Plain String order, which is case-sensitive: "Zone" sorts before "alarm" because
            // uppercase letters come first. A null key would throw here.
            Collections.sort(listDataHeader, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });
            populateDeviceTypeData();
            return;
        } else if (sortType != null && sortType.equals(DEVICES_SORT_ROOM)) {


            populateDeviceRoomData(null, null);
            return;
        }


        // The check looks at the stored m_Room as well, but only the arguments are passed on. A
        // null currentRoom therefore means no room filter in populateDeviceRoomData.
        if (m_Room != null || currentRoom != null) {
            populateDeviceRoomData(currentRoom, currentFloor);
            return;
        }

        if (m_Floor != null || currentFloor != null) {
            populateDeviceRoomData(null, currentFloor);
            return;
        }
        // Reached with a sortType that is neither a grouping key nor the all-devices label, and
        // with no room or floor set. sortType is treated as a device type.
        singleDeviceSelection = true;
        deviceMapType = DLAppData.instance().getDeviceDataController().getDevicesOfType(sortType);
        listDataHeader = new ArrayList<>(deviceMapType.keySet());

        Collections.sort(listDataHeader, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });

        populateDeviceTypeData();

    }

    /**
     * Needs deviceMapType and listDataHeader from loadDevicesList. For each header it builds one
     * row per device and wraps the rows in a DeviceBean titled from the category name map. It then
     * sorts the groups by title and hands them to expandListView.
     */
    private void populateDeviceTypeData() {
        ArrayList<DeviceBean> categories = new ArrayList<DeviceBean>();
        ArrayList<String> tags = new ArrayList<String>();


        ArrayList<DeviceBean.DeviceFirstState> subCategoryList = null;
        ArrayList<DeviceBean.DeviceFirstState.DeviceAlertItem> alertList = null;
        ArrayList<DeviceBean.DeviceFirstState.DeviceProgramItem> programList = null;
        ArrayList<DeviceBean.DeviceFirstState.ExpandedDeviceView> childList = null;
        // Fetched once per rebuild and scanned for every device, so the work grows with devices
        // times programs.
        ArrayList<com.att.app2.core.api.rest.data.Program.CondensedProgram> condensedPrograms = DLAppData.instance().getRestManager().getProgramService().getCondensedPrograms();

        for (int i = 0; i < listDataHeader.size(); i++) {
            ArrayList<Device> devicesList1 = deviceMapType.get(listDataHeader.get(i));
            subCategoryList = new ArrayList<>();

            for (Device mDevice : devicesList1) {
                String device_input = "";
                String device_status = "";
                String dtype = "";
                ArrayList<Attribute> attribute = mDevice.getAttributes();

                // "nestcam" becomes "camera" so that these devices share the camera icon, the
                // snapshot lookup and the camera program matching.
                dtype = mDevice.getDeviceType().replace("nestcam", "camera");

                // If a label repeats, the last "name" or "status" attribute wins.
                for (Attribute attr : attribute) {
                    if ("name".equals(attr.getLabel())) {
                        device_input = attr.getValue();
                    }
                    if ("status".equals(attr.getLabel())) {
                        String status = "";
                        // Status "0" or "1" shows as online and "2" as offline. Any other value
                        // leaves the status text empty.
                        if ("0".equals(attr.getValue()) || "1".equals(attr.getValue())) {
                            status = getActivity().getResources().getString(R.string.onlineTxt);
                        } else if ("2".equals(attr.getValue())) {
                            status = getActivity().getResources().getString(R.string.offlineTxt);
                        }
                        device_status = status;
                    }

                }
                /**Alert code*/
                String _dguid = "";
                String status = "";
                String alert_text = "";
                String supportUrl = "";
                _dguid = mDevice.getDeviceGuid();
                ArrayList<Alert> dalert = null;
                alertList = new ArrayList<DeviceBean.DeviceFirstState.DeviceAlertItem>();
                programList = new ArrayList<DeviceBean.DeviceFirstState.DeviceProgramItem>();
                SnapShot objSnapshot = null;
                boolean checkAlerts = false;
                // A device without a GUID gets no alerts, no snapshot and no programs.
                if (_dguid != null) {

                    if (DLAppData.instance().getDeviceAlerts() != null && DLAppData.instance().getDeviceAlerts().getAlerts() != null) {
                        dalert = DLAppData.instance().getDeviceAlerts().getAlerts().get(_dguid);
                        if (dalert != null && dalert.size() > 0) {
                            for (Alert alert_ : dalert
                                    ) {
                                alert_text = DLAppData.instance().getAlertText(alert_.getType());
                                // Alert types with no display text are skipped, yet checkAlerts
                                // still becomes true. For example, one alert of an unknown type
                                // gives an empty alertList with checkAlerts true.
                                if (alert_text == null || "".equals(alert_text)) {
                                    continue;
                                }
                                status = getActivity().getApplicationContext().getString(R.string.tempTxt);
                                String id = getActivity().getApplicationContext().getString(R.string.tempTxt);
                                String actionText = alert_.getType();
                                supportUrl = alert_.getSupportUrl();
                                alertList.add(new DeviceBean.DeviceFirstState.DeviceAlertItem(alert_text, status, R.string.motionSensor_unicode, id, _dguid, actionText, supportUrl));

                            }
                            checkAlerts = true;
                        }
                    }
                    /* snapshot code*/
                    if (dtype != null && "camera".equalsIgnoreCase(dtype)) {
                        // Only camera-type devices look up a snapshot. If the map has no entry,
                        // objSnapshot stays null.
                        objSnapshot = snapShotsMap.get(_dguid);
                    }

                    // A program is listed if its event trigger names this device's GUID or type.
                    // When it does not, any action naming the GUID or type also qualifies.
                    // Programs with neither are left out.
                    for (CondensedProgram condensedProgram : condensedPrograms
                            ) {
                        //checking for event trigger
                        if (condensedProgram.getEventTrigger() != null && ((condensedProgram.getEventTrigger().getDguid() != null && condensedProgram.getEventTrigger().getDguid().equals(_dguid)) || (condensedProgram.getEventTrigger().getDtype() != null && condensedProgram.getEventTrigger().getDtype().equals(dtype)))) {
                            String desc = Utilities.getInstance().description(getActivity(), condensedProgram, condensedProgram.getTimeTrigger() != null);
                            String progId = getActivity().getApplicationContext().getString(R.string.tempTxt);
                            String actionText = getActivity().getApplicationContext().getString(R.string.tempTxt);
                            programList.add(new DeviceBean.DeviceFirstState.DeviceProgramItem(condensedProgram, desc, progId, R.string.motionSensor_unicode, actionText));
                        } else if (condensedProgram.getActions() != null) {
                            for (Action action : condensedProgram.getActions()
                                    ) {
                                if (action != null && (_dguid.equals(action.getDguid()) || (action.getDtype() != null && action.getDtype().equals(dtype)))) {
                                    String desc = Utilities.getInstance().description(getActivity(), condensedProgram, condensedProgram.getTimeTrigger() != null);
                                    String progId = getActivity().getApplicationContext().getString(R.string.tempTxt);
                                    String actionText = getActivity().getApplicationContext().getString(R.string.tempTxt);
                                    programList.add(new DeviceBean.DeviceFirstState.DeviceProgramItem(condensedProgram, desc, progId, R.string.motionSensor_unicode, actionText));
                                    // Stops after the first matching action, so each program
                                    // appears at most once per device.
                                    break;
                                }
                            }
                        }
                    }
                }


                childList = new ArrayList<DeviceBean.DeviceFirstState.ExpandedDeviceView>();


                String desc = getActivity().getApplicationContext().getString(R.string.tempTxt);
                String video_id = getActivity().getApplicationContext().getString(R.string.tempTxt);
                String resText = getActivity().getApplicationContext().getString(R.string.editAlertTxt);
                // Every device row gets exactly one expanded child, and that child carries the
                // device's alert and program lists.
                childList.add(new DeviceBean.DeviceFirstState.ExpandedDeviceView(desc, video_id, R.string.motionSensor_unicode, resText, alertList, programList, mDevice));
                String sensorLevel = "";
                // The count passed in the alertSize position is the number of matching programs,
                // not the number of alerts.
                int alertSize = programList.size();
                Integer mIconId = iconMap.get(dtype);
                if (mIconId == null)
                    mIconId = iconMap.get("NOT_FOUND");
                // The empty strings and zeros are fixed values; every row is built with them.
                DeviceBean.DeviceFirstState deviceRow = new DeviceBean.DeviceFirstState(mDevice, device_input, dtype, "", objSnapshot, device_status, sensorLevel, 0, 0, 0, 0, 0, childList, false, dalert, checkAlerts, alertSize, mIconId);
                subCategoryList.add(deviceRow);
            }
            // The "shades_and_blinds" key takes its title from the "blinds" entry; every other key
            // is looked up as it is. A key with no mapping gives a null title.
            if ("shades_and_blinds".equals(listDataHeader.get(i))) {
                String devicename = DLAppData.instance().deviceCategorisesMap().get("blinds");
                DeviceBean bean = new DeviceBean(devicename, subCategoryList, R.string.help_unicode);
                categories.add(bean);
            } else {
                String devicename = DLAppData.instance().deviceCategorisesMap().get(listDataHeader.get(i));
                DeviceBean bean = new DeviceBean(devicename, subCategoryList, R.string.help_unicode);
                categories.add(bean);
            }

        }

        // Groups are ordered by title. When o1 has no title, the first device names are compared
        // instead. Any exception, such as a null title on o2 or an empty device list on o2, counts
        // as equal.
        Collections.sort(categories, new Comparator<DeviceBean>() {
            @Override
            public int compare(DeviceBean o1, DeviceBean o2) {
                try {
                    if (o1.getpName() != null) {
                        return o1.getpName().compareTo(o2.getpName());
                    }
                    else {
                        //There is at least one device
                        if (o1.getmSubCategoryList().size() > 0)
                        //Compare first child in each group
                        {
                            String oo1 = o1.getmSubCategoryList().get(0).getDeviceName();
                            String oo2 = o2.getmSubCategoryList().get(0).getDeviceName();
                            return oo1.compareTo(oo2);
                        } else {
                            return 0;
                        }
                    }
                } catch (Exception e) {
                    return 0;
                }
            }
        });


        // expandListView installs a new adapter holding these groups, and the notify below is sent
        // to that adapter.
        expandListView(categories);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Walks the floors sorted by label and, within each floor, the rooms sorted by label, making
     * one group per room titled "Room (Floor)". A floor filter keeps one floor. A room filter
     * keeps only that room's floor and that room. The groups keep this floor-then-room order, and
     * each row is built as in populateDeviceTypeData.
     */
    private void populateDeviceRoomData(RoomSortBean roomSbb, Floor mFloor) {

        ArrayList<DeviceBean> categories = new ArrayList<DeviceBean>();
        ArrayList<String> tags = new ArrayList<String>();
        ArrayList<DeviceBean.DeviceFirstState> subCategoryList = null;
        ArrayList<DeviceBean.DeviceFirstState.DeviceAlertItem> alertList = null;
        ArrayList<DeviceBean.DeviceFirstState.DeviceProgramItem> programList = null;
        ArrayList<DeviceBean.DeviceFirstState.ExpandedDeviceView> childList = null;
        ArrayList<com.att.app2.core.api.rest.data.Program.CondensedProgram> condensedPrograms = DLAppData.instance().getRestManager().getProgramService().getCondensedPrograms();

        Map<Floor, ArrayList<Room>> floorSortedRooms = new HashMap();

        final String device_name_attr = "name";
        String roomName = "";
        Set<Floor> set = roomSortedDevices.keySet();
        List<Floor> floorListTemp = new ArrayList<Floor>(set);
        // Compares labels directly, so a floor with a null label would throw during the sort.
        Collections.sort(floorListTemp, new Comparator<Floor> () {

            @Override
            public int compare(Floor arg0, Floor arg1) {
                return arg0.getLabel().compareTo(arg1.getLabel());
            }

        });
        for (int i = 0; i < floorListTemp.size(); i++) {
            Floor f = floorListTemp.get(i);

            // Null floors are skipped. For example, a room filter on floor id "2" skips every
            // floor whose id is not "2", even when mFloor is null.
            if (f == null || (mFloor != null && !f.getId().equals(mFloor.getId())) || (roomSbb != null && !f.getId().equals(roomSbb.getFloor().getId()))) {
                continue;
            }
            Map<Room, ArrayList<Device>> devicesByRoom = roomSortedDevices.get(f);
            Set<Room> roomSet = devicesByRoom.keySet();
            List<Room> roomList = new ArrayList<Room>(roomSet);
            Collections.sort(roomList, new Comparator<Room>() {

                @Override
                public int compare(Room arg0, Room arg1) {
                    return arg0.getLabel().compareTo(arg1.getLabel());
                }

            });

            for (int i2 = 0; i2 < roomList.size(); i2++) {
                Room r = roomList.get(i2);
                // With a room filter, only the room whose id matches the filter's room id gets a
                // group.
                if (r == null || (roomSbb != null && !r.getId().equals(roomSbb.getRoom().getId()))) {
                    continue;
                }
                ArrayList<DeviceBean.DeviceFirstState> devices = new ArrayList<DeviceBean.DeviceFirstState>();

                // For example, a room labelled "Kitchen" on a floor labelled "Main" becomes the
                // group title "Kitchen (Main)".
                roomName = r.getLabel() + " (" + f.getLabel() + ")";

                ArrayList<Room> floorRooms = floorSortedRooms.containsKey(f) ? floorSortedRooms.get(f) : new ArrayList<Room>();
                floorRooms.add(r);
                ArrayList<Device> roomDevices = roomSortedDevices.get(f).get(r);

                for (Device mDevice : roomDevices) {
                    String device_input = "";
                    String device_status = "";
                    String dtype = "";
                    ArrayList<Attribute> attribute = mDevice.getAttributes();
                    // Name and status are read with the same rules as the type view: the last
                    // match wins, "0" and "1" show as online, and "2" shows as offline.
                    for (Attribute attr : attribute) {
                        if (device_name_attr.equals(attr.getLabel())) {
                            device_input = attr.getValue();
                        }
                        if ("status".equals(attr.getLabel())) {
                            String status = "";
                            if ("0".equals(attr.getValue()) || "1".equals(attr.getValue())) {
                                status = getActivity().getResources().getString(R.string.onlineTxt);
                            } else if ("2".equals(attr.getValue())) {
                                status = getActivity().getResources().getString(R.string.offlineTxt);
                            }
                            device_status = status;
                        }

                    }
                    /**Alert code*/
                    String _dguid = "";
                    String status = "";
                    String alert_text = "";
                    String supportUrl = "";
                    _dguid = mDevice.getDeviceGuid();
                    // "nestcam" is rewritten to "camera" as in the type view, so these devices
                    // share the camera icon, the snapshot lookup and camera program matching.
                    dtype = StringUtils.replace(mDevice.getDeviceType(), "nestcam", "camera");
                    ArrayList<Alert> dalert = null;
                    alertList = new ArrayList<DeviceBean.DeviceFirstState.DeviceAlertItem>();
                    programList = new ArrayList<DeviceBean.DeviceFirstState.DeviceProgramItem>();
                    boolean checkAlerts = false;
                    SnapShot objSnapshot = null;
                    if (_dguid != null) {
                        if (DLAppData.instance().getDeviceAlerts() != null && DLAppData.instance().getDeviceAlerts().getAlerts() != null) {
                            dalert = DLAppData.instance().getDeviceAlerts().getAlerts().get(_dguid);
                            if (dalert != null && dalert.size() > 0) {
                                for (Alert alert_ : dalert
                                        ) {
                                    alert_text = DLAppData.instance().getAlertText(alert_.getType());
                                    // As in the type view, alerts without display text are dropped
                                    // but still set checkAlerts.
                                    if (alert_text == null || "".equals(alert_text)) {
                                        continue;
                                    }
                                    status = getActivity().getApplicationContext().getString(R.string.tempTxt);
                                    String id = getActivity().getApplicationContext().getString(R.string.tempTxt);
                                    String actionText = alert_.getType();
                                    supportUrl = alert_.getSupportUrl();
                                    alertList.add(new DeviceBean.DeviceFirstState.DeviceAlertItem(alert_text, status, R.string.motionSensor_unicode, id, _dguid, actionText, supportUrl));

                                }
                                checkAlerts = true;
                            }
                        }

                        /* snapshot code*/
                        if (dtype != null && "camera".equalsIgnoreCase(dtype)) {
                            // The snapshot comes from the same GUID-keyed map used in the type
                            // view, and only for camera devices.
                            objSnapshot = snapShotsMap.get(_dguid);
                        }
                        for (CondensedProgram condensedProgram : condensedPrograms
                                ) {
                            //checking for event trigger
                            if (condensedProgram.getEventTrigger() != null && ((condensedProgram.getEventTrigger().getDguid() != null && condensedProgram.getEventTrigger().getDguid().equals(_dguid)) || (condensedProgram.getEventTrigger().getDtype() != null && condensedProgram.getEventTrigger().getDtype().equals(dtype)))) {
                                String desc = Utilities.getInstance().description(getActivity(), condensedProgram, condensedProgram.getTimeTrigger() != null);
                                String progId = getActivity().getApplicationContext().getString(R.string.tempTxt);
                                String actionText = getActivity().getApplicationContext().getString(R.string.tempTxt);
                                programList.add(new DeviceBean.DeviceFirstState.DeviceProgramItem(condensedProgram, desc, progId, R.string.motionSensor_unicode, actionText));
                            } else if (condensedProgram.getActions() != null) {
                                for (Action action : condensedProgram.getActions()
                                        ) {
                                    // The break below adds a program at most once, however many
                                    // of its actions match.
                                    if (action != null && (_dguid.equals(action.getDguid()) || (action.getDtype() != null && action.getDtype().equals(dtype)))) {
                                        String desc = Utilities.getInstance().description(getActivity(), condensedProgram, condensedProgram.getTimeTrigger() != null);
                                        String progId = getActivity().getApplicationContext().getString(R.string.tempTxt);
                                        String actionText = getActivity().getApplicationContext().getString(R.string.tempTxt);
                                        programList.add(new DeviceBean.DeviceFirstState.DeviceProgramItem(condensedProgram, desc, progId, R.string.motionSensor_unicode, actionText));
                                        break;
                                    }
                                }
                            }
                        }
                    }


                    childList = new ArrayList<DeviceBean.DeviceFirstState.ExpandedDeviceView>();


                    String desc = getActivity().getApplicationContext().getString(R.string.tempTxt);
                    String video_id = getActivity().getApplicationContext().getString(R.string.tempTxt);
                    String resText = getActivity().getApplicationContext().getString(R.string.editAlertTxt);
                    childList.add(new DeviceBean.DeviceFirstState.ExpandedDeviceView(desc, video_id, R.string.motionSensor_unicode, resText, alertList, programList, mDevice));
                    String sensorLevel = "";
                    // As in the type view, this count is the number of programs.
                    int alertSize = programList.size();
                    Integer mIconId = iconMap.get(dtype);
                    if (mIconId == null)
                        mIconId = iconMap.get("NOT_FOUND");
                    DeviceBean.DeviceFirstState deviceRow = new DeviceBean.DeviceFirstState(mDevice, device_input, dtype, "", objSnapshot, device_status, sensorLevel, 0, 0, 0, 0, 0, childList, false, dalert, checkAlerts, alertSize, mIconId);
                    devices.add(deviceRow);
                }

                DeviceBean bean = new DeviceBean(roomName, devices, R.string.help_unicode);
                categories.add(bean);
            }
        }
        expandListView(categories);

    }

    /**
     * Taken from the parent fragment when it implements the camera click interface; otherwise
     * null. Each new adapter receives whatever value is current.
     */
    DeviceAdapter.CameraDeviceClickListener cameraDeviceClickListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getParentFragment() instanceof DeviceAdapter.CameraDeviceClickListener) {
            cameraDeviceClickListener = (DeviceAdapter.CameraDeviceClickListener) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so that adapters built later do not keep a reference to the parent.
        cameraDeviceClickListener = null;
    }

    /**
     * Looks up the list in the activity's view hierarchy and returns quietly if it is absent. Each
     * call builds a new adapter, so expansion state does not carry over from the previous list.
     */
    private void expandListView(ArrayList<DeviceBean> categoryList) {
        final ExpandableListView elv = (ExpandableListView) getActivity().findViewById(R.id.expList);

        if (elv == null) {
            return;
        }
        elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Group clicks are consumed so groups stay expanded
                return true;
            }
        });

        adapter = new DeviceHeaderAdapter(getActivity(), categoryList, new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Returning false leaves child clicks to the list's default handling.
                return false;
            }
        }, new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {

            }
        },cameraDeviceClickListener);
        // Empty support URLs are ignored. The first gateway's capability decides where help opens.
        // When help-external-to-native is "true", a token task opens it, one task for
        // international users and another for everyone else. Any other value loads the page in
        // this fragment's WebView over the list.
        adapter.setOnHelpClick(new DeviceHeaderAdapter.OnHelpClick() {
            @Override
            public void onHelpClick(String supportUrl) {
                if (StringUtils.isEmpty(supportUrl)) {
                    return;
                }
                // Expects the user to have at least one gateway; with an empty list, get(0)
                // throws.
                Gateway gateway = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
                if ("true".equals(gateway.getCapabilities().getHelpExternalToNative()) && !DLAppData.instance().isInternational()) {
                    new GetATSWebTokenTask(getActivity(), supportUrl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if ("true".equals(gateway.getCapabilities().getHelpExternalToNative()) && DLAppData.instance().isInternational()) {
                    new SCPWebTokenAsyncTask(getActivity(), supportUrl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    webview.setVisibility(View.VISIBLE);

                    WebSettings ws = webview.getSettings();
                    ws.setJavaScriptEnabled(true);
                    ws.setTextSize(WebSettings.TextSize.NORMAL);
                    webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

                    // The progress dialog cannot be cancelled by the user. It closes on the first
                    // finished page.
                    final ProgressDialog progressBar = new ProgressDialog(getActivity());
                    SpannableString spanString = new SpannableString(getActivity().getString(R.string.please_wait));
                    spanString.setSpan(new TypefaceSpan(getActivity(), DevicesListFragment.this.getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    progressBar.setMessage(spanString);
                    progressBar.setCancelable(false);
                    progressBar.show();
                    isProgressBarVisible = true;

                    webview.setWebViewClient(new WebViewClient() {

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            LLog.i("", "Processing webview url click...");
                            // Returning true keeps every link inside this handler. A link to the
                            // support landing page returns to the list; any other URL loads in the
                            // same WebView.
                            if (url.contains(MSUPPORT + ".html")) {
                                elv.setVisibility(View.VISIBLE);
                                webview.setVisibility(View.GONE);

                            } else {
                                view.loadUrl(url);
                            }
                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            LLog.i("", "Finished loading URL: " + url);
                            try {
                                // Checking both isShowing and the flag means only the first
                                // finished page dismisses the dialog. Exceptions from dismiss are
                                // swallowed.
                                if (progressBar.isShowing() && isProgressBarVisible) {
                                    progressBar.dismiss();
                                    isProgressBarVisible = false;
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            // Shows the WebView's error description in a one-button dialog built
                            // from the general confirmation layout. The WebView stays visible
                            // behind it.
                            final LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            View alertDialogView = layoutInflater.inflate(R.layout.dialog_general_confirmation, null);
                            TextView titleText = (TextView) alertDialogView.findViewById(R.id.tvConfirmationDialogTitle);
                            titleText.setText(R.string.camera_daterange_error_title);
                            TextView synopsisText = (TextView) alertDialogView.findViewById(R.id.tvConfirmationDialogInfo);
                            synopsisText.setText(description);
                            TextView btnOK = (TextView) alertDialogView.findViewById(R.id.btnConfirmationDialogOK);
                            AlertDialog errorDialog = alertDialogBuilder.create();
                            btnOK.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    errorDialog.dismiss();
                                }
                            });
                            errorDialog.setView(alertDialogView,0,0,0,0);
                            errorDialog.show();
                            // When accessibility is on, focus moves to the dialog title after 500
                            // ms so that it is announced once the dialog is on screen.
                            AccessibilityManager manager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
                            if (manager.isEnabled()) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        TextView txtView = (TextView) alertDialogView.findViewById(R.id.tvConfirmationDialogTitle);
                                        if(null!=txtView){
                                            txtView.setFocusable(true);
                                            txtView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
                                            txtView.setContentDescription(getString(R.string.activity_label_blank_for_cato));
                                        }
                                   }
                                }, 500);
                            }
                        }
                    });
                    // The support URL is expanded to a complete URL and loaded with an explicit
                    // Referer header.
                    String url = Utilities.getInstance().getCompleteSupportUrl(supportUrl);
                    String referer = "https://portal.example";
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", referer);
                    webview.loadUrl(url,extraHeaders);

                    // The WebView replaces the list until the back key, hideWeb or a landing-page
                    // link restores it.
                    webview.setVisibility(View.VISIBLE);
                    elv.setVisibility(View.GONE);
                }
            }
        });
        elv.setAdapter(adapter);
        // Every group is expanded. Because group clicks are consumed, tapping a header cannot
        // collapse a group.
        for (int i = 0; i < categoryList.size(); i++) {
            elv.expandGroup(i);
        }
        // After 4000 ms the list is marked important for accessibility. Any exception from the
        // call is ignored.
        elv.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    elv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                } catch (Exception e) {


                }

            }
        }, 4000);

    }

    public void setOnDeviceListChangedListener(OnDeviceListChanged listener) {
        mListener = listener;
    }

}
