/*
 * A full-screen dialog over an Activity for a suspended account, with three buttons that all go to
 * one onClick: fix, open the account page in an embedded WebView, or log out. What it shows
 * depends on whether the signed-in user is the master user: that user gets a payment button and a
 * short message and no fix button, while anyone else gets the fix button and a sub-user message
 * and no account button. The account page loads with the REST session cookies copied into
 * CookieManager and a Referer header, behind a progress dialog. onCreate must run before onClick,
 * because it creates webView and progressBar.
 */
package com.att.digitallife.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.loginmodule.LoginActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;

import java.util.HashMap;
import java.util.Map;

public class AccountSuspendedAlert extends AlertDialog implements View.OnClickListener{
    /**
     * Set in onCreate and used by the account button, onBackPressed and cleanUp.
     */
    WebView webView ;
    private static final String HTTPS = "https://";
    String strMyAccountURL = "";
    /**
     * This holds only the Referer header and is reused on every account click, where put
     * overwrites the previous value.
     */
    private Map extraHeaders = new HashMap();
    /**
     * showProgressBar sets this, and whichever of onPageFinished or the login-page check dismisses
     * first clears it, so each show is dismissed once.
     */
    private boolean isProgressBarVisible = false;
    ProgressDialog progressBar;
    Activity mActivity;

    public AccountSuspendedAlert(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_suspended_alert);
        Handler handler = new Handler();
        // Accessibility focus moves to the header after a 500 ms delay, once the content is
        // showing. The null check guards a layout without that view.
        handler.postDelayed(new Runnable() {
            public void run() {
                TextView messageHeader = (TextView) findViewById(R.id.messageHeader);
                if(messageHeader != null) {
                    messageHeader.setFocusable(true);
                    messageHeader.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                }
            }
        }, 500);
        View fixButton = findViewById(R.id.fixButton);
        fixButton.setOnClickListener(this);
        Button myAccountButton =(Button) findViewById(R.id.myAccountButton);
        myAccountButton.setOnClickListener(this);

