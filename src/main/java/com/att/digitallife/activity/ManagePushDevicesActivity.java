/*
 * Locks orientation from a resource flag and styles the action bar with an up arrow and a "cancel"
 * title in a custom font. It then places the push-devices fragment in its container with a
 * back-stack entry, and shows the alert count badge from the rest manager. Any menu item and the
 * back key both end the activity with finish.
 */
package com.att.digitallife.activity;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.att.app2.core.api.rest.data.Alert.AlertsMap;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.systemsettings.ManagePushDevicesFragment;
import com.att.digitallife.utilities.TypefaceSpan;

public class ManagePushDevicesActivity extends BaseFragmentActivity implements DLAppConstants {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The isPortrait resource can differ by device configuration, so the lock follows the
        // resource rather than the current rotation.
        boolean isPortrait = (getResources().getBoolean(R.bool.isPortrait));
        if (isPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }


        // The framework action bar may be absent, in which case all styling is skipped.
        if (getActionBar() != null) {
            // Remove app icon
            getActionBar().setIcon(getResources().getDrawable(R.drawable.empty_icon));
            // Set the action bar background
            getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_appbar_gradient));
            // Set the navigation mode
            getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            // Configure title
            getActionBar().setDisplayShowTitleEnabled(true);
            // Enabling the home button sends taps on it to onOptionsItemSelected, which finishes
            // the activity.
            getActionBar().setHomeButtonEnabled(true);
            // Display back/up arrow
            getActionBar().setDisplayHomeAsUpEnabled(true);
            // Create a spannable object so we can change the font
            SpannableString s = new SpannableString(getString(R.string.cancel));
            // Set the custom font
            s.setSpan(new TypefaceSpan(ManagePushDevicesActivity.this, getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The span covers the whole string, from 0 to its length, so the entire title uses the
            // custom font.
            getActionBar().setTitle(s);
        }


        setContentView(R.layout.activity_manage_push_devices);

        //Create the fragment
        ManagePushDevicesFragment managePushDevicesFragment = new ManagePushDevicesFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.managePushDevicesFrameLayoutContainer, managePushDevicesFragment, "");
        // Adding to the back stack means super.onBackPressed pops this fragment, which is why
        // onBackPressed also calls finish.
        transaction.addToBackStack("");
        transaction.commit();

        //set badge count
        AlertsMap alerts = DLAppData.instance().getRestManager().getAlerts();
        // The badge view may not be in the layout; then the count is neither shown nor set.
        TextView badgeNumber = (TextView) findViewById(R.id.btmNavItemCount);
        if (badgeNumber != null) {
            // The badge is shown only for a count above zero; its text is set either way.
            badgeNumber.setVisibility((DLAppData.instance().getRestManager().getAlerts().getCount() > 0)
                    ? View.VISIBLE : View.GONE);
            badgeNumber.setText(alerts.getCount().toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only the up arrow, closes the activity.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish runs after the default handling, so one back press leaves the activity even when
        // the fragment entry was just popped.
        finish();
    }
}
