/*
 * Hosts the geofence-location fragment in one frame and passes it the bundle extra stored under
 * BUNDLE_KEY. The result code tells the caller how the screen ended: RESULT_OK when back is
 * pressed, and RESULT_FIRST_USER when the fragment calls finishActivityWithResult after a confirm.
 */
package com.att.digitallife.geofence;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.att.digitallife.android.phone22.R;

public class CreateEditGeofenceLocationActivity extends FragmentActivity {

    private static final String BUNDLE_KEY = "ARG_CEGLOC_FRAGMENT";

    private CreateEditGeofenceLocationFragment mapFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_edit_geofence_location_activity);

        mapFragment = CreateEditGeofenceLocationFragment.newInstance(this.getIntent().getBundleExtra(BUNDLE_KEY));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, mapFragment, "");
        // onBackPressed finishes the activity directly, so pressing back never pops this
        // back-stack entry.
        fragmentTransaction.addToBackStack("");
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    public void finishActivityWithResult() {
        setResult(RESULT_FIRST_USER);
        finish();
    }

}
