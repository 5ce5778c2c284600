/*
 * Shows a light as an on/off toggle and, when the device has a multilevel attribute, a vertical
 * dimmer slider with a percent label. setDevice sets the toggle's attribute label and on/off
 * values, then posts initializeComponents to run on the UI thread. Slider moves send the new level
 * through sendChange. refreshUI restarts a background task that waits for the base views, reloads
 * the attributes from the device map, and redraws the online, offline and dimmer state.
 */
package com.att.digitallife.homewidgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.att.app2.core.api.rest.data.Dashboard.Item;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.utilities.VerticalSeekBar;

public class LightDeviceWidget extends TwoWayDeviceToggle implements VerticalSeekBar.VerticalSeekBarListener {

	public LightDeviceWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LightDeviceWidget(Context context) {
		super(context);
	}

	private VerticalSeekBar seekBar;
	private TextView tvDimmerValue;
	private RunUpdateTask runUpdate;
	private static final String LIGHT_ON = "on";
	private static final String LIGHT_OFF = "off";
	private static final String ATTRIBUTE_LIGHT_CONTROLS = "switch";
	private RelativeLayout rlDimmerLayout;
	/**
	 * Captured once so disableEnableSeekbar can restore the slider's look after it was turned
	 * orange.
	 */
	private Drawable defaultProgressDrawable;

	public void setDevice(final Item item, Device device) {
		super.setItem(item);

		mAttributeLabel = ATTRIBUTE_LIGHT_CONTROLS;
		mToggleStatusOn = LIGHT_ON;
		mToggleStatusOff = LIGHT_OFF;
		this.device = device;

		// Posting delays view binding until the content view processes its message queue on the UI
		// thread.
		contentView.post(new Runnable() {
			@Override
			public void run() {

				initializeComponents();

				if (tvDeviceTypeTitle != null) {
					tvDeviceTypeTitle.setVisibility(INVISIBLE);
				}
			}
		});
	}

	@Override
	protected void initializeComponents() {
		if (device == null) {
			return;
		}

		// Set again because initializeComponents can run without setDevice; the parent toggle
		// logic reads these fields.
		mAttributeLabel = ATTRIBUTE_LIGHT_CONTROLS;
		mToggleStatusOn = LIGHT_ON;
		mToggleStatusOff = LIGHT_OFF;

		seekBar = (VerticalSeekBar) findViewById(R.id.seekBar);
		tvDimmerValue = (TextView) findViewById(R.id.tvDimmerValue);
		seekBar.setVerticalSeekBarListener(this);
		if (defaultProgressDrawable == null) {
			defaultProgressDrawable = seekBar.getProgressDrawable();
		}

		rlDimmerLayout = (RelativeLayout) findViewById(R.id.dimmer_layout);

		// Sets dimmer visibility before the parent initializes its toggle views.
		widgetSizeSelection();

		super.initializeComponents();

		// Without a dimmer the toggle fills the whole widget.
		if (!isLightHasDimmer()) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			twoWayDeviceToggleLayout.setLayoutParams(params);
		}

		if (isWidgetInCustomizeMode) {
			// In customize mode the slider is left out of accessibility.
			seekBar.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
	}

	private boolean isLightHasDimmer() {
		// Any non-null multilevel value counts as a dimmer, even one that is not a number.
		if ((device != null) && (device.getAttributeValue("multilevel") != null)) {
			return true;
		}
		return false;
	}

	/***
	 * This method will display the two way widget or light dimmer widget.
	 */
	private void widgetSizeSelection() {
		if (isLightHasDimmer()) {
			tvDimmerValue.setVisibility(View.VISIBLE);
			rlDimmerLayout.setVisibility(View.VISIBLE);
			if (item != null) {
				// Both branches request size 8 when an item is set; only the dimmer views'
				// visibility differs.
				changeWidgetSize(8);
			}
			disableEnableSeekbar();
		} else {
			tvDimmerValue.setVisibility(View.GONE);
			rlDimmerLayout.setVisibility(View.GONE);
			if (item != null) {
				changeWidgetSize(8);
			}
		}
	}

