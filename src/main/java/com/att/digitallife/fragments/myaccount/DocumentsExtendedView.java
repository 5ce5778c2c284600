/*
 * Opens the URL passed in the "DocUrl" extra in a full-screen WebView. onCreate sets up the
 * WebView: JavaScript alerts become toasts, console messages go to the log, and a JavaScript
 * bridge is registered under "HTMLViewer". It then copies the REST session cookies into the
 * WebView cookie store and loads the page. setCookies runs before loadUrl so that the first
 * request already carries the session cookies.
 */
package com.att.digitallife.fragments.myaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.widget.Toast;

import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;

public class DocumentsExtendedView extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_documents_extended_view);

		Intent extras = getIntent();
		String url = extras.getStringExtra("DocUrl");

		new Handler();
		webView = (WebView) findViewById(R.id.documentsExtendedView);
		final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		// Wide viewport is disabled when the dual-pane resource flag is set.
		webSettings.setUseWideViewPort(!getResources().getBoolean(R.bool.is_dual_pane));
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url,
					String message, JsResult result) {
				// Alerts appear as a long, centered toast instead of a dialog. confirm() resolves
				// the page's alert call, and returning true tells the WebView the alert was
				// handled.
				Toast toast = Toast.makeText(view.getContext(), message,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				result.confirm();
				return true;
			}

			@Override
			public void onConsoleMessage(String message, int lineNumber,
					String sourceID) {
				// Each console line is logged with its source and line number under the
				// "MyApplication" tag.
				LLog.d("MyApplication", message + " -- From line "
						+ lineNumber + " of "
						+ sourceID);
				super.onConsoleMessage(message, lineNumber, sourceID);
			}
		});
		class JavascriptInterface {

			private Context context;

			JavascriptInterface(Context context) {
				this.context = context;
			}

			@android.webkit.JavascriptInterface
			public void processHTML(String html) {
				String newHTML = "" + html;
			}

		}
		// Pages reach this object as window.HTMLViewer; only the annotated processHTML method can
		// be called from JavaScript.
		webView.addJavascriptInterface(new JavascriptInterface(this),
				"HTMLViewer");

		webSettings.setSavePassword(false);
		webSettings.setRenderPriority(RenderPriority.HIGH);
		// LOAD_NO_CACHE makes every load fetch from the network rather than the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportMultipleWindows(false);

		setCookies();
		webView.loadUrl(url);

	}

	public void setCookies() {
		CookieSyncManager.createInstance(webView.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		// The header-style cookie string is split at each ';' and each piece is set for the REST
		// host, e.g. "a=1; b=2" gives "a=1" and " b=2".
		String[] cookies = DLAppData.instance().getRestManager().getCookiesString().split(";");

		for (String cookie : cookies) {
			cookieManager.setCookie(DLAppData.instance().getRestManager().getHost(), cookie);
			// Flushes the cookie store so the pending cookies are written before the page load.
			CookieSyncManager.getInstance().sync();
		}
	}
}
