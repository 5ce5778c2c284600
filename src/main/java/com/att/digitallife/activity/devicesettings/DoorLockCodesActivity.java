/*
 * Hosts the door lock codes settings fragment, built from the Bundle in the "ARG_DEVICE_DOOR_LOCK"
 * intent extra. The screen locks its orientation from a resource flag and styles the action bar
 * with a "cancel" title. It also fills the alert badge. Both the up button and back end the
 * activity.
 */
package com.att.digitallife.activity.devicesettings;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.att.app2.core.api.rest.data.Alert.AlertsMap;
import com.att.digitallife.activity.BaseFragmentActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.devicesettings.DeviceSettingsDoorLockCodesFragment;
import com.att.digitallife.utilities.TypefaceSpan;

public class DoorLockCodesActivity extends BaseFragmentActivity implements
		DLAppConstants {
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The resource flag decides the orientation lock: portrait devices stay portrait and all
		// others stay landscape.
		boolean isPortrait = getResources().getBoolean(R.bool.isPortrait);
		if(isPortrait){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		if (getActionBar() != null) {
			getActionBar().setIcon(
					getResources().getDrawable(R.drawable.empty_icon));
			getActionBar().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.shape_appbar_gradient));
			getActionBar().setNavigationMode(
					ActionBar.NAVIGATION_MODE_STANDARD);
			getActionBar().setDisplayShowTitleEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
			// The action bar title is the "cancel" string with the custom typeface applied across
			// its full length.
			SpannableString s = new SpannableString(
					getString(R.string.cancel));
			s.setSpan(
					new TypefaceSpan(this, getResources().getString(
							R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, s
							.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			getActionBar().setTitle(s);

		}
		setContentView(R.layout.activity_door_lock_codes);

		DeviceSettingsDoorLockCodesFragment fragment = DeviceSettingsDoorLockCodesFragment
				.newInstance(getIntent().getBundleExtra("ARG_DEVICE_DOOR_LOCK"));

		// Unlike the camera screens, there is no check for an existing fragment, so every onCreate
		// replaces the container's fragment. The transaction goes on the back stack under an empty
		// name.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.deviceSettingsDoorLockCodesFrameLayoutContainer, fragment, "");
		ft.addToBackStack("");
		ft.commit();

        // The badge is shown only for a count above zero, but its text is always set to the count.
        AlertsMap alertsMap = DLAppData.instance().getRestManager().getAlerts();
        TextView txtNavitemCount = (TextView) findViewById(R.id.btmNavItemCount);
        if (txtNavitemCount != null) {
            txtNavitemCount.setVisibility(DLAppData.instance().getRestManager().getAlerts().getCount() > 0 ? View.VISIBLE : View.GONE);
            txtNavitemCount.setText(alertsMap.getCount().toString());
        }

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// super handles the back press first, which can pop the back stack entry added in
		// onCreate; finish then closes the activity either way.
		super.onBackPressed();
		finish();
	}
}
