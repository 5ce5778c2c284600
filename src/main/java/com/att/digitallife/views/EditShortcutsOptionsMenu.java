/*
 * Shows the shortcut options in an expandable list and turns each tap on an option into an edit of
 * the dashboard item list fetched from DLAppData in init, or, when the devices list is set, of
 * that list of device GUIDs. The constructor inflates the layout and calls init, which binds an
 * EditShortcutsAdapter, an accordion-style group-click handler and a child-click handler. A child
 * click resolves the row's object, flips its checkbox and routes the object to addToTheCloneList
 * or removeFromTheClonedList; the adapter's own callback reaches the same add path. Those two
 * methods keep master-control items in step: they fold single door-lock or light-control items
 * into one master item and split it back, and they update the DLAppData master flags and camera
 * sizes.
 */
package com.att.digitallife.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.att.app2.core.api.rest.data.Dashboard.CareData;
import com.att.app2.core.api.rest.data.Dashboard.Data;
import com.att.app2.core.api.rest.data.Dashboard.DeviceData;
import com.att.app2.core.api.rest.data.Dashboard.Item;
import com.att.app2.core.api.rest.data.Dashboard.Layout;
import com.att.app2.core.api.rest.data.Dashboard.NavigationShortcutData;
import com.att.app2.core.api.rest.data.Dashboard.ProgramId;
import com.att.app2.core.api.rest.data.Dashboard.WeatherData;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Inbox.Inbox;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.digitallife.adapters.EditShortcutsAdapter;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.interfaces.IAddShortcutItem;
import com.att.digitallife.interfaces.IOnListExpandedListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * Expandable list of shortcut options used to add or remove dashboard items.
 */
public class EditShortcutsOptionsMenu extends LinearLayout {

    /**
     * Kept for string-resource lookups in the click handler and for building the adapter in init.
     */
    private Context context = null;
    private ExpandableListView shortCutOptionsList = null;
    /**
     * Created in init; the child-click handler reads its listDataHeader, deviceMapObjectType and
     * informationMap directly to work out which object a row stands for.
     */
    private EditShortcutsAdapter editShortcutsAdapter;
    int layoutResourceID;
    /**
     * Selection state handed to the adapter when init builds it; rows are later toggled through
     * the adapter's setChecked, keyed by the checkbox tag.
     */
    private Map<String, Boolean> checked;
    /**
     * When non-null, add and remove edit only this list of device GUIDs and report it to
     * mListener, leaving dashBoardItems alone; both paths then cast the object to Device.
     */
    private ArrayList<String> devices = null;
    /**
     * Receives the devices list after each add or remove on it; while null, no one is told.
     */
    private OnDeviceListChanged mListener = null;
    /**
     * Dashboard items fetched in init; add and remove change this list in place, and each new item
     * takes position size + 1 at the moment it is built.
     */
    private ArrayList<Item> dashBoardItems;
    /**
     * Told before a closed group expands, not when one collapses.
     */
    private IOnListExpandedListener onListExpandedListener = null;

    /**
     * The resource must hold a view with id shortcutsOptionsList, because init looks it up and
     * casts it to ExpandableListView.
     */
    public EditShortcutsOptionsMenu(Context context, int resource, String filter, Map<String, Boolean> checked) {
        super(context);
        // Must be set before init runs, because init hands it to the adapter.
        this.checked = checked;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutResourceID = resource;
        this.context = context;
        // Inflating into this view first is what lets init find the list among its children.
        inflater.inflate(layoutResourceID, this);
        init(filter);
    }

    public EditShortcutsAdapter getEditShortcutsAdapter() {
        return editShortcutsAdapter;
    }

    public void setIOnListExpandedListener(IOnListExpandedListener onListExpandedListener) {
        this.onListExpandedListener = onListExpandedListener;
    }

