/*
 * Shows a terms-and-conditions page loaded from a host given in the launching intent, and lets the
 * user accept or decline it. Accept is enabled only while the checkbox is ticked. Accepting runs a
 * background task that posts the acceptance flag through DLAppData's REST manager. On a "0" status
 * it checks account and system state, may store remember-me data, and opens
 * DigitalLifeMainActivity. Declining tears down DLAppData and returns to a login target chosen
 * from the stored BADGE count. A failed post goes through doLogoutCleanup instead. The activity
 * and its task share the context and progressDialog fields.
 */
package com.att.digitallife.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.core.view.WindowCompat;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.loginmodule.LoginActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.controllers.AppDataController;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;
import com.att.digitallife.views.AccountSuspendedAlert;
import com.att.digitallife.views.SystemOfflineAlert;

import java.text.MessageFormat;

public class TermsAndConditionActivity extends Activity implements DLAppConstants {
    /**
     * Host name put into the terms URL, read from the "tcHostUrl" extra.
     */
    private String host;
    /**
     * Read from the "rememberUserName" extra and written back to preferences only when remember-me
     * is on and a token gets stored.
     */
    private String userName;
    private Button acceptTC;
    private CheckBox checkBox;
    private Button cancelTC;
    /**
     * Created in onPreExecute only when null, and set back to null after dismissal, so each accept
     * attempt that finds no dialog shows a fresh one.
     */
    private ProgressDialog progressDialog;
    /**
     * Set to this in onCreate; the listeners and the inner task use it for preferences, dialogs
     * and intents.
     */
    private Context context;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation follows the screen configuration.
        requestWindowFeature(WindowCompat.FEATURE_ACTION_BAR_OVERLAY);
        if (getResources().getBoolean(R.bool.isPortrait)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        context = this;
        setContentView(R.layout.terms_condition);
        // getExtras() is dereferenced directly, so the launching intent must carry extras or this
        // throws a NullPointerException.
        host = getIntent().getExtras().getString("tcHostUrl");
        userName = getIntent().getExtras().getString("rememberUserName");
        WebView webView = (WebView) findViewById(R.id.tcWebView);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        String url = "https://{0}/dl/static/TandC.html";
        url = MessageFormat.format(url, host);
        webView.loadUrl(url);

        acceptTC = (Button) findViewById(R.id.acceptTCButton);
        // Starts disabled; checkedChangeListener is the only code here that enables it.
        acceptTC.setEnabled(false);
        cancelTC = (Button) findViewById(R.id.cancelTCButton);
        acceptTC.setOnClickListener(acceptClick);
        cancelTC.setOnClickListener(cancelClick);
        checkBox = (CheckBox) findViewById(R.id.selectionCheckBox);
        checkBox.setOnCheckedChangeListener(checkedChangeListener);
        // Title in the custom typeface
        SpannableString s = new SpannableString(getResources().getString(R.string.term_and_condition));
        // The span runs from 0 to the full length, so the whole title uses the custom typeface.
        s.setSpan(new TypefaceSpan(this, getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(s);

    }

    /**
     * Each click starts a new AsyncTaskPostTCflag; the dialog created in onPreExecute blocks
     * further taps because it is not cancelable.
     */
    View.OnClickListener acceptClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AsyncTaskPostTCflag().execute();

        }
    };

    /**
     * Mirrors the checkbox state onto the accept button, so unticking disables accept again.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener()

    {
        @Override
        public void onCheckedChanged
                (CompoundButton
                 buttonView, boolean isChecked){
            if(isChecked)

            {
                acceptTC.setEnabled(true);
            } else

            {
                acceptTC.setEnabled(false);
            }
        }
    };

    /**
     * Declining sets remember_me to "No", then cleanUp(true) closes dialogs and clears DLAppData
     * before the login target is started.
     */
    View.OnClickListener cancelClick = new View.OnClickListener()

