/*
 * Nested data holders in four levels: a DeviceBean category owns DeviceFirstState entries, each
 * entry owns ExpandedDeviceView rows, and each row can carry lists of DeviceAlertItem and
 * DeviceProgramItem entries. Every class here is a plain mutable holder. Constructors and setters
 * store the given objects and lists by reference, and getters return those same references, so a
 * list changed through a getter changes the bean. No method validates, copies or derives a value;
 * visibilities, counts and drawable ids are kept exactly as passed.
 */
package com.att.digitallife.utilities;

import com.att.app2.core.api.rest.data.Alert.Alert;
import com.att.app2.core.api.rest.data.Camera.SnapShot;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;

import java.util.ArrayList;

/**
 * A category entry made of a title, its device entries and an int image id, all set in the
 * constructor and replaceable through setters.
 */
public class DeviceBean {

    /**
     * ---------------------------------------------------------------------------------------------
     * member variables
     * ---------------------------------------------------------------------------------------------
     */
    private String pName;
    /**
     * Holds the very list passed to the constructor or setter, not a copy, so a caller that keeps
     * its own reference shares the contents with this bean.
     */
    private ArrayList<DeviceFirstState> mSubCategoryList;
    /**
     * Stored exactly as passed; nothing here checks that it names a real drawable.
     */
    private int imgDrawable;

    /**
     * ---------------------------------------------------------------------------------------------
     * Constructors
     * ---------------------------------------------------------------------------------------------
     *
     * @param pName            category title
     * @param mSubCategoryList devices of the category
     * @param drawable         category image
     */
    public DeviceBean(String pName, ArrayList<DeviceFirstState> mSubCategoryList,int drawable) {
        // No null checks: null for the name or list is stored and later returned as null.
        this.pName = pName;
        this.mSubCategoryList = mSubCategoryList;
        this.imgDrawable = drawable;

    }

    /**
     * ---------------------------------------------------------------------------------------------
     * member variables' access interface
     * ---------------------------------------------------------------------------------------------
     */

