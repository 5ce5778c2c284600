/*
 * Entry screen for recovering a forgotten password or user ID. Tapping a recovery option reports
 * an event in the background and opens the matching web address from the domain config. Cancel
 * returns to login or to a badge-selected push activity. When the domain config has help text, it
 * is shown with the support phone number made tappable. The SIM state, read once in onCreate,
 * decides whether the link can dial and how it is drawn.
 */
package com.att.digitallife.activity.loginmodule;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.NoAuthAppReportingAsyncTask;
import com.att.digitallife.utilities.Utilities;

import org.apache.commons.lang.StringUtils;

public class ForgotPasswordActivity extends Activity implements View.OnClickListener {
	/**
	 * Holds the domain config read in onCreate. When it is null, the help text stays unset and
	 * both recovery links do nothing.
	 */
	private ConfigProperties domainConfigData = null;
	/**
	 * True only when the SIM reports SIM_STATE_READY. The phone link reads it both to dial and to
	 * pick its colour.
	 */
	private boolean simReady;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LLog.v("ForgotPasswordActivity ", "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgot_password_userid);

		AccessibilityManager iAccessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);

		// With accessibility services on, the header gets accessibility focus after 500 ms, so the
		// screen reader starts from it. The post runs after setContentView, so the header view
		// exists by then.
		if (iAccessibilityManager.isEnabled()) {
			Handler handler = new Handler();

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					TextView headerMessage = (TextView) findViewById(R.id.forgotCredentialsHeader);

					headerMessage.setFocusable(true);

					headerMessage.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);

				}
			}, 500);

		}

		super.onCreate(savedInstanceState);
		boolean isPortrait = getResources().getBoolean(R.bool.isPortrait);
		if (isPortrait) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		domainConfigData = DLAppData.instance().getDomainConfig();


		RelativeLayout noPasswordLayout = (RelativeLayout) findViewById(R.id.no_password_layout);
		RelativeLayout noUserIdLayout = (RelativeLayout) findViewById(R.id.no_userid_layout);
		Button cancelButton = (Button) findViewById(R.id.cancelForgotButton);

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		simReady = false;

		// Any exception while reading the SIM state leaves simReady false, so the phone link stays
		// inert.
		try {
			simReady = (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY);
		} catch (Exception e) {

		}

		TextView textHelp = (TextView)findViewById(R.id.tvTextAssistanceDescription);
		// The help text is built from forgotHelp, then the phone if it is non-empty, then the
		// extension if it is non-null. For example, "Call " with phone "5550100" and extension "
		// x9" gives "Call 5550100 x9".
		if (domainConfigData != null && !StringUtils.isEmpty(domainConfigData.getForgotHelp())) {
			textHelp.setVisibility(View.VISIBLE);

			String forgotHelpText = domainConfigData.getForgotHelp();
			String phone = "";

			if ((domainConfigData.getForgotHelpPhone() != null) && !StringUtils.isEmpty(domainConfigData.getForgotHelpPhone())) {

				phone += domainConfigData.getForgotHelpPhone();
			}

			forgotHelpText += phone;


			boolean hasExt = domainConfigData.getForgotHelpEXT() != null;

			if (hasExt) {
				forgotHelpText += domainConfigData.getForgotHelpEXT();
			}

			// The phone string is the text to link, and it is also the number dialled on tap.
			linkPhoneText(textHelp, forgotHelpText, domainConfigData.getForgotHelpPhone());
			// The rendered text, including the linked phone, becomes the content description read
			// by accessibility services.
			textHelp.setContentDescription(textHelp.getText().toString());
		}

		noPasswordLayout.setOnClickListener(this);
		noUserIdLayout.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

	}

	private void linkPhoneText(TextView txtView, String msg, String digits) {

		final String match = digits;
		Utilities.createLink(txtView, msg, match, new ClickableSpan() {
			@Override
			public void onClick(View tv) {

				// Dialling is attempted only with a ready SIM; otherwise a tap does nothing.
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call.
				if (simReady) {
					try {
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + match));
						startActivity(intent);
					} catch (Exception e) {  /* Ignore and move on*/ }
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {

				super.updateDrawState(ds);
				// With a ready SIM the link is light blue and underlined; otherwise it is black
				// with no underline, so it looks like plain text.
				ds.setColor(ContextCompat.getColor(getApplicationContext(), (simReady ? R.color.color_ATT_Light_Blue : R.color.colorGenericBlack)));
				ds.setUnderlineText(simReady);

			}
		});
	}

	@Override
	public void onClick(View view) {
		LLog.v("ForgotPasswordActivity ", "onClick");

		// Each recovery option first sends its reporting event on the thread pool executor, then
		// opens its web address without waiting for the report to finish.
		if (view.getId() == R.id.no_password_layout) {
			new NoAuthAppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "gsForgotPassword");
			launchPasswordRecovery();
		}else if (view.getId() == R.id.no_userid_layout) {
			new NoAuthAppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "gsForgotUsername");
			launchUserIDRecovery();
		} else if (view.getId() == R.id.cancelForgotButton) {
			cancelForgot();
		}
	}

	/**
	 * Opens the forgot-password address through ACTION_VIEW, but only when a domain config was
	 * loaded.
	 */
	private void launchPasswordRecovery() {
		if (domainConfigData != null) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(domainConfigData.getForgotPasswordUrl())));
		}
	}

	/**
	 * Opens the forgot-ID address through ACTION_VIEW, under the same domain config condition.
	 */
	private void launchUserIDRecovery() {
		if (domainConfigData != null) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(domainConfigData.getForgotIDUrl())));
		}
	}

	private void cancelForgot() {
		// A badge of 0 returns to LoginActivity. Otherwise the target is a push activity with the
		// badge number capped at 10, so badge 7 gives "...push7" and badge 20 gives "...push10".
		// FLAG_ACTIVITY_CLEAR_TOP then clears the activities above it.
		int badgeNum = Utilities.getInstance().readIntPreferences("BADGE", ForgotPasswordActivity.this);
		Intent intent;
		if (badgeNum == 0) {
			// Go back to the login screen
			intent = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
		} else {
			intent = new Intent();
			String pkgName = getPackageName();
			String actName = "com.att.digitallife.activity.push" + (badgeNum < 10 ? badgeNum : 10);
			intent.setComponent(new ComponentName(pkgName, actName));
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
