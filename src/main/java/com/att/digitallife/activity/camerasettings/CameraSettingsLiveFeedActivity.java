/*
 * Shows a camera settings screen that holds either a motion settings fragment or a position
 * settings fragment. The choice comes from the "cameraSettingsType" intent extra, and the Bundle
 * under "devId" is handed to the chosen fragment. The action bar is styled only in portrait and
 * hidden otherwise, and the bottom navigation badge shows the current alert count. Back presses go
 * to the fragment when it is a BaseNavigationFragment, so the fragment decides how to leave.
 */
package com.att.digitallife.activity.camerasettings;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.att.app2.core.api.rest.data.Alert.AlertsMap;
import com.att.digitallife.activity.BaseFragmentActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.fragments.camera.BaseCameraLiveFeedFragment;
import com.att.digitallife.fragments.camera.CameraMotionSettingsFragment;
import com.att.digitallife.fragments.camera.CameraPositionSettingsFragment;
import com.att.digitallife.utilities.TypefaceSpan;

public class CameraSettingsLiveFeedActivity extends BaseFragmentActivity {
    /**
     * Intent extra key whose Bundle value becomes the settings fragment's arguments.
     */
    private static final String BUNDLE_KEY = "devId";
    private static final String CAMERA_SETTINGS_TYPE = "cameraSettingsType";
    /**
     * The only type value with its own branch; every other value selects position settings.
     */
    private static final int MOTION_SETTINGS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra defaults to MOTION_SETTINGS, so motion settings open by default.
        int settingsType = getIntent().getIntExtra(CAMERA_SETTINGS_TYPE, MOTION_SETTINGS);

        ActionBar actionBar = getActionBar();

        // getActionBar can return null, for example under a theme with no action bar, so all
        // styling is guarded.
        if (actionBar != null) {
            boolean isPortrait = getResources().getBoolean(R.bool.is_in_portrait_mode);

            if (isPortrait) {
                getActionBar().setIcon(getResources().getDrawable(R.drawable.empty_icon));
                getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_appbar_gradient));
                getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                getActionBar().setDisplayShowTitleEnabled(true);
                getActionBar().setHomeButtonEnabled(true);
                getActionBar().setDisplayHomeAsUpEnabled(true);
                // The title shows the "cancel" string, with the typeface span covering the whole
                // text, from 0 to its length.
                SpannableString s = new SpannableString(getString(R.string.cancel));
                s.setSpan(new TypefaceSpan(this, getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, s.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                getActionBar().setTitle(s);
            } else {
                // In landscape the action bar is hidden rather than styled.
                getActionBar().hide();
            }
        }
        setContentView(R.layout.camera_settings_live_feed_activity);
        Bundle b = getIntent().getBundleExtra(BUNDLE_KEY);
        FragmentManager fm = this.getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.camera_settings_container);

        // A fragment restored after recreation is kept, so the settings type is applied only on
        // first creation.
        if (f == null) {
            fm.beginTransaction().replace(R.id.camera_settings_container, getCameraSettingsFragment(settingsType, b)).commit();
        }

        // The badge is visible only when the alert count is above zero. In either case its text is
        // set to that count, so it holds the number even while hidden.
        AlertsMap alertsMap = DLAppData.instance().getRestManager().getAlerts();
        TextView txtNavitemCount = (TextView) findViewById(R.id.btmNavItemCount);
        if (txtNavitemCount != null) {
            txtNavitemCount.setVisibility(DLAppData.instance().getRestManager().getAlerts().getCount() > 0 ? View.VISIBLE : View.GONE);
            txtNavitemCount.setText(alertsMap.getCount().toString());
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any action bar item, including home-as-up, closes the screen before the default handling
        // runs.
        finish();
        return super.onOptionsItemSelected(item);
    }

	/**
	 * Type 1 builds CameraMotionSettingsFragment; any other value, such as 2, builds
	 * CameraPositionSettingsFragment. Both receive the same Bundle.
	 */
	private BaseCameraLiveFeedFragment getCameraSettingsFragment(int settingsType, Bundle b) {
        BaseCameraLiveFeedFragment fragment;

        if (settingsType == MOTION_SETTINGS) {
            fragment = CameraMotionSettingsFragment.newInstance(b);
        } else {
            fragment = CameraPositionSettingsFragment.newInstance(b);
        }
        return fragment;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.camera_settings_container);

        // A fragment of any other type, or none at all, gets the default back behaviour.
        BaseNavigationFragment settingsFragment = (f instanceof BaseNavigationFragment) ? (BaseNavigationFragment) f : null;

        if (settingsFragment != null) {
            settingsFragment.onBackKeyPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Maps the settings type to a title string resource, using the same rule as
     * getCameraSettingsFragment: 1 gives the motion title, and anything else gives the position
     * title.
     */
    private int getTitle(int settingsType) {
        int title;

        if (settingsType == MOTION_SETTINGS) {
            title = R.string.camera_motion_settings_title;
        } else {
            title = R.string.position_settings;
        }

        return title;
    }

}
