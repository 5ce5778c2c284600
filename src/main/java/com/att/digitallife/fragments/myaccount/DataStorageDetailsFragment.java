/*
 * Shows the account's storage quota and lets the user switch auto-purge on or off.
 * onActivityCreated looks up the views and starts a background fetch of usage details. When the
 * result arrives, it fills the usage bar and the size texts, sets the auto-purge toggle and shows
 * the out-of-space message when no quota is left. Flipping the toggle changes the explanatory text
 * at once and sends the new setting in a separate background task. The remaining-percent field
 * links the fetch result to verifyDataUsage, and onDestroy cancels an unfinished fetch.
 */
package com.att.digitallife.fragments.myaccount;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.datamanagement.DataUsageDetails;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.datamanagementcontroller.MessageDataUsageDetails;
import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

public class DataStorageDetailsFragment extends BaseNavigationFragment {

	private TextView tvDataManagementProgressAutoPurgeMessage, tvDataManagementOutOfSpaceErrorMessage, maxStorage, storagePercent;
	private CustomToggleButton autoPurgeToggle;
	private GetDataUsageDetailsAsyncTask getDataUsageDetailsAsyncTask;
	private ProgressBar storageBar;
	/**
	 * Remaining quota percent from the last successful fetch; it starts at -1 so it cannot match
	 * the 0 that verifyDataUsage treats as out of space.
	 */
	private int dataStorageAvailable = -1;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_data_storage_details, container, false);
		ForeSee.registerFragmentView(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are looked up here, and the fetch at the end of this method relies on them,
		// because onPostExecute writes to these fields.
		autoPurgeToggle = (CustomToggleButton) rootView.findViewById(R.id.autoPurgeToggle);
		autoPurgeToggle.setOnCheckedChangeListener(onCheckedChangeListener);

		tvDataManagementOutOfSpaceErrorMessage = (TextView) rootView.findViewById(R.id.tvDataManagementOutOfSpaceErrorMessage);

		storageBar = (ProgressBar) rootView.findViewById(R.id.progressStatusBar);
		// The bar stays empty until a fetch succeeds.
		storageBar.setProgress(0);
		maxStorage = (TextView) rootView.findViewById(R.id.maxStorage);
		storagePercent = (TextView) rootView.findViewById(R.id.storagePercent);
		tvDataManagementProgressAutoPurgeMessage = (TextView) rootView.findViewById(R.id.tvDataManagementProgressAutoPurgeMessage);

		updateDataUsageDetails();
	}

	private CustomToggleButton.OnCheckedChangeListener onCheckedChangeListener = new CustomToggleButton.OnCheckedChangeListener() {
		@Override
		public void onCheckChanged(View view, boolean isChecked) {
			// The message is set at once, whatever the server later answers to the update request.
			tvDataManagementProgressAutoPurgeMessage.setText(getString(isChecked ? R.string.data_management_auto_purge_on_message : R.string.data_management_auto_purge_off_message));
			// Each change starts its own task; none is kept in a field, so onDestroy does not
			// cancel them.
			new UpdateAutoPurgeSettingsAsyncTask(isChecked).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the latest fetch task is tracked. Cancelling it stops AsyncTask from calling
		// onPostExecute, so the result never writes to views of a destroyed fragment.
		if (null != getDataUsageDetailsAsyncTask && getDataUsageDetailsAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			getDataUsageDetailsAsyncTask.cancel(true);
		}
	}

	public void updateDataUsageDetails() {
		// Replaces the reference without cancelling any earlier task that is still running.
		getDataUsageDetailsAsyncTask = new GetDataUsageDetailsAsyncTask();
		getDataUsageDetailsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void verifyDataUsage() {
		// The error shows only when exactly 0 percent remains; -1 (not loaded yet) and any
		// positive value hide it.
		tvDataManagementOutOfSpaceErrorMessage.setVisibility(dataStorageAvailable == 0 ? View.VISIBLE : View.GONE);
	}

	private class GetDataUsageDetailsAsyncTask extends AsyncTask<Void, Void, MessageDataUsageDetails> {

		@Override
		protected MessageDataUsageDetails doInBackground(Void... params) {
			// Skips the network call if the task was cancelled before it started.
			if (isCancelled()) {
				return null;
			}

			MessageDataUsageDetails messageDataUsageDetails = null;
			try {
				// On RestServicesException the stack trace is printed and null is returned, which
				// onPostExecute logs.
				messageDataUsageDetails = DLAppData.instance().getRestManager().getDataUsage();
			} catch (RestServicesException e) {
				e.printStackTrace();
			}
			return messageDataUsageDetails;
		}

		@Override
		protected void onPostExecute(MessageDataUsageDetails messageDataUsageDetails) {
			if (isCancelled()) {
				return;
			}

			// A status of "0" counts as success; a null result or any other status is only logged,
			// and the views keep their previous values.
			if (messageDataUsageDetails != null && "0".equals(messageDataUsageDetails.status)) {
				DataUsageDetails dataUsageDetails = messageDataUsageDetails.getContent();
				if (dataUsageDetails != null) {
					dataStorageAvailable = dataUsageDetails.getDiskQuotaRemainingPercent();
					// The bar shows the used percent: 30 remaining gives a progress of 70.
					storageBar.setProgress(100 - (dataStorageAvailable));
					long max = dataUsageDetails.getTotalBytesAllowedInMB();
					// From 1000 MB up, the maximum is shown in GB through convertMBToGB (2048 MB,
					// for example); below that it is shown in MB (512 MB, for example).
					if (max >= 1000) {
						maxStorage.setText(String.format(getString(R.string.maxGB), Utilities.convertMBToGB(max)));
					} else
						maxStorage.setText(String.format(getString(R.string.maxMB), max));
					// Available space in MB. It is forced to 0 when no quota percent remains;
					// otherwise it is the maximum minus the used amount, e.g. 2048 - 1500 = 548.
					// The GB message still receives this MB figure.
					long available = (dataStorageAvailable == 0) ? 0 : max - dataUsageDetails.getTotalBytesUsedInMb();
					if (max >= 1000)
						storagePercent.setText(String.format(getString(R.string.dataStorageAvailableMessageGb), dataUsageDetails.getDiskQuotaRemainingPercent(),
								available, Utilities.convertMBToGB(max)));
					else
						storagePercent.setText(String.format(getString(R.string.dataStorageAvailableMessage), dataUsageDetails.getDiskQuotaRemainingPercent(),
								available, max));
					// The toggle follows the auto-purge setting stored on the server.
					autoPurgeToggle.setChecked(dataUsageDetails.isAutoPurge());

					// Runs after dataStorageAvailable has been updated, so the error check sees
					// the new value.
					verifyDataUsage();
				}
			} else {
				if (messageDataUsageDetails != null) {
					LLog.d("Failed fetching MessageDataUsageDetails - Status Code  : " + messageDataUsageDetails.status);
				} else {
					LLog.d("MessageDataUsageDetails is null");
				}
			}
		}
	}

	private class UpdateAutoPurgeSettingsAsyncTask extends AsyncTask<Void, Void, BaseMessageString> {

		/**
		 * The value is captured when the task is built, so the background thread sends the toggle
		 * state from the moment of the change.
		 */
		private boolean isAutoPurgeChecked;

		public UpdateAutoPurgeSettingsAsyncTask(boolean isChecked) {
			this.isAutoPurgeChecked = isChecked;
		}

		@Override
		protected BaseMessageString doInBackground(Void... params) {
			if (isCancelled()) {
				return null;
			}

			BaseMessageString baseMessageString = null;
			try {
				baseMessageString = DLAppData.instance().getRestManager().updateAutoPurgeSettings(DLAppData.instance().getGatewayId(), isAutoPurgeChecked);
			} catch (RestServicesException e) {
				e.printStackTrace();
			}
			return baseMessageString;
		}

		@Override
		protected void onPostExecute(BaseMessageString baseMessageString) {
			if (isCancelled()) {
				return;
			}

		}
	}

}
