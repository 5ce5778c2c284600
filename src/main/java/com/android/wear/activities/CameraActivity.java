/*
 * Screen showing the latest snapshot of the device selected in DLWearAppData. On creation, and on
 * each tap of the refresh view, it shows a loading overlay and sends a SNAPSHOT request carrying
 * the device GUID. The reply arrives through BaseActivity's message dispatch and is moved to the
 * UI thread. There it is Base64-decoded into a bitmap and shown with its formatted timestamp. The
 * overlay is hidden again whether or not a picture could be shown.
 */
package com.android.wear.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.wear.application.DigitalLifeWearApplication;
import com.android.wear.pojo.AlertDataMap;
import com.android.wear.pojo.CameraSnapshotDataMap;
import com.android.wear.pojo.DeviceChangeRequestDataMap;
import com.android.wear.pojo.DevicesDataMap;
import com.android.wear.utilities.DLWearAppData;
import com.android.wear.utilities.Utilities;
import com.att.digitallife.android.phone22.R;

import java.util.ArrayList;

public class CameraActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from DLWearAppData at creation. Its GUID identifies the camera in every snapshot
     * request.
     */
    private DevicesDataMap device;

    // user defined constants
    private final String FETCH_SNAPSHOT = "SNAPSHOT";
    /**
     * Month abbreviation, two-digit day, year, and 12-hour time with an AM/PM marker, used for the
     * snapshot time shown in tvLoading.
     */
    private String TIME_STAMP_FORMAT = "MMM dd, yyyy hh:mm a";

    // view definitions
    private TextView ivHeaderIcon, ivRefresh, tvLoading;
    private TextView tvCameraLabel;
    private RelativeLayout overlay;
    private ImageView ivLatestSnapshot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and views are set up before super.onCreate at the end. BaseActivity.onCreate
        // calls onGoogleApiConnect, which runs fetchSnapshot and needs overlay and device already
        // assigned.
        setContentView(R.layout.activity_camera);
        device = DLWearAppData.getInstance().getSelectedDevice();

        // initiating the views
        ivHeaderIcon = (TextView) findViewById(R.id.ivHeaderIcon);
        tvCameraLabel = (TextView) findViewById(R.id.tvCameraLabel);

        ivLatestSnapshot = (ImageView) findViewById(R.id.ivLatestSnapshot);

        ivRefresh = (TextView) findViewById(R.id.ivRefresh);
        tvLoading = (TextView) findViewById(R.id.tvLoading);
        overlay = (RelativeLayout) findViewById(R.id.overlay);

        ivRefresh.setOnClickListener(this);
        tvCameraLabel.setText(DLWearAppData.getInstance().getAttributeValue("name", device.getAttributes()));

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onGoogleApiConnect() {
        // Requests a snapshot as soon as the client has been set up, so loading starts without a
        // tap.
        fetchSnapshot();
    }

    @Override
    protected void refreshDisplayOnDCRReceived(DeviceChangeRequestDataMap deviceChangeRequestDataMap) {

    }

    @Override
    protected void refreshDisplayOnSnapshotReceived(final CameraSnapshotDataMap cameraSnapshotDataMap, final boolean snapshotAvailable) {
        // View changes are posted to the UI thread. The Thread object here only serves as the
        // Runnable; it is never started.
        runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                if (snapshotAvailable) {
                    loadSnapShot(cameraSnapshotDataMap);
                } else {
                    // Without a snapshot the overlay is hidden and an error toast shown, while any
                    // previous image stays on screen.
                    overlay.setVisibility(View.INVISIBLE);
                    Toast.makeText(DigitalLifeWearApplication.getAppContext(), getResources().getString(R.string.error_occured) , Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }

    @Override
    protected void showPinPadorBypassList(boolean showPinPad, String bypassListStr) {

    }

    @Override
    protected void refreshDisplayOnProgramActionReceived(boolean isRunSucess) {

    }

    @Override
    protected void updateAmbientDisplay() {

    }

    @Override
    protected void refreshDisplayOnALertsReceived(ArrayList<AlertDataMap> alertDataMapArrayList) {

    }

    private void loadSnapShot(CameraSnapshotDataMap cameraSnapshotDataMap) {
        if (cameraSnapshotDataMap != null) {
            // The whole encoded image is Base64-decoded before bitmap decoding starts.
            byte[] decoded = Base64.decode(cameraSnapshotDataMap.getEncodedImage(), Base64.DEFAULT);
            Bitmap bmp = null;

            // An OutOfMemoryError is caught and followed by a gc request. The null check below
            // then retries the decode once.
            try {
                bmp = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
            } catch (OutOfMemoryError e) {
                System.gc();
            }

            if (bmp == null) {
                try {
                    bmp = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                } catch (OutOfMemoryError e) {
                    System.gc();
                }
            }

            if (bmp != null) {
                ivLatestSnapshot.setImageBitmap(bmp);
            }
            // Runs even when both decode attempts failed, so the time text changes while the
            // previous image stays.
            tvLoading.setText(Utilities.getInstance().convertEpochToString(cameraSnapshotDataMap.getTimestamp(), TIME_STAMP_FORMAT, cameraSnapshotDataMap.getTimeZone()));
            overlay.setVisibility(View.INVISIBLE);
        } else {
            overlay.setVisibility(View.INVISIBLE);
        }
    }

    private void fetchSnapshot() {
        // The overlay stays visible until a reply arrives; the send itself runs on a background
        // thread.
        overlay.setVisibility(View.VISIBLE);
        sendMessage(FETCH_SNAPSHOT, device.getDeviceGuid());
    }

    @Override
    public void onClick(View v) {
        fetchSnapshot();
    }
}
