/*
 * Shows the screen where a new user profile is chosen, by placing the profile-options fragment in
 * a container, locked to one orientation and topped by an action bar whose title reads as cancel.
 * onCreate runs its steps in order: orientation, action bar styling, layout, fragment, then the
 * bottom-navigation alert badge from the shared app data. The other callbacks only decide when to
 * leave. Tapping any options item, pressing back, a child result of 800, or a pending navigation
 * item found on resume each call finish.
 */
package com.att.digitallife.activity.userprofile;

import android.app.ActionBar;
import android.content.Intent;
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
import com.att.digitallife.fragments.systemsettings.UserProfilesCreateNewProfileOptionsFragment;
import com.att.digitallife.utilities.TypefaceSpan;

public class UserProfileCreateNewProfileOptionsActivity extends BaseFragmentActivity implements DLAppConstants {
/*
 * Activity Class for Create New Profile Options Activity Screen
 */



    /**
     * Create Options Activity On Create Method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // isPortrait is a resource boolean, so resource qualifiers can give it different values
        // per configuration; the screen is then held in that orientation instead of following
        // rotation.
        final boolean isPortrait = getResources().getBoolean(R.bool.isPortrait);
        if (isPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        //Set ActionBar.

        if (getActionBar() != null) {
            getActionBar().setIcon(getResources().getDrawable(R.drawable.empty_icon));
            getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_appbar_gradient));
            getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            getActionBar().setDisplayShowTitleEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            // The title carries the cancel text next to the up arrow, and the span runs from 0 to
            // the full length so every character uses the typeface.
            SpannableString titleString = new SpannableString(getString(R.string.cancel));
            titleString.setSpan(new TypefaceSpan(this, getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, titleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            getActionBar().setTitle(titleString);
        }

        //Set the View.
        setContentView(R.layout.activity_user_profile_create_new_profile_options);

        //initializing user Profile Options Fragment
        UserProfilesCreateNewProfileOptionsFragment userProfilesCreateNewProfileOptionsFragment = new UserProfilesCreateNewProfileOptionsFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment goes into the container from the layout set just above, so that layout must
        // define the container id.
        fragmentTransaction.replace(R.id.userProfileCreateOptionsFrameLayoutContainer, userProfilesCreateNewProfileOptionsFragment, "");
        // Because this transaction is on the back stack, the super call in onBackPressed pops it
        // and finish then closes the activity, so one press leaves the screen.
        fragmentTransaction.addToBackStack("");
        fragmentTransaction.commit();
        AlertsMap alertsAll = DLAppData.instance().getRestManager().getAlerts();
        TextView btmNavItemCount = (TextView) findViewById(R.id.btmNavItemCount);
        if (btmNavItemCount != null) {
            // A count of zero or less hides the badge, and any positive count shows it, e.g. 3
            // shows "3"; the text is set even when hidden.
            btmNavItemCount.setVisibility((DLAppData.instance().getRestManager().getAlerts().getCount() <= 0) ? View.GONE : View.VISIBLE);
            btmNavItemCount.setText(alertsAll.getCount().toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item finishes the screen, not only home, and the superclass result is still
        // returned.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /*
     * Close this screen when a child activity returns result code 800.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so any request code returning 800 closes this screen.
        if (resultCode == 800) {
            finish();
        }

    }

    /**
     * Finish when a navigation item is pending.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The pending item is only read here, not cleared, so it is still there for whatever
        // handles it after this screen closes.
        if(DLAppData.instance().getPendingNavigationItem()!=null) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
