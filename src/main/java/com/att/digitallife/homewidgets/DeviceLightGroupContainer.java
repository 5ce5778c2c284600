/*
 * Builds a dashboard row of light controls and keeps it refreshed. initializeBaseComponents lays
 * out a master light widget and a primary separator, then adds a LightDeviceWidget for each device
 * id found in the shared device map, recording each in lightWidgets. The master receives a
 * forceWidgetsRefresh callback that refreshes every recorded light widget. refreshUI starts a
 * background task that waits for the layout field and then refreshes the light and one-way
 * children on the UI thread. setMaster(false) removes the master, and clearResources cancels a
 * pending refresh.
 */
package com.att.digitallife.homewidgets;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.att.app2.core.api.rest.data.Dashboard.DeviceData;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.interfaces.IForceWidgetsRefresh;
import com.att.digitallife.utilities.Utilities;

import java.util.ArrayList;

public class DeviceLightGroupContainer extends BaseHomeWidgetLayout
{
	/**
	 * Null until initializeBaseComponents finds it; RunUpdateTask waits on this field.
	 */
	LinearLayout lightGroupLinearLayout;

	/**
	 * Holds the per-device light widgets, not the master; it is cleared on each build and read by
	 * the forceWidgetsRefresh callback.
	 */
	private ArrayList<LightDeviceWidget> lightWidgets = new ArrayList<>();
	/**
	 * The one refresh task in flight; a new one starts only when this is null or finished.
	 */
	private RunUpdateTask runUpdate;

	public DeviceLightGroupContainer(Context context)
	{
		super(context);
	}

	public DeviceLightGroupContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setMaster(boolean isMaster)
	{
		// The removal is posted to run later on the UI thread and takes child 0, the master; the
		// primary separator after it remains.
		if (!isMaster)
		{
			contentView.post(new Runnable()
			{
				public void run()
				{
					lightGroupLinearLayout.removeViewAt(0); // remove the master
				}
			});
		}
	}

	@Override
	public void clearResources() {
		super.clearResources();
		// cancel(true) interrupts the background wait, and clearing the field lets a later
		// refreshUI start over.
		if (runUpdate != null) {
			if ( runUpdate.getStatus() != AsyncTask.Status.FINISHED )
			{
				runUpdate.cancel(true);
			}
			runUpdate = null;
		}
	}

