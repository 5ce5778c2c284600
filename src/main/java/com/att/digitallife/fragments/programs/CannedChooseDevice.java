/*
 * Builds the device-selection page of a canned program: it takes the template in selectedProgram
 * and lets the user pick which devices run each action and which device fires the event trigger,
 * plus a start time when the template has a time trigger. Each action gets a multi-select list of
 * every device of the same type, and the choices are kept in targetProgramsActions keyed by device
 * GUID. The event list is single-select and writes the chosen GUID into the template's own
 * EventTrigger object. State-trigger devices are shown checked and locked. Next copies the choices
 * into targetProgram, stores it in DLAppData and moves the pager to page 1; setSelectedProgram
 * must be called before onCreateView.
 */
package com.att.digitallife.fragments.programs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.data.Program.Datum.Action;
import com.att.app2.core.api.rest.data.Program.Datum.EventTrigger;
import com.att.app2.core.api.rest.data.Program.Datum.TimeTrigger;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.device.DevicesListFragment;
import com.att.digitallife.uicontrols.CustomViewPager;
import com.att.digitallife.uicontrols.TypefaceTimePicker;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CannedChooseDevice extends BaseProgramFragment
    implements DevicesListFragment.OnDeviceUpdateListener, View.OnClickListener,
    CustomToggleButton.OnCheckedChangeListener {

  private static final String headerText = "HeaderText";
  private static final String subText = "SubText";
  private static final String image = "image";
  public static final String STRING = "string";
  public static final String SPACE = " ";
  private static final String capture = "capture";
  private static final String actionTag = "action";
  private static final String eventTag = "event";
  private static final String sunrise = "sunrise";
  private static final String sunset = "sunset";
  private static final String motionDetected = "";
  private static final String alarmCondition = "alarm-condition";
  private static final String thermostatMode = "thermostat-mode";
  private static final String space = " ";
  private static final String alarmConditionState = "system-status";
  private Button next;
  private CheckBox startTimeCheckbox;
  private CheckBox sunriseCheckbox;
  private CheckBox sunsetCheckbox;
  private TypefaceTimePicker startTimeActive;
  /**
   * Program assembled on Next; its action list is cleared and refilled from targetProgramsActions
   * each time.
   */
  private CondensedProgram targetProgram;
  /**
   * Chosen actions keyed by device GUID, so a device holds at most one action; a later put for the
   * same GUID replaces the earlier one.
   */
  private HashMap<String, Action> targetProgramsActions;
  /**
   * Values are passed to TextView.setText(int), so they are string resource IDs used as the icon
   * text; the "NOT_FOUND" key is the fallback for unknown device types.
   */
  private Map<String, Integer> iconMap = DLAppData.instance().getDeviceToBlackIconMap();
  private Map<String, Integer> iconPurpleMap = DLAppData.instance().getDeviceToPurpleIconMap();
  /**
   * Same object as selectedProgram.getEventTrigger(), not a copy, so setDguid on it also changes
   * the template program.
   */
  private EventTrigger targetProgramEvents;
  private CondensedProgram selectedProgram;
  /**
   * Start time as "HH:mm", "sunrise" or "sunset"; null until a time option is chosen or restored,
   * and Next only sets a time trigger when it is non-null.
   */
  private String activeStartTime;

  public CondensedProgram getSelectedProgram() {
    return selectedProgram;
  }

  public void setSelectedProgram(CondensedProgram cannedProgram) {
    this.selectedProgram = cannedProgram;
  }

  /**
   * Zero-pads to two digits for the "HH:mm" format, for example pad(7) gives "07" and pad(12)
   * gives "12".
   */
  private static String pad(int i) {
    if (i < 10) {
      return "0" + String.valueOf(i);
    } else {
      return String.valueOf(i);
    }
  }

  @Override
  public void onDeviceUpdate(String deviceID) {
  }

  @Override
  public boolean showNext() {
    return false;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.canned_choose_device, container, false);
    ForeSee.registerFragmentView(view);
    next = (Button) view.findViewById(R.id.btnNext);
    next.setOnClickListener(this);
    LinearLayout startTimeBlock = (LinearLayout) view.findViewById(R.id.startTimeBlock);
    startTimeCheckbox = (CheckBox) view.findViewById(R.id.startTimeCheckbox);
    sunriseCheckbox = (CheckBox) view.findViewById(R.id.sunriseCheckbox);
    sunsetCheckbox = (CheckBox) view.findViewById(R.id.sunsetCheckbox);
    startTimeActive = (TypefaceTimePicker) view.findViewById(R.id.startTimeActive);
    if (DLAppData.instance().isInternational()) {
      startTimeActive.setIs24HourView(true);
    }
    // A fresh target program on each view creation, so choices from an earlier view are not
    // carried over.
    targetProgram = new CondensedProgram();
    targetProgram.setActions(new ArrayList<Action>());
    targetProgramsActions = new HashMap<>();
    // Reads selectedProgram without a null check, so the template must be set before the view is
    // created.
    targetProgramEvents = selectedProgram.getEventTrigger();
    LinearLayout parentLevel = ((LinearLayout) view.findViewById(R.id.parentLevel));
    TextView title = (TextView) view.findViewById(R.id.DevicePageTitle);
    TextView subTitle = (TextView) view.findViewById(R.id.DevicePageSubTitle);
    RelativeLayout sunriseCheckboxHeader =
        (RelativeLayout) view.findViewById(R.id.sunriseCheckboxHeader);
    RelativeLayout sunsetCheckboxHeader =
        (RelativeLayout) view.findViewById(R.id.sunsetCheckboxHeader);
    sunriseCheckboxHeader.setOnClickListener(this);
    sunsetCheckboxHeader.setOnClickListener(this);
    // The description is built once from the initial checkbox state; after that, toggles through
    // the header are announced in onClick.
    sunriseCheckboxHeader.setContentDescription(
        getString(R.string.sunrise) + space + (sunriseCheckbox.isChecked() ? getString(
            R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));

    sunsetCheckboxHeader.setContentDescription(
        getString(R.string.sunset) + space + (sunsetCheckbox.isChecked() ? getString(
            R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));
    String identifier = selectedProgram.getCannedProgramId() + headerText;
    // getIdentifier returns 0 when no string named cannedProgramId + "HeaderText" exists, which
    // drops to the category-name and raw-name fallbacks.
    int resourceID = getResources().getIdentifier(identifier,
        STRING, getActivity().getPackageName());
    if (resourceID != 0) {
      title.setText(resourceID);
    } else {
      if (DLAppData.instance().deviceCategorisesMap().get(selectedProgram.getName()) != null) {
        title.setText(DLAppData.instance().deviceCategorisesMap().get(selectedProgram.getName()));
      } else {
        // Removes underscores, then puts a space between each lowercase and uppercase letter pair,
        // so "door_Lock" becomes "doorLock" and then "door Lock".
        title.setText((selectedProgram.getName()).replace("_", "")
            .replaceAll("(\\p{Ll})(\\p{Lu})", "$1 $2"));
      }
    }
    identifier = selectedProgram.getCannedProgramId() + subText;
    try {
      resourceID = getResources().getIdentifier(identifier, STRING, getActivity().getPackageName());
      subTitle.setText(resourceID);
    } catch (Exception e) {
      //ignore exception as resource Id was not found
    }
    // One section per template action, each listing every device of the same type as the action's
    // device, which is looked up by dguid in the device service map.
    for (Action action : selectedProgram.getActions()) {
      String deviceGuid = action.getDguid();
      Device device =
          DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(deviceGuid);
      ArrayList<Device> deviceList = DLAppData.instance().getDevicesofType(device.getDeviceType());
      final View actionView = inflater.inflate(R.layout.canned_action_event_layout, null);
      final LinearLayout actionTopLevel =
          (LinearLayout) actionView.findViewById(R.id.llActionEventTopLevel);
      final LinearLayout views = (LinearLayout) actionView.findViewById(R.id.views);
      final TextView deviceCategory = (TextView) actionView.findViewById(R.id.deviceCategory);
      final TextView deviceSubCategory = (TextView) actionView.findViewById(R.id.deviceSubCategory);
      // Capture actions with value "image" ask for snapshot cameras and other capture values ask
      // for recording; thermostat-mode has its own text, and every other label uses the generic
      // action description plus the device category.
      if (capture.equalsIgnoreCase(action.getLabel())) {
        if (image.equalsIgnoreCase(action.getValue())) {
          deviceCategory.setText(getResources().getString(R.string.whichDevicesTakeSnapShot));
          deviceSubCategory.setText(getResources().getString(R.string.selectOneMoreCamera));
        } else {
          deviceCategory.setText(getResources().getString(R.string.whichDeviceRecord));
          deviceSubCategory.setText(getResources().getString(R.string.selectOneMoreCamera));
        }
      } else if (thermostatMode.equalsIgnoreCase(action.getLabel())) {
        deviceCategory.setText(getResources().getString(R.string.whichDeviceSet));
        deviceSubCategory.setText(getResources().getString(R.string.selectOneMorethermostat));
      } else {
        deviceCategory.setText(
            Utilities.getInstance().getActionDescription(action, getActivity(), "", true));
        if (DLAppData.instance().deviceCategorisesMap().get(device.getDeviceType()) != null) {
          String type = DLAppData.instance().deviceCategorisesMap().get(device.getDeviceType());
          deviceSubCategory.setText(getResources().getString(R.string.selectOneMore) + SPACE + type);
        } else {
          String deviceType =
              device.getDeviceType().replace("_", "").replaceAll("(\\p{Ll})(\\p{Lu})", "$1 $2");
          deviceSubCategory.setText(
              getResources().getString(R.string.selectOneMore) + SPACE + deviceType);
        }
      }
      for (Device dev : deviceList) {
        final View deviceItem = inflater.inflate(R.layout.canned_device_item, null);
        final LinearLayout llCannedDevice = (LinearLayout) deviceItem.findViewById(R.id.llCannedDevice);
        llCannedDevice.setOnClickListener(this);
        final TextView deviceName = (TextView) deviceItem.findViewById(R.id.tvDeviceName);
        deviceName.setText(dev.getAttributeValue("name"));
        deviceName.setOnClickListener(this);
        final TextView img = (TextView) deviceItem.findViewById(R.id.ivDeviceIcon);
        img.setOnClickListener(this);
        final Integer drawableId = iconMap.get(dev.getDeviceType());
        final Integer purpleDrawableId = iconPurpleMap.get(dev.getDeviceType());
        if (drawableId != null) {
          img.setText(drawableId);
          img.setTextColor(getResources().getColor(R.color.colorTextDark));
          img.setBackgroundResource(R.color.transparent);
        } else {
          img.setText(iconMap.get("NOT_FOUND"));
        }
        final CheckBox selectionCheckBox = (CheckBox) deviceItem.findViewById(R.id.selectionCheckBox);
        // The template's own device starts out selected, and the template action object itself
        // goes into the map instead of a copy.
        if (dev.getDeviceGuid().equalsIgnoreCase(deviceGuid)) {
          // Checked before the listener is attached below, so the listener does not fire here;
          // that is why the original action is put into the map by hand on the next line.
          selectionCheckBox.setChecked(true);
          targetProgramsActions.put(dev.getDeviceGuid(), action);
          if (purpleDrawableId != null) {
            img.setText(purpleDrawableId);
          }
          img.setTextColor(getResources().getColor(R.color.cannedProgramIconColorSelected));
          img.setBackgroundResource(R.drawable.shape_circle_programs_background);
        }
        selectionCheckBox.setTag(dev.getDeviceGuid());
        selectionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // The checkbox tag holds the device GUID set just above; the click tags on the icon, name
            // and row are only markers.
            String devGuid = (String) compoundButton.getTag();
            // A checked device gets a new Action with the template's label and value but this
            // device's GUID; unchecking removes that GUID's entry and restores the black or
            // fallback icon.
            if (b) {
              Action targetProgAction = new Action();
              targetProgAction.setLabel(action.getLabel());
              targetProgAction.setValue(action.getValue());
              targetProgAction.setDguid(devGuid);
              targetProgramsActions.put(devGuid, targetProgAction);
              if (purpleDrawableId != null) {
                img.setText(purpleDrawableId);
              }
              img.setTextColor(getResources().getColor(R.color.cannedProgramIconColorSelected));
              img.setBackgroundResource(R.drawable.shape_circle_programs_background);
            } else {
              targetProgramsActions.remove(devGuid);
              if (drawableId != null) {
                img.setText(drawableId);
                img.setTextColor(getResources().getColor(R.color.colorTextDark));
                img.setBackgroundResource(R.color.transparent);
              } else {
                img.setText(iconMap.get("NOT_FOUND"));
                img.setTextColor(getResources().getColor(R.color.colorTextDark));
                img.setBackgroundResource(R.color.transparent);
              }
            }
            // With no actions chosen Next is disabled; it is enabled when the event trigger has a
            // device or when the program has no event trigger at all. An event trigger with a null
            // dguid leaves the button as it was.
            if (targetProgramsActions.isEmpty()) {
              next.setEnabled(false);
              next.setBackground(
                  getResources().getDrawable(R.drawable.shape_button_disable));
            } else if (targetProgramEvents != null && targetProgramEvents.getDguid() != null
                && !targetProgramsActions.isEmpty()) {
              next.setEnabled(true);
              next.setBackground(
                  getResources().getDrawable(R.drawable.selector_button_background_filled));
            } else if (targetProgramEvents == null && !targetProgramsActions.isEmpty()) {
              next.setEnabled(true);
              next.setBackground(
                  getResources().getDrawable(R.drawable.selector_button_background_filled));
            }
          }
        });
        img.setTag(actionTag);
        deviceName.setTag(actionTag);
        llCannedDevice.setTag(actionTag);
        views.addView(deviceItem);
      }
      parentLevel.addView(actionTopLevel);
    }
    // One shared section holds the event trigger list and, below it, the state trigger list.
    final View actionView2 = inflater.inflate(R.layout.canned_action_event_layout, null);
    final LinearLayout actionTopLevel2 =
        (LinearLayout) actionView2.findViewById(R.id.llActionEventTopLevel);
    // The event list is built only when the template's event trigger names a device, and that
    // device's type picks the candidates.
    if (selectedProgram.getEventTrigger() != null
        && selectedProgram.getEventTrigger().getDguid() != null) {
      String deviceGuid = selectedProgram.getEventTrigger().getDguid();
      Device device =
          DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(deviceGuid);
      ArrayList<Device> deviceList = DLAppData.instance().getDevicesofType(device.getDeviceType());
      final LinearLayout views = (LinearLayout) actionView2.findViewById(R.id.views);
      final TextView deviceCategory = (TextView) actionView2.findViewById(R.id.deviceCategory);
      final TextView deviceSubCategory = (TextView) actionView2.findViewById(R.id.deviceSubCategory);
      if (alarmCondition.equalsIgnoreCase(selectedProgram.getEventTrigger().getEventLabel())) {
        deviceCategory.setText(getResources().getString(R.string.whichDeviceDetectEmergency));
        deviceSubCategory.setText(getResources().getString(R.string.selectSecuritySystem));
      } else if (motionDetected.equalsIgnoreCase(selectedProgram.getEventTrigger().getEventLabel())) {
        deviceCategory.setText(getResources().getString(R.string.whichDeviceDetectMotion));
        deviceSubCategory.setText(getResources().getString(R.string.selectDevice));
      } else {
        deviceCategory.setText(getResources().getString(R.string.when) + SPACE + getResources().getString(R.string.Device) + SPACE + Utilities.getInstance()
            .getProgramEvent(getActivity(), selectedProgram.getEventTrigger(), true));
        if (DLAppData.instance().deviceCategorisesMap().get(device.getDeviceType()) != null) {
          String type = DLAppData.instance().deviceCategorisesMap().get(device.getDeviceType());
          deviceSubCategory.setText(getResources().getString(R.string.selectOneDevice) + SPACE + type);
        } else {
          String deviceType = device.getDeviceType().replace("_", "").replaceAll("(\\p{Ll})(\\p{Lu})", "$1 $2");
          deviceSubCategory.setText(getResources().getString(R.string.selectOneDevice) + SPACE + deviceType);
        }
      }
      for (Device dev : deviceList) {
        final View deviceItem = inflater.inflate(R.layout.canned_device_item, null);
        final LinearLayout llCannedDevice = (LinearLayout) deviceItem.findViewById(R.id.llCannedDevice);
        llCannedDevice.setOnClickListener(this);
        final TextView deviceName = (TextView) deviceItem.findViewById(R.id.tvDeviceName);
        deviceName.setText(dev.getAttributeValue("name"));
        deviceName.setOnClickListener(this);
        final Integer drawableId = iconMap.get(dev.getDeviceType());
        final Integer purpleDrawableId = iconPurpleMap.get(dev.getDeviceType());
        final TextView img = (TextView) deviceItem.findViewById(R.id.ivDeviceIcon);
        img.setOnClickListener(this);
        if (drawableId != null) {
          img.setText(drawableId);
          img.setTextColor(getResources().getColor(R.color.colorTextDark));
          img.setBackgroundResource(R.color.transparent);
        } else {
          img.setText(iconMap.get("NOT_FOUND"));
          img.setTextColor(getResources().getColor(R.color.colorTextDark));
          img.setBackgroundResource(R.color.transparent);
        }
        final CheckBox selectionCheckBox = (CheckBox) deviceItem.findViewById(R.id.selectionCheckBox);
        selectionCheckBox.setTag(eventTag);
        if (dev.getDeviceGuid().equalsIgnoreCase(deviceGuid)) {
          // Checked before its listener is attached, so restoring the initial event device does
          // not fire the single-select logic.
          selectionCheckBox.setChecked(true);
          if (purpleDrawableId != null) {
            img.setText(purpleDrawableId);
          }
          img.setTextColor(getResources().getColor(R.color.cannedProgramIconColorSelected));
          img.setBackgroundResource(R.drawable.shape_circle_programs_background);
        }
        selectionCheckBox.setTag(dev.getDeviceGuid());
        selectionCheckBox.setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener() {
              @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                String deviceGuid = (String) compoundButton.getTag();
                if (b) {
                  // Unchecking the other boxes fires their listeners, which set the event dguid to
                  // null, so the chosen GUID is written only after this loop.
                  for (int i = 0; i < views.getChildCount(); i++) {
                    CheckBox box = (CheckBox) ((LinearLayout) views.getChildAt(i)).findViewById(
                        R.id.selectionCheckBox);
                    String tag = (String) box.getTag();
                    if (!tag.equalsIgnoreCase((String) compoundButton.getTag())) {
                      box.setChecked(false);
                    }
                    if (purpleDrawableId != null) {
                      img.setText(purpleDrawableId);
                    }
                    img.setTextColor(
                        getResources().getColor(R.color.cannedProgramIconColorSelected));
                    img.setBackgroundResource(R.drawable.shape_circle_programs_background);
                  }
                  targetProgramEvents.setDguid(deviceGuid);
                } else {
                  targetProgramEvents.setDguid(null);
                  if (drawableId != null) {
                    img.setText(drawableId);
                    img.setTextColor(
                        getResources().getColor(R.color.colorTextDark));
                    img.setBackgroundResource(R.color.transparent);
                  } else {
                    img.setText(iconMap.get("NOT_FOUND"));
                    img.setTextColor(
                        getResources().getColor(R.color.colorTextDark));
                    img.setBackgroundResource(R.color.transparent);
                  }
                }
                // When the template has no actions, only the event choice gates Next; otherwise
                // Next needs both an event device and at least one chosen action.
                if (selectedProgram.getActions().isEmpty()) {
                  if (targetProgramEvents.getDguid() == null) {
                    next.setEnabled(false);
                    next.setBackground(
                        getResources().getDrawable(R.drawable.shape_button_disable));
                  } else {
                    next.setEnabled(true);
                    next.setBackground(
                        getResources().getDrawable(R.drawable.selector_button_background_filled));
                  }
                } else if (targetProgramEvents.getDguid() != null && !targetProgramsActions.isEmpty()) {
                  if (targetProgramEvents.getDguid() != null && !targetProgramsActions.isEmpty()) {
                    next.setEnabled(true);
                    next.setBackground(
                        getResources().getDrawable(R.drawable.selector_button_background_filled));
                  }
                } else {
                  next.setEnabled(false);
                  next.setBackground(
                      getResources().getDrawable(R.drawable.shape_button_disable));
                }
              }
            });
        img.setTag(eventTag);
        deviceName.setTag(eventTag);
        llCannedDevice.setTag(eventTag);
        views.addView(deviceItem);
      }
    }

    // Only the first state trigger is shown, and only when it names a device.
    if (selectedProgram.getStateTriggers() != null) {
      if (selectedProgram.getStateTriggers().size() > 0) {
        if (selectedProgram.getStateTriggers().get(0).getDguid() != null) {
          String deviceGuid = selectedProgram.getStateTriggers().get(0).getDguid();
          Device device = DLAppData.instance().getRestManager().getDeviceService().
              getDeviceMap().get(deviceGuid);

          ArrayList<Device> deviceList = DLAppData.instance().getDevicesofType(device.getDeviceType());
          actionView2.findViewById(R.id.andTrigger).setVisibility(View.VISIBLE);
          final LinearLayout views = (LinearLayout) actionView2.findViewById(R.id.views2);
          final TextView deviceCategory = (TextView) actionView2.findViewById(R.id.deviceCategory2);
          final TextView deviceSubCategory = (TextView) actionView2.findViewById(R.id.deviceSubCategory2);
          if (alarmConditionState.equalsIgnoreCase(selectedProgram.getStateTriggers().get(0).
              getCompanionLabel())) {
            deviceCategory.setText(getResources().getString(R.string.and) + SPACE +
                getResources().getString(R.string.dlSystem) + SPACE + Utilities.getInstance()
                .getProgramEvent(getActivity(), selectedProgram.getStateTriggers().get(0),
                    true));
          } else if (motionDetected.equalsIgnoreCase(selectedProgram.getStateTriggers().get(0)
              .getEventLabel())) {
            deviceCategory.setText(getResources().getString(R.string.whichDeviceDetectMotion));
            deviceSubCategory.setText(getResources().getString(R.string.selectDevice));
          } else {
            deviceCategory.setText(getResources().getString(R.string.and) + SPACE +
                getResources().getString(R.string.Device) + SPACE + Utilities.getInstance()
                .getProgramEvent(getActivity(), selectedProgram.getStateTriggers().get(0),
                    true));
            if (DLAppData.instance().deviceCategorisesMap().get(device.getDeviceType()) != null) {
              String type = DLAppData.instance().deviceCategorisesMap().get(device.getDeviceType());
              deviceSubCategory.setText(getResources().getString(R.string.selectOneDevice) + SPACE + type);
            } else {
              String deviceType = device.getDeviceType().replace("_", "")
                  .replaceAll("(\\p{Ll})(\\p{Lu})", "$1 $2");
              deviceSubCategory.setText(getResources().getString(R.string.selectOneDevice) + SPACE + deviceType);
            }

          }
          for (Device dev : deviceList) {
            final View deviceItem = inflater.inflate(R.layout.canned_device_item, null);
            final LinearLayout llCannedDevice =
                (LinearLayout) deviceItem.findViewById(R.id.llCannedDevice);
            final TextView deviceName = (TextView) deviceItem.findViewById(R.id.tvDeviceName);
            deviceName.setText(dev.getAttributeValue("name"));
            Integer drawableId = iconMap.get(dev.getDeviceType());
            if (drawableId == null) {
              drawableId = iconMap.get("NOT_FOUND");
            }
            final TextView img = (TextView) deviceItem.findViewById(R.id.ivDeviceIcon);
            img.setText(drawableId);
            img.setTextColor(getResources().getColor(R.color.colorTextDark));
            img.setBackgroundResource(R.color.transparent);
            final CheckBox selectionCheckBox =
                (CheckBox) deviceItem.findViewById(R.id.selectionCheckBox);
            selectionCheckBox.setTag(eventTag);
            // State-trigger devices are shown checked and disabled, with no listener and no row
            // click handlers, so they cannot be changed here; Next copies the state triggers as
            // they are.
            selectionCheckBox.setChecked(true);
            selectionCheckBox.setEnabled(false);
            selectionCheckBox.setTag(dev.getDeviceGuid());
            img.setTag(eventTag);
            deviceName.setTag(eventTag);
            llCannedDevice.setTag(eventTag);
            views.addView(deviceItem);
          }
        }
      }
    }

    // The event and state section is added even when neither list was built.
    parentLevel.addView(actionTopLevel2);

    // The start-time block appears only when the template's time trigger has a time value.
    if (selectedProgram.getTimeTrigger() != null &&
        selectedProgram.getTimeTrigger().getTime() != null) {
      startTimeBlock.setVisibility(View.VISIBLE);
      // The checkbox listeners are attached before the saved time is restored, so the setChecked
      // calls below run through them and set activeStartTime.
      sunriseCheckbox.setOnCheckedChangeListener(sunriseSunsetTimeChangeListener);
      sunsetCheckbox.setOnCheckedChangeListener(sunriseSunsetTimeChangeListener);
      startTimeCheckbox.setOnCheckedChangeListener(sunriseSunsetTimeChangeListener);

      // Restore the start time from the program's time trigger
      String time = selectedProgram.getTimeTrigger().getTime();
      if (sunrise.equalsIgnoreCase(time)) {
        sunriseCheckbox.setChecked(true);
      } else if (sunset.equalsIgnoreCase(time)) {
        sunsetCheckbox.setChecked(true);
      } else if (time != null) {
        // Parses "H:mm" or "HH:mm", for example "07:30" gives hour 7 and minute 30; the two
        // characters after the colon are read as the minute.
        startTimeActive.setCurrentHour(Integer.parseInt(time.substring(0, time.indexOf(":"))));
        startTimeActive.setCurrentMinute(
            Integer.parseInt(time.substring(time.indexOf(":") + 1, time.indexOf(":") + 3)));
        startTimeCheckbox.setChecked(true);
        // Overwrites the value the start-time listener just built from the picker with the stored
        // string.
        activeStartTime = time;
      }

      // Attached after the restore, so setting the picker's hour and minute above does not fire
      // it.
      startTimeActive.setOnTimeChangedListener(timeChangedListener);
    }

    return view;
  }

  /**
   * Keeps the three time options mutually exclusive: checking one unchecks the other two. The
   * picker is enabled only while the fixed-time box is checked, and unchecking a box leaves
   * activeStartTime unchanged.
   */
  private CompoundButton.OnCheckedChangeListener sunriseSunsetTimeChangeListener =
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton cb, boolean isActive) {
          if (cb.getId() == R.id.startTimeCheckbox ||
              cb.getId() == R.id.sunriseCheckbox ||
              cb.getId() == R.id.sunsetCheckbox) {
            if (isActive) {
              if (cb.getId() == R.id.startTimeCheckbox) {
                sunriseCheckbox.setChecked(false);
                sunsetCheckbox.setChecked(false);
                startTimeActive.setEnabled(isActive);
                // Takes the picker's current value at the moment the box is checked, for example
                // 9:05 gives "09:05".
                activeStartTime = pad(startTimeActive.getCurrentHour()) + ":"
                    + pad(startTimeActive.getCurrentMinute());
              } else if (cb.getId() == R.id.sunriseCheckbox) {
                startTimeCheckbox.setChecked(false);
                sunsetCheckbox.setChecked(false);
                activeStartTime = sunrise;;
              } else if (cb.getId() == R.id.sunsetCheckbox) {
                startTimeCheckbox.setChecked(false);
                sunriseCheckbox.setChecked(false);
                activeStartTime = sunset;
              }
            } else {
              if (cb.getId() == R.id.startTimeCheckbox) {
                startTimeActive.setEnabled(isActive);
              }
            }
          }
        }
      };


  /**
   * Records each change of the start-time picker as a padded "HH:mm" string.
   */
  private TypefaceTimePicker.OnTimeChangedListener timeChangedListener =
      new TypefaceTimePicker.OnTimeChangedListener() {

        @Override public void onTimeChanged(TypefaceTimePicker view, int hourOfDay, int minute) {
          if (view.getId() == R.id.startTimeActive) {
            activeStartTime = pad(hourOfDay) + ":" + pad(minute);
          }
        }
      };

  /**
   * Resets the parent's bar only when this fragment sits inside a CreateCannedProgram.
   */
  @Override public void onBackKeyPressed() {
    if (getParentFragment() instanceof CreateCannedProgram) {
      ((CreateCannedProgram) getParentFragment()).resetBar(null);
    }
  }

  @Override
  public void onClick(View v) {
    CustomViewPager vp = (CustomViewPager) getActivity().findViewById(R.id.viewPager);
    if (v.getId() == R.id.btnNext) {
      // Clearing first means pressing Next again rebuilds the list instead of adding duplicates;
      // the order follows HashMap iteration, not the order of selection.
      targetProgram.getActions().clear();
      Set set = targetProgramsActions.entrySet();
      Iterator iterator = set.iterator();
      while (iterator.hasNext()) {
        Map.Entry mentry = (Map.Entry) iterator.next();
        targetProgram.getActions().add((Action) mentry.getValue());
      }
      if (selectedProgram.getTimeTrigger() != null && activeStartTime != null) {
        // Writes the chosen time into the template's own TimeTrigger and shares that object with
        // the target program.
        TimeTrigger timeTrigger = selectedProgram.getTimeTrigger();
        timeTrigger.setTime(activeStartTime);
        targetProgram.setTimeTrigger(timeTrigger);
      }
      targetProgram.setEventTrigger(targetProgramEvents);
      if (selectedProgram.getStateTriggers() != null) {
        if (selectedProgram.getStateTriggers().size() > 0) {
          // ArrayList.clone makes a shallow copy, so the list is new but the EventTrigger objects
          // are shared with the template.
          targetProgram.setStateTriggers((ArrayList<EventTrigger>) selectedProgram.getStateTriggers().clone());
        }
      }
      DLAppData.instance().setTargetCannedProgram(targetProgram);
      // Moves to the pager's second page, where the stored target program is used next.
      vp.setCurrentItem(1);
    } else if (v.getId() == R.id.llCannedDevice) {
      // Tapping a device row, its name or its icon toggles that row's checkbox, which runs the
      // selection listener; the row is searched directly, while the name and icon search their
      // parent view.
      CheckBox check = (CheckBox) v.findViewById(R.id.selectionCheckBox);
      check.setChecked(!check.isChecked());
    } else if (v.getId() == R.id.tvDeviceName) {
      CheckBox check = (CheckBox) ((ViewGroup) v.getParent()).findViewById(R.id.selectionCheckBox);
      check.setChecked(!check.isChecked());
    } else if (v.getId() == R.id.ivDeviceIcon) {
      CheckBox check = (CheckBox) ((ViewGroup) v.getParent()).findViewById(R.id.selectionCheckBox);
      check.setChecked(!check.isChecked());
    } else if (v.getId() == R.id.sunriseCheckboxHeader) {
      // performClick toggles the box and runs the time-option listener, and the new state is then
      // announced for accessibility.
      sunriseCheckbox.performClick();
      sunriseCheckbox.announceForAccessibility(getString(R.string.sunrise) + space +
          (sunriseCheckbox.isChecked() ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));

    } else if (v.getId() == R.id.sunsetCheckboxHeader) {
      sunsetCheckbox.performClick();
      sunsetCheckbox.announceForAccessibility(getString(R.string.sunset) + space + (sunsetCheckbox.isChecked() ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));

    }
  }

  @Override
  public void onCheckChanged(View buttonView, boolean isChecked) {

  }
}
