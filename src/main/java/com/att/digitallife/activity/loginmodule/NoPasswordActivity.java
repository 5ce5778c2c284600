/*
 * Collects a ZIP code and a user ID for a password reset, then opens the method-selection screen
 * or shows an error dialog. A tap on Next goes through nextPasswordRecovery to isValidInput, which
 * records why validation failed in errorType. showErrorMessage then reads errorType to choose the
 * dialog text, so it must only run after isValidInput. Cancel returns to the login screen, or to a
 * component chosen from the stored "BADGE" integer preference.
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

import org.apache.commons.lang.StringUtils;

/**
 * Class for Reset Password Screen.
 */

public class NoPasswordActivity extends Activity implements View.OnClickListener{
	/**
	 * Both fields are bound in onCreate; the validation and error code read them without null
	 * checks.
	 */
	private EditText zipCode;
	private EditText userId;
	// Store whether the error is because of empty or wrong format. 0 -> empty. 1 -> wrong format.
    private int errorType = 0;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		LLog.v("NoPasswordActivity ", "onCreate");
		setContentView(R.layout.reset_password);
		super.onCreate(savedInstanceState);

		// The isPortrait boolean resource decides the locked orientation, so resource qualifiers
		// control which way this screen stays.
		if (getResources().getBoolean(R.bool.isPortrait)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		final Button nextButton = (Button) findViewById(R.id.nextResetIDButton);
		final Button cancelButton = (Button) findViewById(R.id.cancelResetIDButton);
		zipCode = (EditText) findViewById(R.id.inputZip);
		userId = (EditText) findViewById(R.id.inputUserID);

		nextButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// The text fields are registered as well, but onClick only acts on the two button ids, so
		// taps on the fields do nothing here.
		zipCode.setOnClickListener(this);
		userId.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		LLog.v("NoPasswordActivity ", "onClick");
		if (v.getId() == R.id.nextResetIDButton) {
			nextPasswordRecovery();
		} else if (v.getId() == R.id.cancelResetIDButton) {
			cancelIDRecovery();
		}
	}

	/**
	 * A "BADGE" value of 0 opens LoginActivity. Any other value opens a class in this package
	 * whose name is the prefix plus the value, with 10 used for every value of 10 or more. For
	 * example, 3 gives "com.att.digitallife.activity.push3" and 25 gives "...push10". This screen
	 * does not finish itself after launching.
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

		// With CLEAR_TOP, an existing instance of the target in the task comes forward and the
		// activities above it are removed, instead of a new copy being stacked.
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(loginIntent);
	}

	private void nextPasswordRecovery() {
		if (isValidInput()) {
			startActivity(new Intent(this,SelectMethodActivity.class));
		}
		else {
			showErrorMessage();
		}
	}

	// Check if both input has valid values
	private boolean isValidInput() {
		// Both fields are trimmed, so whitespace-only input counts as empty. This check runs
		// first, so errorType 0 takes priority when both problems apply.
		if ( zipCode.getText().toString().trim().length() == 0
			 || userId.getText().toString().trim().length() == 0) {
			errorType = 0;
			return false;
		} else if(!StringUtils.isAlphanumeric(userId.getText().toString())){
			errorType = 1;
			return false;
		}
		return true;
	}


	/**
	 * Builds a dialog from a custom layout, with a fixed title and a message chosen by the
	 * errorType left by the last validation.
	 */
	private void showErrorMessage() {
		LayoutInflater inflater = getLayoutInflater();
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		final View alertDialogView = inflater.inflate(R.layout.dialog_general_confirmation, null);

		TextView tvTitle =(TextView) alertDialogView.findViewById(R.id.tvConfirmationDialogTitle);
		tvTitle.setText(Utilities.getInstance().updateTextCase(getResources().getString(R.string.text_error)));

		// Set text value for the dialog
		int resId;
		if (errorType == 0) {
			resId = R.string.error_text_empty;
		} else {
			resId = R.string.error_text_has_alphanumeric;
		}

		TextView tvInfo =(TextView) alertDialogView.findViewById(R.id.tvConfirmationDialogInfo);
		tvInfo.setText(Utilities.getInstance().updateTextCase(getResources().getString(resId)));

		// Create the Ok button to dismiss the dialog
		TextView tvOKBtn = (TextView) alertDialogView.findViewById(R.id.btnConfirmationDialogOK);
		// The dialog is created before the OK listener is attached, so the anonymous listener can
		// capture it and dismiss it.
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

			// The focus move is posted 500 ms later so the dialog is already shown when the title
			// is asked to take accessibility focus.
			Handler handler = new Handler();
			Runnable accessibilityRunnable = new Runnable() {
				@Override
				public void run() {

					TextView titleTextView = (TextView) alertDialogView.findViewById(R.id.tvConfirmationDialogTitle);
					if(titleTextView != null) {
						titleTextView.setFocusable(true);
						titleTextView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
						// The content description is replaced only after the focus request, using
						// the activity_label_blank_for_cato string.
						titleTextView.setContentDescription(getString(R.string.activity_label_blank_for_cato));
					}

				}
			};
			handler.postDelayed(accessibilityRunnable, 500);

		}

	}
}