	/**
	 * To reset the dimmer value when the status changes to "on" or "off".
	 */
	private void disableEnableSeekbar() {
		// Touch is accepted only when switch is exactly "on" (case matters); in every other state
		// the slider is locked and shows its default drawable.
		if (getAttributeValue(ATTRIBUTE_LIGHT_CONTROLS) != null && getAttributeValue(ATTRIBUTE_LIGHT_CONTROLS).equals("on")) {
			seekBar.setAcceptTouch(true);
			seekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.selector_progress_orange));
		} else {
			seekBar.setAcceptTouch(false);
			seekBar.setProgressDrawable(defaultProgressDrawable);
		}
		// A missing or non-numeric multilevel value throws NumberFormatException, which leaves the
		// progress and label unchanged.
		try {
			seekBar.setProgressAndUpdateUI(Integer.parseInt(getAttributeValue("multilevel")));
			int dimmerValue = Integer.parseInt(getAttributeValue("multilevel"));
			// 0 shows "1%", 99 shows the max-value string, and anything else shows the number,
			// e.g. 50 gives "50%".
			String progress = (dimmerValue == 0) ? "1%" : (dimmerValue == 99) ? context.getResources().getString(
					R.string.dashboard_light_dimmer_max_value) : dimmerValue + "%";
			tvDimmerValue.setText(progress);

		} catch (NumberFormatException e) {
		}
	}

	@Override
	public void clearResources() {
		super.clearResources();
		if (runUpdate != null) {
			if (runUpdate.getStatus() != AsyncTask.Status.FINISHED) {
				runUpdate.cancel(true);
			}
			runUpdate = null;
		}
	}

	@Override
	public void getVerticalSeekBarProgress(int progress) {
		// A level of 0 is sent as 1, so the slider never sends zero; the previous value is always
		// passed as "1".
		progress = (progress == 0) ? 1 : progress;
		sendChange("multilevel", String.valueOf(progress), "1");
	}

	@Override
	public void getVerticalSeekBarThumbXY(int progress, int widthThumb, int thumb, boolean fromUser) {
		// Only user drags update the label; programmatic progress is labelled by
		// disableEnableSeekbar.
		if (!fromUser) {
			return;
		}
		String seekbarProgress = (progress == 0) ? "1%" : (progress == 99) ? context.getResources().getString(
				R.string.dashboard_light_dimmer_max_value) : progress + "%";
		tvDimmerValue.setText(seekbarProgress);
	}

	@Override
	public void refreshUI() {
		// Cancel last task & initialize it again
		super.refreshUI();
		// Unlike the thermostat, a pending task is cancelled and a new one always starts, so the
		// latest refresh wins.
		if (runUpdate != null && runUpdate.getStatus() != AsyncTask.Status.FINISHED) {
			runUpdate.cancel(true);
			runUpdate = null;
		}
		runUpdate = new RunUpdateTask();
		runUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	}

	/**
	 * Class for update device status in background.
	 */
	private class RunUpdateTask extends AsyncTask<String, String, Void> {

		@Override
		protected Void doInBackground(String... params) {

			try {
				// Waits every 50 ms until the parent has bound its icon layout; cancel(true)
				// interrupts the wait.
				while (rlDeviceIconStatusLayout == null) {
					Thread.sleep(50);
				}
			} catch (Exception e) {

			}

			return null;
		}

		// Method ran on the UI thread after doInBackground
		@Override
		protected void onPostExecute(Void result) {
			if (isCancelled() == true || device == null) {
				return;
			}
			try {
				// Reloads attributes from the shared device map; a missing entry throws and the
				// previous list is kept.
				attributeList = DLAppData.instance().getRestManager()
						.getDeviceService().getDeviceMap().get(device.getDeviceGuid()).getAttributes();
			} catch (Exception e) {
			}

			disableEnableSeekbar();

			// Only status "0" counts as online; any other value, including a missing status, takes
			// the offline branch.
			if ("0".equals(getAttributeValue("status"))) {
				rlDeviceIconStatusLayout.setEnabled(true);
				twoWayDeviceToggleLayout.setEnabled(true);
				isToggleOn = isDeviceStatus(getAttributeValue(mAttributeLabel));
				if (isLightHasDimmer()) {
					tvDimmerValue.setVisibility(View.VISIBLE);
					rlDimmerLayout.setVisibility(View.VISIBLE);
					disableEnableSeekbar();
					if (isToggleOn) {
						tvDimmerValue.setSelected(true);
						// The dimmer label text, already refreshed by disableEnableSeekbar, is
						// passed as the status detail.
						updateDeviceStatus(true, isToggleOn, getResources().getString(R.string.lightDimmer_unicode),
								tvDimmerValue.getText().toString());
					} else {
						tvDimmerValue.setSelected(false);
						updateDeviceStatus(true, isToggleOn, getResources()
								.getString(R.string.lightDimmerOff_unicode), tvDimmerValue.getText().toString());
					}

					// Announces the new state only while this widget has focus and is not being
					// customized.
					if (isFocused() || hasFocus()) {
						if (!isWidgetInCustomizeMode) {
							rlDeviceIconStatusLayout.announceForAccessibility(tvDeviceName.getContentDescription()
									+ " " + tvDimmerValue.getText() + tvDeviceStatus.getText());
						}
					}
				} else {
					if (isToggleOn) {
						updateDeviceStatus(true, isToggleOn, getResources().getString(R.string.lightControl_unicode),
								" ");
					} else {
						updateDeviceStatus(true, isToggleOn,
								getResources().getString(R.string.lightControlOff_unicode), " ");
					}

					if (isFocused() || hasFocus()) {
						if (!isWidgetInCustomizeMode) {
							rlDeviceIconStatusLayout.announceForAccessibility(tvDeviceName.getContentDescription()
									+ " " + tvDeviceStatus.getText());
						}
					}

				}
			} else {
				rlDeviceIconStatusLayout.setEnabled(false);
				// The offline text overwrites whatever status text updateDeviceStatus set.
				updateDeviceStatus(false, false, getResources().getString(R.string.lightControlOffline_unicode), " ");
				tvDeviceStatus.setSelected(false);
				tvDeviceStatus.setText(getResources().getString(R.string.offlineTxt));
				tvDimmerValue.setVisibility(View.GONE);
				if (isLightHasDimmer()) {
					rlDimmerLayout.setVisibility(View.GONE);
				}

				if (isFocused() || hasFocus()) {
					if (!isWidgetInCustomizeMode) {
						rlDeviceIconStatusLayout.announceForAccessibility(tvDeviceName.getContentDescription()
								+ " " + tvDeviceStatus.getText());
					}
				}
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.widget_light_control_layout;
	}
}
