/*
 * Shows the details of one emergency contact in a ContactsExpandedFragment. The contact arrives as
 * JSON in the "CONTACT_SELECTED" extra and is passed to the fragment under the same key. The
 * activity locks orientation, styles the action bar with a "cancel" title and fills the alert
 * badge. It also hides the soft keyboard when paused, and closes on up or back.
 */
package com.att.digitallife.activity.emergencycontacts;

import android.app.ActionBar;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.att.app2.core.api.rest.data.Alert.AlertsMap;
import com.att.app2.core.api.rest.data.User.Contact;
import com.att.digitallife.activity.BaseFragmentActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.myaccount.ContactsExpandedFragment;
import com.att.digitallife.utilities.TypefaceSpan;
import com.google.gson.Gson;

public class EmergencyContactsExpandedActivity extends BaseFragmentActivity implements
		DLAppConstants {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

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
			SpannableString s = new SpannableString(
					getString(R.string.cancel));
			s.setSpan(
					new TypefaceSpan(this, getResources().getString(
							R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, s
							.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			getActionBar().setTitle(s);

		}

		ContactsExpandedFragment fragment = new ContactsExpandedFragment();
		Bundle args = new Bundle();
		// The JSON is parsed into a Contact with Gson and then serialized again, so the fragment
		// receives Gson's own form of the contact rather than the raw extra string.
		Contact selectedContact = new Gson().fromJson(getIntent().getExtras().getString("CONTACT_SELECTED"), Contact.class);
		args.putString("CONTACT_SELECTED", new Gson().toJson(selectedContact));
		fragment.setArguments(args);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.emergencyContactsExpandedFrameLayoutContainer, fragment, "");
		// The fragment is added to the back stack under an empty name, and a new one is placed on
		// every onCreate.
		ft.addToBackStack("");
		ft.commit();

		// The badge lookup below needs the layout set first.
		setContentView(R.layout.activity_contacts_expanded);
		// The badge is visible only for a count above zero; its text is set to the count either
		// way.
		AlertsMap alertsMap = DLAppData.instance().getRestManager().getAlerts();
		TextView txtNavitemCount = (TextView) findViewById(R.id.btmNavItemCount);
		if(txtNavitemCount != null){
			txtNavitemCount.setVisibility(DLAppData.instance().getRestManager().getAlerts().getCount() > 0 ? View.VISIBLE : View.GONE );
			txtNavitemCount.setText(alertsMap.getCount().toString());
		}

		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any action bar item ends the activity.
		finish();
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// When a view holds focus, its window token is used to close the soft keyboard, so the
		// keyboard does not stay open after the screen leaves the foreground.
		View currentFocus = this.getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, finish makes sure the activity closes.
		finish();
	}
}
