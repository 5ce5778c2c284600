/*
 * Lets the user edit one video doorbell's settings on several pages of a ViewFlipper: a landing
 * page (child 0), a linked-device picker (child 2), answer settings (child 3) and chime settings
 * (child 4). onStart builds a VideoDoorBellSettings working object from deviceSelected, and
 * onParcelableChanged can replace it. Each page's Done button copies widget state into that object
 * and returns to page 0. The Save button asks for confirmation, validates the name and submits the
 * object with requestChanges. Linked devices are stored per gateway and doorbell in a
 * VideoDoorBellDeviceRegistry, and chime playback is stopped on pause and after saving.
 */
package com.att.digitallife.fragments.devicesettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.adapters.ChimeAdapter;
import com.att.digitallife.adapters.DevicePickerAdapter;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.fragments.videodoorbell.ChimeManager;
import com.att.digitallife.fragments.videodoorbell.VideoDoorBellDeviceRegistry;
import com.att.digitallife.fragments.videodoorbell.VideoDoorBellSettings;
import com.att.digitallife.interfaces.ParcelableCommunicator;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Serves as its own listener for clicks and for the three legal-notice toggles. rootView,
 * viewFlipper, deviceSelected, etDeviceSettingsName, floorCodeNew and roomCodeNew are inherited
 * fields, not declared here.
 */
public class DeviceSettingsVideoDoorBellFragment extends BaseDeviceSettingsExpandedFragment implements CustomToggleButton.OnCheckedChangeListener, View.OnClickListener, ParcelableCommunicator {

   /**
    * Taken per instance from the runtime class, so a subclass logs under its own simple name.
    */
   private final String TAG = getClass().getSimpleName();

   private CustomToggleButton startRecordingToggle;
   private CustomToggleButton toggleDoNotDisturb;
   private CustomToggleButton sendNotificationToggle;
   private CustomToggleButton proximityToggle;

   private SeekBar volumeSeekBar;
   /**
    * Working copy of the settings. It is null until onStart runs, so every handler that reads it
    * relies on onStart having run first.
    */
   private VideoDoorBellSettings videoDoorBellSettings;
   /**
    * Created once in onCreateView, while chimeAdapter is rebuilt each time the chime page opens.
    */
   private ChimeManager chimeManager;
   private ChimeAdapter chimeAdapter;

   private ListView chimeListView;
   private Spinner spinnerCaptureLengthValues;

   private ListView deviceListView;
   private VideoDoorBellDeviceRegistry videoDoorBellDeviceRegistry;
   /**
    * Holds the compatible devices and the checked positions of the picker page.
    */
   private DevicePickerAdapter adapter;

   private TextView addDevice;
   private TextView answerSettings;

   /**
    * Set in onAttach only when the parent fragment implements OnCancelSettingsListener, and
    * cleared in onDetach, so callers must null-check it.
    */
   private OnCancelSettingsListener listener;
   /**
    * Notified after the picker's Done button writes the registry, and only when it is non-null.
    */
   private DoorBellDevicePickerListener doorBellDevicePickerListener;


   /**
    * Passes the bundle as fragment arguments, so the arguments are kept when the system recreates
    * the fragment.
    */
   public static DeviceSettingsVideoDoorBellFragment newInstance(Bundle bundle) {

      DeviceSettingsVideoDoorBellFragment fragment = new DeviceSettingsVideoDoorBellFragment();
      fragment.setArguments(bundle);

      return fragment;
   }

