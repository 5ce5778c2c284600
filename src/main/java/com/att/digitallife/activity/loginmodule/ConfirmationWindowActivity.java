/*
 * Shows a confirmation message after a password or user ID recovery step, then returns the user to
 * login or to a push activity. The message is chosen from the "className" intent extra. The
 * "return to login" view leads to the same badge-based destination used by the other recovery
 * screens.
 */
package com.att.digitallife.activity.loginmodule;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.utilities.DefaultCustomTypefaceTextView;
import com.att.digitallife.utilities.Utilities;

public class ConfirmationWindowActivity extends Activity implements View.OnClickListener{
	private String messageToShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		LLog.v("NoPasswordActivity ", "onCreate");
		setContentView(R.layout.confirmation_dialog);
		boolean isPortrait = getResources().getBoolean(R.bool.isPortrait);
		if(isPortrait){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onCreate(savedInstanceState);
		// Matching ignores case: "nouserid", "receivepasswordviaselectedmethod" and
		// "createnewpassword" each map to their own message string. A name that matches none of
		// them leaves messageToShow unassigned.
		String className = getIntent().getExtras().getString("className");
		//Setting messageToShow based on the className passed from the previous activity.
		if(className.equalsIgnoreCase("nouserid")){
			messageToShow = getApplicationContext().getResources().getString(R.string.text_confirmation_message2);
		}
		else if(className.equalsIgnoreCase("receivepasswordviaselectedmethod")){
			messageToShow = getApplicationContext().getResources().getString(R.string.text_confirmation_message3);
		}
		else if(className.equalsIgnoreCase("createnewpassword")){
			messageToShow = getApplicationContext().getResources().getString(R.string.text_confirmation_message1);
		}
		
		DefaultCustomTypefaceTextView confirmationMessage = (DefaultCustomTypefaceTextView)findViewById(R.id.confirmation_message);
		// The chosen message goes through Utilities.updateTextCase before it is shown.
		confirmationMessage.setText(Utilities.getInstance().updateTextCase(messageToShow));
		((DefaultCustomTypefaceTextView)findViewById(R.id.return_to_login)).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) 
	{
		LLog.v("NoPasswordActivity ", "onClick");
		if(view.getId()== R.id.return_to_login)
		{
			// With a badge of 0 the user returns to LoginActivity. Otherwise a push activity is
			// chosen by name, capped at 10, so badge 4 gives "...push4" and badge 12 gives
			// "...push10".
			int badgeNum = Utilities.getInstance().readIntPreferences("BADGE", ConfirmationWindowActivity.this);
			Intent intent;
			if(badgeNum == 0){
				// Go back to the login screen
				intent = new Intent(ConfirmationWindowActivity.this, LoginActivity.class);
			}else{
				intent = new Intent();
				String pkgName = getPackageName();
				String actName = "com.att.digitallife.activity.push"+(badgeNum < 10 ? badgeNum : 10);
				intent.setComponent(new ComponentName(pkgName, actName));
			}
			// Clears any activities above the target in the task instead of opening another copy
			// of it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}

}
