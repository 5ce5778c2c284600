/*
 * Shows the reset password method screen, where only the cancel button is wired. Cancelling reads
 * the "BADGE" preference and opens either LoginActivity or a push activity chosen by that number,
 * clearing activities above it in the task.
 */
package com.att.digitallife.activity.loginmodule;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.utilities.Utilities;

public class AnswerSecurityQuestionActivity extends Activity implements View.OnClickListener{
	private int errorType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		LLog.v("AnswerSecurityQuestionActivity ", "onCreate");
		setContentView(R.layout.reset_password_select_method);
		super.onCreate(savedInstanceState);
		boolean isPortrait = getResources().getBoolean(R.bool.isPortrait);
		if(isPortrait){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		((Button)findViewById(R.id.cancelSelectMethodButton)).setOnClickListener(this);

	}
	
	@Override
	public void onClick(View view) 
	{
		LLog.v("AnswerSecurityQuestionActivity ", "onClick");
		if(view.getId() == R.id.cancelSelectMethodButton)
		{
			cancelIDRecovery();
		}
	}
	
	private void cancelIDRecovery()
	{
		// A badge of 0 leads back to the login screen. Any other value picks a push activity by
		// name, with the number capped at 10: badge 3 gives "com.att.digitallife.activity.push3",
		// and badge 15 gives "...push10".
		int badgeNum = Utilities.getInstance().readIntPreferences("BADGE", AnswerSecurityQuestionActivity.this);
		Intent intent;
		if(badgeNum == 0){
			// Go back to the login screen
			intent = new Intent(AnswerSecurityQuestionActivity.this, LoginActivity.class);
		}else{
			intent = new Intent();
			String pkgName = getPackageName();
			String actName = "com.att.digitallife.activity.push"+(badgeNum < 10 ? badgeNum : 10);
			intent.setComponent(new ComponentName(pkgName, actName));
		}
		// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above the target if it is already in the
		// task, rather than stacking a new copy on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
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
