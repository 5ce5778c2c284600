package com.att.digitallife.activity.loginmodule;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.att.app2.core.DLCoreConst;
import com.att.app2.core.api.rest.ServiceError;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.User.UserAuthentication;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.activity.OutageActivity;
import com.att.digitallife.activity.TermsAndConditionActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.LoadDomainConfigAsyncTask;
import com.att.digitallife.controllers.AppDataController;
import com.att.digitallife.fragments.LoginAsyncTaskFragment;
import com.att.digitallife.interfaces.AsyncTaskListener;
import com.att.digitallife.interfaces.IFingerprintCallback;
import com.att.digitallife.utilities.BiometricUtils;
import com.att.digitallife.utilities.Utilities;
import com.att.digitallife.views.AccountSuspendedAlert;
import com.att.digitallife.views.SystemOfflineAlert;

/**
 * The launcher (also reached through the push1..push10 aliases): sign-in with user id and
 * password, with the remembered token, or with a fingerprint where the user opted in. The sign-in
 * runs in the retained LoginAsyncTaskFragment, whose result leads to the terms and conditions, the
 * outage page, an error message or the main screen.
 */
public class LoginActivity extends FragmentActivity implements AsyncTaskListener, IFingerprintCallback, View.OnClickListener {
    private static final String LOGIN_TASK_TAG = "LoginAsyncTaskFragment";
    private static final int MAX_FINGERPRINT_FAILURES = 3;

