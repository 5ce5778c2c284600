/*
 * Shows an account documents page in a WebView and hands the documents it links to over to other
 * viewers. onActivityCreated sets up the WebView, copies the REST session cookies into the WebView
 * cookie store and loads a start URL built from the REST host. A link to a .jsp page other than
 * Main.jsp is not loaded in place but passed to connectJspPage. That method downloads the link on
 * a pool thread into the cache directory through getOutPutFromUrl and getHttpConnection, then on
 * the UI thread opens an HTML result in DocumentsExtendedView and anything else as a PDF. The
 * cookies read when Main.jsp finishes are sent with these downloads only when the link has the
 * start URL's origin, and one progress dialog, tracked by isProgressBarVisible as well as its own
 * isShowing state, serves both page loads and downloads.
 */
package com.att.digitallife.fragments.myaccount;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import androidx.core.content.FileProvider;

import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.TLSSocketFactory;
import com.att.app2.core.util.LLog;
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
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class DocumentsFragment extends MyAccountFragmentBase{

	/**
	 * Created on the UI thread in onActivityCreated, so runnables posted to it from the JavaScript
	 * bridge run on the UI thread.
	 */
	private Handler mHandler;
	protected WebView webView;
	protected LinearLayout llDocumentsHeader;
	/**
	 * URL of the last page that finished loading; the back key checks it to choose between
	 * reloading the start page and going back in history.
	 */
	private String mCurrentUrl;
	private View rootView;
	private ProgressDialog progressBar;
	/**
	 * Set true when the first page finishes and not cleared afterwards, so onPage shows the
	 * progress dialog only before any page is done.
	 */
	private boolean finishedLoading = false;
	/**
	 * True from showProgressBar until a finished page or download dismisses the dialog; dismissal
	 * needs both this flag and isShowing to be true.
	 */
	private boolean isProgressBarVisible = false;
	private static final String TAG = "PERMIT&DOCS";
	/**
	 * Cookies CookieManager holds for Main.jsp when it finishes loading; null until then, and sent
	 * only with downloads whose origin matches the start URL.
	 */
	private String cookieHeader;
	/**
	 * Headers for start page loads: the Referer from resources at first, replaced by a fixed
	 * Referer once the back key has history to use.
	 */
	private Map extraHeaders = new HashMap();
    /**
     * Stays false until onPage is called, and until then onPageStarted does not show the progress
     * dialog.
     */
    private boolean onPage = false;
    /**
     * Start URL (https, the REST host, then a resource path) and the origin isSessionOrigin
     * compares against; null until onActivityCreated.
     */
    String mainUurl;
	
	@Override
	public void onPage() 
	{
		// Shows the dialog only while no page has finished loading and the dialog is not both
		// showing and tracked as visible.
		onPage = true;
		if(!finishedLoading && (progressBar == null || progressBar.isShowing() == false || isProgressBarVisible == false))
		{
			showProgressBar();
		}
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Only inflates the layout; onActivityCreated later finds the WebView and header in this
		// rootView.
		rootView = inflater.inflate(R.layout.fragment_permit_and_document, container, false);
		ForeSee.registerFragmentView(rootView);
		return rootView;
	}

	/*
	*  Downloads the linked document and opens it, either in the extended
	*  view (HTML) or in an external PDF reader. Shows an info message when
	*  no PDF reader is installed or the download failed.
	*/
	private void connectJspPage(final String strUrl)
	{
		// Downloads off the UI thread and handles the result on it; the URL comes from the
		// enclosing strUrl, so the empty params array passed to execute is not read.
		class GetJspPage extends AsyncTask<String,Void,File> {

			@Override
			protected void onPreExecute()
			{
				showProgressBar();
			}
			@Override
			protected File doInBackground(String... params) {
				File file = null;
				file = getOutPutFromUrl(strUrl);
				return file;
			}
			@Override
			protected void onPostExecute(File file)
			{
				// Uses the same showing-and-tracked check as onPageFinished before dismissing.
				if(progressBar != null && progressBar.isShowing() == true && isProgressBarVisible == true)
				{
					progressBar.dismiss();
					isProgressBarVisible = false;
				}
				// once the user has left the screen there is no context left to open the document with
				if(!isAdded())
				{
					return;
				}
				if(file != null)
				{
					// The authority has to match a FileProvider declared for the app; the URI is
					// built for every file but used only in the PDF branch.
					Uri path = FileProvider.getUriForFile(getContext(), "com.att.digitallife.android.phone22.provider", file);
					try
					{
						// The saved file carries the .html or .pdf extension that getOutPutFromUrl
						// chose from the response Content-Type.
						String type = Files.probeContentType(file.toPath());
						if(type.contains("text/html"))
						{
							// An HTML result is not shown from the cached file;
							// DocumentsExtendedView gets the original URL instead.
							Intent intent = new Intent(getContext(), DocumentsExtendedView.class);
							intent.putExtra("DocUrl",strUrl);
							startActivity(intent);
						}
						else
						{
							// Every non-HTML result is offered to a viewer as a PDF; the read
							// grant lets that app open the private cache file through the content
							// URI.
							Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
							pdfIntent.setDataAndType(path, "application/pdf");
							pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							startActivity(pdfIntent);
						}
					}
					catch (ActivityNotFoundException e)
					{
						// Reached when no installed app handles the PDF view intent.
						SpannableString errorString = new SpannableString(getResources().getString(R.string.require_pdf_reader));
						errorString.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, errorString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						Toast.makeText(getActivity(), errorString, Toast.LENGTH_LONG).show();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					// A null file means the request failed, returned a status other than 200, or
					// the copy threw.
					SpannableString errorString = new SpannableString(getResources().getString(R.string.generic_system_down_issue));
					errorString.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, errorString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					Toast.makeText(getActivity(), errorString, Toast.LENGTH_LONG).show();
				}
			}
		}
		GetJspPage getPage = new GetJspPage();
		// Uses the thread pool so this download does not queue behind other AsyncTasks on the
		// default serial executor.
		getPage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	private File getOutPutFromUrl(String strUrl)
	{
		int count;
		File file = null;
		// Buffer of 1024 * 1024 bytes; each read copies at most that many bytes, and the loop
		// repeats, so it does not cap the file size.
		int FILE_SIZE = 1024 * 1024;
		try
		{
			// A null connection (failed request or non-200 status) makes getInputStream throw,
			// which the catch turns into a null result.
			URLConnection connection = getHttpConnection(strUrl);
			/* Defining InputStreams to read from the URLConnection.	 */
			InputStream input = connection.getInputStream();
			File storageDirectory = getContext().getCacheDir();
			String extension = "";
			// A missing Content-Type also throws and yields null; any type containing text/html
			// gives .html and every other type .pdf, so application/octet-stream is saved as .pdf.
			String contentType = connection.getContentType();
			if(contentType.contains( "text/html"))
				extension = ".html";
			else
				extension = ".pdf";
			// Fixed name in the cache directory, so each download replaces the previous file with
			// the same extension.
			file = new File(storageDirectory, "DocumentPermitPDF"+extension);
			FileOutputStream fileOutput = new FileOutputStream(file);
			byte data[] = new byte[FILE_SIZE];
			/*Reading File from the InputStream and writing it to the OutputStream.	 */
			while ((count = input.read(data)) > 0) {
				fileOutput.write(data, 0, count);
			}
			/* Closing the OutputStream.*/
			fileOutput.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// a missing or partly written file is no document: the caller shows the download error
			file = null;
		}
		return file;
	}
	private URLConnection getHttpConnection(String strUrl) throws IOException
	{
		URL url = new URL(strUrl);
		URLConnection conn=url.openConnection();
		// The casts throw ClassCastException for a non-HTTP URL, which the outer catch turns into
		// null.
		try {
			((HttpURLConnection)conn).setRequestMethod("GET");
			String host = strUrl.substring(0, strUrl.indexOf("/dlosf"));
			conn.setRequestProperty("Referer", host);
			// The session cookie goes only to the start page's origin; links to other origins are
			// fetched without it.
			if (isSessionOrigin(url)) {
				conn.setRequestProperty("Cookie", cookieHeader);
			}
			if(conn instanceof HttpsURLConnection) {
				try {
					SSLSocketFactory factory;
					// Null arguments to init select the platform's default key and trust managers;
					// any failure in this block is swallowed and the connection keeps its default
					// socket factory.
					SSLContext sslcontext=SSLContext.getInstance(ApiCore.TLS);
					sslcontext.init(null, null, null);
					// On API 19 and below the context's factory is wrapped in TLSSocketFactory;
					// later versions use it directly.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
						factory = new TLSSocketFactory(sslcontext.getSocketFactory());
					} else {
						factory = sslcontext.getSocketFactory();
					}
					((HttpsURLConnection) conn).setSSLSocketFactory(factory);
				} catch (Exception e1) {
				}
			}
			((HttpURLConnection)conn).connect();
			// Only status 200 is accepted; 206, 304 or any other code returns null.
			if(((HttpURLConnection)conn).getResponseCode()==200)
				return conn;
			else
				return null;
		} catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	private boolean isSessionOrigin(URL url)
	{
		// Before onActivityCreated sets the start URL no origin matches, so no cookie is sent.
		if (mainUurl == null) {
			return false;
		}
		try {
			URL main = new URL(mainUurl);
			// Protocol and host are compared ignoring case, ports exactly; getPort is -1 when no
			// port is written, so a URL with :443 and the same URL without a port do not match.
			return main.getProtocol().equalsIgnoreCase(url.getProtocol())
					&& main.getHost().equalsIgnoreCase(url.getHost())
					&& main.getPort() == url.getPort();
		} catch (IOException e) {
			// A malformed start URL counts as no match.
			return false;
		}
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Created before any caller of showProgressBar or the page callbacks can run.
		progressBar = new ProgressDialog(getActivity());
		DLAppData.instance().registerDialog(progressBar);
		webView = (WebView)rootView.findViewById(R.id.webview);
		llDocumentsHeader = (LinearLayout)rootView.findViewById(R.id.llDocumentsHeader);
		mHandler = new Handler();

		webView.setVisibility(View.VISIBLE);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webSettings.setUseWideViewPort(getResources().getBoolean(R.bool.is_dual_pane) ? false : true);
		new AlertDialog.Builder(getActivity()).create();
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled; key-up, other keys and back with no WebView history
				// return false so the host handles them.
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					WebView webView = (WebView) v;

					switch(keyCode)
					{
						case KeyEvent.KEYCODE_BACK:
							if(webView.canGoBack()) {
								extraHeaders.put("Referer", "https://my-digitallife.att.com");
								// On pages whose URL contains the FAQ or sublinks resource
								// strings, back reloads the start page instead of stepping back in
								// history.
								if(mCurrentUrl != null && (mCurrentUrl.contains(getResources().getString(R.string.VIEWPERMITFAQ)) || mCurrentUrl.contains(getResources().getString(R.string.PERMITSUBLINKS)))){
									webView.loadUrl(mainUurl,extraHeaders);
									return true;
								}
								else{
									webView.goBack();
									return true;
								}
							}
							break;
					}
				}
				return false;
			}
		});
		/*
		 * Shows JavaScript alerts as a centered toast.
		 */
		webView.setWebChromeClient(
				new WebChromeClient() {

				@Override
				public	boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result)
				{
					// The alert becomes a centered long toast; confirming the result lets the page
					// script go on, and returning true keeps the WebView from showing its own
					// dialog.
					Toast toast = Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG);
					int offsetX = 0;
					int offsetY = 0;
					toast.setGravity(Gravity.CENTER, offsetX, offsetY);
					toast.show();

					result.confirm();
					return true;
				}

				@Override
				public void onConsoleMessage(String message, int lineNumber, String sourceID)
				{
					LLog.d("MyApplication", message + " -- From line " + lineNumber + " of " + sourceID);
					super.onConsoleMessage(message, lineNumber, sourceID);
				}
			}
		);

		webView.setWebViewClient(new WebViewClient() {
			boolean mIsPageFinished = true;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				LLog.i(TAG, "Processing webview url click...");
				// Every .jsp link except Main.jsp counts as a document; returning true keeps the
				// WebView on the current page while connectJspPage fetches it.
				if(url.contains(".jsp") == true && url.contains("Main.jsp") == false){
					/* Documents are downloaded and opened outside the WebView. */
					connectJspPage(url);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				if(url.contains(".jsp"))
				{
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				LLog.i(TAG, "start loading URL: " + url);
				mIsPageFinished = false;
				// Page starts show the dialog only after onPage has been called.
				if(onPage && (progressBar == null || progressBar.isShowing() == false || isProgressBarVisible == false))
				{
					showProgressBar();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				LLog.i(TAG, "Finished loading URL: " + url);
				mIsPageFinished = true;
				mCurrentUrl = url;
				finishedLoading = true;
				try
				{
					if (progressBar != null && progressBar.isShowing() == true && isProgressBarVisible == true)
					{
						try
						{
							progressBar.dismiss();
						}
						catch (Exception ex)
						{

						}
						isProgressBarVisible = false;
					}
					// For .jsp pages other than Main.jsp, script passes the page's HTML to the
					// HTMLViewer bridge, which shows it in a dialog.
					if (url.contains(".jsp") && !url.contains("Main.jsp")) {
						webView.loadUrl("javascript:HTMLViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
					} else if (url.contains("Main.jsp")) {
						// These cookies are the ones getHttpConnection sends with same-origin
						// downloads.
						cookieHeader = CookieManager.getInstance().getCookie(url);
					}
				}catch (Exception ex)
				{
				}
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Builds the error dialog from the general confirmation layout, with the error
				// description as its text; OK only dismisses it.
				LayoutInflater dialogLayoutInflater = getActivity().getLayoutInflater();
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(getActivity());
				final View dialogLayout = dialogLayoutInflater.inflate(R.layout.dialog_general_confirmation, null);
				TextView tvConfirmationInfo = (TextView) dialogLayout.findViewById(R.id.tvConfirmationDialogTitle);
				tvConfirmationInfo.setText(R.string.camera_daterange_error_title);
				tvConfirmationInfo = (TextView) dialogLayout.findViewById(R.id.tvConfirmationDialogInfo);
				tvConfirmationInfo.setText(description);
				TextView tvDialogOK = (TextView) dialogLayout.findViewById(R.id.btnConfirmationDialogOK);
				final AlertDialog alertDialog = errorDialog.create();
				tvDialogOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				alertDialog.setView(dialogLayout, 0,0,0,0);
				alertDialog.show();
				AccessibilityManager manager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
				// With accessibility on, focus moves to the title 500 ms later, after the dialog
				// is shown, and its content description is replaced by a resource string.
				if(manager.isEnabled()) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							TextView textView = dialogLayout.findViewById(R.id.tvConfirmationDialogTitle);
							if (textView != null) {
								textView.setFocusable(true);
								textView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
								textView.setContentDescription(getString(R.string.activity_label_blank_for_cato));
							}
						}
					},500);
				}
			}

		});
		mainUurl = "https://"+DLAppData.instance().getRestManager().getHost()+"/"+getResources().getString(R.string.PERMIT_AND_DOCS);
		extraHeaders.put("Referer", getResources().getString(R.string.REFERER));
		/*
		 * Create an instance of the class and expose it to JavaScript
		 */
		webView.addJavascriptInterface(new JavascriptInterface(getActivity()), "HTMLViewer");

		webSettings.setSavePassword(false);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDomStorageEnabled(true);

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportMultipleWindows(false);

		// Cookies are copied before the first load so the start page request carries the REST
		// session.
		setCookies();
		webView.loadUrl(mainUurl,extraHeaders);

	}

	private void showProgressBar()
	{
		// The message is rebuilt on each call; the dialog is not cancelable, so it goes away only
		// when a finished page or download dismisses it.
		SpannableString progressString = new SpannableString(getActivity().getString(R.string.please_wait));
		progressString.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, progressString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		progressBar.setMessage(progressString);
		progressBar.setCancelable(false);
		if (!progressBar.isShowing())
			progressBar.show();
		isProgressBarVisible = true;
	}

	/**
	 * Its methods marked with the JavascriptInterface annotation are callable from page script
	 * under the HTMLViewer name and run on the WebView's bridge thread, not the UI thread.
	 */
	class JavascriptInterface {

		private Context con;

		/**
		 * Javascript interface constructor.
		 * @param activity The context used for dialogs.
		 */
		JavascriptInterface(Context activity) {
			con = activity;
		}

		/**
		 * Example of JavaScript interaction. To be used from the HTML.
		 */
		@android.webkit.JavascriptInterface
		public void onClickJavascriptButton() {
			LLog.d(TAG, "onClickJavascriptButton entered");
			mHandler.post(new Runnable()
			{
				public void run() {
				}
			});
		}

		/**
		 * Shows the given HTML as text in a dialog.
		 * @param html The html as text.
		 */
		@android.webkit.JavascriptInterface
		public void showHTML(String html) {
			// Shows the text under the title HTML with one OK button; not cancelable, so it closes
			// only through OK.
			new AlertDialog.Builder(con)
					.setTitle("HTML")
					.setMessage(html)
					.setPositiveButton(android.R.string.ok, null) .setCancelable(false).create().show();
		}

		/**
		 * Receives the HTML of the page.
		 * @param html The HTML as text.
		 */
		@android.webkit.JavascriptInterface
		public void processHTML(final String html) {
			String newHTML = "" + html;
		}
	}

	public void setCookies() {
		CookieSyncManager syncManager = CookieSyncManager.createInstance(webView.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		String cookiesFromInterceptor = DLAppData.instance().getRestManager().getCookiesString();
		// Each piece is set for the REST host as split, without trimming here, so a=1; b=2 sets
		// a=1 and then b=2 with its leading space.
		String[] cookies = cookiesFromInterceptor.split(";");

		for (int i = 0; i < cookies.length; i++) {
			cookieManager.setCookie(DLAppData.instance().getRestManager().getHost(), cookies[i]);
			syncManager.sync();
		}
	}

	public void pageReselected() {
		// Posts to the UI thread, so callers on other threads can use it; it shows the header and
		// WebView again and re-enables the WebView.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				llDocumentsHeader.setVisibility(View.VISIBLE);
				webView.setVisibility(View.VISIBLE);
				webView.setEnabled(true);
			}
		});
	}
}
