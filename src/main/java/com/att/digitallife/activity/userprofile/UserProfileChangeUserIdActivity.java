/*
 * Opens the screen for changing a user ID by placing that fragment in the layout's container,
 * under a restyled action bar with a cancel title and an up arrow. onCreate locks orientation,
 * styles the bar if there is one, inflates the layout, adds the fragment on a fresh start only,
 * and then shows or hides the alert count badge. The up button and the back key both close the
 * activity.
 */
package com.att.digitallife.activity.userprofile;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.att.app2.core.api.rest.data.Alert.AlertsMap;
import com.att.digitallife.activity.BaseFragmentActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.systemsettings.UserProfilesChangeUserIdFragment;
import com.att.digitallife.utilities.TypefaceSpan;

public class UserProfileChangeUserIdActivity extends BaseFragmentActivity implements DLAppConstants {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This boolean resource decides the lock: true locks portrait, false locks landscape, with
        // the value chosen by the device's resource qualifiers.
        boolean bIsPortrait =  getResources().getBoolean(R.bool.isPortrait);

        if (bIsPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // The bar is styled only if the window has one, since getActionBar is null otherwise.
        if (null != getActionBar()) {
            // An empty drawable stands in for the app icon, so only the arrow and title show.
            getActionBar().setIcon(getResources().getDrawable(R.drawable.empty_icon));
            getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_appbar_gradient));
            getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            getActionBar().setDisplayShowTitleEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);

            SpannableString spannableString = new SpannableString(getString(R.string.cancel));
            // The typeface is named by a string resource and built by the app's span class with
            // this context.
            TypefaceSpan typefaceSpan = new TypefaceSpan(this, getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK));
            // The exclusive flags stop text added at either end of the title from taking the
            // typeface.
            spannableString.setSpan(typefaceSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            getActionBar().setTitle(spannableString);
        }
        // The fragment container and badge both live in this layout, so it must be set before they
        // are used.
        setContentView(R.layout.activity_user_profile_change_user_id);

        // display the user profile // change user id fragment
        if (savedInstanceState == null) {
            UserProfilesChangeUserIdFragment userProfilesChangeUserIdFragment = new UserProfilesChangeUserIdFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.userProfileChangeUserIdFrameLayoutContainer, userProfilesChangeUserIdFragment, "");
            // The back stack entry means back first pops the fragment, and the override below then
            // finishes the activity.
            fragmentTransaction.addToBackStack("");
            fragmentTransaction.commit();
        }
        
        // update the header with the alerts
        AlertsMap alertMap = DLAppData.instance().getRestManager().getAlerts();
        TextView btmNavItemCount = (TextView) findViewById(R.id.btmNavItemCount);
        if (null != btmNavItemCount) {
            // The badge is visible for counts above zero and GONE at zero.
            btmNavItemCount
                    .setVisibility(DLAppData.instance().getRestManager().getAlerts().getCount() > 0 ? TextView.VISIBLE
                            : TextView.GONE);
            // For a count of 7 the badge text is "7".
            btmNavItemCount.setText(alertMap.getCount().toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, finishes the activity before delegating to the
        // base class.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()  {
        // The base call pops the fragment's back stack entry, then finish closes the screen.
        super.onBackPressed();
        finish();
    }
}
