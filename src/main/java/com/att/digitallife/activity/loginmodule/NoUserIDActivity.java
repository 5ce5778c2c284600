/*
 * Collects an email address for user ID recovery. When the address is valid it opens
 * ConfirmationWindowActivity with a "className" extra of "NoUserID"; otherwise it shows an error
 * dialog. isValidInput sets errorType as a side effect and showErrorMessage reads it, so
 * validation must run first. Cancel goes back to the login screen, or to a component picked from
 * the "BADGE" preference, and then finishes this activity.
 */
package com.att.digitallife.activity.loginmodule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.utilities.Utilities;

/**
 * Activity file for Recover userID
 */

public class NoUserIDActivity extends Activity implements View.OnClickListener {

	/**
	 * Bound in onCreate; read again on each validation, so the current text is always used.
	 */
	private EditText emailID;
    // Stores the error value. 0 if email field is empty. 1 if format is not correct.
    private int errorType = 0;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		LLog.v("NoUserIDActivity ", "onCreate");
		setContentView(R.layout.recover_id);
		super.onCreate(savedInstanceState);

		// The orientation is locked from the isPortrait boolean resource rather than left to the
		// sensor.
		if (getResources().getBoolean(R.bool.isPortrait)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		final Button nextButton = (Button) findViewById(R.id.nextRecoverIDButton);
		final Button cancelButton = (Button) findViewById(R.id.cancelRecoverIDButton);
		emailID = (EditText) findViewById(R.id.recover_email_id);

		nextButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		LLog.v("NoUserIDActivity ", "onClick");
		if (v.getId() == R.id.nextRecoverIDButton) {
			nextPasswordRecovery();
		} else if (v.getId() == R.id.cancelRecoverIDButton) {
			cancelIDRecovery();
		}
	}

	/**
	 * A "BADGE" value of 0 leads to LoginActivity. Otherwise the target class name is the prefix
	 * plus the value, capped at 10. For example, 7 gives "...push7" and 12 gives "...push10".
	 */
	private void cancelIDRecovery() {
		final int badgetValue = Utilities.getInstance().readIntPreferences("BADGE", this);
		// launch Login screen if no previous push notification
		Intent loginIntent =null ;
		if (badgetValue == 0) {
			loginIntent = new Intent(this,LoginActivity.class);
		}else{
			String className = (badgetValue <10) ? "com.att.digitallife.activity.push"+badgetValue:"com.att.digitallife.activity.push"+"10";
			loginIntent = new Intent();
			String packageName = getPackageName();
			loginIntent.setComponent(new ComponentName(packageName, className));
		}
		
		// CLEAR_TOP reuses an existing instance of the target in the task and removes the
		// activities stacked above it.
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(loginIntent);
		// Finishing removes this screen, so Back from the destination does not return to the
		// recovery form.
		this.finish();
	}

	private void nextPasswordRecovery() {
		if (isValidInput()) {
			// Launch the confirmation view
			final Intent intent = new Intent(this,ConfirmationWindowActivity.class);
			// The tag travels under the "className" key, where the confirmation screen can read
			// which screen launched it.
			intent.putExtra("className", "NoUserID");
			startActivity(intent);
		} else {
			showErrorMessage();
		}
	}

	// Check that the email is not empty and is well formed
	private boolean isValidInput(){
		String input = emailID.getText().toString();

        // Check if value is empty
        if (input.trim().length() == 0) {
            // Trimmed before the length test, so input made only of spaces is reported with the
            // empty-field message.
            errorType = 0;
            return false;
        }

        // Check if the input matches email expression
		if (Utilities.getInstance().isValidEmailFormat(emailID.getText().toString())) {
			return true;
		} else {
            errorType = 1;
            return false;
        }
	}

	/**
	 * The dialog shows the empty-email message when errorType is 0, and the format message for any
	 * other value.
	 */
	private void showErrorMessage() {
		LayoutInflater inflater = getLayoutInflater();
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		final View alertDialogView = inflater.inflate(R.layout.dialog_general_confirmation, null);

		TextView tvTitle = (TextView) alertDialogView.findViewById(R.id.tvConfirmationDialogTitle);
		tvTitle.setText(Utilities.getInstance().updateTextCase(getResources().getString(R.string.text_error)));

        // Set text value for the dialog
        int resId;
        if (errorType == 0) {
            resId = R.string.error_email_empty;
        } else {
            resId = R.string.error_email_format_incorrect;
        }
        TextView tvInfo =(TextView) alertDialogView.findViewById(R.id.tvConfirmationDialogInfo);
        tvInfo.setText(Utilities.getInstance().updateTextCase(getResources().getString(resId)));

        // Create the Ok button to dismiss the dialog
		TextView tvOKBtn = (TextView) alertDialogView.findViewById(R.id.btnConfirmationDialogOK);
		// Created before the OK listener so that the listener can capture the final dialog
		// reference and dismiss it.
		final AlertDialog alertDialog = alertDialogBuilder.create();

		tvOKBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

        // Set the custom view on the dialog
		alertDialog.setView(alertDialogView, 0, 0, 0, 0);
		alertDialog.show();

		// Move focus to the dialog title when accessibility is enabled
		AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
		if(accessibilityManager.isEnabled()) {

			// The Handler posts to the calling thread's looper, and the 500 ms delay lets the
			// dialog appear before its title requests accessibility focus.
			Handler handler = new Handler();
			Runnable accessibilityRunnable = new Runnable() {
				@Override
				public void run() {

					TextView titleTextView = (TextView) alertDialogView.findViewById(R.id.tvConfirmationDialogTitle);
					if(titleTextView != null) {
						titleTextView.setFocusable(true);
						titleTextView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
						titleTextView.setContentDescription(getString(R.string.activity_label_blank_for_cato));
					}

				}
			};
			handler.postDelayed(accessibilityRunnable, 500);

		}

	}
}
