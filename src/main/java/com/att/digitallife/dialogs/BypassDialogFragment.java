/*
 * A full-screen dialog that lists the devices whose ids arrive as a comma-separated string and
 * offers bypass, check again, cancel and help. newInstance puts the ids and an operation string
 * into the arguments bundle; onCreateView reads them back and fills the list from the device
 * controller's id map. Button presses report BYPASS, CHECK_AGAIN or CANCEL to a
 * BypassDialogListener, together with the same csv and operation. When no listener was set, the
 * alarm manager's bypass handler is used. While resumed, the fragment listens for device changes
 * and closes itself on certain changes. refreshView hides the check-again progress and rebuilds
 * the list.
 */
package com.att.digitallife.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.att.app2.core.api.rest.data.Device.Device;
import com.att.digitallife.adapters.DL_BypassedDevicesAdapter;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.controllers.DeviceDataController;
import com.att.digitallife.interfaces.IDeviceChangeListener;
import com.att.digitallife.utilities.ArmStateHelper;

import java.util.ArrayList;

public class BypassDialogFragment extends DialogFragment implements View.OnClickListener, IDeviceChangeListener {

    /**
     * Selection codes passed as the first argument of bypassSelection.
     */
    public static final int BYPASS = 0;
    public static final int CHECK_AGAIN = 1;
    public static final int CANCEL = 2;

    private static final String EXTRA_CSV = "csv";
    private static final String EXTRA_OP = "op";

    private BypassDialogListener bypassDialogListener;
    /**
     * Read when the instance is constructed, so it is the controller that DLAppData holds at that
     * moment.
     */
    private DeviceDataController deviceDataController = DLAppData.instance().getDeviceDataController();

    private LinearLayout activityContent;
    private WebView webView;
    private String bypassCSV;
    private String operation;
    private ListView listView;
    private View byPassCheckAgainInProgress;

    /**
     * Storing csv and op in the arguments bundle lets them survive recreation, unlike the listener
     * field.
     */
    public static BypassDialogFragment newInstance(String csv, String op) {
        BypassDialogFragment fragment = new BypassDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CSV, csv);
        bundle.putString(EXTRA_OP, op);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the dialog is built, because setStyle only affects dialogs created
        // afterwards.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.device_bypass_view, container, false);

        // getArguments is null for an instance not made through newInstance, and this line would
        // then throw.
        bypassCSV = getArguments().getString(EXTRA_CSV);
        operation = getArguments().getString(EXTRA_OP);

        listView = (ListView) fragmentView.findViewById(R.id.listView1);
        byPassCheckAgainInProgress = fragmentView.findViewById(R.id.byPassCheckAgainInProgress);
        webView = (WebView) fragmentView.findViewById(R.id.helpContents);
        activityContent = (LinearLayout) fragmentView.findViewById(R.id.activityContent);


        // All three buttons must exist in device_bypass_view, otherwise setting their listeners
        // throws.
        View bypassButton = fragmentView.findViewById(R.id.bypassButton);
        bypassButton.setOnClickListener(this);

        View cancelButton = fragmentView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

        View checkAgainButton = fragmentView.findViewById(R.id.checkAgainButton);
        checkAgainButton.setOnClickListener(this);

