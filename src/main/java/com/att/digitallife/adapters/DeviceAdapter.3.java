package com.att.digitallife.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.att.app2.core.api.rest.data.Camera.SnapShot;
import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.asynctasks.GetDeviceSnapshotAsyncTask;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.dialogs.DigitalLifePinPadDialog;
import com.att.digitallife.interfaces.AsyncTaskListener;
import com.att.digitallife.interfaces.ICameraSnapshotResultListener;
import com.att.digitallife.interfaces.INestAsyncResponse;
import com.att.digitallife.utilities.DeviceBean;
import com.att.digitallife.utilities.DeviceLocation;
import com.att.digitallife.utilities.TadoThermostatDataBean;
import com.att.digitallife.utilities.ThermostatDataBean;
import com.att.digitallife.utilities.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class DeviceAdapter extends BaseExpandableListAdapter implements INestAsyncResponse {
	private final Context mContext;
	private boolean showingDialog = false;

	private final LayoutInflater inflater;
	private Device nestDevice;
	private CameraDeviceClickListener cameraDeviceClickListener;

	private TempUpdateCountdownTimer countdownTimer;
	private ThumbReleaseCountdownTimer thumbReleaseCountdownTimer;
	private TempUpdateCountdownTimerForTado tadoCountdownTimer;

	double nestTargetSetPoint;
	double nestSaveHeatSetPoint;
	double nestSaveCoolSetPoint;
	double nestHeatSetPoint;
	double nestCoolSetPoint;

	private String CAMERA_SNAPSHOT_TIMESTAMP_FORMAT;

	/**
	 * A new map is built on each call. Its keys are localized mode labels and its values are the
	 * mode strings sent for the device, so lookups must use text from the same resources.
	 */
	private Map<String, String> thermostatModesMap() {
		return new HashMap<String, String>() {
			{
				put(mContext.getResources().getString(R.string.mode_off), "off");
				put(mContext.getResources().getString(R.string.mode_auto), "auto");
				put(mContext.getResources().getString(R.string.mode_heat), "heat");
				put(mContext.getResources().getString(R.string.mode_cool), "cool");
				put(mContext.getResources().getString(R.string.mode_save_heat), "save-heat");
				put(mContext.getResources().getString(R.string.mode_save_cool), "save-cool");
				put(mContext.getResources().getString(R.string.mode_aux_heat), "aux-heat");
			}
		};
	}

	private View cameraDeviceView(int groupPosition, boolean isExpanded, View convertView,
								  ViewGroup parent, DeviceBean.DeviceFirstState deviceFirstState, Context context) {
		CameraViewHolder viewHolder;
		View workingView = convertView;
		Device device = deviceFirstState.getDevice();

		// A recycled row tagged with DeviceAdapterViewHolder belongs to the other row layout. It
		// is inflated fresh here because casting its tag to CameraViewHolder would throw
		// ClassCastException.
		if (workingView == null || workingView.getTag() instanceof DeviceAdapterViewHolder) {
			workingView = this.inflater.inflate(R.layout.device_camera_list_item, parent, false);
			viewHolder = new CameraViewHolder();
			viewHolder.cameraName = ((TextView) workingView.findViewById(R.id.cameraName));
			viewHolder.snapShot = ((ImageView) workingView.findViewById(R.id.latestSnapshot));
			viewHolder.cameraLocation = ((TextView) workingView.findViewById(R.id.cameraLocation));
			viewHolder.snapshotTime = ((TextView) workingView.findViewById(R.id.snapshotTime));
			viewHolder.cameraStatus = ((TextView) workingView.findViewById(R.id.cameraStatus));
			viewHolder.tvCameraIconStatus = ((TextView) workingView.findViewById(R.id.tvCameraIconStatus));
			viewHolder.tvIcon = ((TextView) workingView.findViewById(R.id.tvIcon));
			viewHolder.separatorView = workingView.findViewById(R.id.separatorView);
			viewHolder.ivOfflineAlert = (TextView) workingView.findViewById(R.id.ivdeviceOfflineAlert);
			viewHolder.rlCameraListItemLayout = (RelativeLayout) workingView.findViewById(R.id.rlCameraListItemLayout);
			viewHolder.rlCameraListItemLayout.setTag(device);
			workingView.setTag(viewHolder);
		} else {
			viewHolder = (CameraViewHolder) convertView.getTag();
		}

		// The device is read from the view's tag at click time rather than captured, so the
		// handler follows whatever device the layout is tagged with.
		viewHolder.rlCameraListItemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (cameraDeviceClickListener != null) {
					cameraDeviceClickListener.onCameraDeviceClick((Device) v.getTag());
				}
			}
		});

		viewHolder.separatorView.setVisibility(View.VISIBLE);
		viewHolder.cameraName.setText(deviceFirstState.getDeviceName());
		viewHolder.cameraName.setContentDescription(viewHolder.cameraName.getText() + mContext.getString(R.string.accessibility_Button));

		for (Attribute currentAtribute : device.getAttributes()) {

			// looking for the attribute called "location"
			if ("location".equals(currentAtribute.getLabel())) {
				String locationGuid = currentAtribute.getValue();
				DeviceLocation dlcDeviceLocation = DLAppData.instance().getDeviceLocation(locationGuid);

				if (dlcDeviceLocation != null) {
					if (dlcDeviceLocation.getRoom() != null && dlcDeviceLocation.getFloor() != null) {
						viewHolder.cameraLocation.setText(dlcDeviceLocation.getRoom().getLabel() + ", " + dlcDeviceLocation.getFloor().getLabel());
						viewHolder.cameraLocation.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		SnapShot deviceSnapShot = deviceFirstState.getCameraSnapShot();
		// Branch order sets precedence: privacy first, then low bandwidth, then an "ONLINE" status
		// compared ignoring case, and everything else is shown as offline.
		if ("on".equals(device.getAttributeValue("privacy"))) {
			//Will be showing no IP/Privacy on
			viewHolder.cameraStatus.setVisibility(View.VISIBLE);
			viewHolder.cameraStatus.setText(DigitalLifeApplication.getAppContext().getResources().getString(R.string.inCameraPrivacy));
			viewHolder.snapshotTime.setVisibility(View.GONE);
			viewHolder.tvCameraIconStatus.setVisibility(View.VISIBLE);
			viewHolder.tvCameraIconStatus.setText(DigitalLifeApplication.getAppContext().getResources().getString(R.string.cameraPrivacy));
			viewHolder.snapShot.setVisibility(View.GONE);
			viewHolder.ivOfflineAlert.setVisibility(View.GONE);
		} else if (Utilities.getInstance().isDeviceLowBandwidth()) {

			//Low bandwidth: hide the snapshot and show the low bandwidth status
			viewHolder.cameraStatus.setVisibility(View.VISIBLE);
			viewHolder.cameraStatus.setText(DigitalLifeApplication.getAppContext().getResources().getString(R.string.cameraLowBandWidth));
			viewHolder.snapshotTime.setVisibility(View.GONE);
			viewHolder.tvCameraIconStatus.setVisibility(View.VISIBLE);
			viewHolder.tvCameraIconStatus.setText(DigitalLifeApplication.getAppContext().getResources().getString(R.string.cameraLowBandWidth));
			viewHolder.snapShot.setVisibility(View.GONE);
			viewHolder.ivOfflineAlert.setVisibility(View.VISIBLE);
		} else if ("ONLINE".equalsIgnoreCase(deviceFirstState.getDeviceStatus())) {
			if (deviceSnapShot != null) {
				byte[] temp = Base64.decode(deviceSnapShot.getEncodedImage(), Base64.DEFAULT);
				Bitmap img = null;
				// decodeByteArray returns null for data it cannot decode as well as failing with
				// OutOfMemoryError, so the retry below runs in both cases. If the second attempt
				// also fails, img stays null and the image view is cleared.
				try {
					img = BitmapFactory.decodeByteArray(temp, 0, temp.length);
				} catch (OutOfMemoryError oe) {
					System.gc();
				}

				// retry once after freeing memory
				if (img == null) {
					try {
						img = BitmapFactory.decodeByteArray(temp, 0, temp.length);
					} catch (OutOfMemoryError oe) {
					}
				}

				viewHolder.snapShot.setImageBitmap(img);
				viewHolder.snapshotTime.setVisibility(View.VISIBLE);
				// The snapshot time is shown in the gateway's time zone, not the phone's.
				String timeStamp = Utilities.getInstance().convertEpochToString(deviceSnapShot.getTimestamp(), CAMERA_SNAPSHOT_TIMESTAMP_FORMAT, DLAppData.instance().getCurrentGatewayTimeZone());
				viewHolder.snapshotTime.setText(timeStamp);

			}
			// The snapshot view is made visible even when no snapshot arrived, so it keeps
			// whatever image it already holds.
			viewHolder.snapShot.setVisibility(View.VISIBLE);
			viewHolder.cameraStatus.setVisibility(View.GONE);
			viewHolder.tvCameraIconStatus.setVisibility(View.GONE);
			viewHolder.ivOfflineAlert.setVisibility(View.GONE);
			viewHolder.snapShot.setTag(device);
			viewHolder.snapShot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (cameraDeviceClickListener != null) {
						cameraDeviceClickListener.onCameraDeviceThumbnailClick((Device) v.getTag());
					}
				}
			});
		} else {
			viewHolder.cameraStatus.setVisibility(View.VISIBLE);
			viewHolder.cameraStatus.setText(mContext.getResources().getString(R.string.offlineTxt));

			viewHolder.snapshotTime.setVisibility(View.GONE);
			viewHolder.tvCameraIconStatus.setVisibility(View.VISIBLE);
			viewHolder.snapShot.setVisibility(View.GONE);
			viewHolder.ivOfflineAlert.setVisibility(View.VISIBLE);
		}

		// This block runs after the status branches above and overrides the visibility they set,
		// so for a nestcam its own offline and streaming checks decide what is shown.
		if ("nestcam".equals(device.getDeviceType())) {
			if (Utilities.getInstance().isSelectedCameraOffline(device)) {
				viewHolder.cameraStatus.setVisibility(View.VISIBLE);
				viewHolder.cameraStatus.setText(mContext.getResources().getString(R.string.offlineTxt));
				viewHolder.snapshotTime.setVisibility(View.GONE);
				viewHolder.tvCameraIconStatus.setVisibility(View.VISIBLE);
				viewHolder.snapShot.setVisibility(View.GONE);
				viewHolder.ivOfflineAlert.setVisibility(View.VISIBLE);
			} else {

				// Only the exact value "0" shows a snapshot. Any other value, including a missing
				// attribute, takes the privacy branch.
				if ("0".equals(device.getAttributeValue("is_streaming"))) {


					// A cached snapshot is used when one exists. Otherwise a fetch starts, and its
					// callback only asks the list to redraw; the image is not set on this row from
					// the callback.
					if (DLAppData.instance().getSnapshot(device.getDeviceGuid()) != null) {
						Bitmap img;
						img = Utilities.getInstance().convertEncodedStringToBitmap(DLAppData.instance().getSnapshot(device.getDeviceGuid()).getEncodedImage());
						// A null bitmap or a bitmap with zero bytes is skipped, so the view keeps
						// its current image.
						if (img != null && img.getByteCount() != 0)
							viewHolder.snapShot.setImageBitmap(img);

					} else {
						GetDeviceSnapshotAsyncTask task = new GetDeviceSnapshotAsyncTask(device.getDeviceGuid(), device.getAttributeValue("snapshot_url"), new ICameraSnapshotResultListener() {
							@Override
							public void onCameraSnapshotAvailable(SnapShot cameraSnapshot) {
								notifyDataSetChanged();
							}
						});
						// THREAD_POOL_EXECUTOR lets several camera fetches run at once instead of
						// queuing behind each other on the default serial executor.
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
					}

					viewHolder.snapShot.setVisibility(View.VISIBLE);
					viewHolder.tvCameraIconStatus.setVisibility(View.GONE);
					viewHolder.tvIcon.setVisibility(View.VISIBLE);

				} else {
					//privacy of nestcam is on.
					viewHolder.tvCameraIconStatus.setVisibility(View.VISIBLE);
					viewHolder.tvCameraIconStatus.setText(context.getResources().getString(R.string.cameraPrivacy));
					viewHolder.snapShot.setVisibility(View.GONE);
					viewHolder.tvIcon.setVisibility(View.GONE);
				}
			}
		}
		return workingView;
	}

	/**
	 * Private class that defines the ViewHolder for a CAMERA device list item
	 *
	 */
	private static class CameraViewHolder {
		TextView cameraName;
		ImageView snapShot;
		TextView cameraLocation;
		TextView snapshotTime;
		TextView cameraStatus;
		TextView tvCameraIconStatus;
		TextView tvIcon;
		View separatorView;
		TextView ivOfflineAlert;
		RelativeLayout rlCameraListItemLayout;
	}

	private void setManualMode(DeviceAdapterViewHolder viewHolder) {
		viewHolder.autoTadoHotWaterHeaterToggleButton.setChecked(false);
		viewHolder.manualTadoHotWaterHeaterToggleButton.setChecked(true);
		viewHolder.heatTadoHotWaterHeaterCustomToggleButton.setEnabled(true);
		viewHolder.heatTadoHotWaterHeaterCustomToggleButton.setAlpha(1.0f);
		viewHolder.tvModeTadoHotWaterHeaterTextView.setVisibility(View.GONE);
		viewHolder.tvModeTadoHotWaterHeaterModeLayout.setVisibility(View.GONE);
	}

	/**
	 * Auto mode checks the auto toggle, disables the heat button and dims it to half alpha, and
	 * shows the mode text. setManualMode reverses each of these.
	 */
	private void setAutoMode(DeviceAdapterViewHolder viewHolder) {

		viewHolder.autoTadoHotWaterHeaterToggleButton.setChecked(true);
		viewHolder.manualTadoHotWaterHeaterToggleButton.setChecked(false);
		viewHolder.heatTadoHotWaterHeaterCustomToggleButton.setEnabled(false);
		viewHolder.heatTadoHotWaterHeaterCustomToggleButton.setAlpha(0.5f);
		viewHolder.tvModeTadoHotWaterHeaterTextView.setVisibility(View.VISIBLE);
		viewHolder.tvModeTadoHotWaterHeaterModeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Device lookup is wrapped in refreshClock(true) and refreshClock(false). The result comes
	 * back through this adapter as INestAsyncResponse rather than as a return value.
	 */
	private void sendChangeForNest(String guid, String key, String value1, String typeOfData) {

		DLAppData.instance().refreshClock(true);
		nestDevice = (Device) DLAppData.instance().getDeviceDataController().getDevicesById().get(guid);
		DLAppData.instance().refreshClock(false);
		DeviceChangeRequest currentDeviceChangeRequest = new DeviceChangeRequest(guid, key, value1, typeOfData);
		DLAppData.instance().getDeviceDataController().requestChangeForNest(currentDeviceChangeRequest, DLAppData.instance().getDeviceChangeRequestTimeout(), this);
	}

	/**
	 * Same as sendChange but sent with requestChangeUsingPut. The return code is passed back
	 * unchanged.
	 */
	private int sendChangeUsingPut(String guid, String key, String value1, String typeOfData) {

		int retValue;
		DLAppData.instance().refreshClock(true);
		DeviceChangeRequest currentDeviceChangeRequest = new DeviceChangeRequest(guid, key, value1, typeOfData);
		retValue = DLAppData.instance().getDeviceDataController().requestChangeUsingPut(currentDeviceChangeRequest, DLAppData.instance().getDeviceChangeRequestTimeout());

		return retValue;

	}


	/**
	 * Returns the controller's result code. saveOIDUpdate checks it for pin failures.
	 */
	private int sendChange(String guid, String key, String value, String typeOfData) {

		int retValue;
		DLAppData.instance().refreshClock(true);
		DeviceChangeRequest currentDeviceChangeRequest = new DeviceChangeRequest(guid, key, value, typeOfData);
		retValue = DLAppData.instance().getDeviceDataController().requestChange(currentDeviceChangeRequest, DLAppData.instance().getDeviceChangeRequestTimeout());

		return retValue;
	}

	/**
	 * This overload returns no result code and takes no listener, so the caller never learns the
	 * outcome.
	 */
	private void sendChangeForSlider(String guid, String key, String value, String typeOfData) {

		DLAppData.instance().refreshClock(true);
		DeviceChangeRequest currentDeviceChangeRequest = new DeviceChangeRequest(guid, key, value, typeOfData);
		DLAppData.instance().getDeviceDataController().requestChange(currentDeviceChangeRequest);
	}

	/**
	 * The outcome is reported only through listenerSlider.
	 */
	private void sendChangeForSlider(String guid, String key, String value, String typeOfData, final AsyncTaskListener listenerSlider) {

		DLAppData.instance().refreshClock(true);
		DeviceChangeRequest currentDeviceChangeRequest = new DeviceChangeRequest(guid, key, value, typeOfData);
		DLAppData.instance().getDeviceDataController().requestChange(currentDeviceChangeRequest, listenerSlider);
	}

	/**
	 * registers an observer. This is an interface that when executed can
	 * redraw the entire list
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	/**
	 * unregisters an observer. This is an interface that when executed can
	 * redraw the entire list
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// DataSetObservable rejects a null observer with IllegalArgumentException, so a null is
		// ignored here instead.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	/* this is called when we want to change the temperature
	  the commands are not sent until 2500ms has transpired after touching
	  the value on the screen
	 * @param   thermostatsUpdatedBean  this contains the current thermostat data
	 * @param   guid    this is the guid of the device
	 * @param   isChangingTheTemp this will determine if the button pressed is for set point or temp
	 * @return  void
	 */
	private void startTempCountdown(ThermostatDataBean thermostatsUpdatedBean, String guid, boolean isChangingTheTemp) {
		// The previous timer is cancelled first so only one countdown is ever pending and each tap
		// restarts the 2500 ms wait. A second tap 1000 ms after the first means nothing goes out
		// before 3500 ms. Ticks come every 500 ms.
		cancelCountdownTimer();
		countdownTimer = new TempUpdateCountdownTimer(2500, 500, thermostatsUpdatedBean, guid, isChangingTheTemp);
		countdownTimer.start();
	}

	private void cancelCountdownTimer() {

		if (countdownTimer != null) {
			countdownTimer.cancel();

		}
	}

	/**
	 * this is called when we want to change the temperature for the Tado countdown
	 * the commands are not sent until 2500ms has transpired after touching
	 * the value on the screen
	 * @param   thermostatsUpdatedBean  this contains the current thermostat data
	 * @param   guid    this is the guid of the device
	 * @return  void
	 */
	private void startTempCountdownForTado(TadoThermostatDataBean thermostatsUpdatedBean, String guid) {
		cancelCountdownTimerTado();
		tadoCountdownTimer = new TempUpdateCountdownTimerForTado(2500, 500, thermostatsUpdatedBean, guid);
		tadoCountdownTimer.start();
	}

	private void cancelCountdownTimerTado() {

		if (tadoCountdownTimer != null) {
			tadoCountdownTimer.cancel();

		}
	}

	private void startThumbReleaseCountdown(ThermostatDataBean thermostatsUpdatedBean, String guid,
											String adjustableValueKey, String newValueString, boolean isChangingTheTemp) {
		// Same restart rule as the temperature countdown: each new thumb release cancels the
		// pending one and waits another 2500 ms.
		cancelThumbReleaseTimer();
		thumbReleaseCountdownTimer = new ThumbReleaseCountdownTimer(2500, 500, thermostatsUpdatedBean, guid,
																	adjustableValueKey, newValueString, isChangingTheTemp);
		thumbReleaseCountdownTimer.start();
	}

	private void cancelThumbReleaseTimer() {
		if (thumbReleaseCountdownTimer != null) {
			thumbReleaseCountdownTimer.cancel();

		}
	}

	private void displayToastMessage(String messageString) {
		Toast.makeText(DigitalLifeApplication.getAppContext(), messageString, Toast.LENGTH_LONG).show();
	}

	/**
	 * showingDialog is cleared only by the close button handler below.
	 */
	private void displayAlertDialog() {
		showingDialog = true;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		View alertDialogView = inflater.inflate(R.layout.dialog_general_confirmation, null);

		TextView dialogTitle = (TextView) alertDialogView.findViewById(R.id.tvConfirmationDialogTitle);
		dialogTitle.setText(R.string.all_devices_thermostat_alert_dialog_title);
		TextView dialogMessage = (TextView) alertDialogView.findViewById(R.id.tvConfirmationDialogInfo);
		dialogMessage.setText(R.string.all_devices_thermostat_alert_dialog_message);

		TextView okButton = (TextView) alertDialogView.findViewById(R.id.btnConfirmationDialogOK);
		okButton.setText(R.string.closeUpperCase);
		final AlertDialog createdDialog = alertDialogBuilder.create();
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				createdDialog.dismiss();
				showingDialog = false;
			}
		});

		// Zero spacing lets the custom layout fill the dialog.
		createdDialog.setView(alertDialogView, 0, 0, 0, 0);
		createdDialog.show();
		focusDialogHeader((TextView) alertDialogView.findViewById(R.id.tvConfirmationDialogTitle));
	}

	/**
	 * When isEnabled is false the away (save) set points are shown instead of the target ones. The
	 * int casts truncate, so a set point of 72.9 puts the pin at 72.
	 */
	private void changeVisibilityForAwayNestMode(DeviceAdapterViewHolder viewHolder, boolean isEnabled) {
		viewHolder.thermostatFanMode.setEnabled(isEnabled);
		if (isEnabled) {
			// Concatenating with "" prints the double as is, e.g. "72.0".
			viewHolder.tempText.setText("" + nestTargetSetPoint);
			viewHolder.nestThermostatPossibleStates.setBackgroundResource(R.drawable.btn_dropdown_thermostat);
		} else {
			viewHolder.tempText.setText("" + nestSaveHeatSetPoint);
			viewHolder.nestThermostatPossibleStates.setBackgroundResource(R.drawable.btn_dropdown_thermostat);
		}

		if (viewHolder.rangeSeekBar.getVisibility() == View.VISIBLE) {
			if (!isEnabled) {
				viewHolder.rangeSeekBar.setRangePinsByValue((int) nestSaveHeatSetPoint, (int) nestSaveCoolSetPoint);
			} else {
				viewHolder.rangeSeekBar.setRangePinsByValue((int) nestHeatSetPoint, (int) nestCoolSetPoint);
			}
		}

		if (viewHolder.thermostatTempLayout.getVisibility() == View.VISIBLE) {
			viewHolder.tempDownArrow.setEnabled(true);
			viewHolder.tempUpArrow.setEnabled(true);
			viewHolder.tempDownArrow.setAlpha(0.5f);
			viewHolder.tempUpArrow.setAlpha(0.5f);
		}
	}

	/**
	 * The input must match the pattern exactly, e.g. "...T13:05:00.000Z". 'Z' is a literal, so the
	 * parser's zone must be set to GMT. With a gateway zone five hours behind GMT, the result is
	 * "8:05 AM". If parsing fails, the input is returned unchanged.
	 */
	private String GmtToDlcTime(String dateInString) {
		//convert from GMT to the gateway's time zone

		String dlcTimeZoneId = DLAppData.instance().getCurrentGatewayTimeZone();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		SimpleDateFormat formatterOut = new SimpleDateFormat("h:mm a");

		Date date = null;

		try {
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
			date = formatter.parse(dateInString);

		} catch (ParseException e) {
			return dateInString;
		}

		// TimeZone.getTimeZone falls back to GMT for an unknown id, so an unrecognised gateway
		// zone leaves the time in GMT.
		formatterOut.setTimeZone(TimeZone.getTimeZone(dlcTimeZoneId));
		String newTime = formatterOut.format(date);
		return formatterOut.format(date);

	}


	private void displayPinPad(boolean showCancel) {
		final DigitalLifePinPadDialog pinPad = new DigitalLifePinPadDialog(mContext, showCancel, "");
		//set listener
		pinPad.setDigitalLifePinPadDialogListener(new DigitalLifePinPadDialog.DigitalLifePinPadDialogListener() {

			@Override
			public void onUserPinEntered(String p) {
				// The entered PIN is handed to PinAuthenticationAsyncTask on AsyncTask's default
				// executor.
				PinAuthenticationAsyncTask pinAuthenticationAsyncTask = new PinAuthenticationAsyncTask();
				pinAuthenticationAsyncTask.execute(p);

			}

			@Override
			public void onUserPinCanceled() {
				//cancel the dialog
				pinPad.cancel();
			}

		});

		pinPad.show();
	}

	/**
	 * Common method to send CHANGE request and display the pin pad depending on the return
	 * code received
	 *
	 * @param aGuid
	 * @param aKey
	 * @param aValue
	 * @param aTypeOfData
	 */
	private void saveOIDUpdate(String aGuid, String aKey, String aValue, String aTypeOfData){

		int retValue = sendChange(aGuid,aKey,aValue,aTypeOfData);
		LLog.d("return Value",String.valueOf(retValue));

		// pin failure return codes
		if (retValue == -403400 ||
				retValue == -403500 ||
				retValue == -403800) {

			final boolean showCancel = false;
			displayPinPad(showCancel);

		}
	}
	private boolean isLightHasDimmer(Device device){
		// True only for a non-null device that has a multilevel attribute and whose type is
		// light-control, ignoring case.
		return device!=null && device.getAttributeValue("multilevel") != null && device.getDeviceType().equalsIgnoreCase("light-control");
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions, not tied to a particular device.
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