        View logoutButton = findViewById(R.id.logoutButton);
        TextView message = (TextView) findViewById(R.id.message);
        logoutButton.setOnClickListener(this);
        WindowManager.LayoutParams lParams = getWindow().getAttributes();
        // This looks up the same view as message above, and the two master checks below set its
        // text.
        TextView msg = (TextView) findViewById(R.id.message);
        if(!DLAppData.instance().getUserAuthentication().isMaster()){
            findViewById(R.id.myAccountButton).setVisibility(View.GONE);
            msg.setText(R.string.account_suspended_message_subuser);
        }
        // Both dimensions are MATCH_PARENT so the dialog fills the window.
        lParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        lParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lParams);
        // A tap outside does not close the dialog.
        setCanceledOnTouchOutside(false);
        strMyAccountURL="/dlosf/manage/v2/jsp/billingnpayment/Main.jsp";
        webView = (WebView)findViewById(R.id.webView);
        // Created once here and reused by showProgressBar on each account click.
        progressBar = new ProgressDialog(mActivity);
        if(DLAppData.instance().getUserAuthentication().isMaster()){
            fixButton.setVisibility((View.GONE));
            myAccountButton.setText(mActivity.getString(R.string.make_payment));
            message.setText(mActivity.getString(R.string.account_suspended_message_short));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        try{
            DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
        }catch (Exception e){}

        if (R.id.fixButton == id) {
            if(!DLAppData.instance().isInternational()){
                // Outside the international case, fix acts only when at least one user device
                // exists. Otherwise the click does nothing.
                if(DLAppData.instance().getRestManager().getDeviceService().getUserDevices() != null && DLAppData.instance().getRestManager().getDeviceService().getUserDevices().size() > 0) {
                    Device device = DLAppData.instance().getRestManager().getDeviceService().getUserDevices().get(0);
                    String url =  device.getSupportUrl();
                    // Only the part of the first device's support URL before "&goto=workflow" (all
                    // of it when that is missing) is passed on to the token task.
                    int workflowIndex = url.indexOf("&goto=workflow");
                    String supportUrl = workflowIndex >= 0 ? url.substring(0, workflowIndex) : url;
                    new GetATSWebTokenTask(getContext(), supportUrl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }else {
                // A null help URL becomes empty, and any URL without ":" is treated as relative
                // and prefixed with the HTTPS scheme, the host and a slash. "help/x" becomes the
                // scheme, then host/help/x, and an empty URL becomes just the host and a slash.
                String helpURL = DLAppData.instance().getRestManager().getHelpURLs().getGeneral();
                if ( helpURL == null ) {
                    helpURL = "";
                }
                if ( ! helpURL.contains(":") ) {
                    helpURL = HTTPS + DLAppData.instance().getRestManager().getHost() + "/" + helpURL;
                }
                new GetATSWebTokenTask(getContext(), helpURL).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else if (R.id.myAccountButton == id) {
            webView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            settings.setUseWideViewPort(!mActivity.getResources().getBoolean(R.bool.is_dual_pane));

            // The error dialog is built once per click so that every later load error reuses the
            // same dialog.
            final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
            showProgressBar();

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading( WebView view, String url ) {
                    LLog.i("", "Processing webView url click...");
                    // Reaching a URL that contains login.html is taken as an expired session: the
                    // progress dialog closes, the WebView hides and a toast appears, and that page
                    // is never loaded. Returning true stops the WebView from loading on its own,
                    // so any other URL is loaded here after the cache is cleared.
                    if (url.contains("login.html")){

                        if ( progressBar.isShowing() && isProgressBarVisible ) {
                            progressBar.dismiss();
                            isProgressBarVisible = false;
                        }
                        webView.setVisibility(View.GONE);
                        Toast.makeText(mActivity, mActivity.getString(R.string.session_expired), Toast.LENGTH_LONG).show();
                    } else {
                        view.clearCache(true);
                        view.loadUrl(url);
                    }
                    return true;
                }

                @Override
                public void onPageFinished( WebView view, String url) {
                    LLog.i("", "Finished loading URL: " + url);
                    if ( progressBar.isShowing() && isProgressBarVisible ) {
                        progressBar.dismiss();
                        isProgressBarVisible = false;
                    }
                }

                @Override
                public void onReceivedError( WebView view, int errorCode, String description, String failingUrl) {
                    // The error text replaces the dialog message, and the OK button only closes
                    // it.
                    alertDialog.setMessage(description);
                    alertDialog.setButton(mActivity.getString(R.string.btn_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    return;
                                }
                            });
                    alertDialog.show();
                }
            });
            String myAccountURL = DLAppData.instance().getRestManager().getHost();
            String url = "";
            // The address is the scheme, then the host, a slash and the account path.
            url=myAccountURL +"/"+strMyAccountURL;
            url = HTTPS + url;
            extraHeaders.put("Referer", mActivity.getResources().getString(R.string.REFERER) );
            CookieSyncManager cookieSyncMgr = CookieSyncManager.createInstance(webView.getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            // The REST cookie string is split on ";" and each piece is set for the host, syncing
            // after each one, so the page request carries the app session.
            for(String cookie:DLAppData.instance().getRestManager().getCookiesString().split(";")){
                cookieManager.setCookie(DLAppData.instance().getRestManager().getHost(),cookie);
                cookieSyncMgr.sync();
            }
            webView.clearCache(true);
            webView.loadUrl(url, extraHeaders);

        } else if (R.id.logoutButton == id) {
            // The dialog is dismissed before cleanup, and cleanup depends on whether the host
            // activity is the login screen, in which case no new activity is started.
            dismiss();
            boolean isLoginActivity = false;
            if(mActivity instanceof LoginActivity){
                isLoginActivity = true;
            }
            cleanUp(isLoginActivity);
            if(!(mActivity instanceof LoginActivity)) {
                // A badge count of 0 opens LoginActivity. Otherwise the class name is built from
                // the base name plus the count capped at 10, so a count of 14 gives the name
                // ending in push10.
                int badgeCount = Utilities.getInstance().readIntPreferences("BADGE", mActivity);
                Intent startIntent;
                if (badgeCount == 0) {
                    startIntent = new Intent(mActivity, LoginActivity.class);
                } else {
                    startIntent = new Intent();
                    String packageName = mActivity.getPackageName();
                    if (badgeCount >= 10) {
                        badgeCount = 10;
                    }
                    String className = "com.att.digitallife.activity.push" + badgeCount;
                    startIntent.setComponent(new ComponentName(packageName, className));
                }
                startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(startIntent);
            }
        }
    }

    /**
     * Under the login screen, the app state is taken apart piece by piece while that activity is
     * kept. Anywhere else, closeApp does the teardown. In both cases the web cache is cleared,
     * which needs the webView that onCreate set.
     */
    private void cleanUp(boolean isLoginActivity) {
        if(isLoginActivity){
            DLAppData.instance().closeAllDialogs();
            DLAppData.instance().stopEServiceClient();
            DLAppData.instance().setRestManager(null);
            Utilities.getInstance().cleanTemporaryFiles();
            DLAppData.instance().clearInstance();
        }else{
            DLAppData.instance().closeApp();
        }


        // clear cache
        webView.clearCache(true);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, a visible WebView goes one step back in its history, or
        // hides when it has none.
        if(webView != null && webView.getVisibility() == View.VISIBLE){
            if(webView.canGoBack()){
                webView.goBack();
            }else {
                webView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The message is set in the app typeface. The dialog cannot be cancelled, so only the WebView
     * client callbacks close it.
     */
    private void showProgressBar() {
        String title = mActivity.getString(R.string.please_wait);
        SpannableString ss1 = new SpannableString(title);
        ss1.setSpan(new TypefaceSpan(mActivity, mActivity.getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressBar.setMessage(ss1);
        progressBar.setCancelable(false);
        progressBar.show();
        isProgressBarVisible = true;
    }
}