	@Override
	protected void initializeBaseComponents()
	{
		// Created before the master is built so the master can be handed this callback; it
		// refreshes only the widgets in lightWidgets.
		forceWidgetsRefresh = new IForceWidgetsRefresh()
		{
			@Override
			public void forceRefreshWidget()
			{
				for(LightDeviceWidget lightWidget : lightWidgets)
				{
					lightWidget.refreshUI();
				}
			}
		};
		// Empties the list so a rebuild does not keep refreshing widgets from a previous build.
		lightWidgets.clear();
		// Children are added as master, primary separator, then lights, which setMaster's index 0
		// removal relies on.
		lightGroupLinearLayout = (LinearLayout) findViewById(R.id.lightGroupLinearLayout);
			MasterLightDeviceWidget masterWidget = new MasterLightDeviceWidget(context);
			masterWidget.setWidgetInCustomizeMode(isWidgetInCustomizeMode);
			masterWidget.setItem(item);
			masterWidget.setForceWidgetsRefresh(forceWidgetsRefresh);
			masterWidget.setLayoutParams(getMarginLayoutParams());
			lightGroupLinearLayout.addView(masterWidget);

			addSeparatorView(true);
		// add each light in the room
		ArrayList<String> deviceIds = ((DeviceData)item.getData()).getDeviceIds();
		// A null or empty id list leaves only the master and its separator.
		if(deviceIds != null && deviceIds.size() > 0)
		{
			int deviceCount = deviceIds.size();
			for(int deviceCounter=0; deviceCounter<deviceCount; deviceCounter++)
			{
				Device deviceInfo = getDeviceInfo(deviceIds.get(deviceCounter));
				// Ids missing from the device map get no widget and are not counted in
				// lightWidgets.
				if(deviceInfo != null)
				{
					LightDeviceWidget lightWidget = new LightDeviceWidget(context);
					lightWidget.setWidgetInCustomizeMode(isWidgetInCustomizeMode);
					lightWidget.setDevice(null, deviceInfo);
					lightWidget.setLayoutParams(getMarginLayoutParams());
					// This tests the number of widgets added, not the position in deviceIds, so
					// ids with no device leave no separator at the end.
					if(!lightWidgets.isEmpty()) // if it is not first device added to group
					{
						addSeparatorView(false);
					}
					// Adding the separator before each later widget puts separators only between
					// lights: with devices a and b the row is master, primary separator, a,
					// separator, b.
					lightGroupLinearLayout.addView(lightWidget);
					lightWidgets.add(lightWidget);
				}
			}
		}
		// Tag this view for the benefit of TalkBack.
		if (isWidgetInCustomizeMode) {
			// In customize mode TalkBack reads the group as one item using the master-lights
			// description.
			lightGroupLinearLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			lightGroupLinearLayout.setContentDescription(getResources().getString(R.string.home_dashboard_master_lights));
		}
	}
	private LinearLayout.LayoutParams getMarginLayoutParams()
	{
		// Each child gets a new params object with a fixed 200dp width and 7dp left and right
		// margins.
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(Utilities.getInstance().getPixelFromDp(200), LayoutParams.MATCH_PARENT);
		linearLayoutParams.setMargins(Utilities.getInstance().getPixelFromDp(7), 0, Utilities.getInstance().getPixelFromDp(7), 0);
		return linearLayoutParams;
	}
	private void addSeparatorView(boolean isPrimaryWidget)
	{
		// Builds a 1dp-wide line, full height less 30dp at top and bottom; the flag picks the
		// primary separator colour after the master and the secondary one between lights.
		View separatorView = new View(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utilities.getInstance().getPixelFromDp(1), LayoutParams.MATCH_PARENT);
		params.setMargins(0, Utilities.getInstance().getPixelFromDp(30), 0, Utilities.getInstance().getPixelFromDp(30));
		separatorView.setLayoutParams(params);
		separatorView.setBackgroundColor(DigitalLifeApplication.getAppContext().getResources().getColor(isPrimaryWidget ? R.color.color_separator_primary : R.color.color_separator_secondary));
		lightGroupLinearLayout.addView(separatorView);
	}
	private Device getDeviceInfo(String deviceId)
	{
		// Reads the device map held by the app's REST manager; an unknown id gives null, which the
		// caller skips.
		return DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(deviceId);
	}

	@Override
	public void refreshUI()
	{
		// Calls made while a task is pending or running are dropped rather than queued.
		if (runUpdate == null || runUpdate.getStatus() == AsyncTask.Status.FINISHED)
		{
			runUpdate = (DeviceLightGroupContainer.RunUpdateTask) new DeviceLightGroupContainer.RunUpdateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}
	}


	private class RunUpdateTask extends AsyncTask<String, String, Void> {
		@Override
		protected Void doInBackground(String... params) {
			try {
				// Sleeps in 50ms steps until initializeBaseComponents sets the layout; an
				// interrupt from cancel(true) ends the loop through the caught exception.
				while (lightGroupLinearLayout == null) {
					Thread.sleep(50);
				}
			} catch ( Exception ignored ) {

			}

			return null;
		}

		protected void onPostExecute(Void result) {

			if ( isCancelled() ) {
				return;
			}

			// refresh data
			int childCount = lightGroupLinearLayout.getChildCount();

			// Runs on the UI thread over the child count read once before the loop;
			// LightDeviceWidget is tested first, any other one-way widget comes next, and plain
			// separator Views match neither branch.
			for( int i = 0; i < childCount; i++ ) {

				if ( lightGroupLinearLayout.getChildAt( i ) instanceof LightDeviceWidget) {

					LightDeviceWidget widget = (LightDeviceWidget) lightGroupLinearLayout.getChildAt( i );
					widget.refreshUI();
				} else if ( lightGroupLinearLayout.getChildAt( i ) instanceof BaseOneWayHomeWidgetLayout ) {
					BaseOneWayHomeWidgetLayout widget = (BaseOneWayHomeWidgetLayout) lightGroupLinearLayout.getChildAt( i );
					widget.refreshUI();
				}
			}

		}
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.dashboard_device_light_group_container;
	}
}