        // Runs on every view creation, so a recreated fragment rebuilds the list from its saved
        // arguments.
        populateListView();
        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Done once the dialog exists so its window fills the screen, matching the full-screen
            // style.
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so device-change callbacks arrive only while the fragment is
        // resumed.
        deviceDataController.addDataChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        deviceDataController.removeDataChangeListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Restores the list content when help was left showing, so the next display starts on the
        // list.
        if (webView.getVisibility() == View.VISIBLE) {
            webView.setVisibility(View.GONE);
            activityContent.setVisibility(View.VISIBLE);
        }
    }


    private void populateListView() {
        ArrayList<Device> items = filterDevicesList();

        DL_BypassedDevicesAdapter deviceAdapter = new DL_BypassedDevicesAdapter(getActivity(), items);
        listView.setAdapter(deviceAdapter);
    }


    private ArrayList<Device> filterDevicesList() {
        // For example "12,15" yields the ids "12" and "15", looked up in that order.
        String[] split = bypassCSV.split(",");
        ArrayList<Device> list = new ArrayList<>();
        for (int i = 0; i < split.length; i++) {
            String deviceId = split[i];
            // Map.get returns null for an id that is not in the map, and that null is still added.
            // The adapter therefore gets one entry per id, in order, duplicates included.
            Device device = DLAppData.instance().getDeviceDataController().getDevicesById().get(deviceId);
            list.add(device);
        }
        return list;
    }

    public void setBypassDialogListener(BypassDialogListener listener) {
        bypassDialogListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (bypassDialogListener == null && DLAppData.instance().getAlarmManager() != null) {
            // The listener is not kept across recreation; it is always the alarm manager's
            // bypass handler (see AlarmBypassHandler.showBypassDialog).
            bypassDialogListener = DLAppData.instance().getAlarmManager().getAlarmBypassHandler();
        }
        if (bypassDialogListener == null && v.getId() != R.id.deviceHelp) {
            // No alarm manager after recreation; close without reporting a selection.
            dismiss();
            return;
        }
        // Help works without a listener. Running the task on the thread pool executor lets it run
        // alongside other AsyncTasks instead of waiting in the serial queue.
        if (v.getId() == R.id.deviceHelp) {
            new GetATSWebTokenTask(getActivity(), DLAppData.instance().getRestManager().getHelpURLs().getBypass()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (v.getId() == R.id.bypassButton) {
            // Without a listener or alarm manager, button presses only close the dialog.
            bypassDialogListener.bypassSelection(BYPASS, bypassCSV, operation);
            dismiss();
        } else if (v.getId() == R.id.checkAgainButton) {
            // The dialog stays open; the progress view stays visible until refreshView hides it.
            bypassDialogListener.bypassSelection(CHECK_AGAIN, bypassCSV, operation);
            byPassCheckAgainInProgress.setVisibility(View.VISIBLE);

        } else if (v.getId() == R.id.cancel) {
            bypassDialogListener.bypassSelection(CANCEL, bypassCSV, operation);
            dismiss();
        }

    }

    @Override
    public void onDeviceChangeRequestPending(final DeviceChangeRequest dcr) {

    }

    @Override
    public void onDeviceChangeRequestStopped(final DeviceChangeRequest dcr) {
    }

    @Override
    public void onDeviceChanged(final DeviceChangeRequest dcr) {
        // getActivity must be non-null here. The change is handled on the UI thread because the
        // dismiss below touches the fragment.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes only while attached, on a change whose label is not the bypassed-device
                // list and while ArmStateHelper reports no bypass in progress.
                // dismissAllowingStateLoss avoids an exception if state has already been saved.
                if (BypassDialogFragment.this.isAdded() && !dcr.getLabel().equals("bypassed-device-list") && !ArmStateHelper.isBypassing()) {
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    public void setCookies() {
        // CookieSyncManager.getInstance throws unless createInstance has run first.
        CookieSyncManager.createInstance(webView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        String cookiesString = DLAppData.instance().getRestManager().getCookiesString();
        // Each ';'-separated piece is set as a separate cookie on the REST host, with a sync after
        // each one.
        String[] cookiesArray = cookiesString.split(";");
        for (String cookie : cookiesArray) {
            cookieManager.setCookie(DLAppData.instance().getRestManager().getHost(), cookie);
            CookieSyncManager.getInstance().sync();
        }

    }

    public void refreshView() {
        if (!isAdded()) {
            // The owner may still hold the instance that the system replaced on recreation.
            return;
        }
        // Hides the progress view shown by check again before the list is rebuilt.
        byPassCheckAgainInProgress.setVisibility(View.GONE);
        populateListView();
    }

    public interface BypassDialogListener {
        void bypassSelection(int selection, String csv, String operation);
    }
}
