/*
 * Shows the installed app's version name on a settings screen; all base-class callbacks are left
 * empty.
 */
package com.android.wear.activities;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.android.wear.pojo.AlertDataMap;
import com.android.wear.pojo.CameraSnapshotDataMap;
import com.android.wear.pojo.DeviceChangeRequestDataMap;
import com.att.digitallife.android.phone22.R;

import java.util.ArrayList;

public class SettingsActivity extends BaseActivity {

    private TextView tvAppVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        tvAppVersion = (TextView)findViewById(R.id.tvAppVersion);

        // Any exception, such as a package that cannot be found, is caught and ignored, so the
        // version view keeps whatever text the layout gives it.
        try {

            // A flags value of 0 asks for the basic package record only, which already includes
            // versionName.
            PackageInfo pinfo =getPackageManager().getPackageInfo(getPackageName(),0);
            tvAppVersion.setText(pinfo.versionName);

        }catch (Exception e){


        }



    }

    /**
     * These empty overrides make the settings screen ignore every base-class display callback.
     */
    @Override
    protected void showPinPadorBypassList(boolean showPinPad, String actionType) {

    }

    @Override
    protected void updateAmbientDisplay() {

    }

    @Override
    protected void onGoogleApiConnect() {

    }

    @Override
    protected void refreshDisplayOnALertsReceived(ArrayList<AlertDataMap> alarmsArrayList) {

    }

    @Override
    protected void refreshDisplayOnSnapshotReceived(CameraSnapshotDataMap cameraSnapshotDataMap, boolean isSuccess) {

    }

    @Override
    protected void refreshDisplayOnDCRReceived(DeviceChangeRequestDataMap dcrDataMap) {

    }

    @Override
    protected void refreshDisplayOnProgramActionReceived(boolean isSuccess) {

    }
}
