/*
 * Shows a dashboard row of window-blind controls: a master widget, a primary separator, then one
 * BlindsWidget for each device id in the item's DeviceData that is found in the shared device map,
 * with secondary separators between them. initializeBaseComponents builds this layout. refreshUI
 * then starts a background task that waits for the layout field to be set and, back on the UI
 * thread, refreshes each one-way child widget. setMaster(false) later drops the master, and
 * clearResources cancels any pending refresh.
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
import com.att.digitallife.utilities.Utilities;

import java.util.ArrayList;

public class DeviceBlindsGroupContainer extends BaseHomeWidgetLayout
{
	/**
	 * Null until initializeBaseComponents finds it; RunUpdateTask polls this field before it
	 * touches any children.
	 */
	LinearLayout blindsGroupLinearLayout;
	/**
	 * The one refresh task in flight; refreshUI starts a new one only when this is null or
	 * finished.
	 */
	private RunUpdateTask runUpdate;

	public DeviceBlindsGroupContainer(Context context)
	{
		super(context);
	}

	public DeviceBlindsGroupContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setMaster(boolean isMaster)
	{
		// The removal is posted to run later on the UI thread. It takes child 0, which
		// initializeBaseComponents fills with the master, so the primary separator that followed
		// the master stays in place.
		if (!isMaster)
		{
			contentView.post(new Runnable()
			{
				public void run()
				{
					blindsGroupLinearLayout.removeViewAt(0); // remove the master
				}
			});
		}
	}

	@Override
	public void clearResources() {
		super.clearResources();
		if (runUpdate != null) {
			// cancel(true) interrupts the background sleep loop, and nulling the field lets a
			// later refreshUI start a fresh task.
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
		// Children go in the order master, primary separator, then devices, so index 0 holds the
		// master that setMaster removes.
		blindsGroupLinearLayout = (LinearLayout) findViewById(R.id.blindGroupLinearLayout);
			MasterLightDeviceWidget masterWidget = new MasterLightDeviceWidget(context);
			masterWidget.setWidgetInCustomizeMode(isWidgetInCustomizeMode);
			masterWidget.setItem(item);
			masterWidget.setLayoutParams(getMarginLayoutParams());
			blindsGroupLinearLayout.addView(masterWidget);

			addSeparatorView(true);
		// add each blind in the room
		ArrayList<String> deviceIds = ((DeviceData)item.getData()).getDeviceIds();
		// A null or empty id list leaves only the master and its separator.
		if(deviceIds != null && deviceIds.size() > 0)
		{
			int deviceCount = deviceIds.size();
			for(int deviceCounter=0; deviceCounter<deviceCount; deviceCounter++)
			{
				Device deviceInfo = getDeviceInfo(deviceIds.get(deviceCounter));
				// Ids with no entry in the device map are skipped and get no widget.
				if(deviceInfo != null)
				{
					BlindsWidget blindWidget = new BlindsWidget(context);
					blindWidget.setWidgetInCustomizeMode(isWidgetInCustomizeMode);
					blindWidget.setDevice(null, deviceInfo);
					blindWidget.setLayoutParams(getMarginLayoutParams());
					blindsGroupLinearLayout.addView(blindWidget);
					// This tests the position in deviceIds, not how many widgets were added: with
					// ids a, b, c where c has no device, the row ends a, separator, b, separator.
					if(deviceCounter != deviceCount-1) // if it is not last device of group
					{
						addSeparatorView(false);
					}
				}
			}
		}
		// Tag this view for the benefit of TalkBack.
		if (isWidgetInCustomizeMode) {
			// In customize mode TalkBack treats the whole group as one item with a single
			// description.
			blindsGroupLinearLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			blindsGroupLinearLayout.setContentDescription(getResources().getString(R.string.home_dashboard_master_lights));
		}
	}
	private LinearLayout.LayoutParams getMarginLayoutParams()
	{
		// A new params object for each child; the width fills the parent, with 10dp left and right
		// margins.
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		linearLayoutParams.setMargins(Utilities.getInstance().getPixelFromDp(10), 0, Utilities.getInstance().getPixelFromDp(10), 0);
		return linearLayoutParams;
	}
	private void addSeparatorView(boolean isPrimaryWidget)
	{
		// Builds a 1dp-wide line, full height less 30dp at top and bottom; the flag picks
		// colorPrimary4 after the master and colorPrimary5 between devices.
		View separatorView = new View(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utilities.getInstance().getPixelFromDp(1), LayoutParams.MATCH_PARENT);
		params.setMargins(0, Utilities.getInstance().getPixelFromDp(30), 0, Utilities.getInstance().getPixelFromDp(30));
		separatorView.setLayoutParams(params);
		separatorView.setBackgroundColor(DigitalLifeApplication.getAppContext().getResources().getColor(isPrimaryWidget ? R.color.colorPrimary4 : R.color.colorPrimary5));
		blindsGroupLinearLayout.addView(separatorView);
	}
	private Device getDeviceInfo(String deviceId)
	{
		// Reads the shared device map held by the app's REST manager; an unknown id gives null,
		// which the caller skips.
		return DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(deviceId);
	}

	@Override
	public void refreshUI()
	{
		// Calls made while a task is pending or running are dropped, not queued.
		if (runUpdate == null || runUpdate.getStatus() == AsyncTask.Status.FINISHED)
		{
			runUpdate = (RunUpdateTask) new RunUpdateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}
	}

	private class RunUpdateTask extends AsyncTask<String, String, Void> {
		@Override
		protected Void doInBackground(String... params) {
			try {
				// Waits in 50ms steps until initializeBaseComponents has assigned the layout; an
				// interrupt from cancel(true) ends the wait through the caught exception.
				while (blindsGroupLinearLayout == null) {
					Thread.sleep(50);
				}
			} catch ( Exception e ) {

			}
			return null;
		}

		protected void onPostExecute(Void result) {
			if ( isCancelled() ) {
				return;
			}

			// refresh data
			int childCount = blindsGroupLinearLayout.getChildCount();

			// Runs on the UI thread. The child count is read once before the loop, and separators
			// are plain Views that fail the type check, so only one-way widget children are
			// refreshed.
			for( int i = 0; i < childCount; i++ ) {

				if ( blindsGroupLinearLayout.getChildAt( i ) instanceof BaseOneWayHomeWidgetLayout ) {
					BaseOneWayHomeWidgetLayout widget = (BaseOneWayHomeWidgetLayout) blindsGroupLinearLayout.getChildAt( i );
					widget.refreshUI();
				}
			}
		}
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.dashboard_device_blinds_group_container;
	}
}
