/*
 * Shows the user's cameras as a reorderable list inside a parent camera screen, and for master
 * users a storage-usage panel. The camera list is loaded by AsyncTaskGetCameraList, either in the
 * gateway's saved order or grouped by device type, and setCameraListAdapter then turns it into the
 * list's adapter. Row clicks, thumbnail clicks and launch arguments all feed a selected device to
 * the parent fragment through ICameraLiveFeedListener. The fields cameraDevices, selectedIndex and
 * isCheckedButton are shared between the tasks and the listeners. init must run before any list is
 * built, because the list and gallery views it looks up are used unchecked later.
 */
package com.att.digitallife.fragments.camera;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.datamanagement.DataUsageDetails;
import com.att.app2.core.api.rest.message.BaseMessageLong;
import com.att.app2.core.api.rest.message.DeviceController.MessageDeviceIdList;
import com.att.app2.core.api.rest.message.datamanagementcontroller.MessageDataUsageDetails;
import com.att.app2.core.util.LLog;
import com.att.digitallife.adapters.CameraListAdapter;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.customlistview.RearrangeListView;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.interfaces.IAllSnapshotResultListener;
import com.att.digitallife.interfaces.ICameraLiveFeedListener;
import com.att.digitallife.interfaces.IJumpToLocation;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.util.ArrayList;

/**
 * Acting as its own OnClickListener lets the gallery row, the programs button and the data
 * management button share one onClick that branches on the view id.
 */
