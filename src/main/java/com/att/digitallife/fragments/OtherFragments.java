/*
 * Shows a web page named by the "url" argument in a WebView, with a blocking "please wait" dialog
 * until the page finishes, an error dialog when loading fails, and back navigation that steps
 * through the WebView history before returning to HomeFragment. onCreateView inflates and keeps
 * the root view. onActivityCreated then configures the WebView only when a non-empty url exists:
 * it copies the REST session cookies into the WebView cookie store, adds a Referer header and
 * loads the page. The progress dialog and isProgressBarVisible are shared between showProgressBar
 * and the client's onPageFinished, and resetBar and onBackKeyPressed both swap in HomeFragment.
 */
package com.att.digitallife.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.utilities.TypefaceSpan;
import com.foresee.sdk.ForeSee;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class OtherFragments extends BaseNavigationFragment {
	private static final String TAG = "Other";
	/**
	 * Header name only; its value comes from the R.string.REFERER resource when the page is
	 * loaded.
	 */
	private static final String REFERER = "Referer";
	private WebView webview;
	private ProgressDialog progressBar;
	private View rootView;
	
	/**
	 * Set by showProgressBar and cleared by onPageFinished once the dialog is dismissed, so later
	 * finish callbacks for the same page do nothing.
	 */
	private boolean isProgressBarVisible = false;
	/**
	 * Substring checked in the final URL; URLs containing it keep the WebView's default user
	 * agent.
	 */
	private final String LEGAL_LICENSES = "licenses";
	
	/**
	 * Arguments read later are "url" (page to load) and "fragmentname" (action bar title).
	 */
	public static OtherFragments newInstance(Bundle arguments) {
		OtherFragments f = new OtherFragments();
		f.setArguments(arguments);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Kept in a field because onActivityCreated looks up the WebView in it, which needs
		// onCreateView to have run first.
		rootView = inflater.inflate(R.layout.other_fragments, container, false);
		ForeSee.registerFragmentView(rootView);
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// webview stays null when no url argument was given, so there is nothing to clear.
		if(webview!=null){
			webview.clearCache(true);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With a missing or empty url the whole WebView setup is skipped and webview stays null,
		// which also makes onBackKeyPressed do nothing.
		if(getArguments()!=null && !StringUtils.isEmpty(getArguments().getString("url"))) {
		
		webview = (WebView) rootView.findViewById(R.id.webview);
		progressBar = new ProgressDialog(getActivity());
		DLAppData.instance().registerDialog(progressBar);
		webview.setVisibility(View.VISIBLE);

		WebSettings ws = webview.getSettings();
        ws.setJavaScriptEnabled(true);
        
        // Shown before the page starts loading; it is not cancelable, so it stays up until
        // onPageFinished dismisses it.
        showProgressBar();
		
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		
		webview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view,  String url) {
				LLog.i(TAG, "Processing webview url click...");
				// Returning false makes the WebView load clicked links itself instead of handing
				// them to another app.
				return false;
			}
			public void onPageFinished(WebView view, String url) {
				LLog.i(TAG, "Finished loading URL: " +url);
				// Both checks are needed: the dialog may already be gone, and the flag stops a
				// second finish callback (for example after a redirect) from dismissing again.
				if (progressBar.isShowing() && isProgressBarVisible) {
					try {
						progressBar.dismiss();
					}catch (Exception e) {
						//ignore and allow the process to continue
					}
					isProgressBarVisible = false;
				}
			}
			// Builds a custom confirmation dialog whose message is the WebView's error
			// description, with an OK button that closes it.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				AlertDialog.Builder  builder = new AlertDialog.Builder(getActivity());
				final View dialogLayout = inflater.inflate(R.layout.dialog_general_confirmation,null);
				TextView mTitle = (TextView) dialogLayout.findViewById(R.id.tvConfirmationDialogTitle);
				mTitle.setText(R.string.camera_daterange_error_title);
				TextView mInfo = (TextView) dialogLayout.findViewById(R.id.tvConfirmationDialogInfo);
				mInfo.setText(description);
				TextView mOK = (TextView) dialogLayout.findViewById(R.id.btnConfirmationDialogOK);
				// The dialog is created before the OK listener is attached, because the listener
				// needs it to call dismiss.
				final AlertDialog alertDialog = builder.create();
				mOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				alertDialog.setView(dialogLayout, 0, 0, 0, 0);
				alertDialog.show();
				AccessibilityManager mTalkBackManager = (AccessibilityManager)getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
				// When accessibility is on, the title gets accessibility focus 500 ms later, after
				// the dialog has had time to show, so a screen reader starts on it.
				if (mTalkBackManager.isEnabled()) {
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							TextView v = (TextView)dialogLayout.findViewById(R.id.tvConfirmationDialogTitle);
							if (v!=null) {
								v.setFocusable(true);
								v.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
								v.setContentDescription(getString(R.string.activity_label_blank_for_cato));
							}
						}
					}, 500);
				}
			}
		});
        
        String url;
        if(getArguments().getString("url").contains(":")) {
        	url = getArguments().getString("url");
        } else {
        	url = "https://"+DLAppData.instance().getRestManager().getHost()+"/"+getArguments().getString("url");
        }

        if (url!=null && !url.contains(LEGAL_LICENSES)) {
        	// A fixed desktop browser user agent is used for every page except licenses pages.
        	String userAgent = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";
        	ws.setUserAgentString(userAgent);
        }

        webview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled, so one back press acts once and its key-up is ignored.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					WebView webView = (WebView) v;
					switch (keyCode) { 
					case KeyEvent.KEYCODE_BACK:
						// Walks back through the page history first. With no history it swaps in
						// HomeFragment but still returns false, so the event is not consumed.
						if (webView.canGoBack()) {
							webView.goBack();
							return true;
						}else {
							getActivity().getSupportFragmentManager().beginTransaction().
							replace(R.id.container, new HomeFragment(), "HomeFragment").
							commit();
						}
					break;
					}
				}
				return false;
			}
		});
        // Headers passed to loadUrl apply only to this first request, not to pages reached by
        // links.
        Map<String, String> header = new HashMap<>();
		header.put(REFERER, getActivity().getResources().getString(R.string.REFERER));
		// createInstance must come before CookieSyncManager.getInstance below.
		CookieSyncManager.createInstance(webview.getContext());
		CookieManager cookieManager= CookieManager.getInstance();
		String cookie = DLAppData.instance().getRestManager().getCookiesString();
		// The session cookie string is split on ";" and each piece is set for the REST host, e.g.
		// "a=1; b=2" gives "a=1" and " b=2".
		for(String str : cookie.split(";")){
			cookieManager.setCookie(DLAppData.instance().getRestManager().getHost(), str);
			CookieSyncManager.getInstance().sync();
		}
		
		//clearing the cache before loading a new url content
		webview.clearCache(true);
		webview.loadUrl(url,header);
		}

		//assign the real title of the actionbar (if any title was passed)
		if (getArguments()!=null && !StringUtils.isEmpty(getArguments().getString("fragmentname"))) {
			((DigitalLifeMainActivity)getActivity()).changeBar(getArguments().getString("fragmentname"), true, R.string.close_unicode);
		}
	}

	/**
	 * Applies the app typeface to the whole "please wait" text. It calls show only if the dialog
	 * is not already showing, but always sets the flag that onPageFinished checks.
	 */
	private void showProgressBar() {
		SpannableString spannedMessage= new SpannableString(getActivity().getString(R.string.please_wait));
        spannedMessage.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, spannedMessage.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		progressBar.setMessage(spannedMessage);
		progressBar.setCancelable(false);
		if(!progressBar.isShowing()){
			progressBar.show();	
		}
		isProgressBarVisible = true;	
	}
	@Override
	public boolean resetBar(String fragmentTitle) {
		String text = getActivity().getResources().getString(R.string.greeting);
		((DigitalLifeMainActivity)getActivity()).changeBar(text, false, null);
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment(),"HomeFragment").commit();		
		return true;
	}

	@Override
	public void onBackKeyPressed() {
		if (webview != null && webview.canGoBack()){
			webview.goBack();
		} else  if (webview != null){
			getActivity().getSupportFragmentManager().beginTransaction().
			replace(R.id.container, new HomeFragment(), "HomeFragment").
			commit();
			((DigitalLifeMainActivity)getActivity()).changeBar(getActivity().getResources().getString(R.string.greeting), false, null);
		}
	}
}
