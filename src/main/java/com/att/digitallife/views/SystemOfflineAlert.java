/*
 * Full-screen dialog over an Activity that offers three actions wired up in onCreate. A fix button
 * resolves a support or help URL and hands it to GetATSWebTokenTask. A my-account button loads an
 * account page into the embedded WebView, carrying session cookies and a Referer header. A logout
 * button dismisses the dialog and resets or closes application state. onCreate must run before
 * onClick, since it sets the WebView, progress dialog and URL strings the handlers use.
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
import android.widget.TextView;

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

public  class SystemOfflineAlert extends AlertDialog implements View.OnClickListener
{
	Activity mActivity;
	private static final String REFER = "Referer"; //do not change it
	private static final String HTTPS = "https://";
    private String strMyAccountURL = "";
	/**
	 * Reused across clicks; each load puts the same Referer key again, replacing the earlier
	 * value.
	 */
	private Map extraHeaders = new HashMap();
	ProgressDialog progressBar;
	WebView webView;
    /**
     * Set by showProgressBar and cleared on the first finished page, so the progress dialog is
     * dismissed once per account load.
     */
    private boolean isProgressBarVisible = false;
	/**
	 * Only set for international users. When it is null the fix button is hidden and the
	 * international branch of onClick is skipped.
	 */
	private String intlHelpUrl = null;

	public SystemOfflineAlert(Activity mActivity){
		 super(mActivity);
		 this.mActivity = mActivity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
    	setContentView(R.layout.system_offline_alert);
		// The runnable runs on this thread's looper 200 ms after onCreate returns and moves
		// accessibility focus to the header, if the header exists.
		Handler handler = new Handler();
		Runnable r = new Runnable() {

			@Override
			public void run() {
				TextView previousTxtView =(TextView) findViewById(R.id.messageHeader);
				if(previousTxtView!=null){
					previousTxtView.setFocusable(true);
					previousTxtView.performAccessibilityAction(
							AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
				}
			}
		};
		handler.postDelayed(r, 200); // have the delay of 0.2 second
    	findViewById(R.id.fixButton).setOnClickListener(this);
    	findViewById(R.id.myAccountButton).setOnClickListener(this);
    	findViewById(R.id.logoutButton).setOnClickListener(this);
    	
    	android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
    	TextView errorMessage = (TextView) findViewById(R.id.message);
    	// International users lose the account button, and also the fix button when no general
    	// help URL is configured. Non-master users lose the account button and get a different
    	// message.
    	if(DLAppData.instance().isInternational()){
    		findViewById(R.id.myAccountButton).setVisibility(View.GONE);
			intlHelpUrl = DLAppData.instance().getRestManager().getHelpURLs().getGeneral();
			if(intlHelpUrl == null){
				findViewById(R.id.fixButton).setVisibility(View.GONE);
			}
    	}
    	if(!DLAppData.instance().getUserAuthentication().isMaster())
    	{
    		findViewById(R.id.myAccountButton).setVisibility(View.GONE);
    		errorMessage.setText(R.string.system_dlc_offline_message_subuser);
    	}
    	// Filling both dimensions stretches the dialog over the whole window.
    	params.height = WindowManager.LayoutParams.FILL_PARENT;
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(params);
        
        // Outside touches do not dismiss the dialog, which leaves the buttons and back as the only
        // ways out.
        setCanceledOnTouchOutside(false);
        strMyAccountURL = this.getContext().getResources().getString(R.string.MY_ACCOUNT_URL);
        webView = (WebView) findViewById(R.id.webView);
        progressBar = new ProgressDialog(mActivity);
	}
	
	@Override
    public void onClick(View view)
    {
		int id = view.getId();
		try{
			DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
		}catch(Exception e){}
    	if(R.id.fixButton == id)
    	{
			// Uses the support URL of the first device whose GUID is "0", with DEVICE_EDUCATION
			// replaced by OFFLINE. If no such device exists nothing is launched, and an empty
			// device list returns at once.
			if(!DLAppData.instance().isInternational()){
				if(DLAppData.instance().getRestManager().getDeviceService().getUserDevices() != null && DLAppData.instance().getRestManager().getDeviceService().getUserDevices().size()>0 ){
						String dlcRefUrl = null;
						for(Device device: DLAppData.instance().getRestManager().getDeviceService().getUserDevices()){
							if("0".equals(device.getDeviceGuid())){
								dlcRefUrl = device.getSupportUrl();
								break;
							}
						}
						if(dlcRefUrl != null){
							dlcRefUrl = dlcRefUrl.replace("DEVICE_EDUCATION", "OFFLINE");
							GetATSWebTokenTask getATSWebTokenTask = new GetATSWebTokenTask(getContext(), dlcRefUrl);
							getATSWebTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
				}else{
					return;
				}
			}else if(DLAppData.instance().isInternational() && intlHelpUrl != null){
				String dlcRefUrl = null;
				if(intlHelpUrl.contains(":")){
					dlcRefUrl = intlHelpUrl;
				}else{
					dlcRefUrl = HTTPS+DLAppData.instance().getRestManager().getHost()+"/"+intlHelpUrl;
				}
				GetATSWebTokenTask getATSWebTokenTask = new GetATSWebTokenTask(getContext(), dlcRefUrl);
				getATSWebTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
    	}else if(R.id.myAccountButton == id){
            webView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            // The wide viewport is turned off when the dual-pane resource flag is true.
            webSettings.setUseWideViewPort(!mActivity.getResources().getBoolean(R.bool.is_dual_pane)); //only for phone
            // This one dialog shows the description of any load error, and its OK button has no
            // action beyond closing it.
            final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
            showProgressBar();

            webView.setWebViewClient(new WebViewClient() {
                // Every link followed inside the page is loaded in this WebView after clearing its
                // cache, so navigation never leaves the dialog.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LLog.i("", "Processing webView url click...");
                    view.clearCache(true);
                    view.loadUrl(url);
                    return true;
                };

                public void onPageFinished(WebView view, String url)
                {
                    LLog.i("", "Finished loading URL: " +url);
                    if (progressBar.isShowing() && isProgressBarVisible == true) {
                        progressBar.dismiss();
                        isProgressBarVisible = false;
                    }

                }

                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    alertDialog.setMessage(description);
                    alertDialog.setButton(mActivity.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
                }
            });
            String siteUrl = HTTPS+DLAppData.instance().getRestManager().getHost()+"/"+strMyAccountURL;

            extraHeaders.put(REFER, mActivity.getResources().getString(R.string.REFERER));
            CookieSyncManager.createInstance(webView.getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            String cookieStr = DLAppData.instance().getRestManager().getCookiesString();
            String cookiesSplit[];
            // The REST session cookie string is split on ";" and each piece is set for the REST
            // host, so the WebView request carries the same session.
            cookiesSplit = cookieStr.split(";");
            for(String cookie:cookiesSplit){
                cookieManager.setCookie(DLAppData.instance().getRestManager().getHost(),cookie);
                CookieSyncManager.getInstance().sync();
            }

            webView.clearCache(true);
            webView.loadUrl(siteUrl,extraHeaders);
        }else if(R.id.logoutButton == id)
    	{
    		dismiss();
    		// From LoginActivity only the app data is normalized; from any other activity the app
    		// is closed and the flow below starts again.
    		cleanUp(mActivity instanceof LoginActivity);

    	    // restart the login flow only if this activity is not the login one.
    		if(!(mActivity instanceof LoginActivity))
	    	{
    		    Intent intent = null;
	    	    // Read badge counter
			    int BadgeCount = Utilities.getInstance().readIntPreferences("BADGE", mActivity);
			    if(BadgeCount == 0) {
			    	intent = new Intent(mActivity, LoginActivity.class);
			    } else {
			        intent= new Intent();
			        String packagename = mActivity.getPackageName();
			        BadgeCount = BadgeCount >= 10 ? 10 : BadgeCount;
		            intent.setComponent(new ComponentName(packagename, "com.att.digitallife.activity.push"+BadgeCount));
			    }
		        //this flag ensures that LoginActivity is opened as a new, fresh activity
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	    mActivity.startActivity(intent);
	    	}
    	}
    }

	@Override
	public void onBackPressed() {
		// After the default back handling, a visible WebView steps back through its history or is
		// hidden once it has no more history.
		super.onBackPressed();
		if(webView != null && webView.getVisibility() == View.VISIBLE){
			if(webView.canGoBack()){
				webView.goBack();
			}else{
				webView.setVisibility(View.GONE);
			}
		}
	}

	private void cleanUp(boolean isMessageOnly)
    {
         //Clear the WebView data so that if we login again the WebView shouldn't have old credentials.
		if(webView!=null) {
			// The cache is cleared before state is reset or the app is closed.
			webView.clearCache(true);
		}

	    if(isMessageOnly)
	    {
	    	DLAppData.instance().normalizeInstance();
	    }
	    else
	    {
	    	DLAppData.instance().closeApp();
	    }
    }

	/**
	 * The message is styled with a TypefaceSpan over its full length. The progress dialog cannot
	 * be cancelled, so it stays up until onPageFinished dismisses it.
	 */
	private void showProgressBar() {
		SpannableString sString = new SpannableString(
				mActivity.getString(R.string.please_wait));
		sString.setSpan(
				new TypefaceSpan(mActivity, mActivity.getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)),0, sString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		progressBar.setMessage(sString);
		progressBar.setCancelable(false);
		progressBar.show();
		isProgressBarVisible = true;
	}


}