    {
        @Override

        public void onClick (View v){
            Utilities.getInstance().writePreferences("remember_me", "No", context);
            cleanUp(true);

            int badgeCount = Utilities.getInstance().readIntPreferences("BADGE", TermsAndConditionActivity.this);
            Intent loginIntent;
            // A zero badge count opens LoginActivity; any other count picks a component named by
            // the push prefix plus the capped count.
            if (badgeCount == 0)
                loginIntent = new Intent(TermsAndConditionActivity.this, LoginActivity.class);
            else {
                loginIntent = new Intent();
                String packageName = getPackageName();
                int maxNumberOfBadges = 10;
                // Caps the badge at 10, e.g. a count of 3 targets push3 and a count of 15 targets
                // push10.
                int nBadge = badgeCount >= maxNumberOfBadges ? maxNumberOfBadges : badgeCount;
                loginIntent.setComponent(new ComponentName(packageName, "com.att.digitallife.activity.push" + nBadge));
            }

            // CLEAR_TOP removes activities above the target if it is already in the task.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(loginIntent);
            finish();

        }
    };

    /**
     * onPreExecute shows the wait dialog on the UI thread, doInBackground calls setTCFlag off it,
     * and onPostExecute routes the result back on the UI thread.
     */
    private class AsyncTaskPostTCflag extends AsyncTask<Void, Void, BaseMessageString> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

        }

        @Override
        protected BaseMessageString doInBackground(final Void... params) {
            com.att.app2.core.api.rest.message.BaseMessageString bms = null;

            try {
                // A RestServicesException is printed and leaves bms null, which onPostExecute
                // handles like a rejected post.
                bms = DLAppData.instance().getRestManager().getTermsAndConditionService().setTCFlag();
            } catch (RestServicesException e) {
                e.printStackTrace();
            }

            return bms;
        }

        @Override
        protected void onPostExecute(BaseMessageString result) {
            // A cancelled task skips all routing and leaves the dialog as it is.
            if (isCancelled()) {
                return;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Only a non-null result with status string "0" counts as accepted; anything else goes
            // to doLogoutCleanup(false).
            if (result != null && "0".equals(result.status)) {
                // Passed to DigitalLifeMainActivity as an extra; set true only when the long-lived
                // token is the no-quick-login marker.
                boolean noQuickLoginPermission = false;

                // A suspended account or an offline system gets a non-cancelable alert registered
                // with DLAppData, and this activity stays open to host it. Only the active, online
                // branch goes on to open DigitalLifeMainActivity and finish this activity.
                boolean isAccountActive = Utilities.getInstance().isAcccountActive(null);
                if (!isAccountActive) {
                    AccountSuspendedAlert dialog = new AccountSuspendedAlert(TermsAndConditionActivity.this);
                    dialog.setCancelable(false);
                    DLAppData.instance().registerDialog(dialog);
                    dialog.show();
                    return;
                } else if (Utilities.getInstance().isDLCOffline(null)) {
                    SystemOfflineAlert dialog = new SystemOfflineAlert(TermsAndConditionActivity.this);
                    dialog.setCancelable(false);
                    DLAppData.instance().registerDialog(dialog);
                    dialog.show();
                    return;
                } else {
                    // Starts the e-service client and installs a new AppDataController built on
                    // the device data controller before the main activity opens.
                    DLAppData.instance().startEServiceClient(0);

                    AppDataController appDataController = new AppDataController(DLAppData.instance().getDeviceDataController());

                    DLAppData.instance().setAppDataController(appDataController);

                    //save security token
                    if (Utilities.getInstance().isRememberMeChecked(TermsAndConditionActivity.this) && DLAppData.instance().getRestManager() != null) {

                        // The TGuard token is preferred; the long-lived token from user
                        // authentication is used only when it is null. Each is encrypted with
                        // encryptionAES before being stored as rememberMeToken.
                        if (DLAppData.instance().getRestManager().getTGuardToken() != null) {
                            String encryptedString = Utilities.getInstance().encryptionAES(DLAppData.instance().getRestManager().getTGuardToken(), context);
                            Utilities.getInstance().writePreferences("rememberMeToken", encryptedString, TermsAndConditionActivity.this.context);
                            if (userName != null) // remember username
                                Utilities.getInstance().writePreferences("rememberUserName", userName, TermsAndConditionActivity.this.context);
                            Utilities.getInstance().writePreferences("show_username", "yes", TermsAndConditionActivity.this.context);
                        } else if ((DLAppData.instance().getUserAuthentication().getLongLiveToken()) != null) {
                            // The marker "NO_QUICK_LOGIN_PERMISSION" is compared ignoring case.
                            // When it matches, remember-me is turned off, the stored token is
                            // blanked, the username is hidden, and the flag tells the main
                            // activity.
                            if (!"NO_QUICK_LOGIN_PERMISSION".equalsIgnoreCase(DLAppData.instance().getUserAuthentication().getLongLiveToken())) {
                                String encryptedString = Utilities.getInstance().encryptionAES(DLAppData.instance().getUserAuthentication().getLongLiveToken(), context);
                                Utilities.getInstance().writePreferences("rememberMeToken", encryptedString, TermsAndConditionActivity.this.context);
                                if (userName != null) // remember username
                                    Utilities.getInstance().writePreferences("rememberUserName", userName, TermsAndConditionActivity.this.context);
                                Utilities.getInstance().writePreferences("show_username", "yes", TermsAndConditionActivity.this.context);
                            } else {
                                Utilities.getInstance().writePreferences("remember_me", "No", DigitalLifeApplication.getAppContext());
                                Utilities.getInstance().writePreferences("rememberMeToken", "", DigitalLifeApplication.getAppContext());
                                Utilities.getInstance().writePreferences("show_username", "no", TermsAndConditionActivity.this.context);
                                noQuickLoginPermission = true;
                            }
                        }
                    }
                }
                // Reached only through the active, online branch, since the alert branches return
                // early.
                Intent intent = new Intent(context, DigitalLifeMainActivity.class);
                intent.putExtra("APP_VERSION", Utilities.getInstance().readPreferences("app_version", TermsAndConditionActivity.this.context));
                intent.putExtra("NO_QUICK_LOGIN_PERMISSION", noQuickLoginPermission);
                startActivity(intent);
                finish();
                // Marks the session alive after the hand-off; TransparentActivity.onResume reads
                // this flag to decide whether to log out.
                DLAppData.instance().isSessionAlive = true;

            } else {

                // Passing false skips the preference clearing and only normalizes DLAppData before
                // opening the login target.
                doLogoutCleanup(false);
            }
        }
    }
  /* Clean up level for App processing based on Alert or full cleanup to exit the app */
    private void cleanUp(boolean isLogout) {
        if(isLogout) {
            DLAppData.instance().closeAllDialogs();
            DLAppData.instance().stopEServiceClient();
            DLAppData.instance().setRestManager(null);
            Utilities.getInstance().cleanTemporaryFiles();
            DLAppData.instance().clearInstance();
        }else {
            DLAppData.instance().closeApp();
        }
    }

    /**
     * Logout activity
     * @param isHandleGlobalLogout
     */
    public void doLogoutCleanup(boolean isHandleGlobalLogout) {
        LLog.d("termsAndConditionLogout");

        // Remember-me is read before normalizeInstance resets DLAppData state.
        boolean isRemembered = Utilities.getInstance().isRememberMeChecked(DigitalLifeApplication.getAppContext());
        DLAppData.instance().normalizeInstance();
        if(isHandleGlobalLogout && isRemembered){
            Utilities.getInstance().writePreferences("remember_me", "No", context);
            Utilities.getInstance().writePreferences("rememberMeToken", "", context);
            Utilities.getInstance().writePreferences("show_username", "no", context);
            int badgeCount  = Utilities.getInstance().readIntPreferences("BADGE",TermsAndConditionActivity.this);
            Intent loginIntent;
            if (badgeCount == 0)
                loginIntent = new Intent(this, LoginActivity.class);
            else {
                loginIntent = new Intent();
                String packageName = getPackageName();
                int maxNumberOfBadges = 10;                //Max Number of Notification Icons supported
                // Same cap as in cancelClick: a count of 12 targets push10, while 7 targets push7.
                int nBadge = (badgeCount >= maxNumberOfBadges ) ? maxNumberOfBadges : badgeCount;
                loginIntent.setComponent(new ComponentName(packageName, "com.att.digitallife.activity.push" + nBadge));
            }
            startActivity(loginIntent);
            finish();
        }
        else{
            int badgeCount = Utilities.getInstance().readIntPreferences("BADGE", TermsAndConditionActivity.this);
            Intent loginIntent;
            if (badgeCount == 0)
                loginIntent = new Intent(this, LoginActivity.class);
            else {
                loginIntent = new Intent();
                String packageName = getPackageName();
                int maxNumberOfBadges = 10;              //Max Number of Notification Icons supported
                int nBadge = (badgeCount >= maxNumberOfBadges) ? maxNumberOfBadges : badgeCount;
                loginIntent.setComponent(new ComponentName(packageName, "com.att.digitallife.activity.push" + nBadge));
            }
            startActivity(loginIntent);
            finish();
        }
    }
}
