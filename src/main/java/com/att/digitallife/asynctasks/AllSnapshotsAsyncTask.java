/*
 * Fetches every device snapshot for the current gateway with one background REST call. On the UI
 * thread it stores the returned map in the app data singleton, tells each listener whether the
 * fetch worked, and forwards an optional pending device change request. Listeners must be added
 * before the task finishes, because onPostExecute ends by clearing the list and setting it to
 * null.
 */
package com.att.digitallife.asynctasks;

import android.os.AsyncTask;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.message.DeviceController.MessageAllSnapshots;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.interfaces.IAllSnapshotResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the snapshots of all devices with a single call and stores them
 * so the snapshot data of individual devices can be updated from it.
 */
public class AllSnapshotsAsyncTask extends AsyncTask<Void, Void, MessageAllSnapshots> {
	
	/**
	 * Optional; only when set and the fetch succeeds is it handed to the app data controller,
	 * after the snapshots are stored.
	 */
	private DeviceChangeRequest deviceChangeRequest;
	private List<IAllSnapshotResultListener> resultListeners = new ArrayList<IAllSnapshotResultListener>();

	public AllSnapshotsAsyncTask(DeviceChangeRequest deviceChangeRequest) {
		this.deviceChangeRequest = deviceChangeRequest;
	}
	
	public AllSnapshotsAsyncTask() {
		
	}
	public void addListener(IAllSnapshotResultListener listener) {
		if (resultListeners != null)
			resultListeners.add(listener);
	}
	
	public void clearListeners() {
		if (resultListeners != null) {
			resultListeners.clear();
			// Setting the list to null, not just emptying it, turns later addListener calls into
			// no-ops.
			resultListeners = null;
		}
	}
	
	@Override
	protected MessageAllSnapshots doInBackground(Void... params) {
		// A task cancelled before its work starts skips the network call.
		if (isCancelled())
			return null;
		
		String gatewayId = DLAppData.instance().getGatewayId();
		// With no gateway id there is nothing to query, so the null result reaches listeners as a
		// failure.
		if (gatewayId == null)
			return null;
		
		MessageAllSnapshots allSMsgSnapshots = null;
		try {
			allSMsgSnapshots = DLAppData.instance().getRestManager().getDeviceService().getAllSnapshots(gatewayId);
		}
		catch (RestServicesException e) {
			// A REST failure is only printed, and the null result then reaches listeners as a
			// failure.
			e.printStackTrace();
		}
		return allSMsgSnapshots;
	}
	
	@Override
	protected void onPostExecute(MessageAllSnapshots result) {
		if (isCancelled()) {
			//discard the data without notifying the registered listeners
			clearListeners();
			return;
		}
		else if (result != null && "0".equals(result.status)) {
			DLAppData.instance().setSnapshotsMap(result.getContent());
			if (resultListeners != null)
			{
				for (int i=0; i < resultListeners.size(); i++)
					resultListeners.get(i).onAllSnapshotsAvailable(true);
			}
			//pass the pending device change request on to the app data controller
			if (deviceChangeRequest != null && DLAppData.instance().getAppDataController() != null)
				DLAppData.instance().getAppDataController().eserviceUpdate(deviceChangeRequest);
		}
		else if (resultListeners != null) {
			for (int i=0; i < resultListeners.size(); i++)
				resultListeners.get(i).onAllSnapshotsAvailable(false);
		}
		
		clearListeners();
	}

}
