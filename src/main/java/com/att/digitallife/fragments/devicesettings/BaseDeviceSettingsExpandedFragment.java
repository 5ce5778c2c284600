/*
 * Shows and edits the settings of one device: its name, its floor and room, an arm opt-in for
 * contact sensors, power readings for metering devices, and removal. A ViewFlipper holds two
 * pages, the main settings at index 0 and a floor and room picker at index 1, and choices made on
 * the picker are kept in fields and sent only when the user confirms Save. onStart looks the
 * device up by the "devId" argument, and refreshUI fills the views from the cached device.
 * onResume and onPause register and drop this fragment as a device data listener and an alarm
 * listener. Edits leave as DeviceChangeRequest objects through the shared device data controller,
 * and change notifications come back through onDeviceChanged, which updates the power fields or
 * redraws the page.
 */
package com.att.digitallife.fragments.devicesettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;

import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Device.DeviceConfig.Capability;
import com.att.app2.core.api.rest.data.Device.DeviceConfig.DeviceConfig;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.Location.Floor;
import com.att.app2.core.api.rest.data.Location.Room;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.controllers.DLAlarmManager;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.interfaces.IDeviceChangeListener;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.uicontrols.numberpicker.TypefaceNumberPicker;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the expanded device settings screens; subclasses reach the flipper, root view, name
 * field, remove row, web view and selected device through the protected fields, and can push
 * single attribute changes through sendChange. The fragment is its own click handler for the
 * buttons and rows it wires in onActivityCreated and refreshUI.
 */
public class BaseDeviceSettingsExpandedFragment extends BaseNavigationFragment implements DLAlarmManager.AlarmManagerMessagesListener, IDeviceChangeListener, View.OnClickListener, DLAppConstants{

	private static final String TAG = "BaseDeviceSettingsExpandedFragment";
	/**
	 * Notified when the screen should close. onAttach replaces it with the parent fragment when
	 * that parent implements the interface, and onDetach clears it, so every caller checks it for
	 * null.
	 */
	private OnCancelSettingsListener listener; 
	/**
	 * Kept from onAttach so isNameValidated can build toasts and read strings from it.
	 */
	private Activity activity;
    protected RelativeLayout rootView;
    protected RelativeLayout rlDeviceSettingsRemoveDevice;
    protected ViewFlipper viewFlipper;
    private LinearLayout rlDeviceSettingsChangeLocation;
    protected WebView webView;
    private View sideArrowDeviceSettings;
    private CustomToggleButton optInToggleButton;
    private LinearLayout llContactSensorOptIn;
    private LinearLayout llEnergyUsedPanel;
    private LinearLayout llPowerUsedPanel; 
    private View llLocationSettingsView;
    private Button Refreshbtn;
    private Button btnReset;
    private View llDeviceSettingsButtons;
    protected EditText etDeviceSettingsName;
    private TextView tvDeviceSettingsLocationPageSubTitle;
    private TextView tvDeviceSettingsMainPageSubTitle;
    private TextView tvDeviceSettingsFloorValue;
    private TextView tvDeviceSettingsRoomValue;
    private TextView tvPowerUsedNowvalue;
    private TextView tvTotalPowerUsedvalue;
    private TextView tvUpdatedTimevalue;
    /**
     * The device being edited, looked up in onStart from the controller's id map; it stays null
     * when the id is unknown, and most methods return early or skip work in that case.
     */
    protected Device deviceSelected;
    /**
     * Name shown in the edit field at the last refreshUI; isNameValidated compares new input
     * against it to decide whether the uniqueness and character checks apply.
     */
    private String deviceName;
    private TypefaceNumberPicker pickerDeviceSettingsFloor;
    private TypefaceNumberPicker pickerDeviceSettingsRoom;
    /**
     * Floor labels in the order the floors map iterates, index-aligned with the floor picker's
     * values; the Done handler maps a picker index back to a label and then to a floor key.
     */
    private String[] floorNames;
    /**
     * Room labels, index-aligned with the room picker in the same way as floorNames.
     */
    private String[] roomNames;
    /**
     * Device-type configuration keyed by device type, read in refreshUI to find each type's
     * capabilities such as energyusage and instantaneous-power.
     */
    private HashMap<String, DeviceConfig>  deviceConfig;
    /**
     * Floor key chosen on the location page; it stays empty until Done is tapped, and an empty
     * value makes Save skip the location request.
     */
    String floorCodeNew = "";
    /**
     * Room key chosen on the location page, joined after floorCodeNew to build the location value
     * sent on Save.
     */
    String roomCodeNew = "";
    /**
     * Last alarm system-status read in onResume or updateAlarmState; removeDevice picks its dialog
     * by substring checks on this text, and the field keeps its last value when a read throws.
     */
    private String systemState = "Home";

    /**
     * Guid of the device whose Reset or Refresh was tapped; onDeviceChanged uses it to route power
     * and energy updates to the power panels.
     */
    private String deviceSmartPlugGuid = "";

    /**
     * Creates the fragment with the given arguments; onStart reads the device id from the "devId"
     * key of this bundle.
     */
    public static BaseDeviceSettingsExpandedFragment newInstance(Bundle bundle) {
        BaseDeviceSettingsExpandedFragment fragment = new BaseDeviceSettingsExpandedFragment();

        fragment.setArguments(bundle);

        return fragment;
    }

	/**
	 * Sets the close callback directly. If the parent fragment implements the interface, onAttach
	 * later overwrites this value.
	 */
	public void setOnCancelSettingsListener(OnCancelSettingsListener listener) {
		this.listener = listener;
	}

	/**
	 * Saves the activity for toasts and, when the parent fragment is an OnCancelSettingsListener,
	 * uses that parent as the listener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		this.activity = activity;
		
		if(getParentFragment() instanceof OnCancelSettingsListener){
			listener = (OnCancelSettingsListener)getParentFragment();
		}
	}

	/**
	 * Callback used to close the settings view after Cancel or Save is confirmed, or when resetBar
	 * leaves the main page.
	 */
	public interface OnCancelSettingsListener {
		public void onCancelClick();
	}

