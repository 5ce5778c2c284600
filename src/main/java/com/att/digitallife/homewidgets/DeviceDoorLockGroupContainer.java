/*
 * Builds a dashboard row of door-lock controls and keeps it refreshed. initializeBaseComponents
 * lays out a master lock widget and a primary separator, then adds a DoorLockWidget for each
 * device id found in the shared device map and records each one in doorLockWidgets. The master
 * receives a forceWidgetsRefresh callback that refreshes every recorded lock widget. refreshUI
 * runs a background task that waits for the layout field and then refreshes one-way child widgets
 * on the UI thread. setMaster(false) drops the master, and clearResources cancels a pending
 * refresh.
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

public class DeviceDoorLockGroupContainer extends BaseHomeWidgetLayout
{
	/**
	 * Null until initializeBaseComponents finds it; RunUpdateTask polls this field before it reads
	 * any children.
	 */
	LinearLayout doorLockGroupLinearLayout;
	private boolean masterPresent;
	private static final String LIGHT_DEVICE_TYPE="light-control";

	/**
	 * Holds the per-device lock widgets, not the master; each initializeBaseComponents call clears
	 * and refills it, and the forceWidgetsRefresh callback reads it.
	 */
	private ArrayList<DoorLockWidget> doorLockWidgets = new ArrayList<>();
	/**
	 * The one refresh task in flight; refreshUI starts another only when this is null or finished.
	 */
	private RunUpdateTask runUpdate;

	public DeviceDoorLockGroupContainer(Context context)
	{
		super(context);
	}

	public DeviceDoorLockGroupContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setMaster(boolean isMaster)
	{
		// The removal is posted to run later on the UI thread and takes child 0, which holds the
		// master; the primary separator after it stays.
		if(!isMaster)
		{
			contentView.post(new Runnable()
			{
				@Override
				public void run()
				{
					doorLockGroupLinearLayout.removeViewAt(0); // remove the master
				}
			});
		}
	}

	@Override
	protected void initializeBaseComponents()
	{
		// Set before the master is built because the master receives this callback; it refreshes
		// only the widgets in doorLockWidgets, not the master itself.
		forceWidgetsRefresh = new IForceWidgetsRefresh()
		{
			@Override
			public void forceRefreshWidget()
			{
				for(DoorLockWidget doorLockWidget : doorLockWidgets)
				{
					doorLockWidget.refreshUI();
				}
			}
		};
		// Drops widgets from any earlier build so the callback does not refresh views that were
		// replaced.
		doorLockWidgets.clear();
		// Children go in the order master, primary separator, then locks, which setMaster depends
		// on.
		doorLockGroupLinearLayout = (LinearLayout) findViewById(R.id.doorLockGroupLinearLayout);
			MasterDoorLockWidget masterWidget = new MasterDoorLockWidget(context);
			masterWidget.setWidgetInCustomizeMode(isWidgetInCustomizeMode);
			masterWidget.setItem(item);
			masterWidget.setForceWidgetsRefresh(forceWidgetsRefresh);
			masterWidget.setLayoutParams(getMarginLayoutParams());
			doorLockGroupLinearLayout.addView(masterWidget);

			addSeparatorView(true);

		// add each door lock in the room
		ArrayList<String> deviceIds = ((DeviceData)item.getData()).getDeviceIds();
		// A null or empty id list leaves only the master and its separator.
		if(deviceIds != null && deviceIds.size() > 0)
		{
			int deviceCount = deviceIds.size();
			for(int deviceCounter=0; deviceCounter<deviceCount; deviceCounter++)
			{
				Device deviceInfo = getDeviceInfo(deviceIds.get(deviceCounter));
				// Ids with no entry in the device map get no widget and are not recorded.
				if(deviceInfo != null)
				{
					//add door lock widget
					DoorLockWidget doorLockWidget = new DoorLockWidget(context);
					doorLockWidget.setWidgetInCustomizeMode(isWidgetInCustomizeMode);
					doorLockWidget.setDevice(null,deviceInfo);
					doorLockWidget.setLayoutParams(getMarginLayoutParams());
					doorLockGroupLinearLayout.addView(doorLockWidget);
					doorLockWidgets.add(doorLockWidget);
					// This tests the position in deviceIds, so if the last id has no device, the
					// last lock added is still followed by a separator.
					if(deviceCounter != deviceCount-1) // if it is not last device of group
					{
						addSeparatorView(false);
					}
				}
			}
		}
		// Tag this view for the benefit of TalkBack.
		if (isWidgetInCustomizeMode) {
			// In customize mode TalkBack reads the group as one item using the master-locks
			// description.
			doorLockGroupLinearLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			doorLockGroupLinearLayout.setContentDescription(getResources().getString(R.string.home_dashboard_master_locks));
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
		// primary separator colour after the master and the secondary one between locks.
		View separatorView = new View(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utilities.getInstance().getPixelFromDp(1), LayoutParams.MATCH_PARENT);
		params.setMargins(0, Utilities.getInstance().getPixelFromDp(30), 0, Utilities.getInstance().getPixelFromDp(30));
		separatorView.setLayoutParams(params);
		separatorView.setBackgroundColor(DigitalLifeApplication.getAppContext().getResources().getColor(isPrimaryWidget ? R.color.color_separator_primary : R.color.color_separator_secondary));
		doorLockGroupLinearLayout.addView(separatorView);
	}

	@Override
	public void clearResources() {
		super.clearResources();
		if (runUpdate != null) {
			// cancel(true) interrupts the background wait, and nulling the field lets the next
			// refreshUI start a new task.
			if ( runUpdate.getStatus() != AsyncTask.Status.FINISHED )
			{
				runUpdate.cancel(true);
			}
			runUpdate = null;
		}
	}

	private Device getDeviceInfo(String deviceId)
	{
		// Looks the id up in the device map held by the app's REST manager; a missing id gives
		// null.
		return DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(deviceId);
	}

	@Override
	public void refreshUI()
	{
		// Calls made while a task is pending or running are ignored, not queued.
		if (runUpdate == null || runUpdate.getStatus() == AsyncTask.Status.FINISHED)
		{
			runUpdate = (DeviceDoorLockGroupContainer.RunUpdateTask) new DeviceDoorLockGroupContainer.RunUpdateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}

	}

	private class RunUpdateTask extends AsyncTask<String, String, Void> {
		@Override
		protected Void doInBackground(String... params) {
			try {
				// Polls every 50ms until initializeBaseComponents assigns the layout; an interrupt
				// from cancel(true) exits through the caught exception.
				while (doorLockGroupLinearLayout == null) {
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
			int childCount = doorLockGroupLinearLayout.getChildCount();

			// Runs on the UI thread over the child count read once before the loop; separator
			// Views fail the type check, so only one-way widgets refresh.
			for( int i = 0; i < childCount; i++ ) {

				if ( doorLockGroupLinearLayout.getChildAt( i ) instanceof BaseOneWayHomeWidgetLayout ) {
					BaseOneWayHomeWidgetLayout widget = (BaseOneWayHomeWidgetLayout) doorLockGroupLinearLayout.getChildAt( i );
					widget.refreshUI();
				}
			}
		}
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.dashboard_device_door_lock_group_container;
	}
}