    private void initializeListListners() {
        // Returning true consumes the group click, so the list's own toggle does not run and only
        // expandGroup decides which group is open.
        shortCutOptionsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView elv, View v, int position, long id) {
                expandGroup(position);
                return true; //return true, declaring that call has been handled completely
            }
        });
    }

    /**
     * Opens groups accordion style. Example with groups 0 to 2 and group 1 open: tapping 2
     * collapses 0 and 1, then expands 2 with animation; tapping 2 again only collapses it. Needs
     * init to have run, since it uses the list and the adapter.
     */
    public void expandGroup(int position) {
        if (!shortCutOptionsList.isGroupExpanded(position)) {

            if(null!= onListExpandedListener){
                onListExpandedListener.onListExpanded();
            }

            //Loop to collapse other groups
            for (int i = 0; i < editShortcutsAdapter.getGroupCount(); i++) {
                if (i != position) {
                    shortCutOptionsList.collapseGroup(i);
                }
            }
            //when group is collapsed, expand it
            shortCutOptionsList.expandGroup(position, true);

        } else {
            //collapse the expanded group
            shortCutOptionsList.collapseGroup(position);
        }
    }

    /**
     * Collapses every group the adapter reports, without notifying onListExpandedListener.
     */
    public void collapseList(){
        for (int i = 0; i < editShortcutsAdapter.getGroupCount(); i++) {
            shortCutOptionsList.collapseGroup(i);
        }
    }



    /**
     * Each call makes a new adapter, reloads dashBoardItems and reattaches both listeners.
     */
    public void init(String filter) {
        shortCutOptionsList = (ExpandableListView) findViewById(R.id.shortcutsOptionsList);
        // Through this callback the adapter can push an object with a size string into the same
        // add path that a child click uses.
        editShortcutsAdapter = new EditShortcutsAdapter(context, filter, checked, new IAddShortcutItem() {
            @Override
            public void addItemToCloneList(Object deviceList, String size) {
               addToTheCloneList(deviceList, size);
            }
        });

        shortCutOptionsList.setAdapter(editShortcutsAdapter);
        // Must be fetched before any click; addToTheCloneList skips its dashboard work while this
        // is null.
        this.dashBoardItems = DLAppData.instance().getClonedCustomizedDashboardItemList();
        initializeListListners();

        // Each tap resolves the row's object, flips its checkbox, adds or removes the object,
        // records the new state in the adapter and refreshes the group header.
        shortCutOptionsList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                Object obj;
                // In the master control group the object comes from deviceMapObjectType by header
                // and child index; the add and remove paths recognise the master options by their
                // String.valueOf text, controlAllDoors or controlAllLights.
                if (context.getString(R.string.master_control).equalsIgnoreCase(editShortcutsAdapter.listDataHeader.get(groupPosition))) {

                    obj = editShortcutsAdapter.deviceMapObjectType.get(editShortcutsAdapter.listDataHeader.get(groupPosition)).get(childPosition);

                } else if (editShortcutsAdapter.listDataHeader.get(groupPosition).equals("Information")) {

                    // The row's informationMap entry picks the object to pass on: weather becomes
                    // a WeatherData with fixed field values, deviceLog a one-element list of
                    // Inbox, and anything else the string Places.
                    Object device = "";
                    if ("weather".equals(editShortcutsAdapter.informationMap.get(editShortcutsAdapter.listDataHeader.get(groupPosition)).get(childPosition))) {

                        WeatherData deviceWeather = new WeatherData();
                        deviceWeather.setCity("Lakeland");
                        deviceWeather.setDescription("");
                        deviceWeather.setIconkey("02");
                        deviceWeather.setState("FL");
                        deviceWeather.setTemperature("79.0");
                        device = deviceWeather;

                    } else if ("deviceLog".equals(editShortcutsAdapter.informationMap.get(editShortcutsAdapter.listDataHeader.get(groupPosition)).get(childPosition))) {

                        // The list must hold at least one Inbox, because getItemObject and the
                        // remove path read element 0 to recognise a device log.
                        ArrayList<Inbox> deviceLogInbox = new ArrayList<>();
                        Inbox deviceLog = new Inbox();
                        deviceLog.setDeviceId(DLAppData.instance().getAlarmManagerID());
                        deviceLog.setDeviceType("digital-life-controller");
                        deviceLog.setTimestamp(System.currentTimeMillis());
                        deviceLog.setName(context.getString(R.string.deviceLog));
                        deviceLogInbox.add(deviceLog);
                        device = deviceLogInbox;

                    } else {
                        device = "Places";
                    }

                    obj = device;

                }else if (editShortcutsAdapter.getChild(groupPosition, childPosition) instanceof Device) {
                    // Device rows are taken from deviceMapObjectType instead of getChild; if that
                    // map is null, the object passed on is null.
                    if(null!= editShortcutsAdapter.deviceMapObjectType){
                        obj = editShortcutsAdapter.deviceMapObjectType.get(editShortcutsAdapter.listDataHeader.get(groupPosition)).get(childPosition);
                    }else{
                        obj = null;
                    }

                } else {
                    // Any other row passes the adapter's child object on unchanged.
                    obj = editShortcutsAdapter.getChild(groupPosition, childPosition);
                }

                // The checkbox state before the tap decides the action: checked means uncheck and
                // remove, unchecked means check and add.
                if (((CheckBox) v.findViewById(R.id.selectionCheckBox)).isChecked()) {
                    ((CheckBox) v.findViewById(R.id.selectionCheckBox)).setChecked(false);

                    removeFromTheClonedList(obj);
                    String item;
                    // A tag may be an Integer or a String; both become the string key for
                    // setChecked, so a tag of 7 is stored under the key "7".
                    if (v.findViewById(R.id.selectionCheckBox).getTag() instanceof Integer) {
                        item = Integer.toString((int) v.findViewById(R.id.selectionCheckBox).getTag());
                    } else {
                        item = (String) v.findViewById(R.id.selectionCheckBox).getTag();
                    }
                    editShortcutsAdapter.setChecked(item, false);

                    if(obj instanceof Device){
                        Device dev  = (Device)obj;
                        // For camera and nestcam devices, the flag view is hidden on remove and
                        // shown again on add.
                        if("camera".equalsIgnoreCase(dev.getDeviceType()) || "nestcam".equalsIgnoreCase(dev.getDeviceType())){
                            v.findViewById(R.id.flag).setVisibility(View.GONE);
                        }
                    }

                } else {

                    ((CheckBox) v.findViewById(R.id.selectionCheckBox)).setChecked(true);

                    // The adapter's cameraSize goes along as the type; getItemObject reads it only
                    // for camera and nestcam devices.
                    addToTheCloneList(obj , editShortcutsAdapter.cameraSize);

                    String item;
                    if (v.findViewById(R.id.selectionCheckBox).getTag() instanceof Integer) {
                        item = Integer.toString((int) v.findViewById(R.id.selectionCheckBox).getTag());
                    } else {
                        item = (String) v.findViewById(R.id.selectionCheckBox).getTag();
                    }
                    editShortcutsAdapter.setChecked(item, true);
                    if(obj instanceof Device){
                        Device dev  = (Device)obj;
                        if("camera".equalsIgnoreCase(dev.getDeviceType()) || "nestcam".equalsIgnoreCase(dev.getDeviceType())){
                            v.findViewById(R.id.flag).setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Turns the group index into its flat list position, then subtracts the first
                // visible position to find the header among the visible child views. Example: flat
                // position 5 with first visible 3 gives child 2; a header scrolled out of view
                // gives null.
                int groupFlatPosition = shortCutOptionsList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition));
                editShortcutsAdapter.checkIfAllItemsSelected(groupPosition, shortCutOptionsList.getChildAt(groupFlatPosition - shortCutOptionsList.getFirstVisiblePosition()));
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });

    }

    /**
     * Reverses addToTheCloneList. A master option splits the master item back into one item per
     * device; a single object removes the first matching item, or only its GUID from a master
     * item; with devices set, only the GUID list changes.
     */
    private void removeFromTheClonedList(Object deviceObj) {

         if("controlAllDoors".equalsIgnoreCase(String.valueOf(deviceObj))){

            ArrayList<String> doorLocks = new ArrayList<>();
            for(Item item : dashBoardItems){
                // Only deviceType items whose DeviceData has type door-lock qualify; the first one
                // found gives its ids and is removed, whether or not it is a master item.
                if("deviceType".equals(item.getIdentifier())){

                    Object obj = item.getData();
                    if(!(obj instanceof DeviceData)){
                        continue;
                    }

                    DeviceData deviceData = (DeviceData) obj;
                    if(!"door-lock".equals(deviceData.getType())){
                        continue;
                    }
                    doorLocks = deviceData.getDeviceIds();
                    dashBoardItems.remove(item);
                    DLAppData.instance().setFlagForDoorLocksMasterControl(false);
                    // Leaving the loop right after the removal keeps the for-each from advancing
                    // over a list it has just changed.
                    break;
                }
            }

             // One plain door-lock item is appended per id, each at position size + 1. Example: if
             // removing the master item left 3 items, ids a and b get positions 4 and 5. If no
             // item matched, nothing is added.
             for (String doorLock : doorLocks) {

                 Data dataObject = new Data();
                 Item item = new Item();

                 Layout l = new Layout();
                 ArrayList<String> doorLockIds = new ArrayList<>();

                 doorLockIds.add(doorLock);

                 dataObject.setDeviceIds(doorLockIds);
                 dataObject.setType("door-lock");
                 dataObject.isMasterPresent(false);
                 item.setIdentifier("deviceType");
                 item.setData(dataObject);
                 l.setPosition(dashBoardItems.size() + 1);
                 item.setLayout(l);
                 dashBoardItems.add(item);
            }
             return;
        }else if("controlAllLights".equalsIgnoreCase(String.valueOf(deviceObj))){

            // The same split as for door locks, applied to light-control items and the lights
            // master flag.
            ArrayList<String> lightControlDevices = new ArrayList<>();
            for(Item item : dashBoardItems){
                if("deviceType".equals(item.getIdentifier())){

                    Object obj = item.getData();
                    if(!(obj instanceof DeviceData)){
                        continue;
                    }

                    DeviceData deviceData = (DeviceData) obj;
                    if(!"light-control".equals(deviceData.getType())){
                        continue;
                    }
                    lightControlDevices = deviceData.getDeviceIds();
                    dashBoardItems.remove(item);
                    DLAppData.instance().setFlagForLightsMasterControl(false);
                    break;
                }
            }

            for (String lightControlId : lightControlDevices) {

                Data dataObject = new Data();
                Item item = new Item();

                Layout l = new Layout();
                ArrayList<String> lightContolIds = new ArrayList<>();

                lightContolIds.add(lightControlId);

                dataObject.setDeviceIds(lightContolIds);
                dataObject.setType("light-control");
                dataObject.isMasterPresent(false);
                item.setIdentifier("deviceType");
                item.setData(dataObject);
                l.setPosition(dashBoardItems.size() + 1);
                item.setLayout(l);
                dashBoardItems.add(item);
            }
            return;
        } else if (null == devices) {

             // For deviceType items the data is cast to DeviceData; the branches below for other
             // object types are tried only on items whose identifier is not deviceType. Each
             // branch stops at its first match.
             for (Item item : dashBoardItems) {

                 if ("deviceType".equals(item.getIdentifier())) {

                     DeviceData deviceData = (DeviceData) item.getData();
                     ArrayList<String> list = deviceData.getDeviceIds();
                     if (deviceObj instanceof Device) {

                         Device objDevice = (Device) deviceObj;
                         // A door-lock or light-control GUID inside a master item leaves only that
                         // item's id list, and the remaining ids are stored in a new Data still
                         // marked master; any other match removes the whole item.
                         if (list.contains(objDevice.getDeviceGuid())) {
                             if(("door-lock".equals(objDevice.getDeviceType()) || "light-control".equals(objDevice.getDeviceType()))) {
                                 if(((DeviceData)item.getData()).isMasterPresent() ){
                                     list.remove(objDevice.getDeviceGuid());
                                     Data dataObject = new Data();
                                     dataObject.setDeviceIds(list);
                                     dataObject.setType(objDevice.getDeviceType());
                                     dataObject.isMasterPresent(true);
                                     item.setData(dataObject);
                                     DLAppData.instance().getDevicesOnDashBoard();
                                 }else{
                                     dashBoardItems.remove(item);
                                     DLAppData.instance().getDevicesOnDashBoard();
                                 }
                             }else{
                                 dashBoardItems.remove(item);
                                 DLAppData.instance().getDevicesOnDashBoard();
                             }

                             // A removed camera or nestcam also drops its entry from
                             // DLAppData.cameraWidgetSize.
                             if("camera".equals(objDevice.getDeviceType()) || "nestcam".equals(objDevice.getDeviceType())) {
                                 DLAppData.instance().cameraWidgetSize.remove(objDevice.getDeviceGuid());
                             }

                             break;

                         }
                     }

                 } else if (deviceObj instanceof NavigationShortcutData) {

                     NavigationShortcutData objNavigationShortCut = (NavigationShortcutData) deviceObj;
                     if (item.getData() instanceof NavigationShortcutData) {

                         if (objNavigationShortCut.getTarget().equals(((NavigationShortcutData) item.getData()).getTarget())) {

                             dashBoardItems.remove(item);
                             DLAppData.instance().getDevicesOnDashBoard();

                             break;
                         }
                     }

                 } else if (deviceObj instanceof WeatherData) {

                     if ("weather".equals(item.getIdentifier()) || item.getData() instanceof WeatherData) {
                         dashBoardItems.remove(item);
                         DLAppData.instance().getDevicesOnDashBoard();

                         break;
                     }

                 } else if (deviceObj instanceof CareData) {

                     if (item.getData() instanceof CareData) {

                         dashBoardItems.remove(item);
                         DLAppData.instance().getDevicesOnDashBoard();

                         break;
                     }

                 } else if (deviceObj instanceof ArrayList) {

                     // Element 0 is read, so an empty list throws; any deviceLog item matches,
                     // whatever Inbox it holds.
                     Object inboxObject = ((ArrayList) deviceObj).get(0);
                     if (inboxObject instanceof Inbox && "deviceLog".equals(item.getIdentifier())) {
                         dashBoardItems.remove(item);
                         DLAppData.instance().getDevicesOnDashBoard();
                         break;
                     }

                 }else if(deviceObj instanceof CondensedProgram){
                     if("program".equals(item.getIdentifier())){

                         Integer curProgramId = ((ProgramId)item.getData()).getProgramId();
                         Integer programId = ((CondensedProgram) deviceObj).getId();

                         // compareTo is reached only when both ids are non-null, so a missing id
                         // never matches.
                         if(curProgramId!=null && programId!=null && curProgramId.compareTo(programId) == 0){
                             dashBoardItems.remove(item);
                             DLAppData.instance().getDevicesOnDashBoard();
                             break;
                         }
                     }
                 }
             }

        } else {

            // Here only the GUID list changes; the object must be a Device, and the listener gets
            // the same list instance.
            Device device = (Device) deviceObj;
            devices.remove(device.getDeviceGuid());
            if (null != mListener) {
                mListener.onDeviceChanged(devices);
            }

        }
    }

    /**
     * Adds the object to dashBoardItems, or adds its GUID to devices when that list is set; type
     * is only passed on to getItemObject. Nothing happens if dashBoardItems is null or already
     * contains the object.
     */
    private void addToTheCloneList(Object deviceObj, String type) {
        if (null == devices) {

            if (null != dashBoardItems && !dashBoardItems.contains(deviceObj)) {

                // Folds every non-master door-lock item into one new master item that lists all
                // their ids. Example: items door a, light x, door b give ids a and b; the master
                // item takes position 4, then both door items are removed, leaving light x and the
                // master. With no door locks, an empty master item is still added.
                if ("controlAllDoors".equalsIgnoreCase(String.valueOf(deviceObj))) {

                    ArrayList<String> doorLocks = new ArrayList<>();
                    Layout lObj = new Layout();
                    ArrayList<Item> itemsList = new ArrayList<>();
                    for (Item item : dashBoardItems) {

                        if (item.getData() instanceof DeviceData) {

                            DeviceData deviceData = (DeviceData) item.getData();
                            if ("door-lock".equals(deviceData.getType())) {
                                if (!deviceData.isMasterPresent()) {
                                    ArrayList<String> deviceIds = deviceData.getDeviceIds();
                                    for (String doorLockId : deviceIds) {
                                        doorLocks.add(doorLockId);
                                    }
                                    // Items are collected here and removed only after the loop, so
                                    // the list is not changed while it is being iterated.
                                    itemsList.add(item);
                                }
                            }
                        }
                    }

                    Data dataObject = new Data();
                    Item item = new Item();
                    item.setIdentifier("deviceType");

                    dataObject.setDeviceIds(doorLocks);
                    dataObject.setType("door-lock");
                    dataObject.isMasterPresent(true);
                    item.setData(dataObject);
                    // The position uses the size before the folded items are removed, so it can
                    // exceed the final list size.
                    lObj.setPosition(dashBoardItems.size() + 1);
                    item.setLayout(lObj);
                    dashBoardItems.add(item);
                    DLAppData.instance().setFlagForDoorLocksMasterControl(true);

                    for (Item itemRemove : itemsList) {
                        dashBoardItems.remove(itemRemove);
                    }

                } else if ("controlAllLights".equalsIgnoreCase(String.valueOf(deviceObj))) {

                    // The same folding for light-control items, setting the lights master flag.
                    ArrayList<String> lightController = new ArrayList<>();
                    Layout lObj = new Layout();
                    ArrayList<Item> itemsList = new ArrayList<>();
                    for (Item item : dashBoardItems) {

                        if (item.getData() instanceof DeviceData) {
                            DeviceData deviceData = (DeviceData) item.getData();
                            if ("light-control".equals(deviceData.getType())) {
                                if (!deviceData.isMasterPresent()) {
                                    ArrayList<String> deviceIds = deviceData.getDeviceIds();
                                    for (String lightIds : deviceIds) {
                                        lightController.add(lightIds);
                                    }
                                    itemsList.add(item);
                                }
                            }
                        }
                    }

                    Data dataObject = new Data();
                    Item item = new Item();
                    item.setIdentifier("deviceType");

                    dataObject.setDeviceIds(lightController);
                    dataObject.setType("light-control");
                    dataObject.isMasterPresent(true);
                    item.setData(dataObject);
                    lObj.setPosition(dashBoardItems.size() + 1);
                    item.setLayout(lObj);
                    dashBoardItems.add(item);
                    DLAppData.instance().setFlagForLightsMasterControl(true);

                    for (Item itemRemove : itemsList) {
                        dashBoardItems.remove(itemRemove);
                    }

                }else if(deviceObj instanceof Device && "light-control".equalsIgnoreCase(((Device)deviceObj).getDeviceType()) && DLAppData.instance().isMasterControlForLightsAvailable()){

                    // When a lights master control exists, the new light-control device's GUID is
                    // appended to the id list of every master light item instead of getting an
                    // item of its own; that list is then set into a fresh Data. If no master light
                    // item exists, nothing is added.
                    for (Item item : dashBoardItems) {

                        if (item.getData() instanceof DeviceData) {

                            DeviceData deviceData = (DeviceData) item.getData();
                            if ("light-control".equals(deviceData.getType())) {
                                if (deviceData.isMasterPresent()) {
                                    ArrayList<String> deviceIds = deviceData.getDeviceIds();
                                    deviceIds.add(((Device) deviceObj).getDeviceGuid());

                                    Data dataObject = new Data();
                                    dataObject.setDeviceIds(deviceIds);
                                    dataObject.setType("light-control");
                                    dataObject.isMasterPresent(true);
                                    item.setData(dataObject);

                                }
                            }
                        }
                    }


                }else if(deviceObj instanceof Device && "door-lock".equalsIgnoreCase(((Device)deviceObj).getDeviceType()) && DLAppData.instance().isMasterControlForDoorLocksAvailable()) {

                    // The same for door locks when their master control exists.
                    for (Item item : dashBoardItems) {

                        if (item.getData() instanceof DeviceData) {

                            DeviceData deviceData = (DeviceData) item.getData();
                            if ("door-lock".equals(deviceData.getType())) {
                                if (deviceData.isMasterPresent()) {
                                    ArrayList<String> deviceIds = deviceData.getDeviceIds();
                                    deviceIds.add(((Device) deviceObj).getDeviceGuid());

                                    Data dataObject = new Data();
                                    dataObject.setDeviceIds(deviceIds);
                                    dataObject.setType("door-lock");
                                    dataObject.isMasterPresent(true);
                                    item.setData(dataObject);
                                }
                            }
                        }
                    }

                }else {

                    // Any other object becomes one new item built by getItemObject.
                    dashBoardItems.add(getItemObject(deviceObj, type));
                    DLAppData.instance().getDevicesOnDashBoard();

                }
            }

        } else {
            // The GUID is appended without a duplicate check, then the listener gets the updated
            // list.
            Device device = (Device) deviceObj;
            devices.add(device.getDeviceGuid());
            if (null != mListener) {
                mListener.onDeviceChanged(devices);
            }
        }

    }

    /**
     * Callback for the devices mode, receiving the full GUID list after each change.
     */
    public interface OnDeviceListChanged {
        void onDeviceChanged(ArrayList<String> list);
    }

    public void setOnDeviceListChangedListener(OnDeviceListChanged listener) {
        this.mListener = listener;
    }

    /**
     * Builds one dashboard item keyed by the object's type, with layout position size + 1.
     * Example: with 3 items, a camera with type LARGE gets size large and position 4; any other
     * type string gives small. An object of none of these types gets only the layout.
     */
    private Item getItemObject(Object object, String type) {
        Item n = new Item();
        Layout l = new Layout();
        if (object instanceof Device) {
            Data dataObject = new Data();
            ArrayList<String> deviceIds = new ArrayList<>();

            Device d = (Device) object;
            deviceIds.add(d.getDeviceGuid());

            n.setIdentifier("deviceType");

            dataObject.setDeviceIds(deviceIds);
            dataObject.setType(d.getDeviceType());
            dataObject.isMasterPresent(false);
            n.setData(dataObject);

            // Camera sizes are also recorded per GUID in DLAppData.cameraWidgetSize, which the
            // remove path clears.
            if ("camera".equalsIgnoreCase(d.getDeviceType()) || "nestcam".equalsIgnoreCase(d.getDeviceType())) {
                if ("large".equalsIgnoreCase(type)) {
                    l.setSize("large");
                    DLAppData.instance().cameraWidgetSize.put(d.getDeviceGuid(), "large");
                } else {
                    l.setSize("small");
                    DLAppData.instance().cameraWidgetSize.put(d.getDeviceGuid(), "small");
                }
                n.setLayout(l);
            }

        } else if (object instanceof WeatherData) {
            n.setIdentifier("weather");
            n.setData(object);
        } else if (object instanceof NavigationShortcutData) {
            n.setIdentifier("navigation");
            n.setData(object);
        }else if(object instanceof ArrayList){
            // Element 0 decides the type, so an empty list throws; a list whose first element is
            // not an Inbox gets no identifier.
            Object inboxObject = ((ArrayList) object).get(0);
            if(inboxObject instanceof Inbox){
                n.setIdentifier("deviceLog");
                n.setData(object);
            }

        }else if(object instanceof CondensedProgram){
            CondensedProgram cObj  = (CondensedProgram)object;
            ProgramId programId = new ProgramId();
            programId.setProgramId(cObj.getId());
            n.setIdentifier("program");
            n.setData(programId);
        }
        l.setPosition(dashBoardItems.size() + 1);
        n.setLayout(l);

        return n;

    }

}