    private LoginAsyncTaskFragment loginTask;
    private EditText etUserId;
    private EditText etPassword;
    private CheckBox cbRememberMe;
    private View tvFingerprint;
    private ProgressDialog progressDialog;
    private BiometricPrompt biometricPrompt;
    private int fingerprintFailures;
    /** The id typed for the sign-in under way; null for a token sign-in. */
    private String userId;
    private boolean rememberMe;
    /** The sign-in that waits for the licence to be accepted. */
    private Runnable pendingSignIn;
    private AlertDialog eulaDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a digitallife:// link is opened once the session exists
        if (getIntent().getData() != null) {
            DLAppData.instance().deepData = getIntent().getData();
        }
        // started (e.g. from a notification) while signed in: back to the running main screen
        if (DLAppData.instance().isSessionAlive) {
            startActivity(new Intent(this, DigitalLifeMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    .setData(getIntent().getData()).putExtras(getIntent()));
            finish();
            return;
        }
        setContentView(R.layout.login_screen);

        etUserId = (EditText) findViewById(R.id.etUserId);
        etPassword = (EditText) findViewById(R.id.etPassword);
        cbRememberMe = (CheckBox) findViewById(R.id.cbRememberMe);
        tvFingerprint = findViewById(R.id.tvFingerprint);
        findViewById(R.id.btnSignIn).setOnClickListener(this);
        findViewById(R.id.tvForgotUserId).setOnClickListener(this);
        findViewById(R.id.tvForgotPassword).setOnClickListener(this);
        findViewById(R.id.btnNewUser).setOnClickListener(this);
        tvFingerprint.setOnClickListener(this);

        Utilities utilities = Utilities.getInstance();
        if (utilities.isRememberMeChecked(this)) {
            cbRememberMe.setChecked(true);
            if ("yes".equalsIgnoreCase(utilities.readPreferences("show_username", this))) {
                etUserId.setText(utilities.readPreferences("rememberUserName", this));
            }
        }
        cbRememberMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ConfigProperties config = DLAppData.instance().getDomainConfig();
                if (isChecked && config != null && config.getRememberMeWarning() != null) {
                    showMessage(getString(R.string.login_screen_remember_me), config.getRememberMeWarning());
                }
            }
        });
        tvFingerprint.setVisibility(canUseFingerprint() ? View.VISIBLE : View.GONE);

        loginTask = (LoginAsyncTaskFragment) getFragmentManager().findFragmentByTag(LOGIN_TASK_TAG);
        if (loginTask == null) {
            loginTask = new LoginAsyncTaskFragment();
            getFragmentManager().beginTransaction().add(loginTask, LOGIN_TASK_TAG).commit();
            // attached now, so it reports this sign-in's start
            getFragmentManager().executePendingTransactions();
        }

        new LoadDomainConfigAsyncTask(this, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // a plain start signs in by itself with the remembered token; not after a sign-out or a
        // time-out, which come with APP_VERSION or hard_close_app_timeout
        if (savedInstanceState == null && rememberedToken() != null && !getIntent().hasExtra("APP_VERSION")
                && !getIntent().hasExtra("hard_close_app_timeout")) {
            if (canUseFingerprint()) {
                showFingerprintPrompt();
            } else if (utilities.isRememberMeChecked(this)) {
                signInWithToken();
            }
        }
    }

    /**
     * An alert's Log Out, its only way to close, drops the app's data and the domain config with it:
     * both are made again as onCreate does, the data (in the task's constructor) on the main thread,
     * where its handler has to be made.
     */
    private final DialogInterface.OnDismissListener afterAlertLogOut = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            new LoadDomainConfigAsyncTask(LoginActivity.this, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }

    /**
     * The remembered token in clear, or null when there is none.
     */
    private String rememberedToken() {
        String stored = Utilities.getInstance().readPreferences("rememberMeToken", this);
        if (stored == null || stored.isEmpty() || "value".equalsIgnoreCase(stored)) {
            return null;
        }
        String token = Utilities.getInstance().decryptionAES(stored, this);
        return (token == null || token.isEmpty() || "value".equalsIgnoreCase(token)) ? null : token;
    }

    private boolean canUseFingerprint() {
        return Utilities.getInstance().isTouchIDChecked(this) && BiometricUtils.isFingerprintAvailable(this)
                && rememberedToken() != null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSignIn) {
            signIn();
        } else if (id == R.id.tvFingerprint) {
            showFingerprintPrompt();
        } else if (id == R.id.tvForgotUserId) {
            startActivity(new Intent(this, NoUserIDActivity.class));
        } else if (id == R.id.tvForgotPassword) {
            startActivity(new Intent(this, NoPasswordActivity.class));
        } else if (id == R.id.btnNewUser) {
            ConfigProperties config = DLAppData.instance().getDomainConfig();
            if (config != null && config.getSCP_N2WUrl() != null) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(onServer(config.getSCP_N2WUrl()))));
            }
        }
    }

    /**
     * Signs in with the typed id and password; with no password typed for the remembered id, with
     * the remembered token.
     */
    private void signIn() {
        if (!eulaAccepted(new Runnable() {
            @Override
            public void run() {
                signIn();
            }
        })) {
            return;
        }
        String typedId = etUserId.getText().toString().trim();
        String password = etPassword.getText().toString();
        Utilities.getInstance().hideKeyboard(this);
        if (password.isEmpty() && rememberedToken() != null
                && typedId.equalsIgnoreCase(Utilities.getInstance().readPreferences("rememberUserName", this))) {
            signInWithToken();
        } else if (typedId.isEmpty() || password.isEmpty()) {
            showMessage(getString(R.string.loginFail), getString(R.string.user_profile_blank_validation_error));
        } else {
            userId = typedId;
            rememberMe = cbRememberMe.isChecked();
            loginTask.performLogin(typedId, password, rememberMe);
        }
    }

    private void signInWithToken() {
        if (!eulaAccepted(new Runnable() {
            @Override
            public void run() {
                signInWithToken();
            }
        })) {
            return;
        }
        userId = null;
        rememberMe = Utilities.getInstance().isRememberMeChecked(this);
        loginTask.performLogin(rememberedToken());
    }

    /**
     * Whether the licence is accepted; if not, shows it, and its Accept runs the sign-in given.
     */
    private boolean eulaAccepted(Runnable signIn) {
        if ("Yes".equalsIgnoreCase(Utilities.getInstance().readPreferences("eula_accepted", this))) {
            return true;
        }
        pendingSignIn = signIn;
        runEulaTask();
        return false;
    }

    private void showFingerprintPrompt() {
        biometricPrompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(this), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                onAuthenticated();
            }

            @Override
            public void onAuthenticationFailed() {
                fingerprintFailures++;
                if (fingerprintFailures >= MAX_FINGERPRINT_FAILURES) {
                    onFailedThrice();
                } else {
                    onFailedOnce(false);
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                // the system blocks the sensor after too many attempts
                if (errorCode == BiometricPrompt.ERROR_LOCKOUT || errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
                    onFailedOnce(true);
                } else {
                    onError();
                }
            }
        });
        biometricPrompt.authenticate(new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.login_screen_fingerprint))
                .setNegativeButtonText(getString(R.string.cancel))
                .build());
    }

    @Override
    public void onAuthenticated() {
        fingerprintFailures = 0;
        signInWithToken();
    }

    /**
     * Cancelled or failed prompt: the user signs in with the password.
     */
    @Override
    public void onError() {
        etPassword.requestFocus();
    }

    @Override
    public void onFailedOnce(boolean activateBlockMode) {
        if (activateBlockMode) {
            blockFingerprint();
        } else {
            Toast.makeText(this, R.string.login_fingerprint_not_recognized, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailedThrice() {
        biometricPrompt.cancelAuthentication();
        blockFingerprint();
    }

    /**
     * Fingerprint sign-in is off until the next start; the password is needed.
     */
    private void blockFingerprint() {
        tvFingerprint.setVisibility(View.GONE);
        showMessage(getString(R.string.loginFail), getString(R.string.login_fingerprint_blocked));
    }

    /** A page of the domain config given as a path is on the service host. */
    private String onServer(String url) {
        return url.contains("://") ? url : "https://" + DLAppData.instance().getServerURL() + url;
    }

    /**
     * Called by LoadDomainConfigAsyncTask: the domain offers registering new users.
     */
    public void ShowHideNewUserRegistrationButton(boolean show) {
        findViewById(R.id.btnNewUser).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Called by LoadDomainConfigAsyncTask, and by a sign-in, while the licence (EULA) is not
     * accepted: it must be accepted before signing in, and Accept lets the waiting sign-in go on;
     * declining closes the app.
     */
    public void runEulaTask() {
        ConfigProperties config = DLAppData.instance().getDomainConfig();
        WebView eula = new WebView(this);
        if (config != null && config.getEulaUrl() != null) {
            eula.loadUrl(onServer(config.getEulaUrl()));
        }
        if (eulaDialog != null) {
            eulaDialog.dismiss();
        }
        eulaDialog = new AlertDialog.Builder(this)
                .setView(eula)
                .setCancelable(false)
                .setPositiveButton(R.string.login_eula_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utilities.getInstance().writePreferences("eula_accepted", "Yes", LoginActivity.this);
                        if (pendingSignIn != null) {
                            pendingSignIn.run();
                        }
                    }
                })
                .setNegativeButton(R.string.login_eula_decline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onPreExecute() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    @Override
    public void onProgressUpdate(int percentCompleted) {
    }

    @Override
    public void onCancelled() {
        dismissProgress();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The sign-in result: 0 signed in, 100 the data could not be loaded, or a ServiceError whose
     * status -500.999 means an outage and whose content tells the reason (101 set-up not done,
     * 300 temporary password, 8 no answer, or the server's text).
     */
    @Override
    public void onPostExecute(Object result) {
        dismissProgress();
        if (result instanceof Integer && (Integer) result == 0) {
            onSignedIn();
        } else if (result instanceof ServiceError && "-500.999".equals(((ServiceError) result).status)) {
            Intent outage = new Intent(this, OutageActivity.class);
            outage.putExtra("tcHostUrl", DLAppData.instance().getServerURL());
            outage.putExtra("PAGE_MESSAGE", ((ServiceError) result).content);
            startActivity(outage);
        } else if (result instanceof ServiceError) {
            String content = ((ServiceError) result).content;
            int message = R.string.loginFailDescription;
            if ("101".equals(content)) {
                message = R.string.login_error_setup;
            } else if ("300".equals(content)) {
                message = R.string.login_error_temp_password;
            } else if ("8".equals(content) && !Utilities.getInstance().isNetworkAvailable()) {
                message = R.string.login_error_code_no_network;
            } else if (DLCoreConst.USER_SOFT_LOCKED.equals(content) || DLCoreConst.USER_HARD_LOCKED.equals(content)) {
                message = R.string.login_error_locked;
            } else if (DLCoreConst.USER_INVALID_ID_OR_PASSWORD.equals(content)) {
                message = R.string.login_error_invalid;
            }
            showMessage(getString(R.string.loginFail), getString(message));
        } else {
            showMessage(getString(R.string.loginFail), getString(R.string.login_error_load));
        }
    }

    private void onSignedIn() {
        Utilities utilities = Utilities.getInstance();
        UserAuthentication user = DLAppData.instance().getUserAuthentication();
        // the home place already on the server (made earlier or on another phone) is the one geofencing watches
        for (Device place : DLAppData.instance().getDevicesofType("zos-place")) {
            DLAppData.instance().InitializeHomeGeofenceData(place);
        }
        // counts the sign-ins for the review prompt until it is settled (4000)
        int signIns = utilities.readIntPreferences("times_logged_on", this);
        if (signIns < 4000) {
            utilities.writeIntPreferences("times_logged_on", signIns + 1, this);
        }
        utilities.writePreferences("remember_me", rememberMe ? "Yes" : "No", this);
        if (userId != null && rememberMe) {
            utilities.writePreferences("rememberUserName", userId, this);
        }

        if (!user.isTcAccepted()) {
            Intent terms = new Intent(this, TermsAndConditionActivity.class);
            terms.putExtra("tcHostUrl", DLAppData.instance().getServerURL());
            terms.putExtra("rememberUserName", rememberMe ? userId : null);
            startActivity(terms);
            finish();
            return;
        }
        // a suspended account or an offline system is told here, and the user stays
        if (!utilities.isAcccountActive(null)) {
            AccountSuspendedAlert alert = new AccountSuspendedAlert(this);
            alert.setCancelable(false);
            DLAppData.instance().registerDialog(alert);
            alert.setOnDismissListener(afterAlertLogOut);
            alert.show();
            return;
        }
        if (utilities.isDLCOffline(null)) {
            SystemOfflineAlert alert = new SystemOfflineAlert(this);
            alert.setCancelable(false);
            DLAppData.instance().registerDialog(alert);
            alert.setOnDismissListener(afterAlertLogOut);
            alert.show();
            return;
        }
        DLAppData.instance().startEServiceClient(0);
        DLAppData.instance().setAppDataController(new AppDataController(DLAppData.instance().getDeviceDataController()));

        // the token that signs in next time; a long-lived token may say quick sign-in is not allowed
        boolean noQuickLoginPermission = false;
        if (rememberMe || utilities.isTouchIDChecked(this)) {
            String token = DLAppData.instance().getRestManager().getTGuardToken();
            if (token == null && "NO_QUICK_LOGIN_PERMISSION".equalsIgnoreCase(user.getLongLiveToken())) {
                noQuickLoginPermission = true;
                utilities.writePreferences("remember_me", "No", this);
                utilities.writePreferences("rememberMeToken", "", this);
                utilities.writePreferences("show_username", "no", this);
            } else {
                if (token == null) {
                    token = user.getLongLiveToken();
                }
                if (token != null) {
                    utilities.writePreferences("rememberMeToken", utilities.encryptionAES(token, this), this);
                    utilities.writePreferences("show_username", "yes", this);
                }
            }
        } else {
            utilities.writePreferences("rememberMeToken", "", this);
            utilities.writePreferences("show_username", "no", this);
        }

        Intent main = new Intent(this, DigitalLifeMainActivity.class).putExtras(getIntent()); // what a tapped notification carries
        main.putExtra("APP_VERSION", utilities.readPreferences("app_version", this));
        main.putExtra("NO_QUICK_LOGIN_PERMISSION", noQuickLoginPermission);
        startActivity(main);
        finish();
        DLAppData.instance().isSessionAlive = true;
    }

    private void showMessage(String title, String message) {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_general_confirmation, null);
        ((TextView) layout.findViewById(R.id.tvConfirmationDialogTitle)).setText(title);
        ((TextView) layout.findViewById(R.id.tvConfirmationDialogInfo)).setText(message);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        layout.findViewById(R.id.btnConfirmationDialogOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setView(layout, 0, 0, 0, 0);
        dialog.show();
    }
}
