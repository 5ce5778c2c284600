/*
 * When location turns off while the main activity's page in its container is an added, visible
 * SystemSettingsFragment, hands that fragment a cancelled result for request code 1 so it can
 * react to the loss of location.
 */
package com.att.digitallife.broadcastreceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.fragments.systemsettings.SystemSettingsFragment;
import com.att.digitallife.utilities.Utilities;

public class LocationStatusChangedReceiver extends BroadcastReceiver {

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Nothing is done while the static main activity reference is null.
        if (DigitalLifeMainActivity.mainActivity != null) {

            Fragment page = DigitalLifeMainActivity.mainActivity.getSupportFragmentManager().findFragmentById(R.id.container);

            if (!Utilities.isLocationEnabled(context)) {
                //location disabled
                if (page != null &&
                        page.isAdded() &&
                        page.isVisible()) {

                    // Only a settings page is notified; the null Intent with RESULT_CANCELED
                    // stands for a cancelled request, and other page types are left alone.
                    if (page instanceof SystemSettingsFragment) {
                        ((SystemSettingsFragment) page).onActivityResult(1, Activity.RESULT_CANCELED, null);
                    }

                }
            }
        }
    }
}
