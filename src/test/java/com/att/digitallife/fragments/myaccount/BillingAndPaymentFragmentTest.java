/*
 * Opens the billing page of the account, checks that its web view loaded the billing page on the
 * host named by the backend.host property, then hands that view's client a bill link as a tap
 * would. The client downloads the bill into the public Downloads folder and starts a viewer intent
 * for a PDF. The test waits for that intent and reads the saved file to check the bill's text.
 */
package com.att.digitallife.fragments.myaccount;

import static com.att.digitallife.fragments.systemsettings.SettingsScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.fragments.systemsettings.SettingsScreens;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/** The billing page of the account opens, and a bill it links to is downloaded and shown as a PDF. */
@RunWith(RobolectricTestRunner.class)
public class BillingAndPaymentFragmentTest {

    @Test
    public void theBillingPageOpensAndABillIsShown() throws Exception {
        // Granted first, because the bill is written to shared external storage.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingsScreens.storage();
        DigitalLifeMainActivity main = SettingsScreens.open("master", "Master#2024", 6, R.string.myaccount_page_subtitle_billing_payment);
        WebView page = main.findViewById(R.id.billingPaymentWebview);
        ShadowWebView web = Shadows.shadowOf(page);
        // Built from the system property; if it is unset, string concatenation gives "null" as the
        // host.
        String url = "https://" + System.getProperty("backend.host") + "/dlosf/manage/v2/jsp/billingnpayment/Main.jsp";
        assertEquals(url, web.getLastLoadedUrl());
        assertTrue(page.isShown());

        // The client is called directly with the same address, ending in ViewBill.jsp instead of
        // Main.jsp.
        web.getWebViewClient().shouldOverrideUrlLoading(page, url.replace("Main.jsp", "ViewBill.jsp?bill=current"));
        Intent[] shown = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the one-element array keeps
        // the first non-null result that the lambda sees.
        assertTrue(until(() -> (shown[0] = Shadows.shadowOf(main).getNextStartedActivity()) != null));
        assertEquals("application/pdf", shown[0].getType());
        assertTrue(shown[0].getData().toString().endsWith("/ViewBill.pdf"));
        File bill = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ViewBill.pdf");
        // ISO-8859-1 maps each byte to one character, so any PDF bytes read without error and the
        // plain text can be searched.
        assertTrue(new String(Files.readAllBytes(bill.toPath()), "ISO-8859-1").contains("Amount due: $39.99"));
    }
}
