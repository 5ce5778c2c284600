/*
 * A home-screen widget that shows a hot water heater device and lets the user switch it between
 * auto and manual overlay modes and turn heating power on or off. initializeComponents finds the
 * views and wires the listeners, then controlVisibility reads the device's attributes to fill in
 * the name, mode text and toggle states, and hides the controls when the status attribute marks
 * the device offline. User clicks and toggle changes update the UI at once and send a PUT change
 * request through the device data controller. refreshUI starts a short background task; when it
 * finishes, controlVisibility runs again on the UI thread. The device and attributeList fields
 * come from the base layout.
 */
package com.att.digitallife.homewidgets;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.utilities.DefaultItalicTypefaceTextView;
import com.att.digitallife.utilities.Utilities;

public class TadoHotWaterHeaterWidget extends BaseTwoWayHomeWidgetLayout
		implements View.OnClickListener, CustomToggleButton.OnCheckedChangeListener {

	public TadoHotWaterHeaterWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TadoHotWaterHeaterWidget(Context context) {
		super(context);
	}

	@Override
	protected void initializeComponents() {
		// With no device, no views are looked up and no listeners are attached.
		if (device == null) {
			return;
		}

		// getAttributeValue reads this stored list, while the loop in controlVisibility reads
		// device.getAttributes() again.
		attributeList = device.getAttributes();
		tvOffline = (TextView) findViewById(R.id.thermostatOffline);
		tvTadoHotWaterHeaterName = (DefaultItalicTypefaceTextView) findViewById(R.id.tvTadoHotWaterHeaterName);
		tvModeTadoHotWaterHeaterTextView = (TextView) findViewById(R.id.tvModeTadoHotWaterHeaterTextView);
		tvModeTadoHotWaterHeaterModeLayout = (LinearLayout) findViewById(R.id.tvModeTadoHotWaterHeaterModeLayout);
		heatTadoHotWaterHeaterCustomToggleButton = (CustomToggleButton) findViewById(R.id.heatTadoHotWaterHeaterCustomToggleButton);
		llHeatToggleContainerLayout = (LinearLayout) findViewById(R.id.llHeatToggleContainerLayout);
        llTadoHotWaterHeaterToggleContainer = (LinearLayout) findViewById(R.id.llTadoHotWaterHeaterToggleContainer);
		autoTadoHotWaterHeaterToggleButton = (com.att.digitallife.uicontrols.customtogglebutton.ToggleButton) findViewById(R.id.autoTadoHotWaterHeaterToggleButton);
		manualTadoHotWaterHeaterToggleButton = (com.att.digitallife.uicontrols.customtogglebutton.ToggleButton) findViewById(R.id.manualTadoHotWaterHeaterToggleButton);

		// A change is sent only when the user clicks one of these buttons; setAutoMode and
		// setManualMode just set their checked state.
		autoTadoHotWaterHeaterToggleButton.setOnClickListener(this);
		manualTadoHotWaterHeaterToggleButton.setOnClickListener(this);

		controlVisibility();
	}

	//In case of the device being offline we just want to display the following
	private void changeVisibilityForOfflineDevices() {
		// Status values "1" and "2" are handled as offline; then only the name and the offline
		// label stay visible.
		String attrValue = getAttributeValue("status");
		if("1".equals(attrValue) || "2".equals(attrValue)) {
			if(tvOffline != null) {
				tvOffline.setVisibility(View.VISIBLE);

				tvModeTadoHotWaterHeaterModeLayout.setVisibility(View.GONE);
				llHeatToggleContainerLayout.setVisibility(View.GONE);
                llTadoHotWaterHeaterToggleContainer.setVisibility(View.GONE);
			}
		} else if(tvOffline != null) {
			tvOffline.setVisibility(View.GONE);
		}
	}

	@Override
	public void clearResources() {
		super.clearResources();
		if (runUpdate != null) {
			// Cancelling a pending task means its onPostExecute does not redraw views after they
			// are cleared.
			if (runUpdate.getStatus() != AsyncTask.Status.FINISHED) {
				runUpdate.cancel(true);
			}
			runUpdate = null;
		}

	}

	private void controlVisibility() {

		tvTadoHotWaterHeaterName.setText(getAttributeValue(ATTRIBUTE_LABEL_NAME));

		// The listener is removed while the power toggle is set from device state, so showing the
		// current value sends no request; it is restored afterwards.
		heatTadoHotWaterHeaterCustomToggleButton.setOnCheckedChangeListener(null);

		if (attributeList != null) {
			// The containers become visible only if the list has at least one attribute.
			for (Attribute attr : device.getAttributes()) {
				llHeatToggleContainerLayout.setVisibility(View.VISIBLE);
                llTadoHotWaterHeaterToggleContainer.setVisibility(View.VISIBLE);
				if ("thermostat-mode".equals(attr.getLabel())) {
					tvModeTadoHotWaterHeaterTextView.setText(Utilities.updateTextCase(attr.getValue()));
				}

				if ("overlay".equals(attr.getLabel())) {
					// Any overlay value other than "on" (ignoring case), including null, selects
					// auto mode.
					if ("on".equalsIgnoreCase(attr.getValue())) {
						setManualMode();
					} else {
						setAutoMode();
					}
				}

				if ("heatingsettingpower".equals(attr.getLabel())) {
					// The power toggle is synced only while it is enabled, which means manual
					// mode. The attribute order matters: if "overlay" comes after
					// "heatingsettingpower", the enabled state checked here is the one left from
					// the previous render.
					if (heatTadoHotWaterHeaterCustomToggleButton.isEnabled()) {
						if ("on".equalsIgnoreCase(attr.getValue())) {
							heatTadoHotWaterHeaterCustomToggleButton.setChecked(true);
						} else {
							heatTadoHotWaterHeaterCustomToggleButton.setChecked(false);
						}
					}
				}
			}
		}

		heatTadoHotWaterHeaterCustomToggleButton.setOnCheckedChangeListener(this);
		// The offline check runs last so that its hiding overrides the visibility set above.
		changeVisibilityForOfflineDevices();
	}

	/**
	 * Manual mode enables the power toggle at full opacity and hides the mode text.
	 */
	private void setManualMode() {
		autoTadoHotWaterHeaterToggleButton.setChecked(false);
		manualTadoHotWaterHeaterToggleButton.setChecked(true);
		heatTadoHotWaterHeaterCustomToggleButton.setEnabled(true);
		heatTadoHotWaterHeaterCustomToggleButton.setAlpha(1);
		tvModeTadoHotWaterHeaterTextView.setVisibility(View.GONE);
		tvModeTadoHotWaterHeaterModeLayout.setVisibility(View.GONE);
	}

	/**
	 * Auto mode disables the power toggle, dims it to half opacity and shows the mode text.
	 */
	private void setAutoMode() {
		autoTadoHotWaterHeaterToggleButton.setChecked(true);
		manualTadoHotWaterHeaterToggleButton.setChecked(false);
		heatTadoHotWaterHeaterCustomToggleButton.setEnabled(false);
        heatTadoHotWaterHeaterCustomToggleButton.setAlpha(0.5F);
		tvModeTadoHotWaterHeaterTextView.setVisibility(View.VISIBLE);
		tvModeTadoHotWaterHeaterModeLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.autoTadoHotWaterHeaterToggleButton) {
			// The UI changes before the request is sent; the third argument is the value being
			// replaced.
			setAutoMode();
			updateData("overlay", "off", "on");
		} else if (view.getId() == R.id.manualTadoHotWaterHeaterToggleButton) {
			setManualMode();
			updateData("overlay", "on", "off");
		}
	}

	@Override
	public void onCheckChanged(View view, boolean isChecked) {
		if (view.getId() == R.id.heatTadoHotWaterHeaterCustomToggleButton) {
			// This listener is attached only after controlVisibility has set the state, so only
			// user toggles reach this point.
			if (isChecked) {
				updateData("heatingsettingpower", "on", "off");
			} else {
				updateData("heatingsettingpower", "off", "on");
			}
		}
	}

	private void displayToastMessage(String message) {
		Toast.makeText(DigitalLifeApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
	}

	private static final String ATTRIBUTE_LABEL_NAME				= "name";

	private TextView tvOffline;
	private DefaultItalicTypefaceTextView tvTadoHotWaterHeaterName;
	private TextView tvModeTadoHotWaterHeaterTextView;
	private LinearLayout tvModeTadoHotWaterHeaterModeLayout;
	private CustomToggleButton heatTadoHotWaterHeaterCustomToggleButton;
    private LinearLayout llTadoHotWaterHeaterToggleContainer;
    private com.att.digitallife.uicontrols.customtogglebutton.ToggleButton autoTadoHotWaterHeaterToggleButton;
	private com.att.digitallife.uicontrols.customtogglebutton.ToggleButton manualTadoHotWaterHeaterToggleButton;
	private LinearLayout llHeatToggleContainerLayout;
	/**
	 * The pending refresh task; refreshUI and clearResources keep at most one at a time.
	 */
	private RunUpdateTask runUpdate;

	@Override
	public String getAttributeValue(String attributeLabel) {
		// An empty list, a null label or a label that is not found gives null.
		if ((null == attributeList) || (0 == attributeList.size()) || (null == attributeLabel)) {
			return null;
		}
		for (Attribute attribute : attributeList) {
			// Labels are matched ignoring case, unlike controlVisibility, which uses equals; null
			// entries are skipped and the first match wins, so a lookup of "name" also matches
			// "Name".
			if ((null != attribute) && (attributeLabel.equalsIgnoreCase(attribute.getLabel()))) {
				return attribute.getValue();
			}
		}
		return null;
	}

	private class RunUpdateTask extends AsyncTask<String, String, Void> {
		@Override
		protected Void doInBackground(String... args) {
			try {
				// The wait is only 50 ms off the UI thread; the real work is done in
				// onPostExecute. An interrupt from cancel(true) ends the wait early.
				Thread.sleep(50);
			} catch (Exception e) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The device is checked again because it may have changed during the wait.
			if (isCancelled() == false) {
				if (device != null) {
					controlVisibility();
				}
			}
		}
	}

	private void updateData(String fieldName, String requestedValue, String oldValue) {
		sendChangeUsingPut(fieldName, requestedValue, oldValue);
	}

	public void refreshUI() {
		super.refreshUI();
		if (runUpdate != null) {
			// A task that is still running is cancelled so that only the newest refresh redraws; a
			// finished task is simply replaced.
			if (runUpdate.getStatus() != AsyncTask.Status.FINISHED) {
				runUpdate.cancel(true);
				runUpdate = null;
			}
		}
		runUpdate = new RunUpdateTask();
		// The thread pool executor lets this task run without waiting behind other AsyncTasks on
		// the default serial executor.
		runUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

	}

	public int sendChangeUsingPut(String deviceAttribute, String requestedValue, String oldValue) {
		// -1 means nothing was sent; otherwise the controller's return value is passed back.
		if(device == null){
			return -1;
		}
		DLAppData.instance().refreshClock(false);				
		DeviceChangeRequest dcr = new DeviceChangeRequest(device.getDeviceGuid(), deviceAttribute, requestedValue, oldValue);				
		// The request timeout comes from the shared app data for every change.
		return DLAppData.instance().getDeviceDataController().requestChangeUsingPut(dcr, DLAppData.instance().getDeviceChangeRequestTimeout());	
	}

	@Override
	protected int getLayoutId() {
		return R.layout.widget_hot_water_heater;
	}

}
