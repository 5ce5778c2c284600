/*
 * Shows a service-outage message and a FAQ web page that loads with the app's session cookies. The
 * message comes from the PAGE_MESSAGE extra; the page host comes from the tcHostUrl extra. A
 * ViewFlipper holds the message screen as child 0 and the FAQ as child 1. Learn-more switches to
 * the FAQ; the close X and the back key switch back and restore the header and buttons; dismiss
 * finishes. The WebView cache is cleared before loading and again in onDestroy.
 */
package com.att.digitallife.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;

import java.text.MessageFormat;

public class OutageActivity extends Activity implements View.OnClickListener, DLAppConstants {
    private WebView wvOutageWebView;
    private TextView tvHeader;
    private TextView tvCloseX;
    private TextView tvLearnMore;
    private TextView tvOutageMessage;
    private Button btnDismiss;
    private ViewFlipper flips;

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
    protected void onDestroy() {
        super.onDestroy();
        // The WebView field is set in onCreate, so the check covers the case where it was never
        // assigned.
        if (wvOutageWebView != null)
            wvOutageWebView.clearCache(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so both requests come before
        // the layout is set.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        boolean isPortrait = (getResources().getBoolean(R.bool.isPortrait));
        if (isPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.outage);

        wvOutageWebView = (WebView) findViewById(R.id.outWebView);
        wvOutageWebView.getSettings().setJavaScriptEnabled(true);
        wvOutageWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        // Returning false lets links open inside this WebView rather than being handed to another
        // app.
        wvOutageWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        // The intent must carry extras holding tcHostUrl and PAGE_MESSAGE.
        String webTcUrl = getIntent().getExtras().getString("tcHostUrl");
        // MessageFormat puts the host in place of {0}; a null host would appear as the text
        // "null".
        String pUrl = MessageFormat.format("https://{0}/dl/static/outagefaqs.html", webTcUrl);
        // Cookies are set before loadUrl so the first request carries the session.
        setCookies();
        wvOutageWebView.clearCache(true);
        wvOutageWebView.loadUrl(pUrl);

        flips = (ViewFlipper) findViewById(R.id.flips);
        tvOutageMessage = (TextView) findViewById(R.id.outageMessage);

        tvLearnMore = (TextView) findViewById(R.id.learn_much);
        tvHeader = (TextView) findViewById(R.id.header);
        tvCloseX = (TextView) findViewById(R.id.closeX);
        btnDismiss = (Button) findViewById(R.id.dismissButton);
        btnDismiss.setOnClickListener(this);
        tvCloseX.setOnClickListener(this);
        tvLearnMore.setOnClickListener(this);
        String pMessage = getIntent().getExtras().getString("PAGE_MESSAGE");
        tvOutageMessage.setText(pMessage);
        setTitle("");
    }

    @Override
    public void onClick(View v) {
        // The three views shown here change the screen by id. Learn-more shows the FAQ and hides
        // itself and dismiss; close X restores the message screen.
        if (v.getId() == R.id.learn_much) {
            flips.setDisplayedChild(1);
            tvHeader.setText(getString(R.string.FAQ));
            tvCloseX.setVisibility(View.VISIBLE);
            tvLearnMore.setVisibility(View.GONE);
            btnDismiss.setVisibility(View.GONE);
        } else if (v.getId() == R.id.closeX) {
            flips.setDisplayedChild(0);
            tvCloseX.setVisibility(View.INVISIBLE);
            tvLearnMore.setVisibility(View.VISIBLE);
            btnDismiss.setVisibility(View.VISIBLE);
            tvHeader.setText(getString(R.string.service_outage));
        } else if (v.getId() == R.id.dismissButton) {
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // While the FAQ is shown, back returns to the message screen instead of closing the
        // activity.
        if (flips.getDisplayedChild() == 1) {
            flips.setDisplayedChild(0);
            tvCloseX.setVisibility(View.INVISIBLE);
            tvLearnMore.setVisibility(View.VISIBLE);
            btnDismiss.setVisibility(View.VISIBLE);
            tvHeader.setText(getString(R.string.service_outage));
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Splits the rest manager's cookie string on ';' and sets each piece for the rest manager's
     * host, syncing after each one. For example, "a=1; b=2" gives "a=1" and " b=2", the leading
     * space kept. An empty string still yields one empty piece, which is set.
     */
    public void setCookies() {
        CookieSyncManager cookieSyncMngr = CookieSyncManager
                .createInstance(wvOutageWebView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();

        String cookieString = DLAppData.instance().getRestManager().getCookiesString();
        String[] cookies = cookieString.split(";");

        for (String cookie : cookies) {
            cookieManager.setCookie(DLAppData.instance().getRestManager().getHost(),
                    cookie);
            cookieSyncMngr.sync();
        }
    }
}
