/*
 * Shows the account's billing portal in a WebView that carries the REST session's cookies, and
 * saves some linked JSP pages as a PDF that is handed to an external viewer. Both
 * onActivityCreated and pageReselected call initializeWebView and then loadDefaultUrl, which
 * builds the portal URL from the REST host and stores it in mainUrl. The WebViewClient routes
 * every tapped link itself. The back key and login pages reload mainUrl. Most other JSP pages go
 * to connectJspPage, which downloads them on a background thread through getOutPutFromUrl and
 * getHttpConnection using the shared cookieHeader. Everything else is reloaded in the view. One
 * ProgressDialog is shown around page loads and downloads, and isProgressBarVisible and
 * finishedLoading track its state.
 */
package com.att.digitallife.fragments.myaccount;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.TLSSocketFactory;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.utilities.TypefaceSpan;
import com.foresee.sdk.ForeSee;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class BillingAndPaymentFragment extends MyAccountFragmentBase {
    private final static String TAG = "BILLING_PAYMENTS";
    protected WebView webViewBillingPayment;
    protected LinearLayout llBillingPaymentHeader;

    private View rootView;
	/**
	 * Created once in onActivityCreated and reused for every load and download. showProgressBar
	 * calls it without a null check, so it must exist before the first page starts.
	 */
	private ProgressDialog progressBar;
    /**
     * Holds the last URL passed to shouldOverrideUrlLoading or finished in onPageFinished. The
     * fallback branch of shouldOverrideUrlLoading reloads it with extraHeaders.
     */
    private String mCurrentUrl;
    private boolean isProgressBarVisible = false;
    /**
     * False from onPageStarted until onPageFinished, so onPage can tell that a load is still
     * running when the page becomes visible again.
     */
    private boolean finishedLoading = false;
    /**
     * Headers sent with every loadUrl call. Referer is put back before each navigation so it is
     * never missing.
     */
    private Map extraHeaders =new HashMap();
    /**
     * Last URL outside the REST host seen in onPageStarted; the session cookies are copied under
     * it.
     */
    private String mNewUrl;
    /**
     * Incremented by doUpdateVisitedHistory while a page is still loading, and reset when a new
     * navigation starts after the previous page finished.
     */
    private int mRedirectedCount = 0;
    
    @Override
    public void onPage() {
        // onPause dismisses the dialog but leaves isProgressBarVisible true, so the isShowing
        // check is what makes the dialog reappear for an unfinished load.
        if (!finishedLoading) {
            if (progressBar == null || !progressBar.isShowing() || !isProgressBarVisible) {
                showProgressBar();
            }
        }
    }

    /**
     * Restores the header and WebView on the UI thread, then re-seeds the cookies and reloads the
     * main billing page from the start.
     */
    public void pageReselected() {
    	
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				llBillingPaymentHeader.setVisibility(View.VISIBLE);
				webViewBillingPayment.setVisibility(View.VISIBLE);
				webViewBillingPayment.setEnabled(true);
			}
		});

        initializeWebView();
        loadDefaultUrl();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_billing_and_payment, container, false);
        ForeSee.registerFragmentView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog must be created before initializeWebView and loadDefaultUrl, because the load
        // they start reaches showProgressBar through onPageStarted.
        progressBar = new ProgressDialog(getActivity());
        webViewBillingPayment = (WebView)rootView.findViewById(R.id.billingPaymentWebview);
        llBillingPaymentHeader = rootView.findViewById(R.id.llBillingPaymentHeader);
        // Set before the first load so the initial request already carries the Referer header.
        this.extraHeaders.put("Referer","https://billing-portal.example");
        // Cookies have to be in CookieManager before loadUrl, or the first request goes out
        // without the session.
        initializeWebView();
        loadDefaultUrl();
    }
    
    
    /**
     * Absolute URL of the main billing page, set by loadDefaultUrl. The back key and the
     * login.html redirect both reload it.
     */
    String   mainUrl; 
    private void loadDefaultUrl() {
        final String url = DLAppData.instance().getDomainConfig() != null &&  DLAppData.instance().getDomainConfig().getBillingUrl() != null ?
                DLAppData.instance().getDomainConfig().getBillingUrl() :
                         "/dlosf/manage/v2/jsp/billingnpayment/Main.jsp";

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://").append(DLAppData.instance().getRestManager().getHost()).append(url);


        //Call billing and payment
        cookieHeader = CookieManager.getInstance().getCookie(urlBuilder.toString());
        mainUrl = urlBuilder.toString();
        webViewBillingPayment.loadUrl(urlBuilder.toString(), this.extraHeaders);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only dismisses a dialog that this fragment showed. The flag stays set so that onPage can
        // restore the dialog.
        if(progressBar != null && progressBar.isShowing() && isProgressBarVisible) {
            progressBar.dismiss();
        }
    }

    private void showProgressBar() {
		// Without an attached activity there are no resources, so a plain message is used.
		// Otherwise the localized text gets a typeface span across its whole length.
		if(getActivity() == null) {
			progressBar.setMessage("Please Wait");
		} else {
			Spannable spannable = new SpannableString(getActivity().getString(R.string.please_wait));
			TypefaceSpan typefaceSpan = new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK));

			// Apply font to span
			spannable.setSpan(typefaceSpan, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			progressBar.setMessage(spannable);
		}

		// Not cancelable, so only the code's own dismiss or hide calls remove the dialog.
		progressBar.setCancelable(false);
        progressBar.show();
        isProgressBarVisible = true;
    }

    /**
     * Downloads the JSP page off the UI thread and opens the result as a PDF. THREAD_POOL_EXECUTOR
     * lets the task run alongside other AsyncTasks instead of queueing behind them on the default
     * serial executor.
     */
    private void connectJspPage(final String strUrl) {

        class GetJspPage extends AsyncTask<String, Void, File> {

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the download, so the spinner appears at once.
                showProgressBar();
            }

            @Override
            protected File doInBackground(String... params) {
                // Reads the captured strUrl; executeOnExecutor is called with no parameters, so
                // params is empty.
                return getOutPutFromUrl(strUrl);
            }

            @Override
            protected void onPostExecute(File outURI) {
                // Runs on the UI thread. The dialog is cleared whether or not the download
                // succeeded.
                if(progressBar != null && progressBar.isShowing() && isProgressBarVisible) {
                    progressBar.dismiss();
                    isProgressBarVisible = false;
                }
                // If the fragment is detached there is no context for FileProvider or the toasts,
                // so the result is dropped.
                if (getContext() == null) {
                    return;
                }
                if(outURI != null) {
                    // The authority string must match the FileProvider declared in the manifest,
                    // or getUriForFile throws.
                    Uri path = FileProvider.getUriForFile(getContext(), "com.att.digitallife.android.phone22.provider", outURI);
                    //Starting the PDF in separate activity
                    try {

                        Intent target = new Intent(Intent.ACTION_VIEW);
                        target.setDataAndType(path, "application/pdf");
                        target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Grants the receiving viewer read access to the content URI for this
                        // intent only.
                        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(target);
                    } catch (ActivityNotFoundException e) {
                        SpannableString toastMessage = new SpannableString(getResources().getString(R.string.require_pdf_reader));
                        TypefaceSpan typefaceSpan = new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK));
                        toastMessage.setSpan(typefaceSpan, 0, toastMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    // A null file means there was a non-200 response, a connection failure or a
                    // write failure.
                    SpannableString toastMessage = new SpannableString(getResources().getString(R.string.generic_system_down_issue));
                    TypefaceSpan typefaceSpan = new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK));
                    toastMessage.setSpan(typefaceSpan, 0, toastMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG).show();
                }
            }
        }

        new GetJspPage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Written on the UI thread by the load callbacks and read on the background thread by
     * getHttpConnection. Whatever value was set last before the request is sent is the one that
     * goes out.
     */
    private String cookieHeader;

    /**
     * Returns the saved file, or null when no stream was obtained or any step failed.
     */
    private File getOutPutFromUrl(String strUrl) {
        File outputFile = null;
        InputStream stream = null;
        FileOutputStream fos = null;
        try {
            stream = getHttpConnection(strUrl);
            // No content was received, so there is no file to show
            if (stream == null) {
                return null;
            }
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // Uses a fixed name in the public Downloads folder, so each download replaces the
            // previous bill.
            outputFile = new File(folder, "ViewBill.pdf");
            if (outputFile.exists()) {
                outputFile.delete();
                outputFile = new File(folder, "ViewBill.pdf");
            }
            fos = new FileOutputStream(outputFile);  //Get OutputStream for NewFile Location
            // Copies in 1 MiB chunks. read returns -1 at end of stream, which ends the loop; with
            // a non-empty buffer it never returns 0.
            int totalSize = 1024 * 1024;

            byte[] buffer = new byte[totalSize];
            int bufferLength = 0;

            while ((bufferLength = stream.read(buffer)) > 0) {
                fos.write(buffer, 0, bufferLength);
            }
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file is deleted, so the caller receives null rather than a
            // truncated PDF.
            if (outputFile != null) {
                outputFile.delete();
                outputFile = null;
            }
        } finally {
            try {
                // Closing again after the successful close in the try block has no effect. This
                // call matters when an exception skipped that close.
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
            try {
                if (stream != null) stream.close();
            } catch (IOException ignored) {
            }
        }
        return outputFile;
    }

    /**
     * Returns the response body only for HTTP 200. Any other code, or an exception inside the try,
     * yields null. Errors from new URL or openConnection are thrown to getOutPutFromUrl, which
     * also ends with null.
     */
    private InputStream getHttpConnection(String strURL) throws IOException {
        InputStream stream = null;
        URL url = new URL(strURL);
        URLConnection connection = url.openConnection();
        try {
            if (connection instanceof HttpsURLConnection) {
                try {
                    SSLContext sslcontext = SSLContext.getInstance(ApiCore.TLS);

                    // Null managers make the context use the platform default key and trust
                    // managers and a default random source.
                    sslcontext.init(null, null, null);
                    SSLSocketFactory NoSSLv3Factory;
                    // On API 19 and below the socket factory is wrapped in TLSSocketFactory; newer
                    // releases use the context's factory directly.
                    if (Build.VERSION.SDK_INT <= 19) {
                        NoSSLv3Factory = new TLSSocketFactory(sslcontext.getSocketFactory());
                    } else {
                        NoSSLv3Factory = sslcontext.getSocketFactory();
                    }
                    ((HttpsURLConnection) connection).setSSLSocketFactory(NoSSLv3Factory);
                } catch (Exception ignored) {
                }
            }
            ((HttpURLConnection) connection).setRequestMethod("GET");
            connection.setRequestProperty("Referer", strURL.substring(0, strURL.indexOf("/dlosf")));
            // Sends the cookie snapshot taken on the UI thread, because HttpURLConnection does not
            // read WebView cookies by itself.
            connection.setRequestProperty("Cookie", cookieHeader);
            connection.connect();
            int response = ((HttpURLConnection) connection).getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                stream = connection.getInputStream();  //Get InputStream for connection
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Replaces all WebView cookies with the REST manager's session cookies under its host, then
     * applies settings, key handling and clients to the view.
     */
    private void initializeWebView(){

        CookieSyncManager cookieSyncMngr= CookieSyncManager.createInstance(webViewBillingPayment.getContext());
        CookieManager cookieManager=CookieManager.getInstance();


        String cookiesString = DLAppData.instance().getRestManager().getCookiesString();


        // Clears old cookies first so that entries from an earlier session do not mix with the
        // current ones.
        cookieManager.removeAllCookie();
        // setCookie takes one cookie per call, so the header-style string is split on ";" and each
        // pair is set separately.
        String[] cookies = cookiesString.split(";");
        for(String cookie : cookies) {
            cookieManager.setCookie(DLAppData.instance().getRestManager().getHost(),cookie);
            cookieSyncMngr.sync();
        }

        webViewBillingPayment.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        WebSettings webSetting = webViewBillingPayment.getSettings();
        webSetting.setJavaScriptEnabled(true);

        //Billing and payments
        webSetting.setUseWideViewPort(true);
        webSetting.setSavePassword(false);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // No caching, so every page load goes to the server with the current cookies.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setAllowContentAccess(true);
        webSetting.setTextSize(WebSettings.TextSize.NORMAL);


        // When the view has history, back does not step back; it reloads the main billing page.
        // Without history it returns false and the activity handles back.
        webViewBillingPayment.setOnKeyListener(new View.OnKeyListener()
        {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {

                    WebView webView = (WebView) v;

                    switch (keyCode)
                    {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack())
                            {
                                // Back always returns to the main billing page
                                extraHeaders.put("Referer","https://billing-portal.example");
                                cookieHeader = CookieManager.getInstance().getCookie(mainUrl);
                                webViewBillingPayment.loadUrl(mainUrl, extraHeaders);

                                return true;
                            }

                            break;
                    }
                }

                return false;
            }
        });


        webViewBillingPayment.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                Toast toast = Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                result.confirm();

                return true;
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                LLog.d("MyApplication", message + " -- From line "
                        + lineNumber + " of "
                        + sourceID);
                super.onConsoleMessage(message, lineNumber, sourceID);
            }
        });


        webViewBillingPayment.setWebViewClient(new WebViewClient(){
        	// True between onPageFinished and the next onPageStarted; it decides whether a history
        	// update counts as a redirect.
        	boolean mIsPageFinished = true;
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LLog.i(TAG, "Processing webview url click...");
                LLog.i(TAG, " loading URL: " + url);
				mCurrentUrl = url;
				extraHeaders.put("Referer","https://billing-portal.example");
                boolean isPDF = false;
                // JSP pages other than Main, EPayRedirect and EPay are downloaded. For example,
                // ".../Statement.jsp" is downloaded, while ".../EPay.jsp" falls to the last branch
                // and loads in the view.
                if (url.contains(".jsp") && !url.contains("Main.jsp") && !url.contains("EPayRedirect.jsp") && !url.contains("EPay.jsp")) {
                    cookieHeader = CookieManager.getInstance().getCookie(url);
                    // Other JSP pages are downloaded as a PDF bill
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(DigitalLifeMainActivity.mainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    } else {
                        connectJspPage(url);
                        isPDF = true;
                    }
                } else if(url.contains("login.html")){

                    cookieHeader = CookieManager.getInstance().getCookie(mainUrl);
                    view.loadUrl(mainUrl, extraHeaders);
                } else{
                    cookieHeader = CookieManager.getInstance().getCookie(url);

                    view.loadUrl(mCurrentUrl, extraHeaders);
                }
                // connectJspPage already shows the dialog in onPreExecute; this call only covers
                // the case where it is not visible yet.
                if (isPDF && (progressBar == null || !progressBar.isShowing() || !isProgressBarVisible)) {
                    showProgressBar();
                }
				// A navigation that starts after the last page finished begins a new redirect
				// count.
				if(mIsPageFinished)
				{
					mRedirectedCount = 0;
				}
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
		url.contains(".jsp");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                LLog.i(TAG, "start loading URL: " + url);

                // Pages outside the REST host also get the session cookies copied under their own
                // URL, and cookieHeader follows them.
                if(!url.contains(DLAppData.instance().getRestManager().getHost())) {
                    mNewUrl = url;
                    CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(webViewBillingPayment.getContext());
                    CookieManager cookieManager = CookieManager.getInstance();


                    String cookiesString = DLAppData.instance().getRestManager().getCookiesString();

                    String[] cookies = cookiesString.split(";");
                    for (String cookie : cookies) {
                        cookieManager.setCookie(mNewUrl, cookie);
                        cookieSyncMngr.sync();
                    }

                    cookieHeader = CookieManager.getInstance().getCookie(mNewUrl);
                }

                // Every page start marks the load as unfinished and shows the dialog if it is not
                // already up.
                mIsPageFinished = false;
                finishedLoading = false;
                if (!finishedLoading) {
                    if (progressBar == null || !progressBar.isShowing() || !isProgressBarVisible) {
                        showProgressBar();
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LLog.i(TAG, "Finished loading URL: " + url);

                mIsPageFinished = true;

				mCurrentUrl = url;
                finishedLoading = true;

                try {
                    if (progressBar != null && progressBar.isShowing() && isProgressBarVisible) {
                        progressBar.dismiss();
                        isProgressBarVisible = false;
                    }
                    // Refreshes the snapshot after the main page loads, so later downloads send
                    // any cookies that page set.
                    if (url.contains("Main.jsp")) {
                        cookieHeader = CookieManager.getInstance().getCookie(url);
                    }
                } catch (Exception e) {
                }
            }

			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
				// History updates that arrive before the page finishes are counted as redirects.
				if(!mIsPageFinished)
					mRedirectedCount++;
			}

			@Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if(progressBar != null && progressBar.isShowing() && isProgressBarVisible) {
                    // hide keeps the dialog instance, so showProgressBar can show it again later.
                    progressBar.hide();
                }

                // A detached fragment cannot build the error dialog.
                if(getActivity() == null) {
                    return;
                }

                LayoutInflater inflater = getActivity().getLayoutInflater();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                final View dialogLayout = inflater.inflate(R.layout.dialog_general_confirmation, null);
                ((TextView) dialogLayout.findViewById(R.id.tvConfirmationDialogTitle)).setText(R.string.camera_daterange_error_title);
                ((TextView) dialogLayout.findViewById(R.id.tvConfirmationDialogInfo)).setText(description);
                final TextView button = (TextView) dialogLayout.findViewById(R.id.btnConfirmationDialogOK);
                final AlertDialog alertDialog = builder.create();
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                // -1 is WebViewClient.ERROR_UNKNOWN; for it only the spinner is hidden and no
                // dialog is shown.
                if (errorCode != -1) {
                    alertDialog.setView(dialogLayout, 0, 0, 0, 0);
                    alertDialog.show();

                    // When accessibility is on, focus moves to the dialog title 500 ms later,
                    // after the dialog has laid out, so the screen reader starts there.
                    final AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
                    final boolean isTalkBackPresent = am.isEnabled();
                    if (isTalkBackPresent) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final TextView textView = (TextView) dialogLayout.findViewById(R.id.tvConfirmationDialogTitle);
                                if (textView != null) {
                                    textView.setFocusable(true);
                                    textView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
                                    textView.setContentDescription(getString(R.string.activity_label_blank_for_cato));
                                }
                            }
                        }, 500);
                    }
                }
            }
        });
    }
}