    public int getImgDrawable() {
        return imgDrawable;
    }
    public void setImgDrawable(int imgDrawable) {
        this.imgDrawable = imgDrawable;
    }

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }


    /**
     * Returns the live list, so adding or removing items through it changes this category
     * directly.
     */
    public ArrayList<DeviceFirstState> getmSubCategoryList() {
        return mSubCategoryList;
    }

    public void setmSubCategoryList(ArrayList<DeviceFirstState> mSubCategoryList) {
        this.mSubCategoryList = mSubCategoryList;
    }


    /******************** Expanded Devices list with items **************************************/
    public static class DeviceFirstState {


        /* ArrayList to keep items of the sub category */
        private ArrayList<ExpandedDeviceView> mItemListArray; //title, itemPrice, imgDrawable,btnText

        /**
         * Identity fields are set from the constructor and read back unchanged; none of them is
         * derived from deviceObj.
         */
        private String deviceName;
        private String deviceLocation;
        private String deviceType;
        /**
         * May be null when the constructor was given null; getCameraSnapShot then returns null.
         */
        private SnapShot cameraSnapShot;
        private Device deviceObj ;

        private String deviceStatus;
        private String subHading2;
        private String headinng;
        /**
         * The false default is overwritten by the constructor's viewClicked argument, so only
         * setClicked changes it after construction.
         */
        boolean isClicked = false;
        /**
         * The constructor never sets this, so every new entry starts false until
         * setSpinnerInitailized is called.
         */
        boolean isSpinnerInitalized = false;
        boolean deviceAlertFlag = false;

        /**
         * The alert list object from the constructor, kept by reference.
         */
        ArrayList<Alert> deviceAlerts;

        /*** Visibilities of Items ***/
        int heading_1_Visibility;
        /**
         * The five visibility ints are stored as given and only read back by their getters;
         * nothing in this class interprets them.
         */
        int heading_2_Visibility;
        int offlineVisibility;
        int layout_2_Visibility;
        int layout_3_Visibility;
        /**
         * The constructor does not set this, so it reads 0 until setThermostatCurrentTemp is
         * called.
         */
        int thermostatCurrentTemp;

        /**
         * Set from deviceProgCount and returned by getDeviceProgramsCount; it is a stored number,
         * not a count of any list held here.
         */
        int m_ProgramsCount;
        int deviceIconDrawable;


        /**
         * Arguments are positional and several neighbours share a type (the five visibility ints,
         * the two booleans, the two trailing ints), so swapping two of them still compiles and
         * silently stores values in the wrong fields. heading goes into deviceStatus, not into
         * headinng, which stays null; thermostatCurrentTemp and isSpinnerInitalized keep their
         * defaults.
         */
        public DeviceFirstState(Device device, String deviceName, String deviceType, String deviceLoc, SnapShot snap, String heading, String subHading2, int heading_1_vis, int heading_2_vis, int offline_vis, int layout_2_vis, int layout_3_vis, ArrayList<ExpandedDeviceView> mList, boolean viewClicked, ArrayList<Alert> alerts,boolean alerTypeFlag, int deviceProgCount, int deviceIcon){
            deviceObj=device;
            this.deviceType =deviceType;
            this.deviceName = deviceName;
            this.deviceLocation = deviceLoc;
            this.cameraSnapShot = snap;
            this.mItemListArray = mList;
            this.heading_1_Visibility = heading_1_vis;
            this.heading_2_Visibility = heading_2_vis;
            this.offlineVisibility = offline_vis;
            this.layout_2_Visibility = layout_2_vis;
            this.layout_3_Visibility = layout_3_vis;
            // The heading argument becomes deviceStatus, which is why getDeviceStatus, not
            // getHeadinng, returns it.
            this.deviceStatus = heading;
            this.subHading2 = subHading2;
            this.subHading2 = subHading2;
            this.isClicked = viewClicked;
            this.deviceAlertFlag = alerTypeFlag;
            this.deviceAlerts = alerts;
            this.m_ProgramsCount = deviceProgCount;
            this.deviceIconDrawable = deviceIcon;
        }


        public Device getDevice() {
            return deviceObj;
        }

        public void setDevice(Device mydevice) {
            deviceObj=mydevice;
        }

        public int getDeviceIconDrawable() {
            return deviceIconDrawable;
        }

        public void setDeviceIconDrawable(int iconDrawable) {
            deviceIconDrawable=iconDrawable;
        }

        /**
         * Returns the count stored at construction or by the setter, with no link to the program
         * lists in the item rows.
         */
        public int getDeviceProgramsCount() {
            return m_ProgramsCount;
        }

        public void setDeviceProgramsCount(int programsCount) {
            m_ProgramsCount=programsCount;
        }
        public int getThermostatCurrentTemp() {
            return thermostatCurrentTemp;
        }

        public void setThermostatCurrentTemp(int MyNumber) {
            thermostatCurrentTemp = MyNumber;
        }

        public boolean isClicked() {
            return isClicked;
        }

        public void setClicked(boolean viewClicked) {
            isClicked = viewClicked;
        }

        /**
         * Reads isSpinnerInitalized, which stays false unless setSpinnerInitailized has been
         * called.
         */
        public boolean isSpinnerInitailized() {
            return isSpinnerInitalized;
        }

        public void setSpinnerInitailized(boolean spinnerInitailized) {
            isSpinnerInitalized = spinnerInitailized;
        }

        /**
         * Independent of deviceAlerts: the flag can be true with an empty or null alert list and
         * false with a full one.
         */
        public boolean getDeviceAlertFlag() {
            return deviceAlertFlag;
        }

        public void setDeviceAlertFlag(boolean alertFlag) {
            deviceAlertFlag = alertFlag;
        }
        public ArrayList<Alert> getDeviceAlerts() {
            return deviceAlerts;
        }

        public void setDeviceAlerts(ArrayList<Alert> alertsArray) {
            deviceAlerts = alertsArray;
        }

        /**
         * Null unless setHeadinng has been called, since the constructor's heading argument goes
         * to deviceStatus instead.
         */
        public String getHeadinng() {
            return headinng;
        }

        public void setHeadinng(String headinng) {
            this.headinng = headinng;
        }


        /**
         * Returns the constructor's heading argument until setDeviceStatus replaces it.
         */
        public String getDeviceStatus() {
            return deviceStatus;
        }

        public void setDeviceStatus(String deviceStatus) {
            this.deviceStatus = deviceStatus;
        }

        public String getSubHading2() {
            return subHading2;
        }

        public void setSubHading2(String subHading2) {
            this.subHading2 = subHading2;
        }

        /**
         * Returns whatever int was stored; the meaning of the value is up to the reader.
         */
        public int getOfflineVisibility() {
            return offlineVisibility;
        }


        public void setOfflineVisibility(int visibilityIdentifier) {
            this.offlineVisibility = visibilityIdentifier;
        }
        public int getHeading_1_Visibility() {
            return heading_1_Visibility;
        }

        public void setHeading_1_Visibility(int visibilityIdentifier) {
            this.heading_1_Visibility = visibilityIdentifier;
        }
        public int getHeading_2_Visibility() {
            return heading_2_Visibility;
        }

        public void setHeading_2_Visibility(int visibilityIdentifier) {
            this.heading_2_Visibility = visibilityIdentifier;
        }

        public int getLayout_2_Visibility() {
            return layout_2_Visibility;
        }

        public void setLayout_2_Visibility(int visibilityIdentifier) {
            this.layout_2_Visibility = visibilityIdentifier;
        }


        public int getLayout_3_Visibility() {
            return layout_3_Visibility;
        }

        public void setLayout_3_Visibility(int visibilityIdentifier) {
            this.layout_3_Visibility = visibilityIdentifier;
        }
        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String title) {
            this.deviceName = title;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String type) {
            this.deviceType = type;
        }

        public String getDeviceLocation() {
            return deviceLocation;
        }

        public void setDeviceLocation(String location) {
            this.deviceLocation = location;
        }

        public SnapShot getCameraSnapShot() {
            return cameraSnapShot;
        }

        public void setCameraSnapShot(SnapShot cameraSnapShot) {
            this.cameraSnapShot = cameraSnapShot;
        }

        /**
         * Returns the live row list handed to the constructor or setter.
         */
        public ArrayList<ExpandedDeviceView> getmItemListArray() {
            return mItemListArray;
        }

        public void setmItemListArray(ArrayList<ExpandedDeviceView> mItemListArray) {
            this.mItemListArray = mItemListArray;
        }

    /*************** - Sub Category - *****************/
        public static class ExpandedDeviceView {

            /**
             * itemName, itemPrice and btnText are public, so other code can change them without
             * the setters; the getters and setters simply mirror these fields.
             */
            public String itemName;
            public String itemPrice;
            /**
             * Package-private, so only the getter and setter reach it from outside this package.
             */
            int imgDrawable;
            public String btnText;
            private Device device;

            /**
             * Both lists are stored by reference from the constructor and may be null if null was
             * passed.
             */
            ArrayList<DeviceAlertItem> deviceAlertItemArrayList;
            ArrayList<DeviceProgramItem> deviceProgramItemArrayList;

            /**
             * title is stored as itemName; the rest map to fields of the same name, and the lists
             * are kept, not copied.
             */
            public ExpandedDeviceView(String title, String itemPrice, int imgDrawable, String btnText, ArrayList<DeviceAlertItem> alertList, ArrayList<DeviceProgramItem> programList,Device device) {
                this.itemName = title;
                this.itemPrice = itemPrice;
                this.imgDrawable = imgDrawable;
                this.btnText = btnText;
                this.deviceAlertItemArrayList = alertList;
                this.deviceProgramItemArrayList = programList;
                this.device = device;

            }

            public Device getDevice() {
                return device;
            }

            public void setDevice(Device device) {
                this.device = device;
            }

            public String getBtnText() {
                return btnText;
            }

            public void setBtnText(String btnText) {
                this.btnText = btnText;
            }

            public int getImgDrawable() {
                return imgDrawable;
            }

            public void setImgDrawable(int imgDrawable) {
                this.imgDrawable = imgDrawable;
            }

            public String getItemName() {
                return itemName;
            }

            public void setItemName(String title) {
                this.itemName = title;
            }

            public String getItemPrice() {
                return itemPrice;
            }

            public void setItemPrice(String itemPrice) {
                this.itemPrice = itemPrice;
            }

            public ArrayList<DeviceProgramItem> getDeviceProgramItemArrayList() {
                return deviceProgramItemArrayList;
            }

            public void setDeviceProgramItemArrayList(ArrayList<DeviceProgramItem> deviceProgramItem) {
                this.deviceProgramItemArrayList = deviceProgramItem;
            }

            public ArrayList<DeviceAlertItem> getDeviceAlertItemArrayList() {
                return deviceAlertItemArrayList;
            }

            public void setDeviceAlertItemArrayList(ArrayList<DeviceAlertItem> deviceAlertItem) {
                this.deviceAlertItemArrayList = deviceAlertItem;
            }
        }

        /************************* Alert Expandable Inner List  ************************************/

        public static class DeviceAlertItem {
            /**
             * Field names differ from what the constructor stores in them; see the constructor for
             * which argument lands where.
             */
            String itemName;
            String itemPrice;
            int imgDrawable;
            String btnText;
            String issueID;
            String dGuid;
            String supportUrl;

            /**
             * alertDesc becomes itemName, issueOccuranceTime becomes itemPrice, mAlertType becomes
             * btnText, deviceSubGuid becomes dGuid and issueType becomes issueID, so getItemPrice
             * returns the occurrence time and getBtnText the alert type.
             */
            public DeviceAlertItem(String alertDesc, String issueOccuranceTime, int imgDrawable, String mAlertType, String deviceSubGuid, String issueType, String tSupportUrl) {
                this.itemName = alertDesc;
                this.itemPrice = issueOccuranceTime;
                this.imgDrawable = imgDrawable;
                this.btnText = mAlertType;
                this.dGuid = deviceSubGuid;
                this.issueID = issueType;
                this.supportUrl = tSupportUrl;
            }

            public String getBtnText() {
                return btnText;
            }

            public void setBtnText(String btnText) {
                this.btnText = btnText;
            }

            public int getImgDrawable() {
                return imgDrawable;
            }

            public void setImgDrawable(int imgDrawable) {
                this.imgDrawable = imgDrawable;
            }

            public String getItemName() {
                return itemName;
            }

            public void setItemName(String title) {
                this.itemName = title;
            }

            public String getItemPrice() {
                return itemPrice;
            }

            public void setItemPrice(String itemPrice) {
                this.itemPrice = itemPrice;
            }

            /**
             * Returns dGuid, the deviceSubGuid constructor argument unless setDeviceGuid replaced
             * it.
             */
            public String getDeviceGuid() {
                return dGuid;
            }

            public void setDeviceGuid(String _deviceID) {
                this.dGuid = _deviceID;
            }

            /**
             * Returns the issueType constructor argument unless setIssueID replaced it.
             */
            public String getIssueID() {
                return issueID;
            }

            public void setIssueID(String _issueID) {
                this.issueID = _issueID;
            }

            /**
             * There is no setter, so the support URL is fixed once the item is built.
             */
            public String getSupportUrl() {
                return supportUrl;
            }
        }

        /*******************************************************************************************/

        /*************************  Program Expandable Inner List  *********************************/
        public static class DeviceProgramItem {

            /**
             * Like the alert item, field names differ from what is stored; the constructor shows
             * the mapping.
             */
            String programDesc;
            String itemPrice;
            int imgDrawable;
            String btnText;
            CondensedProgram condensedProgram;

            /**
             * programName becomes programDesc and programTriggerType becomes btnText; the
             * CondensedProgram is kept by reference.
             */
            public DeviceProgramItem(CondensedProgram program, String programName, String itemPrice, int imgDrawable, String programTriggerType) {
                this.programDesc = programName;
                this.itemPrice = itemPrice;
                this.imgDrawable = imgDrawable;
                this.btnText = programTriggerType;
                this.condensedProgram = program;
            }

            /**
             * Returns the program trigger type given to the constructor or setter.
             */
            public String getBtnText() {
                return btnText;
            }

            public void setBtnText(String programTriggerType) {
                this.btnText = programTriggerType;
            }

            public int getImgDrawable() {
                return imgDrawable;
            }

            public void setImgDrawable(int programImgURL) {
                this.imgDrawable = programImgURL;
            }

            public String getProgramDesc() {
                return programDesc;
            }

            public void setProgramDesc(String programName) {
                this.programDesc = programName;
            }

            /**
             * Returns the same CondensedProgram object that was passed in, so changes made through
             * it are visible to every holder of that reference.
             */
            public CondensedProgram getCondensedProgram() {
                return condensedProgram;
            }

            public void setCondensedProgram(CondensedProgram program) {
                this.condensedProgram = program;
            }

            public String getItemPrice() {
                return itemPrice;
            }

            public void setItemPrice(String price) {
                this.itemPrice = price;
            }
        }
        /*******************************************************************************************/
    }
}