    /**
     * Only inflates the layout; views are looked up later in onActivityCreated, so rootView must
     * be set before that call.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView =
                (RelativeLayout) inflater.inflate(R.layout.fragment_device_settings_expanded, container, false);

        ForeSee.registerFragmentView(rootView);

		return rootView;
	}
    /**
     * Loads the device configuration once per app data instance and caches it there, finds the
     * views, wires the click listeners and the picker announcements, and calls refreshClock with
     * false, while onClick passes true.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first settings screen fetches the configuration from the device service and stores
        // it in DLAppData; later screens reuse the stored map.
        if (DLAppData.instance().getDeviceConfig() == null) {
            deviceConfig = DLAppData.instance().getRestManager().getDeviceService().getDeviceConfig();
            DLAppData.instance().setDeviceConfig(deviceConfig);
        } else {
            deviceConfig = DLAppData.instance().getDeviceConfig();
        }

        LLog.d(TAG, "onActivityCreated");

        pickerDeviceSettingsFloor = (TypefaceNumberPicker) rootView.findViewById(R.id.pickerDeviceSettingsFloor);
        pickerDeviceSettingsRoom = (TypefaceNumberPicker) rootView.findViewById(R.id.pickerDeviceSettingsRoom);
        // The pickers are excluded from the state their parent saves and restores, while still
        // saving their own state; their shown values are set from the device in refreshUI.
        pickerDeviceSettingsFloor.setSaveFromParentEnabled(false);
        pickerDeviceSettingsFloor.setSaveEnabled(true);
        // With accessibility on, each picker change stops current speech and announces the newly
        // shown label plus a generic hint. newVal indexes the displayed values array, so the
        // labels set in refreshUI must cover the picker range; for example newVal 2 reads
        // floorNames[2].
        pickerDeviceSettingsFloor.setOnValueChangedListener(new TypefaceNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(TypefaceNumberPicker picker, int oldVal, int newVal) {
                //Display the newly selected number from picker
                AccessibilityManager am = (AccessibilityManager)getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (am.isEnabled()) {
                    am.interrupt();
                    picker.announceForAccessibility(picker.getDisplayedValues()[newVal] + getResources().getString(R.string.accessibility_genericNumberPickerHint));
                }
            }
        });
        // Same announcement behaviour as the floor picker, for room labels.
        pickerDeviceSettingsRoom.setOnValueChangedListener(new TypefaceNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(TypefaceNumberPicker picker, int oldVal, int newVal) {
                AccessibilityManager am = (AccessibilityManager)getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (am.isEnabled()) {
                    am.interrupt();
                    picker.announceForAccessibility(picker.getDisplayedValues()[newVal] + getResources().getString(R.string.accessibility_genericNumberPickerHint));
                }
            }
        });

        pickerDeviceSettingsRoom.setSaveFromParentEnabled(false);
        pickerDeviceSettingsRoom.setSaveEnabled(true);

        TextView tvChangeLocation = (TextView) rootView.findViewById(R.id.tvChangeLocation);
        // The text comes from the changeLocation string resource rather than from the layout.
        String changeLocationforCato = getActivity().getResources().getString(R.string.changeLocation);

        tvChangeLocation.setText(changeLocationforCato);

        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.view_flipper);
        llLocationSettingsView = rootView.findViewById(R.id.locationSettingsView);
        rlDeviceSettingsChangeLocation = (LinearLayout) rootView.findViewById(R.id.rlDeviceSettingsChangeLocation);
        sideArrowDeviceSettings = rootView.findViewById(R.id.sideArrowDeviceSettings);
        // onStart removes this click listener again for devices whose location can't be changed.
        rlDeviceSettingsChangeLocation.setOnClickListener(this);

        rlDeviceSettingsRemoveDevice = (RelativeLayout) rootView.findViewById(R.id.rlDeviceSettingsRemoveDevice);
        // The remove row always gets the listener; onStart decides whether the row is visible.
        rlDeviceSettingsRemoveDevice.setOnClickListener(this);

        // Cancel and Save live in this container, which onStart hides for devices whose name can't
        // be edited.
        llDeviceSettingsButtons = rootView.findViewById(R.id.deviceSettingsButtons);
        Button btnCancel = (Button) rootView.findViewById(R.id.btnCancelDeviceSettings);
        btnCancel.setOnClickListener(this);
        Button btnSave = (Button) rootView.findViewById(R.id.btnSaveDeviceSettings);
        btnSave.setOnClickListener(this);
        Button btnDoneDeviceSettingsLocationChange = (Button) rootView.findViewById(R.id.btnDoneDeviceSettingsLocationChange);
        btnDoneDeviceSettingsLocationChange.setOnClickListener(this);
        etDeviceSettingsName = (EditText) rootView.findViewById(R.id.etDeviceSettingsName);
        tvDeviceSettingsMainPageSubTitle = (TextView) rootView.findViewById(R.id.tvDeviceSettingsMainPageSubTitle);
        tvDeviceSettingsLocationPageSubTitle = (TextView) rootView.findViewById(R.id.tvDeviceSettingsLocationPageSubTitle);
        tvDeviceSettingsFloorValue = (TextView) rootView.findViewById(R.id.tvDeviceSettingsFloorValue);
        tvDeviceSettingsRoomValue = (TextView) rootView.findViewById(R.id.tvDeviceSettingsRoomValue);
        llContactSensorOptIn = (LinearLayout) rootView.findViewById(R.id.llContactSensorOptIn);
        optInToggleButton = (CustomToggleButton) rootView.findViewById(R.id.optInToggleButton);
        // The energy and power panels, with their Reset and Refresh buttons, are shown and wired
        // only in refreshUI when the device's capabilities and attributes call for them.
        llEnergyUsedPanel = (LinearLayout) rootView.findViewById(R.id.llEnergyUsedPanel);
        llPowerUsedPanel = (LinearLayout) rootView.findViewById(R.id.llPowerUsedPanel);
        tvTotalPowerUsedvalue = (TextView) rootView.findViewById(R.id.tvTotalPowerUsedvalue);
        btnReset = (Button) rootView.findViewById(R.id.btnReset);
        tvPowerUsedNowvalue = (TextView) rootView.findViewById(R.id.tvPowerUsedNowvalue);
        Refreshbtn = (Button) rootView.findViewById(R.id.btnRefresh);
        tvUpdatedTimevalue = (TextView) rootView.findViewById(R.id.tvUpdatedTimevalue);

        DLAppData.instance().refreshClock(false);
    }

    /**
     * With accessibility enabled, waits 500 ms, then moves accessibility focus to the dialog
     * header and replaces the header's content description with the blank label string. When
     * accessibility is off nothing happens.
     */
    private void focusDialogHeader(TextView header) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) getContext().getSystemService(
                Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager.isEnabled()) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // The header is a captured parameter; a null header makes the delayed task do
                    // nothing.
                    if (header != null) {
                        header.setFocusable(true);
                        header.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
                        header.setContentDescription(getString(R.string.activity_label_blank_for_cato));
                    }
                }
            }, 500);
        }
    }

	/**
	 * Routes clicks on this fragment's views by id, after calling refreshClock with true. Cancel
	 * and Save open the same two-button dialog layout with different texts, and only the confirm
	 * button of each dialog acts.
	 */
	@Override
	public void onClick(View v) {
        DLAppData.instance().refreshClock(true);
		if (v.getId() == R.id.rlDeviceSettingsChangeLocation) {
            // Shows the location page, then puts accessibility focus on its title.
            changeFlipperVisibility(1);
			View tvChangeLocation = rootView.findViewById(R.id.tvChangeLocation);
			tvChangeLocation.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
		} else if (v.getId() == R.id.rlDeviceSettingsRemoveDevice) {
			// The dialog shown depends on the current systemState; see removeDevice.
			removeDevice();
		} else if (v.getId() == R.id.btnCancelDeviceSettings) {
            LayoutInflater factory = getActivity().getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final View dialog = factory.inflate(R.layout.dialog_delete_warning, null);
            TextView textView = (TextView) dialog.findViewById(R.id.tvTitle);
            textView.setText(R.string.generic_cancel_dialog_header);
            ((TextView) dialog.findViewById(R.id.tvInfo)).setText(R.string.generic_cancel_dialog_message);
            TextView cancelItem = (TextView) dialog.findViewById(R.id.btnCancel);
            cancelItem.setText(getString(R.string.generic_cancel_dialog_cancel));
            TextView deleteItem = (TextView) dialog.findViewById(R.id.btnDelete);
            deleteItem.setText(getString(R.string.generic_cancel_dialog_confirm));
            final AlertDialog alertDialog = builder.create();
            cancelItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            deleteItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Confirming Cancel puts the name field, the location texts and the pickers
                    // back to the cached device's values before the screen closes.
                    if (deviceSelected != null)
                    {
                        refreshUI();
                    }

                    ((DigitalLifeMainActivity) getActivity()).changeBar(getActivity().getResources().getString(R.string.devices),
                            false, null);

                    // The listener closes the settings view; it may be null when no parent
                    // implements the callback and none was set.
                    if (listener!=null){
                      listener.onCancelClick();
                    }

                    alertDialog.dismiss();

                }
            });

            alertDialog.setView(dialog, 0, 0, 0, 0);
            alertDialog.show();

            textView = (TextView) dialog.findViewById(R.id.tvTitle);
            focusDialogHeader(textView);

		} else if (v.getId() == R.id.btnSaveDeviceSettings) {

            LayoutInflater factory = getActivity().getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final View dialog = factory.inflate(R.layout.dialog_delete_warning, null);

            // The name field's background is cleared as soon as Save is tapped, before the user
            // confirms.
            etDeviceSettingsName.setBackgroundResource(R.color.transparent);
            // Set dialog's title
            TextView textView = (TextView) dialog.findViewById(R.id.tvTitle);

            textView.setText(R.string.doorlock_codes_save_dialog_header);
            ((TextView) dialog.findViewById(R.id.tvInfo)).setText(R.string.doorlock_codes_save_dialog_header_message);
            TextView cancelItem = (TextView) dialog.findViewById(R.id.btnCancel);
            cancelItem.setText(getString(R.string.doorlock_codes_save_dialog_cancel));
            TextView deleteItem = (TextView) dialog.findViewById(R.id.btnDelete);
            deleteItem.setText(getString(R.string.doorlock_codes_save_dialog_confirm));
            final AlertDialog alertDialog = builder.create();

            cancelItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            deleteItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Without a device there is nothing to send, so the dialog just closes and the
                    // screen stays open.
                    if (deviceSelected == null) {
                        alertDialog.dismiss();
                        return;
                    }
                    // A failed check shows a toast but does not stop the location and arm-state
                    // requests below. A name that is unchanged or differs only in letter case
                    // passes the check, so a name request is sent whenever the check passes,
                    // carrying the old name as the current value.
                    if (isNameValidated(etDeviceSettingsName.getText().toString())) {
                        //send change
                        DeviceChangeRequest dcr = new DeviceChangeRequest(deviceSelected.getDeviceGuid(), "name", etDeviceSettingsName.getText().toString(),
                                deviceSelected.getAttributeValue("name"));
                        // requestChange is given the app-wide timeout; its int result is only
                        // logged here.
                        int requestResult = DLAppData.instance().getDeviceDataController().requestChange(dcr, DLAppData.instance().getDeviceChangeRequestTimeout());
                        if (requestResult == 0) { // 0 =  No error continue executing
                            LLog.d(TAG, "dcr returns 0");
                        }
                        else { // !0 = Error handle it
                            LLog.d(TAG, "dcr returns !0");
                        }
                    }
                    // A location request is sent only when a floor was picked and the stored
                    // location attribute is non-null. For stored values of 7 or more characters
                    // the first 7 must differ from floor plus room: stored "0100100100" with floor
                    // "0200" and room "105" compares "0100100" with "0200105" and sends. Stored
                    // values shorter than 7 characters send whenever a floor was picked.
                    if ((null != deviceSelected.getAttributeValue("location")) &&
                            (((deviceSelected.getAttributeValue("location").length() > 6)
                                    && ((floorCodeNew != null)&&(!"".equalsIgnoreCase(floorCodeNew))&&(!floorCodeNew.isEmpty())
                                    && (!deviceSelected.getAttributeValue("location").substring(0, 7).equals(floorCodeNew + roomCodeNew))))
                              || (deviceSelected.getAttributeValue("location").length() < 7)
                                && ((floorCodeNew != null)&&(!"".equalsIgnoreCase(floorCodeNew))&&(!floorCodeNew.isEmpty()))))
                    {
                        // The new value is the floor key, the room key, then the fixed suffix
                        // "100", giving the 10-character form updateLocationTextFields accepts
                        // when the keys have the 4 and 3 characters that the substring splits in
                        // refreshUI expect.
                        DeviceChangeRequest dcrLocation = new DeviceChangeRequest(deviceSelected.getDeviceGuid(),
                                "location",
                                floorCodeNew + roomCodeNew + "100");
                        DLAppData.instance().getDeviceDataController().requestChange(dcrLocation, DLAppData.instance().getDeviceChangeRequestTimeout());

                    }

                    // For contact sensors the toggle is compared with the stored arm-state, and a
                    // request is sent only when they differ; these calls use the requestChange
                    // overload without a timeout. Any other stored value, including null, sends
                    // nothing.
                    if ("contact-sensor".equalsIgnoreCase(deviceSelected.getDeviceType())) {
                        boolean isArmed = optInToggleButton.isChecked();
                        String attributeValueString = deviceSelected.getAttributeValue("arm-state");
                        if ("armed".equalsIgnoreCase(attributeValueString) && !isArmed) {

                            DeviceChangeRequest dcr = new DeviceChangeRequest(deviceSelected.getDeviceGuid(),
                                    "arm-state",
                                    "disarmed",
                                    attributeValueString); // Current Value
                            DLAppData.instance().getDeviceDataController().requestChange(dcr);
                        } else if ("disarmed".equalsIgnoreCase(attributeValueString) && isArmed) {

                            DeviceChangeRequest dcr = new DeviceChangeRequest(deviceSelected.getDeviceGuid(),
                                    "arm-state",
                                    "armed",
                                    attributeValueString); // Current Value
                            DLAppData.instance().getDeviceDataController().requestChange(dcr);
                        }
                    }

                    ((DigitalLifeMainActivity) getActivity()).changeBar(getActivity().getResources().getString(R.string.devices),
                            false, null);

                    // After queuing the requests the screen closes at once; results come back
                    // later through onDeviceChanged while the fragment is still listening.
                    if (listener!=null){
                        listener.onCancelClick();
                    }

                    alertDialog.dismiss();


                }
            });

            alertDialog.setView(dialog, 0, 0, 0, 0);
            alertDialog.show();

            textView = (TextView) dialog.findViewById(R.id.tvTitle);
            focusDialogHeader(textView);

		} else if (v.getId() == R.id.btnDoneDeviceSettingsLocationChange) {
            // Finds the floor key whose label equals the picked label. With duplicate labels the
            // first entry in map iteration order wins, and with no match floorCodeNew keeps its
            // previous value.
            for (Map.Entry floorMap : DLAppData.instance().getRestManager().getLocations().getFloors().entrySet()) {
                if (((Floor) floorMap.getValue()).getLabel().equals(floorNames[pickerDeviceSettingsFloor.getValue()])) {
                    floorCodeNew = (String) floorMap.getKey();
                    break;
                }
            }
            // Same lookup for rooms, filling roomCodeNew.
            for (Map.Entry roomMap : DLAppData.instance().getRestManager().getLocations().getRooms().entrySet()) {
                if (((Room) roomMap.getValue()).getLabel().equals(roomNames[pickerDeviceSettingsRoom.getValue()])) {
                    roomCodeNew = (String) roomMap.getKey();
                    break;
                }
            }
            // Shows the picked floor and room on the main page; nothing is sent until Save is
            // confirmed.
            updateLocationTextFields(false);

            changeFlipperVisibility(0);

        } else if (v.getId() == R.id.btnReset) {
            // Remembering the guid lets onDeviceChanged send the matching energy update to the
            // total energy field.
            deviceSmartPlugGuid = deviceSelected.getDeviceGuid();
            DeviceChangeRequest dcrReset = new DeviceChangeRequest(deviceSelected.getDeviceGuid(),
                    "power-monitor-reset",
                    "1");
            DLAppData.instance().getDeviceDataController().requestChange(dcrReset, DLAppData.instance().getDeviceChangeRequestTimeout());
        }else if (v.getId() == R.id.btnRefresh) {
            // Asks the device to turn on instantaneous reporting; when the controller reports
            // "enabled" the Refresh button is disabled, and "disabled" turns it back on.
            deviceSmartPlugGuid = deviceSelected.getDeviceGuid();
            DeviceChangeRequest dcr = new DeviceChangeRequest(deviceSmartPlugGuid,
                    "instantaneous-reporting",
                    "enabled");
            DLAppData.instance().getDeviceDataController().requestChange(dcr, DLAppData.instance().getDeviceChangeRequestTimeout());
            // Shows the cached instantaneous-power value with the current time right away, before
            // any new reading arrives.
            updateInstantaneousPowerTextFields(deviceSelected.getAttributeValue("instantaneous-power"));

	}
	}
    /**
     * Alarm manager callback that rereads system-status on the main thread by posting to the
     * flipper, and keeps the previous value if the read throws. Nothing happens before the views
     * exist.
     */
    @Override
    public void updateAlarmState() {
        if (viewFlipper != null) {
            viewFlipper.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        systemState = DLAppData.instance().getDeviceDataController().getAlarmManagerDevice().getAttributeValue("system-status");
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

	/**
	 * A RuntimeException from the controller is logged, so stopping the fragment does not fail on
	 * it.
	 */
	@Override
	public void onStop() {
		super.onStop();
		try{
	    	DLAppData.instance().getDeviceDataController().removeDataChangeListener(this);
	    }
	    catch (RuntimeException e) {
	    	LLog.e(e.getMessage(), e);
		}
	}

    /**
     * Nothing is set up when the session is not alive, so the views keep whatever state they had.
     * Otherwise the device is looked up, the page is filled, and per-type rules decide which
     * controls stay editable.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (!DLAppData.instance().isSessionAlive) {
            return;
        }

        tvDeviceSettingsMainPageSubTitle.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);

    	LLog.d(TAG, "onStart");
        // getArguments must carry the "devId" key set through newInstance.
        Bundle bundle = getArguments();

        String deviceId = bundle.getString("devId");
        // An unknown id leaves deviceSelected null; refreshUI then returns at once and the type
        // checks below are skipped.
        deviceSelected = DLAppData.instance().getDeviceDataController().getDevicesById().get(deviceId);

        if (deviceId != null)
        {
            refreshUI();
        }

        Attribute locationAttribute = deviceSelected != null ? deviceSelected.getAttribute("location") : null;
        // Location becomes read-only, with the arrow hidden and the row's click listener removed,
        // for non-movable devices, the listed thermostat types, panic devices and devices with no
        // location attribute.
        if((deviceSelected != null) && ((!deviceSelected.isMovable())||("nest-thermostat".equalsIgnoreCase(deviceSelected.getDeviceType()))
                || ("nest-thermostat-uk".equalsIgnoreCase(deviceSelected.getDeviceType())) || ("tado-thermostat".equalsIgnoreCase(deviceSelected.getDeviceType()))
                || ("panic-device".equals(deviceSelected.getDeviceType()))|| (locationAttribute == null) ))
        {
            sideArrowDeviceSettings.setVisibility(View.GONE);
            rlDeviceSettingsChangeLocation.setOnClickListener(null);
        }

        Attribute nameAttribute = deviceSelected != null ? deviceSelected.getAttribute("name") : null;
        // The name field is disabled and Cancel and Save are hidden for the listed thermostat
        // types and blinds, or when the name attribute's protection is "Read Only", compared
        // without case.
        if ((deviceSelected != null) && ("nest-thermostat".equalsIgnoreCase(deviceSelected.getDeviceType()) || ("nest-thermostat-uk".equalsIgnoreCase(deviceSelected.getDeviceType()))
                || "blinds".equalsIgnoreCase(deviceSelected.getDeviceType()) || ("tado-thermostat".equalsIgnoreCase(deviceSelected.getDeviceType()))) ||
                ((nameAttribute != null) && "Read Only".equalsIgnoreCase(nameAttribute.getProtection()))
                ) {
            etDeviceSettingsName.setEnabled(false);
            llDeviceSettingsButtons.setVisibility(View.GONE);
        }

        // Panic devices, and below the listed heater and thermostat types, hide the whole location
        // section rather than just the arrow.
        if ((deviceSelected != null) && ("panic-device".equals(deviceSelected.getDeviceType())) ) {
            llLocationSettingsView.setVisibility(View.GONE);  //Tap to Edit location should be disabled
        }
        if ((deviceSelected != null) && ("tado-hot-water-heater".equals(deviceSelected.getDeviceType())||"tado-thermostat".equals(deviceSelected.getDeviceType())||"nest-thermostat-uk".equalsIgnoreCase(deviceSelected.getDeviceType()))  ) {
        llLocationSettingsView.setVisibility(View.GONE);  //Tap to Edit location should be disabled
    }
        // The arm opt-in toggle is shown only to a master user. Its checked state mirrors the
        // arm-state attribute; if several attributes carry that label, the last one decides.
        if ((deviceSelected != null) && ("contact-sensor".equalsIgnoreCase(deviceSelected.getDeviceType()))) {
            if (DLAppData.instance().getUserAuthentication().isMaster()) {
                llContactSensorOptIn.setVisibility(View.VISIBLE);

                List<Attribute> attributeList = deviceSelected.getAttributes();

                Iterator<Attribute> it = attributeList.iterator();

                while (it.hasNext()) {
                    Attribute attribute = it.next();

                    String label = attribute.getLabel();
                    if ("arm-state".equalsIgnoreCase(label)) {
                        String armStateValue = attribute.getValue();
                        if ("armed".equalsIgnoreCase(armStateValue)) {
                            optInToggleButton.setChecked(true);
                        } else {
                            optInToggleButton.setChecked(false);
                        }
                    }
                }
            }
        }


    	// The remove row is shown only when the device reports it can be deleted, and is hidden
    	// when no device was found.
    	if ( (deviceSelected != null) && deviceSelected.isCanBeDeleted() )
    	{
    		rlDeviceSettingsRemoveDevice.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		rlDeviceSettingsRemoveDevice.setVisibility(View.GONE);
    	}
    }

    /**
     * Registers for device data only while the session is alive, but always tries to register with
     * the alarm manager and read the current system-status; a failure there is logged and leaves
     * systemState unchanged. When the main page is showing, its subtitle is announced followed by
     * the settings string.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (DLAppData.instance().isSessionAlive) {
            try {
                DLAppData.instance().getDeviceDataController().addDataChangeListener(this);
            } catch (RuntimeException e) {
                LLog.e(e.getMessage(), e);
            }
        }
    	try{
			DLAppData.instance().getAlarmManager().addListener(this);
            systemState = DLAppData.instance().getDeviceDataController().getAlarmManagerDevice().getAttributeValue("system-status");
		}
		catch (RuntimeException e) {
	    	LLog.e(e.getMessage(), e);
		}
    	if(getFlipPosition() == 0){
    		tvDeviceSettingsMainPageSubTitle.announceForAccessibility(tvDeviceSettingsMainPageSubTitle.getText()+ " " 
    				+ getString(R.string.settings));
    	}
    }


    /**
     * Drops both listeners added in onResume; a RuntimeException from either call is logged, and
     * if the first call throws the second is not reached.
     */
    @Override
    public void onPause() {
        super.onPause();
    	LLog.d(TAG, "onPause");
    	// The data-change listener added in onResume is removed here and again in onStop.
    	try{
    		DLAppData.instance().getDeviceDataController().removeDataChangeListener(this);
			DLAppData.instance().getAlarmManager().removeListener(this);
		}
		catch (RuntimeException e) {
	    	LLog.e(e.getMessage(), e);
		}
    }

    /**
     * Clears the listener so a detached fragment does not call back into its old parent.
     */
    @Override
    public void onDetach() {
    	LLog.d(TAG, "onDetach");
		super.onDetach();
		listener = null;
    }

    /**
     * Toolbar back handling. From the location page it returns to the main page, stops the
     * doorbell chime for that subclass, and returns false without touching the bar. From the main
     * page it restores the devices title and returns true.
     */
    @Override
    public boolean resetBar(String fragmentToolbarName)
    {
    	if (viewFlipper != null && viewFlipper.getDisplayedChild() > 0) {
    		viewFlipper.setDisplayedChild(0);
    		if(this instanceof DeviceSettingsVideoDoorBellFragment){
				((DeviceSettingsVideoDoorBellFragment)this).stopChime();
			}
    		return false;
    	}

        if (getActivity() != null )
        {
            ((DigitalLifeMainActivity) getActivity()).changeBar(getActivity().getResources().getString(R.string.devices),
                    false, null);

            // The close callback fires only when the fragment in the deviceSettings1 container is
            // one of these settings fragments.
            if (getFragmentManager().findFragmentById(R.id.deviceSettings1) instanceof BaseDeviceSettingsExpandedFragment)
            {
                if (listener!=null){
                    listener.onCancelClick();
                }
            }
        }

        return true;
    }

    /**
     * Returns false with a toast for an empty name. A name equal to deviceName ignoring case
     * passes without further checks. A changed name must be unique by Utilities.isNameUnique and
     * contain none of the listed characters: "Door 2" and "Door-2" pass, while "Door #2" fails on
     * '#'. refreshUI must have set deviceName and the fragment must be attached.
     */
    protected boolean isNameValidated(String nameToValidate) {
        if (nameToValidate.length() == 0) {
            Toast.makeText(activity, activity.getString(R.string.device_settings_name_validation_required), Toast.LENGTH_LONG).show();
            return false;
        }
        else if (!deviceName.equalsIgnoreCase(nameToValidate)) {
        // Name has changed
            if (!Utilities.getInstance().isNameUnique(deviceSelected, nameToValidate)) {
                Toast.makeText(activity, activity.getString(R.string.nameNotUnique), Toast.LENGTH_LONG).show();
                return false;
            }
            else {
                // check for valid characters
                    if (nameToValidate.contains("!") ||
                        nameToValidate.contains("`") ||
                        nameToValidate.contains("~") ||
                        nameToValidate.contains("@") ||
                        nameToValidate.contains("#") ||
                        nameToValidate.contains("$") ||
                        nameToValidate.contains("%") ||
                        nameToValidate.contains("&") ||
                        nameToValidate.contains("*") ||
                        nameToValidate.contains("(") ||
                        nameToValidate.contains(")") ||
                        nameToValidate.contains("\"") ||
                        nameToValidate.contains(",") ||
                        nameToValidate.contains(".") ||
                        nameToValidate.contains(":") ||
                        nameToValidate.contains("[") ||
                        nameToValidate.contains("]") ||
                        nameToValidate.contains("{") ||
                        nameToValidate.contains("}") ||
                        nameToValidate.contains("|") ||
                        nameToValidate.contains("\\") ||
                        nameToValidate.contains("/") ||
                        nameToValidate.contains("<") ||
                        nameToValidate.contains(">")) { 
                    Toast.makeText(activity, activity.getString(R.string.device_settings_name_validation), Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Back from the location page returns to the main page; on the main page the base class
     * handles it.
     */
    @Override
	public void onBackKeyPressed() {
		if(viewFlipper != null && viewFlipper.getDisplayedChild() > 0){
			changeFlipperVisibility(0);
		}else{
			super.onBackKeyPressed();
		}
	}

	/**
	 * Picks one of three dialogs from systemState. Exit delay and bypass states only show a
	 * warning. A state containing "Home", or an operation of "Home" recorded in DLAppData with
	 * getCmdAckListener true, asks for confirmation and then removes. Any other state offers to
	 * disarm first and turns its button into the remove action once the alarm manager reports
	 * success.
	 */
	private void removeDevice() {
        // This check must come first, because these states also contain "Home" and would otherwise
        // reach the removal dialog below.
        if (systemState.contains("Home ExitDelay") || systemState.contains("Home Bypass")) {
            LayoutInflater factory = getActivity().getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final View dialog = factory.inflate(R.layout.dialog_general_confirmation, null);
            // Set dialog's title
            TextView tvConfirmationDialogTitle = (TextView) dialog.findViewById(R.id.tvConfirmationDialogTitle);
            tvConfirmationDialogTitle.setText(R.string.removeDevice);
            ((TextView) dialog.findViewById(R.id.tvConfirmationDialogInfo)).setText(R.string.systemArmWarning);
            TextView btnOK = (TextView) dialog.findViewById(R.id.btnConfirmationDialogOK);
            btnOK.setText(getString(R.string.btn_ok));

            final AlertDialog alertDialog = builder.create();
            btnOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.setView(dialog, 0, 0, 0, 0);
            alertDialog.show();
            focusDialogHeader((TextView) dialog.findViewById(R.id.tvConfirmationDialogTitle));
            return;
        }
        // The second clause covers a state text without "Home" while the operation recorded in
        // DLAppData is already "Home" and getCmdAckListener returns true.
        if (systemState.contains("Home") ||
                (!systemState.contains("Home") && "Home".equals(DLAppData.instance().getOperation()) && DLAppData.instance().getCmdAckListener())){
            LayoutInflater factory = getActivity().getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			final View dialog = factory.inflate(R.layout.dialog_delete_warning, null);
			// Set dialog's title
			TextView textView = (TextView) dialog.findViewById(R.id.tvTitle);
			textView.setText(R.string.removeDevice);
			((TextView) dialog.findViewById(R.id.tvInfo)).setText(R.string.removeDeviceConfirmation);
			TextView cancelItem = (TextView) dialog.findViewById(R.id.btnCancel);
			cancelItem.setText(getString(R.string.cancel));
			TextView deleteItem = (TextView) dialog.findViewById(R.id.btnDelete);
			deleteItem.setText(R.string.removeDevice);
			final AlertDialog alertDialog = builder.create();
			cancelItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			deleteItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					// Removal runs as a GetATSWebTokenTask on the thread pool executor, given the
					// context, the "SCPR" argument and the device guid; the dialog is dismissed
					// before the task starts.
					new GetATSWebTokenTask(getContext(), "SCPR", deviceSelected.getDeviceGuid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});

			alertDialog.setView(dialog, 0, 0, 0, 0);
            alertDialog.show();

			textView = (TextView) dialog.findViewById(R.id.tvTitle);
			focusDialogHeader(textView);

        } else {

            LayoutInflater factory = getActivity().getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final View dialog = factory.inflate(R.layout.dialog_delete_warning, null);
            // Set dialog's title
            TextView textView = (TextView) dialog.findViewById(R.id.tvTitle);
            textView.setText(R.string.removeDevice);
            ((TextView) dialog.findViewById(R.id.tvInfo)).setText(R.string.removeDeviceUponDisarm);
            TextView cancelItem = (TextView) dialog.findViewById(R.id.btnCancel);
            cancelItem.setText(getString(R.string.cancel));
            final TextView deleteItem = (TextView) dialog.findViewById(R.id.btnDelete);
            deleteItem.setText(R.string.disarm);
            final AlertDialog alertDialog = builder.create();

            cancelItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            deleteItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Disarms by recording "Home" as the operation and asking the alarm manager to
                    // process it; both buttons are disabled and the dialog is made non-cancelable
                    // until a state update arrives.
                    final DLAlarmManager alarmManager = DLAppData.instance().getAlarmManager();
                    DLAppData.instance().setOperation("Home");
                    alarmManager.initEserviceListener();
                    alarmManager.processAlarm("Home", ""); //Regular DISARM
                    deleteItem.setEnabled(false);
                    cancelItem.setEnabled(false);
                    deleteItem.setText(R.string.disarmInProcess);
                    alertDialog.setCancelable(false);
                    // The state listener decides what the button does next: success relabels it as
                    // the remove action and swaps its click handler for the removal task, while
                    // failure restores the disarm label so the same handler can disarm again.
                    alarmManager.addTAlarmManagerStateUpdateListener(new DLAlarmManager.AlarmManagerStateUpdateListener() {
                        @Override
                        public void stateUpdateSuccess() {
                            deleteItem.setText(R.string.removeDevice);
                            deleteItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                    new GetATSWebTokenTask(getContext(), "SCPR", deviceSelected.getDeviceGuid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            });
                            deleteItem.setEnabled(true);
                            cancelItem.setEnabled(true);
                            alertDialog.setCancelable(true);
                        }

                        @Override
                        public void stateUpdateFailed() {
                            deleteItem.setText(R.string.disarm); // If failed, user can try again
                            deleteItem.setEnabled(true);
                            cancelItem.setEnabled(true);
                            alertDialog.setCancelable(true);
                        }
                    });
                }
            });

            alertDialog.setView(dialog, 0, 0, 0, 0);
            alertDialog.show();

            textView = (TextView) dialog.findViewById(R.id.tvTitle);
            focusDialogHeader(textView);
        }
	}

	/**
	 * returns the displayed page of the view flipper,
	 * 0 for the main page (also when there is no flipper).
	 */
	public int getFlipPosition(){
		return viewFlipper != null ? viewFlipper.getDisplayedChild() : 0;
	}
	
	/**
	 * changes the flip view,
	 * 0 is the default page and 1 is the location page.
	 * @param viewFlipperChild
	 */
	private void changeFlipperVisibility(int viewFlipperChild){
		// The announcement happens on every request for page 0, even when that page is already
		// shown.
		if(viewFlipperChild == 0){
			tvDeviceSettingsMainPageSubTitle.announceForAccessibility(tvDeviceSettingsMainPageSubTitle.getText()
					+ " " + getString(R.string.settings));
		}

		// Leaving the location page stops the doorbell chime for that subclass; a request for the
		// page already shown changes nothing here.
		if (viewFlipper.getDisplayedChild() != viewFlipperChild ) //checking if we need to switch flipper view
		{
			if(viewFlipperChild == 0 && this instanceof DeviceSettingsVideoDoorBellFragment){
				((DeviceSettingsVideoDoorBellFragment)this).stopChime();
			}
			viewFlipper.setDisplayedChild(viewFlipperChild);
		}
	}
	
	/**
	 * switches back to the default page <br>
	 * return true if the page was changed, and false if the default page was already shown
	 */
	public boolean willChangeToDefaultFlipperView(){
		// Reads the flipper directly, so this must only be called after onActivityCreated has set
		// it.
		if(viewFlipper.getDisplayedChild() == 0){
			return false;
		}else{
			changeFlipperVisibility(0);
		}
		return true;
	}

	/**
	 * True for an optional sign, optional digits, an optional dot and at least one digit: "12",
	 * "-3.5" and ".5" match, while "5." and "" do not. The pattern is compiled on every call.
	 */
	public boolean isNumeric(String number) {
		String  regex = "[-+]?\\d*\\.?\\d+";

		Pattern  pattern = Pattern.compile(regex);
		Matcher  matcher = pattern.matcher(number);
		return matcher.matches();
	}

    /**
     * Routes change notifications in three branches. Reporting updates for the device whose Reset
     * or Refresh was tapped toggle the Refresh button or show a numeric reading; energy updates
     * for that device fill the total field; any other change to the edited device redraws the page
     * while the fragment is added. Each UI change is posted with runOnUiThread.
     */
    @Override
	public void onDeviceChanged(final DeviceChangeRequest dcr) {
    	LLog.d(TAG, "onDeviceChanged" + dcr.toString());

    	if ((deviceSelected != null) && (dcr.getDeviceId().equals(deviceSmartPlugGuid) && (!StringUtils.isEmpty(dcr.getNewValue()))
                && ("instantaneous-power".equalsIgnoreCase(dcr.getLabel()) || "instantaneous-reporting".equalsIgnoreCase(dcr.getLabel())))) {

            // An "enabled" value disables Refresh while reporting is on; a numeric value such as
            // "12.5" is shown as the current reading, and any other non-numeric value except
            // "disabled" is ignored.
            if  ("enabled".equalsIgnoreCase(dcr.getNewValue()) )  // disable refresh button
            {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Refreshbtn.setEnabled(false);              
                    }});
            }
            else  if (isNumeric(dcr.getNewValue()))
                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateInstantaneousPowerTextFields(dcr.getNewValue());
                        }
                    });
                }
            // Checked apart from the chain above; "disabled" is neither "enabled" nor numeric, so
            // only this branch acts on it.
            if ( "disabled".equalsIgnoreCase(dcr.getNewValue()) )
            {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Refreshbtn.setEnabled(true);
                    }});
            }
        }
        else if ((deviceSelected != null) && (dcr.getDeviceId().equals(deviceSmartPlugGuid) && "energyusage".equalsIgnoreCase(dcr.getLabel())
                    && (!StringUtils.isEmpty(dcr.getNewValue()))))
                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTotalPowerEnergyTextFields(dcr.getNewValue());
                        }
                    });
            }
        else if ((deviceSelected != null) && dcr.getDeviceId().equals(deviceSelected.getDeviceGuid()) )
        {
            // Only redraws while the fragment is added; this covers changes to the edited device
            // not handled above, such as a new name or location.
            if(isAdded()){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshUI();
                    }
                });
            }
        }
    }

    @Override
    public void onDeviceChangeRequestPending(DeviceChangeRequest dcr) {
        //ignore
    }

    @Override
    public void onDeviceChangeRequestStopped(DeviceChangeRequest dcr) {
        //ignore
    }

    /**
     * Fills the page from the cached device: subtitle text, icon, name, location texts, floor and
     * room pickers, and the power panels the device type supports. Returns early with no device,
     * no name attribute, or when the fragment is not added, leaving the views as they were.
     */
    public void refreshUI() {

        String floorId = "";
        String roomId = "";

        LLog.d(TAG, "refreshUI");

        if (deviceSelected == null)
        {
            return;
        }

        if (deviceSelected.getAttributeValue("name") == null)
        {
            return;
        }

        if (!isAdded())
        {
            return;
        }

    	// The location subtitle uses the category label for the device type when one exists;
    	// otherwise the type itself with hyphens turned to spaces and words capitalized, so
    	// "contact-sensor" becomes "Contact Sensor".
    	if (DLAppData.instance().deviceCategorisesMap().get(deviceSelected.getDeviceType()) != null)
    	{
    		tvDeviceSettingsLocationPageSubTitle.setText(DLAppData.instance().deviceCategorisesMap().get(deviceSelected.getDeviceType()));
    	}
    	else
    	{
    		tvDeviceSettingsLocationPageSubTitle.setText(WordUtils.capitalizeFully(deviceSelected.getDeviceType().replace("-", " ")));
    	}

        // Populate device icon
        Map<String,Integer> iconMap = DLAppData.instance().getDeviceToSmallIconMap();
        String deviceIcon = "";
        
        
        // Set Current Room
        updateLocationTextFields(true);

        // Icons are string resources looked up by device type, with pan/tilt cameras using the
        // "pantilt" entry. A missing map or entry throws, is logged, and leaves deviceIcon empty,
        // which keeps the icon views unchanged.
        try 
        {
	        // If it is a pan/tilt camera, get the correct icon font
	    	if ( deviceSelected.getDeviceType().equalsIgnoreCase("camera") && Utilities.getInstance().isPanTiltCamera(deviceSelected))
	    	{
	    		deviceIcon = getActivity().getResources().getString(iconMap.get("pantilt"));
	    	}
	    	else
	    	{
	    		deviceIcon = getActivity().getResources().getString(iconMap.get(deviceSelected.getDeviceType()));
	    	}
	    }
	    catch(Exception e)
	    {
	    	LLog.d(TAG, "iconMap null");
	    }

        if (!deviceIcon.equals(""))
        {
            TextView tvDeviceSettingsOpen = (TextView) rootView.findViewById(R.id.tvDeviceSettingsMainPageSubTitleIcon);
            tvDeviceSettingsOpen.setText(deviceIcon);

            TextView tvDeviceSettingsLocation = (TextView) rootView.findViewById(R.id.tvDeviceSettingsLocationPageSubTitleIcon);
            tvDeviceSettingsLocation.setText(deviceIcon);
        }

        // Set Customized Device Name in SubTitle
        etDeviceSettingsName.setText(deviceSelected.getAttributeValue("name"));
        // deviceName is reread from the field after it is set, and becomes the baseline for
        // isNameValidated.
        deviceName = etDeviceSettingsName.getText().toString();

        pickerDeviceSettingsFloor.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        pickerDeviceSettingsFloor.setMinValue(0);
        // The picker range is 0 to count minus 1, matching the floorNames indexes.
        pickerDeviceSettingsFloor.setMaxValue(0 + (DLAppData.instance().getRestManager().getLocations().getFloors().size() - 1));
        floorNames = new String[DLAppData.instance().getRestManager().getLocations().getFloors().size()];
        int i = 0;
        int selectedFloor = 0;
        String deviceLocation =  deviceSelected.getAttributeValue("location");
        // A location of at least 7 characters is split into a 4-character floor key and a
        // 3-character room key, so "0200105100" gives floor "0200" and room "105". A shorter
        // value, null or the text "null" matches nothing, so both pickers fall back to index 0.
        if (deviceLocation == null || deviceLocation.equals("null") || deviceLocation.length() <= 6) {
            floorId = "";
            roomId = "";
        } else {
            floorId = deviceLocation.substring(0,4);
            roomId = deviceLocation.substring(4,7);
        }
        // Labels fill floorNames in map iteration order, and the floor whose id equals floorId
        // sets the selected index; with several matches the last one wins.
        for(Map.Entry<String, Floor> floorMap: DLAppData.instance().getRestManager().getLocations().getFloors().entrySet()) {
            floorNames[i] = floorMap.getValue().getLabel();
            if (floorMap.getValue().getId().equals(floorId)) {
                selectedFloor = i;
            }
            i++;
        }
        pickerDeviceSettingsFloor.setDisplayedValues(floorNames);
        pickerDeviceSettingsFloor.setValue(selectedFloor);

        pickerDeviceSettingsRoom.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        pickerDeviceSettingsRoom.setMinValue(0);
        // Rooms follow the same range, label and selection steps as floors.
        pickerDeviceSettingsRoom.setMaxValue(0+(DLAppData.instance().getRestManager().getLocations().getRooms().size()-1));
        roomNames = new String[DLAppData.instance().getRestManager().getLocations().getRooms().size()];
        i = 0;
        int selectedRoom = 0;
        for(Map.Entry<String, Room> roomMap: DLAppData.instance().getRestManager().getLocations().getRooms().entrySet())  {
            roomNames[i] = roomMap.getValue().getLabel();
            if (roomMap.getValue().getId().equals(roomId)) {
                selectedRoom = i;
            }
            i++;
        }
        pickerDeviceSettingsRoom.setDisplayedValues(roomNames);
        pickerDeviceSettingsRoom.setValue(selectedRoom);
        // Panels are shown only when the type's configuration lists the capability and the device
        // carries a matching attribute; refreshUI does not hide them again.
        if (deviceSelected !=null && deviceConfig!=null && deviceConfig.get(deviceSelected.getDeviceType())!=null && deviceConfig.get(deviceSelected.getDeviceType()).getCapabilities() !=null) {
            for (Capability capability : deviceConfig.get(deviceSelected.getDeviceType()).getCapabilities()) {
                // energyusage needs a power-monitor-reset attribute, which then shows the total
                // energy panel and wires Reset.
                if (capability.getCapability().equalsIgnoreCase("energyusage"))
                    if (deviceSelected.getAttributes() !=null){
                for (Attribute attribute : deviceSelected.getAttributes()) {
                    if ("power-monitor-reset".equalsIgnoreCase(attribute.getLabel())) {
                        llEnergyUsedPanel.setVisibility(View.VISIBLE);
                        btnReset.setOnClickListener(this);
                        //update totalpower
                        updateTotalPowerEnergyTextFields(deviceSelected.getAttributeValue("energyusage"));
                    }
                }
            }
                // instantaneous-power needs a power-monitor-reset or an instantaneous-power
                // attribute; light-control devices get the panel without the Refresh button.
                if (   capability.getCapability().equalsIgnoreCase("instantaneous-power"))
                    if (deviceSelected.getAttributes() !=null){
                for (Attribute attribute : deviceSelected.getAttributes()) {
                    if (("power-monitor-reset".equalsIgnoreCase(attribute.getLabel())) || ("instantaneous-power".equalsIgnoreCase(attribute.getLabel()))) {
                        llPowerUsedPanel.setVisibility(View.VISIBLE);
                        Refreshbtn.setOnClickListener(this);
                        if (deviceSelected.getDeviceType().equalsIgnoreCase("light-control"))
                        {
                        Refreshbtn.setVisibility(View.GONE);
                        }
                        else
                        {
                            Refreshbtn.setVisibility(View.VISIBLE);
                        }
                        updateInstantaneousPowerTextFields(deviceSelected.getAttributeValue("instantaneous-power"));
                    }
                }
            }
            }
        }
    }
    /**
     * Expects the attribute value to be a JSON object and shows its accumulatedKwH field, so
     * {"accumulatedKwH":"3.2"} shows "3.2 kWh". Null, the text "null" or no device leave the field
     * unchanged, and a parse error or missing key is printed and also leaves it unchanged.
     */
    private void updateTotalPowerEnergyTextFields(String energyusage) {
        if ((deviceSelected!=null) && (energyusage!=null) && (!energyusage.equals("null")) ) {
            try {
                JSONObject json = new JSONObject(energyusage);
                String Accumulatedenergy = json.getString("accumulatedKwH");
                tvTotalPowerUsedvalue.setText(Accumulatedenergy + " kWh");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Shows the given power value in watts and, as the updated time, the phone's current time
     * formatted for the gateway time zone, using the domain's long time format or "HH:mm:ss" when
     * no domain config is loaded.
     */
    private void updateInstantaneousPowerTextFields(String powerValue) {
        ConfigProperties config = DLAppData.instance().getDomainConfig();
        String timeLongFormat;
        if(config != null) {
            timeLongFormat = config.getTimeLongFormat();
        } else {
            timeLongFormat = "HH:mm:ss";
        }

        if (deviceSelected!=null) {

            tvUpdatedTimevalue.setText(Utilities.getInstance().convertEpochToString(new Date().getTime(), timeLongFormat, DLAppData.instance().getCurrentGatewayTimeZone()));
            tvPowerUsedNowvalue.setText(powerValue + " watts");

        }
    }
    /**
     * With true it shows the stored location attribute, with false the location built from the
     * picked keys. Only a 10-character value is split; any other value, or keys missing from the
     * floors or rooms map, shows the labels of floor "0100" and room "100".
     */
    private void updateLocationTextFields(boolean isSelectedLocation) {
        LLog.d(TAG, "updateLocationTextFields");
        String location;

        if (isSelectedLocation ){
            location =  deviceSelected.getAttributeValue("location");
        }else{
            // Before Done has been tapped both codes are empty, so this gives "100", whose length
            // is not 10, and the default labels are shown.
            location = floorCodeNew+roomCodeNew+"100";
        }

    	if ((location == null) || location.equals("null") || location.length() != 10)
    	
    	{
            tvDeviceSettingsFloorValue.setText(DLAppData.instance().getRestManager().getLocations().getFloors().get("0100").getLabel());
            tvDeviceSettingsRoomValue.setText(DLAppData.instance().getRestManager().getLocations().getRooms().get("100").getLabel());
    	}
    	else    	
        {
            try{
                tvDeviceSettingsFloorValue.setText(DLAppData.instance().getRestManager().getLocations().getFloors().get(location.substring(0,4)).getLabel());
                tvDeviceSettingsRoomValue.setText(DLAppData.instance().getRestManager().getLocations().getRooms().get(location.substring(4,7)).getLabel());
        } catch (Exception e) {
                tvDeviceSettingsFloorValue.setText(DLAppData.instance().getRestManager().getLocations().getFloors().get("0100").getLabel());
                tvDeviceSettingsRoomValue.setText(DLAppData.instance().getRestManager().getLocations().getRooms().get("100").getLabel());
            }
        }
    }

    /**
     * Lets subclasses send one attribute change for the edited device with the app-wide timeout,
     * returning the controller's result code as the Save handler checks it. deviceSelected must be
     * set before calling.
     */
    public int sendChange(String label, String value)
    {
    	LLog.d(TAG, "sendChange; attribute:"+label+"; newValue:"+value);
        DeviceChangeRequest dcr = new DeviceChangeRequest(deviceSelected.getDeviceGuid(), label, value);
        int requestResult = DLAppData.instance().getDeviceDataController().requestChange(dcr, DLAppData.instance().getDeviceChangeRequestTimeout());
        return requestResult;
    }
}