   @Override
   public void onCheckChanged(final View view, boolean isChecked) {
      // A dialog opens only when a toggle turns on. Unchecked states show nothing, so the Decline
      // path's setChecked(false) can never open a second dialog.
      if (isChecked) {
         LayoutInflater inflater = getActivity().getLayoutInflater();
         final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

         // Reuses the delete-warning layout and relabels its two buttons. Decline unchecks the
         // toggle that raised the dialog, and Accept only dismisses it, which leaves the toggle
         // on.
         View layout = inflater.inflate(R.layout.dialog_delete_warning, null);
         TextView text = (TextView) layout.findViewById(R.id.tvTitle);
         text.setText(R.string.legalNotification);

         TextView cancel = (TextView) layout.findViewById(R.id.btnCancel);
         cancel.setText(getString(R.string.decline));

         TextView confirm = (TextView) layout.findViewById(R.id.btnDelete);
         confirm.setText(getString(R.string.accept));
         final AlertDialog alertDialog = builder.create();

         cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               ((CustomToggleButton) view).setChecked(false);
               alertDialog.dismiss();
            }
         });

         confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               alertDialog.dismiss();
            }
         });

         alertDialog.setView(layout, 0, 0, 0, 0);

         // The body text is chosen by toggle id. Any id other than proximity or notification,
         // which here means startRecordingToggle, gets the recording notice.
         if (view.getId() == R.id.proximityToggle) {
            TextView tvInfo = (TextView) layout.findViewById(R.id.tvInfo);
            tvInfo.setText(R.string.vdb_proximity_legal_pop);
         } else if (view.getId() == R.id.sendNotificationToggle) {
            TextView tvInfo = (TextView) layout.findViewById(R.id.tvInfo);
            tvInfo.setText(R.string.vdb_push_legal_pop);
         } else {
            TextView tvInfo = (TextView) layout.findViewById(R.id.tvInfo);
            tvInfo.setText(R.string.vdb_record_legal_pop);
         }
         // Touching outside or pressing back cannot close the dialog, so the user must pick Accept
         // or Decline.
         alertDialog.setCanceledOnTouchOutside(false);
         alertDialog.setCancelable(false);
         alertDialog.show();
         focusDialogHeader((TextView) layout.findViewById(R.id.tvTitle));
      }
   }

   /**
    * In case of enabled accessibility, forcing to focus on the header.
    *
    * @param header the field to make focus for
    */
   private void focusDialogHeader(final TextView header) {
      // Does nothing when accessibility is off. When it is on, the Handler posts to the calling
      // thread's looper, here the UI thread, and runs 500 ms after show() returns. It then gives
      // the header accessibility focus and sets its content description.
      AccessibilityManager accessibilityManager = (AccessibilityManager) getContext()
            .getSystemService(Context.ACCESSIBILITY_SERVICE);
      final boolean isAccessibilityOn = accessibilityManager.isEnabled();
      if (isAccessibilityOn) {
         final Handler handler = new Handler();
         handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               if (header != null) {
                  header.setFocusable(true);
                  header.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                  header.setContentDescription(getString(R.string.activity_label_blank_for_cato));
               }
            }
         }, 500L);
      }
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      // Only a parent fragment can be the cancel listener. The hosting activity is never checked.
      if (getParentFragment() instanceof OnCancelSettingsListener) {
         listener = (OnCancelSettingsListener) getParentFragment();
      }
   }

   @Override
   public void onDetach() {
      super.onDetach();
      listener = null;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Only wires views and listeners here. Settings values are applied later in onStart,
      // onResume and when each page opens.
      rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_device_settings_expanded_vdb, container, false);
      ForeSee.registerFragmentView(rootView);
      viewFlipper = (ViewFlipper) rootView.findViewById(R.id.view_flipper);
      toggleDoNotDisturb = (CustomToggleButton) rootView.findViewById(R.id.toggleDoNotDisturb);
      // Do Not Disturb writes into the settings object as soon as it changes, with no Done step.
      // It is still sent only when Save calls requestChanges.
      toggleDoNotDisturb.setOnCheckedChangeListener(new CustomToggleButton.OnCheckedChangeListener() {
         @Override
         public void onCheckChanged(View view, boolean isChecked) {
            if (isChecked) {
               videoDoorBellSettings.setMute(true);
            } else {
               videoDoorBellSettings.setMute(false);
            }
         }
      });

      rootView.findViewById(R.id.automationDeviceLayout).setOnClickListener(this);
      rootView.findViewById(R.id.chimeSettingsLayout).setOnClickListener(this);
      rootView.findViewById(R.id.answerSettingsLayout).setOnClickListener(this);
      rootView.findViewById(R.id.btnDoneDeviceSettingChimeDone).setOnClickListener(this);
      rootView.findViewById(R.id.btnDoneAnswerSettingBellDone).setOnClickListener(this);

      addDevice = (TextView) rootView.findViewById(R.id.addVDBDevice);
      answerSettings = (TextView) rootView.findViewById(R.id.answer_settings);


      Button btnSavePatches = (Button) rootView.findViewById(R.id.btnSaveDeviceSettings);
      btnSavePatches.setOnClickListener(this);


      spinnerCaptureLengthValues = (Spinner) rootView.findViewById(R.id.spinnerCaptureLengthValues);
      // Spinner position p stands for a clip length of (p + 1) * 5 seconds. refreshClipLength and
      // the save dialog both rely on this mapping.
      ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner_item, Arrays.asList(getResources().getStringArray(R.array.camera_video_capture_length_values)));
      dataAdapter.setDropDownViewResource(R.layout.custom_spinner_item);
      spinnerCaptureLengthValues.setAdapter(dataAdapter);


      volumeSeekBar = (SeekBar) rootView.findViewById(R.id.volumeSeekBar);
      chimeListView = (ListView) rootView.findViewById(R.id.chimeListView);
      // Uses the onItemClickListener field, which only moves the chime adapter's selection.
      chimeListView.setOnItemClickListener(onItemClickListener);
      chimeManager = new ChimeManager();

      videoDoorBellDeviceRegistry = new VideoDoorBellDeviceRegistry(getActivity());

      deviceListView = (ListView) rootView.findViewById(R.id.deviceListView);
      // Filled once here. loadItems refreshes the list and its selection each time the picker page
      // opens.
      adapter = new DevicePickerAdapter(videoDoorBellDeviceRegistry.getCompatibleDevices());
      deviceListView.setAdapter(adapter);
      deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Clicking a row flips its checked state, and the rows are redrawn right away.
            adapter.togglePosition(position);
            adapter.notifyDataSetChanged();

         }
      });

      rootView.findViewById(R.id.btnDoneDeviceSettingDeviceDone).setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {

            // Uses the user's first gateway as the registry key, as loadItems does.
            final Gateway gateway = DLAppData.instance().getRestManager().getUserService().getUserDetails()
                  .getGateways().get(0);

            //Update the timestamp when there is activity
            DLAppData.instance().refreshClock(true);

            //Order is important!
            List<String> selectedGuids = adapter.getSelectedDeviceGuids();
            // The first selected guid becomes the left-hand device and the second the right-hand
            // one. Any further selections are ignored. With one selection the right side is reset,
            // and with none both sides are reset. For example, guids [A, B, C] store left A and
            // right B.
            int nSelectedDevices = selectedGuids.size();
            if (nSelectedDevices >= 2) {
               videoDoorBellDeviceRegistry.setLeftHandSideDevice(gateway.getId(), deviceSelected.getDeviceGuid(), selectedGuids.get(0));
               videoDoorBellDeviceRegistry.setRightHandSideDevice(gateway.getId(), deviceSelected.getDeviceGuid(), selectedGuids.get(1));
            } else if (nSelectedDevices >= 1) {
               videoDoorBellDeviceRegistry.setLeftHandSideDevice(gateway.getId(), deviceSelected.getDeviceGuid(), selectedGuids.get(0));
               videoDoorBellDeviceRegistry.resetRightHandSideDevice(gateway.getId(), deviceSelected.getDeviceGuid());
            } else {
               videoDoorBellDeviceRegistry.resetLeftHandSideDevice(gateway.getId(), deviceSelected.getDeviceGuid());
               videoDoorBellDeviceRegistry.resetRightHandSideDevice(gateway.getId(), deviceSelected.getDeviceGuid());
            }

            // Lets an interested listener refresh after the registry changes.
            if (doorBellDevicePickerListener != null) {
               doorBellDevicePickerListener.onDoorBellSelectedDeviceUpdated();
            }
            final int DEVICE_SETTINGS_LANDING_PAGE;
            DEVICE_SETTINGS_LANDING_PAGE = 0;
            // Returns to the landing page, child 0.
            viewFlipper.setDisplayedChild(DEVICE_SETTINGS_LANDING_PAGE);
         }
      });

      // Their listeners are attached only in answerInit, after their stored values have been
      // applied.
      startRecordingToggle = (CustomToggleButton) rootView.findViewById(R.id.startRecordingToggle);
      sendNotificationToggle = (CustomToggleButton) rootView.findViewById(R.id.sendNotificationToggle);
      proximityToggle = (CustomToggleButton) rootView.findViewById(R.id.proximityToggle);

      return rootView;
   }

   @Override
   public void onStart() {
      super.onStart();
      // Rebuilt from deviceSelected on every start. Any settings object set earlier through
      // onParcelableChanged is replaced.
      videoDoorBellSettings = new VideoDoorBellSettings(deviceSelected);
      // Do not disturb
      toggleDoNotDisturb.setChecked(videoDoorBellSettings.isMuteOn());
      // Configuring seek bar with proper values and current value
      volumeSeekBar.setMax(videoDoorBellSettings.getVolumeMax() - videoDoorBellSettings.getVolumeMin());
      // The seek bar runs from 0 to max - min, and its progress is volume - min. For example, min
      // 1, max 5 and volume 3 give a range of 4 and a progress of 2.
      volumeSeekBar.setProgress(translateVolumeValueToSeekBarValue());

      volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Announces progress * 25 percent, so a range of 4 is spoken as 0 to 100 in steps of
            // 25.
            seekBar.announceForAccessibility(getContext().getString(R.string.tune_volumne) + " " + String.valueOf(progress * 25) + getContext().getString(R.string.percent_sybol));
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {

         }

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {

         }
      });
   }

   private void chimeInit() {
      // The adapter starts on the stored chime and becomes the manager's play-state listener.
      // stopChime removes that listener again.
      chimeAdapter = new ChimeAdapter(chimeManager.getChimeByValue(videoDoorBellSettings.getChime()), chimeManager);
      chimeListView.setAdapter(chimeAdapter);
      chimeManager.setPlayStateChangeListener(chimeAdapter);
   }

   private void answerInit() {
      // Detaches the listeners before loading the stored values, so setting them from code cannot
      // open the legal dialogs. They are attached again afterwards.
      startRecordingToggle.setOnCheckedChangeListener(null);
      sendNotificationToggle.setOnCheckedChangeListener(null);
      proximityToggle.setOnCheckedChangeListener(null);

      startRecordingToggle.setChecked(videoDoorBellSettings.isRecordingClip());
      sendNotificationToggle.setChecked(videoDoorBellSettings.isPushNotificationEnabled());
      proximityToggle.setChecked(videoDoorBellSettings.isProximityEnabled());

      startRecordingToggle.setOnCheckedChangeListener(this);
      sendNotificationToggle.setOnCheckedChangeListener(this);
      proximityToggle.setOnCheckedChangeListener(this);
   }

   @Override
   public void onResume() {
      super.onResume();
      // Restores the spinner from the settings on every resume.
      refreshClipLength();
   }

   private void refreshClipLength() {
      try {
         // Maps seconds to a position as value / 5 - 1, so "15" gives 2 and "12" gives 1 through
         // integer division. Zero, negative and non-numeric values select position 0.
         int value = Integer.parseInt(videoDoorBellSettings.getClipLength());
         if (value > 0) {
            spinnerCaptureLengthValues.setSelection((value / 5) - 1);
         } else {
            spinnerCaptureLengthValues.setSelection(0);
         }
      } catch (NumberFormatException e) {
         LLog.e(TAG, e);
         spinnerCaptureLengthValues.setSelection(0);
      }

      // With accessibility on, sends a focus event from the Spinner, the selected view's parent,
      // 400 ms after each selection.
      spinnerCaptureLengthValues.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
            AccessibilityManager accessibilityManager = (AccessibilityManager) getContext()
                  .getSystemService(Context.ACCESSIBILITY_SERVICE);
            final boolean isAccessibilityOn = accessibilityManager.isEnabled();
            if (isAccessibilityOn) {
               try {
                  final Handler handler = new Handler();
                  handler.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                        if (spinnerCaptureLengthValues != null) {
                           ((Spinner) view.getParent()).setFocusable(true);
                           ((Spinner) view.getParent()).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        }

                     }
                  }, 400L);
               } catch (Exception ex) {
                  // Ignored
               }
            }
         }

         @Override
         public void onNothingSelected(AdapterView<?> parent) {

         }
      });

      // Marks the spinner as important for accessibility, so services always report it.
      spinnerCaptureLengthValues.setImportantForAccessibility(
            View.IMPORTANT_FOR_ACCESSIBILITY_YES);
   }

   @Override
   public void onClick(View view) {

      // Any click first refreshes the app's activity timestamp, as the picker's Done button does.
      DLAppData.instance().refreshClock(true);

      if (view.getId() == R.id.chimeSettingsLayout) {
         chimeInit();
         viewFlipper.setDisplayedChild(4);
      } else if (view.getId() == R.id.automationDeviceLayout) {
         // Loads the registry before the page appears, so the stored left and right devices
         // already show as selected.
         loadItems();
         viewFlipper.setDisplayedChild(2);

         // Move accessibility focus to the first element of the shown page
         if (this.addDevice != null) {
            this.addDevice.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
         }

      } else if (view.getId() == R.id.answerSettingsLayout) {
         answerInit();
         viewFlipper.setDisplayedChild(3);

         // Move accessibility focus to the first element of the shown page
         if (this.answerSettings != null) {
            this.answerSettings.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
         }
      } else if (view.getId() == R.id.btnSaveDeviceSettings) {


         // Reuses the warning layout as a save confirmation. Cancel only dismisses it, and Confirm
         // validates and submits.
         LayoutInflater inflater = getActivity().getLayoutInflater();
         final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

         View layout = inflater.inflate(R.layout.dialog_delete_warning, null);
         TextView text = (TextView) layout.findViewById(R.id.tvTitle);
         text.setText(R.string.doorlock_codes_save_dialog_header);

         TextView messageText = (TextView) layout.findViewById(R.id.tvInfo);
         messageText.setText(R.string.doorlock_codes_save_dialog_header_message);

         TextView cancel = (TextView) layout.findViewById(R.id.btnCancel);
         cancel.setText(getString(R.string.doorlock_codes_save_dialog_cancel));

         TextView confirm = (TextView) layout.findViewById(R.id.btnDelete);
         confirm.setText(getString(R.string.doorlock_codes_save_dialog_confirm));

         final AlertDialog alertDialog = builder.create();

         cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               alertDialog.dismiss();


            }
         });

         confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               // Colons become spaces before validation, so "Front:Door" is checked and saved as
               // "Front Door". If validation fails, the method returns and leaves the dialog open
               // for another try.
               videoDoorBellSettings.setDeviceName(etDeviceSettingsName.getText().toString().replace(":", " "));
               if (!validateDeviceName(videoDoorBellSettings.getDeviceName())) {
                  return;
               }
               // Turns the spinner position back into seconds, so position 2 stores "15".
               videoDoorBellSettings.setClipLength(String.valueOf((spinnerCaptureLengthValues.getSelectedItemPosition() + 1) * 5));
               // Submits the accumulated settings, including mute, chime, volume and answer
               // toggles written on other pages.
               videoDoorBellSettings.requestChanges();
               String location = deviceSelected.getAttributeValue("location");

               if (location != null) {
                  // Requests a location change only when a new floor code is set and the location
                  // is either shorter than 7 characters or its first 7 characters differ from
                  // floorCodeNew + roomCodeNew. The new value is those codes followed by "100". A
                  // null location skips this step.
                  if ((location.length() > 6 && !StringUtils.isEmpty(floorCodeNew) && !location.substring(0, 7).equals(floorCodeNew + roomCodeNew)) || (location.length() < 7 && !StringUtils.isEmpty(floorCodeNew))) {
                     DeviceChangeRequest deviceChangeRequest = new DeviceChangeRequest(deviceSelected.getDeviceGuid(), "location", floorCodeNew + roomCodeNew + "100");
                     DLAppData.instance().getDeviceDataController().requestChange(deviceChangeRequest, DLAppData.instance().getDeviceChangeRequestTimeout());
                  }
               }

               ((DigitalLifeMainActivity) getActivity()).changeBar(getActivity().getResources().getString(R.string.devices), false, null);
               // Lets the parent close the settings view once the save has been requested.
               if (listener != null) {
                  listener.onCancelClick();
               }

               alertDialog.dismiss();
            }
         });
         alertDialog.setView(layout, 0, 0, 0, 0);
         alertDialog.show();
         // Same delayed header focus as the legal dialogs.
         focusDialogHeader((TextView) layout.findViewById(R.id.tvTitle));

      } else if (view.getId() == R.id.btnDoneDeviceSettingChimeDone) {
         // Saves both the chime and the volume from the chime page, then returns to the landing
         // page.
         chimeSave();
         viewFlipper.setDisplayedChild(0);
      } else if (view.getId() == R.id.btnDoneAnswerSettingBellDone) {
         saveAnswerSettings();
         viewFlipper.setDisplayedChild(0);
      } else {
         // Any other id is handled by the base class.
         super.onClick(view);
      }

   }

   /**
    * Checks run in order: empty name, then uniqueness against deviceSelected, then format. Only
    * the first failure shows a long toast and returns false.
    */
   private boolean validateDeviceName(String deviceName) {

      if (StringUtils.isEmpty(deviceName)) {
         Toast.makeText(getActivity(), getActivity().getString(R.string.device_settings_name_validation_required), Toast.LENGTH_LONG).show();
         return false;
      } else {
         boolean isNameUnique = Utilities.getInstance().isNameUnique(deviceSelected, deviceName);
         if (!isNameUnique) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.nameNotUnique), Toast.LENGTH_LONG).show();
            return false;
         }
         if (!Utilities.getInstance().isValidDeviceName(deviceName)) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.device_settings_name_validation), Toast.LENGTH_LONG).show();
            return false;
         }
      }
      return true;
   }

   @Override
   public void onPause() {
      super.onPause();
      // Stops any chime preview whenever the fragment leaves the foreground.
      stopChime();
   }


   @Override
   public void onBackKeyPressed() {
      super.onBackKeyPressed();
   }

   /**
    * Resets playback and drops the adapter as play-state listener. chimeInit registers a new
    * adapter the next time the page opens.
    */
   public void stopChime() {
      chimeManager.reset();
      chimeManager.clearPlayStateChangeListener();
   }


   @Override
   public void onParcelableChanged(Parcelable dataType) {
      // Replaces the working settings. The cast throws ClassCastException for any other Parcelable
      // type.
      videoDoorBellSettings = (VideoDoorBellSettings) dataType;
      Log.d(TAG, videoDoorBellSettings.toString());
   }


   /**
    * Only moves the selection. The choice is written to the settings when the chime page's Done
    * button runs chimeSave.
    */
   private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
         chimeAdapter.setSelectedSound(position);
         chimeAdapter.notifyDataSetChanged();
      }
   };

   /**
    * Inverse of translateSeekBarValueToVolumeValue. With min 1, a volume of 3 gives progress 2.
    */
   private int translateVolumeValueToSeekBarValue() {
      return videoDoorBellSettings.getVolume() - videoDoorBellSettings.getVolumeMin();
   }

   /**
    * With min 1, a progress of 2 gives volume 3.
    */
   private int translateSeekBarValueToVolumeValue() {
      return volumeSeekBar.getProgress() + videoDoorBellSettings.getVolumeMin();
   }

   private void chimeSave() {
      // The volume is stored as a String, so the int is converted first.
      videoDoorBellSettings.setChime(chimeAdapter.getSelectedSound());
      videoDoorBellSettings.setVolume(String.valueOf(translateSeekBarValueToVolumeValue()));
      stopChime();
   }

   /**
    * Refreshes the compatible-device list and then marks the stored left and right devices as
    * selected. A side with no stored device is skipped.
    */
   private void loadItems() {
      String deviceId = deviceSelected.getDeviceGuid();
      Gateway gateway = DLAppData.instance().getRestManager().getUserService().getUserDetails()
            .getGateways().get(0);

      Device leftHandSideDevice = videoDoorBellDeviceRegistry.getLeftHandSideDevice(gateway.getId(), deviceId);
      Device rightHandSideDevice = videoDoorBellDeviceRegistry.getRightHandSideDevice(gateway.getId(), deviceId);

      adapter.setDeviceList(videoDoorBellDeviceRegistry.getCompatibleDevices());

      if (leftHandSideDevice != null) {
         adapter.setSelectedDevice(leftHandSideDevice.getDeviceGuid());
      }
      if (rightHandSideDevice != null) {
         adapter.setSelectedDevice(rightHandSideDevice.getDeviceGuid());
      }

      adapter.notifyDataSetChanged();
   }


   private void saveAnswerSettings() {
      // Copies the three toggles into the settings when the answer page's Done button is pressed.
      // Nothing is sent until Save.
      videoDoorBellSettings.setRecordingClip(startRecordingToggle.isChecked());
      videoDoorBellSettings.setPushNotificationEnabled(sendNotificationToggle.isChecked());
      videoDoorBellSettings.setProximityEnabled(proximityToggle.isChecked());
   }

   /**
    * Called after the picker's Done button has updated the registry.
    */
   public interface DoorBellDevicePickerListener {
      void onDoorBellSelectedDeviceUpdated();
   }

}