public class CameraListFragment extends BaseNavigationFragment implements
        View.OnClickListener {

    /**
     * Rebuilt on each setCameraListAdapter call and null until a non-empty device list arrives,
     * which is why the snapshot listener and rearrangeOnClick check it first.
     */
    private CameraListAdapter cameraListAdapter;
    private RearrangeListView cameraList;
    private LinearLayout rlPhotoVideoLayout;
    /**
     * Set only when the parent fragment implements the interface and cleared in onDetach, so each
     * use checks for null and clicks do nothing without it.
     */
    private ICameraLiveFeedListener onCameraListItemClickListener;
    private  ToggleButton reorder;
    /**
     * Devices in display order: the gateway's saved order mapped to known devices, or else
     * cameras, video doorbells and nestcams joined in that order.
     */
    private ArrayList<Device> cameraDevices;
    private View rootView;
    /**
     * Row kept checked across resumes and reloads; setCameraListAdapter resets it to 0 when a
     * shorter list leaves it past the end.
     */
    private int selectedIndex;

    /**
     * When all snapshots are ready, the adapter gets the shared snapshot map and redraws; before
     * the first adapter exists the event is dropped.
     */
    private final IAllSnapshotResultListener allSnapshotResultListener = new IAllSnapshotResultListener() {
        @Override
        public void onAllSnapshotsAvailable(boolean isAllSnapshotsAvailable) {
            if (isAllSnapshotsAvailable && cameraListAdapter != null) {
                cameraListAdapter.setSnapShotHashMap(DLAppData.instance()
                        .getSnapshotsMap());
                cameraListAdapter.notifyDataSetChanged();
            }
        }
    };

    public static CameraListFragment newInstance(Bundle arguments) {
        CameraListFragment cameraListFragment = new CameraListFragment();
        cameraListFragment.setArguments(arguments);
        return cameraListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the view to the fragment manager;
        // rootView is kept because init and the data usage task look up views in it.
        rootView = inflater.inflate(R.layout.camera_list_view, container, false);
        ForeSee.registerFragmentView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a live session nothing is loaded, and the list keeps whatever it last showed.
        if (!DLAppData.instance().isSessionAlive) {
            return;
        }

        // For these two jump values the device id arguments are removed before reloading, so the
        // reload's post-processing finds no device to reopen; for other values a cached non-empty
        // list is reused without a network call.
        if (DLAppData.instance().getJumpFromCameraFullScreenTo() == 2 || DLAppData.instance().getJumpFromCameraFullScreenTo() == 3) {
            Bundle bundle = getArguments();
            bundle.remove("deviceId");
            bundle.remove("deviceId1");
            new AsyncTaskGetCameraList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else if (DLAppData.instance().getJumpFromCameraFullScreenTo() != -1) {
            // A non-empty cached list only rebuilds the adapter, which also re-checks
            // selectedIndex.
            if(cameraDevices == null || cameraDevices.size() == 0) {
                new AsyncTaskGetCameraList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else setCameraListAdapter();
        }else {
            if(cameraDevices == null || cameraDevices.size() == 0) {
                new AsyncTaskGetCameraList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else setCameraListAdapter();
		}
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here because it looks up views in the activity as well as in rootView; this
        // callback precedes onResume, so cameraList exists before any adapter is set on it.
        init();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is taken from the parent fragment, not the activity, so when this fragment
        // is hosted elsewhere, list and thumbnail clicks are ignored.
        if (getParentFragment() instanceof ICameraLiveFeedListener) {
            onCameraListItemClickListener = (ICameraLiveFeedListener) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onCameraListItemClickListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The remembered row is re-checked only when the photo/video entry is not the selected
        // one, so the two highlights do not both show.
        if (cameraList != null && rlPhotoVideoLayout != null
                && !rlPhotoVideoLayout.isSelected()) {
            cameraList.setItemChecked(selectedIndex, true);
        }
    }

    /**
     * Matches by device GUID and stops at the first hit; with no match the selection is unchanged.
     * It assumes init has set cameraList and rlPhotoVideoLayout.
     */
    public void setCameraDeviceSelected(Device device) {
        if (device != null && cameraDevices != null && cameraDevices.size() > 0) {
            for (int i = 0; i < cameraDevices.size(); i++) {
                Device tempDevice = cameraDevices.get(i);
                if (device.getDeviceGuid().equals(tempDevice.getDeviceGuid())) {
                    selectedIndex = i;
                    cameraList.setItemChecked(i, true);
                    rlPhotoVideoLayout.setSelected(false);
                    break;
                }
            }
        }
    }

    /**
     * Needs the adapter to have been built by setCameraListAdapter first.
     */
    public void refreshList() {
        cameraListAdapter.notifyDataSetChanged();
    }

    private void init() {

        reorder = (ToggleButton)rootView.findViewById(R.id.btnRearrange);
        reorder.setVisibility(View.VISIBLE);
        reorder.setOnCheckedChangeListener(rearrangeOnClickListener);

        cameraList = (RearrangeListView) rootView
                .findViewById(R.id.cameraList);

        Button tvDataManagementText = (Button) rootView
                .findViewById(R.id.tvDataManagementText);
        LinearLayout rlCameraDataLayout = (LinearLayout) rootView
                .findViewById(R.id.rlCameraDataLayout);
        // The usage panel and its request exist only for master users; other users get the panel
        // hidden and no request is made.
        if (DLAppData.instance().getUserAuthentication().isMaster()) {
            tvDataManagementText.setOnClickListener(this);
            rlCameraDataLayout.setVisibility(View.VISIBLE);
            getDataUsageDetailsAsyncTask = new GetDataUsageDetailsAsyncTask();
            getDataUsageDetailsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            rlCameraDataLayout.setVisibility(View.GONE);
        }

        // Looked up in the activity rather than rootView, so the gallery row lives in a layout
        // outside this fragment's own view.
        rlPhotoVideoLayout = (LinearLayout) getActivity().findViewById(R.id.rlPhotoVideoLayout);
        rlPhotoVideoLayout.setOnClickListener(this);

        cameraList.setOnItemClickListener(mOnItemClickListener);

        // ACTION_DOWN stops parent views from intercepting the gesture so the list keeps scrolling
        // or dragging, and ACTION_UP hands control back. The event is then given to the list's own
        // handler and reported as consumed.
        cameraList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case  MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                view.onTouchEvent(motionEvent);
                return true;
            }
        });

        Button mBtnCreateEditPrograms = (Button) getActivity().findViewById(
                R.id.btnCameraCreateEditPrograms);
        // When the programs menu is off, its description is hidden along with the button, and the
        // button gets no click listener.
        if (!DLAppData.instance().showProgramsMenu()) {
            mBtnCreateEditPrograms.setVisibility(View.GONE);
            getActivity().findViewById(R.id.tvCameraProgramsDescription).setVisibility(
                    View.GONE);
        } else {
            mBtnCreateEditPrograms.setOnClickListener(this);
		}
    }

    /**
     * True while reorder mode is on; it blocks thumbnail clicks and lets long presses start a
     * drag.
     */
    private boolean isCheckedButton=false;

    /**
     * Expects each thumbnail's tag to be an Integer position into the adapter's list. It sends the
     * device GUID and type in a new bundle to onCameraViewsItemClick and selects that row instead
     * of the gallery.
     */
    private final View.OnClickListener onCameraThumbnailClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(isCheckedButton) return;
            int itemId = (Integer) v.getTag();
            Device device = cameraListAdapter.getCameraList().get(itemId);
            if (onCameraListItemClickListener != null) {
                selectedIndex = itemId;
                rlPhotoVideoLayout.setSelected(false);

                final Bundle bundle = new Bundle();
                bundle.putString("deviceId", device.getDeviceGuid());
                bundle.putString("deviceType", device.getDeviceType());
                onCameraListItemClickListener.onCameraViewsItemClick(1, bundle);
            }
        }
    };

    /**
     * Forwards toggle changes to rearrangeOnClick, which is also public so others can switch the
     * mode directly.
     */
    CompoundButton.OnCheckedChangeListener rearrangeOnClickListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            rearrangeOnClick(compoundButton,isChecked);
        }
    };

    /**
     * Kept in a field so onDestroy can cancel an unfinished request; updateDataUsageDetails
     * replaces it with a new task.
     */
    private GetDataUsageDetailsAsyncTask getDataUsageDetailsAsyncTask=null;

    private class GetDataUsageDetailsAsyncTask extends AsyncTask<Void, Void, MessageDataUsageDetails> {

        @Override
        protected MessageDataUsageDetails doInBackground(Void... arg0) {
            // A task cancelled before it starts skips the REST call and returns null.
            if (isCancelled()) return null;
            MessageDataUsageDetails result = null;
            try {
                result = DLAppData.instance().getRestManager()
                        .getDataUsage();
            } catch (RestServicesException e) {
                // A REST failure yields null, which onPostExecute only logs.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(MessageDataUsageDetails result) {
            // After cancellation, no views are touched.
            if (isCancelled()) return;
            try {
                // Only status "0" counts as success; any other status is logged with its code.
                if (result != null && "0".equals(result.status)) {
                    DataUsageDetails dataUsageDetailsResultContent = result.getContent();
                    if (dataUsageDetailsResultContent != null) {
                        ProgressBar prDataUsagePercent = (ProgressBar) rootView.findViewById(R.id.progressStatusBar);
                        // The bar shows the used share: with 25 percent of the quota remaining,
                        // progress is set to 75.
                        int progressValue = 100 - dataUsageDetailsResultContent.getDiskQuotaRemainingPercent();
                        prDataUsagePercent.setProgress(progressValue);
                        TextView maxStorage = (TextView) rootView.findViewById(R.id.maxStorage);

                        // Totals of 1000 MB or more are shown through the GB string, converted by
                        // Utilities: 1500 takes the GB branch, and 800 is printed as MB.
                        if (dataUsageDetailsResultContent.getTotalBytesAllowedInMB() >= 1000) {
                            maxStorage.setText(String.format(getString(R.string.maxGB),
                                    Utilities.convertMBToGB(dataUsageDetailsResultContent.getTotalBytesAllowedInMB())));
                        } else {
                            maxStorage.setText(String.format(getString(R.string.maxMB),
                                    dataUsageDetailsResultContent.getTotalBytesAllowedInMB()));
                        }

                        TextView tvStoragePercent = (TextView) rootView.findViewById(R.id.storagePercent);
                        long availStorage = dataUsageDetailsResultContent.getTotalBytesAllowedInMB();

                        // Remaining storage is forced to 0 when the remaining percent is 0;
                        // otherwise it is allowed minus used, for example 1500 − 1125 = 375 MB.
                        long remaining = (dataUsageDetailsResultContent.getDiskQuotaRemainingPercent() == 0) ? 0
                                : availStorage - dataUsageDetailsResultContent.getTotalBytesUsedInMb();

                        if (dataUsageDetailsResultContent.getTotalBytesAllowedInMB() >= 1000) {
                            // Format arguments are the remaining percent, the remaining MB and the
                            // total, with the total in GB for this branch.
                            tvStoragePercent.setText(String.format(getString(R.string.dataStorageAvailableMessageGb), dataUsageDetailsResultContent.getDiskQuotaRemainingPercent(), remaining, Utilities.convertMBToGB(availStorage)));
                        } else {
                            tvStoragePercent.setText(String.format(getString(R.string.dataStorageAvailableMessage), dataUsageDetailsResultContent.getDiskQuotaRemainingPercent(), remaining, availStorage));
                        }
                    }
                } else if (result != null) {
                    LLog.d("Failed fetching MessageDataUsageDetails   - Status Code  : " + result.status);
                } else {
                    LLog.d("MessageDataUsageDetails is null ");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int itemId,
                                long arg3) {

            // The clicked position indexes the adapter's list, which setCameraListAdapter builds
            // from cameraDevices.
            Device device = cameraListAdapter.getCameraList().get(itemId);
            if (onCameraListItemClickListener != null) {
                selectedIndex = itemId;
                rlPhotoVideoLayout.setSelected(false);
                onCameraListItemClickListener.onCameraListItemClick(device);
            }
        }
    };

    private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            // A long press starts a drag only in reorder mode; returning false leaves the event
            // unconsumed.
            if(isCheckedButton) {
                cameraList.dragDropList(i);
            }
            return false;
        }
    };

    /**
     * Turning reorder mode on removes the row click listener so taps do not open feeds. Turning it
     * off restores that listener, reads the new order from the list view and sends the device
     * GUIDs to the gateway.
     */
    public void rearrangeOnClick(CompoundButton compoundButton, boolean isChecked)
    {
        if (cameraList != null) {
            if (cameraListAdapter != null) {
                // Rows are redrawn on every toggle, before the mode flag changes.
                cameraListAdapter.notifyDataSetChanged();
            }
            if (isChecked)
            {
                cameraList.setOnItemClickListener(null);
                isCheckedButton = true;
                cameraList.setOnItemLongClickListener(mOnItemLongClickListener);
                reorder.announceForAccessibility(getString(R.string.done));
            }
            else
            {
                cameraList.setOnItemClickListener(mOnItemClickListener);
                isCheckedButton = false;
                // The saved order comes from the list view's own device list, given to it by
                // setDeviceList, not from cameraDevices.
                final ArrayList<Device> deviceList = cameraList.modifyCameraOrder();
                String[] deviceIdArray = new String[deviceList.size()];
                int i = 0;
                for (Device itemsModel : deviceList) {
                    deviceIdArray[i] = itemsModel.getDeviceGuid();
                    i++;
                }
                AsyncTaskSaveList mAsyncTaskSaveList = new AsyncTaskSaveList();
                // The GUID array is wrapped in a String[][] so that, through varargs, it arrives
                // as theparams[0].
                mAsyncTaskSaveList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{deviceIdArray});

                // Screen readers hear which action the toggle now offers: done while reordering,
                // reorder once it is off.
                reorder.announceForAccessibility(getString(R.string.reorderList));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlPhotoVideoLayout) {
            // Only when the parent is CameraFragment: list checks are cleared, the gallery row is
            // marked selected, the gallery is shown and a usage event is reported.
            if (getParentFragment() instanceof CameraFragment) {
                cameraList.clearChoices();
                rlPhotoVideoLayout.setSelected(true);
                ((CameraFragment) getParentFragment()).displayPhotoGallery(null);
                AppReportingAsyncTask appReportingAsyncTask = new AppReportingAsyncTask();
                appReportingAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"cameraActivity_archieve_CameraListFragment");
            }
        } else if (v.getId() == R.id.btnCameraCreateEditPrograms) {
            // The jumpTo arguments are passed through unchanged to the hosting activity.
            if (getActivity() instanceof IJumpToLocation) {
                ((IJumpToLocation) getActivity()).jumpTo(1, -99);
            }
        } else if (v.getId() == R.id.tvDataManagementText) {
            if (getActivity() instanceof IJumpToLocation) {
                ((IJumpToLocation) getActivity()).jumpTo(4, 2);
            }
        }
    }

    private class AsyncTaskGetCameraList extends AsyncTask<String, Integer, MessageDeviceIdList> {

        @Override
        protected MessageDeviceIdList doInBackground(String... params) {
            MessageDeviceIdList response = null;
            try {
                response = DLAppData.instance().getRestManager().getDeviceService()
                        .getCameraOrder(DLAppData.instance().getGatewayId());
            } catch (RestServicesException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(MessageDeviceIdList response) {
            // The saved order is used when the gateway returns at least one id; ids with no known
            // device are skipped.
            if (response != null && response.getContent() != null && response.getContent().size() > 0 ) {
                cameraDevices = new ArrayList<>();

                for (String str: response.getContent()) {
                    Device deviceObj = DLAppData.instance().getDeviceDataController().getDevicesById().get(str);
                    if(deviceObj != null) {
                        cameraDevices.add(deviceObj);
                    }
                }
            } else {
                // Fallback when no order is returned: the list for cameras is extended in place
                // with video doorbells and then nestcams.
                cameraDevices = DLAppData.instance().getDevicesofType("camera");
                cameraDevices.addAll(DLAppData.instance().getDevicesofType("video-doorbell"));
                cameraDevices.addAll(DLAppData.instance().getDevicesofType("nestcam"));
            }

            setCameraListAdapter ();

            // The first device in the new order is pushed to the parent's live feed.
            if (cameraDevices != null && cameraDevices.size() > 0) {
                Fragment parentFragment = getParentFragment();
                if(parentFragment instanceof CameraFragment) {
                    ((CameraFragment) parentFragment).
                            updateSelectedDeviceOnLiveFeed(cameraDevices.get(0));
                }
            }
            // With fewer than two devices there is nothing to reorder; INVISIBLE hides the toggle
            // but keeps its space in the layout.
            if(reorder != null && cameraDevices != null && cameraDevices.size() < 2) {
                reorder.setVisibility(View.INVISIBLE);
            }

            // SELECTED_DEVICE_GUID takes precedence over the device id arguments, and it is
            // removed after use so later reloads do not apply it again.
            Bundle bundle = getArguments();
            if (bundle != null && bundle
                    .containsKey("SELECTED_DEVICE_GUID")) {
                String deviceId = (String) getArguments()
                        .get("SELECTED_DEVICE_GUID");
                Device device = DLAppData.instance()
                        .getRestManager().getDeviceService().getDeviceMap()
                        .get(deviceId);
                setCameraDeviceSelected(device);
                bundle.remove("SELECTED_DEVICE_GUID");
            } else if (bundle != null && (bundle.containsKey("deviceId") || bundle.containsKey("deviceId1"))) {
                // Scans the adapter's list for a GUID matching either id argument and checks that
                // row. If the live feed container holds the photo gallery, it stops there without
                // opening a feed. Otherwise a "deviceId" key forwards the whole bundle to
                // onCameraViewsItemClick, and a bundle with only "deviceId1" opens the device
                // through onCameraListItemClick.
                if (onCameraListItemClickListener != null) {
                    int i = 0;
                    for (Device device : cameraListAdapter.getCameraList()) {
                        if (device.getDeviceGuid().equals(bundle.getString("deviceId1")) ||
                                device.getDeviceGuid().equals(bundle.getString("deviceId"))) {
                            selectedIndex = i;
                            cameraList.setItemChecked(i, true);
                            rlPhotoVideoLayout.setSelected(false);
                            Fragment fragmentLiveFeed = getFragmentManager().findFragmentById(R.id.cameraLiveFeedContainer);
                            if (fragmentLiveFeed != null && fragmentLiveFeed instanceof CameraPhotoGalleryFragment)
                                break;
                            if (bundle.containsKey("deviceId")) {
                                onCameraListItemClickListener.onCameraViewsItemClick(1, bundle);
                            } else {
                                onCameraListItemClickListener.onCameraListItemClick(device);
                            }
                            break;
                        }
                        i++;
                    }
                }
                // Both ids are dropped whether or not a device matched, so they are applied at
                // most once.
                bundle.remove("deviceId");
                bundle.remove("deviceId1");
            }
        }
    }

    /**
     * Saves the new camera order for the gateway; the response is returned but has no
     * onPostExecute to act on it.
     */
    private class AsyncTaskSaveList extends AsyncTask<String[], Integer, BaseMessageLong> {

        @Override
        protected BaseMessageLong doInBackground(
                String[]... theparams) {
            BaseMessageLong msgGatewayResponse = null;
            try {
                msgGatewayResponse = DLAppData.instance().getRestManager().getDeviceService().setCameraOrder(theparams[0], DLAppData.instance().getGatewayId());
            } catch (RestServicesException e) {
                e.printStackTrace();
            }
            return msgGatewayResponse;
        }
    }

    /**
     * Does nothing for a null or empty list. It requires init to have set cameraList, and gives
     * the same list to both the list view and the adapter.
     */
    private void setCameraListAdapter () {
        if(cameraDevices != null && cameraDevices.size() > 0) {
            cameraListAdapter = new CameraListAdapter(getActivity(), cameraDevices,
                    DLAppData.instance().getSnapshotsMap(allSnapshotResultListener), onCameraThumbnailClickListener);
            cameraList.setDeviceList(cameraDevices);
            cameraList.setAdapter(cameraListAdapter);
            // For example, a selectedIndex of 3 with a rebuilt list of two devices becomes 0.
            if (selectedIndex >= cameraDevices.size()) {
                selectedIndex = 0;
            }
            cameraList.setItemChecked(selectedIndex, true);
            cameraListAdapter.setReorderButton(reorder);

            try {
                // On dual-pane layouts the selected device is opened right away; an
                // IllegalStateException, such as getResources on a detached fragment, is caught
                // and ignored.
                if (getResources().getBoolean(R.bool.is_dual_pane)) {
                    onCameraListItemClickListener.onCameraListItemClick(cameraDevices.get(selectedIndex));
                }
            }catch (IllegalStateException ise){
            }
        }
    }

    public void updateSelectedItemBackGround(boolean isPhotoOrVideoSelected) {
        // Only true changes anything: list checks are cleared and the gallery row is highlighted;
        // false leaves the current selection as it is.
        if (isPhotoOrVideoSelected) {
            cameraList.clearChoices();
            rlPhotoVideoLayout.setSelected(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only an unfinished usage request is cancelled, with interruption; the isCancelled checks
        // in the task then keep it from touching views.
        if (getDataUsageDetailsAsyncTask != null && getDataUsageDetailsAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            getDataUsageDetailsAsyncTask.cancel(true);
            getDataUsageDetailsAsyncTask = null;
        }
    }
    /**
     * Starts a fresh usage request; any earlier task is not cancelled and may still update the
     * panel.
     */
    public void updateDataUsageDetails() {
        getDataUsageDetailsAsyncTask = new GetDataUsageDetailsAsyncTask();
        getDataUsageDetailsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
